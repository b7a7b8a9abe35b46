package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cm.util.PostALGDataUtil;

import java.util.Random;

/**
 * Sets a new random title from the selected topic's tags; without a topic it does nothing.
 */
class UpLivePrepareFragmentRandomTitleClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentRandomTitleClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.selectedTopic != null) {
            PostALGDataUtil.postFunctionActive(5002);
            Random random = new Random();
            // Needs topicTags to be non-empty, as nextInt rejects zero.
            this.fragment.titleEdit.setText(this.fragment.selectedTopic.topicTags.get(random.nextInt(this.fragment.selectedTopic.topicTags.size())));
        }
    }
}
