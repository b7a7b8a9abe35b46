/*
 * Callback for a tap on an emotion item, given its model and position.
 */
package com.cmcm.cmlive.activity;

public interface EmotionClickListener {
    void onEmotionClick(EmotionModel emotionModel, int position);
}
