/*
 * Shows text whose links get a custom look and safe touch handling. After inflation every URLSpan
 * in the text is replaced by a span that draws without underline, plus black foreground and bold
 * spans over the same range. Clicking a link opens it through URLSpan and then runs the same
 * replacement again on the clicked view. Touches go through a LinkMovementMethod subclass that
 * reports any exception as a handled event.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.live.royal.R;

public class PolicyView extends TextView {

    /**
     * Swallows exceptions thrown while handling touches on links.
     */
    final class SafeLinkMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
            try {
                return super.onTouchEvent(widget, spannable, event);
            } catch (Exception e) {
                // Returning true marks the touch as consumed, so the exception is dropped instead
                // of reaching the caller.
                return true;
            }
        }
    }

    final class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public final void onClick(View widget) {
            // URLSpan.onClick opens the URL with an ACTION_VIEW intent; the spans are then
            // rebuilt, and since these spans are URLSpans too, each is replaced by a fresh one.
            super.onClick(widget);

            if (widget instanceof TextView) {
                replaceUrlSpans((TextView)widget);
            }
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Underline is turned off after the base class sets link styling, so this setting
            // wins.
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.registe_policy_url_color));
        }

    }

    protected PolicyView() {
        super(null);
    }

    public PolicyView(Context context) {
        super(context);
    }

    public PolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after inflation so text set in XML is already present; the movement method is
        // needed for link clicks to reach the spans.
        replaceUrlSpans(this);

        setMovementMethod(new SafeLinkMovementMethod());
    }

    private void replaceUrlSpans(TextView tv) {
        if (null == tv) {
            return;
        }

        CharSequence text = tv.getText();
        // The text is copied into a SpannableString; plain text without URLSpans passes through
        // unchanged.
        SpannableString newSpanableText = new SpannableString(text);
        URLSpan[] urlSpans = newSpanableText.getSpans(0, newSpanableText.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = newSpanableText.getSpanStart(span);
            int end = newSpanableText.getSpanEnd(span);
            newSpanableText.removeSpan(span);
            newSpanableText.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
            // 0xff000000 is opaque black in ARGB; the color and bold spans cover exactly the link
            // range.
            newSpanableText.setSpan(new ForegroundColorSpan(0xff000000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newSpanableText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(newSpanableText);
    }
}
