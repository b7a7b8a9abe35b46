/*
 * Dialog fragment base whose source-info, hide and refresh hooks do nothing here. A subclass gets
 * no action from any hook it leaves unoverridden.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import com.cmcm.cmlive.activity.fragment.BaseDialogFra;
import com.cmcm.letter.data.UserInfo;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;

public class WhisperBaseFra extends BaseDialogFra {
    public void onSourceInfo(WhisperContracts.SOURCE source, UserInfo sourceInfo) {

    }

    public void onHide() {
    }

    public void onRefresh() {
    }
}
