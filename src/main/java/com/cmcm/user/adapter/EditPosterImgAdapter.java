/*
 * Backs a RecyclerView grid of poster images for profile editing, where items mixes Integer
 * entries shown as an add tile and AccountInfo.PosterItem entries shown from their poster URL. The
 * caller fills the public items list directly and must notify the adapter itself. onBindViewHolder
 * sizes each tile to a quarter of the screen width, stores the item as the image's tag and routes
 * clicks to this adapter's onClick, which maps the tag to onAddClick or onItemClick on the
 * ItemClickListener. A non-Integer item at position 0 is marked as the portrait, with a frame, a
 * label and a flag when its violation value is 1.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundRectImageView;
import com.cmcm.view.ServerImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EditPosterImgAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickStaticPart;
    private Context context;
    private LayoutInflater inflater;


    /**
     * Filled by the caller; an entry that is neither Integer nor PosterItem matches neither bind
     * branch and its clicks do nothing.
     */
    public List<Object> items = new ArrayList<>();
    private ItemClickListener clickListener;

    // Join point describing onClick for the click-tracking aspect
    static {
        Factory factory = new Factory("EditPosterImgAdapter.java", EditPosterImgAdapter.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditPosterImgAdapter", "android.view.View", "v", "",
                "void"), 119);
    }


    /**
     * Shared by every tile; the tag set in onBindViewHolder picks the callback and other tags are
     * ignored. clickListener must be non-null.
     */
    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
        try {
            if (view.getTag() instanceof Integer){
                clickListener.onAddClick();
            }else if (view.getTag() instanceof AccountInfo.PosterItem){
                clickListener.onItemClick((AccountInfo.PosterItem)view.getTag());
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }

    }

    public interface ItemClickListener{
        void onAddClick();
        void onItemClick(AccountInfo.PosterItem item);
    }

    public EditPosterImgAdapter(Context context, ItemClickListener clickListener){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_edit_poster,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder  viewHolder = (ViewHolder) holder;
        Object item = items.get(position);

        ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
        // Side of a square tile; for example a 1080 px wide screen where dp2px(15) gives 45 yields
        // (1080 - 45) / 4 = 258 px after integer division.
        layoutParams.height = ((DimenUtils.getScreenWidth() - DimenUtils.dp2px(15)) / 4);
        layoutParams.width = ((DimenUtils.getScreenWidth() - DimenUtils.dp2px(15)) / 4);
        viewHolder.image.setLayoutParams(layoutParams);

        // Only the first slot, and only when it holds a real poster rather than the add
        // placeholder, gets the portrait decorations.
        if (position == 0 && !(item instanceof Integer)){
            viewHolder.image.setBackgroundResource(R.drawable.icon_edit_poster_item);
            viewHolder.image.setPaddingRelative(DimenUtils.dp2px(2),DimenUtils.dp2px(2),DimenUtils.dp2px(2),DimenUtils.dp2px(2));
            viewHolder.portraitText.setVisibility(View.VISIBLE);
            viewHolder.portraitLayout.setVisibility(View.VISIBLE);
            if (item instanceof AccountInfo.PosterItem) {
                // A violation value of 1 shows the not-allowed mark; any other value hides it.
                viewHolder.avatarNotAllow.setVisibility(((AccountInfo.PosterItem) item).violation==1 ? View.VISIBLE : View.GONE);
            }
        }else{
            // Clears the portrait decorations so a recycled holder that was once at position 0
            // does not keep them.
            viewHolder.image.setBackground(null);
            viewHolder.portraitText.setVisibility(View.GONE);
            viewHolder.portraitLayout.setVisibility(View.GONE);
            viewHolder.avatarNotAllow.setVisibility(View.GONE);
        }

        if (item instanceof Integer){
            viewHolder.image.setUrl("");
            viewHolder.image.setImageResource(R.drawable.bg_edit_poster_item);
            viewHolder.addImage.setVisibility(View.VISIBLE);
            // Hides the mark again because the add tile has no poster to flag.
            viewHolder.avatarNotAllow.setVisibility(View.GONE);
        } else if (item instanceof AccountInfo.PosterItem){
            viewHolder.addImage.setVisibility(View.GONE);
            viewHolder.image.displayImage(((AccountInfo.PosterItem)item).poster,R.drawable.bg_edit_poster_item);
            viewHolder.avatarNotAllow.setVisibility(((AccountInfo.PosterItem) item).violation==1 ? View.VISIBLE : View.GONE);
        }

        // The item itself becomes the click tag that onClick dispatches on.
        viewHolder.image.setTag(item);
        viewHolder.image.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ServerImageView avatarNotAllow;
        RoundRectImageView image;
        LowMemImageView addImage;
        TextView portraitText;
        RelativeLayout portraitLayout;
        public ViewHolder(View view) {
            super(view);
            image=  (RoundRectImageView) view.findViewById(R.id.item_edit_poster_img);
            addImage = (LowMemImageView) view.findViewById(R.id.item_edit_add_img);
            portraitText = (TextView) view.findViewById(R.id.item_edit_portrait_tv);
            portraitLayout = (RelativeLayout) view.findViewById(R.id.item_edit_portrait_layout);
            avatarNotAllow=(ServerImageView)view.findViewById(R.id.avatar_not_allow);
        }
    }
}
