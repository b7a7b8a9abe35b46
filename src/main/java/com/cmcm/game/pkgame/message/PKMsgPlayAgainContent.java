/*
 * A content type with no fields, whose probabilities of sending and showing are both 0. It
 * declares no CREATOR, which the ParcelCreator lint suppression allows.
 */
package com.cmcm.game.pkgame.message;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.BaseContent;

@SuppressLint("ParcelCreator")
public class PKMsgPlayAgainContent extends BaseContent {

    public PKMsgPlayAgainContent(){
    }

    @Override
    public double probabilityOfSend(int i) {
        return 0;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 0;
    }
}
