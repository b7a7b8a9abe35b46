package com.cmcm.cmlive.activity.fragment;

import com.cmcm.view.OnTagSelectListener;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;

import java.util.List;

/**
 * Keeps topicId and topicName in step with the single selected topic tag.
 */
final class UpLivePrepareFragmentTopicTagSelectListener implements OnTagSelectListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentTopicTagSelectListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTagSelected(List<Integer> list) {
        // An empty selection clears both fields to empty strings rather than null.
        if (list.isEmpty()) {
            this.fragment.topicId = "";
            this.fragment.topicName = "";
        } else {
            // Only the first selected position is used; it must be a valid index into
            // topicInfoList.
            int position = ((Integer) list.get(0)).intValue();
            this.fragment.topicId = "" + ((VideoTopicInfo) this.fragment.topicList.get(position)).topicId;
            this.fragment.topicName = ((VideoTopicInfo) this.fragment.topicList.get(position)).topicName;
        }
        String tag = UpLivePrepareFragment.logTag;
        // The built message is never logged or stored.
        new StringBuilder("TopicId:").append(this.fragment.topicId).append("    TopicValue:").append(this.fragment.topicName);
    }
}
