/*
 * Shows the seats of a drawing game as avatar tiles with speaking ripples, mute marks, scores and
 * status icons. setData takes each progress update and picks one of three paths: nothing changed,
 * only speaking flags changed, or something else changed. Only the last path replaces the users
 * list and rebinds every row. The speaking-only path updates the flags in place and starts or
 * stops ripples on holders already on screen, found through the RecyclerView passed to the
 * constructor. Taps on a seat go to callback, which the owner sets directly.
 */
package com.cmcm.game.drawinggame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.game.drawinggame.IDrawingGameCallback;
import com.cmcm.game.drawinggame.bean.DrawingGameProgressInfo;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.ServerImageUtils;

import java.util.ArrayList;

public class DrawingGamePlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by the owner. While it is null, taps are not forwarded, though the join tap still shows
     * its step toast.
     */
    public IDrawingGameCallback callback;
    private Context context;
    /**
     * Used only to find holders on screen when speaking flags change without a full rebind.
     */
    private RecyclerView recyclerView;
    private ArrayList<GroupAudioUser> users = new ArrayList<>();
    /**
     * Holds the progress info's askedUid; the seat with this uid gets a status icon.
     */
    private String ownUserId;
    private String gameId;
    /**
     * Last seen gameStep. It decides score visibility, which status icon shows and whether an open
     * seat can be joined.
     */
    int gameState;

    /**
     * These URLs are built once, when the class loads.
     */
    private static final String drawingIconUrl = ServerImageUtils.getImageUrl("drawing_game_drawing_icon.png");
    private static final String selectedIconUrl = ServerImageUtils.getImageUrl("drawing_game_selected_icon.png");
    private static final String broadcasterIconUrl = ServerImageUtils.getImageUrl("drawing_game_broadcaster_icon.png");

    public DrawingGamePlayerAdapter(Context context , RecyclerView recyclerView){
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public final void setData(DrawingGameProgressInfo info){
        if (info == null){
            return;
        }
        // Each check below runs only while everything so far has matched, so the first difference
        // found leaves same false.
        boolean same = true;
        if (!TextUtils.equals(gameId, info.gameId)){
            same = false;
        }
        if (same && gameState != info.gameStep){
            same = false;
        }
        if (same && !TextUtils.equals(ownUserId, info.askedUid)){
            same = false;
        }
        // Besides a different player count, a null playersList also counts as a change, so it
        // always takes the full-reset path. Players are compared by uid seat by seat, so two
        // players swapping seats also counts as a change.
        if (same && info.playersList != null && users.size() == info.playersList.size()){
            for (int i = 0, c = info.playersList.size(); i < c; i++) {
                if (!TextUtils.equals(users.get(i).uid, info.playersList.get(i).uid)){
                    same = false;
                    break;
                }
            }
        }else {
            same = false;
        }

        if (same){
            // The score check runs only when the seat counts matched, so reading users at the new
            // list's positions stays in range.
            for (int i = 0, c = info.playersList.size(); i < c; i++) {
                if (users.get(i).gameScore != info.playersList.get(i).gameScore){
                    same = false;
                    break;
                }
            }
        }

        if (same){
            for (int i = 0, c = info.playersList.size(); i < c; i++) {
                // Any difference that isSameUser reports also forces the full reset.
                if (!users.get(i).isSameUser(info.playersList.get(i))){
                    same = false;
                    break;
                }
            }
        }

        // Reaching here means the seats match and only speaking flags may differ. Those flags are
        // copied in place and ripples are updated on the holders on screen, which avoids
        // notifyDataSetChanged and a rebind of every seat.
        if (same){
            if (hasStatusChanged(info.playersList)){
                copyStatus(info.playersList);
                refreshRipples();
            }
            if (DrawingGameUtil.isConflictEnabled()) {
                DrawingGameUtil.logMessage("DrawingGamePlayerAdapter same >>...>>> >>...>>> >>...>>> >>...>>> >>...>>> >>...>>> >>...>>>");
            }
            return;
        }

        // Full reset: the new game id, step, asked uid and players replace the old state, and
        // every row is rebound.
        gameId = info.gameId;
        gameState = info.gameStep;
        this.ownUserId = info.askedUid;
        users.clear();
        // A null playersList leaves the seats empty here, because the checks above only mark it as
        // different.
        for (int i = 0; info.playersList != null && i < info.playersList.size(); i++) {
            users.add(GroupAudioUser.clone(info.playersList.get(i)));
        }
        notifyDataSetChanged();

        DrawingGameUtil.logMessage("DrawingGamePlayerAdapter setData = " + DrawingGameUtil.describeUsers(users)
            + ", notifyDataSetChanged = ");
    }

    /**
     * Compares only speaking flags, seat by seat. The caller must make sure both lists have the
     * same size, as setData does, or users.get can go out of range.
     */
    private boolean hasStatusChanged(ArrayList<GroupAudioUser> newUsers){
        boolean same = true;
        for (int i = 0, c = newUsers.size(); i < c; i++) {
            if (users.get(i).speaking != newUsers.get(i).speaking){
                same = false;
                break;
            }
        }
        return !same;
    }

    /**
     * Writes only the new speaking flags into the adapter's own entries and leaves their other
     * fields as they are.
     */
    private void copyStatus(ArrayList<GroupAudioUser> newUsers){
        for (int i = 0, c = newUsers.size(); i < c; i++) {
            users.get(i).speaking = newUsers.get(i).speaking;
        }
    }

    /**
     * Touches only holders the RecyclerView currently has for each position; seats off screen get
     * the right ripple state when they are next bound.
     */
    private void refreshRipples(){
        if (recyclerView == null){
            return;
        }
        for (int i = 0; i < users.size(); i++) {
            final GroupAudioUser user = users.get(i);
            if (user == null){
                continue;
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof PlayerHolder) {
                PlayerHolder playerHolder = (PlayerHolder) holder;
                // Same rule as in binding: a ripple runs only for a user who is speaking and not
                // under talk control.
                if (user.speaking && !user.talkControlOn) {
                    playerHolder.rippleView.start();
                } else {
                    playerHolder.rippleView.stop();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.view_drawing_game_player_item, parent, false);
        return new PlayerHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position < 0 || position > users.size() -1){
            return;
        }
        if (!(holder instanceof PlayerHolder)){
            return;
        }
        PlayerHolder playerHolder = (PlayerHolder) holder;
        final GroupAudioUser user = users.get(position);
        if (user == null){
            return;
        }
        // 初始化状态
        if (TextUtils.isEmpty(user.uid)) {
            // 加入游戏
            playerHolder.joinGameIcon.setVisibility(View.VISIBLE);
            // 玩家头像
            playerHolder.faceIcon.setVisibility(View.GONE);
            // 积分
            playerHolder.scoreText.setVisibility(View.GONE);
            // 状态
            playerHolder.statusIcon.setVisibility(View.GONE);
            // 主播icon
            playerHolder.broadcasterIcon.setVisibility(View.GONE);

            // 波纹效果
            playerHolder.rippleView.setVisibility(View.VISIBLE);
            // 禁麦
            playerHolder.muteIcon.setVisibility(View.GONE);
            playerHolder.rippleView.reset();
        } else {
            // 加入游戏
            playerHolder.joinGameIcon.setVisibility(View.GONE);
            // 玩家头像
            playerHolder.faceIcon.setVisibility(View.VISIBLE);
            playerHolder.faceIcon.b(user.face, R.drawable.default_icon);
            // 波纹效果view
            playerHolder.rippleView.setVisibility(View.VISIBLE);
            // 主播
            if (position == 0) {
                playerHolder.broadcasterIcon.setVisibility(View.VISIBLE);
                playerHolder.broadcasterIcon.displayImage(broadcasterIconUrl, 0, null);
            } else {
                playerHolder.broadcasterIcon.setVisibility(View.GONE);
            }

            if (user.speaking && !user.talkControlOn) {
                playerHolder.rippleView.start();
            } else {
                playerHolder.rippleView.stop();
            }

            if (user.talkControlOn) {
                playerHolder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                playerHolder.muteIcon.setVisibility(View.GONE);
            }

            // Scores show only in steps 2 to 5; every other step hides them.
            if (gameState == 3 || gameState == 2
                    || gameState == 4 || gameState == 5) {
                playerHolder.scoreText.setVisibility(View.VISIBLE);
                playerHolder.scoreText.setText(""+ user.gameScore);
            } else {
                playerHolder.scoreText.setVisibility(View.GONE);
            }
            // 状态
            if (gameState == 4 && TextUtils.equals(user.uid, ownUserId)) {
                // 正在画画
                playerHolder.statusIcon.setVisibility(View.VISIBLE);
                playerHolder.statusIcon.displayImage(drawingIconUrl, 0, null);
            } else if (TextUtils.equals(user.uid, ownUserId)) {
                // 选中玩家
                playerHolder.statusIcon.setVisibility(View.VISIBLE);
                playerHolder.statusIcon.displayImage(selectedIconUrl, 0, null);
            } else {
                // 其他状态
                playerHolder.statusIcon.setVisibility(View.GONE);
            }
        }
        // 加入游戏icon点击
        playerHolder.joinGameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When callback reports isVisible, the tap only shows the already-joined toast.
                // Otherwise joining is allowed only in steps 1 and 6.
                if (callback != null && callback.isVisible()) {
                    DrawingGameUtil.showToastResource(R.string.drawing_game_already_join);
                    return;
                }
                if (gameState != 1 && gameState != 6){
                    DrawingGameUtil.showToastResource(R.string.drawing_game_can_not_join_during_game);
                    return;
                }
                if (callback != null) {
                    callback.onStepChanged(position);
                }
            }
        });
        // 头像点击
        playerHolder.faceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStepChanged(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class PlayerHolder extends RecyclerView.ViewHolder{
        private final FrameLayout muteIcon;
        private final RoundImageView faceIcon;
        private final MyRippleView rippleView;
        private final FrescoImageWarpper statusIcon;
        private final TextView scoreText;
        private final ServerFrescoImage joinGameIcon;
        private final FrescoImageWarpper broadcasterIcon;

        public PlayerHolder(View itemView) {
            super(itemView);
            itemView.getLayoutParams();
            muteIcon = itemView.findViewById(R.id.iv_mute_icon);
            rippleView = itemView.findViewById(R.id.drawing_ripple_view);
            faceIcon = itemView.findViewById(R.id.player_face_icon);
            statusIcon = itemView.findViewById(R.id.player_status_icon);
            scoreText = itemView.findViewById(R.id.player_score_tv);
            joinGameIcon = itemView.findViewById(R.id.join_game_icon);
            broadcasterIcon = itemView.findViewById(R.id.broadcaster_icon);
        }
    }
}
