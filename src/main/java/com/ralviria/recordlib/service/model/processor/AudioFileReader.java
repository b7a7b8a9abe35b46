/*
 * Reads an audio file from a path and turns its samples into PCM frames for frame listeners or a
 * chain. On start a MediaExtractorProcessor is built around a delegate. When it reports the
 * formats, onPrepared creates a decoder (PCMResamplerProcessor for audio/raw,
 * MediaCodecAudioDecoder otherwise) and wires extractor to decoder to this reader. processFrame
 * then shifts each timestamp by the base offset and forwards it. Seeking is a three-state machine
 * (idle, seeking, waiting for data) shared by the seeking caller, the extractor's onSeekReady
 * callback and processFrame, guarded by mSeekingLock. Frames arriving while a seek is not idle are
 * dropped.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaFormat;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.util.MediaFormatHelper;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioFileReader
 * Audio file sample to PCM.
 *
 * add frame listeners or import it into chain to use.
 */
public class AudioFileReader extends BaseProcessor {

  /**
   * Invoked from processFrame only when the frame equals Frame.EOS and no seek is pending, just
   * before that frame is forwarded.
   */
  public interface endCall {
    void endReader(Frame frame);
  }

  /**
   * timestampBase is added to every outgoing frame timestamp and subtracted from seek targets,
   * which divide the difference by 1000 to get microseconds.
   */
  public AudioFileReader(String filePath, long timestampBase) {
    super(5);
    mPath = filePath;
    mBaseTimestampNanos = timestampBase;
  }

  public AudioFileReader(String filePath) {
    this(filePath, 0);
  }

  public AudioFileReader(File file, long timestampBase) {
    this(file.getAbsolutePath(), timestampBase);
  }

  public AudioFileReader(File file) {
    this(file.getAbsolutePath());
  }

  public String filePath() {
    return mPath;
  }

  public long baseTimestampNanos() {
    return mBaseTimestampNanos;
  }

  public void cycle(boolean cycle) {
    mCycle = cycle;
  }

  /**
   * Returned by the delegate's getEndTimestampUs, so the value reaches the extractor as
   * microseconds; it defaults to Long.MAX_VALUE.
   */
  public void endTimestamp(long timestamp) {
    mEndTimestamp = timestamp;
  }

  @Override
  protected void onStart() {
    // reset
    mSeekingState.set(SEEKING_IDLE);
    // Clearing the seek state first stops a seek left pending from an earlier run from making
    // processFrame drop this run's frames.
    mSeekingTargetUs = -1;

    // A new extractor is built on each start because onStop nulls it; the decoder is created
    // later, in onPrepared.
    mExtractor = new MediaExtractorProcessor(mExtractorDelegate);
    mExtractor.setDataSource(mPath);
    mExtractor.start();

    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Wakes any seek caller blocked on mSeekingLock; their wait loops also check isWorking() and
    // so can leave once the reader stops.
    synchronized (mSeekingLock) {
      new StringBuilder().append(this).append(" killed. notify all seek locks");
      mSeekingLock.notifyAll();
    }
    if (mDecoder != null) {
      mDecoder.stop();
      mDecoder = null;
    }
    mExtractor.stop();
    mExtractor = null;
    mPath = null;
  }

