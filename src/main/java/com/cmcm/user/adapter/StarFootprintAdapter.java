/*
 * Shows a list of star footprint entries as fixed-size tiles in a RecyclerView. The adapter keeps
 * the caller's list. On each bind it casts the entry at that position to StarFootprintBO and fills
 * the holder's avatar, live and active badges, name and level badge. Each tile opens the anchor's
 * page through an activity held by a weak reference, so the adapter does not keep that activity
 * alive.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.footprint.presenter.bo.BaseFootprintBO;
import com.cmcm.user.footprint.presenter.bo.StarFootprintBO;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class StarFootprintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list, stored as given. Every element must be a StarFootprintBO, or the
     * cast in onBindViewHolder throws ClassCastException. A null list gives a count of zero.
     */
    private List<BaseFootprintBO> footprints = null;
    private WeakReference<BaseActivity> activityRef = null;
    public StarFootprintAdapter(BaseActivity activity, List<BaseFootprintBO> data) {
        this.activityRef = new WeakReference<>(activity);
        this.footprints = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so its root gets no layout params from the
        // RecyclerView; the holder sets them itself.
        View convertView = LayoutInflater.from(BloodEyeApplication.getInstance()).inflate(R.layout.item_anchor_star_footprint, null);
        StarFootprintHolder holder = new StarFootprintHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every entry is a StarFootprintBO; another BaseFootprintBO subtype would
        // throw here.
        final StarFootprintBO bo = (StarFootprintBO)footprints.get(position);
        StarFootprintHolder starFootprintHolder = (StarFootprintHolder)holder;
        starFootprintHolder.avatarView.displayImage(bo.logo, R.drawable.default_icon);
        starFootprintHolder.avatarView.setVirefiedType(bo.isVerified);
        // Only an isLive of exactly 1 shows the live badge. Any other value hides it with GONE, so
        // a recycled tile never keeps the badge of the entry it showed before.
        if (bo.isLive==1) {
            starFootprintHolder.liveStatusView.setVisibility(View.VISIBLE);
        } else {
            starFootprintHolder.liveStatusView.setVisibility(View.GONE);
        }
        if (bo.activeType==1) {
            starFootprintHolder.activeView.setVisibility(View.VISIBLE);
        } else {
            starFootprintHolder.activeView.setVisibility(View.GONE);
        }
        starFootprintHolder.nameView.setText(bo.name);
        // The level is drawn as the background image rather than as text. BitmapDrawable(String)
        // decodes the bitmap from the file path held in the level string.
        starFootprintHolder.levelView.setText("");
        starFootprintHolder.levelView.setBackground(new BitmapDrawable(Commons.checkString(bo.level)));

        // The uid tag and a fresh listener are set on every bind, so a recycled tile always opens
        // the entry it currently shows.
        starFootprintHolder.view.setTag(bo.uid);
        starFootprintHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnchorAct.startWithVideo((Context) activityRef.get(), bo.uid, null, 8, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (footprints!=null) {
            return footprints.size();
        }
        return 0;
    }

    final class StarFootprintHolder extends RecyclerView.ViewHolder{
        RoundImageView avatarView;//主播头像
        TextView liveStatusView;//直播中
        TextView activeView;//主播活跃图标
        TextView nameView;//主播艺名
        TextView levelView;//主播用户等级标志
        View view;
        public StarFootprintHolder(View v) {
            super(v);
            // Sets a fixed tile size of 80 by 104 dp, converted to pixels. This is needed because
            // the view was inflated with no parent.
            v.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(80.0f), DimenUtils.dpToPx(104.0f)));
            view = v;
            avatarView = (RoundImageView) v.findViewById(R.id.img_avatar);
            liveStatusView = (TextView) v.findViewById(R.id.txt_live_status);
            activeView = (TextView) v.findViewById(R.id.txt_anchor_active);
            nameView = (TextView) v.findViewById(R.id.txt_anchor_name);
            levelView = (TextView) v.findViewById(R.id.txt_level);
        }
    }
}
