/*
 * Handles taps in the photo poster grid. The add tile opens an upload-photo dialog guarded by
 * isSaving, which is set before the dialog opens and cleared when its callback fires. Tapping a
 * poster opens an options dialog whose Integer result sets that poster (1), shows it full size (2)
 * or removes it (3). Delete is offered only when there are at least two posters and the item is
 * not the first.
 */
package com.cmcm.user.account;

import android.app.Dialog;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.letter.view.chat.BigPictureActivity;
import com.cmcm.user.adapter.EditPosterImgAdapter;
import com.cmcm.user.dialog.DialogUtils;

final class EditAttribActivityPhotoPosterClickListener implements EditPosterImgAdapter.ItemClickListener {
    final EditAttribActivity activity;

    EditAttribActivityPhotoPosterClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAddClick() {
        // Blocks a second upload dialog from repeated taps until the callback resets the flag.
        if (!this.activity.isSaving.booleanValue()) {
            this.activity.isSaving = Boolean.valueOf(true);
            new BaseTracerImpl("kewl_addavatar").report();
            // Source defaults to 2 when sourceType is 0; any other sourceType passes through, e.g.
            // 1 stays 1.
            int source = 2;
            if (this.activity.sourceType != 0) {
                source = this.activity.sourceType;
            }
            Dialog uploadPhotoDialog = DialogUtils.showUploadPhotoDialog(this.activity.context, this.activity.cropParams, new AsyncActionCallback() {
                @Override
                public final void onResult(int code, Object resultObj) {
                    // Cleared for any result code, so the add tile works again once the dialog
                    // reports back.
                    EditAttribActivityPhotoPosterClickListener.this.activity.isSaving = Boolean.valueOf(false);
                }
            }, source);
            uploadPhotoDialog.show();
        }
    }

    @Override
    public final void onItemClick(AccountInfo.PosterItem item) {
        boolean showDeleteFlag;
        // Example: with three posters, the item at index 0 gets no delete option and index 2 does;
        // with one poster none does.
        if (this.activity.accountInfo.posters.size() <= 1 || this.activity.accountInfo.posters.indexOf(item) == 0) {
            showDeleteFlag = false;
        } else {
            showDeleteFlag = true;
        }
        Dialog dialog = DialogUtils.showSdkFlagDialog(this.activity.context, showDeleteFlag, new AsyncActionCallback() {
            @Override
            public final void onResult(int code, Object resultObj) {
                // Results other than 1, 2 or 3 return without action.
                switch (((Integer) resultObj).intValue()) {
                    case 1:
                        EditAttribActivity.setAsPoster(EditAttribActivityPhotoPosterClickListener.this.activity, item);
                        return;
                    case 2:
                        BigPictureActivity.start(EditAttribActivityPhotoPosterClickListener.this.activity.context, item.bigPoster);
                        return;
                    case 3:
                        EditAttribActivity.removePoster(EditAttribActivityPhotoPosterClickListener.this.activity, item);
                        return;
                    default:
                        return;
                }
            }
        });
        // A null dialog is simply not shown.
        if (dialog != null) {
            dialog.show();
        }
    }
}
