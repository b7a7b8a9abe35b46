/*
 * Screen that lists games in a two-column grid, loaded once through GameCenterRequest during
 * onCreate. The request callback moves to the UI thread, shows either the grid or an empty notice,
 * and replaces the adapter's beans. An item click reads the bean at the holder's stored position,
 * reports it and opens GameMatchActivity. The back and invite buttons report their own codes and
 * then finish or open GameInviteActivity. Each of these clicks is then passed to the
 * click-tracking aspect, even if its handler throws.
 */
package com.cmcm.game.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.UIUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.game.match.api.GameCenterRequest;
import com.cmcm.game.match.dao.GameBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GameCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView emptyNotice;
    private RecyclerView recyclerView;
    private GameAdapter adapter;
    private static final JoinPoint.StaticPart onClickJoinPoint;
    private static final JoinPoint.StaticPart itemClickJoinPoint;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a context that is not an activity.
     */
    public static void start(final Context context) {
        Intent intent = new Intent(context, GameCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_invite).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_game);
        emptyNotice = (TextView) findViewById(R.id.empty_notice);
        // Two games per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GameAdapter();
        recyclerView.setAdapter(adapter);

        //拉取游戏列表
        GameCenterRequest gameCenterRequest = new GameCenterRequest(new AsyncActionCallback() {
            @Override
            public void onResult(final int result, final Object obj) {
                // Only a result of 1 carrying a List fills the grid. Anything else, including a
                // different object type, takes the else branch and shows the empty notice.
                if (result == 1 && obj instanceof List) {
                    // Views are only touched inside posted runnables, which run on the UI thread
                    // whatever thread delivers the callback.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<GameBean> beanList = (List<GameBean>) obj;
                            // An empty list hides the grid and shows the notice, but it still goes
                            // through the replacement below.
                            if (beanList != null && beanList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyNotice.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyNotice.setVisibility(View.VISIBLE);
                            }
                            // Clearing before addAll replaces the previous contents rather than
                            // appending to them, and one full refresh redraws the grid.
                            adapter.beans.clear();
                            adapter.beans.addAll(beanList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // On failure the beans are left as they were, and only the visibility changes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setVisibility(View.GONE);
                            emptyNotice.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        HttpManager.getInstance();
        // The request is sent once, from onCreate, with no retry in this class.
        HttpManager.send(gameCenterRequest);

    }

    @Override
    public void onClick(View v) {
        try {
            // The join point is created before the switch, so the finally block reports the click
            // even when finish or the new activity's start throws.
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);

            try {
                switch (v.getId()) {
                    case R.id.iv_back:
                        // Back and invite each report a different second argument, 2 and 3, with
                        // "0" as the id.
                        GameMatchReporter.report((byte) 1, 2, "0");
                        finish();
                        break;
                    case R.id.iv_invite:
                        GameMatchReporter.report((byte) 1, 3, "0");
                        GameInviteActivity.start(this);
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Passes any Throwable on unchanged, including checked ones that onClick cannot
            // declare.
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final class GameViewHolder extends RecyclerView.ViewHolder {
        /**
         * Written by each bind and read by the click listener, so it always holds the position
         * this holder last showed.
         */
        int position;
        TextView name;
        TextView players;
        SimpleDraweeView cover;
        View bottomLayout;

        public GameViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.game_name);
            players = (TextView) view.findViewById(R.id.game_players);
            cover = (SimpleDraweeView) view.findViewById(R.id.game_cover);
            bottomLayout = view.findViewById(R.id.ll_bottom);

        }
    }

    final class GameAdapter extends RecyclerView.Adapter {

        List<GameBean> beans = new ArrayList<>();

        public GameAdapter() {
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_center, null);
            final GameViewHolder gameViewHolder = new GameViewHolder(view);
            // The listener is created once per holder and reads the position at click time, so a
            // recycled holder opens the game it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JoinPoint joinPoint = Factory.makeJP(itemClickJoinPoint, this, this, v);
                        try {
                            // For example, a holder last bound at position 3 opens beans.get(3).
                            GameBean bean = beans.get(gameViewHolder.position);
                            GameMatchReporter.report((byte) 1, 1, bean.gameId);
                            GameMatchActivity.start(GameCenterActivity.this, bean);
                        } finally {
                            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                        }
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            });
            return gameViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GameViewHolder viewHolder = (GameViewHolder) holder;
            final GameBean gameBean = beans.get(position);
            viewHolder.position = position;
            viewHolder.name.setText(gameBean.title);
            // For example, playNum 12 shows "12 players".
            viewHolder.players.setText(String.valueOf(gameBean.playNum) + " players");
            viewHolder.cover.setImageURI(gameBean.picUrl);
            //设置渐变色 左 -右
            int[] colors = new int[]{UIUtils.getColor2(R.color.playground_bottom_bg_color), UIUtils.getColor2(R.color.playground_bottom_bg_color)};
            if (gameBean.colors != null && gameBean.colors.size() == 2) {
                colors = new int[]{gameBean.colors.get(0), gameBean.colors.get(1)};
            }
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                viewHolder.bottomLayout.setBackgroundDrawable(gradientDrawable);
            } else {
                viewHolder.bottomLayout.setBackground(gradientDrawable);
            }
        }
    }

    static {
        Factory factory = new Factory("GameCenterActivity.java", GameCenterActivity.class);
        // Each descriptor names the exact class and method it describes, one for the activity's
        // onClick and one for the item listener's.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameCenterActivity", "android.view.View", "v", "", "void"), 91);
        itemClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameCenterActivity$GameAdapter$1", "android.view.View", "v", "", "void"), 138);
    }
}
