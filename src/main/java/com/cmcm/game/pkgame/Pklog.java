/*
 * Joins a tag and a message into a "tag: message" string.
 */
package com.cmcm.game.pkgame;

public class Pklog {

    public static void log(String tag, String message) {
        StringBuilder sb = new StringBuilder();

        sb.append(tag);
        sb.append(": ");
        sb.append(message);

    }

}
