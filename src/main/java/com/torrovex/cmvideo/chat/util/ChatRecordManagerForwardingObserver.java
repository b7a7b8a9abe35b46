/*
 * Download observer wrapper that passes each update to the wrapped observer; with a null observer,
 * updates do nothing, and the manager is only stored alongside.
 */
package com.torrovex.cmvideo.chat.util;

import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;

public final class ChatRecordManagerForwardingObserver implements DownloadObserver {
    final ChatRecordManager manager;
    final DownloadObserver observer;

    public ChatRecordManagerForwardingObserver(ChatRecordManager manager, DownloadObserver observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public final void onUpdate(DownloadRequest request) {
        if(observer != null)
            observer.onUpdate(request);
    }
}
