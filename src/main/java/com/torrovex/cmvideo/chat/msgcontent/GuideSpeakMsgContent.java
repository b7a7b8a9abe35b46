/*
 * Builds a styled guide line once, at construction, from caller text. It puts a speak icon in
 * front and a smaller arrow after the text, and getContent returns it.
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
public class GuideSpeakMsgContent extends CMBaseMsgContent {
    private SpannableString text;

    public GuideSpeakMsgContent(String content) {
        buildText(content);
    }

    // '^' and '_' are placeholders that get replaced by image spans
    private void buildText(String content) {
        // For "hi" this gives "^ hi_": the icon covers index 0, the space keeps it off the text,
        // and the arrow covers index 4. A null argument becomes the text "null".
        content = "^ " + content + "_";
        Bitmap imgBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.ic_speak_white);
        Drawable imgDrawable = new BitmapDrawable(imgBmp);
        imgDrawable.setBounds(0, 0, DimenUtils.dpToPx(16.0F), DimenUtils.dpToPx(16.0F));
        text = new SpannableString(content);
        text.setSpan(new MyImageSpan(imgDrawable), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // An underscore in the caller's text comes before the trailing one, so the arrow would
        // replace that character instead.
        int index = content.indexOf("_");
        Bitmap arrowImageBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.ic_arrow_right_white);
        Drawable arrowImgbal = new BitmapDrawable(arrowImageBmp);
        arrowImgbal.setBounds(0, 0, DimenUtils.dpToPx(12.0F), DimenUtils.dpToPx(12.0F));
        text.setSpan(new MyImageSpan(arrowImgbal), index, index + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableString getContent() {
        return text;
    }
}
