/*
 * Listens to a processor's info callbacks for the edit activity but acts only on progress.
 * Progress values are forwarded to the current fragment when one is set. The error, ready,
 * destroyed and QoS callbacks do nothing.
 */
package com.cmcm.cmlive.activity;

import com.ralviria.recordlib.service.model.base.Processor;

final class ProcessorInfoHandler implements Processor.InfoListener {
    final VideoEditActivity activity;

    ProcessorInfoHandler(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }

    @Override
    public final void onProcessorError(int i, String s1) {
    }

    @Override
    public final void onProcessorReady() {
    }

    @Override
    public final void onProcessorDestroyed() {
    }

    @Override
    public final void onProcessorQosStats(Processor.QosStats qosstats) {
    }

    @Override
    public final void onProgress(long l1, long l2) {
        if (activity.currentFragment != null)
            activity.currentFragment.onProgress(l1, l2);
    }
}
