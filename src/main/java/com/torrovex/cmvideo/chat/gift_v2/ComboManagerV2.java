package com.torrovex.cmvideo.chat.gift_v2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;

/**
 * The combo button of the gift panel: shown after a gift is sent, each tap sends the gift again and
 * counts up; when no tap comes for a while the combo ends and the panel's send buttons come back.
 */
public class ComboManagerV2 {

    public interface OnOperationListener {
        void onComboShow();

        void onComboReset();

        void onComboClick(int count);
    }

    private static final long COMBO_TIMEOUT_MS = 3000L;

    private final View comboView;
    private final OnOperationListener listener;
    private final ChatGiftFragmentV2 fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GiftDisplayObservable.IGiftDisplay display;
    private int count;
    private boolean showing;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public ComboManagerV2(View comboView, OnOperationListener listener, ChatGiftFragmentV2 fragment) {
        this.comboView = comboView;
        this.listener = listener;
        this.fragment = fragment;
        this.comboView.setVisibility(View.GONE);
        this.comboView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showing) {
                    return;
                }
                count++;
                ComboManagerV2.this.listener.onComboClick(count);
                restartTimeout();
            }
        });
    }

    public void showCombo(GiftDisplayObservable.IGiftDisplay display) {
        if (this.showing && this.display == display) {
            restartTimeout();
            return;
        }
        this.display = display;
        this.count = 0;
        this.showing = true;
        this.comboView.setVisibility(View.VISIBLE);
        this.listener.onComboShow();
        restartTimeout();
    }

    public void reset() {
        this.handler.removeCallbacks(this.timeoutRunnable);
        if (!this.showing) {
            return;
        }
        this.showing = false;
        this.count = 0;
        this.display = null;
        this.comboView.setVisibility(View.GONE);
        if (this.fragment.isAdded()) {
            this.listener.onComboReset();
        }
    }

    private void restartTimeout() {
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.handler.postDelayed(this.timeoutRunnable, COMBO_TIMEOUT_MS);
    }
}
