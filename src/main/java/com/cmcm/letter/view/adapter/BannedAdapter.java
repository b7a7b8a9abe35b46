/*
 * Shows blocked or muted users in a RecyclerView, each row with an avatar, a name, an optional
 * time and operator line, and one action button. The button label and row height depend on the
 * mode given at construction. The rows come from the public users field, which setUsers, addUsers
 * and removeUser replace, extend or prune, each followed by a full refresh. Pressing a row's
 * button only passes that row's userId to the OnClickListener. Every bind also reports an event
 * through LiveBottomEntryLayout.trackForbiddenClick.
 */
package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.view.BO.BlackUserInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;

import java.util.ArrayList;
import java.util.List;

public class BannedAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Public and mutable, so a caller that edits it directly must call notifyDataSetChanged
     * itself; only setUsers, addUsers and removeUser refresh the view.
     */
    public List<BlackUserInfo> users = new ArrayList<>();
    /**
     * Chooses the row layout in onBindViewHolder: 2 and 1 show the time line with different button
     * labels, and any other value hides it.
     */
    private int mode;
    private String roomId;
    /**
     * Receives the userId of the row whose button was pressed; the click handler calls it without
     * a null check, so it must be set before any button is pressed.
     */
    OnClickListener listener;

    public BannedAdapter(Context context, String roomId, int mode, OnClickListener listener) {
        this.context = context;
        this.mode = mode;
        this.roomId = roomId;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed, so the item root gets no layout params from the XML, which is why
        // every bind sets an explicit height through setViewHeight.
        View view = inflater.inflate(R.layout.item_user_banned, null);
        return new BannedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannedViewHolder viewHolder = (BannedViewHolder) holder;

        final BlackUserInfo info = users.get(position);
        viewHolder.avatar.displayImage(info.faceUrl, R.drawable.default_icon);
        viewHolder.nameText.setText(info.nickname);
        // A new listener is set on each bind, so a recycled holder reports the userId of the row
        // it now shows.
        viewHolder.releaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(info.userId);
            }
        });

        if (mode == 2) {

            viewHolder.releaseBtn.setText(R.string.blacklist_unblock);
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(info.gagTime);
            setViewHeight(viewHolder.itemView, DimenUtils.dp2px(66F));
        } else if (mode == 1) {
            viewHolder.releaseBtn.setText(R.string.banner_btn);
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(info.gagTime);
            // With no operator id only the time is shown and the row stays 66dp tall; an operator
            // id adds the operator line and makes the row 73dp tall.
            if (TextUtils.isEmpty(info.gagUid)) {
                viewHolder.userText.setVisibility(View.GONE);
                setViewHeight(viewHolder.itemView, DimenUtils.dp2px(66F));

            } else {
                // When the signed-in account applied the block, the operator line shows the "me"
                // string instead of the stored gagName.
                if (AccountManager.getInstance().getUserId().equals(info.gagUid)) {
                    viewHolder.userText.setVisibility(View.VISIBLE);
                    viewHolder.userText.setText(ApplicationDelegate.getContext().getString(R.string.block_operator, ApplicationDelegate.getContext().getString(R.string.qr_title_me)));

                } else {
                    viewHolder.userText.setVisibility(View.VISIBLE);
                    viewHolder.userText.setText(ApplicationDelegate.getContext().getString(R.string.block_operator, info.gagName));
                }
                setViewHeight(viewHolder.itemView, DimenUtils.dp2px(73F));

            }
            // Caps the operator line at the screen width minus 200dp, the same limit the holder
            // puts on the name; if 200dp converts to 600px on a 1080px-wide screen, the cap is
            // 480px.
            viewHolder.userText.setMaxWidth(DimenUtils.getScreenWidth() - DimenUtils.dp2px(200F));
        } else {
            viewHolder.releaseBtn.setText(R.string.admin_confirm_dialog_remove);
            viewHolder.timeText.setVisibility(View.GONE);
            setViewHeight(viewHolder.itemView, DimenUtils.dp2px(66F));
        }
        // Runs on every bind, including rebinds when a row scrolls back into view, and sends the
        // room, the mode plus 8 (mode 2 sends 10) and the user id.
        LiveBottomEntryLayout.trackForbiddenClick(roomId, mode + 8, 2, info.userId);
    }

    /**
     * Changes only the height; a view with no layout params, as produced by inflating without a
     * parent, first gets new params with MATCH_PARENT width.
     */
    private static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setUsers(List<BlackUserInfo> list) {
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }

    public void addUsers(List<BlackUserInfo> list) {
        users.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Walks backwards so that a removal does not shift indexes still to be visited, and removes
     * every entry with a matching userId; TextUtils.equals also lets a null id match entries whose
     * id is null. The view refreshes even when nothing matched.
     */
    public void removeUser(String userId) {
        for (int i = users.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(users.get(i).userId, userId)) {
                users.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public static class BannedViewHolder extends RecyclerView.ViewHolder {
        public TextView releaseBtn;
        public TextView nameText;
        public TextView timeText;
        public TextView userText;
        public RoundImageView avatar;

        public BannedViewHolder(View view) {
            super(view);
            avatar = (RoundImageView) view.findViewById(R.id.img_head);
            releaseBtn = (TextView) view.findViewById(R.id.txt_release);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            timeText = (TextView) view.findViewById(R.id.txt_time);
            userText = (TextView) view.findViewById(R.id.txt_user);
            // Limits the name width once per holder, leaving 200dp of the screen width for the
            // rest of the row.
            nameText.setMaxWidth(DimenUtils.getScreenWidth() - DimenUtils.dp2px(200F));
        }
    }


    public interface OnClickListener {
        public void onUserClick(String uid);
    }
}
