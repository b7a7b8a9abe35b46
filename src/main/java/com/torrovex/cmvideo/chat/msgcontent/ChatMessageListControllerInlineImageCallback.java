/*
 * Image-load callback that inserts a loaded bitmap into a TextView's text as a MyImageSpan. It
 * places the image on the first double space in the text the view shows when the load finishes, so
 * the text must already hold that placeholder. Failed loads leave the text unchanged.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.user.guardin.MyImageSpan;

final class ChatMessageListControllerInlineImageCallback implements ImageUtils.LoadImageCallback {
    final ChatMessageListController controller;
    final TextView textView;

    ChatMessageListControllerInlineImageCallback(ChatMessageListController controller, TextView textView) {
        this.controller = controller;
        this.textView = textView;
    }

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
        MyImageSpan span = new MyImageSpan(ApplicationDelegate.getContext().getApplicationContext(), loadedImage);
        // The image replaces the first character of the double-space placeholder.
        int androidIndex = this.textView.getText().toString().indexOf("  ");
        // If the current text has no double space, the bitmap is dropped and the text stays as it
        // is.
        if (androidIndex != -1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(this.textView.getText());
            // The span covers one character, so in "a  b" (index 1) it replaces the first space
            // and the second remains. Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
            builder.setSpan(span, androidIndex, androidIndex + 1, 17);
            this.textView.setText(builder);
        }
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
    }
}
