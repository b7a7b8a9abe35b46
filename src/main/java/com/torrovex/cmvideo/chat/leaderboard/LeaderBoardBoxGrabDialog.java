/*
 * Shows a treasure box with the video owner's face and name, lets the user open it with one server
 * request, then hands off to a result dialog or to the next box. create wires the dialog as its
 * own show and resolve listener. onShow plays the drop animation and, 300 ms later, the shake
 * animation and enables the open button. onClick sends the open request and, on code 1, stores the
 * BoxOpenResult and dismisses with that code. onResolved releases the shared exclusive lock, and
 * the result dialog reports back to the same onResolved so the next box can be checked.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.BaseResolveListener;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.treasurebox.TreasureboxManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.ServerFrescoImage;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

public class LeaderBoardBoxGrabDialog extends GameBaseDialog implements DialogInterface.OnShowListener, View.OnClickListener, BaseResolveListener {

    private static final String TAG = "BoxGrabDialog";

    private Context context;
    private BoxInfo boxInfo;
    private VideoDataInfo videoDataInfo;
    /**
     * Stays null until an open request succeeds; showResultDialog shows nothing while it is null.
     */
    BoxOpenResult boxOpenResult = null;
    private LeaderBoardBoxResultDialog resultDialog;
    private ExclusiveDialogBaseManager.ExclusiveDialogLock exclusiveLock;
    /**
     * Used without a null check in onShow and in the request callback, so create must be given a
     * non-null handler; request results reach the views only through it.
     */
    Handler handler;

    private ImageView chestCloseView;
    private AsyncCircleImageView headIcon;
    private TextView userNameView;
    TextView openView;
    ServerFrescoImage boxAnimView;
    View userInfoLayout;

    private Object extraObject = null;
    private OnSupportClickListener supportClickListener;

    private LeaderBoardBoxGrabDialog(Context context , BoxInfo boxInfo, VideoDataInfo videoDataInfo) {
        super(context, R.style.christmasRewardDialog);
        this.context = context;
        this.boxInfo = boxInfo;
        this.videoDataInfo = videoDataInfo;
    }

    /**
     * Sets everything the constructor does not take. The dialog cannot be cancelled by back or an
     * outside touch, so it closes only through the close button or after a successful open, and it
     * registers itself as its own resolve listener.
     */
    public static LeaderBoardBoxGrabDialog create(Context context, @NonNull BoxInfo boxInfo, ExclusiveDialogBaseManager.ExclusiveDialogLock exclusiveLock, Handler handler, VideoDataInfo videoDataInfo, OnSupportClickListener listener, Object obj, LeaderBoardInfo info) {
        LeaderBoardBoxGrabDialog dialog = new LeaderBoardBoxGrabDialog(context, boxInfo, videoDataInfo);
        dialog.handler = handler;
        dialog.leaderBoardInfo = info;
        dialog.setOnShowListener(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setResolveListener((BaseResolveListener) dialog);
        dialog.exclusiveLock = exclusiveLock;
        dialog.extraObject = obj;
        dialog.supportClickListener = listener;
        return dialog;
    }
    private LeaderBoardInfo leaderBoardInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_leaderboard_chest);

        userInfoLayout = findViewById(R.id.user_info_layout);
        boxAnimView = (ServerFrescoImage) findViewById(R.id.box_anim_view);
        chestCloseView = (ImageView) findViewById(R.id.chest_close_iv);
        headIcon = (AsyncCircleImageView) findViewById(R.id.head_icon);
        userNameView = (TextView) findViewById(R.id.user_name_tv);
        openView = (TextView) findViewById(R.id.open_tv);

        chestCloseView.setOnClickListener(this);
        openView.setOnClickListener(this);

        // The open button stays disabled until the delayed step in onShow enables it.
        setOpenEnabled(false);

        if (videoDataInfo != null) {
            headIcon.loadImage(videoDataInfo.uface, R.drawable.default_icon);
            userNameView.setText(videoDataInfo.uname);
        }

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DimenUtils.getScreenWidth();
            // -1 is MATCH_PARENT, so the window fills the screen height while its width is set to
            // the screen width.
            params.height = -1;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.open_tv) {

            if (boxInfo == null || videoDataInfo == null) {
                LogHelper.d(TAG, "showResultDialog() mBoxInfo = " + boxInfo + ", mVideoDataInfo = " + videoDataInfo);
                return;
            }

            // Disabling the button first keeps a second tap from sending a duplicate request while
            // this one is in flight.
            setOpenEnabled(false);

            if (boxAnimView != null) {
                Uri openAnim = ServerFrescoImage.getResUri(R.drawable.leader_board_box_open_anim);
                boxAnimView.displayImage(openAnim, null);
            }

            LeaderBoardUtil.sendBoxOpenRequest(videoDataInfo.vid, videoDataInfo.userId, boxInfo.boxId, new AsyncActionCallback() {
                @Override
                public void onResult(final int code, final Object data) {
                    // View changes are posted to handler rather than made on whatever thread
                    // delivers the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-enabled on both outcomes; after a failure the user can tap again,
                            // after a success the dialog is dismissed next.
                            setOpenEnabled(true);
                            // Only code 1 with a BoxOpenResult counts as success; any other code
                            // or payload shows the network-error toast and leaves boxOpenResult as
                            // it was.
                            if (code == 1 && data != null && data instanceof BoxOpenResult) {

                                boxOpenResult = (BoxOpenResult)data;

                                dismissWithResult(Integer.valueOf(code));

                                //更新金币
                                AccountManager.getInstance().updateGold(boxOpenResult.remainGold);
                            } else {
                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.tips_network_error, 0);
                            }
                        }
                    });
                }
            });
        } else if (id == R.id.chest_close_iv) {
            dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (boxInfo == null || videoDataInfo == null) {
            dismiss();
        }
        if (boxAnimView != null) {
            Uri dropAnim = ServerFrescoImage.getResUri(R.drawable.leader_board_box_drop_anim);
            boxAnimView.displayImage(dropAnim, null);
            // 300 ms after the drop animation starts, the user info and open button appear, the
            // button becomes clickable and the box switches to its shake animation.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userInfoLayout != null) {
                        userInfoLayout.setVisibility(View.VISIBLE);
                    }

                    if (openView != null) {
                        openView.setVisibility(View.VISIBLE);
                        setOpenEnabled(true);
                    }

                    if (boxAnimView != null) {
                        Uri shakeAnim = ServerFrescoImage.getResUri(R.drawable.leader_board_box_shake_anim);
                        boxAnimView.displayImage(shakeAnim, null);
                    }
                }
            },300L);

        }
    }

    /**
     * Serves both this dialog and the result dialog, since showResultDialog installs this as the
     * result dialog's resolve listener. The lock is released in every branch; for this dialog a
     * value of 1 from applyLtrLayout goes straight to the next box, any other value tries to show
     * the result, and a resolved result dialog always moves on to the next box.
     */
    @Override
    public final void onResolved(GameBaseDialog dialog) {
        LogHelper.d(TAG, "onDialogResolved dialog = " + dialog);
        if (dialog instanceof LeaderBoardBoxGrabDialog) {

            // Released before showResultDialog so the result dialog can take the same lock again
            // through tryLock.
            releaseDialogLock(exclusiveLock);

            if (dialog.applyLtrLayout() == 1) {
                checkNextBox2();
            } else {
                showResultDialog();
            }

        } else if (dialog instanceof LeaderBoardBoxResultDialog) {
            releaseDialogLock(exclusiveLock);
            checkNextBox2();
        }
    }

    /**
     * Shows the result dialog only when a result exists and the lock can be taken for extraObject;
     * with no lock or a lock already held nothing is shown, and no next-box check follows, since
     * that runs only when the result dialog resolves.
     */
    private void showResultDialog() {
        if (boxOpenResult == null || videoDataInfo == null) {
            LogHelper.d(TAG, "showResultDialog() mBoxOpenResult = " + boxOpenResult + ", mVideoDataInfo = " + videoDataInfo);
            return;
        }

        boolean tryLock = false;

        if (exclusiveLock != null) {
            tryLock = exclusiveLock.tryLock(extraObject);
        }

        LogHelper.d(TAG, "showResultDialog() tryLock = " + tryLock);

        if (tryLock) {
            resultDialog = LeaderBoardBoxResultDialog.create(boxOpenResult, videoDataInfo, context, extraObject, supportClickListener,leaderBoardInfo);
            resultDialog.setResolveListener(this);
            resultDialog.show();
        }
    }

    /**
     * Asks the TreasureboxManager passed in as extraObject for the next box; with any other
     * extraObject, or none, the chain stops here.
     */
    private void checkNextBox2() {
        if (videoDataInfo == null) {
            LogHelper.d(TAG, "showResultDialog() mVideoDataInfo == null");
            return;
        }
        LogHelper.d(TAG, "checkNextBox()");
        if (extraObject != null && extraObject instanceof TreasureboxManager) {
            TreasureboxManager manager = (TreasureboxManager)extraObject;
            manager.checkNextBox(videoDataInfo, supportClickListener);
        }

    }

    /**
     * openView is null until onCreate inflates the layout, so calls before then do nothing.
     */
    private void setOpenEnabled(boolean enable) {
        if (openView != null) {
            openView.setEnabled(enable);
        }
    }

    /**
     * Unlocks with extraObject, the same owner object showResultDialog passes to tryLock.
     */
    private void releaseDialogLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
        if (lock != null) {
            lock.unlock(extraObject);
        }
    }
}
