/*
 * Shows the rewards from a SittingRewardMsgContent as a grid, or an empty-state image when there
 * are none. bindDialogManager builds a dialog that closes on outside taps. The caller sets
 * rewardContent before showing, and onShow reads it each time the dialog appears. A non-empty
 * reward list gets a title picked by reward type and a non-scrolling grid. A missing or empty list
 * hides the list and title and shows the empty image. Each grid cell shows either a coin count or
 * a gift image with a day count.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;

import java.util.List;

/**
 * 坐席结果显示页面
 */

public class SittingResultDialog extends MemoryDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    private Context context;
    private RecyclerView resultList;
    private ImageView emptyImage;
    private TextView titleView;
    /**
     * Read in onShow, so it must be assigned before show() to take effect for that showing.
     */
    public SittingRewardMsgContent rewardContent;

    private SittingResultDialog(Context context) {
        super(context, R.style.christmasResultDialog);
        setOnShowListener(this);
        this.context = context;
    }

    public static SittingResultDialog bindDialogManager(Context context) {
        SittingResultDialog dialog = new SittingResultDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sitting_result_dialog);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (DimenUtils.dpToPx(268));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setWindowAnimations(R.style.anchor_dialog_anim);
        win.setAttributes(lp);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.tv_check).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        emptyImage = (ImageView) findViewById(R.id.result_novalue_image);
        resultList = (RecyclerView) findViewById(R.id.result_rv);
    }

    /**
     * Each view is null-checked, so this does nothing harmful before onCreate has found the views.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (resultList != null) {
            resultList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        if (emptyImage != null) {
            emptyImage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
            case R.id.tv_check:
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (rewardContent != null && rewardContent.getRewardBeanList() != null && !rewardContent.getRewardBeanList().isEmpty()) {
            updateEmptyState(false);
            // Reward type 3 picks the luck title; every other type picks the normal title.
            titleView.setText(rewardContent.getRewardType() == 3 ? R.string.sitting_title_luck : R.string.sitting_title_normal);
            final RewardAdapter adapter = new RewardAdapter();
            adapter.rewards = rewardContent.getRewardBeanList();
            // A single reward gets one column. Two or more fill rows of three; for example, five
            // rewards give a row of three and a row of two. Vertical scrolling is turned off on
            // the grid.
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), rewardContent.getRewardBeanList().size() == 1 ? 1 : 3) {
                @Override
                public final boolean canScrollVertically() {
                    return false;
                }
            };
            resultList.setAdapter(adapter);
            resultList.setLayoutManager(layoutManager);
        } else {
            updateEmptyState(true);
        }
    }

    final class RewardViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LowMemImageView iconImage;
        public TextView textView;

        public RewardViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconImage = (LowMemImageView) itemView.findViewById(R.id.item_img);
            textView = (TextView) itemView.findViewById(R.id.item_text);
        }
    }

    final class RewardAdapter extends RecyclerView.Adapter {
        List<SittingRewardMsgContent.RewardBean> rewards;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RewardViewHolder(View.inflate(ApplicationDelegate.getAppContext(), R.layout.item_reward_result, null));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            // Skips binding when the list is missing or the item at pos is null, which leaves the
            // cell's previous content in place.
            if (holder == null || rewards == null || rewards.get(pos) == null) {
                return;
            }

            SittingRewardMsgContent.RewardBean rewardBean = rewards.get(pos);
            if (rewardBean != null) {
                if (holder != null && holder instanceof RewardViewHolder) {
                    RewardViewHolder viewHolder = (RewardViewHolder) holder;
                    // bagType -100 is shown as coins: the coin icon and bagCount. Any other type
                    // shows dialogImg, with the gift drawable passed to displayImage, plus a day
                    // count.
                    if (rewardBean.bagType == -100) {
                        viewHolder.iconImage.showResource(R.drawable.coin);
                        viewHolder.textView.setText("" + rewardBean.bagCount);
                    } else {
                        viewHolder.iconImage.displayImage(rewardBean.dialogImg, R.drawable.gift);
                        // Counts whole days from countDownTime taken as seconds, rounded down:
                        // 172800 gives 2 and 90000 gives 1. Anything under 86400 gives 0, which is
                        // raised to 1 so at least one day is shown.
                        int day = (int) (rewardBean.countDownTime / (24 * 60 * 60));
                        if (day <= 0) {
                            day = 1;
                        }
                        viewHolder.textView.setText(context.getResources().getString(R.string.first_recharge_day, day));
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            return rewards != null ? rewards.size() : 0;
        }
    }

}
