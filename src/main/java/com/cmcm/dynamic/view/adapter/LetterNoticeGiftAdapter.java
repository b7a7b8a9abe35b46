/*
 * Shows a list of gift notices, one row per NoticeGiftBo in the public notices list. getView
 * reuses rows through a ViewHolder kept in the view tag. It binds the sender's avatar, name,
 * gender/age badge and level image, the gold and star gift totals, the last gift icons, the time
 * and the video cover, and it wires three taps. Tapping the avatar opens the sender's page.
 * Tapping the cover plays the feed video and reports onVideoPlayed. Tapping the thanks button
 * hands cover, feed id, sender uid and add time to onThanksRequested, and the owner later calls
 * markItemChecked to coordinate that flow.
 */
package com.cmcm.dynamic.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.bo.NoticeGiftBo;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UIUtil;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.cmcm.util.UserUtils;

public class LetterNoticeGiftAdapter extends BaseAdapter {
    /**
     * getCount and getView read this list by position. It is public so the owner can fill or
     * replace it, after which notifyDataSetChanged is needed for the rows to refresh.
     */
    public List<NoticeGiftBo> notices;
    Context context;
    /**
     * May be null; both click handlers check it before calling.
     */
    Callback callback;

    public LetterNoticeGiftAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        notices = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids change whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View contentView;
        // A new row is inflated with attachToRoot false, so it gets the parent's layout params but
        // the list adds it. Every child lookup is cached in the holder once, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.item_notice_gift, parent, false);
            holder.headImage = (RoundImageView) contentView.findViewById(R.id.item_notice_head_img);
            holder.coverImage = (LowMemImageView) contentView.findViewById(R.id.item_notice_cover);
            holder.starIcon = (LowMemImageView) contentView.findViewById(R.id.iv_up_star);
            holder.goldIcon = (LowMemImageView) contentView.findViewById(R.id.iv_up_gold);

