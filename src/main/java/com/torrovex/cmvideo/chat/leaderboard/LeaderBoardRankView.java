/*
 * Shows a broadcaster's rank label, coin and praise counts, and a task-bonus box over a live
 * video. A ViewFlipper from the inflated layout holds the counts and the rank label, and once a
 * label is shown it flips every 5 seconds. setData keeps rank data pending and draws it only while
 * setSwitch(true) is in effect; showRankTip picks the icon, background and text by rank type.
 * Task-bonus messages update a progress bar and count. A main-thread Handler shakes the box image
 * every 2.5 seconds; showTaskBonus or the flipper's in-animation starts the shake, and it stops
 * when the flipper moves away or the view detaches.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.bonus.BonusNamedMessages;
import com.torrovex.cmvideo.chat.liveleaderboard.LiveLeaderBoardReport;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;

public class LeaderBoardRankView extends FrameLayout {

    // 主播上榜标签
    private ImageView rankTypeIcon;
    /**
     * Public, so callers can reach the rank text and flipper directly as well as through the
     * setters.
     */
    public TextView rankText;
    public ViewFlipper flipper;
    private View rankItemLayout;
    // 主播K币、主播点赞数量
    private View kCoinAndPraiseContainer;
    private TextView praiseViewCount;
    // 主播收到的K币总数
    private View kCoinContainer;
    private TextView kCoinCountView;
    private ImageView kCoinDiamond;

    // 任务宝箱
    private RelativeLayout taskBonusLayout;
    private ProgressBar taskBonusProgress;
    private TextView taskBonusCount;
    private LowMemImageView taskBonusImg;



    private String vid;
    private String broadcasterUid;
    // 当前正在显示的榜单类型
    private int rankTypeShown;

    public LeaderBoardRankView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public LeaderBoardRankView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LeaderBoardRankView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }



    /**
     * Looks up every child view once from view_leader_board_rank. Most setters null-check these,
     * but setPraiseCount, setCoinCount, setRankText, setSwitch and showRankTip expect the layout
     * to provide the flipper and the rank item.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_leader_board_rank, this);
        flipper = (ViewFlipper) findViewById(R.id.view_flipper_first);
        rankTypeIcon = (ImageView) findViewById(R.id.rank_type_icon);
        rankText = (TextView) findViewById(R.id.tv_rank);

        kCoinAndPraiseContainer = findViewById(R.id.kcoin_and_praise_container);
        kCoinContainer = findViewById(R.id.kcoin_container);
        praiseViewCount = (TextView) findViewById(R.id.chat_praise_top_count);
        kCoinCountView = (TextView) findViewById(R.id.kcoin_num);
        kCoinDiamond = (ImageView) findViewById(R.id.kcoin_diamond);
        rankItemLayout = findViewById(R.id.layout_rank_item);

        taskBonusLayout = (RelativeLayout) findViewById(R.id.task_bonus_layout);
        taskBonusProgress = (ProgressBar) findViewById(R.id.task_bonus_progress);
        taskBonusImg = (LowMemImageView) findViewById(R.id.task_bonus_img);
        taskBonusCount =  (TextView) findViewById(R.id.task_bonus_count);

        if (flipper != null) {
            // The in-animation runs each time a child flips in, so this listener decides whether
            // the box shake should run for the newly shown child. It does nothing until a task
            // bonus has been shown or updated.
            flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // 同时只显示一个动效
                    if (!taskBonusShown) {
                        return;
                    }
                    // When the in-animation starts, the flipper has already switched its current
                    // view to the incoming child.
                    if (flipper.getCurrentView().findViewById(R.id.task_bonus_img) != null) {
                        if (taskBonusImg.getVisibility() == View.VISIBLE)
                        {
                            // Removing message 101 first keeps a single shake chain running, and
                            // the first shake follows 500 ms later.
                            refreshHandler.removeMessages(101);
                            refreshHandler.sendEmptyMessageDelayed(101, 500);
                        }
                    } else {
                        // Flipping to a child without the box stops the running shake and its
                        // pending repeat, so no shake cycle continues while that child is shown.
                        if (taskBonusImg != null) {
                            taskBonusImg.clearAnimation();
                        }
                        refreshHandler.removeMessages(101);
                    }
                }

                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setBroadcasterUid(String broadcasterUid) {
        this.broadcasterUid = broadcasterUid;
    }

    public View getKCoinAndPraiseContainer() {
        return kCoinAndPraiseContainer;
    }

    public View getKCoinContainer() {
        return kCoinContainer;
    }

    public TextView getKCoinCountView() {
        return kCoinCountView;
    }

    public ImageView getmKCoinDiamond() {
        return kCoinDiamond;
    }

    public TextView getPraiseViewCount() {
        return praiseViewCount;
    }

    /**
     * An empty count leaves the old text and the flipper's visibility unchanged; any other count
     * also makes the flipper visible.
     */
    public void setPraiseCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return;
        }
        if (praiseViewCount != null) {
            praiseViewCount.setText(count);
        }
        flipper.setVisibility(VISIBLE);
    }

    public void setPraiseViewVisible(int visible) {
        if(praiseViewCount != null) {
            praiseViewCount.setVisibility(visible);
        }
    }

    public void setCoinViewVisible(int visible) {
        if (kCoinContainer != null) {
            kCoinContainer.setVisibility(visible);
        }
    }

    /**
     * Toggles the whole flipper, so the rank label is shown or hidden along with the counts.
     */
    public void setCoinAndPraiseViewVisible(int visible) {
        if (flipper != null) {
            flipper.setVisibility(visible);
        }
    }

    public void setCoinAndPraiseViewClickListener(OnClickListener listener) {
        if (kCoinAndPraiseContainer != null) {
            kCoinAndPraiseContainer.setOnClickListener(listener);
        }
    }

    public void setCoinViewClickListener(OnClickListener listener) {
        if (kCoinContainer != null) {
            kCoinContainer.setOnClickListener(listener);
        }
    }

    public void setRankItemClickListener(OnClickListener listener) {
        if (rankItemLayout != null) {
            rankItemLayout.setOnClickListener(listener);
        }
    }

    public void setCoinCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return;
        }
        if (kCoinCountView != null) {
            kCoinCountView.setText(count);
        }
        flipper.setVisibility(VISIBLE);
    }

    /**
     * The text is always replaced, but flipping starts only once. The first call advances to the
     * next child and starts automatic flips every 5000 ms; later calls made while flipping only
     * change the text.
     */
    private void setRankText(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if(rankText != null) {
            rankText.setText(str);
        }
        if (flipper.isFlipping()) {
            return;
        }
        flipper.showNext();
        // showTaskBonus checks this auto-start flag and, once it is set, leaves starting the shake
        // to the in-animation listener.
        flipper.setAutoStart(true);
        flipper.setFlipInterval(5000);
        flipper.startFlipping();
    }


    // 排名排行数据
    public String pendingRank = "";
    // 排名类型
    public int pendingRankType = -1;
    // 上榜默认关闭
    public boolean switchOn = false;

    /**
     * Data that arrives while detached is dropped and does not replace the pending values. With
     * the switch on, the label refreshes at once; otherwise it waits for setSwitch(true).
     */
    public void setData(LeaderBoardInfo data) {
        LogHelper.d("LeaderBoardRankView", "setData LeaderBoardInfo = " + data);
        if (data == null || !isAttachedToWindow()) {
            return;
        }
        // 先把数据保存起来，等主动开关开启的时候再显示
        pendingRank = data.rank;
        pendingRankType = data.rankType;
        if (switchOn) {
            showRankTip(data.rankType, data.rank);
        }
    }

    /**
     * A call with the current state does nothing. Turning off hides only the rank item layout and
     * keeps the pending rank, so turning it back on redraws the same label.
     */
    public void setSwitch(boolean on) {
        if (on == switchOn) {
            return;
        }
        switchOn = on;
        if (on) {// 开启
            if (pendingRankType == -1 || TextUtils.isEmpty(pendingRank)) {
                return;
            }
            // 开启开关时再显示
            showRankTip(pendingRankType, pendingRank);
        } else {// 关闭
            rankItemLayout.setVisibility(GONE);
        }
    }

    /**
     * The rank string is inserted into a format string chosen by type; for example, rankType 2
     * with rank "7" formats rank_type_rising_tip with "7". A type outside 1 to 3 hides the label
     * and returns before the report. Each drawn label sends report action 1, but only when both
     * vid and broadcasterUid have been set.
     */
    public final void showRankTip(int rankType, String rank) {
        // 显示排名标签
        String strRankTip = "";
        // 不同的排名类型显示不同的文案、背景和图标
        if (rankType == 1) {// 人气新秀
            strRankTip = ApplicationDelegate.getContext().getString(R.string.rank_type_popular_tip, rank);
            rankTypeIcon.setImageResource(R.drawable.leader_board_popular_icon);
            rankItemLayout.setBackgroundResource(R.drawable.bg_leader_board_rank_popular);
        } else if (rankType == 2) {// 新星上升
            strRankTip = ApplicationDelegate.getContext().getString(R.string.rank_type_rising_tip, rank);
            rankTypeIcon.setImageResource(R.drawable.leader_board_rising_icon);
            rankItemLayout.setBackgroundResource(R.drawable.bg_leader_board_rank_rising);
        } else if (rankType == 3) {// 首星时刻
            strRankTip = ApplicationDelegate.getContext().getString(R.string.rank_type_new_star_tip, rank);
            rankTypeIcon.setImageResource(R.drawable.leader_board_new_star_icon);
            rankItemLayout.setBackgroundResource(R.drawable.bg_leader_board_rank_new_star);
        } else {
            rankItemLayout.setVisibility(GONE);
            return;
        }
        if (!TextUtils.isEmpty(strRankTip)) {
            rankTypeShown = rankType;
            setRankText(strRankTip);
            if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(broadcasterUid)) {
                LiveLeaderBoardReport.reportBikiniAction(1, vid, broadcasterUid, "");
            }
        }
        rankItemLayout.setVisibility(VISIBLE);
    }

    /**
     * Does nothing unless the flipper is flipping. Otherwise it stops the automatic flips and, if
     * the flipper rests on child 1, advances once more so it leaves that child.
     */
    public final void stopRankFlipping() {
        if (flipper != null && flipper.isFlipping()) {
            flipper.stopFlipping();
            if (flipper.getDisplayedChild() == 1) {
                flipper.showNext();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// 任务宝箱相关 （开始）///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (taskBonusImg != null) {
                Animation shake = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);
                shake.setDuration(50);
                shake.setRepeatMode(Animation.REVERSE);
                shake.setRepeatCount(5);
                taskBonusImg.startAnimation(shake);
            }
            refreshHandler.sendEmptyMessageDelayed(101, 2500);
        }
    };
    /**
     * Together with taskBonusTotal, identifies the task last drawn so that lower counts for the
     * same task can be ignored.
     */
    private int taskBonusId;

    // 展示任务宝箱
    public final void showTaskBonus() {
        // An already visible box returns at once, so repeated calls don't start a second shake
        // chain. After the flipper has auto-started, the in-animation listener starts the shake
        // when the box's child flips in; otherwise the shake starts here after 500 ms.
        if (taskBonusLayout == null) {
            return;
        }
        if (taskBonusLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        taskBonusShown = true;
        taskBonusLayout.setVisibility(View.VISIBLE);
        if (flipper == null || flipper.isAutoStart()) {
            return;
        }
        refreshHandler.sendEmptyMessageDelayed(101, 500);
    }

    private int taskBonusTotal;
    /**
     * Gates the flipper listener. showTaskBonus and both setTaskBonusMsg overloads set it, and
     * nothing in this class sets it back to false.
     */
    private boolean taskBonusShown = false;

    /**
     * Draws every info message without the staleness check of the other overload, and does not
     * make the layout visible. Example: current 3 and nextStandardCurrent 10 show "3/10" with the
     * bar at 3 of 10. ic_task_bonus_close_wood is passed to loadImage alongside msg.img.
     */
    public void setTaskBonusMsg(BonusNamedMessages.TaskBonusInfoBean msg) {
        new StringBuilder().append(msg.current).append("/").append(msg.nextStandardCurrent);
        if (taskBonusLayout == null) {
            return;
        }
        taskBonusShown = true;
        taskBonusImg.loadImage(msg.img, R.drawable.ic_task_bonus_close_wood);
        taskBonusCount.setText(String.format("%s/%s", String.valueOf(msg.current),
                String.valueOf(msg.nextStandardCurrent)));
        taskBonusProgress.setMax(msg.nextStandardCurrent);
        taskBonusProgress.setProgress(msg.current);
        taskBonusId = msg.taskSchedule;
        taskBonusTotal = msg.nextStandardCurrent;
    }

    public void setTaskBonusMsg(TaskBonusMessages.TaskBonusBean bean) {
        if (taskBonusLayout == null) {
            return;
        }
        // Skips a message only when it is for the same task and total and its count is below the
        // bar's progress. Example: with the bar at 6 for task 7 with total 10, a message for task
        // 7 and total 10 with current 4 is ignored, current 8 is drawn, and a message for any
        // other task or total is drawn.
        if (taskBonusId == bean.taskSchedule
                && taskBonusTotal == bean.nextStandardCurrent && bean.current < taskBonusProgress.getProgress()) {
            return;
        }
        taskBonusShown = true;
        taskBonusImg.loadImage(bean.image, R.drawable.ic_task_bonus_close_wood);
        taskBonusId = bean.taskSchedule;
        taskBonusTotal = bean.nextStandardCurrent;
        taskBonusCount.setText(String.format("%s/%s", String.valueOf(bean.current),
                String.valueOf(bean.nextStandardCurrent)));
        taskBonusProgress.setMax(bean.nextStandardCurrent);
        taskBonusProgress.setProgress(bean.current);
    }

    /**
     * Forgets the task on show, so the next message is drawn even when its count is lower (a new
     * bonus round after one was opened).
     */
    public final void reset() {
        taskBonusId = 0;
        taskBonusTotal = 0;
    }

    public void setTaskBonusClickListener(OnClickListener listener) {
        if (taskBonusLayout != null) {
            taskBonusLayout.setOnClickListener(listener);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////// 任务宝箱相关 （结束）///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flipper != null) {
            flipper.stopFlipping();
        }
        refreshHandler.removeCallbacksAndMessages(null);
        if (taskBonusImg != null) {
            taskBonusImg.clearAnimation();
        }
    }
}
