/*
 * Holds only a host name, taken from the constructor argument in place of the empty default. Both
 * probabilities are 0, and it declares no CREATOR, which the lint suppression allows.
 */
package com.cmcm.game.pkgame.message;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.BaseContent;

@SuppressLint("ParcelCreator")
public class PKMsgSendGiftContent extends BaseContent {

    public String hostName = "";

    public PKMsgSendGiftContent(String name){
        hostName = name;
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
