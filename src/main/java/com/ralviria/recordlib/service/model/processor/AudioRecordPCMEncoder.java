/*
 * Captures microphone audio with AudioRecord on its own thread and sends each read as a PCM audio
 * frame to the frame listeners. onStart spawns the worker, which prepares the recorder, loops
 * while the processor is working, then stops and releases it. While suspended it keeps reading but
 * discards the data, announcing the pause once with an empty frame stamped -1. Setup and teardown
 * exceptions reach the info listener as processor error codes.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.TimeStamp;
import com.ralviria.recordlib.service.model.frame.AudioPCMFrame;
import com.ralviria.recordlib.service.util.LogHelper;

public class AudioRecordPCMEncoder extends BaseProcessor
    implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

  private static final int SAMPLES_PER_FRAME = 1024;

  private static final String TAG = AudioRecordPCMEncoder.class.getSimpleName();

  /**
   * One frame object is reused for every emission; listeners get the same instance each time, with
   * a new data array per read.
   */
  private AudioPCMFrame mPCMFrame;

  private Thread mWorkThread;
  private AudioRecord audioRecord;
  private int msampleRate;
  private int channelConfiguration;
  private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
  private long begin_ts_nanos = 0;

  /**
   * Set by prepare from AudioRecord.getMinBufferSize; it is both the recorder's buffer size and
   * the length of every read.
   */
  int recBufSize;

  public AudioRecordPCMEncoder(int channelConfig, int sampleRate) {
    super(5);
    msampleRate = sampleRate;
    channelConfiguration = channelConfig;
    mPCMFrame = new AudioPCMFrame();
  }

  private Runnable mWorkerRunnable = new Runnable() {

    @Override
    public void run() {

      // prepare leaves audioRecord null when initialization fails, and the worker then exits
      // without emitting anything.
      prepare();

      if(null == audioRecord) {
        return;
      }

      begin_ts_nanos = TimeStamp.timeStamp();

      int bytesRead = 0;
      final int buffer_size = msampleRate;
      byte data[] = new byte[recBufSize];
      boolean noticeSilence = false;
      boolean started = true;

      while (isWorking()) {
        // Reads before checking suspension, so data captured during a pause is read and discarded.
        bytesRead = audioRecord.read(data, 0, recBufSize);

        if(isSuspending()) {
          // started turns false on the first suspended pass, so the empty frame goes out once per
          // suspension; resuming resets both flags.
          if(started) {
            started = false;

            // announce the suspension once with an empty frame
            if(!noticeSilence) {
              mPCMFrame.data(null);
              mPCMFrame.dataSize(0);
              mPCMFrame.timeStamp(-1L);
              notifyFrameListeners(mPCMFrame);
              noticeSilence = true;
            }
          }

          try {
            Thread.sleep(80);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else  {
          started = true;
          noticeSilence = false;

          long timestamp = begin_ts_nanos;

          // A negative result is an AudioRecord error and is skipped. Good reads are copied into
          // an array of exactly bytesRead bytes and stamped with the current time.
          if (bytesRead >= 0) {
            byte [] data_temp = new byte[bytesRead];
            System.arraycopy(data, 0, data_temp, 0, bytesRead);
            mPCMFrame.data(data_temp);
            mPCMFrame.timeStamp(TimeStamp.timeStamp());
            mPCMFrame.streamType(Frame.StreamType.AUDIO);
            notifyFrameListeners(mPCMFrame);
          }
        }
      }

      // Runs only after isWorking() turns false. Either exception is reported as the unknown
      // error, and the field is cleared in any case.
      try {
        audioRecord.stop();
        audioRecord.release();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        onError(null, 3, 0);
      } catch (IllegalStateException e) {
        e.printStackTrace();
        onError(null, 3, 0);
      } finally {
        audioRecord = null;
      }
    }
  };

  private void prepare(){
    try {
      recBufSize = AudioRecord.getMinBufferSize(msampleRate,
          channelConfiguration, audioEncoding);
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, msampleRate,
          channelConfiguration, audioEncoding, recBufSize);

      // An uninitialized recorder is released and left null, which makes the worker return.
      if(audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
        LogHelper.d(TAG, "AudioRecord 初始化失败");
        ApplicationDelegate.a(400, 1, "AudioRecord 初始化失败");
        audioRecord.release();
        audioRecord = null;
        return;
      }

      audioRecord.startRecording();
    }catch (IllegalArgumentException e) {
      e.printStackTrace();
      onError(null, 3, 0);
    }
  }

  public static final int ERROR_AUDIO_RECORDER_UNINITIALIZED = 1;
  public static final int ERROR_MEDIA_RECORDER_DIED = 2;
  public static final int ERROR_MEDIA_RECORDER_UNKNOWN = 3;

  @Override
  public void onStart() {
    mWorkThread = new Thread(mWorkerRunnable, "AudioRecordPCMEncoder_onStart");
    mWorkThread.start();

    super.onStart();
  }

  /**
   * Only MEDIA_ERROR_SERVER_DIED maps to ERROR_MEDIA_RECORDER_DIED. Any other what, including the
   * 3 passed internally, becomes ERROR_MEDIA_RECORDER_UNKNOWN, sent with an empty message when an
   * info listener is set.
   */
  @Override
  public void onError(MediaRecorder mediaRecorder, int what, int extra) {
    int errorCode = ERROR_MEDIA_RECORDER_UNKNOWN;
    String errorMsg = "";
    if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
      errorCode = ERROR_MEDIA_RECORDER_DIED;
    }
    if (mInfoListener != null) {
      mInfoListener.onProcessorError(errorCode, errorMsg);
    }
  }

  @Override
  public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {

  }

  @Override
  public void stop() {
    super.stop();
  }

}
