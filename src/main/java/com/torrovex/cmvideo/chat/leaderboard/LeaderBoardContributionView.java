/*
 * Shows a leaderboard contribution banner whose header carries a per-second countdown and whose
 * bottom strip opens a popup list of contributors. setData picks the header theme from rank type 1
 * or 2, restarts the timer from the remaining seconds and reveals the view, and the timer hides
 * the view when it runs out. A tap on the bottom strip toggles between collapsed and expanded, and
 * the click handler and collapseContribution keep expandState, contributionPopup and the header
 * drawables in step. setSwitch gates later calls to setViewVisible. A report (20 shown, 21
 * expanded, 22 collapsed) is sent only when both vid and the broadcaster uid are set.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.view.RTLPopupWindow;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.liveleaderboard.LiveLeaderBoardReport;

import java.util.ArrayList;

public class LeaderBoardContributionView extends FrameLayout implements View.OnClickListener {

    private Context context;
    /**
     * Header view. It is the anchor the popup drops down from and the click target forwarded to
     * onCountDownClick, and its background swaps between collapse and expand drawables.
     */
    View countDownLayout; // 整体
    private TextView countDownTimeText; // 倒计时，剩余时间
    private ImageView topLeftIcon; // 每个view左上角icon
    private ImageView bottomRightIcon; // 每个view右下角icon
    private ImageView dividerLine1; // 每个view分割线
    private ImageView dividerLine2; // 每个view分割线
    private View bottomLayout; // 底部整体
    private ImageView countDownArrow; // 倒计时后的扩展箭头

    private OnItemClickListener itemClickListener;

    /**
     * Holds at most one timer. Every start goes through releaseCountDownTimer first, so an older
     * timer cannot keep driving the text or hide the view.
     */
    private MyCountDownTimer countDownTimer;

    /**
     * Last info accepted by setData. It is stored before the list check, so it stays set even when
     * the view was hidden for an empty list.
     */
    private LeaderBoardInfo leaderBoardInfo; // 贡献榜单数据

    /**
     * Set when onClick builds a popup. collapseContribution nulls it before dismissing.
     */
    PopupWindow contributionPopup;

    /**
     * Time of the last click that passed the debounce in onClick; rejected clicks do not update
     * it.
     */
    private long lastClickTime;
    /**
     * 0 means collapsed and 1 expanded. onClick sets 1 at the end of the expand branch and
     * collapseContribution resets it to 0.
     */
    private int expandState = 0; // 贡献榜view展开状态

    /**
     * This and broadcasterUid must both be non-empty before report 20, 21 or 22 is sent.
     */
    private String vid;
    private String broadcasterUid;
    /**
     * Starts true. When false, setViewVisible forces GONE and skips the collapse step.
     */
    private boolean switchEnabled = true;
    /**
     * Set by the popup's dismiss listener. onClick reads it to ignore expand taps for 500 ms after
     * a dismissal.
     */
    long lastDismissTime;

    public LeaderBoardContributionView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LeaderBoardContributionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LeaderBoardContributionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here. The final setViewVisible(false) starts the view hidden and,
     * with the switch on by default, sets the arrow to its down icon and expandState to 0 through
     * collapseContribution. No report is sent then because leaderBoardInfo is still null.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_leader_board_contribution, this);
        countDownLayout = findViewById(R.id.layout_count_down);
        countDownTimeText = (TextView) this.findViewById(R.id.count_down_time_tv);
        countDownArrow = (ImageView) this.findViewById(R.id.count_down_arrow);
        topLeftIcon = (ImageView) this.findViewById(R.id.top_left_icon);
        bottomRightIcon = (ImageView) this.findViewById(R.id.bottom_right_icon);
        dividerLine1 = (ImageView) this.findViewById(R.id.divider_line_1);
        dividerLine2 = (ImageView) this.findViewById(R.id.divider_line_2);
        bottomLayout = this.findViewById(R.id.bottom_layout);

        // Only the header and the bottom strip are click targets, and onClick tells them apart by
        // view id.
        countDownLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        setViewVisible(false);
    }

    public void setVid(String mVid) {
        this.vid = mVid;
    }

    public void setBroadcasterUid(String broadcasterUid) {
        this.broadcasterUid = broadcasterUid;
    }

    /**
     * Calls are ignored for null info, new-star ranks or while detached, so data sent before
     * attach is not kept. With setLastRankType true the header theme comes from lastRankType
     * instead of rankType. Any rank type other than 1 or 2 hides the view after the timer has
     * already been released, so no countdown is left running.
     */
    public final void setData(LeaderBoardInfo leaderBoardInfo, boolean setLastRankType) {
        LogHelper.d("LeaderBoardContribution", "setData LeaderBoardInfo = " + leaderBoardInfo);
        if (leaderBoardInfo == null || leaderBoardInfo.isNewStarRank() || !isAttachedToWindow()) {
            return;
        }
        this.leaderBoardInfo = leaderBoardInfo;
        releaseCountDownTimer(); // 释放倒计时计时器，重新设置剩余时间
        if (leaderBoardInfo.contributionList == null || leaderBoardInfo.contributionList.isEmpty()) {
            LogHelper.d("LeaderBoardContribution", "setData contributionList empty");
            setViewVisible(false);
            return;
        }
        setViewVisible(true);
        int rankType = !setLastRankType ? leaderBoardInfo.rankType : leaderBoardInfo.lastRankType;
        switch (rankType) {
            case 1:
                // 超级明星
                countDownLayout.setBackgroundResource(R.drawable.bg_leader_board_contribution_title_popular_collapse);
                setImageResourceSafely(dividerLine1, R.drawable.leader_board_contribution_super_star_line_icon);
                setImageResourceSafely(dividerLine2, R.drawable.leader_board_contribution_super_star_line_icon);
                topLeftIcon.setImageResource(R.drawable.leader_board_contribution_super_star_top_left_icon);
                bottomRightIcon.setImageResource(R.drawable.leader_board_contribution_super_star_bottom_right_icon);
                break;
            case 2:
                // 新星
                countDownLayout.setBackgroundResource(R.drawable.bg_leader_board_contribution_title_rising_collapse);
                setImageResourceSafely(dividerLine1, R.drawable.leader_board_contribution_rising_star_line_icon);
                setImageResourceSafely(dividerLine2, R.drawable.leader_board_contribution_rising_star_line_icon);
                topLeftIcon.setImageResource(R.drawable.leader_board_contribution_rising_star_top_left_icon);
                bottomRightIcon.setImageResource(R.drawable.leader_board_contribution_rising_star_bottom_right_icon);
                break;
            default:
                LogHelper.d("LeaderBoardContribution", "invalid rankType = " + rankType);
                setViewVisible(false);
                return;
        }
        // The text is filled in directly so the header shows the remaining time without waiting
        // for a timer tick.
        setCountDownText(leaderBoardInfo.rankLeftTime);
        startCountDownTimer(leaderBoardInfo.rankLeftTime);
        // Report 20 is sent on each accepted setData that reaches a valid rank type, so repeated
        // refreshes report repeatedly.
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(broadcasterUid)) {
            LiveLeaderBoardReport.reportBikiniAction(20, vid, broadcasterUid,"");
        }
    }

    /**
     * Any exception from loading the drawable is printed and swallowed, so setData goes on to set
     * the remaining icons and start the timer.
     */
    private static void setImageResourceSafely(ImageView imageView, @DrawableRes int resId) {
        try {
            imageView.setImageResource(resId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * leftTime is in seconds and is cast to int for formatSeconds. Negative values, and calls made
     * before any data is set, leave the text unchanged.
     */
    private void setCountDownText(long leftTime) {
        if (countDownTimeText == null || leaderBoardInfo == null || leftTime < 0) {
            return;
        }
        String timeText = MyCountDownTimer.formatSeconds((int) leftTime);
        countDownTimeText.setText(timeText);
    }

    /**
     * leftTime is in seconds and becomes milliseconds for the timer, with one tick per second: 90
     * gives a 90000 ms timer. A negative value starts nothing, and because setData has already
     * released the old timer, the view then keeps its static text with no finish to hide it.
     */
    private void startCountDownTimer(long leftTime) {
        if (leftTime < 0) {
            return;
        }
        releaseCountDownTimer();

        countDownTimer = new MyCountDownTimer(leftTime * 1000L, 1000L);
        countDownTimer.listener = new MyCountDownTimer.CountDownLitener() {
            public final void onTick(long mills) {
                // Integer division truncates, so a tick at 89500 ms shows 89 seconds.
                long seconds = mills / 1000L;
                setCountDownText(seconds);
            }

            public final void onFinish() {
                LogHelper.d("LeaderBoardContribution", "startCountDownTimer onFinish");
                // Expiry hides the view, which with the switch on also collapses any open popup
                // through setViewVisible.
                setViewVisible(false);
            }
        };
        countDownTimer.start();
    }

    /**
     * The listener is cleared before cancel so the discarded timer no longer has a path back into
     * this view.
     */
    private void releaseCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Hiding with the switch on also collapses, which sends report 22 when data and both ids are
     * set. With the switch off, only visibility changes, and an open popup and expandState stay as
     * they are.
     */
    public final void setViewVisible(boolean show) {
        LogHelper.d("LeaderBoardContribution", "show = " + show);
        if (switchEnabled) {
            this.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) {
                // 不可见收起贡献排行榜列表
                collapseContribution();
            }
        } else {
            this.setVisibility(View.GONE);
        }
    }

    // 设置贡献榜功能开关
    public void setSwitch(boolean enabled) {
        // Takes effect on the next setViewVisible call; the current visibility is not changed
        // here.
        switchEnabled = enabled;
    }

    @Override
    public void onClick(View view) {
        // Clicks the helper treats as too recent after the last accepted click are dropped before
        // any state changes.
        if (CommonsSDK.isRecentTime(lastClickTime)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = view.getId();
        if (id == R.id.bottom_layout) {
            // 弹框消失后，500毫秒内不能展开
            if (System.currentTimeMillis() - lastDismissTime < 500) {
                return;
            }
            // expandState 0 opens the popup; any other value collapses instead.
            if (expandState == 0) {
                LogHelper.d("LeaderBoardContribution", "showContributionPopup mLeaderBoardInfo = "+leaderBoardInfo);
                // A popup is built only when the host can show it and there is data. If a popup is
                // already showing, nothing new is built.
                if (canShowPopup() && leaderBoardInfo != null && !leaderBoardInfo.contributionList.isEmpty()) {
                    if (contributionPopup != null && contributionPopup.isShowing()) {
                        LogHelper.d("LeaderBoardContribution", "showContributionPopup is showing");
                    } else {
                        // Inflated with the application context and no parent, so its size comes
                        // from the layout params set below.
                        View popContent = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.view_contribution_pop_window, null);
                        if (popContent != null) {
                            ImageView mPopIcon = (ImageView) popContent.findViewById(R.id.pop_bottom_right_icon);
                            // Only rank types 1 and 2 set a themed background and icon; other
                            // values keep the layout's defaults.
                            switch (leaderBoardInfo.rankType) {
                                case 1:
                                    popContent.setBackgroundResource(R.drawable.bg_leader_board_contribution_content_popular);
                                    mPopIcon.setImageResource(R.drawable.leader_board_contribution_super_star_bottom_right_icon);
                                    break;
                                case 2:
                                    popContent.setBackgroundResource(R.drawable.bg_leader_board_contribution_content_rising);
                                    mPopIcon.setImageResource(R.drawable.leader_board_contribution_rising_star_bottom_right_icon);
                                    break;
                            }
                            // The popup is 70 dp wide, matching the content's layout params, and
                            // its height wraps the list.
                            contributionPopup = new RTLPopupWindow(popContent, DimenUtils.dpToPx(70), ViewGroup.LayoutParams.WRAP_CONTENT);
                            contributionPopup.setTouchable(true);
                            // Not focusable, so the host keeps input. With outside touches enabled
                            // and a background drawable set, a touch outside the popup dismisses
                            // it.
                            contributionPopup.setFocusable(false);
                            contributionPopup.setOutsideTouchable(true);
                            contributionPopup.setBackgroundDrawable(new BitmapDrawable());
                            // Every dismissal, whether from an outside touch or from
                            // collapseContribution, routes back into collapseContribution and
                            // stamps the time read by the 500 ms check.
                            contributionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public final void onDismiss() {
                                    collapseContribution();
                                    lastDismissTime = System.currentTimeMillis();
                                }
                            });
                            popContent.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(70), ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Measures with unspecified specs, since 0 is UNSPECIFIED with size 0,
                            // before the first show.
                            popContent.measure(0, 0);
                            RecyclerView contributionRecyclerView = (RecyclerView) popContent.findViewById(R.id.recycler_view);
                            contributionRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                                    false));
                            LeaderBoardContributionAdapter adapter = new LeaderBoardContributionAdapter(context);
                            contributionRecyclerView.setAdapter(adapter);
                            // The adapter receives its own list of the items, so later setData
                            // calls that replace leaderBoardInfo do not change the rows of an open
                            // popup.
                            ArrayList<ContributionUserInfo> contributionList = leaderBoardInfo.contributionList;
                            if (contributionList != null) {
                                adapter.contributionList.clear();
                                adapter.contributionList.addAll(contributionList);
                                adapter.notifyDataSetChanged();
                            }
                            // A listener set after this point does not reach a popup that is
                            // already built.
                            adapter.itemClickListener = itemClickListener;
                            if (countDownLayout != null) {
                                // Showing is posted to the header's queue so it runs after the
                                // click finishes. The checks are repeated because the host may
                                // finish, or collapseContribution may null the popup, in between.
                                countDownLayout.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (!canShowPopup()) {
                                            return;
                                        }
                                        if (contributionPopup != null) {
                                            contributionPopup.showAsDropDown(countDownLayout,0,0);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                // The header switches to its expanded look and the state becomes 1 whether or not
                // a popup was created above. The bottom-right icon is hidden while expanded and
                // made visible again on collapse.
                if (leaderBoardInfo != null) {
                    int rankType = leaderBoardInfo.rankType;
                    switch (rankType) {
                        case 1:
                            countDownLayout.setBackgroundResource(R.drawable.bg_leader_board_contribution_title_popular_expand);
                            bottomRightIcon.setVisibility(View.GONE);
                            bottomRightIcon.setImageResource(R.drawable.leader_board_contribution_super_star_bottom_right_icon);
                            break;
                        case 2:
                            countDownLayout.setBackgroundResource(R.drawable.bg_leader_board_contribution_title_rising_expand);
                            bottomRightIcon.setVisibility(View.GONE);
                            bottomRightIcon.setImageResource(R.drawable.leader_board_contribution_rising_star_bottom_right_icon);
                            break;
                    }
                }
                countDownArrow.setImageResource(R.drawable.leader_board_arrow_up_icon);
                expandState = 1;
                if (leaderBoardInfo != null && !TextUtils.isEmpty(vid) && !TextUtils.isEmpty(broadcasterUid)) {
                    LiveLeaderBoardReport.reportBikiniAction(21, vid, broadcasterUid,"");
                }
            } else {
                // A second tap on the strip collapses. With a popup showing, the dismiss listener
                // finishes the work.
                collapseContribution();
            }
        } else if (id == R.id.layout_count_down) {
            // Header taps skip the 500 ms dismiss window and go straight to the listener, if one
            // is set.
            if (itemClickListener != null) {
                itemClickListener.onCountDownClick();
            }
        }
    }

    /**
     * Dismissing a showing popup runs its dismiss listener, which calls this method again. The
     * field is nulled before dismiss, so the nested call does the collapse and this call returns.
     */
    final void collapseContribution() {
        if (contributionPopup != null) {
            PopupWindow popup = contributionPopup;
            contributionPopup = null;
            if (popup.isShowing()) {
                popup.dismiss();
                return;
            }
        }
        // Restores the collapsed header for rank types 1 and 2, undoing what the expand branch
        // changed.
        if (leaderBoardInfo != null) {
            switch (leaderBoardInfo.rankType) {
                case 1:
                    countDownLayout.setBackgroundResource(R.drawable.bg_leader_board_contribution_title_popular_collapse);
                    bottomRightIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    countDownLayout.setBackgroundResource(R.drawable.bg_leader_board_contribution_title_rising_collapse);
                    bottomRightIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
        countDownArrow.setImageResource(R.drawable.leader_board_arrow_down_icon);
        expandState = 0;
        // Report 22 is sent on each completed collapse, including those run from
        // setViewVisible(false) and from detachment.
        if (leaderBoardInfo != null && !TextUtils.isEmpty(vid) && !TextUtils.isEmpty(broadcasterUid)) {
            LiveLeaderBoardReport.reportBikiniAction(22, vid, broadcasterUid,"");
        }
    }

    /**
     * Needs a context and attachment. A non-activity context passes once attached, while an
     * activity must be neither finishing nor destroyed, since a popup needs a live window to
     * attach to.
     */
    final boolean canShowPopup() {
        if (context == null) {
            return false;
        }
        if (!isAttachedToWindow()) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return true;
        }
        boolean showPopup;
        showPopup = !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
        return showPopup;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is released on detach, and an open popup is collapsed.
        releaseCountDownTimer();
        // collapseContribution runs only with a popup present, so a detach without one sends no
        // collapse report. Because setData ignores calls while detached, a reattached view keeps
        // its last text with no running timer until new data arrives.
        if (contributionPopup != null) {
            collapseContribution();
        }
    }

    /**
     * A popup that is already built keeps the listener it was given.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * onCountDownClick comes from a tap on the header. onUserClick is not called here; the
     * listener is passed to the popup list's adapter.
     */
    public interface OnItemClickListener {

        void onCountDownClick();

        void onUserClick(ContributionUserInfo info);

    }
}
