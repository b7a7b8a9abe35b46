/*
 * Shows the end-of-game result dialog. newInstance stores video info, score, nickname and extra
 * score in fields; onCreateView inflates the layout, fills three share icons from ShareMgr badge
 * types, wires the close button and a rank link shown only when cloud config enables it, sizes the
 * window to 288 dp wide, and writes the score plus a description chosen by score and extraScore
 * with highlighted values. Clicks share through ShareMgr with share type 512, dismiss the dialog,
 * or open the rank page. onActivityResult is forwarded to ShareMgr.
 */
package com.cmcm.game.eat.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.BaseShareModule;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.util.CloudConfigDefine;

/**
 * 吃货游戏结束对话框
 */

public class DefaultEatGameEndDialogFragment extends BaseGameEndDialogFragment implements View.OnClickListener {

    /**
     * A score of 0 selects the zero-score description.
     */
    private int score;
    public  String nickname;
    /**
     * -1 selects the description without an extra score; any other value is inserted into the text
     * and highlighted.
     */
    public int extraScore;

    private VideoDataInfo videoInfo;
    private View rootView;

    private ImageView firstShareIcon;
    private ImageView secondShareIcon;
    private ImageView thirdShareIcon;
    private View closeButton;
    private TextView scoreText;
    private TextView descText;

    private TextView rankText;

    private ShareMgr shareMgr = null;

    public static DefaultEatGameEndDialogFragment newInstance(VideoDataInfo videoDataInfo, int score, String nickname, int extraScore) {
        DefaultEatGameEndDialogFragment defaultEatGameEndDialogFragment = new DefaultEatGameEndDialogFragment();
        defaultEatGameEndDialogFragment.videoInfo = videoDataInfo;
        defaultEatGameEndDialogFragment.score = score;
        defaultEatGameEndDialogFragment.nickname = nickname;
        defaultEatGameEndDialogFragment.extraScore = extraScore;
        return defaultEatGameEndDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.recordShareDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Adds nothing to the base dialog; the style set in onCreate applies.
        return super.onCreateDialog(savedInstanceState);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public OnDismissListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.dialog_eat_game_end_default, container, false);

        // ShareMgr is created lazily here, in getShareIcons and in shareVideo, always with code
        // 512, so whichever runs first creates the single instance.
        if (null == shareMgr) {
            shareMgr = new ShareMgr(this, 512);
        }
        // Positions 0 to 2 map to the three icons, and onClick uses the same positions in
        // getShareTypes, so both arrays need at least three entries.
        int[] icons = shareMgr.getBadgeTypes();

        firstShareIcon = (ImageView) rootView.findViewById(R.id.dialog_share_first_iv);
        secondShareIcon = (ImageView) rootView.findViewById(R.id.dialog_share_second_iv);
        thirdShareIcon = (ImageView) rootView.findViewById(R.id.dialog_share_third_iv);

        firstShareIcon.setImageResource(icons[0]);
        secondShareIcon.setImageResource(icons[1]);
        thirdShareIcon.setImageResource(icons[2]);
        firstShareIcon.setOnClickListener(this);
        secondShareIcon.setOnClickListener(this);
        thirdShareIcon.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.dialog_close_iv);
        closeButton.setOnClickListener(this);

        scoreText = (TextView) rootView.findViewById(R.id.score_tv);
        descText = (TextView) rootView.findViewById(R.id.dialog_desc_tv);
        rankText = (TextView) rootView.findViewById(R.id.dialog_game_rank_tv);
        rankText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        rankText.getPaint().setAntiAlias(true);// 抗锯齿
        rankText.setOnClickListener(this);
        if (CloudConfigDefine.isGameRankListEnabled()) {
            rankText.setVisibility(View.VISIBLE);
        } else {
            rankText.setVisibility(View.GONE);
        }
        // The window may be null, in which case the default size and background stay.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
            //高度wrap包裹内容
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = DimenUtils.dpToPx(288.0F);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // The score goes through a string resource and a trailing space is appended.
        scoreText.setText(ApplicationDelegate.getContext().getString(R.string.eatgame_score, String.valueOf(score)).concat(" "));
        // Checked first, so a zero score ignores extraScore.
        if (score == 0) {
            descText.setText(R.string.eatgame_score_equals_0);
        } else if (extraScore == -1) {
            String desc = ApplicationDelegate.getContext().getString(R.string.eatgame_score_between_0_200, nickname);
            SpannableString spannableString = new SpannableString(desc);
            // The nickname must be non-null and appear in the formatted text; indexOf finds its
            // first occurrence to tint.
            int nickIndex = desc.indexOf(nickname);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCE00")), nickIndex, nickIndex + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descText.setText(spannableString);
        } else {
            String desc = ApplicationDelegate.getContext().getString(R.string.eatgame_score_more_than_200, String.valueOf(extraScore), nickname);
            SpannableString spannableString = new SpannableString(desc);
            // For example, with extraScore 150 the span covers the three characters of the first
            // "150" in the text.
            int scoreIndex = desc.indexOf(String.valueOf(extraScore));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCE00")), scoreIndex, scoreIndex + String.valueOf(extraScore).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int nickIndex = desc.indexOf(nickname);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCE00")), nickIndex, nickIndex + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descText.setText(spannableString);
        }
        return rootView;

    }

    /**
     * fragment 属否有效
     */
    @Override
    public final boolean isActive() {
        // Activity.isDestroyed needs API level 17 or later.
        return getActivity() != null && isAdded() && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    @Override
    public void onClick(View v) {
        // Because these checks come first, the close button and rank link also do nothing while
        // videoInfo is null.
        if (v == null || !isActive()) {
            return;
        }
        if (videoInfo == null) {
            return;
        }
        if (v == firstShareIcon) {
            shareVideo(videoInfo, getShareIcons()[0]);
        } else if (v == secondShareIcon) {
            shareVideo(videoInfo, getShareIcons()[1]);
        } else if (v == thirdShareIcon) {
            shareVideo(videoInfo, getShareIcons()[2]);
        } else if (v == closeButton) {
            // Dismisses only while attached and a fragment manager exists.
            if (isAdded() && getFragmentManager() != null) {
                this.dismiss();
            }
        } else if (v == rankText) {
            // The rank page URL depends on the video's area.
            String url = AccountActionSdkUtil.getGameListUrl(videoInfo.area);
            ActivityAct.launchWithUrl(getActivity(), url, true);
        }
    }

    /**
     * Share types are read at the same positions as the badge icons shown in onCreateView.
     */
    private int[] getShareIcons() {
        if (null == shareMgr) {
            shareMgr = new ShareMgr(this, 512);
        }
        return shareMgr.getShareTypes();
    }

    private void shareVideo(VideoDataInfo info, int liveType) {
        if (null == info) {
            return;
        }
        if (null == shareMgr) {
            shareMgr = new ShareMgr(this, 512);
        }
        BaseShareModule.LiveShareData shareData = new BaseShareModule.LiveShareData();
        shareData.videoInfo = info;
        // Matches the code ShareMgr was created with.
        shareData.shareType = 512;
        shareData.liveType = liveType;
        shareData.showWatermark = false;
        shareMgr.shareVideo(shareData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to ShareMgr, which was given this fragment when it was created.
        super.onActivityResult(requestCode, resultCode, data);
        if (null != shareMgr) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both onDestroy and dismiss notify the listener; dismiss clears it so a single close calls onDismiss once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }
}
