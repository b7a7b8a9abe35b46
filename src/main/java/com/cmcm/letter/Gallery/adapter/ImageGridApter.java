/*
 * Shows photos in a grid and manages a multi-pick selection with numbered badges, capped at
 * maxSelectCount. The selection list is the ImageSelectObservable singleton's, so picks made here
 * and in the preview screen are shared. Tapping the main frame toggles a photo; tapping the card
 * reports its position to the item-click listener. In single mode the badge is hidden and a card
 * tap adds the photo to the selection before reporting it.
 */
package com.cmcm.letter.Gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.AnimateFirstDisplayListener;
import com.cmcm.letter.Gallery.core.ImageSelectObservable;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.XRoundRectImageView;
import com.live.royal.R;

import java.util.List;

public class ImageGridApter extends BaseRecyclerAdapter<ImageFolderBean, RecyclerView.ViewHolder> {
    /**
     * Shared selection list; its order defines each badge's number.
     */
    public List<ImageFolderBean> selectedItems;
    boolean singleMode;
    int maxSelectCount;

    public ImageGridApter(Context context, List<ImageFolderBean> items, boolean singleMode, int maxSelectCount) {
        super(context, items);
        this.singleMode = singleMode;
        this.maxSelectCount = maxSelectCount;
        imageLoadListener = new AnimateFirstDisplayListener();
        this.selectedItems = ImageSelectObservable.getInstance().selectedList;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.photo_grid_item, parent, false);
        return new GridViewHolder(root);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GridViewHolder gridHolder = (GridViewHolder) holder;
        final ImageFolderBean fileItem = items.get(position); //文件对象
        // Stores the holder's position on the bean as well.
        fileItem.adapterPosition = gridHolder.getAdapterPosition();
        gridHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gridHolder.thumbnail.displayImage(ImageUtils.FrescoScheme.FILE.withScheme(fileItem.path), R.drawable.defaultpic);
        if (singleMode) {
            gridHolder.selectText.setVisibility(View.INVISIBLE);
        } else {
            if (selectedItems.contains(fileItem)) {
                gridHolder.selectText.setEnabled(true);
                // The badge number is the 1-based place in the selection list, so the third pick
                // shows "3".
                gridHolder.selectText.setText(String.valueOf(selectedItems.indexOf(fileItem) + 1));
                gridHolder.foregroundView.setVisibility(View.VISIBLE);
            } else {
                gridHolder.selectText.setEnabled(false);
                gridHolder.selectText.setText("");
                gridHolder.foregroundView.setVisibility(View.GONE);
            }
        }
        // Captured once at bind time and used by both click handlers below.
        final int adapterPosition = gridHolder.getAdapterPosition();
        gridHolder.mainFrameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unchecking removes the photo and renumbers the rest. For example, with picks X,
                // Y, Z, tapping Y gives X=1 and Z=2, and the rows of X and Z are redrawn.
                if (selectedItems.contains(fileItem)) {
                    selectedItems.remove(fileItem);
                    int size = selectedItems.size();
                    for (int index = 0; index < size; index++) {
                        ImageFolderBean next = selectedItems.get(index);
                        next.selectedIndex = index + 1;
                        // Selected photos that are not in this grid's list give -1 and are
                        // skipped.
                        int row = items.indexOf(next);
                        if (row >= 0) {
                            notifyItemChanged(row);
                        }
                    }
                } else if (selectedItems.size() >= maxSelectCount) {
                    ToastUtils.show(context, context.getResources().getString(R.string.chat_select_pic_tip), Toast.LENGTH_SHORT);
                    return;
                } else  //没有选中的加进来
                {
                    selectedItems.add(fileItem);
                    fileItem.selectedIndex = selectedItems.size();
                }
                // Redraws the tapped cell so its badge and overlay match the new state.
                notifyItemChanged(adapterPosition);
                if (itemClickListener != null) {
                    // -1 tells the listener that the selection changed, as distinct from a tap
                    // that opens an item.
                    itemClickListener.onItemClick(-1);
                }
            }
        });
        gridHolder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // In single mode the tapped photo is added to the selection before the
                    // listener is called.
                    if (singleMode) {
                        selectedItems.add(items.get(adapterPosition));
                    }
                    itemClickListener.onItemClick(adapterPosition);
                }
            }
        });
    }

    /**
     * Holds the grid cell's views: the two tap targets, the thumbnail, the selected-state overlay
     * and the numbered badge.
     */
    final class GridViewHolder extends RecyclerView.ViewHolder {
        public TextView selectVText;
        public FrameLayout cardView;
        public View mainFrameLayout;
        public XRoundRectImageView thumbnail;
        public ImageView foregroundView;
        public TextView selectText;

        public GridViewHolder(View itemView) {
            super(itemView);
            mainFrameLayout = itemView.findViewById(R.id.main_frame_layout);
            thumbnail = (XRoundRectImageView) itemView.findViewById(R.id.iv_pic);
            selectText = (TextView) itemView.findViewById(R.id.tv_select);
            foregroundView = (ImageView) itemView.findViewById(R.id.iv_forgound);
            cardView = (FrameLayout) itemView.findViewById(R.id.card_view);
            selectVText = (TextView) itemView.findViewById(R.id.tv_select_v);
        }
    }
}
