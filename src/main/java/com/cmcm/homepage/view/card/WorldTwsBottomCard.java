/*
 * Renders a card for one video. bindViewHolder takes the first entry of the position's video list
 * and shows the user name, a preview loaded through ListAnimImageView, a badge background that
 * follows layout direction, and the country flag and code. A tap first launches the video player,
 * then calls videoClickListener if set, then records a swipe event through the card's
 * PostALGDataUtil instance. downloadWrapper and videoClickListener are read at tap time, so
 * whatever values are assigned then are used. layoutType and layoutStyle come from the base card.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.search.impl.OnVideoClickListener;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.util.LanguageUtil;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ListAnimImageView;

public class WorldTwsBottomCard extends HomeCommonCard {

  /**
   * One poster per card instance, used only by the click handler.
   */
  PostALGDataUtil dataPoster = new PostALGDataUtil();

  public VideoListDownloadWrapper downloadWrapper;
  public OnVideoClickListener videoClickListener;
  /**
   * Holds the session id from the most recent bind.
   */
  private String pageTag;


  @Override
  public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final Context context,
      String sessionId) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.card_star_bottom, parent, false);
    view.setTag(R.id.card_id, this);
    return new BottomHolder(view);
  }

  @Override
  public final void bindViewHolder(final RecyclerView.ViewHolder holder,
      final int position, final Context context, String sessionId) {
    if (holder == null || holder.itemView == null || context == null) {
      return;
    }
    int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).size();
    if (position < 0 || position > count - 1) {
      return;
    }

    // Stored before the card lookup, so it reflects the last requested session even if bind
    // returns early.
    this.pageTag = sessionId;
    final CardDataBO info =
        HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).get(position);
    View view = holder.itemView;
    this.cardData = info;
    Object data = view.getTag();
    // Requires a BottomHolder tag and at least one video. Only videos.get(0) is shown, and any
    // further entries are ignored.
    if (data == null || !(data instanceof BottomHolder) || info.videos == null
        || info.videos.size() <= 0) {
      return;
    }

    final BottomHolder viewHolder = (BottomHolder) data;
    final VideoDataInfo videoInfo = info.videos.get(0);
    if (videoInfo == null) {
      return;
    }

    viewHolder.nameText.setText(videoInfo.uname);
    viewHolder.videoShot.setIsVisibleToUser(isPageShown());
    // The preview retries after a failed load and is told the page's current visibility before
    // loading.
    viewHolder.videoShot.setRetryAfterFailed(true);
    ListAnimImageView.UrlData data1 = new ListAnimImageView.UrlData();
    data1.url = getVideoTitle(videoInfo);
    // kind is position + 1, so position 0 gives 1. startTime stamps the moment the load was
    // requested.
    data1.kind = position + 1;
    data1.startTime = System.currentTimeMillis();
    viewHolder.videoShot.loadImage(data1, null);

    // The badge background follows layout direction: the rtl drawable under right-to-left layouts,
    // the ltr one otherwise.
    if (LanguageUtil.isRtlLayout()) {
      viewHolder.numViewFlag.setBackgroundResource(R.drawable.bg_watch_number_rtl);
    } else {
      viewHolder.numViewFlag.setBackgroundResource(R.drawable.bg_watch_number_ltr);
    }

    // The flag image URL comes from the country code, with 0 as the placeholder resource, and the
    // same code is shown as text.
    viewHolder.flagImage
        .displayImage(GlobalEnv.getCountryFlagUrl(videoInfo.countryCode), 0, null);
    viewHolder.flagText.setText(videoInfo.countryCode);

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The player receives the preview's current capture plus the base card's layoutType and
        // layoutStyle. This launch happens first and does not depend on videoClickListener.
        CMVideoPlayerFragment.launch(context, null, videoInfo, downloadWrapper,
            viewHolder.videoShot.getCapture(), 72, null, -1, null, null, layoutType, layoutStyle);

        if (videoClickListener != null) {
          videoClickListener.onVideoClick(videoInfo, position);
        }

        // The item type is resolved from the video with 0 as the fallback argument. A swipe record
        // is then added with this card's name, the video and user ids, and pagePosition narrowed
        // to short, so 70000 would become 4464.
        byte itemType = PostALGDataUtil.resolveItemType(videoInfo, (byte) 0);
        dataPoster.addSwipeData("WorldTwsBottomCard",
                106,
                videoInfo.vid,
                videoInfo.userId,
                (short) videoInfo.pagePosition,
                (byte) 3,
                PostALGDataUtil.getV(videoInfo),
                PostALGDataUtil.getC(videoInfo),
                itemType,
                (byte) 2);
      }
    });
  }

  @Override
  public final View createItemView(int cardCode, View viewParent, String sessionId, Context context) {
    return null;
  }

  final class BottomHolder extends HomeCommonCardHolder {

    ListAnimImageView videoShot;
    TextView nameText;
    ConstraintLayout numViewFlag;
    FrescoImageWarpper flagImage;
    TextView flagText;

    public BottomHolder(View itemView) {
      super(itemView);
      videoShot = itemView.findViewById(R.id.img_video_shot);
      nameText = itemView.findViewById(R.id.around_item_name);
      numViewFlag = itemView.findViewById(R.id.num_view_flag);
      flagText = itemView.findViewById(R.id.flag_text);
      flagImage = itemView.findViewById(R.id.flag_img);

      // Height follows cardThirdWidth, then the holder registers itself as the plain tag that bind
      // looks for.
      setViewHeight(itemView, cardThirdWidth);
      itemView.setTag(this);
    }
  }
}
