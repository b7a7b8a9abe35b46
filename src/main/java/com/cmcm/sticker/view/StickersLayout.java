/*
 * Lays sticker tiles in one horizontal row, creating one StickersItemView per StickersItem.
 * onMeasure sizes each visible child as a square of the available height and sums their widths
 * plus spacing, and onLayout places children left to right by index with their tops at 0.
 * Selection is kept only in the children's status codes: setSelected sets them to 5 or 1, and
 * getSelected reads them back, with "0" meaning none.
 */
package com.cmcm.sticker.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cm.common.download.DownloadUtil;

import java.util.Iterator;
import java.util.List;

public class StickersLayout extends ViewGroup {
    private static final String TAG = StickersLayout.class.getName();

    private int                 paddingStart = 0;
    private int                 itemSpacing  = 0;
    private int                 minimumExtent = 0;

    private Context context                  = null;

    private OnClickStickerItemListener clickListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = Math.max(this.getSuggestedMinimumWidth(), widthSize);
        int maxHeight = Math.max(this.getSuggestedMinimumHeight(), heightSize);
        float totalWidth = 0.0F;

        for(int index = 0; index < this.getChildCount(); ++index) {
            View child = this.getChildAt(index);
            if(child.getVisibility() != GONE) {
                // Each visible child gets the height as its size on both axes, which makes the
                // tiles square.
                this.measureChild(child, MeasureSpec.makeMeasureSpec(maxHeight, widthMode), MeasureSpec.makeMeasureSpec(maxHeight, heightMode));
                // Example: three visible children, a height of 100 and a spacing of 10 add up to
                // 330.
                totalWidth += (float)(maxHeight + this.itemSpacing);
            }
        }

        // The row is at least as wide as the available width and minimumExtent; paddingStart is
        // added only when the width is not EXACTLY.
        int contentWidth = (int)Math.max(Math.max(maxWidth, totalWidth), this.minimumExtent);
        this.setMeasuredDimension(1073741824 == widthMode?widthSize:this.paddingStart + contentWidth, 1073741824 == heightMode?heightSize:maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for(int index = 0; index < this.getChildCount(); ++index) {
            View child = this.getChildAt(index);
            if(child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Position comes from the child index, so a GONE child still holds its slot.
                // Example: width 100, spacing 10 and index 2 give left = paddingStart + 220.
                int childLeft = this.paddingStart + (childWidth + this.itemSpacing) * index;
                child.layout(childLeft, 0, childLeft + childWidth, 0 + childHeight);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the listener reference before the view detaches.
        this.clickListener = null;
        super.onDetachedFromWindow();
    }

    // 设置viewList
    public void setStickersList(List<StickersItem> list) {
        // Existing tiles are removed first, so each call replaces the whole row; a null or empty
        // list leaves it empty.
        this.removeAllViews();
        if(list != null && !list.isEmpty()) {
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                StickersItem item = (StickersItem)iterator.next();
                StickersItemView itemView = new StickersItemView(this.context);
                // -1 is MATCH_PARENT for both width and height.
                itemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                itemView.setupView(item);
                itemView.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if(StickersLayout.this.clickListener != null) {
                            OnClickStickerItemListener listener = StickersLayout.this.clickListener;
                        }

                    }
                });
                // A tile starts NotDownloaded when DownloadUtil has no local file for its url
                // under "stickerSrc"; the "0" item never counts as missing and starts Normal.
                if(!DownloadUtil.getInstance().hasLocalFile(item.url, "stickerSrc") && !"0".equals(item.id)) {
                    itemView.setStatus(StickersItemView.StickersStatus.NotDownloaded);
                } else {
                    itemView.setStatus(StickersItemView.StickersStatus.Normal);
                }

                this.addView(itemView);
            }

        }
    }

    /**
     * Applies to every child, including ones already hidden; with no children it returns at once.
     */
    public void setGridChildViewVisibility(int visibility) {
        int childCount = this.getChildCount();
        if(childCount <= 0) {
            return;
        }

        for(int index = 0; index < childCount; ++index) {
            View child = this.getChildAt(index);
            if(child != null) {
                child.setVisibility(visibility);
            }
        }

    }

    protected StickersLayout() {
        super(null);
    }

    public void setOnClickItemListener(OnClickStickerItemListener listener) {
        this.clickListener = listener;
    }

    /**
     * Every tile whose item id equals id becomes Selected (5); any other tile that was Selected
     * returns to Normal (1), and tiles in download states are left as they are.
     */
    public void setSelected(String id) {
        for(int index = 0; index < this.getChildCount(); ++index) {
            View child = this.getChildAt(index);
            if(child != null && child instanceof StickersItemView) {
                StickersItemView itemView = (StickersItemView)child;
                if(itemView.getData().id.equals(id)) {
                    itemView.setStatus((byte)5);
                } else if(5 == itemView.getStatus()) {
                    itemView.setStatus((byte)1);
                }
            }
        }

    }

    /**
     * Returns the id of the first tile in Selected status, scanning left to right, or "0" when
     * none is selected.
     */
    public String getSelected() {
        for(int index = 0; index < this.getChildCount(); ++index) {
            View child = this.getChildAt(index);
            if(child != null && child instanceof StickersItemView) {
                StickersItemView itemView = (StickersItemView)child;
                StickersItem item = itemView.getData();
                if(5 == itemView.getStatus()) {
                    return item.id;
                }
            }
        }

        return "0";
    }

    public interface OnClickStickerItemListener {
    }

}
