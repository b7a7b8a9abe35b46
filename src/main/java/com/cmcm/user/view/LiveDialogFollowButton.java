/*
 * A follow button for dialogs that shows only an icon. The icon and the layout tag reflect the
 * follow status. A click flips the status locally on non-card pages, then goes to the listener:
 * either as a follow click or, for a followed host on the audience host card, as a fans group
 * click. setPageType only records the type, and setFollowStatus reads it to pick the followed
 * icon.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.live.royal.R;

public class LiveDialogFollowButton extends LinearLayout {

    public static enum FollowStatus {
        FOLLOWING,
        NOT_FOLLOW
    }

    public static enum PageType {
        ANCHOR_PAGE,
        ANCHOR_CARD,
        AUDIENCE_HOST_CARD,
        LETTER_CHAT,
        RECOMMEND_CARD
    }

    /**
     * Unlike FollowButton's listener, there is no status-changed callback; setFollowStatus tells
     * no one.
     */
    public static interface OnFollowButtonListener {
        //点击事件
        public void onFollowClick();

        public void onFansGroupClick();
    }

    private View followLayout = null;

    private ImageView followIcon = null;

    private FollowStatus followStatus = FollowStatus.NOT_FOLLOW;

    private PageType pageType = PageType.ANCHOR_PAGE;

    private OnFollowButtonListener listener = null;

    private Context context = null;

    private void initView() {
        // layout
        followLayout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_follow, null);
        followLayout.setTag(FollowStatus.NOT_FOLLOW);
        followIcon = (ImageView) followLayout.findViewById(R.id.img_follow);
        followIcon.setTag(FollowStatus.NOT_FOLLOW);
        followIcon.setImageResource(R.drawable.follow_new);
        addView(followLayout);

        // 按钮
        followLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card pages do not toggle here, so the owner must call setFollowStatus once the
                // follow request succeeds.
                if (pageType != PageType.ANCHOR_CARD && pageType != PageType.AUDIENCE_HOST_CARD) {
                    if (followLayout != null && followLayout.getTag() instanceof FollowStatus && followLayout.getTag() == FollowStatus.NOT_FOLLOW) {
                        setFollowStatus(FollowStatus.FOLLOWING);
                    } else {
                        setFollowStatus(FollowStatus.NOT_FOLLOW);
                    }
                }
                // Exactly one callback fires per click when a listener is set. For example, on
                // AUDIENCE_HOST_CARD with the tag FOLLOWING, onFansGroupClick runs; on any other
                // page type, or when not followed, onFollowClick runs.
                if (listener != null) {
                    //AUDIENCE_HOST_CARD 关注中的状态，去粉丝团入口
                    if (pageType == PageType.AUDIENCE_HOST_CARD && followLayout != null
                            && followLayout.getTag() instanceof FollowStatus && followLayout.getTag() == FollowStatus.FOLLOWING) {
                        listener.onFansGroupClick();
                    } else {
                        listener.onFollowClick();
                    }
                }
            }
        });
    }

    public LiveDialogFollowButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LiveDialogFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LiveDialogFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * The click listener sits on the inner layout, so the clickable state is forwarded to it;
     * changing only this outer view would not stop clicks. Calls made before initView has inflated
     * the layout touch only this view.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (followLayout != null) {
            followLayout.setClickable(clickable);
        }
    }

    /**
     * Nothing is redrawn here, so set the type before setFollowStatus for the icon to match it.
     */
    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    /**
     * The tags are updated together with the icon, because the click handler decides the next
     * status from the layout tag. A null status leaves every view unchanged.
     */
    public void setFollowStatus(FollowStatus followStatus) {
        this.followStatus = followStatus;

        if (followStatus == FollowStatus.NOT_FOLLOW) {
            followLayout.setTag(FollowStatus.NOT_FOLLOW);
            followIcon.setTag(FollowStatus.NOT_FOLLOW);
            followIcon.setImageResource(R.drawable.dialog_icon_follow);

        } else if (followStatus == FollowStatus.FOLLOWING) {
            followLayout.setTag(FollowStatus.FOLLOWING);
            if (pageType == PageType.AUDIENCE_HOST_CARD) {
                followIcon.setTag(FollowStatus.FOLLOWING); //也置为关注状态
                followIcon.setImageResource(R.drawable.dialog_icon_fansgroup);
            } else { //正常
                followIcon.setTag(FollowStatus.FOLLOWING);
                followIcon.setImageResource(R.drawable.dialog_icon_following);
            }
        }
    }

    public void setOnFollowButtonListener(OnFollowButtonListener listener) {
        this.listener = listener;
    }

}
