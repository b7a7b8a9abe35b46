/*
 * Feeds chartlet images to an adapter view. setChartlets stores the list, getCount treats a null
 * list as empty, and getView loads each item's imageUrl into a LowMemImageView with a transparent
 * placeholder.
 */
package com.cmcm.shortvideo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcm.cmlive.activity.VideoChartletMessage;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.List;

public class ChartletListAdapter extends BaseAdapter {

    private List<VideoChartletMessage.ChartletInfo> charts;
    private Context context;

    public ChartletListAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only stores the reference; the caller must call notifyDataSetChanged for the view to redraw.
     */
    public final void setChartlets(List<VideoChartletMessage.ChartletInfo> charts) {
        this.charts = charts;
        // A null list counts as size 0, as in getCount.
        new StringBuilder("size ").append(this.charts == null ? 0 : this.charts.size());
    }

    @Override public int getCount() {
        if (charts == null) {
            return 0;
        }
        return charts.size();
    }

    @Override public Object getItem(int position) {
        return charts.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Kept in the row's tag so recycled rows skip findViewById.
     */
    final class ChartletHolder {
        public LowMemImageView image;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ChartletHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and
        // tagged; otherwise its tag holds the holder made earlier.
        if (convertView == null) {
            holder = new ChartletHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chartlet_list_item, null);
            holder.image = (LowMemImageView) convertView.findViewById(R.id.iv_chartlet);
            convertView.setTag(holder);
        } else {
            holder = (ChartletHolder) convertView.getTag();
        }

        // Reloads on every bind, recycled rows included, so the row gets this position's URL.
        holder.image.loadImage(charts.get(position).imageUrl,
                R.drawable.charlet_transparent, null);
        return convertView;
    }
}
