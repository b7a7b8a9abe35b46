/*
 * Renders a section title row whose text is chosen by the index of the bound WorldTitleItemBean.
 * createViewHolder inflates the title layout. bindViewHolder fetches the card for the position
 * from the shared home-page list, sets the title, and shows the "more" link only for index 3. A
 * tap on that link is debounced through lastClickTime, then posts an activity code and launches
 * the global list screen.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.World.bean.WorldTitleItemBean;
import com.cmcm.user.global.view.GlobalListNewActivity;

/**
 * model : 5 | 1 | 4 | 3 | 2
 * <p>
 * 1 : Leaderboard标题   5: 直播筛选   4： 群组直播活动  3： World Around   2： TWS标题
 */
public class WorldTitleCard extends BaseCard {

  /**
   * Time of the last accepted tap on the more link. It is stored on this card instance and is zero
   * until the first tap.
   */
  long lastClickTime;

  @Override
  public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final Context context,
      String sessionId) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.item_social_title, parent, false);
    // The keyed tag points back to this card. The holder's own plain tag uses a separate slot.
    view.setTag(R.id.card_id, this);
    return new TitleHolder(view);
  }

  @Override
  public final void bindViewHolder(RecyclerView.ViewHolder holder,
      final int position, final Context context, String sessionId) {
    if (holder == null || holder.itemView == null || context == null) {
      return;
    }
    // Rejects positions outside the session's current card list. An empty list rejects every
    // position.
    int count = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).size();
    if (position < 0 || position > count - 1) {
      return;
    }

    final CardDataBO info =
        HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, sessionId).get(position);
    View view = holder.itemView;
    // Records the bound data on this card instance before the type checks, so it is set even when
    // bind returns early.
    this.cardData = info;
    Object data = view.getTag();
    // Besides the holder tag, the card data must be a WorldTitleItemBean, because bean.index picks
    // the title.
    if (data == null || !(data instanceof TitleHolder) || info.data == null
        || !(info.data instanceof WorldTitleItemBean)) {
      return;
    }
    final TitleHolder titleHolder = (TitleHolder) data;
    final WorldTitleItemBean bean = (WorldTitleItemBean) info.data;
    // Titles come from the application context's strings, not from the passed context. An index
    // outside 1 to 5 falls to default and changes nothing, so a recycled row keeps its previous
    // title and link visibility.
    switch (bean.index) {
      case 1:
        titleHolder.titleText.setText(ApplicationDelegate.getContext().getString(R.string.world_leaderboard));
        titleHolder.moreText.setVisibility(View.GONE);
        break;

      case 2:
        titleHolder.titleText.setText(ApplicationDelegate.getContext().getString(R.string.world_tws));
        titleHolder.moreText.setVisibility(View.GONE);
        break;

      case 3:
        titleHolder.titleText.setText(ApplicationDelegate.getContext().getString(R.string.world_around));
        // Index 3 is the only case with a visible more link, and it is the only index the click
        // handler acts on.
        titleHolder.moreText.setVisibility(View.VISIBLE);
        break;

      case 4:
        titleHolder.titleText
            .setText(ApplicationDelegate.getContext().getString(R.string.letter_group_live_activity));
        titleHolder.moreText.setVisibility(View.GONE);
        break;

      case 5:
        titleHolder.titleText.setText(ApplicationDelegate.getContext().getString(R.string.user_list_live_status));
        titleHolder.moreText.setVisibility(View.GONE);
        break;

      default:
        break;
    }

    // Each bind replaces the previous listener with a new one that captures this bind's bean and
    // context.
    titleHolder.moreText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (3 == bean.index) {

          // Drops taps that CommonsSDK.isRecentTime judges too close to the last accepted one.
          // lastClickTime is updated only when a tap passes this check.
          if (CommonsSDK.isRecentTime(lastClickTime)) {
            return;
          }

          lastClickTime = System.currentTimeMillis();
          PostALGDataUtil.postFunctionActive(11);

          // Launches the list screen, passing the current time in milliseconds.
          GlobalListNewActivity.launch(context, System.currentTimeMillis());

        }
      }
    });
  }

  @Override
  public final View createItemView(int cardCode, View viewParent, String sessionId, Context context) {
    return null;
  }

  /**
   * Static holder that finds the two text views and stores itself as the row's plain tag for bind
   * to read.
   */
  static final class TitleHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final TextView moreText;

    public TitleHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.social_title_tv);
      moreText = itemView.findViewById(R.id.social_more_tv);
      itemView.setTag(this);
    }
  }
}
