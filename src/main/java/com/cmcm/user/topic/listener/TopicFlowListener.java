/*
 * Callback contract that reports a click on a view together with an integer index.
 */
package com.cmcm.user.topic.listener;

import android.view.View;

public interface TopicFlowListener {
    void onFlowItemClick(View view, int index);
}
