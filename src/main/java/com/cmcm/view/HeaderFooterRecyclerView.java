/*
 * Extends RecyclerView so that fixed header and footer views can surround the items of a caller's
 * adapter. If views are already in the public headerViews and footerViews lists when setAdapter is
 * called, the given adapter is wrapped in RecyclerWrapAdapter. The wrapper puts headers first,
 * data items next and footers last, and maps each of its positions back to a data index. Header
 * and footer rows get negative view types and a plain holder around the ready-made view, and they
 * fill a whole row in a grid layout. The adapter field records whichever adapter was finally
 * installed.
 */
package com.cmcm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HeaderFooterRecyclerView extends RecyclerView {

    public HeaderFooterRecyclerView(Context context) {
        super(context);
    }

    public HeaderFooterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterRecyclerView(Context context, @Nullable AttributeSet attrs,int defStyleAnim) {
        super(context, attrs, defStyleAnim);
    }

    /**
     * These lists are passed by reference to any wrapper that setAdapter builds, so views added
     * here after wrapping change the wrapper's counts and positions.
     */
    public ArrayList<View> headerViews = new ArrayList<>();
    public ArrayList<View> footerViews = new ArrayList<>();
    /** 用于为RecyclerView增加其他布局 */
    public class RecyclerWrapAdapter extends RecyclerView.Adapter {
        /**
         * Positions run headers, then data items, then footers: 2 headers, 5 data items and 1
         * footer give 8 rows, where 0–1 are headers, 2–6 map to data indices 0–4 and 7 is the
         * footer.
         */
        ArrayList<View> headerViews;
        ArrayList<View> footerViews;

        /**
         * May be null; then only header and footer rows are counted and no data row is bound.
         */
        private RecyclerView.Adapter dataAdapter;

        /**
         *  如果不传也没关系 内部使用空的ArrayList
         */
        public RecyclerWrapAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews,
                RecyclerView.Adapter dataAdapter) {
            this.dataAdapter = dataAdapter;
            if (headerViews == null) {
                this.headerViews = emptyViews;
            }
            else{
                this.headerViews = headerViews;
            }

            if (footerViews == null) {
                this.footerViews = emptyViews;
            }
            else{
                this.footerViews = footerViews;
            }
        }

        /**
         * Field initializers run before the constructor body, so this list already exists when the
         * constructor uses it in place of a null argument.
         */
        final ArrayList<View> emptyViews = new ArrayList<>();

        private int getHeaderCount() {
            if (headerViews == null) {
                return 0;
            }
            return headerViews.size();
        }

        private int getFooterCount() {
            if (footerViews == null) {
                return 0;
            }
            return footerViews.size();
        }

        /**
         * @param viewType 每个itemView会有一个viewType
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A header or footer type gets a holder around the first view of its list; every other
            // type is created by the data adapter.
            if (viewType == TYPE_HEADER_VIEW && headerViews != null && headerViews.size() > 0) {
                View view = headerViews.get(0);
                return new FixedViewHolder(view);
            }
            else if(viewType == TYPE_FOOTER_VIEW && footerViews != null && footerViews.size() > 0){
                View view = footerViews.get(0);
                return new FixedViewHolder(view);
            }
            return dataAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int positionIndexAndHeaderTotal = getHeaderCount();
            // Header rows are never bound, because their holder already wraps a finished view.
            if (position < positionIndexAndHeaderTotal) {
                return;
            }

            int indexInDataSource = position - positionIndexAndHeaderTotal;
            // Footer positions give an index at or past the data count and are skipped here, like
            // headers.
            if (dataAdapter != null && indexInDataSource < dataAdapter.getItemCount()) {
                dataAdapter.onBindViewHolder(holder, indexInDataSource);
            }

        }


        /**
         * 网格布局中header和footer占满一整行
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The lookup is installed only if a GridLayoutManager is set when the adapter
            // attaches, so the layout manager must be set before setAdapter.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Footers are the last footerViews.size() positions below getItemCount();
                        // with 3 spans, 1 header, 4 items and 1 footer, positions 0 and 5 get 3
                        // spans and positions 1–4 get 1 each.
                        boolean isHeader = position >= 0 && headerViews != null && position < headerViews.size();
                        if (!isHeader) {
                            boolean isFooter =
                                    position < getItemCount() && footerViews != null && position >= getItemCount() - footerViews.size();
                            if (!isFooter) {
                                return 1;
                            }
                        }
                        return gridLayoutManager.getSpanCount();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Both branches add headers and footers; only the data count depends on whether
            // dataAdapter is present.
            int count = 0;
            if (dataAdapter != null) {
                count += getHeaderCount() + getFooterCount();
                count += dataAdapter.getItemCount();
            }
            else{
                count += getHeaderCount() + getFooterCount();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Data view types pass through unchanged, so the data adapter's own types must differ
            // from -1 and -2 to stay apart from header and footer rows.
            int positionIndexAndHeaderTotal = getHeaderCount();
            if (position < positionIndexAndHeaderTotal) {
                return TYPE_HEADER_VIEW;
            }

            int indexInDataSource = position - positionIndexAndHeaderTotal;
            if (dataAdapter != null && indexInDataSource < dataAdapter.getItemCount()) {
                return dataAdapter.getItemViewType(indexInDataSource);
            }
            return TYPE_FOOTER_VIEW;
        }

        @Override
        public long getItemId(int position) {
            // -1 equals RecyclerView.NO_ID and is returned for header rows, footer rows, and every
            // row when there is no data adapter.
            int positionIndexAndHeaderTotal = getHeaderCount();
            if (dataAdapter == null || position < positionIndexAndHeaderTotal) {
                return -1;
            }
            int indexInDataSource = position - positionIndexAndHeaderTotal;
            if (indexInDataSource < dataAdapter.getItemCount()) {
                return dataAdapter.getItemId(indexInDataSource);
            }
            return -1;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Headers and footers must be added before this call for wrapping to happen; passing the
        // wrapper to super also triggers its onAttachedToRecyclerView, which sets up the grid span
        // lookup.
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            //没有头和尾时直接使用原适配器
            super.setAdapter(adapter);
            this.adapter = adapter;
        } else {
            RecyclerWrapAdapter recyclerWrapAdapter = new RecyclerWrapAdapter(headerViews, footerViews, adapter);
            super.setAdapter(recyclerWrapAdapter);
            this.adapter = recyclerWrapAdapter;
        }
    }

    /**
     * Negative view types reserved for the wrapper's header and footer rows.
     */
    static final int TYPE_HEADER_VIEW = -1;
    static final int TYPE_FOOTER_VIEW = -2;

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    /**
     * Holds the adapter last given to super.setAdapter, which is the wrapper when one was built.
     */
    public Adapter adapter;

    /**
     * Wraps an existing header or footer view directly, without inflating or binding anything.
     */
    static final class FixedViewHolder extends ViewHolder {
        public FixedViewHolder(View view) {
            super(view);
        }
    }
}
