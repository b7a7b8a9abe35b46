/*
 * Deprecated empty holder with no fields; kept only as a type.
 */
package com.cmcm.user.checkin.presenter.bo;

@Deprecated
public class AwardBO {
}
