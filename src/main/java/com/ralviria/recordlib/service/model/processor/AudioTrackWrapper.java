/*
 * Plays standard PCM frames through a streaming AudioTrack. onStart builds and starts a 44.1 kHz
 * 16-bit track and calls the base start only on success; otherwise it reports failure code 0 for
 * creation or 1 for playback. processFrame writes each frame's bytes to the track, and onStop
 * stops and releases it.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;

public class AudioTrackWrapper extends PCMStandardFrameConsumer {

  @Override
  protected void onStart() {
    if (initAudioTrack()) {
      try {
        mAudioTrack.play();

        super.onStart();
      } catch (Exception e) {
        e.printStackTrace();

        mAudioTrack.release();
        mAudioTrack = null;

        onStartFailed(1, "audio track playing failed.");
      }
    } else {
      onStartFailed(0, "audio track creation failed.");
    }
  }

  @Override
  protected void onStop() {
    if (mAudioTrack != null) {
      // stop() is skipped for a track already stopped, but release always follows.
      if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
        mAudioTrack.stop();
      }
      mAudioTrack.release();
      mAudioTrack = null;
    }

    super.onStop();
  }

  private boolean initAudioTrack() {
    // The table has nine entries, so index 1 is always in range and the mono entry is used; the
    // default index only applies to a shorter table.
    int audioChannelConfig = MONO_CHANNEL_CONFIG_INDEX < sChannelConfig.length ? sChannelConfig[MONO_CHANNEL_CONFIG_INDEX] : sChannelConfig[DEFAULT_CHANNEL_CONFIG_INDEX];
    int channelMinBufferSize = AudioTrack.getMinBufferSize(
        SAMPLE_RATE,
        audioChannelConfig,
        AudioFormat.ENCODING_PCM_16BIT
    );

    // Example: a reported minimum of 1,500 becomes 2,048, and a negative error result also becomes
    // 2,048.
    channelMinBufferSize = Math.max(channelMinBufferSize, 2048);
    try {
      mAudioTrack = new AudioTrack(
              AudioManager.STREAM_MUSIC,
              SAMPLE_RATE,
              audioChannelConfig,
              AudioFormat.ENCODING_PCM_16BIT,
              channelMinBufferSize,
              AudioTrack.MODE_STREAM
      );
    }catch (Exception e) {
      e.printStackTrace();
      mAudioTrack = null;
    }
    return mAudioTrack != null;
  }

  @Override
  protected void processFrame(PCMStandardFrame frame) {
    // A local copy makes the null check and the write use the same reference even if onStop clears
    // the field in between.
    AudioTrack track = mAudioTrack;

    if (!isWorking() || track == null) return;

    track.write(frame.data(), 0, frame.dataSize());
  }

  // STATIC DATA DEFINITION
  // output channel masks, indexed by channel count
  private static final int[] sChannelConfig = { 0, 4, 12, 28, 204, 220, 252, 1276, 6396 };
  private static final int DEFAULT_CHANNEL_CONFIG_INDEX = 0;
  private static final int MONO_CHANNEL_CONFIG_INDEX = 1;
  private static final int SAMPLE_RATE = 44100;

  private android.media.AudioTrack mAudioTrack;
}
