/*
 * Holds two nested enums listing the possible states and the types of a game.
 */
package com.torrovex.cmvideo.chat.activity;

public class ChatGiftEnum {

    public enum GameState {
        DISABLED,
        WAITING,
        PLAYING,
        DYING
    }

    public enum GameType {
        LEVELTEMPLET,
        TRIBEWAR,
        MASKGAME
    }
}
