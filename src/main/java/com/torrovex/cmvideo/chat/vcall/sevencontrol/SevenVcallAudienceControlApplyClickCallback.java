/*
 * Handles a tap on the group-live apply button. When the union callback's container view is not
 * showing, it notifies that callback and logs a report. It then either opens the apply list dialog
 * or starts an application through the control.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.torrovex.cmvideo.chat.grouplive.view.GroupLiveApplyView;
import android.view.View;

final class SevenVcallAudienceControlApplyClickCallback implements GroupLiveApplyView.OnClickCallBack {
    final SevenVcallAudienceControl control;

    SevenVcallAudienceControlApplyClickCallback(SevenVcallAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onApplyClick() {
        // Only a non-null callback with a non-null, visible container blocks the tap. A null
        // callback or a null container lets it run.
        if (this.control.unionCallBack == null || this.control.unionCallBack.getContainerView() == null || this.control.unionCallBack.getContainerView().getVisibility() != View.VISIBLE) {
            if (this.control.unionCallBack != null) {
                this.control.unionCallBack.onApplyStartClick();
            }
            SevenVcallAudienceControl.logVcallReport(this.control.liveId, false, 12, this.control.getNineJoinType(), this.control.isJoinedNormal());
            // Once an application is pending or started, another tap reopens the list instead of
            // applying again.
            if (this.control.isApplying || this.control.started) {
                this.control.applyListDialog.show();
            } else {
                SevenVcallAudienceControl.markApplyStarted(this.control);
            }
        }
    }
}
