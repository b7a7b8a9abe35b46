/*
 * Event whose timestamp is parsed from a string; null or non-numeric input is logged and leaves it
 * at zero.
 */
package com.cmcm.dynamic.model;

public class ShortTopRefreshEvent {
    public long timestamp;

    public ShortTopRefreshEvent(String ts){
        try{
            timestamp = Long.valueOf(ts);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
