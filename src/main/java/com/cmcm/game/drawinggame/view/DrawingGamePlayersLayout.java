/*
 * Shows the game's players as a fixed five-column grid of seats. The constructors inflate the
 * layout and attach DrawingGamePlayerAdapter, then load an empty progress info so all five empty
 * seats appear at once. setData turns whatever players arrive into exactly five entries ordered by
 * seat index and passes them, together with the current callback, to the adapter. A callback set
 * through setDrawingGameCallback takes effect only on the next setData call.
 */
package com.cmcm.game.drawinggame.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cmcm.game.drawinggame.IDrawingGameCallback;
import com.cmcm.game.drawinggame.adapter.DrawingGamePlayerAdapter;
import com.cmcm.game.drawinggame.bean.DrawingGameProgressInfo;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.livesdk.R;

import java.util.ArrayList;

public class DrawingGamePlayersLayout extends FrameLayout {
    public RecyclerView playersView;

    public DrawingGamePlayerAdapter playerAdapter;

    private Context context;

    private IDrawingGameCallback callback;

    public DrawingGamePlayersLayout(Context context) {
        super(context);
        init(context);
    }

    public DrawingGamePlayersLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawingGamePlayersLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_drawing_game_player_layout, this);

        playersView = (RecyclerView) findViewById(R.id.players_rv);
        // The span count of 5 matches the five seats setData always builds; change both together.
        playersView.setLayoutManager(new GridLayoutManager(this.context, 5));
        playerAdapter = new DrawingGamePlayerAdapter(this.context, playersView);
        playersView.setAdapter(playerAdapter);
        // With no item animator, seat updates redraw in place without RecyclerView's default
        // change animations.
        playersView.setItemAnimator(null);

        loadInitialData();
    }

    /**
     * Runs from the constructor before any callback can be set, so the adapter first gets a null
     * callback. It also relies on a new DrawingGameProgressInfo having a non-null playersList.
     */
    private void loadInitialData() {
        DrawingGameUtil.logMessage("DrawingGamePlayersLayout initData");
        DrawingGameProgressInfo info = new DrawingGameProgressInfo();
        setData(info);
    }

    /**
     * info.playersList must be non-null and hold no null entries, or size() or user.index throws.
     * For each seat 0 to 4, the first player with that index is used and missing seats get a blank
     * user. For example, players at indexes 0 and 3 give [p0, blank1, blank2, p3, blank4]. Players
     * with an index outside 0 to 4, and later duplicates of a seat, are dropped.
     */
    public void setData(DrawingGameProgressInfo info) {
        if (info == null) {
            return;
        }

        ArrayList<GroupAudioUser> newUserList = new ArrayList<>();
        ArrayList<GroupAudioUser> origUserList = info.playersList;
        int length = origUserList.size();
        for (int i = 0; i < 5; i++) {//补至total 用户数量
            boolean find = false;
            for (int j = 0; j < length; j++) {
                GroupAudioUser user = origUserList.get(j);
                if (user.index == i) {
                    find = true;
                    newUserList.add(user);
                    break;
                }
            }

            if (!find) {
                GroupAudioUser user = new GroupAudioUser();
                user.index = i;//base 0
                newUserList.add(user);
            }
        }

        // The padded list replaces info.playersList, so the caller's info object is changed too.
        info.playersList = newUserList;

        // The current callback is copied into the adapter on every call, which is how a newly set
        // callback reaches it.
        if (playerAdapter != null) {
            playerAdapter.callback = callback;
            playerAdapter.setData(info);
        }
    }

    public void setDrawingGameCallback(IDrawingGameCallback cb) {
        callback = cb;
    }
}