  /**
   * Gives the extractor a start of 0, the configured end timestamp and cycle flag, and a buffer
   * size of 0, and receives its prepare and seek callbacks.
   */
  private MediaExtractorProcessor.Delegate mExtractorDelegate = new MediaExtractorProcessor.Delegate() {

    @Override public long getStartTimestampUs() {
      return 0;
    }

    @Override public long getEndTimestampUs() {
      return mEndTimestamp;
    }

    @Override public boolean shouldAdvance() {
      return true;
    }

    @Override public boolean cycle() {
      return mCycle;
    }

    @Override public int getBufferSize(MediaFormat audioFormat, MediaFormat videoFormat) {
      return 0;
    }

    @Override public void onPrepared(MediaFormat audioFormat, MediaFormat videoFormat) {
      // A source without an audio track leaves mDecoder null, so the extractor gets no listener
      // and no frames reach this reader.
      if (audioFormat != null) {
        final String mime = MediaFormatHelper.getString(audioFormat, MediaFormat.KEY_MIME, "");
        if (mime.equalsIgnoreCase("audio/raw")) {
          mDecoder = PCMResamplerProcessor.createByMediaFormat(audioFormat);
        } else {
          mDecoder = MediaCodecAudioDecoder.createByMediaFormat(audioFormat);
        }
        if (mDecoder != null) {
          // The decoder is wired to this reader and started before the extractor gets it as a
          // listener, so extracted samples never reach a decoder that is not yet running.
          mDecoder.addFrameListener(AudioFileReader.this);
          mDecoder.start();
          mExtractor.addFrameListener(mDecoder);
        }
      }
    }

    @Override public void onSeekReady(long target, long actual) {
      new StringBuilder().append(AudioFileReader.this)
          .append(" extractor seeked=")
          .append(actual*1000)
          .append(", target=")
          .append(target*1000)
          .append(", latest-target=")
          .append(mSeekingTargetUs)
          .append(", state=")
          .append(mSeekingState.get());

      if (mSeekingState.get() == SEEKING_SEEKING && mSeekingTargetUs < 0) {
        new StringBuilder().append(AudioFileReader.this).append(" WTF!!!!");
      }

      // Only the reply for the latest target counts. Example: seek to 2,000,000 us, then to
      // 5,000,000 us; the reply for 2,000,000 is ignored and the state stays seeking.
      if (target == mSeekingTargetUs) {
        if (mSeekingState.get() == SEEKING_SEEKING) {
          mSeekedUs = actual;

          // A negative actual position marks a failed extractor seek: the state returns straight
          // to idle and waiters are woken so they do not block.
          if (mSeekedUs < 0) {
            synchronized (mSeekingLock) {
              mSeekingState.set(SEEKING_IDLE);
              mSeekingLock.notifyAll();
            }

            new StringBuilder().append(AudioFileReader.this).append(" seek: idle. extractor seek failed.");

            return;
          }

          // The seek only finishes when the first frame after it reaches processFrame.
          mSeekingState.set(SEEKING_WAITING_DATA);

          new StringBuilder().append(AudioFileReader.this)
              .append(" seek: waiting for data = ")
              .append(mSeekedUs*1000);
        }
      }
    }
  };

  @Override public void setFrameDropping(Frame.Dropping dropping) {
    super.setFrameDropping(dropping);
  }

  public void setReaderCall(endCall call) {
    this._endcall = call;
  }

  @Override protected void processFrame(Frame frame) {
    if (frame == null) return;

    // On the first frame after a successful seek, a MediaCodec decoder is flushed, the state
    // returns to idle and waiters are released. This frame is then forwarded normally.
    if (mSeekingState.get() == SEEKING_WAITING_DATA) {
      if (mDecoder instanceof MediaCodecAudioDecoder) {
        ((MediaCodecAudioDecoder) mDecoder).flush();
      }

      synchronized (mSeekingLock) {
        mSeekingState.set(SEEKING_IDLE);
        mSeekingLock.notifyAll();
      }

      new StringBuilder().append(this).append(" seek: idle. got data=").append(frame.timeStamp()).append("  mSeekedUs: ").append(mSeekedUs);
    }

    // Shifts the frame in place. Example: 1,000,000 with a base of 5,000,000,000 leaves as
    // 5,001,000,000.
    frame.timeStamp(frame.timeStamp() + mBaseTimestampNanos);
    new StringBuilder("accept frame=").append(frame.timeStamp()).append("   frame.codecflags(:").append(frame.codecflags());
    // While seeking or waiting for data, frames come from before the seek and are dropped, EOS
    // included.
    if (mSeekingState.get() == SEEKING_IDLE) {
      if (frame.equals(Frame.EOS)) {
        if (_endcall != null) {
          _endcall.endReader(frame);
        }
      }
      super.processFrame(frame);
    } else {
      new StringBuilder().append(this).append(" seek: drop frame=").append(frame.timeStamp());
    }
  }

