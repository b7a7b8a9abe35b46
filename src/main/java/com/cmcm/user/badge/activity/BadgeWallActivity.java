/*
 * Shows a user's badge wall. It reads the target user id from the launch intent, requests that
 * user's badge list, and lays the activity and honor badges out in rows of three inside two
 * containers. On the signed-in user's own wall it also clears a stored red-point flag. It runs
 * per-badge countdowns that tick each second on mainHandler and reload the list when they reach
 * zero, and it opens a detail dialog when a badge is tapped. The dialog reports changes through
 * onBadgeChanged, and countdownGeneration lets timers tied to replaced views stop.
 */
package com.cmcm.user.badge.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.badge.bo.BadgeBo;
import com.cmcm.user.badge.bo.BadgeInfo;
import com.cmcm.user.badge.dialog.BadgeDisDialog;
import com.cmcm.user.badge.dialog.BadgeDisDialogReleaseOnDismissListener;
import com.cmcm.user.badge.msg.BadgeMsgs;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 徽章墙页面
 */
public class BadgeWallActivity extends BaseActivity implements View.OnClickListener,BadgeDisDialog.BadgeEditObserver{


    private LinearLayout honorWallContainer;
    private LinearLayout activityWallContainer;
    private LinearLayout honorTitle;
    private LinearLayout activityTitle;
    private AutoRtlImageView backImage;
    private TextView userNameText;
    private TextView badgeNumText;
    private LowMemImageView badgeAddressImage;
    private LinearLayout anchorToMeLayout;
    private LinearLayout emptyLayout;
    private BadgeDisDialog badgeDisDialog;

    /**
     * True when the viewed user id equals the signed-in account id. It gates clearing the red
     * point, countdowns and badge taps, and it hides the link back to the user's own wall.
     */
    private boolean isSelf = true;

