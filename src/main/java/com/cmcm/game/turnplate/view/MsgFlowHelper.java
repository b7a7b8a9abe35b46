/*
 * Builds a chat line from a prefix and a gift-win message by replacing placeholder tokens. Image
 * tokens become their image URLs and text tokens become their values, each in list order, and a
 * SpecialItem records the range of every replacement. createSpannable then colors the text ranges
 * and covers the image ranges with an icon span that is replaced when the remote image loads.
 */
package com.cmcm.game.turnplate.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.turnplate.msg.PlateWinGiftMsgContent;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.guardin.MyImageSpan;

import java.util.ArrayList;
import java.util.List;

public class MsgFlowHelper {

    private List<SpecialItem> items = new ArrayList<>();
    private String message = "";
    private int index = 0;
    private int highlightColor = Color.parseColor("#FF774B");
    private int giftIconRes = R.drawable.pkgame_chatbutton_gift;

    /**
     * Image tokens are replaced before text tokens. Each loop takes the leftmost remaining token
     * and stops once tokens or values run out, so extra tokens stay in the text and extra values
     * are ignored. An empty token or an empty value list skips that pass.
     */
    public MsgFlowHelper(PlateWinGiftMsgContent content, String prefix) {
        message = prefix + content.mMessage;
        if (!TextUtils.isEmpty(content.mImageHolder)) {
            if (content.mImageHolderList.size() > 0) {
                while (message.contains(content.mImageHolder) && index < content.mImageHolderList.size()) {
                    SpecialItem specialItem = new SpecialItem();
                    specialItem.type = 0;
                    specialItem.imageUrl = content.mImageHolderList.get(index);
                    specialItem.start = message.indexOf(content.mImageHolder);
                    message = message.substring(0, specialItem.start) + content.mImageHolderList.get(index)
                            + message.substring(specialItem.start + content.mImageHolder.length());
                    specialItem.end = specialItem.start + content.mImageHolderList.get(index).length();
                    index ++;
                    items.add(specialItem);
                }
            }
        }
        // The counter is reset so the text pass starts from the first value of its own list.
        index = 0;
        if (!TextUtils.isEmpty(content.mTextHolder)) {
            if (content.mTextHolderList.size() > 0) {
                while (message.contains(content.mTextHolder) && index < content.mTextHolderList.size()) {
                    SpecialItem specialItem = new SpecialItem();
                    specialItem.type = 1;
                    specialItem.start = message.indexOf(content.mTextHolder);
                    message = message.substring(0, specialItem.start) + content.mTextHolderList.get(index)
                            + message.substring(specialItem.start + content.mTextHolder.length());
                    specialItem.end = specialItem.start + content.mTextHolderList.get(index).length();
                    // Replacing a token moves every later offset by the difference in length. With
                    // prefix "A:" and message "{txt} got {img}", the image "u" first lands at 12
                    // to 13 in "A:{txt} got u". Replacing "{txt}" with "Bob" then gives a delta of
                    // -2, which moves that item to 10 to 11 in "A:Bob got u".
                    int delta = content.mTextHolderList.get(index).length() - content.mTextHolder.length();
                    for (SpecialItem item : items) {
                        if (item.start > specialItem.start) {
                            item.start += delta;
                            item.end += delta;
                        }
                    }
                    index ++;
                    items.add(specialItem);
                }
            }
        }
    }

    public final SpannableString createSpannable(int size) {
        final SpannableString spannable = new SpannableString(message);

        for (int i = 0; i < items.size(); i ++) {
            SpecialItem specialItem = items.get(i);
            if (specialItem.type == 1) {
                spannable.setSpan(new ForegroundColorSpan(highlightColor), specialItem.start, specialItem.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        for (int i = 0; i < items.size(); i ++) {
            final SpecialItem specialItem = items.get(i);
            if (specialItem.type == 0) {
                final Bitmap bitmap = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), giftIconRes);
                // Each image range first gets the bundled gift icon, decoded again for every item,
                // so an image shows before the remote one arrives.
                spannable.setSpan(new MyImageSpan(
                        ApplicationDelegate.getApplication().getApplicationContext(),
                        bitmap), specialItem.start, specialItem.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                CommonsSDK.loadImageScaled(specialItem.imageUrl, ImageView.ScaleType.CENTER_CROP,
                        DimenUtils.dpToPx(size), DimenUtils.dpToPx(size), new ImageUtils.LoadImageCallback() {
                    @Override
                    public final void onLoaded(String uri, View view, Bitmap bitmap) {
                        // The loaded bitmap, scaled to a square of size dp, is set as a new span
                        // over the same range of the spannable already returned to the caller. A
                        // failed load leaves the icon in place.
                        spannable.setSpan(new MyImageSpan(
                                ApplicationDelegate.getApplication().getApplicationContext(),
                                bitmap), specialItem.start, specialItem.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    @Override
                    public final void onLoadFailed(String uri, View view, FailReason result) {

                    }
                });

            }
        }

        return spannable;
    }

    /**
     * Describes one replacement in message, with start inclusive and end exclusive to match the
     * span flags; imageUrl is set only for image items.
     */
    public static class SpecialItem {
        /**
         * 0 表示图片，1表示文案
         */
        public int type;
        public int start;
        public int end;
        public String imageUrl;
    }



}
