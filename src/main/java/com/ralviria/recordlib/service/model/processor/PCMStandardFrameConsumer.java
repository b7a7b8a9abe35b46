/*
 * Passes on only PCMStandardFrame instances to its frame listeners. The constructor registers the
 * object as its own drop policy.
 */
package com.ralviria.recordlib.service.model.processor;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;

public class PCMStandardFrameConsumer extends BaseProcessor implements Frame.Dropping {

    public PCMStandardFrameConsumer() {
        super(5);
        setFrameDropping(this);
    }

    @Override
    public boolean shouldDropFrame(Frame frame, boolean cacheFrame) {
        // Returns false whenever cacheFrame is false, whatever the frame is. It drops only a
        // cached frame that is null or of another type.
        return cacheFrame && (frame == null || !(frame instanceof PCMStandardFrame));
    }

    @Override
    protected void processFrame(Frame frame) {
        // Casts and calls the typed overload, so subclasses can override the PCMStandardFrame
        // version.
        processFrame((PCMStandardFrame)frame);
    }

    protected void processFrame(PCMStandardFrame frame) {
        notifyFrameListeners(frame);
    }
}
