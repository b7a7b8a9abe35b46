package com.torrovex.cmvideo.chat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cmcm.user.fra.BaseFra;

/**
 * The broadcaster's list of the users who grabbed a bonus; active from creation until closed.
 * The host activity removes it after closeFragment.
 */
public class BonusUserListFragment extends BaseFra {
    private boolean active = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    public final boolean isFragmentActive() {
        return active;
    }

    public final void closeFragment() {
        this.active = false;
    }
}
