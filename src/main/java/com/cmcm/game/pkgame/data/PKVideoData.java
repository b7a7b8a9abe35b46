/*
 * Holds a score and a list of strings for each of two sides, plus a status and extra text;
 * swapSides exchanges the sides.
 */
package com.cmcm.game.pkgame.data;

import java.util.ArrayList;

public class PKVideoData {

    public int leftScore;
    public int rightScore;
    public ArrayList<String> leftList = new ArrayList();
    public ArrayList<String> rightList = new ArrayList();
    public int status;
    public String extra = "";

    /**
     * Swaps the list references, not their contents; status and extra are left unchanged.
     */
    public final void swapSides(){
        int x = leftScore;
        leftScore = rightScore;
        rightScore = x;
        //swap list
        ArrayList<String> ls=leftList;
        leftList=rightList;
        rightList=ls;
    }
}
