/*
 * Builds a styled send-gift guide line once, at construction, from a string resource. It has a
 * heart icon at the start and an arrow image at the end, and getContent returns it.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.guardin.MyImageSpan;
import com.calvatra.immsgmodel.CMBaseMsgContent;

@SuppressLint("ParcelCreator")
public class GuideSendGiftMsgContent extends CMBaseMsgContent {
    private SpannableString text;

    public GuideSendGiftMsgContent() {
        buildText();
    }

    // '^' and '_' are placeholders that get replaced by image spans
    private void buildText() {
        // The added space keeps the arrow apart from the text. With a resource text of "Send",
        // content is "^Send _": the heart covers index 0 and the arrow index 6.
        String content = "^" + ApplicationDelegate.getContext().getString(R.string.new_user_guide_send_gift) + " _";
        Bitmap imgBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.icon_heart_white);
        Drawable imgDrawable = new BitmapDrawable(imgBmp);
        imgDrawable.setBounds(0, 0, DimenUtils.dpToPx(16.0F), DimenUtils.dpToPx(16.0F));
        text = new SpannableString(content);
        text.setSpan(new MyImageSpan(imgDrawable), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // If the resource text contains an underscore, indexOf finds it first and the arrow
        // replaces that character instead of the trailing one.
        int index = content.indexOf("_");
        Bitmap arrowImageBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.constel_arrow);
        Drawable arrowImgbal = new BitmapDrawable(arrowImageBmp);
        arrowImgbal.setBounds(0, 0, DimenUtils.dpToPx(16.0F), DimenUtils.dpToPx(16.0F));
        text.setSpan(new MyImageSpan(arrowImgbal), index, index + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableString getContent() {
        return text;
    }
}
