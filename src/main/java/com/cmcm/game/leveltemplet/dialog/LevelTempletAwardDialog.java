/*
 * Shows a level reward whose icon and text depend on host or audience role and on the unlock
 * level, and lets the user tap once to try to grab it. A tap spins the button and draws a
 * per-thousand chance against grabChance. A hit sends TempletGrabRewardMessage and, on success,
 * closes with the server's RewardResult and adds its value to the account. A miss waits 1.5 to 2.5
 * seconds and closes with a zero-value result. Callbacks run through handler, and resetState
 * re-enables the button and stops the spin when a round ends or the dialog is dismissed.
 */
package com.cmcm.game.leveltemplet.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.GlobalEnv;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.TempletGrabRewardMessage;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.SingleLineTextView;

import java.util.Random;

/**
 * 用于显示礼品，然后抢礼品的页面。
 */
public class LevelTempletAwardDialog extends GameBaseDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Folder key passed to LevelTempletSrcManager when looking up the cached icon.
     */
    private String templetIdx;
    private boolean isHost;

    private String grabId;
    private String grabKey;
    /**
     * Chance out of 1000 that a tap sends a grab request: 0 or less never sends, 1000 or more
     * always does.
     */
    private int grabChance;
    /**
     * Appended to the icon and text keys, so level 3 for a host reads "hostUnlockIcon3.png" and
     * "hostUnlock3".
     */
    private int unlockLevel;
    /**
     * Copied into the miss result so the result dialog can pick the no-reward image for this type.
     */
    private int rewardType;
    private Handler handler;
    private FrescoImageWarpper rewardImage;
    private SingleLineTextView clickButton;
    /**
     * Kept so that resetState can end the spin that onClick starts.
     */
    private ObjectAnimator rotationAnimator;

    private LevelTempletAwardDialog(Context context, int theme) {
        super(context, theme);
    }

    private LevelTempletAwardDialog(Context context, String grabId, int rewardType, int grabChance, int unlockLevel, String grabKey, boolean isHost, String templetIdx) {
        this(context, R.style.christmasRewardDialog);
        this.grabId = grabId;
        this.grabKey = grabKey;
        this.grabChance = grabChance;
        this.unlockLevel = unlockLevel;
        this.rewardType = rewardType;
        this.isHost = isHost;
        handler = HandlerUtils.getHandler(context);
        this.templetIdx = templetIdx;
    }

    public LevelTempletAwardDialog(final Context context, final TempletRewardMsgContent msg, String giftKey, boolean isHost, String templetIdx) {
        // Maps the message fields: idx to grabId, type to rewardType, rand to grabChance, and the
        // unlock level as is; giftKey becomes grabKey.
        this(context, msg.getIdx(), msg.getType(), msg.getRand(), msg.getUnlockLevel(), giftKey, isHost, templetIdx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_christmas_reward);
        setOnShowListener(this);
        rewardImage = (FrescoImageWarpper) findViewById(R.id.rewardImage);
        String displayIcon = (isHost ? "hostUnlockIcon" : "audienceUnlockIcon") + unlockLevel + ".png";
        String altIcon = (isHost ? "hostUnlockIcon" : "audienceUnlockIcon") + unlockLevel + ".webp";

        // The .png is loaded through setImageFromCache if cached. Only when it is absent is the
        // .webp tried through the Fresco loader, and if neither is cached the view keeps its
        // layout default.
        if (LevelTempletSrcManager.getInstance().isImageCached(templetIdx, displayIcon)) {
            LevelTempletSrcManager.getInstance().setImageFromCache(rewardImage, templetIdx, displayIcon, -1);
        } else if (LevelTempletSrcManager.getInstance().isImageCached(templetIdx, altIcon)) {
            LevelTempletSrcManager.getInstance().setFrescoImageFromCache(rewardImage, templetIdx, altIcon);
        }

        TextView tvReward = (TextView) findViewById(R.id.reward_content);
        String key = (isHost ? "hostUnlock" : "audienceUnlock") + unlockLevel;
        tvReward.setText(LevelTempletSrcManager.getInstance().getStringForLocale(key, GlobalEnv.getIsoCountryCode()));

        clickButton = (SingleLineTextView) findViewById(R.id.click_btn);

        clickButton.setOnClickListener(this);
        // Sizes the window to the screen width and to the full height.
        Window window = LevelTempletAwardDialog.this.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = DimenUtils.getScreenWidth();
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }

    private void resetState() {

        // Lets a new tap start another round; onClick disables the button for the length of each
        // round.
        clickButton.setClickable(true);

        // 停止旋转动画,如果还在运行
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            // end() jumps the rotation to its last value of 360 degrees, which looks the same as
            // the start, so the button stops facing forward.
            rotationAnimator.end();
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        super.onDismiss(d);
        // Keeps a spin started before dismissal from running on.
        resetState();
    }


    @Override
    public void onShow(DialogInterface d) {
    }

    @Override
    public void onClick(View view) {
        // Blocks repeated taps, so only one grab or miss is pending per round.
        clickButton.setClickable(false);
        // Centres the Y-axis rotation so the button flips in place.
        clickButton.setPivotX(clickButton.getWidth() / 2);

        rotationAnimator = ObjectAnimator.ofFloat(clickButton, "rotationY", 0.0f, 360f);
        rotationAnimator.setDuration(550);
        // -1 is ValueAnimator.INFINITE: each turn takes 550 ms and the spin lasts until resetState
        // ends it.
        rotationAnimator.setRepeatCount(-1);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.start();

        // 按千分之 grabChance 的概率发起抢奖请求，否则延迟后直接显示未抢到的结果
        boolean isJackpot = randomInt(1, 1000) <= grabChance;

        // Copy captured by the anonymous callbacks below.
        final int temp = this.rewardType;
        if (isJackpot) {
            TempletGrabRewardMessage.send(grabId, grabKey, temp, new AsyncActionCallback() {
                @Override
                public void onResult(final int resultCode, final Object arg) {
                    // With no handler, the result is dropped and nothing else runs.
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only result code 1 with a RewardResult counts as a success; any
                            // other answer closes the dialog with no result value.
                            if (resultCode == 1 && arg instanceof TempletGrabRewardMessage.RewardResult) {
                                TempletGrabRewardMessage.RewardResult result = (TempletGrabRewardMessage.RewardResult) arg;
                                // Closes before the balances change;
                                // LevelTempletDialogManager.onResolved casts getResultValue to
                                // RewardResult to build the result dialog.
                                dismissWithResult(result);
                                if (result != null) {
                                    // Only grabType 1 changes the balances; for that grab, type 1
                                    // to 4 picks exp, checkin exp (also account exp), coins or
                                    // diamonds.
                                    if (result.grabType == 1) {
                                        switch (result.type) {
                                            case 1:
                                                AccountManager.getInstance().addExp(result.totalValue);
                                                break;
                                            case 2:
                                                AccountManager.getInstance().addExp(result.totalValue);
                                                break;
                                            case 3:
                                                AccountManager.getInstance().addCoins(result.totalValue);
                                                break;
                                            case 4:
                                                AccountManager.getInstance().addDiamonds((double) result.totalValue);
                                                break;
                                        }
                                    }
                                }
                            } else {
                                dismiss();
                            }
                            // Runs on both success and failure, after the dialog has been closed.
                            resetState();
                        }
                    });
                }
            });
        } else {
            // Waits a random 1500 to 2500 ms, inclusive, before closing with a miss.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // grabType 0 and grabValue 0 make the result dialog show the fail text, with
                    // the no-reward image for rewardType.
                    TempletGrabRewardMessage.RewardResult result = new TempletGrabRewardMessage.RewardResult();
                    result.type = temp;
                    result.grabValue = 0;
                    result.grabType = 0;
                    resetState();
                    dismissWithResult(result);
                }
            }, (long) randomInt(1500, 2500));
        }
    }


    private static int randomInt(int min, int max) {
        Random random = new Random(System.currentTimeMillis());
        // nextInt(max - min + 1) gives 0 to max - min, so adding min yields the inclusive range;
        // for (1, 1000) the result is 1 to 1000. Each call makes a new Random seeded from the
        // current time.
        return random.nextInt(max - min + 1) + min;
    }
}
