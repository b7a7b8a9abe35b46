/*
 * Plain holder pairing an action type code with a label string resource.
 */
package com.cmcm.letter.view.chat;

public class LetterTipItem {
    public int type;
    public int labelResId;
}
