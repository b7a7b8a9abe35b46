package com.cmcm.homepage.view.card;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.livesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the latest comments of a feed under its card, one line each ("name: text"); a click on a
 * line opens the comments through the card's click listener.
 */
public class DynamicCommentHelper {
    private static final int MAX_LINES = 2;
    /** The comment lines built so far, by feed id; cleared when the list reloads. */
    private static final Map<String, List<CharSequence>> linesByFeed = new HashMap<>();

    final FeedBO feed;
    private final ViewGroup parent;
    private final View.OnClickListener clickListener;
    private final int position;
    private final List<View> rows = new ArrayList<>();

    public DynamicCommentHelper(ViewGroup parent, FeedBO feed, View.OnClickListener clickListener, int position) {
        this.parent = parent;
        this.feed = feed;
        this.clickListener = clickListener;
        this.position = position;
    }

    public static void clearCache() {
        synchronized (linesByFeed) {
            linesByFeed.clear();
        }
    }

    private static List<CharSequence> linesOf(FeedBO feed) {
        synchronized (linesByFeed) {
            List<CharSequence> lines = linesByFeed.get(feed.feedId);
            if (lines != null) {
                return lines;
            }
            lines = new ArrayList<>();
            if (feed.comments != null) {
                for (CommentBO comment : feed.comments) {
                    if (lines.size() >= MAX_LINES) {
                        break;
                    }
                    if (comment == null || comment.deleted || !comment.visible || TextUtils.isEmpty(comment.content)) {
                        continue;
                    }
                    SpannableStringBuilder line = new SpannableStringBuilder();
                    if (!TextUtils.isEmpty(comment.authorName)) {
                        line.append(comment.authorName).append(": ");
                        line.setSpan(new StyleSpan(Typeface.BOLD), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    line.append(comment.content);
                    lines.add(line);
                }
            }
            linesByFeed.put(feed.feedId, lines);
            return lines;
        }
    }

    public void refresh() {
        release();
        for (CharSequence line : linesOf(feed)) {
            TextView row = new TextView(parent.getContext());
            row.setId(R.id.feed_dynamic_comment);
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setText(line);
            row.setTag(position);
            row.setOnClickListener(clickListener);
            parent.addView(row);
            rows.add(row);
        }
    }

    public void release() {
        for (View row : rows) {
            parent.removeView(row);
        }
        rows.clear();
    }
}
