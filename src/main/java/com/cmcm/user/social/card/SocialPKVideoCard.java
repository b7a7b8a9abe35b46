/*
 * Shows a two-sided PK match entry from the home-page card list. The tile has two square video
 * snapshots with the hosts' names, a score bar, and a status label with win, lose or draw badges
 * once the match is over. createViewHolder inflates the layout and tags the view with this card,
 * and the holder sizes both snapshots and tags the view with itself. bindViewHolder fills
 * everything from the entry's first two videos and its PKVideoData. A tap on either side goes to
 * both videoCardListener and videoClickListener, with 0 for the left side and 1 for the right.
 */
package com.cmcm.user.social.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.pkgame.data.PKVideoData;
import com.cmcm.game.pkgame.ui.PkVideoProgressBar;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.social.listener.PKVideoClickListener;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.ListAnimImageView;
import com.cmcm.view.ServerImageView;

public class SocialPKVideoCard extends BaseCard {
    /**
     * Set by the adapter before each bind; it receives taps on either side along with the side
     * number.
     */
    public PKVideoClickListener videoClickListener;

    @Override
    public View createItemView(int i, View view, String s, Context context) {
        // Returns no view; holders come from createViewHolder.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageId) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_card_social_pkvideo, parent, false);
        itemView.setTag(R.id.card_id, this);
        return new PKVideoHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int index, Context context, String pageId) {
        if (viewHolder == null || viewHolder.itemView == null || context == null)
            return;
        // Positions outside the current list, as after the list shrank, end the bind before
        // anything is drawn.
        int totalNum = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageId).size();

