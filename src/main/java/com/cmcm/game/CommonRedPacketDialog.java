/*
 * Runs a red-packet chest: an optional frame animation, a chest that drops in and cracks open, and
 * a grab button that sends a TreasureboxGrabMessage and may open a CommonChestResultDialog. create
 * makes the dialog its own show and resolve listener. show starts the frame animation, onShow the
 * drop and onClick the grab; finishWithResult records the outcome and dismisses, and onResolved
 * picks the follow-up. An exclusive dialog lock keyed by lockKey is released when this dialog
 * closes and taken again for the result dialog, which releases it when it closes. Grab and
 * animation callbacks reach the views through the handler passed to create.
 */
package com.cmcm.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.game.treasurebox.TreasureboxGrabMessage;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.frame.FrameAnimationConfig;
import com.torrovex.cmvideo.chat.frame.FrameAnimationView;
import com.torrovex.cmvideo.chat.frame.FirstImageLoadCallback;
import com.torrovex.cmvideo.chat.frame.SecondImageLoadCallback;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cm.common.download.DownloadInfo;
import android.graphics.Bitmap;
import java.io.File;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

public class CommonRedPacketDialog extends GameBaseDialog implements DialogInterface.OnShowListener, View.OnClickListener, BaseResolveListener {

    /**
     * Content for one chest; the customized layout applies only when backgroundColor, buttonText
     * and iconUrl are all non-empty.
     */
    public static class DisplayBean {
        public int goldType;            //奖励类型，决定领取成功后更新哪种余额
        public String topImageUrl;  //结果弹窗图片
        public String extra;  //未使用

        public String buttonText;  //自定义结果弹窗顶部图片
        public String backgroundColor;  //自定义按钮颜色
        public String title;  //标题
        public String description;  //描述
        public String iconUrl;  //自定义顶部图标
        /**
         * When this is non-empty and skipAnimation is false, show plays this frame animation
         * before the chest appears.
         */
        public String animationUrl;  //帧动画地址

        /**
         * Read as the text for user_name_tv once the chest lands, and passed on to the frame
         * animation callbacks.
         */
        public String imageUrl;     //用户昵称
        /**
         * Loaded into headIcon as an image address, and headIcon is hidden when it is empty; show
         * also uses it as the key for the sender avatar disk load.
         */
        public String roomId;       //用户头像地址
    }

    @Deprecated
    public interface Task {
    }

    /**
     * The three arguments are kept as grabArg1 to grabArg3 and passed in that order to
     * TreasureboxGrabMessage.
     */
    private CommonRedPacketDialog(Context context, String resFlag, String gameType, String gameSubType) {
        super(context, R.style.christmasRewardDialog);
        this.context = context;
        grabArg1 = resFlag;
        grabArg2 = gameType;
        grabArg3 = gameSubType;
    }

