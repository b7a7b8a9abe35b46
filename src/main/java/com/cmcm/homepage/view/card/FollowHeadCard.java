/*
 * Renders the follow page's header as a FollowHeadView built in code rather than inflated. On bind
 * it unpacks a FeedMessage.Result: it stores the result's hasMore on the view and its extraText as
 * lastPageId. It then republishes the feeds and users into HomePageDataMgr under config "36",
 * removing the old entries first, and refreshes the header's adapter. The auto-play button appears
 * only if a short-video list exists for "36" after that. createItemView returns null, so this card
 * supports only the RecyclerView path.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.UserBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.follow.view.FollowHeadView;

import java.util.ArrayList;
import java.util.List;

public class FollowHeadCard extends BaseCard {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context ctx, String flag) {
        // The view is built from the inherited layoutType and layoutStyle, and tagged with card_id
        // so the card can be found from it.
        FollowHeadView root = new FollowHeadView(ctx, layoutType, layoutStyle);
        root.setTag(R.id.card_id, this);
        return new FollowHeadHolder(root);
    }


    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context ctx, String flag) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return;
        }
        int lastIndex = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).size() - 1;
        if (position < 0 || position > lastIndex) {
            return;
        }
        CardDataBO data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, flag).get(position);
        FollowHeadView holderView = (FollowHeadView) holder.itemView;
        // When data is present it must be a FeedMessage.Result whose feeds and users lists are
        // non-null, because it is cast and isEmpty is called on both without checks.
        if(data != null && data.data != null){
            FeedMessage.Result result = (FeedMessage.Result) data.data;
            List<FeedBO> feeds = result.feeds;
            List<UserBO> users = result.users;
            ((FollowHeadView)holder.itemView).hasMore = result.hasMore;
            HomePageDataMgr.getInstance().lastPageId = result.extraText;
            // The old "36" entries are removed before this result's feeds and users are added, and
            // the adapter is notified only after both loops have run.
            HomePageDataMgr.getInstance().removeConfig("36");
            if(!feeds.isEmpty()){
                for (FeedBO feedBO : feeds){
                    HomePageDataMgr.getInstance().addShortVideoData("36", feedBO, false, -1);
                }
            }
            if(!users.isEmpty()){
                for (UserBO iterator : users) {
                    HomePageDataMgr.getInstance().addUserCard("36", iterator);
                }
            }
            holderView.adapter.notifyDataSetChanged();
            // This check runs after the inserts and reads the LIVE_ROOM list under
            // toShortVideoKey("36"). A null or empty list hides the auto-play button.
            ArrayList<CardDataBO> shortVideos = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, HomePageDataMgr.toShortVideoKey("36"));
            if(shortVideos != null && shortVideos.size() > 0){
                holderView.auto_play_btn.setVisibility(View.VISIBLE);
            } else {
                holderView.auto_play_btn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final View createItemView(final int position, View convertView, String flag, Context context) {
        return null;
    }

    /**
     * Carries no view references and only tags the view with itself.
     */
    static final class FollowHeadHolder extends RecyclerView.ViewHolder {

        public FollowHeadHolder(View view) {
            super(view);
            view.setTag(this);
        }
    }

}
