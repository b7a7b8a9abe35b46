/*
 * Renders a home-page leaderboard card. createViewHolder inflates the layout and tags the view
 * with this card. bindViewHolder looks up the card data for the position in the shared home-page
 * list, then sets the background color, up to three avatars, a main image and a title, and wires a
 * click. The card keeps the last bound data in cardData and the listener passed to
 * setCardListener, and taps do nothing until that listener is set. The holder stores itself as the
 * view's plain tag, and bind reads that tag back to reach its views.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.World.bean.WorldLeaderBean;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.DrawableUtils;
import com.cmcm.view.FrescoImageWarpper;

import java.util.ArrayList;

public class WorldLeaderBoardCard extends HomeCommonCard {

  /**
   * Receives card actions on tap and is set through setCardListener. While it is null, taps are
   * ignored entirely, including the stats post and the page opening.
   */
  public OnCardListener cardListener4;

  @Override
  public final void setCardListener(OnCardListener listener) {
    this.cardListener4 = listener;
  }

  @Override
  public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final Context context,
      String dateKey) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.card_world_leaderboard, parent, false);
    // The keyed tag marks the view as owned by this card. The holder later stores itself in the
    // plain tag, which is a separate slot, so both tags survive.
    view.setTag(R.id.card_id, this);
    return new LeaderBoardHolder(view);
  }

  @Override
  public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position,
      final Context context, String sessionId) {
    if (holder == null || holder.itemView == null || context == null) {
      return;
    }

    // Checks the position against the session's current home-page card list. With an empty list
    // count - 1 is -1, so every position returns here.
    int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).size();
    if (position < 0 || position > count - 1) {
      return;
    }
    final CardDataBO info =
        HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).get(position);
    View view = holder.itemView;
    // Overwrites the card-level field with whichever position was bound last. The field is not per
    // holder.
    this.cardData = info;
    Object data = view.getTag();
    // The plain tag holds the LeaderBoardHolder set in its constructor. Anything else means the
    // view belongs to another card type.
    if (data == null || !(data instanceof LeaderBoardHolder)) {
      return;
    }
    LeaderBoardHolder leaderBoardHolder = (LeaderBoardHolder) data;
    // info.data must be a WorldLeaderBean or null for this cast.
    final WorldLeaderBean leaderBean = (WorldLeaderBean) info.data;

    if (leaderBean == null) {
      return;
    }

    // One value, converted from 0 dp, is used for all four corner radii. The fill color comes from
    // leaderBean.background.
    float value = DimenUtils.dpToPx(0);
    Drawable drawable = DrawableUtils.createCornerGradientDrawable(
        value, value, value, value, leaderBean.background);
    leaderBoardHolder.contentLayout.setBackground(drawable);

    ArrayList<String> imgUrlList = leaderBean.faces;
    // Only three avatar slots exist, so URLs past the third are not shown. With
    // an empty list, every slot is reset to a transparent image so a recycled view drops its old
    // avatars. With one or two URLs, the unused slots are not cleared.
    if (imgUrlList.size() > 0) {
      for (int i = 0; i < imgUrlList.size() && i < leaderBoardHolder.watcherAvatars.length; i++) {
        leaderBoardHolder.watcherAvatars[i]
            .displayImage(imgUrlList.get(i), R.drawable.default_icon);
      }
    } else {
      for (int i = 0; i < leaderBoardHolder.watcherAvatars.length; i++) {
        leaderBoardHolder.watcherAvatars[i]
            .displayImage("", R.drawable.transparent_drawable);
      }
    }
    // Passes the page's current visibility to the image view before the load call below.
    leaderBoardHolder.starImage.setIsVisibleToUser(isPageShown());
    leaderBoardHolder.starImage.displayImage(leaderBean.imageUrl, R.drawable.ic_world_board_default,
        null);
    leaderBoardHolder.titleView.setText(leaderBean.title);

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (cardListener4 != null) {
          // Positions 1, 2 and 3 each post their own activity code. Any other position posts none
          // but still notifies the listener and opens the link. position is the value captured
          // when this bind ran.
          if (position == 1) {
            PostALGDataUtil.postFunctionActive(8);
          } else if (position == 2) {
            PostALGDataUtil.postFunctionActive(9);
          } else if (position == 3) {
            PostALGDataUtil.postFunctionActive(10);
          }
          // Notifies the listener with action code 31 first, then opens leaderBean.link as a web
          // page through the client's live interface.
          cardListener4.onCardAction((byte) 31, leaderBean.link);
          CalvaTraClient.getInstance().liveInterface
              .openWebPage(context, leaderBean.link);
        }
      }
    });
  }

  @Override
  public final View createItemView(int cardCode, View itemView, String sessionId, Context context) {
    return null;
  }

  final class LeaderBoardHolder extends HomeCommonCardHolder {

    ConstraintLayout contentLayout;
    /**
     * Fixed at three slots, which caps how many avatar URLs bind can show.
     */
    RoundImageView[] watcherAvatars = new RoundImageView[3];
    FrescoImageWarpper starImage;
    TextView titleView;

    public LeaderBoardHolder(View itemView) {
      super(itemView);
      contentLayout = itemView.findViewById(R.id.layout_content);
      watcherAvatars[0] = itemView.findViewById(R.id.img_watcher_1);
      watcherAvatars[1] = itemView.findViewById(R.id.img_watcher_2);
      watcherAvatars[2] = itemView.findViewById(R.id.img_watcher_3);
      starImage = itemView.findViewById(R.id.star_img);
      titleView = itemView.findViewById(R.id.star_title);

      // Sizes the item by cardThirdWidth from the base card, then registers the holder as the
      // view's plain tag so bindViewHolder can find it.
      setViewHeight(itemView, cardThirdWidth);
      itemView.setTag(this);
    }
  }


}
