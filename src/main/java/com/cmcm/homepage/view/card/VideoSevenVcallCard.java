/*
 * Shows one home-page card as a square tile for the first video in its card data. The tile has a
 * preview image, a watch count and a title, plus either the publisher name or up to three avatars
 * of the users in tqavUsers. createViewHolder inflates the layout and builds the holder, which
 * sizes the tile and stores itself as the item view's plain tag. bindViewHolder then looks the
 * card up in HomePageDataMgr by position and by the public listKey field, finds the holder through
 * that tag and fills it. A click hands the video, the preview bitmap captured at that moment and
 * the position to videoCardListener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;

public class VideoSevenVcallCard extends BaseCard {
    /**
     * Key of the card list in HomePageDataMgr. bindViewHolder reads cards by this field, not by
     * its attachTag argument, so it must be set before binding; attachTag is only passed on to
     * recordCardItem.
     */
    public String listKey;

    @Override
    public final View createItemView(int position, View convertView, String dataListKey, Context context) {
        // Only the RecyclerView path is used; this list-view entry point builds nothing and
        // returns null.
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String attachTag) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_video_sevenvcall, parent, false);
        // Keyed tag pointing back at this card. It is separate from the plain tag the holder
        // constructor sets, which bindViewHolder uses to find the holder.
        view.setTag(R.id.card_id, this);
        return new VideoSevenVcallCardHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position, Context context, String attachTag) {
        if (holder != null && holder.itemView != null && context != null) {
            int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, listKey).size();
            // Positions outside 0..count-1 are ignored, so with an empty list (count 0) nothing is
            // bound or recorded.
            if (position >= 0 && position <= count - 1) {
                CardDataBO videoCardData = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, listKey).get(position);
                View cardView = holder.itemView;
                cardData = videoCardData;
                Object holderTag = cardView.getTag();
                // Filling happens only when the item view's tag is this card's holder and the card
                // has at least one video. Otherwise the view keeps its previous content, but the
                // item is still recorded below.
                if (holderTag != null && holderTag instanceof VideoSevenVcallCardHolder && videoCardData.videos != null && videoCardData.videos.size() > 0) {
                    // videoCardListener is told about the card each time it is bound, before any
                    // user click.
                    if (videoCardListener != null) {
                        videoCardListener.onCardVideoClick(videoCardData, position);
                    }

                    final VideoSevenVcallCardHolder cardHolder = (VideoSevenVcallCardHolder) holderTag;

                    // Only the first video of the card is shown; any others in videos are ignored.
                    final VideoDataInfo videoDataInfo = videoCardData.videos.get(0);
                    cardHolder.viewNumView.setVideoDataInfo(videoDataInfo);
                    cardHolder.shotImage.setRetryAfterFailed(true);

                    // The preview request carries the capture URL, the position as kind and the
                    // bind time. Visibility is set on the view before loadImage is called.
                    ListAnimImageView.UrlData newData = new ListAnimImageView.UrlData();
                    newData.url = videoDataInfo.videoCapture;
                    newData.kind = position;
                    newData.startTime = System.currentTimeMillis();
                    cardHolder.shotImage.setIsVisibleToUser(isPageShown());
                    cardHolder.shotImage.loadImage(newData, null);

                    cardHolder.descText.setText(videoDataInfo.title);

                    // With no tqavUsers, the publisher name row is shown and the avatar row
                    // hidden. Otherwise it is the reverse, and the avatar slots are filled from
                    // the list in order.
                    if (videoDataInfo.tqavUsers == null || videoDataInfo.tqavUsers.size() == 0) {
                        cardHolder.nameLayout.setVisibility(View.VISIBLE);
                        cardHolder.watcherLayout.setVisibility(View.GONE);
                        cardHolder.userNameText.setText(videoDataInfo.uname);
                    } else {
                        cardHolder.nameLayout.setVisibility(View.GONE);
                        cardHolder.watcherLayout.setVisibility(View.VISIBLE);
                        int i = 0;
                        // only as many users as there are avatar slots
                        int size = Math.min(videoDataInfo.tqavUsers.size(), cardHolder.userAvatars.length);
                        while (i < size) {
                            cardHolder.userAvatars[i].setVisibility(View.VISIBLE);
                            // Each shown avatar gets a 1 px white border.
                            cardHolder.userAvatars[i].setBorder(1, Color.parseColor("#FFFFFFFF"));
                            cardHolder.userAvatars[i].loadImage(videoDataInfo.tqavUsers.get(i).face, R.drawable.default_icon);
                            // A sex value of "-1" gets no label, and any other value gets the
                            // drawable from AccountInfo.getGenderIcon with argument 5. The label
                            // is cleared explicitly because holders are reused across binds.
                            if (!videoDataInfo.tqavUsers.get(i).sex.equals("-1")) {
                                cardHolder.userAvatars[i].setLabelBitmap((BitmapDrawable) ApplicationDelegate.getContext().getResources().getDrawable(AccountInfo.getGenderIcon(videoDataInfo.tqavUsers.get(i).sex, 5)));
                            } else {
                                cardHolder.userAvatars[i].setLabelBitmap(null);
                            }
                            i++;
                        }
                        // Slots from the user count up to 3 are hidden, so avatars from an earlier
                        // bind of a reused holder do not stay visible. For example, with 1 user,
                        // slots 1 and 2 are hidden; with 3 or more users, every slot has just been
                        // made visible.
                        if (videoDataInfo.tqavUsers.size() < 3) {
                            for (int j = videoDataInfo.tqavUsers.size(); j < 3; j++) {
                                cardHolder.userAvatars[j].setVisibility(View.GONE);
                            }
                        }

                    }

                    // The listener is replaced on every bind and captures this bind's video and
                    // position. The preview bitmap is taken only at click time, so it reflects
                    // whatever has loaded by then.
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bitmap bitmap = cardHolder.shotImage.getCapture();
                            if (videoCardListener != null) {
                                videoCardListener.onVideoClick(videoDataInfo, bitmap, position);
                            }
                        }
                    });
                }
                // Recorded for every in-range position, even when the guard above skipped filling
                // the view.
                recordCardItem(attachTag, videoCardData, position);
            }
        }
    }

    public static class VideoSevenVcallCardHolder extends RecyclerView.ViewHolder {
        final ListAnimImageView shotImage;
        private final VideoWatchNumView viewNumView;
        private final TextView descText;
        private final TextView userNameText;
        private final View nameLayout;
        private final View watcherLayout;
        /**
         * Exactly three avatar slots. The filling loop caps at this array's length, while the
         * hiding loop uses the literal 3.
         */
        private final RoundImageView[] userAvatars = new RoundImageView[3];
        private final ImageView verifyImage;

        public VideoSevenVcallCardHolder(View view) {
            super(view);
            shotImage = (ListAnimImageView) view.findViewById(R.id.img_video_shot);
            viewNumView = (VideoWatchNumView) view.findViewById(R.id.num_view);

            nameLayout = view.findViewById(R.id.layout_name);
            watcherLayout = view.findViewById(R.id.layout_watcher);
            userAvatars[0] = (RoundImageView) view.findViewById(R.id.img_user_1);
            userAvatars[1] = (RoundImageView) view.findViewById(R.id.img_user_2);
            userAvatars[2] = (RoundImageView) view.findViewById(R.id.img_user_3);
            verifyImage = (ImageView) view.findViewById(R.id.verify_img);
            descText = (TextView) view.findViewById(R.id.video_desc_tv);
            userNameText = (TextView) view.findViewById(R.id.user_name_tv);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; they are only a fallback, since
                // width and height are overwritten next.
                layoutParams = new ViewGroup.LayoutParams(-1, -2);
            }
            // The tile is square: width is half of the screen width minus 3 dp, in integer
            // division, and height equals width. On a 1080 px screen where 3 dp is 9 px, both are
            // (1080 - 9) / 2 = 535 px.
            layoutParams.width = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(3.0F)) / 2;
            layoutParams.height = layoutParams.width;
            view.setLayoutParams(layoutParams);

            // bindViewHolder finds the holder through this plain tag on the item view, not through
            // its holder argument.
            view.setTag(this);
        }
    }
}
