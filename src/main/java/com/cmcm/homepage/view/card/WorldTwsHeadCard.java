/*
 * Renders a three-video head block inside a WorldStarView that is built in code rather than
 * inflated. bindViewHolder fetches the card for the position and hands the view the page-show
 * listener, the download wrapper, the full video list and the layout fields. It then fills three
 * slots from videos 0, 1 and 2. The first slot's size comes from the screen width left beside a
 * cardThirdWidth column, and the other two use cardThirdWidth. With fewer than three videos, the
 * view keeps whatever it already shows.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.World.widget.WorldStarView;
import com.cmcm.util.LanguageUtil;

import java.util.ArrayList;

public class WorldTwsHeadCard extends HomeCommonCard {

  /**
   * Handed to the star view on each bind that has at least three videos.
   */
  public VideoListDownloadWrapper downloadWrapper;

  @Override
  public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context,
      String sessionId) {
    // The item view is a WorldStarView created directly from the context, which is why bind can
    // cast itemView to it.
    View topView = new WorldStarView(context);
    topView.setTag(R.id.card_id, this);
    return new HeadCardHolder(topView);
  }

  @Override
  public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position,
      final Context context, String sessionId) {
    if (holder == null || holder.itemView == null || context == null) {
      return;
    }

    // Positions outside the session's current list return early, and an empty list rejects every
    // position.
    int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).size();
    if (position < 0 || position > count - 1) {
      return;
    }
    final CardDataBO info =
        HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).get(position);
    View view = holder.itemView;
    // Card-level field that holds the data of the last position bound, whichever holder it
    // belonged to.
    this.cardData = info;
    Object data = view.getTag();
    if (data == null || !(data instanceof HeadCardHolder)) {
      return;
    }
    ArrayList<VideoDataInfo> infoList = info.videos;

    final WorldStarView starView = (WorldStarView) view;
    // Set before the size check, so a card with too few videos still gets the page-show listener.
    starView.setPageShowListener(pageShowListener);

    // Three videos are needed because the slots read indexes 0 to 2. With fewer, the view and the
    // fields assigned below keep their earlier values.
    if (infoList == null || infoList.size() < 3) {
      return;
    }

    starView.downloadWrapper = downloadWrapper;
    // The whole list is handed over, though only the first three entries are drawn here.
    starView.videoList = infoList;
    starView.sourceType = layoutType;
    starView.fromType = layoutStyle;
    // All three watch-count badges switch together between the rtl and ltr backgrounds according
    // to layout direction.
    if (LanguageUtil.isRtlLayout()) {
      starView.firstNumFlag.setBackgroundResource(R.drawable.bg_watch_number_rtl);
      starView.secondNumFlag.setBackgroundResource(R.drawable.bg_watch_number_rtl);
      starView.thirdNumFlag.setBackgroundResource(R.drawable.bg_watch_number_rtl);
    } else {
      starView.firstNumFlag.setBackgroundResource(R.drawable.bg_watch_number_ltr);
      starView.secondNumFlag.setBackgroundResource(R.drawable.bg_watch_number_ltr);
      starView.thirdNumFlag.setBackgroundResource(R.drawable.bg_watch_number_ltr);
    }

    VideoDataInfo firstInfo = infoList.get(0);
    starView.loadVideoImage(starView.firstVideoImage, firstInfo);
    starView.firstFlagImage.displayImage(GlobalEnv.getCountryFlagUrl(firstInfo.countryCode), 0, null);
    starView.firstFlagText.setText(firstInfo.countryCode);
    // Only the first slot shows a description.
    starView.aroundItemDesc.setText(firstInfo.description);
    starView.firstName.setText(firstInfo.uname);
    // screen width minus the side column and a 3dp gap
    int firstWidth = DimenUtils.getScreenWidth() - BaseCard.cardThirdWidth - DimenUtils.dpToPx(3.0F);
    // For example, a 1080 px screen with cardThirdWidth 356 and 3 dp at 3x density (9 px) gives
    // firstWidth = 1080 - 356 - 9 = 715, which is passed to setSquareSize.
    WorldStarView.setSquareSize(starView.firstCard, firstWidth);

    VideoDataInfo secondInfo = infoList.get(1);
    starView.loadVideoImage(starView.secondVideoImage, secondInfo);
    starView.secondFlagImage.displayImage(GlobalEnv.getCountryFlagUrl(secondInfo.countryCode), 0, null);
    starView.secondFlagText.setText(secondInfo.countryCode);
    starView.secondName.setText(secondInfo.uname);
    // The second and third slots both use cardThirdWidth, the same size as the side column.
    WorldStarView.setSquareSize(starView.secondCard, BaseCard.cardThirdWidth);

    VideoDataInfo thirdInfo = infoList.get(2);
    starView.loadVideoImage(starView.thirdVideoImage, thirdInfo);
    starView.thirdFlagImage.displayImage(GlobalEnv.getCountryFlagUrl(thirdInfo.countryCode), 0, null);
    starView.thirdFlagText.setText(thirdInfo.countryCode);
    starView.thirdName.setText(thirdInfo.uname);
    WorldStarView.setSquareSize(starView.thirdCard, BaseCard.cardThirdWidth);
  }

  @Override
  public final View createItemView(int cardCode, View viewParent, String sessionId, Context context) {
    return null;
  }

  /**
   * Holder with no view references. It only stores itself as the plain tag that bind checks.
   */
  public static class HeadCardHolder extends RecyclerView.ViewHolder {

    public HeadCardHolder(View itemView) {
      super(itemView);
      itemView.setTag(this);
    }
  }
}
