/*
 * Shows the outcome of opening a box: the diamonds won or an empty-box message, the video owner's
 * face and name, and links that open the grab history or sponsor page in a
 * LeaderBoardBoxHistoryDialog. Labels depend on whether the signed-in account owns the video.
 * Building the content and tapping a history link or the support button are reported through
 * reportBonus with actions 2, 3 and 4.
 */
package com.torrovex.cmvideo.chat.leaderboard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.treasurebox.TreasureboxManager;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.bonus.BonusReport;

public class LeaderBoardBoxResultDialog extends GameBaseDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    private ImageView closeButton;
    private AsyncCircleImageView headIcon;
    private TextView broadcasterNameView;
    private TextView grabCoinView;
    private TextView emptyCoinView;
    private TextView grabNameListView;
    private TextView grabListView;
    private TextView grabWinnerView;
    private TextView thanksNameView;
    private TextView supportView;
    private View contentLayout;
    private View bottomLayout;


    private VideoDataInfo videoDataInfo;
    private BoxOpenResult boxOpenResult;
    private OnSupportClickListener supportClickListener;
    /**
     * Holds the latest history dialog opened from here; each link tap replaces it.
     */
    private LeaderBoardBoxHistoryDialog historyDialog;

    private Object extraObject;
    private LeaderBoardInfo leaderBoardInfo;
    private Context context;

    private LeaderBoardBoxResultDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static LeaderBoardBoxResultDialog create(BoxOpenResult boxOpenResult, VideoDataInfo videoDataInfo, Context context, Object extraObject, OnSupportClickListener listener, LeaderBoardInfo leaderBoardInfo) {
        LeaderBoardBoxResultDialog dialog = new LeaderBoardBoxResultDialog(context, R.style.christmasResultDialog);
        dialog.boxOpenResult = boxOpenResult;
        dialog.videoDataInfo = videoDataInfo;
        dialog.leaderBoardInfo = leaderBoardInfo;
        dialog.extraObject = extraObject;
        dialog.supportClickListener = listener;
        // Unlike the grab dialog, this one can be closed with back.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_leaderboard_box_result);

        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        headIcon = (AsyncCircleImageView) findViewById(R.id.head_icon);
        broadcasterNameView = (TextView) findViewById(R.id.broadcaster_name_tv);
        grabCoinView = (TextView) findViewById(R.id.grab_coin_tv);
        contentLayout = findViewById(R.id.content_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        emptyCoinView = (TextView) findViewById(R.id.empty_coin_tv);

        grabNameListView = (TextView) findViewById(R.id.link_grab_name_list_tv);
        grabNameListView.setOnClickListener(this);
        grabListView = (TextView) findViewById(R.id.link_grab_list_tv);
        // setFlags replaces every paint flag, so anti-aliasing has to be turned back on after it.
        grabListView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        grabListView.getPaint().setAntiAlias(true); //抗锯齿

        grabListView.setOnClickListener(this);
        grabWinnerView = (TextView) findViewById(R.id.link_grab__winner);

        grabWinnerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        grabWinnerView.getPaint().setAntiAlias(true); //抗锯齿

        grabWinnerView.setOnClickListener(this);
        thanksNameView = (TextView) findViewById(R.id.thanks_name_tv);
        supportView = (TextView) findViewById(R.id.support_tv);

        supportView.setOnClickListener(this);
        //动画
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.LeaderBoardBoxResultDialog);
        }

        if (boxOpenResult != null) {
            // A getDiamondNum of 0, which is also what a reply without get_diamond_num parses to,
            // selects the empty layout with the winner link; any other value shows the amount, so
            // 5 reads "+5".
            if (boxOpenResult.getDiamondNum == 0) {
                //没抢到钱
                emptyCoinView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);

                grabWinnerView.setVisibility(View.VISIBLE);
            } else {
                //抢到钱
                emptyCoinView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                grabWinnerView.setVisibility(View.GONE);
                grabCoinView.setText("+" + String.valueOf(boxOpenResult.getDiamondNum));
            }
        }

        if (TextUtils.isEmpty(boxOpenResult.sponsorLink)) {
            // INVISIBLE rather than GONE keeps the link's space in the layout.
            grabNameListView.setVisibility(View.INVISIBLE);
        } else {
            // The sponsor nickname fills the format argument of the bonus_name_title string.
            grabNameListView.setText(String.format(context.getResources().getString(R.string.bonus_name_title), boxOpenResult.sponsorNickname));
            grabNameListView.setVisibility(View.VISIBLE);
        }

        // An empty link hides the winner link even in the empty-box case that showed it above.
        if (TextUtils.isEmpty(boxOpenResult.link)) {
            grabWinnerView.setVisibility(View.INVISIBLE);
        }

        //设置head和名字
        if (videoDataInfo != null) {
            headIcon.loadImage(videoDataInfo.uface, R.drawable.default_icon);
            broadcasterNameView.setText(videoDataInfo.uname);
        }

        //设置副标题
        if (isBroadcaster()) {
            // The owner gets an OK label and the broadcaster description; anyone else gets the
            // support button label.
            thanksNameView.setText(ApplicationDelegate.getContext().getString(R.string.rank_box_result_broadcaster_desc));
            supportView.setText(ApplicationDelegate.getContext().getString(R.string.ok));
        } else {
            thanksNameView.setText(ApplicationDelegate.getContext().getString(R.string.rank_box_result_audience_desc));
            supportView.setText(ApplicationDelegate.getContext().getString(R.string.rank_box_result_support_btn));
        }
        // Reports action 2 each time the content is built.
        reportBonus(2);
    }

    /**
     * Compares the signed-in account id with the video owner's id; with no videoDataInfo the user
     * counts as audience.
     */
    private boolean isBroadcaster() {
        return (videoDataInfo != null) && TextUtils.equals(AccountManager.getInstance().getUserId(), videoDataInfo.userId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btn_close) {
            dismiss();
            return;
        }

        // The grab-list link and the winner link both open the box history and report action 3.
        if (id == R.id.link_grab_list_tv) {
            showLinkHistory();
            reportBonus(3);
            return;
        }

        if (id == R.id.support_tv) {

            // Only a non-owner clears the manager's box cache and fires the support listener; the
            // owner just reports and closes.
            if (!isBroadcaster()) {
                if (extraObject != null && extraObject instanceof TreasureboxManager) {
                    ((TreasureboxManager)extraObject).clearBoxCache2();
                }

                if (supportClickListener != null) {
                    supportClickListener.onSupportClick();
                }
            }

            // Reported before dismiss, with action 4 for both roles.
            reportBonus(4);

            dismiss();
            return;
        }

        if (id == R.id.link_grab_name_list_tv) {
            if (context != null && boxOpenResult != null && !TextUtils.isEmpty(boxOpenResult.sponsorLink)) {
                // Opened with isBonusRecord true so it shows the bonus record title; this link is
                // not reported.
                historyDialog = new LeaderBoardBoxHistoryDialog(context, boxOpenResult.sponsorLink, true);
                historyDialog.show();
            }
            return;
        }
        if (id == R.id.link_grab__winner) {
            showLinkHistory();
            reportBonus(3);
            return;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (boxOpenResult == null || videoDataInfo == null) {
            dismiss();
        }
    }

    /**
     * Opens boxOpenResult.link with the grab history title; does nothing without a context, a
     * result or a link.
     */
    private void showLinkHistory() {
        if (context != null && boxOpenResult != null && !TextUtils.isEmpty(boxOpenResult.link)) {
            historyDialog = new LeaderBoardBoxHistoryDialog(context, boxOpenResult.link, false);
            historyDialog.show();
        }
    }

    /**
     * Maps the leaderboard's rankType to a report type: 1 gives 4, 2 gives 5, any other value or a
     * missing leaderBoardInfo gives 2; the role is 1 for the owner and 2 otherwise. For an
     * audience tap on a history link with rankType 2 the call is reportClickDetail(vid, 2, boxId,
     * getDiamondNum, 5, 3, 0). Nothing is reported without videoDataInfo or a result.
     */
    private void reportBonus(int action) {
        if ((videoDataInfo == null) || (boxOpenResult == null)) {
            return;
        }

        int rankType;
        if (leaderBoardInfo != null) {
            if (leaderBoardInfo.rankType == 1) {
                rankType = 4;
            } else if (leaderBoardInfo.rankType == 2) {
                rankType = 5;
            } else {
                rankType = 2;
            }
        } else {
            rankType = 2;
        }

        BonusReport.reportClickDetail(videoDataInfo.vid, isBroadcaster() ? 1 : 2,
                boxOpenResult.boxId, boxOpenResult.getDiamondNum,
                rankType, action, 0);
    }
}
