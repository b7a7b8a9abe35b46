/*
 * Shows one video entry from the home-page card list as a square tile. createViewHolder inflates
 * the layout and tags the view with this card, and the holder it builds sizes the tile and tags
 * the view with itself. bindViewHolder then reads the entry at its position and fills in the first
 * video's snapshot, watcher count and title. It also shows either the streamer's name or up to
 * three watcher avatars. The adapter sets videoCardListener before each bind, and taps go to it.
 */
package com.cmcm.user.social.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.VideoWatchNumView;

public class SocialBeamVideoCard extends BaseCard {

    /**
     * Caches the tile's child views and makes the tile square when it is created.
     */
    public static class VideoSevenVcallCardHolder extends RecyclerView.ViewHolder {
        final ListAnimImageView videoView;
        private final VideoWatchNumView watchNumView;
        private final View nameLayout;
        private final View watcherLayout;
        private final RoundImageView[] watcherAvatars = new RoundImageView[3];
        private final ImageView verifyImage;
        private final TextView descText;
        private final TextView userNameText;

        public VideoSevenVcallCardHolder(View itemView) {
            super(itemView);
            videoView = (ListAnimImageView) itemView.findViewById(R.id.img_video_shot);
            watchNumView = (VideoWatchNumView) itemView.findViewById(R.id.num_view);
            nameLayout = itemView.findViewById(R.id.layout_name);
            watcherLayout = itemView.findViewById(R.id.layout_watcher);
            watcherAvatars[0] = (RoundImageView) itemView.findViewById(R.id.img_user_1);
            watcherAvatars[1] = (RoundImageView) itemView.findViewById(R.id.img_user_2);
            watcherAvatars[2] = (RoundImageView) itemView.findViewById(R.id.img_user_3);
            verifyImage = (ImageView) itemView.findViewById(R.id.verify_img);
            descText = (TextView) itemView.findViewById(R.id.video_desc_tv);
            userNameText = (TextView) itemView.findViewById(R.id.user_name_tv);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null){
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Two tiles plus a 3dp gap fill the screen width; e.g. a 1080px screen at density 3
            // gives (1080 - 9) / 2 = 535px, used for both width and height.
            lp.width = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(3.0F)) / 2;
            lp.height = lp.width;
            itemView.setLayoutParams(lp);
            // bindViewHolder finds the holder through this plain tag; the card itself sits under
            // the card_id key.
            itemView.setTag(this);
        }
    }

    @Override
    public View createItemView(int index, View convertView, String pageId, final Context context) {
        // Returns no view; tiles are built through createViewHolder.
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageId) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_card_social_beam_video, parent, false);
        itemView.setTag(R.id.card_id, this);
        return new VideoSevenVcallCardHolder(itemView);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int index, Context context, String pageId) {
        if (viewHolder == null || viewHolder.itemView == null || context == null)
            return;
        // The list is fetched again for the count, so an index beyond the current list, for
        // example after it shrank, ends the bind with nothing drawn.
        int totalNum = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageId).size();

        if (index < 0 || index > totalNum - 1)
            return;
        CardDataBO cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageId).get(index);
        View convertView = viewHolder.itemView;
        this.cardData = cardData;

        final Object object = convertView.getTag();
        // Entries without videos skip all view setup but are still recorded below.
        if (object != null && object instanceof VideoSevenVcallCardHolder && cardData.videos != null && cardData.videos.size() > 0) {
            if (videoCardListener != null) {
                // Fires on every bind of an entry with videos, not on a tap.
                videoCardListener.onCardVideoClick(cardData, index);
            }

            final VideoSevenVcallCardHolder cardHolder = (VideoSevenVcallCardHolder) object;
            // Only the first video of the entry is shown.
            final VideoDataInfo videoDataInfo = cardData.videos.get(0);
            cardHolder.watchNumView.setVideoDataInfo(videoDataInfo);
            cardHolder.videoView.setRetryAfterFailed(true);
            ListAnimImageView.UrlData urlDataFlag = new ListAnimImageView.UrlData();
            urlDataFlag.url = videoDataInfo.videoCapture;
            // The snapshot request carries the list position and a start time, and it follows
            // whether the page is currently shown.
            urlDataFlag.kind = index;
            urlDataFlag.startTime = System.currentTimeMillis();
            cardHolder.videoView.setIsVisibleToUser(isPageShown());
            cardHolder.videoView.loadImage(urlDataFlag, null);
            cardHolder.descText.setText(videoDataInfo.title);
            // With no watcher users, the name row shows the streamer's name; otherwise the avatar
            // row replaces it.
            if (videoDataInfo.tqavUsers == null || videoDataInfo.tqavUsers.size() == 0) {
                cardHolder.nameLayout.setVisibility(View.VISIBLE);
                cardHolder.watcherLayout.setVisibility(View.GONE);
                cardHolder.userNameText.setText(videoDataInfo.uname);
            } else {
                cardHolder.nameLayout.setVisibility(View.GONE);
                cardHolder.watcherLayout.setVisibility(View.VISIBLE);
                // The avatar array has three slots, so users past the third are not shown.
                for (int i = 0; i < videoDataInfo.tqavUsers.size() && i < cardHolder.watcherAvatars.length; i++) {
                    cardHolder.watcherAvatars[i].setVisibility(View.VISIBLE);
                    cardHolder.watcherAvatars[i].setBorder(1, Color.parseColor("#FFFFFFFF"));
                    cardHolder.watcherAvatars[i].loadImage(videoDataInfo.tqavUsers.get(i).face, R.drawable.default_icon);
                }
                // Leftover slots are hidden so a recycled tile shows no avatars from an earlier
                // entry; e.g. two users keep slots 0 and 1 and hide slot 2.
                if (videoDataInfo.tqavUsers.size() < 3) {
                    for (int i = videoDataInfo.tqavUsers.size(); i < 3; i++) {
                        cardHolder.watcherAvatars[i].setVisibility(View.GONE);
                    }
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The capture is read at tap time, so it holds whatever frame the view has
                    // loaded by then.
                    Bitmap cap = cardHolder.videoView.getCapture();
                    if (videoCardListener != null) {
                        videoCardListener.onVideoClick(videoDataInfo, cap, index);
                    }
                }
            });
        }
        // Runs once the guards pass, whether or not the entry had videos.
        recordCardItem(pageId, cardData, index);
    }
}
