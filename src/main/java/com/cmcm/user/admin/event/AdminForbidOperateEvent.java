/*
 * Declares an empty class with no fields, constructors or methods beyond the defaults.
 */
package com.cmcm.user.admin.event;

public class AdminForbidOperateEvent {
}
