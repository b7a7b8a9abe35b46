/*
 * Deprecated empty type with no constants or methods left in it.
 */
package com.cmcm.user.checkin.presenter.utils;

@Deprecated
public class CheckInConst {
}
