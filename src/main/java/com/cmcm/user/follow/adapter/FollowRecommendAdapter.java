/*
 * RecyclerView adapter that shows recommended accounts as square tiles, each with an avatar, a
 * nickname, an optional badge and a follow toggle. Binding reads the AnchorFriend at the row's
 * position. Tapping the avatar opens AnchorAct for that account. Tapping the toggle disables it,
 * shows the activity's loading indicator and asks FollowCommonManager to flip the follow state.
 * FollowResultCallback then hides the loading indicator, re-enables the button and, on success,
 * writes the new state into the friend's ship field before redrawing. That ship field is the state
 * shared between binding, the click handler and the callback.
 */
package com.cmcm.user.follow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.List;
import com.cm.common.run.MainThreadHandler;

public class FollowRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private List<AnchorFriend> friends;

    /**
     * The list is kept by reference, so changes made to it elsewhere show up only after the
     * adapter is notified.
     */
    public FollowRecommendAdapter(Context context, List<AnchorFriend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the root view without layout params, so
        // ItemViewHolder's constructor creates them when absent and sets the tile size itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_follow_recommend, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<AnchorFriend> data = this.friends;
        // A null list or a foreign holder type leaves the row unbound rather than failing.
        if (holder == null || !(holder instanceof ItemViewHolder) || data == null) {
            return;
        }

        // Position is expected to be below getItemCount, which reports the same list's size.
        AnchorFriend anchorFriend = data.get(position);
        if (anchorFriend == null || anchorFriend.accountInfo == null) {
            return;
        }

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final AccountInfo accountInfo = anchorFriend.accountInfo;
        itemHolder.nameText.setText(accountInfo.nickname);
        itemHolder.coverImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id is read when the tap happens, and an empty or null id makes the tap
                // do nothing.
                String uid = accountInfo.userId;
                if (!TextUtils.isEmpty(uid)) {
                    AnchorAct.startWithVideo(context, uid, null, 6, true);
                }
            }
        });
        ListAnimImageView.UrlData urlData = new ListAnimImageView.UrlData();
        urlData.url = accountInfo.face;
        // Kind is the 1-based row number, so position 0 loads with kind 1 and position 4 with kind
        // 5.
        urlData.kind = position + 1;
        urlData.startTime = System.currentTimeMillis();
        itemHolder.coverImg.loadImage(urlData, null);

        bindFollowButton(itemHolder.followBtn, anchorFriend);
        // A return of -1 means there is no badge, so the view is set to GONE and keeps no empty
        // space.
        int icon = AccountInfo.getBadgeIcon(accountInfo.isVerified);
        if (icon != -1) {
            itemHolder.verifyImg.setVisibility(View.VISIBLE);
            itemHolder.verifyImg.setImageResource(icon);
        } else {
            itemHolder.verifyImg.setVisibility(View.GONE);
        }
    }

    /**
     * Called both from onBindViewHolder and from FollowResultCallback after a follow request
     * finishes, and each call replaces the button's click listener.
     */
    final void bindFollowButton(final ImageView view, final AnchorFriend friend) {
        if (view == null || friend == null) {
            return;
        }
        // Only ship == 1 counts as followed, and any other value shows the unfollow image.
        final boolean isFollowed = friend.ship == 1;
        view.setImageResource(isFollowed ? R.drawable.follow_recommend_following : R.drawable.follow_recommend_unfollow);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                // Blocks repeat taps while a request is in flight, and both FollowResultCallback
                // paths make the button clickable again.
                view.setClickable(false);
                if (view == null || friend == null || friend.accountInfo == null)
                    return;
                // The state is read again at click time instead of using the value captured at
                // bind time, so the request asks for the opposite of the current state.
                boolean isFollowed = friend.ship == 1;
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showLoading();
                }
                FollowCommonManager.followUserWithScene(10001,
                        friend.accountInfo.userId, !isFollowed,
                        new FollowResultCallback(FollowRecommendAdapter.this, view, friend));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return this.friends == null ? 0 : this.friends.size();
    }

    final static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Computed once when the class loads, so every tile is 160dp converted to pixels on that
         * device.
         */
        public static final int itemSize = DimenUtils.dpToPx(160.0f);
        public ListAnimImageView coverImg;
        public TextView nameText;
        public ImageView verifyImg;
        public ImageView followBtn;

        public ItemViewHolder(View view) {
            super(view);
            this.coverImg = (ListAnimImageView) view.findViewById(R.id.cover_img);
            this.nameText = (TextView) view.findViewById(R.id.user_name_tv);
            this.verifyImg = (ImageView) view.findViewById(R.id.verify_img);
            this.followBtn = (ImageView) view.findViewById(R.id.follow_btn);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Width and height are both itemSize, which keeps every tile square whatever the
            // layout XML declares.
            params.width = FollowRecommendAdapter.ItemViewHolder.itemSize;
            params.height = params.width;
            view.setLayoutParams(params);
        }
    }


    static final class FollowResultCallback implements FollowCommonManager.FollowCommonCallBack {

        final ImageView view;
        final AnchorFriend friend;
        final FollowRecommendAdapter adapter;

        FollowResultCallback(FollowRecommendAdapter adapter, ImageView view, AnchorFriend friend) {
            this.adapter = adapter;
            this.view = view;
            this.friend = friend;
        }

        @Override
        public final void onSuccess(Object o, final boolean success) {
            // View and loading changes are queued through MainThreadHandler instead of running
            // directly in the callback.
            MainThreadHandler.post(new Runnable() {

                @Override
                public final void run() {
                    if (adapter.context instanceof BaseActivity) {
                        ((BaseActivity) adapter.context).hideLoading();
                    }
                    view.setClickable(true);
                    // When success is true ship is set to 1, otherwise 0, and then
                    // bindFollowButton redraws the image from that value and installs a fresh
                    // listener.
                    if (success) {
                        friend.ship = 1;
                    } else {
                        friend.ship = 0;
                    }
                    adapter.bindFollowButton(view, friend);
                }
            });
        }

        @Override
        public final void onError() {
            // On error ship is left as it was, so the button keeps its old image and only becomes
            // clickable again.
            MainThreadHandler.post(new Runnable() {

                @Override
                public final void run() {
                    if (adapter.context instanceof BaseActivity) {
                        ((BaseActivity) adapter.context).hideLoading();
                    }
                    view.setClickable(true);
                }
            });
        }
    }
}
