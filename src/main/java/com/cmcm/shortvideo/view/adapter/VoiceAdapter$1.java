package com.cmcm.shortvideo.view.adapter;

import android.view.View;

import com.cmcm.shortvideo.presenter.bo.VoiceBO;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click on a voice item: marks this voice, unmarks the old one, and reports the voice's volume as
 * the new pitch.
 */
class VoiceAdapter$1 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPart;
    final VoiceAdapter adapter;
    final VoiceBO voice;

    static {
        Factory factory = new Factory("VoiceAdapter.java", VoiceAdapter$1.class);
        clickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.shortvideo.view.adapter.VoiceAdapter$1", "android.view.View",
                "view", "", "void"), 70);
    }

    VoiceAdapter$1(VoiceAdapter adapter, VoiceBO voice) {
        this.adapter = adapter;
        this.voice = voice;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickPart, this, this, view);
            try {
                // Clicking the voice that is already marked does not fire the listener again, but
                // the list is still refreshed.
                if (!voice.muted) {
                    voice.muted = true;
                    if (adapter.selectedVoice != null) {
                        adapter.selectedVoice.muted = false;
                    }
                    adapter.selectedVoice = voice;
                    if (adapter.changeListener != null) {
                        adapter.changeListener.onPitchChanged(voice.volume);
                    }
                }
                // Rebinds every item so that only the new selection is drawn selected.
                adapter.notifyDataSetChanged();
            } finally {
                // Runs even when the click handler throws, so the analytics aspect always sees the
                // click.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
