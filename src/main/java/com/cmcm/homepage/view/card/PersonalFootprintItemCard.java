/*
 * Renders a home-page card with a horizontal strip of star footprints, built only through
 * createItemView, since the RecyclerView hooks return null or do nothing. Each call reuses or
 * inflates the row, looks up the card at the position from HomePageDataMgr for the process key,
 * and gives its data list to a StarFootprintAdapter. An empty list collapses the strip to zero
 * height and shows an empty-state hint. A non-empty list restores the stored height and sets the
 * width by item count. Tapping the star layout opens a web page.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.adapter.StarFootprintAdapter;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalFootprintItemCard extends BaseCard {

    /**
     * Rebuilt on every bind whose context is a BaseActivity, so it holds the list of that bind.
     */
    private StarFootprintAdapter adapter;

    @Override
    public final View createItemView(int position, View hv, String processKey, Context context) {
        View view;
        FootprintViewHolder holder;
        // A recycled view is reused only if its tag is this card's holder; any other view is
        // dropped and a fresh layout inflated, so rows of other card types are never rebound here.
        if (hv != null && hv.getTag() instanceof FootprintViewHolder) {
            view = hv;
            holder = (FootprintViewHolder) hv.getTag();
        } else {
            holder = new FootprintViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_anchor_footprint, null);
            holder.container = view;
            holder.starLayout = (ViewGroup) view.findViewById(R.id.layout_to_star_footprint_h5);
            holder.hintView = (TextView) view.findViewById(R.id.txt_star_footprint_hint);
            holder.footprintList = (RecyclerView) view.findViewById(R.id.list_star_footprint);
            // The declared height is captured once at inflation, because the empty case below
            // overwrites it with 0 and a reused row needs the original back when it later shows
            // items.
            holder.listHeight = holder.footprintList.getLayoutParams().height;
            view.setTag(holder);
        }
        ArrayList<CardDataBO> mDataList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, processKey);
        // position indexes the whole home-page card list for processKey, not the footprint list; a
        // position out of range throws from get.
        CardDataBO boTmp = mDataList.get(position);
        final FootprintViewHolder footprintViewHolder = (FootprintViewHolder) view.getTag();
        if (footprintViewHolder != null && boTmp != null) {
            // The card data is taken as a raw list of footprints and may be null, which is handled
            // as empty below.
            List starFootprints = (List) boTmp.data;
            if (context instanceof BaseActivity) {
                adapter = new StarFootprintAdapter((BaseActivity) context, starFootprints);
            }
            // When the context is not a BaseActivity, the adapter from an earlier bind, if any, is
            // reused; with none, the views are left unbound.
            if (adapter != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(BloodEyeApplication.getInstance());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                footprintViewHolder.footprintList.setLayoutManager(layoutManager);
                footprintViewHolder.footprintList.setAdapter(adapter);
                if (starFootprints == null || starFootprints.size() == 0) {
                    footprintViewHolder.footprintList.getLayoutParams().height = 0;
                    footprintViewHolder.hintView.setText(R.string.personal_footprints_empty_tip);
                } else {
                    footprintViewHolder.footprintList.getLayoutParams().height = footprintViewHolder.listHeight;
                    footprintViewHolder.footprintList.getLayoutParams().width =
                            starFootprints.size() * DimenUtils.dpToPx(80.0F);
                    footprintViewHolder.hintView.setText(R.string.footprint);
                }
                footprintViewHolder.starLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityAct.launchWithTitle(
                                context, "http://www.stream.example/activity/2016/voice-starfoot/index.html", "");
                    }
                });
            }
        }
        // cardData is set even when binding was skipped for a null card.
        cardData = boTmp;
        return view;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String progressKey) {
        return null;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String progressKey) {
    }

    /**
     * Caches the child views and the original list height on the row's tag so reused rows skip
     * findViewById.
     */
    static final class FootprintViewHolder {
        View container;
        ViewGroup starLayout;
        TextView hintView;
        RecyclerView footprintList;
        int listHeight;
    }
}
