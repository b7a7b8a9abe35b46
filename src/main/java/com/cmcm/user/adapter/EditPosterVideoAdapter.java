/*
 * Same square grid as the poster image editor but for video posters: items holds Integer add
 * placeholders and AccountInfo.PosterItem entries, and clicks go through this adapter's onClick to
 * the ItemClickListener. The caller fills items directly and must notify the adapter itself.
 * Unlike the image adapter, no slot is treated as a portrait and there is no violation mark.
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
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EditPosterVideoAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickStaticPart;
    private Context context;
    private LayoutInflater inflater;


    /**
     * Filled directly by the caller; Integer entries become add tiles and PosterItem entries show
     * their poster.
     */
    public List<Object> items = new ArrayList<>();
    private ItemClickListener clickListener;

    // Join point describing onClick for the click-tracking aspect
    static {
        Factory factory = new Factory("EditPosterVideoAdapter.java", EditPosterVideoAdapter.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditPosterVideoAdapter", "android.view.View", "v", "",
                "void"), 98);
    }


    /**
     * Dispatches on the tag set at bind time: Integer calls onAddClick, PosterItem calls
     * onItemClick, anything else does nothing; clickListener must be non-null.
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

    public EditPosterVideoAdapter(Context context, ItemClickListener clickListener){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same item layout as the poster image adapter, so the portrait views exist here
        // too.
        View view = inflater.inflate(R.layout.item_edit_poster,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder  viewHolder = (ViewHolder) holder;
        Object item = items.get(position);

        ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
        // Square tile side of (screen width - dp2px(15)) / 4 in whole pixels, e.g. (720 - 30) / 4
        // = 172 when dp2px(15) gives 30.
        layoutParams.height = ((DimenUtils.getScreenWidth() - DimenUtils.dp2px(15)) / 4);
        layoutParams.width = ((DimenUtils.getScreenWidth() - DimenUtils.dp2px(15)) / 4);
        viewHolder.image.setLayoutParams(layoutParams);
        // The shared layout's portrait label and frame are hidden on every bind, since this grid
        // marks no slot as the portrait.
        viewHolder.portraitText.setVisibility(View.GONE);
        viewHolder.portraitLayout.setVisibility(View.GONE);
        if (item instanceof Integer){
            viewHolder.image.setUrl("");
            viewHolder.image.setImageResource(R.drawable.bg_edit_poster_item);
            viewHolder.addImage.setVisibility(View.VISIBLE);
        } else if (item instanceof AccountInfo.PosterItem){
            viewHolder.addImage.setVisibility(View.GONE);
            viewHolder.image.displayImage(((AccountInfo.PosterItem)item).poster,R.drawable.bg_edit_poster_item);
        }

        // Stores the item for onClick; the same adapter instance is the click listener for every
        // tile.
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
        }
    }
}
