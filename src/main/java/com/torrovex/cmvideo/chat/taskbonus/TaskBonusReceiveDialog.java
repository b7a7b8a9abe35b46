/*
 * Shows the result of opening a task-bonus chest and turns the user's choice into calls on
 * IChestResultDialogInterface. create() builds and shows the dialog so onCreate binds the views,
 * after which setBeanData fills them from the reward, owner flag and video info. Button clicks
 * call onSendGift or onOpenGift and then dismiss the dialog. The dialog is its own dismiss
 * listener, so every dismissal, including a touch outside, ends in onDismissed.
 */
package com.torrovex.cmvideo.chat.taskbonus;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.bonus.BonusReport;

import de.greenrobot.event.EventBus;

public class TaskBonusReceiveDialog extends MemoryDialog implements
        DialogInterface.OnDismissListener, View.OnClickListener {

    private View rootView;
    private ImageView closeButton;
    FrameLayout nameLayout;
    AsyncCircleImageView headImage;
    TextView anchorName;
    LinearLayout giftLayout;
    LowMemImageView giftImage;
    TextView giftCount;
    TextView emptyText;
    LinearLayout tipsLayout;
    TextView coinTotal;
    TextView sendButton;
    TextView openGiftButton;
    private TaskBonusManager.OnTaskBonusResultListener resultListener;
    private IChestResultDialogInterface callback;

    private Context context;
    private Handler handler ;
    TaskBonusDetailMessages.TaskBonusRewardMessages reward;
    VideoDataInfo videoInfo;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFour = 4;

    ServerImageView titleImage;
    ImageView valueImage;

    boolean isOwner = false;
    private TaskBonusReceiveDialog(@NonNull Context context) {
        super(context, R.style.TransparentBgDialog);
        this.context = context;
        this.handler = HandlerUtils.getHandler(this.context);
    }

    /**
     * Showing the dialog here runs onCreate, so the views are bound before a caller invokes
     * setBeanData.
     */
    public static TaskBonusReceiveDialog create(Context context, TaskBonusManager.OnTaskBonusResultListener listener, IChestResultDialogInterface callback) {
        TaskBonusReceiveDialog dialog = new TaskBonusReceiveDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.callback = callback;
        dialog.resultListener = listener;
        // 1 is Window.FEATURE_NO_TITLE; it must be requested before onCreate calls setContentView,
        // which the show() below triggers.
        dialog.requestWindowFeature(1);
        dialog.setOnDismissListener(dialog);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_bonus_root);
        Window window = this.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        window.setAttributes((android.view.WindowManager.LayoutParams) lp);
        rootView = findViewById(R.id.dialog_task_bonus_root);
        closeButton = (ImageView) findViewById(R.id.task_bonus_close);
        nameLayout = (FrameLayout) findViewById(R.id.task_bonus_name_layout);
        headImage = (AsyncCircleImageView) findViewById(R.id.task_bonus_img_head);
        anchorName = (TextView) findViewById(R.id.task_bonus_anchor_name);
        giftLayout = (LinearLayout) findViewById(R.id.task_bonus_gift_layout);
        giftImage = (LowMemImageView) findViewById(R.id.task_bonus_gift_img);
        giftCount = (TextView) findViewById(R.id.task_bonus_gift_count);
        emptyText = (TextView) findViewById(R.id.task_bonus_empty);
        tipsLayout = (LinearLayout) findViewById(R.id.task_bonus_tips_layout);
        coinTotal = (TextView) findViewById(R.id.task_bonus_coin_total);
        sendButton = (TextView) findViewById(R.id.task_bonus_send);
        openGiftButton = (TextView) findViewById(R.id.task_bonus_open_gift);
        titleImage = (ServerImageView) findViewById(R.id.task_bonus_title_img);
        valueImage = (ImageView) findViewById(R.id.task_bonus_value_img);
        // All three buttons are handled in onClick, by view id.
        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        openGiftButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.task_bonus_close) {
            dismiss();
        } else if (id == R.id.task_bonus_send) {
            // Only a viewer with a status-1 reward triggers a callback; owners and empty results
            // just close, and in those cases the button reads OK.
            if (reward != null && reward.status == 1 && !isOwner) {
                // A reward that cannot be sent falls back to the open-gift path; otherwise the
                // reward's gift id and finanType are handed to onSendGift.
                if (!reward.isCanSendGift()) {
                    if (callback != null) {
                        callback.onOpenGift();
                    }
                    BonusReport.reportClickDetail(videoInfo.vid, isOwner ?1:2, reward.giftId, 0, 7, 4, 2);

                } else {
                    if (callback != null) {
                        callback.onSendGift(reward.giftId, reward.finanType);
                    }
                    BonusReport.reportClickDetail(videoInfo.vid,isOwner ?1:2, reward.giftId, 0, 7, 4, 2);
                }
            }
            // Always dismissing here ends in onDismiss, which lets the manager release its lock
            // and move the queue on.
            dismiss();
        } else if (id == R.id.task_bonus_open_gift) {
            if (callback != null) {
                callback.onOpenGift();
            }
            dismiss();
        }
    }

    /**
     * Forwards every dismissal to the callback, whichever button or outside touch caused it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onDismissed();
        }
    }

    /**
     * Needs the views bound by create and a non-null videoInfo, since both branches read
     * videoInfo.vid.
     */
    public void setBeanData(boolean isOwner, TaskBonusDetailMessages.TaskBonusRewardMessages reward, VideoDataInfo videoInfo) {
        this.isOwner = isOwner;
        this.reward = reward;
        this.videoInfo = videoInfo;
        // Empty result: only the empty text and an OK button remain visible.
        if (reward == null || reward.status != 1) {
            nameLayout.setVisibility(View.GONE);
            giftLayout.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.GONE);
            openGiftButton.setVisibility(View.GONE);
            sendButton.setText(R.string.ok);
            emptyText.setVisibility(View.VISIBLE);
            BonusReport.reportClickDetail(videoInfo.vid, isOwner ?1:2, "", 0, 7, 0, 3);
        } else {
            nameLayout.setVisibility(View.VISIBLE);
            giftLayout.setVisibility(View.VISIBLE);
            tipsLayout.setVisibility(View.VISIBLE);
            openGiftButton.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            headImage.loadImage(videoInfo.uface, R.drawable.default_icon);
            anchorName.setText(videoInfo.uname);

            // The owner sees the amount and an OK button, with no tips or open-gift option.
            if (isOwner) {
                openGiftButton.setVisibility(View.GONE);
                sendButton.setText(R.string.ok);
                giftCount.setVisibility(View.VISIBLE);
                giftCount.setText(String.valueOf(reward.num));
                tipsLayout.setVisibility(View.GONE);
            } else {
                if (reward.isCanSendGift()) {
                    giftCount.setVisibility(View.VISIBLE);
                    giftCount.setText(String.valueOf(reward.num));
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.setText(R.string.task_bonus_send_gift);
                    // finanType 102 shows the star icon and 101 the coin icon with reward.values;
                    // any other value leaves the icon and total as the layout set them.
                    if (reward.finanType == 102) {
                        valueImage.setImageResource(R.drawable.task_star_icon);
                        coinTotal.setText("" + reward.values);
                    } else if (reward.finanType == 101) {
                        valueImage.setImageResource(R.drawable.task_coins);
                        coinTotal.setText("" + reward.values);
                    }
                } else {
                    // A viewer who cannot send the gift keeps the count but loses tips and open
                    // gift, and the button offers another gift.
                    giftCount.setVisibility(View.VISIBLE);
                    giftCount.setText(String.valueOf(reward.num));
                    sendButton.setText(R.string.task_bonus_send_other_gift);
                    tipsLayout.setVisibility(View.GONE);
                    openGiftButton.setVisibility(View.GONE);
                }
                sendButton.setVisibility(View.VISIBLE);
            }
            giftImage.loadImage(reward.img, R.drawable.leader_board_big_coin);
            // These finanType checks are separate from the 101/102 icon choice: 2 stores
            // remainGold as the account's gold, and 1 posts UpdateTaskDiamond with reward.num.
            if (reward.finanType == 2) {
                AccountManager.getInstance().updateGold(reward.remainGold);
            }
            if (reward.finanType == 1) {
                EventBus.getDefault().post(new UpdateTaskDiamond(reward.num));
            }

            BonusReport.reportClickDetail(videoInfo.vid, isOwner?1:2, reward.giftId, 0, 7, 0, 2);
        }

        // Box phases 1 to 4 pick the title image and a name string that replaces the plain uname
        // set above; any other phase keeps uname and the layout's title.
        if (reward != null && videoInfo != null) {
            if (reward.boxPhase == 1) {
                titleImage.loadImageTag("ic_task_bonus_open_wood.webp");
                anchorName.setText(ApplicationDelegate.getContext().getString(R.string.task_bonus_bronze, videoInfo.uname));
            } else if (reward.boxPhase == 2) {
                titleImage.loadImageTag("ic_task_bonus_open_copper.webp");
                anchorName.setText(ApplicationDelegate.getContext().getString(R.string.task_bonus_silver, videoInfo.uname));
            } else if (reward.boxPhase == 3) {
                titleImage.loadImageTag("ic_task_bonus_open_sliver.webp");
                anchorName.setText(ApplicationDelegate.getContext().getString(R.string.task_bonus_golden, videoInfo.uname));
            } else if (reward.boxPhase == 4) {
                titleImage.loadImageTag("ic_task_bonus_open_gold.webp");
                anchorName.setText(ApplicationDelegate.getContext().getString(R.string.task_bonus_diamond, videoInfo.uname));
            }
        }

    }

    /**
     * Implemented by TaskBonusManager to send a gift, pause the queue or advance it.
     */
    public interface IChestResultDialogInterface {

        void onDismissed();

        void onSendGift(String body, int finanType);

        void onOpenGift();
    }

}
