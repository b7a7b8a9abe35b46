/*
 * Binds one live-video card for both the list-adapter path (createItemView) and the RecyclerView
 * path (createViewHolder, then bindViewHolder). Both paths end in bindItem. bindItem finds the
 * LivingItemHolder through the view's plain tag, which the holder constructor sets itself. It
 * fills the avatar, level badge and name from the public accountInfo, then lets the card's
 * VideoDataInfo override the title and pick the live or not-live state. inviteEnabled changes the
 * status text and adds invite reports on both bind and click, so set both fields before binding.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.imageloader.AsyncCircleImageView;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.view.widget.ScrollImageView;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.anchor.level.AnchorLevelCommon;
import com.cmcm.user.view.LiveFlashTextView;
import com.cmcm.view.ServerImageView;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.live.royal.R;
import com.cmcm.util.UserUtils;

public class PersonalLivingItemCard extends BaseCard {

    /**
     * Read at bind time and at click time, so changing it affects later binds and taps on views
     * already bound.
     */
    public boolean inviteEnabled = false;
    /**
     * Optional; when null, bindItem skips the avatar, badge and account-based name.
     */
    public AccountInfo accountInfo;
    

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        View view = null;
        // The holder constructor already tags the view; setting the tag again below has the same
        // effect.
        if (convertView != null && convertView.getTag() instanceof LivingItemHolder) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.card_living_item, null);
            convertView = view;
            LivingItemHolder holder = new LivingItemHolder(view);
            convertView.setTag(holder);
        }

        // No bounds check on this path, unlike bindViewHolder, so position must index an existing
        // card.
        CardDataBO bo = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);

        bindItem(convertView, bo, context);

        cardData = bo;

        return view;
    }

    private void bindItem(View rootView, CardDataBO bo, final Context context) {
        LivingItemHolder holder = (LivingItemHolder) rootView.getTag();
        // Returns early if the view's plain tag is not a holder.
        if (bo == null || holder == null) {
            return;
        }

        // The cast assumes this card's data is a VideoDataInfo; a null data value leaves the card
        // in its not-live state.
        final VideoDataInfo videoInfo = (VideoDataInfo) bo.data;

        // A new listener captures this bind's videoInfo, so a recycled view opens the video it
        // shows now. The function-active post runs on every tap, even with no video.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoInfo != null) {
                    if (inviteEnabled) {
                        InviteVcallReport.reportInviteSent(videoInfo.vid, 1);
                    }
                    CMVideoPlayerFragment.launch(context, null, videoInfo, null, null, 2, null, -1, null, null, layoutType, layoutStyle);
                }
                PostALGDataUtil.postFunctionActive(4005);
            }
        });

        if (accountInfo != null) {
            // 设置大图
            holder.scrollImage.loadNetworkImage(accountInfo.bigFace, R.drawable.recommend_card_default_avatar);
            final String image = AnchorLevelCommon.getBorderImage(accountInfo.anchorLevel);
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // between levels.
            if (!TextUtils.isEmpty(image)) {
                holder.classImage.setVisibility(View.VISIBLE);
                holder.classImage.loadImageTag(image);
            } else {
                holder.classImage.setVisibility(View.INVISIBLE);
            }
            holder.classNameText.setText(UserUtils.formatLevelText(accountInfo.anchorLevel));
            // 设置头像
            holder.headIcon.loadImage(accountInfo.bigFace, R.drawable.default_icon);
            // 直播信息
            holder.nameText.setText(accountInfo.nickname + "'s Live");
            // Nicknames over 8 characters are cut. For example, "abcdefghij" becomes "abcdefgh..."
            // followed by the video_title string. This replaces the text set on the line above.
            if (accountInfo.nickname != null && accountInfo.nickname.length() > 8) {
                holder.nameText.setText(accountInfo.nickname.substring(0, 8) + "..." + context.getString(R.string.video_title));
            } else {
                holder.nameText.setText(accountInfo.nickname + context.getString(R.string.video_title));
            }
        }

        if (videoInfo != null) {
            // A title of only spaces counts as empty after trim, so the uname fallback is used.
            // This text replaces the account-based name set earlier.
            if (videoInfo.title != null && !TextUtils.isEmpty(videoInfo.title.trim())) {
                holder.nameText.setText(videoInfo.title);
            } else {
                // Same 8-character cut, but with "... " and the is_living_now string. For example,
                // "abcdefghij" shows as "abcdefgh... " plus that string.
                if (videoInfo.uname != null && videoInfo.uname.length() > 8) {
                    holder.nameText.setText(videoInfo.uname.substring(0, 8) + "... " + context.getString(R.string.is_living_now));
                } else {
                    holder.nameText.setText(videoInfo.uname + " " + context.getString(R.string.is_living_now));
                }
            }

            holder.liveFlashText.setVisibility(View.VISIBLE);
            if (inviteEnabled) {
                holder.liveFlashText.setText(R.string.status_join_beam);
                // Each bind of a live card reports with 0, and the click handler reports with 1.
                InviteVcallReport.reportInviteSent(videoInfo.vid, 0);
            } else {
                holder.liveFlashText.setText(R.string.home_follow_item_tip);
            }
            holder.liveFlashText.setMask(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_anchor_live));
            holder.liveNoText.setVisibility(View.GONE);
            holder.cardStateBg.setBackgroundResource(R.drawable.card_living_item_bg);
        } else {
            holder.liveFlashText.setVisibility(View.GONE);
            holder.liveNoText.setVisibility(View.VISIBLE);
            holder.cardStateBg.setBackgroundResource(R.drawable.card_unlive_item_bg);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String pageKey) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.card_living_item, viewGroup, false);
        // The keyed tag under card_id is separate from the plain tag, so the holder lookup in
        // bindItem still works.
        rootView.setTag(R.id.card_id, this);
        LivingItemHolder holder = new LivingItemHolder(rootView);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageKey) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }

        int listSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).size();
        // Rejects positions outside 0 to size-1. For example, with 3 cards position 3 fails 3 > 2,
        // and with 0 cards every position fails.
        if (position < 0 || position > listSize - 1) {
            return;
        }

        CardDataBO bo = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);
        bindItem(viewHolder.itemView, bo, context);
    }

    static final class LivingItemHolder extends RecyclerView.ViewHolder {
        ScrollImageView scrollImage;
        TextView nameText;
        LiveFlashTextView liveFlashText;
        ServerImageView classImage;
        TextView classNameText;
        TextView liveNoText;
        View cardStateBg;
        AsyncCircleImageView headIcon;

        /**
         * Caches every child view once per inflated layout and registers itself as the plain tag
         * that bindItem reads.
         */
        public LivingItemHolder(View itemView) {
            super(itemView);
            this.scrollImage = (ScrollImageView) itemView.findViewById(R.id.scroll_img);
            this.nameText = (TextView) itemView.findViewById(R.id.name_tv);
            this.liveFlashText = (LiveFlashTextView) itemView.findViewById(R.id.live_flash_tv);
            this.classImage = (ServerImageView) itemView.findViewById(R.id.personal_class_img);
            this.classNameText = (TextView) itemView.findViewById(R.id.personal_class_name_tv);
            this.liveNoText = (TextView) itemView.findViewById(R.id.live_no_tv);
            this.cardStateBg = itemView.findViewById(R.id.card_state_bg);
            this.headIcon = (AsyncCircleImageView) itemView.findViewById(R.id.head_icon);
            itemView.setTag(this);
        }
    }
}
