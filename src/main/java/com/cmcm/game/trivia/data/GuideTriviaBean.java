/*
 * Holds one entry of the configuration's "guide" array.
 */
package com.cmcm.game.trivia.data;

public class GuideTriviaBean {
    public String title;
    public String content;
    public String imgUrl;
    public String url;
}
