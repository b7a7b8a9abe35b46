/*
 * Base fragment for conversation views. Subclasses implement page selection and refresh and reach
 * the listener set here through the protected field.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;

public abstract class ConvBaseFra extends BaseFra implements WhisperContracts.ConvView {
    protected WhisperContracts.OnConvListener listener;

    public final void setListener(WhisperContracts.OnConvListener listener) {
        this.listener = listener;
    }

    public abstract void selectPage(int pos);
    public abstract void refresh();
}
