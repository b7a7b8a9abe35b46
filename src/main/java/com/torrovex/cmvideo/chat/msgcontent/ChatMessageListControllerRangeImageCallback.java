/*
 * Image-load callback that lays a loaded bitmap over a fixed range of a prepared
 * SpannableStringBuilder as a CenteredImageSpan, then shows the builder in the TextView. The
 * builder and range are supplied when the load starts. Failures do nothing, leaving whatever text
 * the view already has.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CenteredImageSpan;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

final class ChatMessageListControllerRangeImageCallback implements ImageUtils.LoadImageCallback {
    final ChatMessageListController controller;
    final int end;
    final SpannableStringBuilder builder;
    final int start;
    final TextView textView;

    ChatMessageListControllerRangeImageCallback(ChatMessageListController controller, SpannableStringBuilder spannableStringBuilder, int i, int i2, TextView textView) {
        this.controller = controller;
        this.builder = spannableStringBuilder;
        this.start = i;
        this.end = i2;
        this.textView = textView;
    }

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
        CenteredImageSpan imageSpan = new CenteredImageSpan(ApplicationDelegate.getContext(), loadedImage, 0);
        // The shared builder itself is changed, so spans set earlier on it stay and the whole text
        // is shown again. start and end must lie within the builder, or setSpan throws.
        this.builder.setSpan(imageSpan, this.start, this.end, 17);
        this.textView.setText(this.builder);
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
    }
}
