/*
 * Holds one game category; equality uses typeId only, and the static helpers build tag strings
 * from an id.
 */
package com.cmcm.record.game;

public class GameType {

	public int sortIndex;
	public int flag;
	public String iconUrl;
	public int typeId;
	public String name;

	public GameType() {
	}

	public GameType(String name){
		this.typeId = 0;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		// Types with different names but the same typeId are equal.
		return o instanceof GameType && typeId == ((GameType) o).typeId;
	}

	public static String tagForType(int typeId) {
		// Example: tagForType(5) returns "game_video5".
		return "game_video" + String.valueOf(typeId);
	}

	public static String homeTagForType(int typeId){
		return "game_video_for_home_" + String.valueOf(typeId);
	}
}
