/*
 * The host's recorder: a device's MediaRecorder refuses stop() unless it is recording
 * (IllegalStateException), which Robolectric's recorder takes in any state. The letter chat's
 * voice recorder ends on that refusal (its stop callback asks to stop again).
 */
package com.live.royal.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMediaRecorderStop extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in state " + getState());
        }
        super.stop();
    }
}
