/*
 * Lists image folders, each row showing its name, its image count and a thumbnail loaded from the
 * folder bean's path. Rows report taps through the base class's item-click listener with the row's
 * current adapter position. One AnimateFirstDisplayListener instance serves every thumbnail load.
 */
package com.cmcm.letter.Gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.AnimateFirstDisplayListener;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.List;

public class ImageFolderAdapter extends BaseRecyclerAdapter<ImageFolderBean, RecyclerView.ViewHolder> {

    public ImageFolderAdapter(Context context, List<ImageFolderBean> items) {
        super(context, items);
        imageLoadListener = new AnimateFirstDisplayListener();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.photo_folder_item, parent, false);
        return new PhotoFolderViewHolder(root);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder always producing a PhotoFolderViewHolder.
        final PhotoFolderViewHolder folderHolder = (PhotoFolderViewHolder) holder;
        final ImageFolderBean fileBean = items.get(position);
        folderHolder.titleText.setText(fileBean.folderName);
        // The count is inserted into the photo_num format string.
        folderHolder.countText.setText(String.format(context.getResources().getString(R.string.photo_num), fileBean.imageCount));
        // Loads the thumbnail as a local file with a default picture as placeholder, passing the
        // shared load listener.
        folderHolder.thumbnail.loadImage(ImageUtils.FrescoScheme.FILE.withScheme(fileBean.path), R.drawable.defaultpic, imageLoadListener);
        // A click handler is attached only if a listener is already set when the row is bound.
        if (itemClickListener != null) {
            folderHolder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The position is read at click time rather than bind time, so it stays
                    // correct after rows shift.
                    itemClickListener.onItemClick(folderHolder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Caches the row's views once per holder so binding does not search the layout again.
     */
    protected class PhotoFolderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView countText;
        public LowMemImageView thumbnail;
        public FrameLayout cardView;

        public PhotoFolderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_file_name);
            countText = (TextView) itemView.findViewById(R.id.tv_pic_nums);
            thumbnail = (LowMemImageView) itemView.findViewById(R.id.iv_icon);
            cardView = (FrameLayout) itemView.findViewById(R.id.card_view);
        }
    }
}
