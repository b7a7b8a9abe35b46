/*
 * Lists the CountryBo entries from the public countries list as fixed-height rows with a flag and
 * a name. A click opens GlobalVideoListActivity for that country with tabType, then reports the
 * click when the name is non-empty. Clicks are throttled through a single lastClickTime field that
 * all rows share.
 */
package com.cmcm.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.global.presenter.bo.CountryBo;
import com.cmcm.user.global.view.GlobalVideoListActivity;
import com.cmcm.view.FrescoImageWarpper;
import com.live.royal.R;

import java.util.ArrayList;

public class SearchGlobalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<CountryBo> countries;

    private Context context;
    /**
     * Shared by every row, so a fast click on a different country is throttled too.
     */
    private long lastClickTime;

    public byte tabType;
    public byte subTabType;

    public SearchGlobalAdapter(Context context) {
        this.context = context;
        countries = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_global, parent, false);
        SearchGlobalViewHolder globalViewHolder = new SearchGlobalViewHolder(view);
        return globalViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof SearchGlobalViewHolder)) {
            return;
        }
        // Guards against a position past the end of a list that callers changed.
        if (countries == null || position >= countries.size()) {
            return;
        }
        final CountryBo country = countries.get(position);
        if (country == null) {
            return;
        }
        SearchGlobalViewHolder viewHolder = (SearchGlobalViewHolder)holder;
        // flagUrl goes straight to Uri.parse, which throws if it is null.
        viewHolder.iconView.loadUri(Uri.parse(country.flagUrl), null);
        viewHolder.nameView.setText(country.name);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Commons.checkValue accepts the last click time, the click is dropped;
                // otherwise the timestamp is updated before navigation.
                if (Commons.checkValue(lastClickTime)) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                GlobalVideoListActivity.startAtPage(context, country, tabType);

                // The report is skipped when the name is empty.
                if (!TextUtils.isEmpty(country.name)) {
                    SearchDataReporter.reportSearchClick(2, "2", country.name, "", "");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries == null ? 0 : countries.size();
    }

    public static class SearchGlobalViewHolder extends RecyclerView.ViewHolder {

        private final FrescoImageWarpper iconView;
        private final TextView nameView;

        /**
         * 75dp is converted to pixels once, when the class loads.
         */
        public static final int itemHeight = DimenUtils.dpToPx(75.0F);

        public SearchGlobalViewHolder(View itemView) {
            super(itemView);

            iconView = (FrescoImageWarpper) itemView.findViewById(R.id.country_icon_iv);
            nameView = (TextView) itemView.findViewById(R.id.country_name_tv);

            // Only the height is forced. The width keeps the inflated params, or MATCH_PARENT when
            // none exist.
            int height = itemHeight;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.height = height;
            itemView.setLayoutParams(lp);
        }
    }
}
