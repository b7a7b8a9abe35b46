/*
 * A search-page module that lays out global entries in a four-column grid, with a "more" area that
 * opens the global list screen. The constructor inflates the layout, installs a GridLayoutManager
 * with 4 spans and passes sourceType and displayType to the adapter as tabType and subTabType;
 * callers fill the public adapter. It holds no searchResult, so every accepted tap on the more
 * area opens the same screen and reports the fixed value "2".
 */
package com.cmcm.search.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cmcm.live.utils.Commons;
import com.cmcm.search.adapter.SearchGlobalAdapter;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.global.view.GlobalListNewActivity;
import com.live.royal.R;

public class SearchGlobalView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private LinearLayout rootView;


    private View moreContainer;
    private RecyclerView recyclerView;
    public SearchGlobalAdapter adapter;

    private long lastClickTime;

    private byte sourceType;
    private byte displayType;

    public SearchGlobalView(@NonNull Context context, byte sourceType, byte displayType) {
        super(context);

        this.sourceType = sourceType;
        this.displayType = displayType;


        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_search_global, this);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        // setOnClickListener(null) still marks the root clickable, so it consumes touches on its
        // empty areas.
        rootView.setOnClickListener(null);
        moreContainer = findViewById(R.id.more_container);
        moreContainer.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchGlobalAdapter(this.context);
        adapter.tabType = this.sourceType;
        adapter.subTabType = this.displayType;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view == moreContainer) {
            // A tap is dropped when Commons.checkValue accepts the stored time; otherwise the
            // current time is saved before launching.
            if (Commons.checkValue(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // A fresh System.currentTimeMillis() value, not lastClickTime, goes to launchAtPage
            // along with sourceType.
            GlobalListNewActivity.launchAtPage(context, System.currentTimeMillis(), sourceType);
            SearchDataReporter.reportSearchClick(2, "2", "2", "", "");
        }
    }
}
