/*
 * Shows a bottom-anchored, non-cancelable level-up sheet for the LevelUpMsgBean passed to create.
 * onCreate binds the views, starts a looping rotation on the flash image and a delayed bouncing
 * scale-in of the head, whose end shows a particle image. It also picks a tier icon from level /
 * 10 and fills a horizontal RecyclerView with either the current rights or the locked next
 * privileges. Every button dismisses the dialog first. The dialog registers itself as the real
 * dismiss listener, so onDismiss stops both animators and then forwards to the listener stored by
 * the overridden setOnDismissListener.
 */
package com.cmcm.user.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.event.OpenGiftInLevelEvent;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.LevelActivity;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LevelUpDialogNew extends MemoryDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    LowMemImageView flashImage;
    /**
     * Both animators are kept in fields so onDismiss can cancel them.
     */
    private ValueAnimator rotateAnimator;
    View headView;
    private ValueAnimator scaleAnimator;
    private Context context;
    private LevelUpMsgBean msgBean;
    private ServerFrescoImage levelIcon;
    private TextView levelText;
    FrescoImageWarpper particalImage;
    private TextView desText;
    private RecyclerView rightList;
    private RightAdapter rightAdapter;
    private TextView positiveButton;
    /**
     * The external dismiss listener; the superclass slot is taken by this dialog itself.
     */
    private OnDismissListener dismissListener3;

    /**
     * Private, so instances come only from create.
     */
    private LevelUpDialogNew(@NonNull Context context, LevelUpMsgBean data) {
        super(context, R.style.christmasResultDialog);
        this.context = context;
        msgBean = data;
    }

    /**
     * Back presses and outside taps cannot close the sheet; only the buttons dismiss it. The title
     * feature is requested here, before onCreate sets the content.
     */
    public static LevelUpDialogNew create(Context context, LevelUpMsgBean data) {
        LevelUpDialogNew dialog = new LevelUpDialogNew(context, data);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because the override below only stores the listener; this
        // guarantees onDismiss runs its cleanup.
        super.setOnDismissListener(this);
        setContentView(R.layout.dialog_levelup_new);
        Window window = getWindow();
        window.setWindowAnimations(R.style.share_dialog_anim);
        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ImageView closeButton = (ImageView) findViewById(R.id.levelup_close);
        ImageView question = (ImageView) findViewById(R.id.levelup_question);
        closeButton.setOnClickListener(this);
        question.setOnClickListener(this);
        flashImage = (LowMemImageView) findViewById(R.id.levelup_flash);
        headView = findViewById(R.id.level_head);
        levelIcon = (ServerFrescoImage) findViewById(R.id.level_iv);
        levelText = (TextView) findViewById(R.id.level_tv);
        particalImage = (FrescoImageWarpper) findViewById(R.id.partical_iv);
        desText = (TextView) findViewById(R.id.levelup_des);
        rightList = (RecyclerView) findViewById(R.id.levelup_list);
        positiveButton = (TextView) findViewById(R.id.check_positive);
        positiveButton.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rightList.setLayoutManager(linearLayoutManager);
        LevelItemDecoration itemDecoration = new LevelItemDecoration();
        rightList.addItemDecoration(itemDecoration);

        if (msgBean != null) {
            if (flashImage != null) {
                // Clears any earlier rotation first. The new one turns 0 to 360 degrees over 5000
                // ms, linearly, restarting 5000 times, and keeps running until the dialog is
                // dismissed.
                applyLtrLayout();
                rotateAnimator = ValueAnimator.ofInt(0, 360);
                rotateAnimator.setDuration(5000);
                rotateAnimator.setRepeatCount(5000);
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (flashImage != null) {
                            flashImage.setRotation(((Integer) animator.getAnimatedValue()).intValue());
                        }
                    }
                });
                rotateAnimator.start();
            }

            if (headView != null) {
                cancelScaleAnimator();
                // The scale runs through keyframes 0, 1.3, 0.8, 1.2 and 1 over 500 ms after a 500
                // ms delay, making the head visible on each update. When it ends, the particle
                // drawable is displayed.
                scaleAnimator = ValueAnimator.ofFloat(0f, 1.3f, 0.8f, 1.2f, 1f);
                scaleAnimator.setDuration(500);
                scaleAnimator.setInterpolator(new AccelerateInterpolator());
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (headView != null) {
                            headView.setVisibility(View.VISIBLE);
                            headView.setScaleX((float) animator.getAnimatedValue());
                            headView.setScaleY((float) animator.getAnimatedValue());
                        }

                    }
                });
                scaleAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        if (particalImage != null) {
                            particalImage.displayImage("", R.drawable.level_up_partical, null);
                        }
                    }
                });
                scaleAnimator.setStartDelay(500);
                scaleAnimator.start();
            }

            // The tier is chosen by integer division. For example, level 37 gives case 3 and
            // level_30_icon.webp, and levels 0 to 9 use the level 1 icon. Levels of 160 and above
            // match no case, so no icon is loaded.
            switch (msgBean.level / 10) {
                case 0:
                    levelIcon.loadWithRetry("level_1_icon.png", 3);
                    break;
                case 1:
                    levelIcon.loadWithRetry("level_10_icon.png", 3);
                    break;
                case 2:
                    levelIcon.loadWithRetry("level_20_icon.png", 3);
                    break;
                case 3:
                    levelIcon.loadWithRetry("level_30_icon.webp", 3);
                    break;
                case 4:
                    levelIcon.loadWithRetry("level_40_icon.png", 3);
                    break;
                case 5:
                    levelIcon.loadWithRetry("level_50_icon.png", 3);
                    break;
                case 6:
                    levelIcon.loadWithRetry("level_60_icon.png", 3);
                    break;
                case 7:
                    levelIcon.loadWithRetry("level_70_icon.webp", 3);
                    break;
                case 8:
                    levelIcon.loadWithRetry("level_80_icon.webp", 3);
                    break;
                case 9:
                    levelIcon.loadWithRetry("level_90_icon.webp", 3);
                    break;
                case 10:
                    levelIcon.loadWithRetry("level_100_icon.webp", 3);
                    break;
                case 11:
                    levelIcon.loadWithRetry("level_110_icon.webp", 3);
                    break;
                case 12:
                    levelIcon.loadWithRetry("level_120_icon.webp", 3);
                    break;
                case 13:
                    levelIcon.loadWithRetry("level_130_icon.webp", 3);
                    break;
                case 14:
                    levelIcon.loadWithRetry("level_140_icon.webp", 3);
                    break;
                case 15:
                    levelIcon.loadWithRetry("level_150_icon.webp", 3);
                    break;
            }
            levelText.setText(ApplicationDelegate.getContext().getString(R.string.level_info, msgBean.level + ""));
            // When there are no current rights, the list shows nextPrivileges with locks and the
            // description names nextRightLevel; otherwise the current rights are shown unlocked.
            boolean nextEmpty = msgBean.currentRights == null || msgBean.currentRights.size() <= 0;
            if (nextEmpty) {
                desText.setText(ApplicationDelegate.getContext().getString(R.string.levelup_next_rights, msgBean.nextRightLevel + ""));
                rightAdapter = new RightAdapter(true, msgBean.nextPrivileges);
            } else {
                desText.setText(ApplicationDelegate.getContext().getString(R.string.levelup_current_rights));
                rightAdapter = new RightAdapter(false, msgBean.currentRights);
            }
            rightList.setAdapter(rightAdapter);

            // The bag button appears only when openBtnText is exactly "bag" and the host context
            // is a CMVideoPlayerActivity. Its own description replaces the rights text, and a
            // function-active event is posted.
            if (!TextUtils.isEmpty(msgBean.openBtnText) && msgBean.openBtnText.equals("bag")
                    &&(context instanceof CMVideoPlayerActivity)) {
                positiveButton.setVisibility(View.VISIBLE);
                desText.setText(R.string.new_user_level_2);
                PostALGDataUtil.postFunctionActive(1721);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            // Runs last, so for level 3 this description wins over both earlier texts.
            if (msgBean.level == 3) {
                desText.setText(R.string.new_user_level_3);
            }
        }
    }

    /**
     * Stores the listener instead of registering it, so callers are notified from onDismiss after
     * the animators are stopped.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        dismissListener3 = onDismissListener;
    }

    /**
     * Cancels the rotation, drops its update listeners and nulls the field, so repeated calls do
     * nothing.
     */
    private void applyLtrLayout() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator = null;
        }
    }

    /**
     * Same teardown for the scale animator, so a restart or a dismissal never leaves an old one
     * running.
     */
    private void cancelScaleAnimator() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator = null;
        }
    }


    /**
     * Each button dismisses first. The question icon then opens the level page, and the positive
     * button posts OpenGiftInLevelEvent on the default EventBus and reports the same
     * function-active code as onCreate.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.levelup_close) {
            dismiss();
        } else if (v.getId() == R.id.levelup_question) {
            dismiss();
            LevelActivity.openLevelPage(getContext());
        } else if (v.getId() == R.id.check_positive) {
            dismiss();
            EventBus.getDefault().post(new OpenGiftInLevelEvent());
            PostALGDataUtil.postFunctionActive(1721);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        applyLtrLayout();
        cancelScaleAnimator();
        if (dismissListener3 != null) {
            dismissListener3.onDismiss(dialog);
        }
    }


    /**
     * Adapter for the rights row; showLock applies the same lock state to every item.
     */
    static final class RightAdapter extends RecyclerView.Adapter {

        private ArrayList<LevelUpMsgBean.LevelRightBean> rights;
        private boolean showLock = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View rootView = layoutInflater.inflate(R.layout.levelup_right_item, viewGroup, false);
            return new RightViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            RightViewHolder rightViewHolder = (RightViewHolder) holder;
            if (rightViewHolder instanceof RightViewHolder) {
                // Bounds guard for the index. A null item leaves the holder untouched, so a
                // recycled view keeps whatever it showed before.
                if (getItemCount() > i) {
                    LevelUpMsgBean.LevelRightBean item = rights.get(i);
                    int count = getItemCount();
                    boolean showLock = this.showLock;

                    if (item != null) {
                        rightViewHolder.icon.displayImage(item.dialogImgNew, R.drawable.gift, null);
                        rightViewHolder.nameText.setText(item.name);
                        // A lone item is drawn without a background; when there are two or more,
                        // each gets levelup_right_bg.
                        rightViewHolder.bgLayout.setBackgroundResource(count == 1 ? 0 : R.drawable.levelup_right_bg);
                        rightViewHolder.lockImage.setVisibility(showLock ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so an empty bean shows an empty row.
            return rights == null ? 0 : rights.size();
        }


        static final class RightViewHolder extends RecyclerView.ViewHolder {
            FrameLayout bgLayout;
            FrescoImageWarpper icon;
            LowMemImageView lockImage;
            TextView nameText;
            private View itemView;

            public RightViewHolder(View view) {
                super(view);
                this.itemView = view;
                bgLayout = (FrameLayout) view.findViewById(R.id.right_bg);
                icon = (FrescoImageWarpper) view.findViewById(R.id.right_iv);
                lockImage = (LowMemImageView) view.findViewById(R.id.right_lock);
                nameText = (TextView) view.findViewById(R.id.right_name);
            }

        }

        public RightAdapter(boolean showLock, ArrayList<LevelUpMsgBean.LevelRightBean> rights) {
            this.showLock = showLock;
            this.rights = rights;
        }
    }

    /**
     * Centers small rows. One item gets a left inset of (screen width - 184dp) / 2; for example, a
     * 1080 px screen at density 3 gives (1080 - 552) / 2 = 264. With two items, the first gets
     * (screen width - 324dp) / 2, which is 54 on that screen, plus a 20dp gap to its right. With
     * three or more, every item except the last gets a 20dp right gap and there is no left inset.
     */
    final class LevelItemDecoration extends RecyclerView.ItemDecoration {
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent != null && view != null && parent.getAdapter() != null && parent.getAdapter().getItemCount() > 0) {
                int itemCount = parent.getAdapter().getItemCount();
                if (itemCount == 1) {
                    rect.left = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(184.0f)) / 2;
                    return;
                }

                if (itemCount == 2) {
                    if (parent.getChildLayoutPosition(view) == 0) {
                        rect.left = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(324.0f)) / 2;
                        rect.right = DimenUtils.dpToPx(20.0f);
                    } else {
                        rect.left = 0;
                    }
                    return;
                }

                if (parent.getChildLayoutPosition(view) != itemCount - 1) {
                    rect.right = DimenUtils.dpToPx(20.0f);
                }

            }
        }
    }
}