        if (index < 0 || index > totalNum - 1)
            return;
        CardDataBO cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageId).get(index);
        View convertView = viewHolder.itemView;
        this.cardData = cardData;

        final Object object = convertView.getTag();
        // A match needs at least two videos: index 0 is the left host and index 1 the right.
        if (object == null || !(object instanceof PKVideoHolder) || cardData.videos == null || cardData.videos.size() <= 1)
            return;
        final PKVideoHolder cardHolder = (PKVideoHolder) object;
        final VideoDataInfo leftVideoInfo = cardData.videos.get(0);
        final VideoDataInfo rightVideoInfo = cardData.videos.get(1);

        cardHolder.leftVideoView.setType(2);
        cardHolder.leftVideoView.setRetryAfterFailed(true);
        // Both snapshot requests carry the list position as kind and follow whether the page is
        // currently shown.
        ListAnimImageView.UrlData urlDataFlag = new ListAnimImageView.UrlData();
        urlDataFlag.url = leftVideoInfo.videoCapture;
        urlDataFlag.kind = index;
        urlDataFlag.startTime = System.currentTimeMillis();
        cardHolder.leftVideoView.setIsVisibleToUser(isPageShown());
        cardHolder.leftVideoView.setSource(2);
        cardHolder.leftVideoView.loadImage(urlDataFlag, null);
        cardHolder.leftVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture is read from the tapped view at tap time, so it holds whatever frame
                // has loaded by then.
                Bitmap cap = ((ListAnimImageView)v).getCapture();

                if (videoCardListener != null) {
                    // The last argument is the side, 0 here, not the list position.
                    videoCardListener.onVideoClick(leftVideoInfo, cap, 0);
                }

                if (videoClickListener != null){
                    videoClickListener.onPKVideoClick(leftVideoInfo, cap, 0);
                }
            }
        });

        cardHolder.rightVideoView.setRetryAfterFailed(true);
        ListAnimImageView.UrlData urlDataFlag1 = new ListAnimImageView.UrlData();
        urlDataFlag1.url = rightVideoInfo.videoCapture;
        urlDataFlag1.kind = index;
        urlDataFlag1.startTime = System.currentTimeMillis();
        cardHolder.rightVideoView.setIsVisibleToUser(isPageShown());
        cardHolder.rightVideoView.loadImage(urlDataFlag1, null);

        cardHolder.rightVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cap = ((ListAnimImageView)v).getCapture();

                if (videoCardListener != null) {
                    // Same as the left side, but with side 1.
                    videoCardListener.onVideoClick(rightVideoInfo, cap, 1);
                }

                if (videoClickListener != null){
                    videoClickListener.onPKVideoClick(rightVideoInfo, cap, 1);
                }
            }
        });

        cardHolder.leftTitleText.setText(leftVideoInfo.uname);
        cardHolder.rightTitleText.setText(rightVideoInfo.uname);

        // cardData.data is expected to hold a PKVideoData; any other type fails at this cast with
        // a ClassCastException.
        PKVideoData data = (PKVideoData) cardData.data;
        // Scores come straight from the match data, left then right.
        cardHolder.progressBar.setScores(data.leftScore, data.rightScore);

        // Zero status marks a finished match: badges appear and extra holds the winner's
        // user id, empty for a draw.
        if (data.status == 0) {
            cardHolder.statusText.setText(R.string.pk_live_punish_type);
            cardHolder.statusText.setBackgroundResource(R.drawable.bg_social_pkvideo_dare);
            cardHolder.leftStatusImage.setVisibility(View.VISIBLE);
            cardHolder.rightStatusImage.setVisibility(View.VISIBLE);
            // A null or empty extra gives both sides the draw badge.
            if (TextUtils.isEmpty(data.extra)){
                cardHolder.leftStatusImage.setImageResource(R.drawable.pkgame_draw);
                cardHolder.rightStatusImage.setImageResource(R.drawable.pkgame_draw);
            } else if (leftVideoInfo.userId.equals(data.extra)){
                cardHolder.leftStatusImage.setImageResource(R.drawable.pkgame_win);
                cardHolder.rightStatusImage.setImageResource(R.drawable.pkgame_lose);
            } else {
                cardHolder.leftStatusImage.setImageResource(R.drawable.pkgame_lose);
                cardHolder.rightStatusImage.setImageResource(R.drawable.pkgame_win);
            }
        } else {
            // This branch resets the label and hides both badges, which a recycled holder may
            // still show from a finished match.
            cardHolder.statusText.setBackgroundResource(R.drawable.bg_social_pkvideo_battle);
            cardHolder.statusText.setText(R.string.pkgame_host_dialog_title);
            cardHolder.leftStatusImage.setVisibility(View.GONE);
            cardHolder.rightStatusImage.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the match tile's child views and sizes them once, when the holder is created.
     */
    static final class PKVideoHolder extends RecyclerView.ViewHolder {
        private final ImageView leftStatusImage;
        private final ServerImageView rightStatusImage;

        private final ListAnimImageView leftVideoView;
        private final ListAnimImageView rightVideoView;

        private final RoundImageView[] leftWatcherAvatars = new RoundImageView[3];
        private final RoundImageView[] rightWatcherAvatars = new RoundImageView[3];

        private final TextView statusText;
        private final TextView leftTitleText;
        private final TextView rightTitleText;

        private final PkVideoProgressBar progressBar;

        public PKVideoHolder(View itemView) {
            super(itemView);
            leftVideoView = (ListAnimImageView) itemView.findViewById(R.id.img_video_left);
            rightVideoView = (ListAnimImageView) itemView.findViewById(R.id.img_video_right);
            leftStatusImage = (ImageView) itemView.findViewById(R.id.img_status_left);
            rightStatusImage = (ServerImageView) itemView.findViewById(R.id.img_status_right);
            leftWatcherAvatars[0] = (RoundImageView) itemView.findViewById(R.id.img_watcher_1);
            leftWatcherAvatars[1] = (RoundImageView) itemView.findViewById(R.id.img_watcher_2);
            leftWatcherAvatars[2] = (RoundImageView) itemView.findViewById(R.id.img_watcher_3);
            rightWatcherAvatars[0] = (RoundImageView) itemView.findViewById(R.id.img_watcher_4);
            rightWatcherAvatars[1] = (RoundImageView) itemView.findViewById(R.id.img_watcher_5);
            rightWatcherAvatars[2] = (RoundImageView) itemView.findViewById(R.id.img_watcher_6);
            statusText = (TextView) itemView.findViewById(R.id.txt_status);
            leftTitleText =  (TextView) itemView.findViewById(R.id.text_title_left);
            rightTitleText =  (TextView) itemView.findViewById(R.id.text_title_right);
            progressBar = (PkVideoProgressBar) itemView.findViewById(R.id.progressbar_pk);

            setSquareLayoutParams(leftVideoView);
            setSquareLayoutParams(rightVideoView);
            // Each name is capped at half the screen width less 22dp, so a long name stays on its
            // own half.
            leftTitleText.setMaxWidth(DimenUtils.getScreenWidth() / 2 - DimenUtils.dpToPx(22.0F));
            rightTitleText.setMaxWidth(DimenUtils.getScreenWidth() / 2 - DimenUtils.dpToPx(22.0F));

            // bindViewHolder finds this holder through the plain tag, which is separate from the
            // card stored under card_id.
            itemView.setTag(this);
        }

        private static void setSquareLayoutParams(View view){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // When the view has no layout params a default set is made; both sizes are overwritten
            // just after.
            if (lp == null){
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Each snapshot is square and sized so that two of them plus 18dp fit the screen
            // width; e.g. 1080px at density 3 gives (1080 - 54) / 2 = 513px per side.
            lp.width = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(18.0F)) / 2;
            lp.height = lp.width;
            view.setLayoutParams(lp);
        }
    }
}
