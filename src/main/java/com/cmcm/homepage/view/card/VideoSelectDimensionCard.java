/*
 * Binds a two-tab switch card with a live side and a profile side, each with a button and an arrow
 * icon. bindViewHolder picks the selected side from the actionId and enables or disables both tabs
 * from the disabled flag. It also installs click handlers that reselect a side, spin its arrow and
 * report action 31 (live) or 32 (profile) to the card listener. selectLive and selectProfile are
 * mirror helpers that mark one side selected, clear the other and hide the other side's arrow.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.presenter.util.StringUtil;

public class VideoSelectDimensionCard extends BaseCard {

    OnCardListener listener;
    private boolean disabled;

    @Override
    public final void setCardListener(OnCardListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the live side selected and clears the profile side. The live arrow is hidden only when
     * tag equals "9".
     */
    static void selectLive(VideoSelectGenderCardHolder holder, String tag) {
        holder.liveLayout.setSelected(true);
        holder.liveButton.setSelected(true);
        if (TextUtils.equals(tag, "9")) {
            holder.liveArrow.setVisibility(View.GONE);
        } else {
            holder.liveArrow.setVisibility(View.VISIBLE);
        }

        holder.peopleButton.setSelected(false);
        holder.profileLayout.setSelected(false);
        holder.profileArrow.setVisibility(View.GONE);
    }

    /**
     * Mirror of selectLive: the profile side is selected, the live side cleared, and the profile
     * arrow hidden only when tag equals "63".
     */
    static void selectProfile(VideoSelectGenderCardHolder holder, String tag) {
        holder.profileLayout.setSelected(true);
        holder.peopleButton.setSelected(true);
        if (TextUtils.equals(tag, "63")) {
            holder.profileArrow.setVisibility(View.GONE);
        } else {
            holder.profileArrow.setVisibility(View.VISIBLE);
        }

        holder.liveLayout.setSelected(false);
        holder.liveButton.setSelected(false);
        holder.liveArrow.setVisibility(View.GONE);
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context mContext,
                                                          String actionId) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_video_profile_select_card, parent, false);
        v.setTag(R.id.card_id, this);
        VideoSelectGenderCardHolder holder = new VideoSelectGenderCardHolder(v);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int postion, Context mContext,
                                     final String actionId) {
        if (holder == null || holder.itemView == null || mContext == null) {
            return;
        }
        int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionId).size();
        // Guards the get(postion) below; a position equal to the card count or negative returns
        // early.
        if (postion < 0 || postion > count - 1) {
            return;
        }
        CardDataBO mCardDataBO = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, actionId).get(postion);
        View view = holder.itemView;
        Object tag = view.getTag();
        // The cast relies on the holder constructor storing itself as the plain tag.
        final VideoSelectGenderCardHolder cardHolder = (VideoSelectGenderCardHolder) tag;

        // actionIds for which StringUtil.isTag matches 9, 11 or 13 open on the live side; all
        // others open on the profile side.
        if (StringUtil.isTag(actionId, 9) || StringUtil.isTag(actionId, 11) || StringUtil.isTag(actionId, 13)) {
            selectLive(cardHolder, actionId);
        } else {
            selectProfile(cardHolder, actionId);
        }

        // Both tabs follow the same flag, so they are either both clickable or both not.
        if (disabled) {
            cardHolder.liveLayout.setEnabled(false);
            cardHolder.profileLayout.setEnabled(false);
        } else {
            cardHolder.liveLayout.setEnabled(true);
            cardHolder.profileLayout.setEnabled(true);
        }

        // Handlers are set again on every bind and capture this bind's holder and actionId.
        // cardData, in contrast, is read from the field at click time.
        cardHolder.liveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLive(cardHolder, actionId);
                final ImageView arrowIcon = cardHolder.liveArrow;
                // The spin runs only for an arrow that is attached and still visible after
                // selectLive, so with actionId "9" the hidden live arrow does not turn.
                if (arrowIcon != null && arrowIcon.isAttachedToWindow() && arrowIcon.getVisibility() == View.VISIBLE) {
                    // Clearing first stops any earlier rotation, so each click starts again from 0
                    // degrees.
                    arrowIcon.clearAnimation();
                    RotateAnimation rotateAnimation
                            = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(300);
                    // Rotates from 0 to 180 degrees about the icon's centre over 300 ms at
                    // constant speed; fill-after keeps it at 180 when done.
                    rotateAnimation.setFillAfter(true);
                    arrowIcon.startAnimation(rotateAnimation);
                }
                if (listener != null) {
                    listener.onCardAction((byte) 31, cardData);
                }
            }
        });

        cardHolder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProfile(cardHolder, actionId);
                final ImageView arrow = cardHolder.profileArrow;
                if (arrow != null && arrow.isAttachedToWindow() && arrow.getVisibility() == View.VISIBLE) {
                    arrow.clearAnimation();
                    RotateAnimation rotateAnimation
                            = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(300);
                    rotateAnimation.setFillAfter(true);
                    arrow.startAnimation(rotateAnimation);
                }
                if (listener != null) {
                    listener.onCardAction((byte) 32, cardData);
                }
            }
        });

        // Assigned after the handlers are set. Because they read the field when clicked, they send
        // the data of this card's latest bind.
        cardData = mCardDataBO;

    }

    @Override
    public final View createItemView(int viewType, View convertView, String actionID,
                                     Context mContext) {
        return null;
    }

    public static class VideoSelectGenderCardHolder extends RecyclerView.ViewHolder {
        private final View liveLayout;
        private final View profileLayout;
        private final TextView liveButton;
        private final TextView peopleButton;
        final ImageView profileArrow;
        final ImageView liveArrow;

        public VideoSelectGenderCardHolder(View itemView) {
            super(itemView);
            liveLayout = itemView.findViewById(R.id.layout_live);
            profileLayout = itemView.findViewById(R.id.layout_profile);
            liveButton = (TextView) itemView.findViewById(R.id.btn_live);
            peopleButton = (TextView) itemView.findViewById(R.id.btn_people);
            profileArrow = (ImageView) itemView.findViewById(R.id.icon_arrow_profile);
            liveArrow = (ImageView) itemView.findViewById(R.id.icon_arrow_live);
            itemView.setTag(this);
        }
    }
}