  /**
   * Clamps the target and issues the extractor seek while holding mSeekingLock. With waiting true,
   * it waits until onSeekReady reports failure, processFrame sees the first new frame, or the
   * reader stops. Interrupts are swallowed and the wait continues.
   */
  public void seek(long timestamp, boolean waiting) {
    if (!isWorking() || mExtractor == null) return;

    // Example: timestamp 3,500,000,000 with base 500,000,000 gives 3,000,000,000 / 1000 =
    // 3,000,000 us.
    long targetUs = (timestamp - mBaseTimestampNanos)/1000;
    long durationUs = mExtractor.getDurationUs();

    if (durationUs < 0) {
      new StringBuilder().append(this).append(" WTF!!! duration=").append(durationUs);
    }

    // Clamps to [0, duration]: a timestamp before the base becomes 0 and one past the end becomes
    // the duration. A negative duration becomes the target itself.
    long clampedTargetUs = Math.min(Math.max(targetUs, 0), durationUs);

    synchronized (mSeekingLock) {
      mSeekingState.set(SEEKING_SEEKING);
      mSeekingTargetUs = clampedTargetUs;
      // Stays -1 until onSeekReady reports the actual position.
      mSeekedUs = -1;

      mExtractor.seek(mSeekingTargetUs);

      if (waiting) {
        // wait() releases mSeekingLock, so onSeekReady, processFrame and onStop can take it to
        // change the state and notify.
        while (mSeekingState.get() != SEEKING_IDLE && isWorking()) {
          new StringBuilder().append(this).append(" seek: start wait. target=").append(mSeekingTargetUs);
          try {
            mSeekingLock.wait();
          } catch (InterruptedException e) {
          }
        }

        new StringBuilder().append(this).append(" seek: waiting wokeup!");
      }
    }
  }

  /**
   * Blocks until the seek finishes.
   */
  public void seek(long timestamp) {
    seek(timestamp, true);
  }

  /**
   * Starts a helper thread that waits for the state to return to idle, or for the reader to stop,
   * and then runs callback on that thread. If the reader is not working, callback runs at once on
   * the caller's thread and no seek happens.
   */
  public synchronized void seek(long timestamp, final Runnable callback) {
    if (!isWorking() || mExtractor == null) {
      if (callback != null) callback.run();
      return;
    }

    long targetUs = (timestamp - mBaseTimestampNanos)/1000;
    long durationUs = mExtractor.getDurationUs();

    if (durationUs < 0) {
      new StringBuilder().append(this).append(" WTF!!! duration=").append(durationUs);
    }

    long clampedTargetUs = Math.min(Math.max(targetUs, 0), durationUs);

    synchronized (mSeekingLock) {
      mSeekingState.set(SEEKING_SEEKING);
      mSeekingTargetUs = clampedTargetUs;
      mSeekedUs = -1;
    }

    if (callback != null) {
      // Handshake: the caller waits on lock until the helper holds mSeekingLock. The helper is
      // therefore inside its wait loop before the seek is issued and cannot miss the notify that
      // ends the seek.
      final Object lock = new Object();

      synchronized (lock) {
        new Thread("AudioFileReader") {
          @Override
          public void run() {
            synchronized (mSeekingLock) {
              synchronized (lock) {
                lock.notify();
              }

              while (mSeekingState.get() != SEEKING_IDLE && isWorking()) {
                try {
                  mSeekingLock.wait();
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
            }

            callback.run();
          }
        }.start();

        try {
          lock.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

    // Taking mSeekingLock here blocks until the helper releases it by entering wait().
    synchronized (mSeekingLock) {
      mExtractor.seek(mSeekingTargetUs);
    }
  }

  /**
   * IDLE passes frames through, SEEKING waits for onSeekReady, and WAITING_DATA waits for the
   * first frame after the seek.
   */
  private static final int SEEKING_IDLE = 0;
  private static final int SEEKING_SEEKING = 1;
  private static final int SEEKING_WAITING_DATA = 2;

  private String mPath = null;

  /**
   * Atomic because processFrame and onSeekReady read it outside the lock while seek callers set
   * it.
   */
  private AtomicInteger mSeekingState = new AtomicInteger(SEEKING_IDLE);
  /**
   * Microseconds; -1 means no target is set.
   */
  private long mSeekingTargetUs = -1;
  private long mSeekedUs = -1;

  private MediaExtractorProcessor mExtractor;
  private Processor mDecoder;
  private long mBaseTimestampNanos = 0;

  private boolean mCycle = false;
  private long mEndTimestamp = Long.MAX_VALUE;

  private final Object mSeekingLock = new Object();
  private endCall _endcall;
}
