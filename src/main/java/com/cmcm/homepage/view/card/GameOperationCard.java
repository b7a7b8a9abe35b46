/*
 * Renders an operation card on the game page: a cover image, an optional title, and a click that
 * opens the operation's target. bindViewHolder looks up the CardDataBO by position and recovers
 * the GameOperationCardHolder from the item view's tag, which the holder's constructor sets. It
 * then reads a GameOperationBo whose bannerItemData carries the image and order. Each bind that
 * has banner data reports act 1 to the kewl_game_operation tracer, and each click reports act 2
 * with the same image, user id and position fields.
 */
package com.cmcm.homepage.view.card;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.adapter.OperationGotoAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.GotoStaticUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.torrovex.tasksystem.operation.GameOperationBo;

/**
 * 游戏页的运营卡片；
 */

public class GameOperationCard extends BaseCard {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context ctx,
                                                          String type) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.game_operation_item, parent, false);
        v.setTag(R.id.card_id, this);
        return new GameOperationCardHolder(v);
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, int position,
                                     final Context ctx, String type) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return;
        }

        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.
                HOME_PAGE, type).size();
        // Positions outside 0 to size - 1 are ignored before the list is indexed.
        if (position < 0 || position > size - 1) {
            return;
        }

        CardDataBO bo =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, type)
                        .get(position);
        final View itemView = holder.itemView;
        // cardData is set before the holder and data checks, so it is updated even when binding
        // returns early.
        cardData = bo;
        Object item = itemView.getTag();
        // The holder comes from the view's tag, not from the holder parameter. A view whose tag is
        // not a GameOperationCardHolder is skipped.
        if (item == null || !(item instanceof GameOperationCardHolder)) {
            return;
        }
        if (bo.data == null || !(bo.data instanceof GameOperationBo)) {
            return;
        }

        GameOperationCardHolder cardHolder = (GameOperationCardHolder) item;
        final GameOperationBo operation = (GameOperationBo) bo.data;
        BannerItemData data = operation.bannerItemData;
        // Without bannerItemData nothing is loaded or reported, but the click listener is still
        // installed.
        if (data != null) {
            String img = data.img;
            if (!TextUtils.isEmpty(img)) {
                cardHolder.coverImage.loadUri(Uri.parse(img), null);
            }

            String title = operation.operationTitle;
            // Visibility is set in both branches because a recycled holder may still carry the
            // state of an earlier card.
            if (TextUtils.isEmpty(title)) {
                cardHolder.titleView.setVisibility(View.GONE);
            } else {
                cardHolder.titleView.setVisibility(View.VISIBLE);
                cardHolder.titleView.setText(title);
            }

            // Reported on every bind, so a card scrolled back into view reports again.
            BaseTracer tracer = new BaseTracerImpl("kewl_game_operation")
                    .put("img", data.img)
                    .put("userid2", AccountManager.getInstance().getUserId());
            tracer.put("act", 1);
            tracer.put("position", data.order).report();
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs an Activity. With any other Context, a click only reports
                // tracking.
                if (ctx instanceof Activity) {
                    ApplicationDelegate.getInstance().performGoto((Activity) ctx,
                            new OperationGotoAdapter(operation), GotoStaticUtil.fromGameOperation(operation));
                }

                // Reads bannerItemData again at click time, and reports only when its image is
                // non-empty.
                if (operation.bannerItemData != null &&
                        !TextUtils.isEmpty(operation.bannerItemData.img)) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_game_operation")
                            .put("img", operation.bannerItemData.img)
                            .put("userid2", AccountManager.getInstance().getUserId());
                    tracer.put("act", 2);
                    tracer.put("position", operation.bannerItemData.order).report();
                }
            }
        });
    }

    @Override
    public final View createItemView(int position, View convertView, String tabType, Context ctx) {
        return null;
    }

    public static class GameOperationCardHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final FrescoImageWarpper coverImage;

        public GameOperationCardHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.operation_title_tv);
            coverImage = (FrescoImageWarpper) itemView.findViewById(R.id.operation_cover_iv);
            itemView.setTag(this);
        }
    }
}
