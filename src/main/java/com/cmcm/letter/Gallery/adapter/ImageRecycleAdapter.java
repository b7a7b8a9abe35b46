/*
 * Shows a grid of gallery images in a RecyclerView and lets the user pick up to a maximum number
 * of them. The selection list is the selectedList of the ImageSelectObservable singleton, so any
 * change here is a change to that shared list. Each bound cell loads its image and shows a 1-based
 * selection number when its bean is in the list. The main frame toggles selection through
 * SelectClickListener, and the card view sends the cell's current adapter position to the item
 * click listener. An item whose image fails to load is removed from the list.
 */
package com.cmcm.letter.Gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.ImageSelectObservable;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.XRoundRectImageView;
import com.live.royal.R;

import java.util.List;

public class ImageRecycleAdapter extends BaseRecyclerAdapter<ImageFolderBean, RecyclerView.ViewHolder> {
    /**
     * Same list object as the singleton's selectedList, not a copy; its order gives the numbers
     * shown on the cells.
     */
    public List<ImageFolderBean> selectedBeans;
    /**
     * Upper bound on selections; once selectedBeans holds this many, further picks are refused
     * with a toast.
     */
    int maxCount;

    public ImageRecycleAdapter(Context context, List<ImageFolderBean> items, int maxCount) {
        super(context, items);
        this.maxCount = maxCount;
        selectedBeans = ImageSelectObservable.getInstance().selectedList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(inflater.inflate(R.layout.photo_recycle_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

        final ImageFolderBean bean = items.get(position);
        bean.adapterPosition = photoHolder.getAdapterPosition();

        photoHolder.picture.setTag(bean.path);
        // Type 0 loads from the file path and any other type from the stored uri; ImageUtils then
        // gives either string the file scheme.
        String uri = ImageUtils.FrescoScheme.FILE.withScheme(bean.type == 0 ? bean.path : bean.uri);
        photoHolder.picture.displayImage(uri, R.drawable.defaultpic, new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                // drop the item whose image could not be loaded
                if (imageUri != null) {
                    // Matches the first bean whose path is contained in the failed URI, which
                    // works for type 0 items because their URI was built from that path; breaking
                    // right after the removal keeps the loop from moving on over the changed list.
                    for (ImageFolderBean b : items) {
                        if (b.path != null && imageUri.contains(b.path)) {
                            int index = items.indexOf(b);
                            items.remove(index);
                            // Notifies only the position of the item actually removed.
                            notifyItemRemoved(index);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onLoaded(String imageUri, View view, Bitmap loadedImage) {

            }
        });
        // equals compares paths, so another bean object for the same file also counts as selected;
        // the number is its 1-based place in the shared list, e.g. the third pick shows 3.
        if (selectedBeans.contains(bean)) {
            photoHolder.selectView.setEnabled(true);
            photoHolder.selectView.setText(String.valueOf(selectedBeans.indexOf(bean) + 1));
        } else {
            photoHolder.selectView.setEnabled(false);
            photoHolder.selectView.setText("");
        }

        // A new listener is made at each bind so that it holds this cell's bean and holder.
        SelectClickListener selectClickListener = new SelectClickListener(this, bean, photoHolder);
        photoHolder.mainFrame.setOnClickListener(selectClickListener);
        // Reads the current position at click time, so later removals are taken into account.
        photoHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = photoHolder.getAdapterPosition();
                if (itemClickListener != null && current != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(current);
                }
            }
        });

    }

    /**
     * Walks the shown items in order, removing each selected one and refreshing its row, and stops
     * early once the selection is empty; a selected bean that is not in items stays selected.
     */
    public final void clearSelected() {
        int i = 0;
        while (i < items.size() && selectedBeans.size() != 0) {
            if (selectedBeans.contains(items.get(i))) {
                selectedBeans.remove(items.get(i));
                notifyItemChanged(i);
            }
            i++;
        }

    }

    /**
     * Toggles selection of one bean when its main frame is clicked, then calls the item click
     * listener with -1 instead of a real position.
     */
    final static class SelectClickListener implements View.OnClickListener {
        final PhotoViewHolder photoHolder;
        final ImageFolderBean bean;
        final ImageRecycleAdapter adapter;

        SelectClickListener(ImageRecycleAdapter adapter, ImageFolderBean bean, PhotoViewHolder photoHolder) {
            this.adapter = adapter;
            this.bean = bean;
            this.photoHolder = photoHolder;
        }

        @Override
        public void onClick(View v) {
            if (adapter.selectedBeans.contains(bean)) {
                adapter.selectedBeans.remove(bean);
                // renumber the remaining selections
                int i = 0;
                // Gives each remaining bean its new 1-based selectedIndex, e.g. removing the first
                // of three picks turns 2 and 3 into 1 and 2; a bean not found in items gives -1
                // and its row is not refreshed.
                int count = adapter.selectedBeans.size();
                while (i < count) {
                    ImageFolderBean bean = adapter.selectedBeans.get(i);
                    bean.selectedIndex = i + 1;
                    int row = adapter.items.indexOf(bean);
                    if (row >= 0) {
                        adapter.notifyItemChanged(row);
                    }
                    i = i + 1;
                }
                // The clicked cell is cleared directly rather than through notifyItemChanged.
                photoHolder.selectView.setEnabled(false);
                photoHolder.selectView.setText("");
            } else {
                // Only adding is limited: with maxCount 9 and 9 already selected, the toast shows
                // and the method returns before the listener call.
                if (adapter.selectedBeans.size() >= adapter.maxCount) {

                    ToastUtils.show(adapter.context, adapter.context.getResources().getString(R.string.chat_select_pic_tip), Toast.LENGTH_SHORT);
                    return;
                }
                adapter.selectedBeans.add(bean);
                // New picks go to the end, so the shown number equals the new list size.
                bean.selectedIndex = adapter.selectedBeans.size();
                photoHolder.selectView.setEnabled(true);
                photoHolder.selectView.setText(String.valueOf(bean.selectedIndex));

            }
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onItemClick(-1);
            }
        }
    }

    /**
     * Sends a position fixed when the listener was made, unlike the card listener, which reads the
     * holder's position at click time.
     */
    final static class PositionClickListener implements View.OnClickListener {
        final int position;
        final ImageRecycleAdapter adapter;

        PositionClickListener(ImageRecycleAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * Finds the cell's child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    final class PhotoViewHolder extends RecyclerView.ViewHolder {
        public XRoundRectImageView picture;
        public ImageView foreground;
        public FrameLayout cardView;
        public TextView selectView;
        public TextView selectMark;
        public View mainFrame;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            mainFrame = itemView.findViewById(R.id.main_frame_layout);
            picture = (XRoundRectImageView) itemView.findViewById(R.id.iv_pic);
            selectView = (TextView) itemView.findViewById(R.id.tv_select);
            foreground = (ImageView) itemView.findViewById(R.id.iv_forgound);
            cardView = (FrameLayout) itemView.findViewById(R.id.card_view);
            selectMark = (TextView) itemView.findViewById(R.id.tv_select_v);
        }
    }
}
