/*
 * Event type with no data; receivers can react only to its type.
 */
package com.cmcm.user.account.social.presenter;

public class UpTo9Event {
    public UpTo9Event() {

    }
}
