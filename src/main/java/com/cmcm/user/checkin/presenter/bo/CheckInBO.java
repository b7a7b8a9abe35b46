/*
 * Deprecated plain holder of five public int check-in counters, without behavior.
 */
package com.cmcm.user.checkin.presenter.bo;

@Deprecated
public class CheckInBO {
    public int signed;
    public int day;
    public int count;
    public int status;
    public int reward;
}
