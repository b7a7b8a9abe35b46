/*
 * Declares show and send probabilities, each computed from a room's online user count.
 */
package com.calvatra.immsgmodel;

public interface IRoomStateCallback {
    public double probabilityOfShow(int onlineUserCount);
    public double probabilityOfSend(int onlineUserCount);
}
