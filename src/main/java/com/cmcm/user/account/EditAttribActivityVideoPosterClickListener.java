/*
 * Handles the video poster grid. The add tile first asks the effect list about type "7". A result
 * of 0 shows the privileges-level toast with "40" filled in and stops; otherwise a video select
 * dialog launches the recorder. Tapping an existing video opens a change dialog whose Integer
 * result deletes it (3) or records a new one (4).
 */
package com.cmcm.user.account;

import android.app.Dialog;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.user.adapter.EditPosterVideoAdapter;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.dialog.DialogUtils;
import com.live.royal.R;

final class EditAttribActivityVideoPosterClickListener implements EditPosterVideoAdapter.ItemClickListener {
    final EditAttribActivity activity;

    EditAttribActivityVideoPosterClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAddClick() {
        boolean clear;
        // Any non-zero result lets the add flow continue to the dialog.
        if (EffectListManager.getInstance().getEffectByType("7") == 0) {
            clear = true;
        } else {
            clear = false;
        }
        if (clear) {
            EditAttribActivity.showToastMessage((CharSequence) this.activity.getString(R.string.user_video_privileges_level, "40"));
            return;
        }
        Dialog dialog = DialogUtils.showVideoSelectDialog(this.activity.context, new AsyncActionCallback() {
            @Override
            public final void onResult(int code, Object resultObj) {
                // Launches the recorder for any dialog result code, with the same arguments as the
                // re-record branch below.
                ShortVideoRecorderActivity.launchRecorder(EditAttribActivityVideoPosterClickListener.this.activity.context, 4, 5);
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public final void onItemClick(AccountInfo.PosterItem item) {
        Dialog dialog = DialogUtils.showVideoChangeDialog(this.activity.context, new AsyncActionCallback() {
            @Override
            public final void onResult(int code, Object resultObj) {
                // Other results do nothing here.
                switch (((Integer) resultObj).intValue()) {
                    case 3:
                        EditAttribActivity.deleteVideoPoster(EditAttribActivityVideoPosterClickListener.this.activity, item);
                        return;
                    case 4:
                        ShortVideoRecorderActivity.launchRecorder(EditAttribActivityVideoPosterClickListener.this.activity.context, 4, 5);
                        return;
                    default:
                        return;
                }
            }
        });
        // A null dialog is skipped without showing anything.
        if (dialog != null) {
            dialog.show();
        }
    }
}
