/*
 * Shows a ranked list of PK supporters in a RecyclerView, one row per entry in supporters, with
 * nickname, avatar, follow icon, send icon and rank badge. The owner fills the list through
 * setSupporters and patches single rows through updateSupporter. Taps on the follow and send icons
 * are handed back through ClickCallBack. When anchor is true, tapping an avatar opens an anchor
 * dialog, and follow changes made there are written into the same list and redraw the matching
 * row.
 */
package com.cmcm.game.pkgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.game.pkgame.net.PKGameRankMessage;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class PkRankAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    Context context;
    boolean anchor;
    String roomId;
    AnchorBaseDialog anchorDialog;
    AnchorDialogQueryManager queryManager;
    /**
     * Starts empty, so getItemCount returns 0 before setSupporters is called; setSupporters
     * replaces this reference with the caller's list rather than filling it.
     */
    public List<PKGameRankMessage.Supporter> supporters = new ArrayList<>();

    /**
     * context must be an Activity when anchor is true, because the avatar tap casts it to Activity
     * to create the dialog. One AnchorDialogQueryManager is made here and shared by every dialog
     * this adapter opens.
     */
    public PkRankAdapter(Context context, boolean anchor, String roomId, ClickCallBack clickCallBack) {
        this.context = context;
        this.anchor = anchor;
        inflater = LayoutInflater.from(context);
        this.clickCallBack = clickCallBack;
        this.roomId = roomId;
        queryManager = new AnchorDialogQueryManager();
    }

    /**
     * Receives the follow and send taps; it is called without a null check, so it must be
     * non-null.
     */
    ClickCallBack clickCallBack;

    public interface ClickCallBack {
        void onHeadClicked(PKGameRankMessage.Supporter supporter);

        void onSendClicked(PKGameRankMessage.Supporter supporter);
    }

    /**
     * All rows are redrawn; later edits the caller makes to the passed list show up only after
     * another notify call.
     */
    public final void setSupporters(List<PKGameRankMessage.Supporter> supporters) {
        this.supporters = supporters;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return supporters.size();
    }

    /**
     * Finds the first entry equal to the given supporter under Supporter.equals, copies only
     * relation and checked into it, and redraws that one row; with no match nothing changes.
     */
    public final void updateSupporter(PKGameRankMessage.Supporter supporter) {
        for (int i = 0; i < supporters.size(); i++) {
            if (supporter.equals(supporters.get(i))) {
                supporters.get(i).relation = supporter.relation;
                supporters.get(i).checked = supporter.checked;
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pk_rank, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled across positions, so each visibility, icon and listener below is
        // set again on every bind.
        ViewHolder viewHolder = (ViewHolder) holder;
        final PKGameRankMessage.Supporter supporter = supporters.get(position);
        viewHolder.followView.setVisibility(View.VISIBLE);
        UserUtils.setFollowIcon(viewHolder.followView, supporters.get(position).relation);
        viewHolder.nicknameView.setText(supporters.get(position).nickname);
        viewHolder.headView.loadImage(supporters.get(position).face, R.drawable.default_icon);

        viewHolder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewers get no reaction to an avatar tap; only anchors open the dialog.
                if (!anchor) {
                    return;
                }
                // A new dialog is created on each tap and replaces the one held in anchorDialog.
                anchorDialog = CalvaTraClient.getInstance().liveInterface.createAnchorDialog((Activity) context, (AnchorBaseDialog.Callback) null);
                Dialog dialog = anchorDialog.showDialog(queryManager, supporter.uid,
                        roomId, "", supporter.nickname, supporter.face, true, true);

                // Follow changes from the dialog are matched by uid against the list as it is at
                // that moment, and only the first matching row is updated and redrawn.
                anchorDialog.setFollowStatusCallback(new AnchorBaseDialog.FollowStatusCallback() {
                    @Override
                    public final void onFollowChanged(String uid, boolean isFollow) {
                        for (int i = 0; i < supporters.size(); i++) {
                            if (uid.equals(supporters.get(i).uid)) {
                                supporters.get(i).relation = isFollow;
                                notifyItemChanged(i);
                                return;
                            }
                        }
                    }
                });
                // showDialog can return null, in which case nothing is shown, though the follow
                // callback has already been set.
                if (dialog != null) {
                    dialog.show();
                }
            }
        });

        viewHolder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow icon's tap is reported through onHeadClicked.
                clickCallBack.onHeadClicked(supporter);
            }
        });


        // The send icon is visible only for anchors.
        if (anchor) {
            viewHolder.sendView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sendView.setVisibility(View.GONE);
        }

        // Hides follow on the user's own row; it is made visible again at the start of each bind,
        // so a recycled view does not keep it hidden for later rows.
        if (supporter.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
            viewHolder.followView.setVisibility(View.GONE);
        }

        // An unchecked supporter shows the enabled reward icon and accepts taps; a checked one
        // shows the unsent icon.
        if (!supporter.checked) {
            viewHolder.sendView.setImageResource(R.drawable.broadcast_reward_enable_icon);
        } else {
            viewHolder.sendView.setImageResource(R.drawable.icon_pkend_msg_unsend);
        }

        viewHolder.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked is read when the tap happens, so a supporter that has since become
                // checked does not trigger another send.
                if (!supporter.checked) {
                    clickCallBack.onSendClicked(supporter);
                }
            }
        });

        // Positions 0 to 2 show medal images and hide the number; from position 3 on the text
        // shows position plus one, so position 3 reads "4".
        switch (position) {
            case 0:
                viewHolder.rankImageView.setVisibility(View.VISIBLE);
                viewHolder.rankTextView.setVisibility(View.GONE);
                viewHolder.rankImageView.setImageResource(R.drawable.top_fan_no1_40);
                break;
            case 1:
                viewHolder.rankImageView.setVisibility(View.VISIBLE);
                viewHolder.rankTextView.setVisibility(View.GONE);
                viewHolder.rankImageView.setImageResource(R.drawable.top_fan_no2_40);
                break;
            case 2:
                viewHolder.rankImageView.setVisibility(View.VISIBLE);
                viewHolder.rankTextView.setVisibility(View.GONE);
                viewHolder.rankImageView.setImageResource(R.drawable.top_fan_no3_40);
                break;
            default:
                viewHolder.rankImageView.setVisibility(View.GONE);
                viewHolder.rankTextView.setVisibility(View.VISIBLE);
                viewHolder.rankTextView.setText(String.valueOf(position + 1));
                break;
        }

    }


    /**
     * Caches the six child views of item_pk_rank so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nicknameView;
        public TextView rankTextView;
        public RoundImageView headView;
        public ImageView followView;
        public ImageView rankImageView;
        public ImageView sendView;

        public ViewHolder(View view) {
            super(view);
            this.nicknameView = (TextView) view.findViewById(R.id.txt_nickname);
            this.rankTextView = (TextView) view.findViewById(R.id.txt_rank);
            this.headView = (RoundImageView) view.findViewById(R.id.img_head);
            this.followView = (ImageView) view.findViewById(R.id.img_follow);
            this.rankImageView = (ImageView) view.findViewById(R.id.img_rank);
            this.sendView = (ImageView) view.findViewById(R.id.img_send);
        }
    }
}
