/*
 * Describes one voice track by path, mute flag, index and volume; two tracks are equal when path,
 * index and volume match, and muted is ignored.
 */
package com.cmcm.shortvideo.presenter.bo;

import android.text.TextUtils;

public class VoiceBO {
    public String path = "";
    public boolean muted = false;
    public int index;
    public float volume;

    @Override public boolean equals(Object o) {
        if (o instanceof VoiceBO) {
            final VoiceBO voice = (VoiceBO) o;
            return TextUtils.equals(path, voice.path)
                    && index == voice.index && volume == voice.volume;
        }
        return false;
    }
}
