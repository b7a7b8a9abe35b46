package com.cmcm.cmlive.activity.fragment;

import android.graphics.Color;

import com.cm.common.util.StringUtil;
import com.cmcm.view.OnTagSelectListener;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;

import java.util.List;
import java.util.Random;
import android.view.View;

/**
 * Handles audio topic selection; picking a new topic sets a random title from its tags and tints
 * the color view.
 */
final class UpLivePrepareFragmentAudioTopicSelectListener implements OnTagSelectListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentAudioTopicSelectListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTagSelected(List<Integer> list) {
        // An empty selection clears selectedTopic but leaves the title and color view as they are.
        if (list.isEmpty()) {
            this.fragment.selectedTopic = null;
            return;
        }
        int position = ((Integer) list.get(0)).intValue();
        this.fragment.audioBack.setVisibility(View.VISIBLE);
        // Reselecting the same topic id leaves the title as typed.
        if (this.fragment.selectedTopic == null || ((VideoTopicInfo) this.fragment.allTopics.get(position)).topicId != this.fragment.selectedTopic.topicId) {
            this.fragment.selectedTopic = (VideoTopicInfo) this.fragment.allTopics.get(position);
            Random random = new Random();
            // topicTags must not be empty; nextInt throws on a bound of zero.
            this.fragment.titleEdit.setText(this.fragment.selectedTopic.topicTags.get(random.nextInt(this.fragment.selectedTopic.topicTags.size())));
            if (!StringUtil.isEmpty(this.fragment.selectedTopic.topicIcon)) {
                // topicIcon is hex without the '#'; parseColor throws on text that is not a valid
                // color.
                this.fragment.audioBack.setBackgroundColor(Color.parseColor("#" + this.fragment.selectedTopic.topicIcon));
            }
        }
        String tag = UpLivePrepareFragment.logTag;
        // The message is never logged; it shows topicId and topicValue, not selectedTopic.
        new StringBuilder("TopicId:").append(this.fragment.topicId).append("    TopicValue:").append(this.fragment.topicName);
    }
}
