/*
 * Lists groups to share to, each row showing the group's icon and nickname from its UserInfo, and
 * reports a tapped row's GroupDetailBo through itemClickListener. Avatars are loaded through
 * Commons.loadImage with a callback. Each result is posted to a handler and applied only if the
 * row's avatar view is still tagged with the same position, since ListView reuses row views. An
 * empty icon skips loading and shows the default group avatar.
 */
package com.cmcm.cmlive.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class GroupShareSelectAdapter extends BaseAdapter {

    public List<GroupDetailBo> items = new ArrayList<>();
    /**
     * GroupShareItemClickListener uses this without a null check, so it must be set for taps to
     * work.
     */
    itemClickListener clickListener;
    private Context context;
    private Handler handler;

    public GroupShareSelectAdapter(Context context,itemClickListener listener) {
        this.context = context;
        this.clickListener =listener;
        // Load callbacks post to this handler before they touch any view.
        handler= Commons.getHandler(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the GroupDetailBo; the bean is reached through items or
        // through the click callback.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;

        // A view is reused only when its tag is a GroupViewHolder; otherwise a fresh row is
        // inflated and tagged.
        if (convertView !=null && convertView.getTag() instanceof GroupViewHolder) {
            holder = (GroupViewHolder) convertView.getTag();
        }else {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_share_select,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.layout_share_group_name);
            holder.avatarView = (RoundImageView) convertView.findViewById(R.id.layout_share_group_avater);
            convertView.setTag(holder);
        }

        // Each GroupDetailBo must carry a non-null userInfo, because it is dereferenced here.
        final UserInfo userInfo = items.get(position).userInfo;

        // Suppose the view is rebound from position 3 to position 7 before the load for 3
        // finishes: the tag then reads 7, so the late result for 3 is dropped.
        holder.avatarView.setTag(position);
        if(TextUtils.isEmpty(userInfo.icon)){
            holder.avatarView.setImageResource(R.drawable.default_group_avatar);
        }else {
            Commons.loadImage(userInfo.icon, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoadFailed(String recordId, View view, FailReason failReason) {
                    final GroupViewHolder currentHolder = holder;

                    // A failed load resets to the default avatar only if the recycled view still
                    // shows this item.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (position == (Integer)currentHolder.avatarView.getTag()) {
                                currentHolder.avatarView.setImageResource(R.drawable.default_group_avatar);
                            }
                        }
                    });
                }

                @Override
                public void onLoaded(final String imageUri, View view, final Bitmap loadImage) {
                    final GroupViewHolder currentHolder = holder;
                    final UserInfo info = userInfo;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // only apply the bitmap if the recycled view still shows this item
                            if (TextUtils.equals(info.icon,imageUri)
                                    && position == (Integer)currentHolder.avatarView.getTag()) {
                                currentHolder.avatarView.setImageBitmap(loadImage);
                            }
                        }
                    });
                }
            });

        }
        holder.nameView.setText(userInfo.userNickName);
        // A new listener per bind keeps the click tied to this row's current position.
        convertView.setOnClickListener(new GroupShareItemClickListener(this,position));

        return convertView;
    }

    public interface itemClickListener{
        void onItemClick(GroupDetailBo bo);
    }
    static final class GroupViewHolder {
        RoundImageView avatarView;
        TextView nameView;
    }
}
