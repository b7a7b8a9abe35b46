/*
 * Shows up to three reward items in a RecyclerView, each as an image with an "X" amount label, and
 * opens a description popup above an item when it is tapped. The adapter keeps at most one popup
 * in the popup field: binding any row, or a new tap, dismisses it before another is built. Where
 * the popup sits depends on the item's position: the first is start-aligned, the third end-aligned
 * and the others centred.
 */
package com.cmcm.user.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.checkin.presenter.info.RewardItem;
import com.cmcm.user.task.CheckInPopForAR;
import com.cmcm.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class CheckInAdapterForAR extends RecyclerView.Adapter {

    /**
     * The one open description popup, or null; a qualifying tap replaces it.
     */
    CheckInPopForAR popup;
    private List<RewardItem> items = new ArrayList<>();
    /**
     * When false, each bound row hides its amount label; the flag is read at bind time, so a
     * change shows after the next bind.
     */
    public boolean showCount = true;
    Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GiftViewHolder giftHolder = (GiftViewHolder) holder;

        // Any rebind closes an open popup, so a data refresh does not leave one shown over a
        // reused row.
        if (popup != null) {
            popup.dismiss();
        }

        // An empty or null list leaves the holder untouched.
        if (items == null || items.size() == 0) {
            return;
        }

        final RewardItem item = items.get(position);
        giftHolder.giftImage.displayImage(item.image, 0);
        giftHolder.giftDesc.setText("X" + item.amount);

        giftHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the context is a BaseActivity that is neither finishing
                // nor destroyed, so no popup is created for a closing screen.
                if (context == null || !(context instanceof BaseActivity)
                        || ((BaseActivity) context).isFinishing() || ((BaseActivity) context).isDestroyed()) {
                    return;
                }

                // Items without a description open no popup and leave any current popup in place.
                if (TextUtils.isEmpty(item.description)) {
                    return;
                }
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                }

                int[] location = new int[2];
                int heigth = giftHolder.itemView.getHeight();
                giftHolder.itemView.getLocationOnScreen(location);
                popup = new CheckInPopForAR(context, item.description);
                if (popup.popupWindow != null) {
                    // Measure the content to place the popup right above the clicked item
                    popup.rootView.measure(CheckInPopForAR.toMeasureSpec(popup.popupWindow.getWidth()),
                            CheckInPopForAR.toMeasureSpec(popup.popupWindow.getHeight()));
                    int measuredHeight = popup.rootView.getMeasuredHeight();
                    // Only the third-item branch uses offsetX. Example: a 300 px wide popup with
                    // the item at screen x 200 gives offsetX 100, which is then moved 25 dp to the
                    // left.
                    int offsetX = popup.rootView.getMeasuredWidth() - location[0];
                    if (position == 0) {
                        popup.rootLayout.setGravity(Gravity.START);
                        // showAsDropDown anchors below the item, so a y offset of minus popup
                        // height plus item height puts the popup's bottom at the item's top; a 120
                        // px item and an 80 px popup give an offset of -200.
                        popup.popupWindow.showAsDropDown(giftHolder.itemView, 0, -(measuredHeight + heigth));
                        return;
                    }
                    if (position == 2) {
                        popup.rootLayout.setGravity(Gravity.END);
                        popup.popupWindow.showAsDropDown(giftHolder.itemView, offsetX - DimenUtils.dpToPx(25.0F),
                                -(measuredHeight + heigth));
                        return;
                    }
                    // Any other position is centred and pulled 50 dp to the left.
                    popup.rootLayout.setGravity(Gravity.CENTER);
                    popup.popupWindow.showAsDropDown(giftHolder.itemView, -DimenUtils.dpToPx(50.0F),
                            -(measuredHeight + heigth));
                }
            }
        });

        if (showCount) {
            giftHolder.giftDesc.setVisibility(View.VISIBLE);
        } else {
            giftHolder.giftDesc.setVisibility(View.GONE);
        }
    }

    public CheckInAdapterForAR(Context context, List<RewardItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Caps the list at three rows, so items after the third are never shown.
        return items.size() > 3 ? 3 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_checkin_ar_detail, null);
        return new GiftViewHolder(view);
    }

    final class GiftViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView giftImage;
        private TextView giftDesc;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftImage = (RoundRectImageView) itemView.findViewById(R.id.checkin_ar_gifts_image);
            giftDesc = (TextView) itemView.findViewById(R.id.checkin_ar_gifts_desc);
        }
    }
}
