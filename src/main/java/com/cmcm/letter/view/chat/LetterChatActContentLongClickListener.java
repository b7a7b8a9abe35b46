package com.cmcm.letter.view.chat;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.util.LogUtils;
import com.live.royal.R;

/**
 * Handles a long-click on a chat message: builds the action tip popup for the message type and
 * shows it above the clicked view. Always returns true, so the click counts as consumed even when
 * no popup is shown.
 */
final class LetterChatActContentLongClickListener implements LetterChatAdapter.OnLetterContentClickListener {
    final /* synthetic */ LetterChatAct this$0;

    LetterChatActContentLongClickListener(LetterChatAct this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final boolean onContentClick(View clickView, LetterChatInfo info) {
        LetterTipBuilder builder = new LetterTipBuilder(this.this$0);
        builder.clickListener = this.this$0.tipClickListener;
        builder.chatInfo = info;
        // Report entries are offered only when postionType is 1.
        boolean z = info.postionType == 1;
        if (info.type == 1 || info.type == 1048577 || info.type == 1048584) {
            LetterTipManager manager = LetterTipManager.getInstance();
            // The tip list lives in the shared LetterTipManager instance, so it is cleared before
            // refilling; otherwise entries from the previous popup would stay in the list.
            manager.tips.clear();
            manager.tips.add(LetterTipManager.createItem(1, R.string.letter_copy));
            manager.tips.add(LetterTipManager.createItem(2, R.string.letter_delete));
            if (z) {
                manager.tips.add(LetterTipManager.createItem(3, R.string.report_small));
            }
            builder.addTipItems(LetterTipManager.instance.tips);
        } else if (info.type == 5 || info.type == 1048581 || info.type == 1048592 || info.type == 1048595) {
            builder.addTipItems(LetterTipManager.getInstance().initTips(z).tips);
        } else if (info.type == 20 || info.type == 1048596) {
            builder.addTipItems(LetterTipManager.getInstance().useDeleteOnly().tips);
        } else if (info.type == 14 || info.type == 1048590) {
            LetterTipManager instance = LetterTipManager.getInstance();
            instance.tips.clear();
            if (z) {
                instance.tips.add(LetterTipManager.createItem(3, R.string.letter_report));
            }
            builder.addTipItems(LetterTipManager.instance.tips);
        } else if (info.type == 24) {
            builder.addTipItems(LetterTipManager.getInstance().useDeleteOnly().tips);
        } else {
            // Message types not listed above get no popup, but the click is still consumed.
            return true;
        }
        LetterTipViewGroup tipWrapper = new LetterTipViewGroup(builder.context);
        if (builder.context != null) {
            int size = builder.tipItems.size();
            for (int i = 0; i < size; i++) {
                LetterTipItem item = builder.tipItems.get(i);
                if (item != null) {
                    LetterTipView view = null;
                    if (item != null) {
                        view = new LetterTipView(builder.context);
                        view.setText(item.labelResId);
                        view.setTag(Integer.valueOf(item.type));
                        view.setTextColor(Color.parseColor("#FFFFFF"));
                        view.setTextSize(12.0f);
                        view.setGravity(17);
                        view.setPaddingRelative(DimenUtils.dpToPx(16.0f), 0, DimenUtils.dpToPx(16.0f), 0);
                    }
                    int background = R.drawable.letter_tip_view_bg_common;
                    // The first item takes the left-rounded background and the last the
                    // right-rounded one. A single item overrides both with the common background
                    // and centres the row.
                    if (i == 0) {
                        background = R.drawable.letter_tip_view_bg_left;
                    } else if (i == size - 1) {
                        background = R.drawable.letter_tip_view_bg_right;
                    }
                    if (size == 1) {
                        background = R.drawable.letter_tip_view_bg_common;
                        tipWrapper.setGravity(17);
                    }
                    view.setBackgroundResource(background);
                    LinearLayout.LayoutParams focusParams = new LinearLayout.LayoutParams(-2, LetterTipView.SIZE);
                    // A 1dp start margin between items, but not before the first, makes the
                    // divider gap.
                    if (i != 0) {
                        focusParams.setMarginStart(DimenUtils.dpToPx(1.0f));
                    }
                    view.setOnClickListener(new LetterTipBuilder.TipItemClickListener(builder, item));
                    tipWrapper.addView(view, focusParams);
                }
            }
        }
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout root = new LinearLayout(this.this$0);
        root.setOrientation(1);
        root.addView(tipWrapper, rootParams);
        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        int clickViewWidth = clickView.getMeasuredWidth();
        clickView.getMeasuredHeight();
        int screenWidth = DimenUtils.getScreenWidth();
        int[] position = new int[2];
        clickView.getLocationOnScreen(position);
        int itemX = position[0];
        int itemY = position[1];
        int popX = itemX;
        int arrowOffset = 0;
        // The popup sits one tip height plus 12dp above the top of the clicked view.
        int popY = (itemY - LetterTipView.SIZE) - DimenUtils.dpToPx(12.0f);
        // Centre the popup over the item when it fits, otherwise shift the arrow towards the item
        if (this.this$0.maxTipWidth <= clickViewWidth) {
            arrowOffset = this.this$0.maxTipWidth / 2;
            popX = itemX + ((clickViewWidth - this.this$0.maxTipWidth) / 2);
        } else {
            int remainWidth = screenWidth - itemX;
            if (remainWidth >= this.this$0.maxTipWidth) {
                arrowOffset = clickViewWidth / 2;
            } else {
                arrowOffset = this.this$0.maxTipWidth - (remainWidth - (clickViewWidth / 2));
            }
        }
        arrowLayoutParams.setMarginStart(arrowOffset);
        ImageView arrowIcon = new ImageView(this.this$0);
        arrowIcon.setImageResource(R.mipmap.live_message_copy_icon);
        arrowIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // These delete-only and report-only types place the arrow centred, without the computed
        // offset.
        if (info.type == 20 || info.type == 1048596 || info.type == 24 || info.type == 14 || info.type == 1048590) {
            root.addView(arrowIcon);
            root.setGravity(1);
        } else {
            root.addView(arrowIcon, arrowLayoutParams);
        }
        this.this$0.popupWindow = new PopupWindow(root, -2, -2, true);
        // A background drawable is set so that outside touches, enabled next, can dismiss the
        // popup.
        this.this$0.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.this$0.popupWindow.setTouchable(true);
        this.this$0.popupWindow.setOutsideTouchable(true);
        this.this$0.popupWindow.setFocusable(false);
        this.this$0.popupWindow.update();
        this.this$0.popupWindow.setOnDismissListener(new LetterChatActTipPopupDismissListener(this));
        new StringBuilder("x = ").append(itemX).append(" y = ").append(itemY);
        LogUtils.log();
        // The gravity value is top|start, so popX and popY are absolute screen coordinates,
        // matching getLocationOnScreen.
        this.this$0.popupWindow.showAtLocation(clickView, 8388659, popX, popY);
        // The first argument is 1 when userType is 4 and 2 otherwise.
        LetterChatAct.reportClearMessageClick(this.this$0.userInfo.userType == 4 ? 1 : 2, 0, 1);
        return true;
    }
}
