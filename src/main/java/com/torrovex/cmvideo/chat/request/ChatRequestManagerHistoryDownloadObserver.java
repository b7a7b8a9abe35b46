/*
 * Turns the outcome of a chat-history download into a ChatHistoryListResult event on the default
 * EventBus. When the download is ready to unzip, it opens ChatRecordManager, reads its lines and
 * posts the parsed result. On a parse failure or a failed download it posts an empty result with
 * status 0. The stored manager reference is not read here.
 */
package com.torrovex.cmvideo.chat.request;

import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;
import com.torrovex.cmvideo.chat.request.result.ChatHistoryListResult;
import com.torrovex.cmvideo.chat.util.ChatRecordManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class ChatRequestManagerHistoryDownloadObserver implements DownloadObserver {
    final ChatRequestManager manager;

    public ChatRequestManagerHistoryDownloadObserver(ChatRequestManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onUpdate(DownloadRequest request) {
        // open is called before readLines; the reading step depends on the record manager having
        // been opened first.
        if (request.isReadyToUnzip()) {
            ChatRecordManager.getInstance().open();
            ArrayList<String> list = ChatRecordManager.getInstance().readLines();

            // When readLines gives null, nothing is posted, so subscribers get no event for that
            // update.
            if (list != null) {
                ChatHistoryListResult result = ChatHistoryListResult.parse2(list);
                if (result != null && result.isSuccess()) {
                    EventBus.getDefault().post(result);
                } else {
                    // A null parse and a parse with isSuccess false both become a status-0 result,
                    // the same event a failed download posts below.
                    result = new ChatHistoryListResult();
                    result.status = 0;
                    EventBus.getDefault().post(result);
                }
            }
        } else if (request.isFailed()) {
            ChatHistoryListResult result = new ChatHistoryListResult();
            result.status = 0;
            EventBus.getDefault().post(result);
        }

    }

}
