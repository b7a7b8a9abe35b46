/*
 * Holds one answer option: its text, a count, whether it was chosen, and a private order that only
 * the constructor sets.
 */
package com.cmcm.game.trivia.data;

public class TriviaGameAnswerBean {
    private int order = 0;
    public boolean chosen = false;
    public int count = 0;
    public String text;
  
    public TriviaGameAnswerBean(String text, int count, int order) {
        this.text = text;
        this.count = count;
        this.order = order;
    }
}
