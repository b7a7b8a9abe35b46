package com.torrovex.cmvideo.chat.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.torrovex.cmvideo.chat.manager.entry.ConfigEntry;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;

import java.util.List;

final class ChatFraUpliveEntryShakeRunnable implements Runnable {
    final ChatFraUplive outer;
    final List indexs;

    ChatFraUpliveEntryShakeRunnable(ChatFraUplive fragment, List indexes) {
        outer = fragment;
        indexs = indexes;
    }

    // Shakes each visible entry in turn, 2 seconds apart
    @Override
    public final void run() {
        // Empty list or missing entry manager means nothing to animate.
        if (indexs.size() <= 0) {
            return;
        }

        if (outer.entryManager == null) {
            return;
        }

        int shown = 0;
        EntryManager entryManager = (EntryManager) outer.entryManager;
        List indexes = indexs;
        int i;
        for (i = 0; i < indexes.size(); ++i) {
            ConfigEntry entry = entryManager.findEntry(((Integer) indexes.get(i)).intValue());
            if (entry != null) {
                if (entry.view == null) {
                    continue;
                }

                // Only VISIBLE (0) entries shake; missing, viewless or hidden entries take no time
                // slot.
                if (entry.view.getVisibility() != View.VISIBLE) {
                    continue;
                }

                View target = entry.view;
                ObjectAnimator rotation = ObjectAnimator.ofFloat(target, "rotation", new float[]{0f, -20f, 20f, -20f, 20f, 0f});
                rotation.setDuration(2000);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, new float[]{1f, 1.1f, 0.9f, 1f});
                scaleX.setDuration(2000);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, new float[]{1f, 1.1f, 0.9f, 1f});
                scaleY.setDuration(2000);
                AnimatorSet set = new AnimatorSet();
                // shown counts only animated entries, so delays stay 0, 2000, 4000 ms with no gaps
                // for skipped ones.
                set.setStartDelay(((long) (shown * 2000)));
                set.playTogether(rotation, scaleX, scaleY);
                set.start();
                ++shown;
            }
        }

    }
}
