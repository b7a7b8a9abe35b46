/*
 * Builds styled, clickable comment and reply text for a TextView, and sums the heights of a
 * ListView's children. The two bind methods join fields of a CommentBO into one string and place
 * Clickable spans over index ranges computed from the piece lengths. They then add color, bold and
 * image spans, set the text, and install LinkMovementMethod so taps reach the spans. Clickable
 * forwards a tap to the View.OnClickListener it wraps and drops the underline. getListViewHeight
 * reads only children that are already attached and measured.
 */
package com.cmcm.dynamic.view.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.util.UserUtils;

public class ViewUtils {

    // theme 2: dark text, theme 1: white text
    public static void bindCommentSpans(@NonNull TextView textView, @NonNull CommentBO data, int theme, @Nullable View.OnClickListener listenerAvator,
                                        @Nullable View.OnClickListener listnerAtTarget, @Nullable View.OnClickListener listenerContent) {

        // Null input returns before anything is touched, even the movement method, despite the
        // @NonNull annotations.
        if (textView == null || data == null) {
            return;
        }
        textView.setTextDirection(3);
        SpannableString spanText = null;
        // The name and the @ name need separate StyleSpan objects, because setting the same span
        // object again on a Spannable moves its range rather than adding a second one.
        StyleSpan usernameSs = new StyleSpan(Typeface.BOLD);
        StyleSpan atUsernameSs = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan whitFcs = new ForegroundColorSpan(Color.parseColor("#FFFFFFFF"));
        ForegroundColorSpan blackFcs = new ForegroundColorSpan(Color.parseColor("#FF333333"));
        ForegroundColorSpan blueFcs = new ForegroundColorSpan(Color.parseColor("#FF6BA4FF"));
        // The ImageSpan covers the likeCount digits, so those characters are drawn as the level
        // icon that UserUtils returns, not as text.
        ImageSpan options = new ImageSpan(ApplicationDelegate.getContext().getApplicationContext(),UserUtils.getAnchorLevelIcon(data.likeCount),1);
        if (data.type == CommentBO.CommentType.AT_CONTENT) {
            String userName =  data.authorFace+ " ";
            String userLeavel = ""+data.likeCount;
            // The two leading spaces separate the body from the level icon.
            String content = "  " + data.atUserUid;
            String totalString = userName + userLeavel + content;
            spanText = new SpannableString(totalString);
            // The avatar listener covers both the name and the level icon.
            spanText.setSpan(new Clickable(listenerAvator), 0, (userName+userLeavel).length(),
                    Spannable.SPAN_MARK_MARK);
            spanText.setSpan(new Clickable(listenerContent), (userName+userLeavel).length(), totalString.length(), Spannable.SPAN_MARK_MARK);
            // The theme color spans the whole string; a theme other than 1 or 2 adds no color
            // span, so the TextView's own color shows.
            if(2 == theme){
                spanText.setSpan(blackFcs, 0, totalString.length(), Spannable.SPAN_MARK_MARK);
            }else if(1 == theme){
                spanText.setSpan(whitFcs, 0, totalString.length(), Spannable.SPAN_MARK_MARK);
            }
            spanText.setSpan(usernameSs, 0, userName.length(),
                    Spannable.SPAN_MARK_MARK);
            spanText.setSpan(options, userName.length(), (userName + userLeavel).length(), Spannable.SPAN_MARK_MARK);
            textView.setText(spanText);
        } else if (data.type == CommentBO.CommentType.AT_SOMEONE) {
            String userName =  data.authorFace+ " ";
            String userLeavel = ""+data.likeCount;
            // The spaces on both sides are inside the @ range, so the clickable, bold and blue
            // spans include them.
            String atUsername = "  @" + (data.replyToName) + "  ";
            String content = data.atUserUid;
            String totalString = userName + userLeavel +  atUsername + content;
            spanText = new SpannableString(totalString);

            spanText.setSpan(new Clickable(listenerAvator), 0,
                    (userName + userLeavel).length(),
                    Spannable.SPAN_MARK_MARK);
            spanText.setSpan(new Clickable(listnerAtTarget),
                    (userName + userLeavel).length(),
                    (userName + userLeavel + atUsername).length(),
                    Spannable.SPAN_MARK_MARK);
            spanText.setSpan(new Clickable(listenerContent),
                    (userName + userLeavel + atUsername).length(), totalString.length(),
                    Spannable.SPAN_MARK_MARK);
            if(2 == theme){
                spanText.setSpan(blackFcs, 0, totalString.length(), Spannable.SPAN_MARK_MARK);
            }else if(1 == theme){
                spanText.setSpan(whitFcs, 0, totalString.length(), Spannable.SPAN_MARK_MARK);
            }
            spanText.setSpan(usernameSs, 0, userName.length(),
                    Spannable.SPAN_MARK_MARK);
            spanText.setSpan(atUsernameSs, (userName + userLeavel).length(),
                    (userName + userLeavel + atUsername).length(), Spannable.SPAN_MARK_MARK);

            spanText.setSpan(options, userName.length(), (userName+userLeavel).length(), Spannable.SPAN_MARK_MARK);
            // The blue span is set on the @ range after the full-length theme color span.
            spanText.setSpan(blueFcs, (userName + userLeavel).length(),
                    (userName + userLeavel + atUsername).length(), Spannable.SPAN_MARK_MARK);
            textView.setText(spanText);
        }
        // Without LinkMovementMethod the ClickableSpan onClick callbacks are never delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

  public static void bindReplySpans(@NonNull TextView textView, @NonNull CommentBO data, int theme,@Nullable View.OnClickListener listenerContent,
                                    View.OnClickListener listenerName) {
        String fullStr = "";
        String atUsername = "";
        String tail = data.atUserUid;
        textView.setTextDirection(View.TEXT_DIRECTION_LTR);
        ForegroundColorSpan blackFcs = new ForegroundColorSpan(Color.parseColor("#FFFFFFFF"));
        ForegroundColorSpan whitFcs = new ForegroundColorSpan(Color.parseColor("#FF333333"));
        if (!TextUtils.isEmpty(data.replyToName)) {
            atUsername = "@" + (data.replyToName);
            fullStr = atUsername + "  " + tail;
        } else {
            fullStr = tail;
        }
        SpannableString spanText = new SpannableString(fullStr);
        spanText.setSpan(new Clickable(listenerContent), atUsername.length(), fullStr.length(),
                Spannable.SPAN_MARK_MARK);
        spanText.setSpan(new Clickable(listenerName), 0, atUsername.length(),
                Spannable.SPAN_MARK_MARK);

        // Theme 2 applies the #FF333333 span and theme 1 the #FFFFFFFF span, which gives the same
        // dark/white pairing as bindCommentSpans.
        if(2 == theme){
            spanText.setSpan(whitFcs, 0, fullStr.length(), Spannable.SPAN_MARK_MARK);
        }else if(1 == theme){
            spanText.setSpan(blackFcs, 0, fullStr.length(), Spannable.SPAN_MARK_MARK);
        }
        // Bold is applied only when a name prefix exists, the same condition that built it.
        if (!TextUtils.isEmpty(data.replyToName)) {
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            spanText.setSpan(bss, 0, atUsername.length(), Spannable.SPAN_MARK_MARK);
        }
        textView.setText(spanText);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Lets a span range trigger an optional listener; a null listener makes the range do nothing
     * on tap. It also implements View.OnClickListener, so the same object can be attached to a
     * view.
     */
    public static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public Clickable(View.OnClickListener l) {
            listener = l;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super skips ClickableSpan's link color as well as its underline, so the
            // color comes from the ForegroundColorSpans.
            ds.setUnderlineText(false);
        }

    }

    // 计算当前项个数加起来总长度
    public static int getListViewHeight(ListView list) {// 参数就是ListView对象
        ListAdapter adapter = list.getAdapter(); // 获得列表的适配器
        if (adapter == null)
            return 0;
        int sumHeight = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            sumHeight += list.getChildAt(i).getMeasuredHeight(); // 获取指定子视图的高
        }
        // 因为列表每个项都有一条分割线,所以设置总高度的时候一定不要忘了加上分割线总高度
        sumHeight +=  (list.getDividerHeight() * Math.max(list.getChildCount() - 1, 0));
        return sumHeight;
    }

}
