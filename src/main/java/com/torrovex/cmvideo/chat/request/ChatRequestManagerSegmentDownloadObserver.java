/*
 * Reacts to segment download updates. When a request is ready to unzip, it posts a
 * ChatHistoryListResult with status 0 on the default EventBus, the status the history observer
 * uses for failures. Any other state posts nothing.
 */
package com.torrovex.cmvideo.chat.request;

import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;
import com.torrovex.cmvideo.chat.request.result.ChatHistoryListResult;

import de.greenrobot.event.EventBus;

public final class ChatRequestManagerSegmentDownloadObserver implements DownloadObserver {
    final ChatRequestManager manager;

    public ChatRequestManagerSegmentDownloadObserver(ChatRequestManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onUpdate(DownloadRequest request) {
        if (request.isReadyToUnzip()) {
            ChatHistoryListResult result = new ChatHistoryListResult();
            result.status = 0;
            EventBus.getDefault().post(result);
        }
    }

}
