/*
 * Event carrying either a rating or a flag; the other field keeps its default (-1 or false).
 */
package com.cmcm.cmlive.activity.event;

public class RatingMsgEvent {
    public int rating = -1;
    public boolean ratingFlag =false;
    public RatingMsgEvent(int aRating) {
        rating = aRating;
    }

    public RatingMsgEvent(boolean ratingFlag) {
        this.ratingFlag = ratingFlag;
    }
}
