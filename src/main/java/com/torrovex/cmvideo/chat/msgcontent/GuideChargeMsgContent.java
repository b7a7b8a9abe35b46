/*
 * Builds a styled line of guide text once, at construction, for one of two types. The line has an
 * icon image at the start and a coin image inside the text. The text comes from a string resource
 * formatted with "1_" and is returned by getContent. Nothing here writes it to JSON or a parcel.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.cm.common.common.DimenUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.guardin.MyImageSpan;
import com.calvatra.immsgmodel.CMBaseMsgContent;

@SuppressLint("ParcelCreator")
public class GuideChargeMsgContent extends CMBaseMsgContent {
    private SpannableString text;

    private int type;

    /**
     * The application context must already be available here, because buildText loads string and
     * drawable resources right away.
     */
    public GuideChargeMsgContent(int type) {
        this.type = type;
        buildText();
    }

    // '^' and '_' are placeholders that get replaced by image spans
    private void buildText() {
        String content;
        Drawable imgDrawable;
        // Type 1 uses the first resource and the heart icon. Every other value, including 0, takes
        // the second resource and the anchor icon.
        if (this.type == 1) {
            content = "^" + ApplicationDelegate.getContext().getString(R.string.guide_first_charge_1, "1_");
            Bitmap imgBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.icon_heart_white);
            imgDrawable = new BitmapDrawable(imgBmp);
        } else {
            content = "^" + ApplicationDelegate.getContext().getString(R.string.guide_first_charge_2, "1_");
            Bitmap imgBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.icon_anchor_white);
            imgDrawable = new BitmapDrawable(imgBmp);
        }

        imgDrawable.setBounds(0, 0, DimenUtils.dpToPx(16.0F), DimenUtils.dpToPx(16.0F));
        text = new SpannableString(content);
        text.setSpan(new MyImageSpan(imgDrawable), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first underscore in the formatted text marks the coin. If the resource drops the
        // format argument and has no underscore, indexOf returns -1 and setSpan rejects that
        // range. If the resource text has an underscore before the argument, the coin lands there
        // instead.
        int index = content.indexOf("_");
        Bitmap arrowImageBmp = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.task_coins);
        Drawable arrowImgbal = new BitmapDrawable(arrowImageBmp);
        arrowImgbal.setBounds(0, 0, DimenUtils.dpToPx(16.0F), DimenUtils.dpToPx(16.0F));
        text.setSpan(new MyImageSpan(arrowImgbal), index, index + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableString getContent() {
        return text;
    }

    public int getType() {
        return this.type;
    }
}
