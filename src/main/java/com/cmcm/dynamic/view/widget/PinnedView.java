/*
 * A two-tab strip for comments and likes, inflated from a layout, with a cursor image under the
 * selected tab. A tap on either tab calls selectTab. It sizes the cursor to that tab's text, moves
 * it under the matching half of the screen width, sets the cursor drawable and text colors for the
 * current color scheme, and reports the index to the callback. setColorScheme should run before
 * selectTab, because it sets the tab paddings used in the cursor position and the scheme that
 * selectTab reads.
 */
package com.cmcm.dynamic.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

public class PinnedView extends FrameLayout {
    private ViewGroup commentLayout = null;
    private ViewGroup likeLayout = null;

    private TextView commentText = null;
    private TextView likeText = null;

    private ImageView cursorView = null;

    /**
     * 0 is the comments tab and 1 is the likes tab.
     */
    private int currentIndex = 0;

    private long commentNum;
    private long likeNum;

    /**
     * 0 and 1 are the only schemes handled; any other value changes neither colors nor drawables.
     */
    private int colorScheme = 0;

    private Callback callback = null;

    private Context context = null;

    private String commentLabel = null;
    private String likeLabel = null;

    /**
     * When true, the cursor is made 12 dp wider and moved 6 dp toward the start, which keeps it
     * centred.
     */
    private boolean compactMode = false;

    public PinnedView(Context context) {
        super(context);
        init(context);
    }

    public PinnedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinnedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Forced left-to-right so that margin-start is measured from the left, matching the layout
        // in which comments take the left half.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LayoutInflater.from(context).inflate(R.layout.layout_comments_likes, this);
        // One listener serves both tabs and maps the clicked layout's id to tab index 0 or 1.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.layout_comment) {
                    selectTab(0);
                } else if (id == R.id.layout_like) {
                    selectTab(1);
                }
            }
        };

        commentLayout = (ViewGroup) findViewById(R.id.layout_comment);
        commentLayout.setOnClickListener(listener);
        commentText = (TextView) findViewById(R.id.txt_comments);

        likeLayout = (ViewGroup) findViewById(R.id.layout_like);
        likeLayout.setOnClickListener(listener);
        likeText = (TextView) findViewById(R.id.txt_likes);

        cursorView = (ImageView) findViewById(R.id.img_cursor);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCommentNum(long num) {
        this.commentNum = num;
        // The label and count are joined by a space; for example, 12 shows the comments string, a
        // space, then 12.
        commentText.setText(context.getString(R.string.comments) + " " + commentNum);
    }

    public void setLikeNum(long num) {
        this.likeNum = num;
        likeText.setText(context.getString(R.string.likes) + " " + likeNum);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public final void selectTab(int index) {
        // Both cursor helpers use measured text widths, so before layout they see 0 and the cursor
        // gets no width.
        setCursorWidth(index);
        setCursorAnimation(index);

        if (colorScheme == 0) {
            cursorView.setImageResource(R.drawable.cursor_dynamic_detail);
        } else if (colorScheme == 1) {
            cursorView.setImageResource(R.drawable.cursor_replay);
        }

        // Stored before the callback runs, so getCurrentIndex() inside onTabSelected already
        // returns the new index.
        currentIndex = index;

        switch (currentIndex) {
            case 0:
                if (callback != null) {
                    // Fires even when the tab was already selected.
                    callback.onTabSelected(0);
                }
                if (colorScheme == 0) {
                    commentText.setTextColor(Color.parseColor("#FFFF42FF"));
                    likeText.setTextColor(Color.parseColor("#99333333"));
                } else if (colorScheme == 1) {
                    commentText.setTextColor(Color.parseColor("#FF00FEFF"));
                    likeText.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                break;

            case 1:
                if (callback != null) {
                    callback.onTabSelected(1);
                }
                if (colorScheme == 0) {
                    commentText.setTextColor(Color.parseColor("#99333333"));
                    likeText.setTextColor(Color.parseColor("#FFFF42FF"));
                } else if (colorScheme == 1) {
                    commentText.setTextColor(Color.parseColor("#FFFFFFFF"));
                    likeText.setTextColor(Color.parseColor("#FF00FEFF"));
                }
                break;
        }
    }

    private void setCursorWidth(int index) {
        ViewGroup.LayoutParams layoutParams = cursorView.getLayoutParams();
        switch (index) {
            case 0:
                // The cursor is exactly as wide as the tab's text, not the whole tab.
                layoutParams.width = commentText.getMeasuredWidth();
                break;

            case 1:
                layoutParams.width = likeText.getMeasuredWidth();
                break;
        }

        if (compactMode) {
            layoutParams.width += DimenUtils.dpToPx(12);
        }
        cursorView.setLayoutParams(layoutParams);
    }

    private void setCursorAnimation(int index) {
        // The cursor is moved at once by changing its margin; no animator is used. The cast
        // requires the cursor to sit directly in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cursorView.getLayoutParams();

        switch (index) {
            case 0:
                // Centres the cursor in the left half, shifted by the comment tab's start padding.
                // Example: screen width 1080, padding 0, text 200 gives (540 - 200) / 2 = 170, so
                // the cursor spans 170 to 370 around the centre at 270.
                layoutParams.setMarginStart((int) ((ApplicationDelegate.screenWidth / 2 + commentLayout.getPaddingStart() - commentText
                        .getMeasuredWidth()) / 2));
                break;

            case 1:
                // Centres the cursor in the right half, shifted by the like tab's end padding.
                // Example: screen width 1080, padding 0, text 160 gives 540 + (540 - 160) / 2 =
                // 730.
                layoutParams.setMarginStart((int) (ApplicationDelegate.screenWidth / 2 + ((ApplicationDelegate.screenWidth / 2 - likeLayout
                        .getPaddingEnd() - likeText.getMeasuredWidth()) / 2)));
                break;
        }

        if (compactMode) {
            layoutParams.setMarginStart(layoutParams.getMarginStart() - DimenUtils.dpToPx(6));
            // Compact mode also lifts the cursor 4 dp from the bottom.
            layoutParams.bottomMargin = DimenUtils.dpToPx(4);
        }
        cursorView.setLayoutParams(layoutParams);
    }

    public void setColorScheme(int colorScheme) {
        this.colorScheme = colorScheme;
        if (this.colorScheme == 0) {
            // Scheme 0 only sets an opaque background and does not reset paddings that scheme 1
            // set earlier.
            setBackgroundColor(0xFFFFFFFF);
        } else if (this.colorScheme == 1) {
            setBackgroundColor(0);
            // These paddings pull both labels toward the middle and also enter the cursor-margin
            // formulas, so selectTab must run after this to line up.
            commentLayout.setPaddingRelative(DimenUtils.dpToPx(40), 0, 0, 0);
            likeLayout.setPaddingRelative(0, 0, DimenUtils.dpToPx(50), 0);
        }
    }

    public interface Callback {
        void onTabSelected(int index);
    }
}
