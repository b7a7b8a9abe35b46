/*
 * Shows a list of games as a four-column grid and reports taps through ItemClickListener.
 * newInstance stores the list and listener in plain fields. onCreateView routes inflation through
 * the analytics fragment aspect, using a GameGridInflateClosure that calls back into
 * inflateGridView. onViewCreated then attaches GameGridAdapter to the RecyclerView. Each bound
 * cell gets a left-to-right gradient mask and a GameGridClickListener holding its position.
 */
package com.cmcm.letter.view.chat;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.util.UIUtils;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.user.fra.BaseFra;
import com.facebook.drawee.view.SimpleDraweeView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GameGridFragment extends BaseFra{

    private static final JoinPoint.StaticPart ON_CREATE_VIEW_PART;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Set only by newInstance and never placed in fragment arguments. A fragment rebuilt through
     * the no-argument constructor therefore has null games and shows an empty grid.
     */
    List<GameBean> games;
    private static final int[][] gridColors = new int[][]{
            {0xffffec01, 0xffff5f9d},
    };

    static {
        Factory factory = new Factory("GameGridFragment.java", GameGridFragment.class);
        // Static join point describing onCreateView, built once for the class and reused on every
        // call.
        ON_CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.letter.view.chat.GameGridFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 51);
    }

    public static GameGridFragment newInstance(List<GameBean> games, ItemClickListener itemClickListener) {
        GameGridFragment fragment = new GameGridFragment();
        fragment.games = games;
        fragment.itemClickListener = itemClickListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The fragment must be first in the closure state, because GameGridInflateClosure.run
            // reads state[0]. The aspect runs the closure, and whatever it returns is used as the
            // fragment's view.
            JoinPoint joinPoint = Factory.makeJP(ON_CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(
                    new GameGridInflateClosure(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint()
            );
        } catch (Throwable thrown) {
            // Any throwable from the aspect, checked or not, propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    static final View inflateGridView(GameGridFragment mainFragment) {
        // Inflated with no parent, so root layout parameters from the XML are not applied and the
        // fragment container decides the size.
        return View.inflate(mainFragment.getActivity(), R.layout.game_grid_view, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = (RecyclerView) v.findViewById(R.id.game_grid_view);
        // Four columns, so for example nine games fill two full rows plus one cell.
        layoutManager = new GridLayoutManager(v.getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new GameGridAdapter());
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface ItemClickListener{
        void onItemClick(GameBean game);
    }
    ItemClickListener itemClickListener;

    final class GameGridAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so RecyclerView applies its default item layout
            // parameters.
            View view = View.inflate(getContext(), R.layout.game_grid_item, null);
            return new GameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            GameViewHolder gameViewHolder = (GameViewHolder) holder;
            GameBean game = games.get(position);
            gameViewHolder.cover.setImageURI(game.picUrl);
            // Both entries start as the same colour, which gives a flat mask. Only a list of
            // exactly two colours replaces them, so one or three colours keep the default.
            int[] colors = new int[]{
                    UIUtils.getColor2(R.color.playground_bottom_bg_color),
                    UIUtils.getColor2(R.color.playground_bottom_bg_color),
            };
            if (game.colors != null && game.colors.size() == 2) {
                colors[0] = game.colors.get(0);
                colors[1] = game.colors.get(1);
            }
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                gameViewHolder.mask.setBackgroundDrawable(drawable);
            } else {
                gameViewHolder.mask.setBackground(drawable);
            }
            gameViewHolder.title.setText(game.title);
            ((GameViewHolder) holder).itemView.setOnClickListener(new GameGridClickListener(GameGridFragment.this, position));
        }

        @Override
        public int getItemCount() {
            // A null list yields zero cells instead of a NullPointerException.
            return games !=null? games.size():0;
        }

        final class GameViewHolder extends RecyclerView.ViewHolder{

            /**
             * The three child views are looked up once per holder, so binding reuses them without
             * searching again.
             */
            public GameViewHolder(View itemView) {
                super(itemView);
                cover = (SimpleDraweeView)itemView.findViewById(R.id.game_cover);
                title = (TextView) itemView.findViewById(R.id.game_title);
                mask = itemView.findViewById(R.id.mask);
            }

            SimpleDraweeView cover;
            TextView title;
            View mask;
        }
    }
}
