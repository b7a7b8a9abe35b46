/*
 * Binds a list of follow notices to rows showing the sender's avatar, name, gender and age, level
 * badge, elapsed time and a follow button. Callers fill the public messages list, and getView
 * reads one MsgBO per row and caches the row's views in a ViewHolder stored as the view tag.
 * Clicks on the avatar or the row open that user's page. A click on the follow button starts an
 * asynchronous follow or unfollow request. Its callback is posted through the shared Handler,
 * updates the user's followStatus and calls notifyDataSetChanged so the button is redrawn.
 */
package com.cmcm.dynamic.view.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UIUtil;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.cmcm.util.UserUtils;

public class LetterNoticeFollowAdapter extends BaseAdapter {
    /**
     * Backing rows, filled directly by callers; getCount reads its size, so callers must call
     * notifyDataSetChanged after changing it.
     */
    public List<MsgBO> messages;
    Context context;
    Handler handler;
    /**
     * When true, every row hides its red dot whatever the message's pos is.
     */
    private boolean suppressRedDot = false;

    public LetterNoticeFollowAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
        // Follow callbacks are posted through this handler so that their loading and list updates
        // run through it rather than on the callback's own thread.
        handler = Commons.getHandler(context);
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0l;
    }

    /**
     * Reuses convertView when given, so every field and listener is set again on each bind to
     * clear values left from the row's previous message.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_notice_follow, null);
            viewHolder.headImage = view.findViewById(R.id.item_notice_head_img);
            viewHolder.redDot = view.findViewById(R.id.img_red_dot);
            viewHolder.likeIcon = view.findViewById(R.id.item_notice_like);
            viewHolder.genderAgeLayout = view.findViewById(R.id.ll_gender_age);
            viewHolder.genderIcon = view.findViewById(R.id.item_notice_gender);
            viewHolder.ageText = view.findViewById(R.id.txt_age);
            viewHolder.nameText = view.findViewById(R.id.item_notice_name);
            viewHolder.levelText = view.findViewById(R.id.item_notice_level);
            viewHolder.titleText = view.findViewById(R.id.item_notice_title);
            viewHolder.timeText = view.findViewById(R.id.item_notice_time);
            viewHolder.itemLayout = view.findViewById(R.id.item_notice_layout);
            viewHolder.nameContainer = view.findViewById(R.id.notice_name_container);
            viewHolder.followLayout = view.findViewById(R.id.following_follow_ll);
            viewHolder.followIcon = view.findViewById(R.id.following_follow);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            view = convertView;
        }
        // An out-of-range position or a recycled view without a holder is returned unchanged
        // rather than throwing.
        if (viewHolder == null || position < 0 || position > messages.size() - 1) {
            return view;
        }
        final MsgBO messageBO = messages.get(position);
        if (messageBO == null) {
            return view;
        }
        UserInfo user = messageBO.user;
        // The click listener captures this row's user, and a new one is attached on each bind, so
        // a recycled view never opens the previous user's page.
        viewHolder.headImage.loadImage(user.icon, R.drawable.default_icon);
        viewHolder.headImage.setVirefiedType(user.verifyType);
        viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorAct.startWithVideo(context, user.userId, null, 14, true);
            }
        });

        // The dot shows a fixed "1" for any message whose pos is non-zero, unless suppressRedDot
        // is set.
        if (messageBO.getPos() == 0 || suppressRedDot) {
            viewHolder.redDot.setVisibility(View.GONE);
        } else {
            viewHolder.redDot.setVisibility(View.VISIBLE);
            viewHolder.redDot.setText("1");
        }
        // Writes the empty string back into the shared UserInfo, so the title text below also
        // never receives null.
        user.userNickName = user.userNickName == null ? "" : user.userNickName;
        // Names over 10 characters are cut; a 15-character name shows its first 10 characters plus
        // "..." (13 in all).
        if (user.userNickName.length() > 10) {
            viewHolder.nameText.setText(user.userNickName.substring(0, 10) + "...");
        } else {
            viewHolder.nameText.setText(user.userNickName);
        }

        // A result of -1 means no gender icon, and the icon view is hidden.
        int genderIcon = AccountInfo.getGenderIcon(user.userSex + "", 3);
        if (genderIcon != -1) {
            viewHolder.genderIcon.setVisibility(View.VISIBLE);
            viewHolder.genderIcon.setImageResource(genderIcon);
        } else {
            viewHolder.genderIcon.setVisibility(View.GONE);
        }
        if (user.age > 0) {
            viewHolder.ageText.setText(user.age + "");
            viewHolder.ageText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ageText.setVisibility(View.GONE);
        }
        // The gender and age badge is hidden only when both the icon and a positive age are
        // missing.
        if (genderIcon == -1 && user.age <= 0) {
            viewHolder.genderAgeLayout.setVisibility(View.GONE);
        } else {
            viewHolder.genderAgeLayout.setVisibility(View.VISIBLE);
            UIUtil.setGenderBackground(viewHolder.genderAgeLayout, user.userSex + "");
        }
        viewHolder.levelText.setBackground(new BitmapDrawable(UserUtils.getLevelBitmap(user.level)));
        viewHolder.levelText.setText("");
        // Takes the elapsed time in milliseconds and turns it into seconds; a message sent 90,000
        // ms ago passes 90.
        viewHolder.timeText.setText(TimeUtil.formatTimeAgo((System.currentTimeMillis() - user.lastMsgTime) / 1000));

        // The same isRecoverableCode check picks the requested action in the click handler, so the
        // button's look and its action stay in step.
        if (AccountInfo.isRecoverableCode(user.followStatus)) {
            viewHolder.followIcon.setImageResource(R.drawable.ic_follow_gray);
            viewHolder.followLayout.setBackgroundResource(R.drawable.shape_shots_gift_sent);

        } else {
            viewHolder.followIcon.setImageResource(R.drawable.ic_unfollow_white);
            viewHolder.followLayout.setBackgroundResource(R.drawable.bg_tab_indicator_moment);
        }

        viewHolder.titleText.setText(BloodEyeApplication.getInstance().getString(R.string.letter_follow, user.userNickName));

        // Shared by the follow button and the whole item
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.following_follow_ll:
                        // Without a login the user is sent to the login screen through the
                        // application context, and no request is sent.
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4);
                            return;
                        }

                        // Skips the request when the row's user is the logged-in account.
                        if (user != null && !TextUtils.equals(AccountManager.getInstance().getUserId(), user.userId)){

                            if (context != null && context instanceof BaseActivity) {
                                ((BaseActivity) context).showLoading();
                            }
                            // Passes the negation of isRecoverableCode, so each click asks for the
                            // opposite of the current state.
                            FollowCommonManager.followUser(user.userId,
                                    !AccountInfo.isRecoverableCode(user.followStatus), new FollowCommonManager.FollowCommonCallBack() {
                                        @Override
                                        public void onSuccess(Object t, final boolean isFollow) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (context != null && context instanceof BaseActivity) {
                                                        ((BaseActivity) context).hideLoading();
                                                    }
                                                    // Only a non-null result updates followStatus; the
                                                    // rebind then redraws the button from the new
                                                    // status.
                                                    if (t != null ){
                                                        user.followStatus = AccountInfo.resolveErrorCode(user.followStatus, isFollow);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError() {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (context != null && context instanceof BaseActivity) {
                                                        ((BaseActivity) context).hideLoading();
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                        break;
                    // A tap anywhere on the row opens the same user page as a tap on the avatar.
                    case R.id.item_notice_layout:
                        AnchorAct.startWithVideo(context, user.userId, null, 14, true);
                        break;
                    default:
                }
            }
        };
        viewHolder.followLayout.setOnClickListener(listener);


        // Stores the message on the row layout, where anything reading the layout's tag can find
        // it.
        viewHolder.itemLayout.setTag(messageBO);
        viewHolder.itemLayout.setOnClickListener(listener);
        return view;
    }

    /**
     * Holds the views found once when a row is inflated, so a reused row skips the findViewById
     * lookups.
     */
    final class ViewHolder {
        RoundImageView headImage;
        TextView redDot;
        ImageView likeIcon;
        RelativeLayout genderAgeLayout;
        LowMemImageView genderIcon;
        TextView ageText;
        TextView nameText;
        TextView levelText;
        TextView titleText;
        TextView timeText;
        FrameLayout itemLayout;
        LinearLayout nameContainer;
        LinearLayout followLayout;
        ImageView followIcon;
    }
}
