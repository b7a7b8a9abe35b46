/*
 * Shows picked images as a row of rounded tiles plus an "add" tile, and routes taps to an
 * ItemClickListener. The items list mixes two kinds of entry: String entries are image URIs, and
 * Integer entries draw the add tile. addImage keeps the Integer marker 2 at the end and drops it
 * once three entries exist. onBindViewHolder stores each entry as the tile's tag, and onClick
 * reads the tag's type to choose which listener method to call.
 */
package com.cmcm.user.login.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class AppealUploadImageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Public so callers can seed it, for example with the Integer marker 2 to show the add tile
     * before any image is chosen.
     */
    public List<Object> items = new ArrayList<>();
    private ItemClickListener listener;

    public AppealUploadImageAdapter(Context context , ItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_appeal_upload_image, null);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {

        ViewHolder holder = (ViewHolder) hold;

        Object object = items.get(position);
        // The type of the entry picks the look: an Integer shows the plus icon over a placeholder
        // background, and a String is parsed as a URI and loaded; any other type leaves the
        // recycled views as they were.
        if(object instanceof Integer) {
            holder.addImageView.setVisibility(View.VISIBLE);
            holder.posterImage.setImageResource(R.drawable.bg_edit_poster_item);
        } else if(object instanceof String) {
            holder.addImageView.setVisibility(View.GONE);
            holder.posterImage.setImageURI(Uri.parse((String) object));
        }

        // The tag carries the entry itself, so onClick can tell the add tile from an image and get
        // the path without knowing the position.
        holder.posterImage.setTag(object);
        holder.posterImage.setOnClickListener(this);
    }

    /**
     * 添加图片的辅助方法
     */
    public final void addImage(String image) {
        // contains(2) autoboxes to Integer 2; the cast in remove is needed so remove(Object) is
        // chosen, because remove(int) would delete whatever sits at index 2.
        if(items.contains(2)) {
            items.remove((Integer) 2);
        }
        items.add(image);
        // Trace from empty: adding a gives [a, 2], adding b gives [a, b, 2], and adding c gives
        // [a, b, c] with no add tile, because the size is then 3.
        if(items.size() < 3) {
            items.add((Integer) 2) ;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v.getTag() instanceof Integer) {
            listener.onAddClicked();
        } else if (v.getTag() instanceof String) {
            listener.onImageClicked((String)v.getTag());
        }
    }
    public interface ItemClickListener {
        void onAddClicked();
        void onImageClicked(String path);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundRectImageView posterImage;//封面
        LowMemImageView addImageView;//加号

        public ViewHolder(View itemView) {
            super(itemView);

            posterImage = (RoundRectImageView) itemView.findViewById(R.id.item_edit_poster_img);
            addImageView = (LowMemImageView) itemView.findViewById(R.id.item_edit_add_img);
        }
    }
}