    /**
     * Builds a dialog that only its own buttons can close: it is not cancelable and not closed by
     * outside touches. The bean must be non-null, since onCreate and onShow read its fields
     * directly.
     */
    public static CommonRedPacketDialog create(final Context context,
            @NonNull final DisplayBean bean, ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock, Handler handler, String resFlag, String gameType, String gameSubType, boolean skipAnimation, Object lockKey) {
        CommonRedPacketDialog dialog = new CommonRedPacketDialog(context, resFlag, gameType, gameSubType);
        dialog.displayBean = bean;
        dialog.handler = handler;
        dialog.setOnShowListener(dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog resolves to itself, so its own dismissal arrives in onResolved with this
        // dialog as the sender.
        dialog.setResolveListener(dialog);
        dialog.dialogLock = dialogLock;
        dialog.skipAnimation = skipAnimation;
        dialog.lockKey = lockKey;
        return dialog;
    }

    private ObjectAnimator translateAnimator;

    private ObjectAnimator rotationAnimator;

    /**
     * Caller-supplied handler; the drop's delayed frame stop, the grab callback and the animation
     * completion all post through it, so it must be non-null.
     */
    Handler handler;
    private ImageView chestCloseIcon;
    private LinearLayout titleLayout;
    private TextView bonusDescText;
    private Button gainButton;
    DisplayBean displayBean;

    private AsyncCircleImageView headIcon;
    private TextView userNameText;

    private View chestShowDialogView;
    private View customizedChestDialogView;

    private ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;

    private boolean skipAnimation = false;
    /**
     * Grab outcome saved by finishWithResult and read by onResolved; null means no result dialog
     * follows.
     */
    private Object result = null;
    /**
     * Key passed to every unlock and tryLock call on dialogLock.
     */
    private Object lockKey = null;

    private CommonChestResultDialog resultDialog;
    private Context context;
    private String grabArg1, grabArg2, grabArg3;

    // 帧动画视图
    FrameAnimationView animationView;

    FrescoImageWarpper chestImage;
    AnimationDrawable frameDrawable;    //裂开的帧动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_live_star_rush_chest);
        // The customized layout is a card 80% of the screen wide in a transparent window, while
        // the default layout fills the whole window.
        int dialogWidth = (int) (DimenUtils.getScreenWidth() * 0.8f);
        if (getWindow() != null && getWindow().getAttributes() != null) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            if (isCustomized()) {
                attrs.width = dialogWidth;
                attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
            } else {
                attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
                attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            getWindow().setAttributes(attrs);
        }
        chestShowDialogView = findViewById(R.id.chest_show_dialog);
        customizedChestDialogView = findViewById(R.id.chest_show_dialog_customized);
        // From here on only one of the two chest layouts is visible, until show hides both for a
        // frame animation.
        updateChestViews();
        if (isCustomized()) {
            customizedChestDialogView.findViewById(R.id.chest_close_iv).setOnClickListener(this);
            FrescoImageWarpper image = (FrescoImageWarpper) customizedChestDialogView.findViewById(R.id.top_image);
            image.setCornerRadii(DimenUtils.dpToPx(18), DimenUtils.dpToPx(18));
            image.displayImage(displayBean.iconUrl, 0, null);
            TextView title = (TextView) customizedChestDialogView.findViewById(R.id.tv_title);
            title.setText(displayBean.title);
            TextView msg = (TextView) customizedChestDialogView.findViewById(R.id.tv_desc);
            msg.setText(displayBean.description);
            View btnOk = customizedChestDialogView.findViewById(R.id.gain_btn);
            btnOk.setOnClickListener(this);
            try {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

                drawable.setCornerRadius(DimenUtils.dpToPx(24));
                // Six hex digits get an opaque "FF" alpha prefix: "FF8800" becomes "FFFF8800",
                // which Long.parseLong reads as 4294936576, and the int cast turns that into
                // -30720, the ARGB value 0xFFFF8800. Long is used because eight-digit values from
                // "80000000" up overflow Integer.parseInt. Any parse failure leaves the button's
                // layout background.
                drawable.setColor((int) Long.parseLong(displayBean.backgroundColor.length() == 6 ? "FF" + displayBean.backgroundColor : displayBean.backgroundColor, 16));
                btnOk.setBackgroundDrawable(drawable);
            } catch (Exception ignore) {
            }
        }

        chestCloseIcon = (ImageView) findViewById(R.id.chest_close_iv);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        headIcon = (AsyncCircleImageView) findViewById(R.id.head_icon);
        userNameText = (TextView) findViewById(R.id.user_name_tv);
        bonusDescText = (TextView) findViewById(R.id.tv_bonus_desc);
        chestImage = (FrescoImageWarpper) findViewById(R.id.chest_im);
        gainButton = (Button) findViewById(R.id.gain_btn);

        chestCloseIcon.setOnClickListener(this);
        gainButton.setOnClickListener(this);

        // The title, grab button and close icon stay hidden until the drop animation in onShow
        // ends and fades them in.
        titleLayout.setVisibility(View.GONE);
        gainButton.setVisibility(View.GONE);
        chestCloseIcon.setVisibility(View.GONE);
        // User avatar url
        if (TextUtils.isEmpty(displayBean.roomId)) {
            headIcon.setVisibility(View.GONE);
        } else {
            headIcon.loadImage(displayBean.roomId, R.drawable.default_icon);
        }
        animationView = (FrameAnimationView) findViewById(R.id.anim_view);
        // Whether the frame animation finishes or is reset, the same step runs on the handler: the
        // animation view is hidden and the chest layout comes back.
        animationView.setOnCompletionListener(new FrameAnimationView.OnCompletionListener() {
            @Override
            public void onAnimationFinished() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (animationView != null) {
                            animationView.setVisibility(View.GONE);
                        }
                        updateChestViews();
                    }
                });
            }

            @Override
            public void onAnimationReset() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (animationView != null) {
                            animationView.setVisibility(View.GONE);
                        }
                        updateChestViews();
                    }
                });
            }
        });

    }

    /**
     * Keeps exactly one chest layout visible, chosen by isCustomized; it runs after the frame
     * animation ends or is skipped.
     */
    final void updateChestViews() {

        if (isCustomized()) {
            chestShowDialogView.setVisibility(View.GONE);
            customizedChestDialogView.setVisibility(View.VISIBLE);
        } else {
            chestShowDialogView.setVisibility(View.VISIBLE);
            customizedChestDialogView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when backgroundColor, buttonText and iconUrl are all non-empty; a null bean is
     * never customized.
     */
    private boolean isCustomized() {
        return displayBean != null
                && !TextUtils.isEmpty(displayBean.backgroundColor)
                && !TextUtils.isEmpty(displayBean.buttonText)
                && !TextUtils.isEmpty(displayBean.iconUrl);
    }

    @Override
    public void onShow(DialogInterface dialog) {

        if (chestImage != null) {
            chestImage.setImageResource(R.drawable.chest_00000);
            // The chest starts above its place by half the navigation bar height plus 100 dp and
            // falls to 0 in 500 ms. With a 126 px bar and 100 dp = 300 px, it falls from -363 px.
            int offsetY = DimenUtils.getNavigationBarHeight() / 2 + DimenUtils.dpToPx(100);
            translateAnimator = ObjectAnimator.ofFloat(chestImage, View.TRANSLATION_Y, -offsetY, 0f);
            translateAnimator.setDuration(500);
            translateAnimator.setInterpolator(new AccelerateInterpolator());
            translateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // 裂开的礼盒动画
                    chestImage.setImageDrawable(null);
                    // The still image is cleared so that the cracking AnimationDrawable, set as
                    // the background, can be seen.
                    chestImage.setBackgroundResource(R.drawable.chest_frame);

                    // 动画效果。
                    frameDrawable = (AnimationDrawable) chestImage.getBackground();
                    final AnimationDrawable frame = frameDrawable;
                    // The total play time is the sum of the frame durations, so 15 frames of 40 ms
                    // give 600 ms. The stop then runs 50 ms earlier, at 550 ms, and swaps in the
                    // still chest_00014 image.
                    int duration = 0;
                    for (int i = 0; i < frame.getNumberOfFrames(); i++) {
                        duration += frame.getDuration(i);
                    }

                    // 图片完整显示一段时间后。
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (frameDrawable != null) {
                                frameDrawable.stop();
                                frameDrawable = null;
                            }
                            if (chestImage != null) {
                                chestImage.setBackground(null);
                                chestImage.setImageResource(R.drawable.chest_00014);
                            }
                        }
                    }, duration - 50);

                    // The delayed stop is scheduled before start and timed from now, so it fires
                    // just before the last frame would end.
                    frameDrawable.start();

                    // 渐变显示名称标题等控件。
                    titleLayout.setVisibility(View.VISIBLE);
                    // imageUrl and title replace the layout's default texts only when they are
                    // non-empty.
                    if (!TextUtils.isEmpty(displayBean.imageUrl)) {
                        userNameText.setText(displayBean.imageUrl);
                    }

                    if (!TextUtils.isEmpty(displayBean.title)) {
                        bonusDescText.setText(displayBean.title);
                    }
                    gainButton.setVisibility(View.VISIBLE);
                    chestCloseIcon.setVisibility(View.VISIBLE);

                    // The title row and grab button fade from 20% to full opacity together over
                    // 200 ms, while the close icon appears at once.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(titleLayout, View.ALPHA, 0.2f, 1f);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(gainButton, View.ALPHA, 0.2f, 1f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(200);
                    animatorSet.playTogether(animator1, animator2);
                    animatorSet.start();
                }
            });

            translateAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gain_btn) {
            // The button stays unclickable until onDismiss, so a second tap cannot send another
            // grab while one is pending.
            gainButton.setClickable(false);
            // Spins the button about its vertical centre line, one turn per 550 ms, with no end
            // until onDismiss ends it.
            gainButton.setPivotX(gainButton.getWidth() / 2);
            rotationAnimator = ObjectAnimator.ofFloat(gainButton, "rotationY", 0f, 360f);
            rotationAnimator.setDuration(550);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotationAnimator.start();

            TreasureboxGrabMessage msg = new TreasureboxGrabMessage(grabArg1, grabArg2, grabArg3, new AsyncActionCallback() {
                @Override
                public void onResult(final int resultCode, final Object resultObject) {

                    // The result is handled in a runnable posted to the handler, so the view and
                    // dismiss work runs there rather than in the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Only resultCode 1 with a Result object counts as success; anything
                            // else dismisses with no result and shows the grab-failed toast.
                            if (resultCode == 1 && resultObject != null && resultObject instanceof TreasureboxGrabMessage.Result) {
                                TreasureboxGrabMessage.Result result = (TreasureboxGrabMessage.Result) resultObject;
                                // Dismissing with the result makes onResolved try to open the
                                // result dialog.
                                finishWithResult(result);
                                // Only status 1 updates a balance; goldType 1 (gold) and 2 (coins)
                                // both set the account's one coin balance, gold.
                                if (displayBean != null && result.status == 1) {
                                    if (displayBean.goldType == 1) {
                                        AccountManager.getInstance().updateGold(result.totalValue);
                                    } else if (displayBean.goldType == 2) {
                                        AccountManager.getInstance().updateGold(result.totalValue);
                                    }
                                }
                            } else {
                                finishWithResult(null);
                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.grab_fail_toast
                                        , Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            });
            HttpManager.getInstance().send(msg);
        } else if (id == R.id.chest_close_iv) {
            finishWithResult(null);
        }
    }

    /**
     * Stores the result for onResolved, then dismisses. A non-null result goes through
     * dismissWithResult and sets dialogResult to 2; null goes through dismiss and sets it to 1.
     */
    public final void finishWithResult(Object result) {

        this.result = result;
        if (result != null) {
            dismissWithResult(result);
        } else
            dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Undoes the grab-time changes: the button becomes clickable again and its spin ends.
        gainButton.setClickable(true);

        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.end();
        }

        // The drop and frame animations are stopped too, in case the dialog closes mid-animation.
        if (translateAnimator != null) {
            translateAnimator.cancel();
            translateAnimator = null;
        }

        if (frameDrawable != null) {
            frameDrawable.stop();
        }

        // The base call comes last, so the resolve listener runs after every animation here has
        // been stopped.
        super.onDismiss(dialog);
    }

    @Override
    public void onResolved(GameBaseDialog sender) {

        // Both this dialog and the result dialog report here, and the sender's type tells which
        // one closed.
        if (sender instanceof CommonRedPacketDialog) {
            // The lock is freed first, so a plain close leaves it released.
            releaseLock(dialogLock);
            // applyLtrLayout returns the base dialog's dialogResult. A value of 1 means a plain
            // dismiss, from the close icon or a failed grab, and it ends here with no result
            // dialog.
            if (sender.applyLtrLayout() == 1) {
                return;
            }

            if (result != null && result instanceof TreasureboxGrabMessage.Result) {
                TreasureboxGrabMessage.Result grabResult = (TreasureboxGrabMessage.Result) result;
                // The result dialog opens only if the lock can be taken again with lockKey; with
                // no lock, or a lock held elsewhere, nothing more is shown.
                if (dialogLock != null ? dialogLock.tryLock(lockKey) : false) {
                    CommonChestResultDialog.DisplayBean bean = new CommonChestResultDialog.DisplayBean();
                    // The grab status becomes resultType, so only status 1 gives the reward view;
                    // grabValue is the amount shown, and banGrabMsg and banGrabContent become the
                    // title and description.
                    bean.resultType = grabResult.status;
                    bean.goldValue = grabResult.grabValue;
                    bean.title = grabResult.banGrabMsg;
                    bean.description = grabResult.banGrabContent;
                    bean.topImageUrl = displayBean.buttonText;
                    bean.colorHex = displayBean.backgroundColor;
                    bean.imageUrl = displayBean != null ? displayBean.topImageUrl : null;
                    resultDialog = CommonChestResultDialog.create(bean, context);
                    // This dialog also resolves the result dialog, so the result dialog's
                    // dismissal frees the lock through the branch below.
                    resultDialog.setResolveListener(this);
                    resultDialog.show();
                }
            }
        } else if (sender instanceof CommonChestResultDialog) {
            releaseLock(dialogLock);
        }
    }

    /**
     * Unlocks with lockKey, and does nothing when no lock was given.
     */
    private void releaseLock(ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock) {

        if (dialogLock != null) {
            dialogLock.unlock(lockKey);
        }
    }

    @Override
    public void show() {

        super.show();
        // super.show runs onCreate on the first show, so the views exist here. The frame animation
        // plays only when it is not skipped and an animationUrl is set, and both chest layouts
        // stay hidden meanwhile.
        if (!skipAnimation && displayBean != null && !TextUtils.isEmpty(displayBean.animationUrl)) {
            animationView.setVisibility(View.VISIBLE);
            chestShowDialogView.setVisibility(View.GONE);
            customizedChestDialogView.setVisibility(View.GONE);
            String url = displayBean.animationUrl, imageUrl = displayBean.imageUrl, sendUid = displayBean.roomId;
            FrameAnimationView frameAnimationView = animationView;

            if (frameAnimationView != null) {
                // fetchPath looks the URL up under the "frameSrc" type; an empty path sends the
                // URL to playUrl, which queues a download of that type.
                String path = DownloadUtil.getInstance().fetchPath(url, "frameSrc");
                if (!TextUtils.isEmpty(path)) {
                    // A null imageUrl is passed on as empty text.
                    if (imageUrl == null) {
                        imageUrl = "";
                    }

                    // A config that fails to parse also falls back to playUrl.
                    FrameAnimationConfig.AnimationConfig config = FrameAnimationView.parseConfig(path);
                    if (config != null) {
                        FrameAnimationConfig.SpriteConfig hostAvatarConfig = config.hostAvatarConfig;
                        FrameAnimationConfig.SpriteConfig senderAvatarConfig = config.senderAvatarConfig;
                        String sendName = "";
                        // Each avatar sprite in the config starts a disk load whose result reaches
                        // the frame view through diskCallback; a missing sprite instead sets its
                        // loaded flag directly, with no image.
                        if (hostAvatarConfig != null) {
                            CommonsSDK.loadDiskFile(sendName, diskCallback(new FirstImageLoadCallback(frameAnimationView, path, config, sendName, imageUrl)));
                        } else {
                            frameAnimationView.firstImageLoaded = true;
                            frameAnimationView.firstImage = null;
                        }
                        if (senderAvatarConfig != null) {
                            CommonsSDK.loadDiskFile(sendUid, diskCallback(new SecondImageLoadCallback(frameAnimationView, path, config, sendName, imageUrl)));
                        } else {
                            frameAnimationView.secondImageLoaded = true;
                            frameAnimationView.secondImage = null;
                        }
                        // Given the same path, config and texts as the avatar callbacks.
                        frameAnimationView.startWhenImagesReady(path, config, sendName, imageUrl);
                    } else {
                        playUrl(url);
                    }
                } else {
                    playUrl(url);
                }
            }
        } else {
            // With the animation skipped or absent, the chest layout is shown straight away.
            animationView.setVisibility(View.GONE);
            updateChestViews();
        }
    }

    /** Hands a disk load's outcome to an avatar load callback of the frame view. */
    private static ImageUtils.LoadDiskFileCallback diskCallback(final ImageUtils.LoadImageCallback callback) {
        return new ImageUtils.LoadDiskFileCallback() {
            @Override
            public void onLoadFailed(String url, FailReason failReason) {
                callback.onLoadFailed(url, null, failReason);
            }

            @Override
            public void onLoaded(String url, Bitmap bitmap, File file) {
                callback.onLoaded(url, null, bitmap);
            }
        };
    }

    /**
     * Frames not playable from disk: queues their download and unzip into "frameSrc" and ends the
     * animation, so the chest shows now and a later chest can play them.
     */
    private void playUrl(String url) {
        DownloadInfo.Builder builder = new DownloadInfo.Builder(url);
        builder.type = "frameSrc";
        builder.unzip = true;
        DownloadUtil.getInstance();
        DownloadUtil.enqueue(builder.build());
        animationView.setVisibility(View.GONE);
        updateChestViews();
    }

    @Override
    public void dismiss() {
        // Stops the frame animation view before the base dismiss, which also sets dialogResult to
        // 1.
        if (animationView != null) {
            animationView.stop();
        }

        super.dismiss();
    }
}
