/*
 * Plain data holder for a room's name, type and join time.
 */
package com.cmcm.cmim;

public class CMIMRoomState {
	public String roomName;
	public int roomType;
	public long joinTime;
}
