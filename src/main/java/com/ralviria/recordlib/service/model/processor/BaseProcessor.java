/*
 * Base frame processor that runs a lifecycle on atomic flags and applies a frame-drop policy and
 * QoS accounting. start, stop, suspend, proceed and cancel check those flags and call protected
 * hooks that subclasses override; onStart or onStartFailed must finish a start, and onStop must
 * finish a stop. Frames enter through onNewFrame, are counted as kept or dropped at the input
 * endpoint, pass through processFrame and leave through notifyFrameListeners, which counts them at
 * the output endpoint. QoS stats reach the InfoListener through onStatsInfo.
 */
package com.ralviria.recordlib.service.model.processor;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseProcessor
        implements Processor, Processor.QosManager.StatsInfoListener {

    private static final String TAG = "BaseProcessor";
    protected Frame.Dropping mFrameDropping = Frame.Dropping.Default;
    protected QosManager mQosMgr;
    protected Frame.ListenerManager mFrameListenerMgr = new Frame.ListenerManager();
    protected InfoListener mInfoListener;
    protected AtomicBoolean mStarted = new AtomicBoolean(false);
    /**
     * Set by start and cleared only by onStart or onStartFailed; an override that calls neither
     * leaves start() blocked and isWorking false.
     */
    protected AtomicBoolean mStarting = new AtomicBoolean(false);
    /**
     * Set by stop and cleared by onStop; while set, isWorking is false and suspend, proceed and
     * cancel() do nothing.
     */
    protected AtomicBoolean mStopping = new AtomicBoolean(false);
    protected AtomicBoolean mEnabled = new AtomicBoolean(true);
    protected AtomicBoolean mSuspended = new AtomicBoolean(false);
    protected AtomicBoolean mCanceled = new AtomicBoolean(false);

    public BaseProcessor(int qosLevel) {
        mQosMgr = new QosManager(qosLevel);
        // Self-registration happens only here, so onStatsInfo forwards stats to the InfoListener.
        addQosListener(qosLevel, this);
    }

    @Override
    public void start() {
        // Ignores repeat calls while started or starting; clearing mCanceled lets a new session
        // pass frames again.
        if (!mStarted.get() && !mStarting.get()) {
            mStarting.set(true);
            mCanceled.set(false);
            onStart();
        }
    }

    @Override
    public void stop() {
        // Has effect only after a successful start.
        if (mStarted.get() && !mStopping.get()) {
            mStopping.set(true);
            onStop();
        }
    }

    @Override
    public void suspend() {
        if (mStarted.get() && !mStopping.get()) {
            // Only the flag and hook change; isWorking ignores mSuspended, so frames keep flowing
            // unless a subclass acts on it.
            mSuspended.set(true);
            onSuspend();
        }
    }

    @Override
    public void proceed() {
        if (mStarted.get() && !mStopping.get() && mSuspended.get()) {
            mSuspended.set(false);
            onProceed();
        }
    }

    @Override
    public void cancel() {
        if (mStarted.get() && !mStopping.get() && !mCanceled.get()) {
            mCanceled.set(true);
            onCancelled();
        }
    }

    @Override
    public void cancel(boolean stopImmediately) {
        if (stopImmediately) {
            // Skips the started, stopping and already-cancelled checks, so onCancelled can run
            // before start or more than once.
            mCanceled.set(true);
            onCancelled();
        } else {
            cancel();
        }
    }

    @Override
    public void enable(boolean enabled) {
        mEnabled.set(enabled);
    }

    @Override
    public void setFrameDropping(Frame.Dropping frameDropping) {
        // Null falls back to Frame.Dropping.Default.
        mFrameDropping = (frameDropping != null) ? frameDropping : Frame.Dropping.Default;
    }

    @Override
    public void setInfoListener(InfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void addFrameListener(Frame.Listener listener) {
        mFrameListenerMgr.addListener(listener);
    }

    @Override
    public void removeFrameListener(Frame.Listener listener) {
        mFrameListenerMgr.removeListener(listener);
    }

    public boolean isWorking() {
        // Frames pass only when fully started, enabled, not cancelled and not mid-start or
        // mid-stop; suspended does not stop them.
        return mStarted.get() && mEnabled.get() && !mCanceled.get() && !mStarting.get() && !mStopping.get();
    }

    public boolean isSuspending() {
        return mSuspended.get();
    }

    public boolean isCancelled() {
        return mCanceled.get();
    }

    @Override
    public void onNewFrame(Frame frame) {
        if (null != frame) {
            if (isWorking()) {
                // The second argument is true at the input endpoint here and false at the output
                // in notifyFrameListeners.
                if (mFrameDropping.shouldDropFrame(frame, true)) {
                    mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME, 1);
                    mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE, frame.dataSize());
                } else {
                    mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME, 1);
                    mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE, frame.dataSize());
                    processFrame(frame);
                }
            }

        }

    }

    @Override
    public void onStatsInfo(QosStats qosStats) {
        if (mInfoListener != null) {
            mInfoListener.onProcessorQosStats(qosStats);
        }
    }


    protected void onStart() {
        // mStarted is set before mStarting is cleared, so isWorking turns true only once both are
        // in place.
        mStarted.set(true);
        mStarting.set(false);
        mQosMgr.startStats();
        if (null != mInfoListener) {
            mInfoListener.onProcessorReady();
        }
    }

    protected void onStartFailed(int errorCode, String errorMsg) {
        mStarted.set(false);
        mStarting.set(false);
        if (null != mInfoListener) {
            mInfoListener.onProcessorError(errorCode, errorMsg);
        }
    }

    @Override
    public void stopBefore() {
        // Marks the frame listener manager finished ahead of stop().
        mFrameListenerMgr.setFinishFlag();
    }

    protected void onStop() {
        mStarted.set(false);
        mStopping.set(false);
        mQosMgr.stopStats();
        // Includes this processor's own registration from the constructor, which start() does not
        // repeat.
        mQosMgr.removeAllListeners();
        if (null != mInfoListener) {
            mInfoListener.onProcessorDestroyed();
        }

        // Frame listeners must be added again before a later start.
        mFrameListenerMgr.removeAllListeners();

    }

    protected void onCancelled() {
        // No codec or QoS teardown happens here; mStarted stays set so a later stop() still
        // releases resources, while isWorking blocks frames once cancelled.
    }

    protected void onSuspend() {
    }

    protected void onProceed() {
    }

    @Override
    public void addQosListener(int qosMgrLevel, QosManager.StatsInfoListener listener) {
        mQosMgr.addListener(qosMgrLevel, listener);

    }

    @Override
    public void removeQosListener(QosManager.StatsInfoListener listener) {
        mQosMgr.removeListener(listener);
    }

    protected void processFrame(Frame frame) {
        notifyFrameListeners(frame);
    }

    protected void notifyFrameListeners(final Frame frame) {
        // Checked again at output, so frames a codec worker produces after stop or cancel begins
        // are not delivered.
        if (frame != null && isWorking()) {
            if (mFrameDropping.shouldDropFrame(frame, false)) {
                mQosMgr.add(frame.streamType(), QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME, 1);
                mQosMgr.add(frame.streamType(), QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE, frame.dataSize());
            } else {
                mQosMgr.add(frame.streamType(), QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME, 1);
                mQosMgr.add(frame.streamType(), QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE, frame.dataSize());
                mFrameListenerMgr.notifyListeners(frame);
            }
        }
    }

}