    /**
     * Last successful badge-list response; it is replaced only when a load returns code 1 with
     * non-null data.
     */
    private BadgeInfo badgeInfo;
    private String userId = "";
    /**
     * Each countdown captures this value when it is scheduled, and every successful load
     * increments it. Callbacks whose captured value no longer matches return at once, so timers
     * for discarded rows neither tick nor trigger reloads.
     */
    private int countdownGeneration = 0;


    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, BadgeWallActivity.class);
        intent.putExtra("user_id", userId);
        // The new-task flag is added only when the context is not an Activity and OSVersionUtils
        // reports it is required.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent; TextUtils.equals then counts it
            // as self only if the account id is also null.
            userId = intent.getStringExtra("user_id");
            isSelf = TextUtils.equals(userId, AccountManager.getInstance().getUserId());
        }
        return super.loadPageFrom();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);
        // Must run after setContentView and before the views are wired, because isSelf decides
        // below whether anchorToMeLayout is hidden.
        loadPageFrom();

        if (isSelf) {
            boolean newBadge = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("badge_red_point",false);
            if (newBadge) {
                // The flag is reset before ShowBadgeObj is posted, so one raised flag yields one
                // event.
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("badge_red_point",false);
                EventBus.getDefault().post(new ShowBadgeObj());
            }
        }

        honorWallContainer = (LinearLayout) findViewById(R.id.honor_badge_wall_container);
        activityWallContainer = (LinearLayout) findViewById(R.id.activity_badge_wall_container);
        honorTitle = (LinearLayout) findViewById(R.id.badge_honor_title);
        activityTitle = (LinearLayout) findViewById(R.id.badge_activity_title);
        anchorToMeLayout = (LinearLayout) findViewById(R.id.anchor_to_me);
        emptyLayout = (LinearLayout) findViewById(R.id.nothing);

        if (isSelf) {
            anchorToMeLayout.setVisibility(View.GONE);
        }

        backImage = (AutoRtlImageView) findViewById(R.id.back_img);
        userNameText = (TextView) findViewById(R.id.user_name_tv);
        badgeNumText = (TextView) findViewById(R.id.badge_num);
        badgeAddressImage = (LowMemImageView) findViewById(R.id.badge_adress);

        backImage.setOnClickListener(this);
        anchorToMeLayout.setOnClickListener(this);

        // A single BadgeDisDialog is reused for every tap; setting observer makes it call
        // onBadgeChanged on this activity.
        badgeDisDialog = new BadgeDisDialog(this);
        badgeDisDialog.observer = this;
        // Passing true shows the loading indicator until the first response arrives.
        loadBadges(true);
    }


    /**
     * Rebuilds container from badgeBos. A null or empty list returns early and leaves whatever
     * rows the container already holds.
     */
    private void showBadgeList(LinearLayout container, ArrayList<BadgeBo> badgeBos) {
        if (badgeBos == null || badgeBos.size() == 0) {
            return;
        }
        int preCount = container.getChildCount();
        if (preCount >= 0) {
            container.removeAllViews();
        }

        LinearLayout.LayoutParams containerParam = null;
        LinearLayout.LayoutParams badgeParam = null;

        LinearLayout layout = null;
        // A new horizontal row is started whenever i is a multiple of 3. For 7 badges, rows begin
        // at i = 0, 3 and 6, giving rows of 3, 3 and 1.
        for (int i = 0; i < badgeBos.size(); i++) {
            // three badges per row
            if (i % 3 == 0) {
                layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(layout);
                // The cast works because addView has just given the row LinearLayout.LayoutParams;
                // the edits apply on the next layout pass.
                containerParam = (LinearLayout.LayoutParams) layout.getLayoutParams();
                containerParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
                containerParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                containerParam.topMargin = DimenUtils.dpToPx(16.0F);
            }
            // Inflated without a parent, the item picks up default LinearLayout params from
            // layout.addView, which the next lines resize to a third of the screen width.
            LinearLayout badgeView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_badge_item, null);
            layout.addView(badgeView);
            badgeParam = (LinearLayout.LayoutParams) badgeView.getLayoutParams();
            badgeParam.width = DimenUtils.getScreenWidth() / 3;

            final BadgeBo badge = badgeBos.get(i);
            final LowMemImageView badgeImage = (LowMemImageView) badgeView.findViewById(R.id.badge_imge);
            final TextView badgeNameText = (TextView) badgeView.findViewById(R.id.badge_name);
            final TextView countdownText = (TextView) badgeView.findViewById(R.id.badge_time);
            // Only obtained == 1 shows the normal icon; any other value shows the locked icon,
            // with badge_default as placeholder.
            if (badge.obtained == 1) {
                badgeImage.displayImage(badge.iconUrl,R.drawable.badge_default);
            } else {
                badgeImage.displayImage(badge.lockedIconUrl,R.drawable.badge_default);
            }
            badgeNameText.setText(badge.name);

            // A countdown runs only on the user's own wall and only for a non-empty leftTime other
            // than "0"; otherwise the time label is removed from layout.
            if (!TextUtils.isEmpty(badge.leftTime) && isSelf && !TextUtils.equals("0",badge.leftTime) ) {
                startCountdown(countdownText,badgeImage,badge);
            } else {
                countdownText.setVisibility(View.GONE);
            }

            // Badges on another user's wall get no click handler, so the detail dialog opens only
            // on the user's own wall.
            if (isSelf) {
                badgeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a fresh MemoryDialog on the shared BadgeDisDialog. Its
                        // dismiss listener hands the dialog to
                        // BadgeDisDialogReleaseOnDismissListener.
                        badgeDisDialog.badge = badge;
                        BadgeDisDialog dialog = badgeDisDialog;
                        dialog.dialog = new MemoryDialog(dialog.context);
                        dialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View contentView = LayoutInflater.from(dialog.context).inflate(R.layout.dialog_badge_dis, null);
                        dialog.dialog.setContentView(contentView);
                        dialog.dialog.setCanceledOnTouchOutside(false);
                        dialog.dialog.setOnDismissListener(new BadgeDisDialogReleaseOnDismissListener(dialog));
                        dialog.rootLayout = (FrameLayout) contentView.findViewById(R.id.close_img);
                        dialog.badgeImage = (LowMemImageView) contentView.findViewById(R.id.badge_img);
                        dialog.nameView = (TextView) contentView.findViewById(R.id.badge_name_tv);
                        dialog.descView = (TextView) contentView.findViewById(R.id.badge_dis_tv);
                        dialog.statusView = (TextView) contentView.findViewById(R.id.badge_dres_button);
                        dialog.expireView = (TextView) contentView.findViewById(R.id.badge_left_time);
                        dialog.countView = (TextView) contentView.findViewById(R.id.badge_get_ways);
                        // This branch tests obtained == 0, while the wall tests obtained == 1;
                        // values other than 0 and 1 show the locked icon on the wall but the
                        // normal icon here.
                        if (dialog.badge.obtained == 0) {
                            dialog.badgeImage.displayImage(dialog.badge.lockedIconUrl, R.drawable.badge_default);
                            dialog.nameView.setTextColor(Color.parseColor("#66FFFFFF"));
                        } else {
                            dialog.badgeImage.displayImage(dialog.badge.iconUrl, R.drawable.badge_default);
                            dialog.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
                        }
                        dialog.nameView.setText(dialog.badge.name);
                        dialog.descView.setText(dialog.badge.description);
                        dialog.countView.setText(dialog.badge.getWays);
                        // formatRemainTime returns an empty string for 0, so a leftTime of "0"
                        // leaves the expiry view visible but blank.
                        if (!TextUtils.isEmpty(dialog.badge.leftTime)) {
                            dialog.expireView.setVisibility(View.VISIBLE);
                            String leftTime = formatRemainTime(Integer.parseInt(dialog.badge.leftTime));
                            dialog.expireView.setText(leftTime);
                        } else {
                            dialog.expireView.setVisibility(View.GONE);
                        }
                        // only an obtained badge that is not worn yet can be worn
                        if (dialog.badge.obtained != 0 && dialog.badge.wearing != 1) {
                            dialog.statusView.setBackground(BloodEyeApplication.getInstance().getResources()
                                    .getDrawable(R.drawable.bg_badge_dress_red));
                            dialog.statusView.setTextColor(Color.parseColor("#FFFFFFFF"));
                            dialog.statusView.setText(R.string.badge_wear);
                            dialog.statusView.setClickable(true);
                            dialog.statusView.setOnClickListener(dialog.clickListener);
                        } else {
                            dialog.statusView.setBackground(BloodEyeApplication.getInstance().getResources()
                                    .getDrawable(R.drawable.bg_badge_dress_gray));
                            dialog.statusView.setTextColor(Color.parseColor("#66FFFFFF"));
                            dialog.statusView.setClickable(false);
                            if (dialog.badge.obtained == 0) {
                                dialog.statusView.setText(R.string.badge_not_get);
                            } else {
                                dialog.statusView.setText(R.string.badge_wear);
                            }
                        }
                        // The close area shares dialog.clickListener with the wear button.
                        dialog.rootLayout.setOnClickListener(dialog.clickListener);
                        dialog.dialog.show();
                        // The window is adjusted after show(), stretched to fill the screen and
                        // given an empty BitmapDrawable background.
                        Window window = dialog.dialog.getWindow();
                        window.setGravity(Gravity.CENTER);
                        window.setBackgroundDrawable(new BitmapDrawable());
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setGravity(Gravity.CENTER);
                        window.setAttributes(attributes);
                    }
                });
            }
        }
    }

    /**
     * refresh controls only the loading indicator; countdown-triggered reloads pass false so the
     * wall updates without it.
     */
    public final void loadBadges(final boolean refresh) {
        if (refresh) {
            showLoading();
        }

        new BadgeMsgs().requestBadgeList(userId, new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object data) {
                // The result is handed to mainHandler so every view update runs on that handler's
                // thread. onDestroy's removeCallbacksAndMessages also drops pending results.
                BadgeWallActivity.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (refresh) {
                            hideLoading();
                        }
                        // On failure a toast is shown, the current wall stays as it was, and
                        // countdownGeneration is not bumped, so existing timers keep running.
                        if (code != 1 || data == null) {
                            ToastUtils.showResId(BloodEyeApplication.getInstance().getApplicationContext(),R.string.failed_to_load,Toast.LENGTH_SHORT);
                            return;
                        }

                        badgeInfo = (BadgeInfo) data;
                        // Bumped before the rows are rebuilt, so timers scheduled for the old rows
                        // stop at their next tick.
                        countdownGeneration++;
                        userNameText.setText(badgeInfo.nickname);
                        badgeNumText.setText(String.valueOf(badgeInfo.badgeCount));
                        badgeAddressImage.displayImage(badgeInfo.badgeUrl,R.drawable.badge_default);

                        // With both lists empty, only the empty layout is shown and both titles
                        // and containers are hidden.
                        if (badgeInfo.activityList.size() == 0 && badgeInfo.honorList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            honorWallContainer.setVisibility(View.GONE);
                            activityWallContainer.setVisibility(View.GONE);
                            honorTitle.setVisibility(View.GONE);
                            activityTitle.setVisibility(View.GONE);
                            return;
                        }

                        // Each section's title and container are shown or hidden independently,
                        // based on its own list size.
                        if (badgeInfo.activityList.size() == 0) {
                            activityTitle.setVisibility(View.GONE);
                            activityWallContainer.setVisibility(View.GONE);
                        } else {
                            activityTitle.setVisibility(View.VISIBLE);
                            activityWallContainer.setVisibility(View.VISIBLE);
                            showBadgeList(activityWallContainer,badgeInfo.activityList);
                        }

                        if (badgeInfo.honorList.size() == 0) {
                            honorTitle.setVisibility(View.GONE);
                            honorWallContainer.setVisibility(View.GONE);
                        } else {
                            honorTitle.setVisibility(View.VISIBLE);
                            honorWallContainer.setVisibility(View.VISIBLE);
                            showBadgeList(honorWallContainer,badgeInfo.honorList);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // The back arrow closes this page via finishWithBackwardTransition; anchor_to_me
                // opens the signed-in user's own wall.
                finishWithBackwardTransition();
                break;
            case R.id.anchor_to_me:
                BadgeWallActivity.launch(BadgeWallActivity.this,AccountManager.getInstance().getUserId());
                break;
            default:
                break;
        }
    }


    /**
     * EventBus payload posted in onCreate when a pending badge red point is consumed on the user's
     * own wall.
     */
    public static class ShowBadgeObj {
        public boolean showRedPoint = true;
    }

    @Override
    public void onDestroy() {
        // Pending countdown ticks, delayed reloads and queued load results are all cleared, so
        // none touch views after destruction.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // The observer is cleared before release so the dialog cannot call back into a destroyed
        // activity.
        badgeDisDialog.observer = null;
        badgeDisDialog.release();
        super.onDestroy();
    }


    /**
     * Converts seconds into "<days><day text> HH:MM:SS", with zero-padded time fields and an
     * unpadded day count. For 90061: days = 1, hours = 3661 / 3600 = 1, minutes = 61 / 60 = 1,
     * seconds = 1, giving "1" + day text + " 01:01:01". Zero returns an empty string.
     */
    public static String formatRemainTime(int remainTime) {
        if( remainTime == 0 ){
            return "";
        }
        try {
            long days = remainTime / (24 * 3600);
            long hours = (remainTime - days * 24 * 3600) / 3600;
            long minutes = (remainTime - days * 24 * 3600 - hours * 3600)/ 60;
            long seconds = remainTime - days * 24 * 3600 - hours * 3600 - minutes * 60;

            String hour = (hours < 10 ? ("0" + String.valueOf(hours)) : String.valueOf(hours));
            String minute = (minutes < 10 ? ("0" + String.valueOf(minutes)) : String.valueOf(minutes));
            String second = (seconds < 10 ? ("0" + String.valueOf(seconds)) : String.valueOf(seconds));

            String timePart = hour + ":" + minute + ":" + second;
            String dayPart = days + BloodEyeApplication.getInstance().getResources().getString(R.string.badge_day) + " ";
            String result = dayPart + timePart;
            return result;
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Shows leftTime, then reschedules itself every second, decrementing badge.leftTime in the
     * BadgeBo itself so the count persists across ticks. At zero or below the label becomes
     * INVISIBLE, keeping its space, and a quiet reload follows after one second.
     */
    private void startCountdown(final TextView countdownText, final LowMemImageView badgeImage, final BadgeBo badge) {
        try {
            int remainTime = Integer.parseInt(badge.leftTime);
            // Captured once per call; every later tick and the reload compare against it and drop
            // out after a newer successful load.
            final int generation = countdownGeneration;
            if (remainTime <= 0) {//reload
                countdownText.setVisibility(View.INVISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != countdownGeneration) {
                            return;
                        }
                        // The reload rebuilds the rows and bumps the generation, ending this
                        // badge's chain.
                        BadgeWallActivity.this.loadBadges(false);
                    }
                },1000);
                return;
            }
            countdownText.setText(formatRemainTime(remainTime));
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   if (generation != countdownGeneration) {
                       return;
                   }
                   // leftTime is re-read from the badge rather than from remainTime, so the chain
                   // always continues from the stored value.
                   long temp = Long.parseLong(badge.leftTime);
                   temp --;
                   badge.leftTime = String.valueOf(temp);
                   startCountdown(countdownText,badgeImage,badge);
                }
            },1000);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * EventBus payload carrying the id of the badge reported as changed.
     */
    public static class ChangeBadgeDress {
        public String badgeId;
        public ChangeBadgeDress(String badgeId) {
            this.badgeId = badgeId;
        }
    }

    /**
     * Called by BadgeDisDialog through its observer. It reloads the wall with the loading
     * indicator, then posts ChangeBadgeDress with the badge id.
     */
    @Override
    public final void onBadgeChanged(BadgeBo badgeBo) {
        loadBadges(true);
        EventBus.getDefault().post(new ChangeBadgeDress(badgeBo.id));
    }
}
