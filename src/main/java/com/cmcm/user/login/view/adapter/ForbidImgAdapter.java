/*
 * Shows at most the first three image URLs of a list as rounded thumbnails, and opens
 * BigPictureActivity with the tapped URL. The constructor stores the caller's list reference, so
 * later changes to that list show up after a rebind.
 */
package com.cmcm.user.login.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.letter.view.chat.BigPictureActivity;
import com.cmcm.livesdk.R;
import com.cmcm.view.RoundRectImageView;

import java.util.List;

public class ForbidImgAdapter extends RecyclerView.Adapter{

    Context context;
    List<String> images;

    public ForbidImgAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        // Caps the row at three, so a list of 5 URLs shows only indices 0 to 2.
        if(images.size() > 3) {
            return 3 ;
        }
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_forbid_img,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        viewHolder.image.displayImage(images.get(position),0);

        viewHolder.image.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound to pick the URL for the
                // full-size viewer.
                BigPictureActivity.start(context,images.get(position));
            }
        });
    }

    final class ImageViewHolder extends RecyclerView.ViewHolder {
        private RoundRectImageView image ;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (RoundRectImageView) itemView.findViewById(R.id.forbid_img);
        }
    }
}
