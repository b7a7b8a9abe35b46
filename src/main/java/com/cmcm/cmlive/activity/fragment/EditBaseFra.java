/*
 * Base for edit panels hosted in VideoEditActivity. It implements Processor.InfoListener with
 * empty callbacks and hands out the host's bgm presenter, media edit helper and mp4 processor, or
 * null when some other activity is the host. It also shows a confirm dialog whose positive button
 * runs onConfirmed and then goBack. Subclasses override hooks such as onEditPrepared, onConfirmed
 * and finishEdit.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;

import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.user.fra.BaseFra;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.processor.Mp4InputProcessor;
import com.ralviria.recordlib.service.util.MediaEditHelper;

/**
 * 播放器处理放到VideoEditActivity,Fra只负责界面
 */
public class EditBaseFra extends BaseFra implements Processor.InfoListener {

    /**
     * The confirm dialog currently shown, or null; both its cancel button and its dismiss listener
     * clear it.
     */
    protected Dialog dialog;
    public boolean enabled = true;

    protected void onEditPrepared() {

    }

    /**
     * Does nothing unless the host is VideoEditActivity, in which case it calls onFirstLoad.
     */
    public void goBack() {
        if (activity != null && activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).onFirstLoad();
        }
    }

    @Override
    public void onProcessorReady() {

    }

    @Override
    public void onProgress(long l, long l1) {

    }

    @Override
    public void onProcessorQosStats(Processor.QosStats qosStats) {

    }

    @Override
    public void onProcessorError(int i, String s) {

    }

    @Override
    public void onProcessorDestroyed() {

    }

    /**
     * These three getters return the host VideoEditActivity's shared objects, or null for any
     * other host, so callers must check the result.
     */
    protected final BgmPresenter getBgmPresenter() {
        if (activity != null && activity instanceof VideoEditActivity) {
            return ((VideoEditActivity) activity).bgmPresenter;
        }
        return null;
    }

    protected final MediaEditHelper getMediaEditHelper() {
        if (activity != null && activity instanceof VideoEditActivity) {
            return ((VideoEditActivity) activity).mediaEditHelper;
        }
        return null;
    }

    protected final Mp4InputProcessor getMp4InputProcessor() {
        if (activity != null && activity instanceof VideoEditActivity) {
            return ((VideoEditActivity) activity).mp4Processor;
        }
        return null;
    }

    protected void onConfirmed() {

    }

    /**
     * Sets playerPaused to isEdit, and sets playerPauseState to 2 for both true and false.
     */
    protected void setEditing(boolean isEdit) {
        if (activity != null && activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).playerPaused = isEdit;
            ((VideoEditActivity) activity).playerPauseState = 2;
        }
    }

    /**
     * Returns the host's onReplay() result, or false when the host is not VideoEditActivity.
     */
    protected boolean isEditActivityReady() {
        if (activity != null && activity instanceof VideoEditActivity) {
            return ((VideoEditActivity) activity).onReplay();
        }
        return false;
    }

    public boolean suppressed;

    /**
     * Does nothing once the activity is gone. The positive button runs onConfirmed before goBack,
     * so a subclass's confirm hook runs before the panel returns.
     */
    protected final void showConfirmDialog(int titleId, int okId, int cacelId) {
        if (!isActivityAlive()) {
            return;
        }
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmed();
                EditBaseFra.this.goBack();
            }
        });
        builder.setNegativeButton(cacelId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditBaseFra.this.dialog.dismiss();
                EditBaseFra.this.dialog = null;
            }
        });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the field on every way the dialog closes, including the positive button
                // and a back press, which the negative handler alone would not cover.
                EditBaseFra.this.dialog = null;
            }
        });
        dialog.show();
    }

    public void onEditFinished2() {

    }

    /**
     * Keeps the edits made in the panel and closes it; panels add their own wrap-up first.
     */
    public void finishEdit() {
        goBack();
    }
}
