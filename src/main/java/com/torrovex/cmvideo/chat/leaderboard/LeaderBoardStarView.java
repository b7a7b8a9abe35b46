/*
 * A frame layout that shows a star mission panel with an icon, a rank label and a star count, and
 * passes the link from the last stored result to a listener when tapped. setStarInfo fills the
 * labels and keeps the result. updateVisibility decides visibility from switchOn and from whether
 * a result has been stored. So setSwitch and setStarInfo must run before it for the panel to
 * appear.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.ServerFrescoImage;

/**
 * Function: star mission leaderboardview
 *
 */
public class LeaderBoardStarView extends FrameLayout {

    private Context context;

    public ServerFrescoImage missionImage;
    public TextView progressText;
    public TextView rankingText;

    private LeaderBoardStarInfoMessage.Result starInfo;
    private OnStarClickListener listener;

    public boolean switchOn = false;

    public LeaderBoardStarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LeaderBoardStarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeaderBoardStarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * view init
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_star_deatil, this);
        missionImage = (ServerFrescoImage) findViewById(R.id.star_mission_img);
        progressText = (TextView) findViewById(R.id.star_progress);
        rankingText = (TextView) findViewById(R.id.star_ranking);
        // Taps anywhere on the panel go to onStarClicked, because the listener is set on the whole
        // frame.
        setOnClickListener(v -> onStarClicked(v));
    }

    /**
     * passes the star link to the listener on click
     */
    private void onStarClicked(View view) {
        if (listener != null && starInfo != null) {
            // starInfo is only set by setStarInfo with a non-null result, so a click before that
            // is ignored.
            listener.onStarClick(starInfo.link);
        }
    }

    /**
     * 设置StarView的数据
     * @param result
     */
    public void setStarInfo(LeaderBoardStarInfoMessage.Result result) {
        if (result == null) {
            // A null result is ignored, so the previous starInfo and labels stay as they were.
            return;
        }
        starInfo = result;
        missionImage.loadWithRetry("task_star_mission_icon.webp", 3);
        // For rank 5 this shows "No.5". The star count is turned into a string by concatenating it
        // with an empty string.
        rankingText.setText("No." + result.rank);
        progressText.setText("" + result.starsNum);
    }

    public final void updateVisibility(boolean isViewBeingDismissed) {
        // With the switch off the panel is always hidden. With the switch on but no stored result,
        // the visibility is left unchanged. With both, the panel is shown only when the argument
        // is true.
        if (!switchOn) {
            setVisibility(GONE);
        } else if (starInfo != null) {
            setVisibility(isViewBeingDismissed ? VISIBLE : GONE);
        }
    }

    /**
     * 设置星星公演开关
     * @param switchOn 开/关星星公演面板
     */
    public void setSwitch(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public final void playEnterAnim() {
        if (missionImage != null) {
            // This loads into the same image view as the mission icon and replaces it, until
            // setStarInfo loads the icon again.
            missionImage.loadWithRetry("live_star_enter_anim.webp", 3);
        }
    }

    public final boolean isStarVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setListener(OnStarClickListener listener) {
        this.listener = listener;
    }

    /**
     * act  as the onclick event's listener
     */
    public interface OnStarClickListener {
        void onStarClick(String url);
    }
}
