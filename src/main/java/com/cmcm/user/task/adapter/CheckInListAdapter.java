/*
 * Renders a row of check-in days, marks days before currentDay as done and highlights the current
 * day with a rotating light. Tapping the current day or a later one shows a gift popup with up to
 * three rewards. updateItems sets the items and the current day together and rebinds every row,
 * and currentDay is read both while binding and inside click handlers. The adapter keeps one gift
 * popup and one rotation animator and replaces each instead of stacking them. A tap that gets past
 * its checks also sends a report through CheckInReport.
 */
package com.cmcm.user.task.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.checkin.CheckInReport;
import com.cmcm.user.checkin.presenter.info.CheckInItem;
import com.cmcm.user.checkin.presenter.info.RewardItem;
import com.cmcm.user.task.CheckInGiftsPopupWindow;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageView;

import java.util.ArrayList;
import java.util.List;

public class CheckInListAdapter extends RecyclerView.Adapter {

    /**
     * The one shown gift popup; each bind and each qualifying tap dismisses it first.
     */
    CheckInGiftsPopupWindow giftPopup;
    /**
     * Zero-based index of today's item; marking and clicks act only when it is between 0 and 6.
     */
    int currentDay = 1;
    private List<CheckInItem> items = new ArrayList<>();
    Context context;
    /**
     * Public and kept across binds; binding the current day cancels the old animator before
     * starting a new one.
     */
    public ObjectAnimator rotateAnimator;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final CheckInItem item = items.get(position);

