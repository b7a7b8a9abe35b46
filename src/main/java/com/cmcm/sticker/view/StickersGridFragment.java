package com.cmcm.sticker.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cm.common.download.DownloadUtil;
import com.cm.show.pages.photo.camera.face.StickerBean;
import com.cmcm.user.fra.BaseFra;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker grid of the sticker panel; a tap on a cell goes
 * to the StickerGridInterface.
 */
public class StickersGridFragment extends BaseFra {

    public interface StickerGridInterface {
        void onStickerClick(View view);
    }

    private List<StickersItem> stickers = new ArrayList<>();
    private String selectedId = "0";
    private StickerGridInterface listener;
    private GridView gridView;
    private final StickersAdapter adapter = new StickersAdapter();

    public static StickersGridFragment newInstance(List<StickersItem> stickers, StickerBean selected, StickerGridInterface listener) {
        StickersGridFragment inst = new StickersGridFragment();
        if (stickers != null) {
            inst.stickers = stickers;
        }
        if (selected != null) {
            inst.selectedId = selected.id;
        }
        inst.listener = listener;
        return inst;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_grid_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.sticker_grid_view);
        gridView.setNumColumns(5);
        gridView.setAdapter(adapter);
    }

    public void setStickers(List<StickersItem> stickers) {
        this.stickers = stickers != null ? stickers : new ArrayList<StickersItem>();
        adapter.notifyDataSetChanged();
    }

    /** Marks the cell of this sticker selected and turns the cell selected before back to normal. */
    public void setSelected(StickerBean sticker) {
        selectedId = sticker != null ? sticker.id : "0";
        if (gridView == null) {
            return;
        }
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            if (child instanceof StickersItemView2) {
                StickersItemView2 itemView = (StickersItemView2) child;
                if (itemView.getData().id.equals(selectedId)) {
                    itemView.setStatus(StickersItemView2.StickersStatus.Selected);
                } else if (itemView.getStatus() == StickersItemView2.StickersStatus.Selected) {
                    itemView.setStatus(StickersItemView2.StickersStatus.Normal);
                }
            }
        }
    }

    /** The cell on screen that shows the sticker of this id, or null. */
    public StickersItemView2 findItemView(String id) {
        if (gridView == null || id == null) {
            return null;
        }
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            if (child instanceof StickersItemView2 && id.equals(((StickersItemView2) child).getData().id)) {
                return (StickersItemView2) child;
            }
        }
        return null;
    }

    private final class StickersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public StickersItem getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StickersItemView2 itemView = convertView instanceof StickersItemView2
                    ? (StickersItemView2) convertView : new StickersItemView2(parent.getContext());
            StickersItem item = getItem(position);
            itemView.setupView(item);
            // As in StickersLayout: id "0" needs no download, any other item without its local file does.
            if (item.id.equals(selectedId)) {
                itemView.setStatus(StickersItemView2.StickersStatus.Selected);
            } else if (!DownloadUtil.getInstance().hasLocalFile(item.url, "stickerSrc") && !"0".equals(item.id)) {
                itemView.setStatus(StickersItemView2.StickersStatus.NotDownloaded);
            } else {
                itemView.setStatus(StickersItemView2.StickersStatus.Normal);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStickerClick(v);
                    }
                }
            });
            return itemView;
        }
    }
}
