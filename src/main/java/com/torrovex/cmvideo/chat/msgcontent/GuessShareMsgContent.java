/*
 * Holds share text, tip text and a share source that defaults to SHARE_FROM_TRIVIA_GAME. It
 * declares no encoding or parcel code, and both probabilities are fixed at 1.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.BaseContent;

@SuppressLint("ParcelCreator")
public class GuessShareMsgContent extends BaseContent {
    public final static int SHARE_FROM_TRIVIA_GAME = 1;

    public String shareTxt;
    public String tipTxt;
    public int shareFrome = SHARE_FROM_TRIVIA_GAME;

    @Override
    public double probabilityOfSend(int msgFlag) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int msgFlag) {
        return 1;
    }
}