        // The last item gets a row 131 dp wide, and every other item gets 61 dp.
        if (position == getItemCount() - 1) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DimenUtils.dpToPx(131.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            itemHolder.root.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DimenUtils.dpToPx(61.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            itemHolder.root.setLayoutParams(layoutParams);
        }

        // Resets every state-dependent view first, because rows are reused and a row that showed a
        // done or current day may now hold another day.
        itemHolder.light.setVisibility(View.GONE);
        itemHolder.check.setVisibility(View.GONE);
        itemHolder.root.setSelected(false);
        itemHolder.title.setBackground(null);
        itemHolder.title.setEnabled(false);
        itemHolder.desc.setEnabled(false);
        itemHolder.shadow.setVisibility(View.GONE);
        // Outside 0 to 6 no day is marked and the title text is left as it was.
        if (currentDay >= 0 && currentDay < 7) {

            // Days before today are done. Example: currentDay 3 marks positions 0, 1 and 2 with a
            // shadow and a check, and highlights position 3.
            if (position <= currentDay - 1) {
                itemHolder.shadow.setVisibility(View.VISIBLE);
                itemHolder.check.setVisibility(View.VISIBLE);
            } else {
                itemHolder.shadow.setVisibility(View.GONE);
            }

            if (position == currentDay) {
                itemHolder.light.setVisibility(View.VISIBLE);
                itemHolder.title.setBackgroundResource(R.drawable.bg_check_in_title);
                itemHolder.root.setSelected(true);
                itemHolder.title.setEnabled(true);
                itemHolder.desc.setEnabled(true);
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
                // One full turn every 16 seconds, at a linear speed, repeating until it is
                // cancelled.
                rotateAnimator = ObjectAnimator.ofFloat(itemHolder.light, "rotation", 0f, 359f);
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setDuration(16000);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.start();
            }
            // The title is looked up by name from the one-based day; for example, position 2 reads
            // the string named check_in_day_3.
            final String name = "check_in_day_" + (position + 1);
            int resourceId = ApplicationDelegate.getContext().getResources().getIdentifier(name,
                    "string", ApplicationDelegate.getContext().getPackageName());
            itemHolder.title.setText(resourceId);
        }

        itemHolder.image.displayImage(item.image, 0);
        itemHolder.desc.setText(item.message);

        // Rebinding closes the open gift popup.
        if (giftPopup != null) {
            giftPopup.dismiss();
        }

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (context == null || !(context instanceof BaseActivity)
                        || ((BaseActivity) context).isFinishing() || ((BaseActivity) context).isDestroyed()) {
                    return;
                }

                // currentDay is read at tap time, so a day update after binding also applies to
                // this click.
                if (currentDay < 0 || currentDay >= 7) {
                    return;
                }
                // Past days do nothing when tapped; today and later days open the popup.
                if (position < currentDay) {
                    return;
                }

                int[] location = new int[2];
                int heigth = itemHolder.itemView.getHeight();
                itemHolder.itemView.getLocationOnScreen(location);
                // Days with no rewards open no popup and send no report.
                if (item.rewards == null || item.rewards.isEmpty()) {
                    return;
                }
                if (giftPopup != null) {
                    giftPopup.dismiss();
                }
                giftPopup = new CheckInGiftsPopupWindow(context);
                if (item != null && item.rewards != null && !item.rewards.isEmpty()) {
                    ArrayList<RewardItem> rewards = item.rewards;
                    // The popup has three gift slots; unused ones are hidden
                    for (int i = 0; i < rewards.size() && i != 3; i++) {
                        // Slot i shows reward i's amount after an "X", and its image.
                        giftPopup.descs[i].setText("X" + rewards.get(i).amount);
                        giftPopup.images[i].displayImage(rewards.get(i).image, 0);
                    }
                    // With two rewards one slot is hidden; with three, none are.
                    giftPopup.hideImages(3 - rewards.size());
                }
                if (giftPopup.popupWindow != null) {
                    // Measure the content to place the popup right above the clicked item
                    giftPopup.rootView.measure(CheckInGiftsPopupWindow.toMeasureSpec(giftPopup.popupWindow.getWidth()),
                            CheckInGiftsPopupWindow.toMeasureSpec(giftPopup.popupWindow.getHeight()));
                    int measuredHeight = giftPopup.rootView.getMeasuredHeight();
                    // Used only for position 3: the measured popup width minus the item's screen
                    // x, then shifted 10 dp to the left.
                    int offsetX = giftPopup.rootView.getMeasuredWidth() - location[0];
                    // Horizontal placement by position: 0 and 4 are start-aligned at the item's
                    // edge, 3 and 6 are end-aligned, and all others are centred and moved 56 dp
                    // left. The y offset of minus popup height plus item height lifts the popup's
                    // bottom to the item's top.
                    if (position == 0 || position == 4) {
                        giftPopup.rootLayout.setGravity(Gravity.START);
                        giftPopup.popupWindow.showAsDropDown(itemHolder.itemView, 0, -(measuredHeight + heigth));
                    } else if (position == 3) {
                        giftPopup.rootLayout.setGravity(Gravity.END);
                        giftPopup.popupWindow.showAsDropDown(itemHolder.itemView, offsetX - DimenUtils.dpToPx(10.0F),
                                -(measuredHeight + heigth));
                    } else if (position == 6) {
                        giftPopup.rootLayout.setGravity(Gravity.END);
                        giftPopup.popupWindow.showAsDropDown(itemHolder.itemView, -DimenUtils.dpToPx(44.0F),
                                -(measuredHeight + heigth));
                    } else {
                        giftPopup.rootLayout.setGravity(Gravity.CENTER);
                        giftPopup.popupWindow.showAsDropDown(itemHolder.itemView, -DimenUtils.dpToPx(56.0F),
                                -(measuredHeight + heigth));
                    }
                }

                // Reports the tap with the one-based current day and the one-based tapped
                // position, whether or not popupWindow was null.
                CheckInReport.reportTaskDetail(currentDay + 1, 4, 4, position + 1);
            }
        });
    }

    public CheckInListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_check_in_list, null);
        return new ItemViewHolder(view);
    }

    /**
     * Replaces the list and the current day together, then rebinds all rows, which rebuilds the
     * animator for the new day.
     */
    public final void updateItems(List<CheckInItem> items, int day) {
        this.items = items;
        this.currentDay = day;
        notifyDataSetChanged();
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout root;
        private TextView title;
        private LowMemImageView image;
        private TextView desc;
        private ImageView shadow;
        private ServerImageView light;
        private ServerImageView check;

        public ItemViewHolder(View itemView) {
            super(itemView);
            root = (ConstraintLayout) itemView.findViewById(R.id.check_in_list_root);
            title = (TextView) itemView.findViewById(R.id.check_in_list_title);
            image = (LowMemImageView) itemView.findViewById(R.id.check_in_list_img);
            desc = (TextView) itemView.findViewById(R.id.check_in_list_desc);
            shadow = (ImageView) itemView.findViewById(R.id.check_in_list_shadow);
            light = (ServerImageView) itemView.findViewById(R.id.check_in_light);
            check = (ServerImageView) itemView.findViewById(R.id.check_in_list_check);
        }
    }
}