            holder.genderAgeLayout = (RelativeLayout) contentView.findViewById(R.id.ll_gender_age);
            holder.genderIcon = (LowMemImageView) contentView.findViewById(R.id.item_notice_gender);
            holder.ageText = (TextView) contentView.findViewById(R.id.txt_age);
            holder.nameText = (TextView) contentView.findViewById(R.id.item_notice_name);
            holder.levelText = (TextView) contentView.findViewById(R.id.item_notice_level);
            holder.timeText = (TextView) contentView.findViewById(R.id.item_notice_time);
            holder.goldUpCountText = (TextView) contentView.findViewById(R.id.tv_gold_up_count);
            holder.goldAddCountText = (TextView) contentView.findViewById(R.id.tv_gold_add_count);
            holder.starUpCountText = (TextView) contentView.findViewById(R.id.tv_star_up_count);
            holder.starAddCountText = (TextView) contentView.findViewById(R.id.tv_star_add_count);
            holder.thanksText = (TextView) contentView.findViewById(R.id.tv_thanks);
            holder.goldGiftLayout = (LinearLayout) contentView.findViewById(R.id.ll_up_gold_gift);
            holder.starGiftLayout = (LinearLayout) contentView.findViewById(R.id.ll_up_star_gift);
            holder.rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_rootView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            contentView = convertView;
        }

        // A recycled view without a holder tag is returned as it is, unbound.
        if (holder == null) return contentView;

        // An out-of-range position returns the row unbound instead of throwing from notices.get.
        if (position < 0 || position > notices.size() - 1) {
            return contentView;
        }
        // bo is final so the listeners below capture this row's notice. Each bind installs new
        // listeners, so a recycled row never acts on its previous notice.
        final NoticeGiftBo bo = notices.get(position);
        if (bo == null) return contentView;

        // bo.from, bo.tag, bo.giftInfo and bo.feed.replayInfo are dereferenced without checks, so
        // each must be non-null.
        holder.headImage.displayImage(bo.from.face, R.drawable.default_icon);
        holder.headImage.setVirefiedType(bo.from.isVerified);

        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorAct.startWithVideo(context, bo.from.uid, null,
                        14, true);
            }
        });

        holder.nameText.setText(bo.from.nickname);

        // The sex is turned into a string for the lookup. A result of -1 means there is no icon,
        // so the image is hidden rather than left showing a recycled row's icon.
        int icon = AccountInfo.getGenderIcon("" + bo.from.sex, 3);
        if (icon != -1) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(icon);
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }

        // An age of zero or less hides the whole badge. Otherwise the badge background is chosen
        // from the same sex string and the age is shown as text, e.g. 25 shows "25".
        if (bo.tag.age <= 0) {
            holder.genderAgeLayout.setVisibility(View.GONE);
        } else {
            holder.genderAgeLayout.setVisibility(View.VISIBLE);
            UIUtil.setGenderBackground(holder.genderAgeLayout, "" + bo.from.sex);
            holder.ageText.setText(String.valueOf(bo.tag.age));
        }

        // The level is cast to int for the bitmap lookup and the label text is cleared, so the
        // level appears only as the background image.
        Bitmap bitmap = UserUtils.getLevelBitmap((int) bo.from.level);
        Drawable background = new BitmapDrawable(bitmap);
        holder.levelText.setBackground(background);

        holder.levelText.setText("");

        // Counts are shown as prefixed text, e.g. gold 500 and goldCount 3 give "+500" and "X3".
        // Texts are written only for positive values. The layouts below are shown only when both
        // values of a pair are positive, and in that case both texts have just been rewritten.
        if (bo.giftInfo.gold > 0) {
            holder.goldAddCountText.setText(String.valueOf("+" + bo.giftInfo.gold));
        }

        if (bo.giftInfo.goldCount > 0) {
            holder.goldUpCountText.setText(String.valueOf("X" + bo.giftInfo.goldCount));
        }

        if (bo.giftInfo.star > 0) {
            holder.starAddCountText.setText(String.valueOf("+" + bo.giftInfo.star));
        }

        if (bo.giftInfo.starCount > 0) {
            holder.starUpCountText.setText(String.valueOf("X" + bo.giftInfo.starCount));
        }

        if (bo.giftInfo.gold > 0 && bo.giftInfo.goldCount > 0) {
            holder.goldGiftLayout.setVisibility(View.VISIBLE);
        } else {
            holder.goldGiftLayout.setVisibility(View.GONE);
        }

        if (bo.giftInfo.star > 0 && bo.giftInfo.starCount > 0) {
            holder.starGiftLayout.setVisibility(View.VISIBLE);
        } else {
            holder.starGiftLayout.setVisibility(View.GONE);
        }

        // An empty icon URL falls back to the built-in coin drawable set as background. The image
        // drawable is cleared first so a previously loaded icon does not cover it.
        if (!TextUtils.isEmpty(bo.giftInfo.lastGoldIcon)) {
            holder.goldIcon.displayImage(bo.giftInfo.lastGoldIcon, 0);
        } else {
            holder.goldIcon.setImageDrawable(null);
            holder.goldIcon.setBackgroundResource(R.drawable.live_remind_coingift_icn);
        }

        if (!TextUtils.isEmpty(bo.giftInfo.lastStartIcon)) {
            holder.starIcon.displayImage(bo.giftInfo.lastStartIcon, 0);
        } else {
            holder.starIcon.setImageDrawable(null);
            holder.starIcon.setBackgroundResource(R.drawable.live_remind_stargift_icn);
        }

        // A reply of 1 styles the button as already sent. Any other value shows the thanks
        // style with black text.
        if (bo.giftInfo.reply == 1) {
            holder.thanksText.setText(context.getResources().getString(R.string.short_video_gift_Sent));
            holder.thanksText.setTextColor(context.getResources().getColor(R.color.gender_card_text_color_normal));
            holder.thanksText.setBackground(context.getResources().getDrawable(
                    R.drawable.shape_shots_gift_sent));
        } else {
            holder.thanksText.setText(context.getResources().getString(R.string.short_video_gift_thanks));
            holder.thanksText.setTextColor(Color.BLACK);
            holder.thanksText.setBackground(context.getResources().getDrawable(
                    R.drawable.shape_shots_gift_thanks));
        }

        // The relative time comes from lastSendTime, and the cover loads from smallCover with no
        // placeholder.
        holder.timeText.setText(TimeUtil.getTimeAgo(bo.giftInfo.lastSendTime));
        holder.coverImage.displayImage(bo.feed.replayInfo.smallCover,0);

        holder.thanksText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thanks go out only when not yet sent and notReplied is true. The flag is
                // cleared before the callback fires, so repeated taps send only one request.
                // markItemChecked turns it back on.
                if (!(bo.giftInfo.reply == 1) && bo.giftInfo.notReplied) {
                    // A cover URL and a feed id are also required, because both are passed on. If
                    // either is empty or no callback is set, the tap does nothing and notReplied
                    // stays true.
                    if (callback != null && !TextUtils.isEmpty(bo.feed.replayInfo.smallCover) && !TextUtils.isEmpty(bo.feed.feedId)) {
                        bo.giftInfo.notReplied = false;
                        callback.onThanksRequested(bo.feed.replayInfo.smallCover, bo.feed.feedId, bo.from.uid,bo.feed.addTime);
                    }
                }
            }
        });
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a feed id there is nothing to play. The VideoDataInfo starts with an
                // empty id and receives the feed id through access_vid. The player is launched
                // before onVideoPlayed notifies the owner.
                if (TextUtils.isEmpty(bo.feed.feedId))return;
                VideoDataInfo videoDataInfo = new VideoDataInfo("");
                videoDataInfo.infoProxy.access_vid(bo.feed.feedId, 2);
                CMVideoPlayerFragment.launch(context, new Intent(), videoDataInfo, null, null, 32, "32", -1, null, null, (byte) 0, (byte) 0);
                if (callback!=null){
                    callback.onVideoPlayed();
                }
            }
        });
        return contentView;
    }


    /**
     * Caches the child views of one row. It is created once per inflated row and travels with it
     * in the view tag.
     */
    final class ViewHolder {
        RoundImageView headImage;
        LowMemImageView coverImage;
        LowMemImageView starIcon;
        LowMemImageView goldIcon;
        RelativeLayout genderAgeLayout;
        LowMemImageView genderIcon;
        TextView ageText;
        TextView nameText;
        TextView levelText;
        TextView timeText;
        TextView goldUpCountText;
        TextView goldAddCountText;
        TextView starUpCountText;
        TextView starAddCountText;
        TextView thanksText;
        LinearLayout goldGiftLayout;
        LinearLayout starGiftLayout;
        LinearLayout rootLayout;
    }

    /**
     * Turns notReplied back on for the first notice matching both feedId and uid, then redraws.
     * Later duplicates stay as they are. Each notice needs a non-null feed.feedId and from.uid,
     * because equals is called on them.
     */
    public final void markItemChecked(String feedId, String uid) {
        if (notices.size() <= 0) {
            return;
        }

        // A match redraws the whole list and stops the scan. With no match the list is left
        // untouched and nothing is redrawn.
        for (int i = 0; i < notices.size(); ++i) {
            if (notices.get(i).feed.feedId.equals(feedId) && notices.get(i).from.uid.equals(uid)) {
                notices.get(i).giftInfo.notReplied = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The owner implements this. onThanksRequested receives the cover URL, the feed id, the sender
     * uid and the feed's addTime as mCreateTime. onVideoPlayed fires after the player launch.
     */
    public interface Callback{
        void onThanksRequested(String coverImg, String feedId, String userId, String mCreateTime);
        void onVideoPlayed();
    }
}
