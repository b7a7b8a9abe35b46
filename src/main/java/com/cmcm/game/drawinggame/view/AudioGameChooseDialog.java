/*
 * Bottom-anchored dialog that asks the server which audio games the source supports and shows them
 * in a horizontal list. onCreate sets up the list and window, shows a spinner, and sends the
 * check-game-state request; the callback posts to a main-looper Handler so all view changes run on
 * the UI thread. A successful result fills the adapter and passes on gameClickListener, while any
 * other outcome reveals the empty-list text. The owner must assign gameClickListener before the
 * result arrives, since it is copied only at that moment.
 */
package com.cmcm.game.drawinggame.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.common.DimenUtils;
import com.cmcm.CheckGameStateMessage;
import com.cmcm.game.drawinggame.adapter.AudioGameChooseAdapter;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class AudioGameChooseDialog extends MemoryDialog {
    private Context context;
    private RecyclerView gameListView;
    TextView emptyListView;
    ProgressBar progressBar;
    AudioGameChooseAdapter adapter;
    /**
     * Bound to the main looper so the server callback can update views whatever thread it runs on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private String sourceId;

    /**
     * Read only when the server result is handled; a listener set after that point never reaches
     * the adapter.
     */
    public OnGameClickListener gameClickListener;

    private AudioGameChooseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The themed private constructor runs first, then sourceId and context are stored; onCreate
     * runs later, on show, so both are set by then.
     */
    public AudioGameChooseDialog(@NonNull Context context, String sourceId) {
        this(context, R.style.dialog_game_choose);
        this.sourceId = sourceId;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_audio_game_support);

        gameListView = (RecyclerView) findViewById(R.id.game_list_rv);
        emptyListView = (TextView) findViewById(R.id.empty_list_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        gameListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AudioGameChooseAdapter(context);
        gameListView.setAdapter(adapter);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The window spans the full width, is 170dp tall and sits at the bottom of the screen.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = DimenUtils.dp2px(170.0F);
        window.setAttributes(attr);
        window.setWindowAnimations(R.style.bonus_dialog_anim);

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        DrawingGameUtil.requestCheckGameState(sourceId,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(final int code, Object response) {
                        final Object res = response;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the dialog was dismissed before the reply, the result is
                                // dropped and no view is touched.
                                if (!isShowing()) {
                                    return;
                                }

                                if (progressBar != null) progressBar.setVisibility(View.GONE);

                                // Only code 1 with a CheckGameStateMessage.Result counts as
                                // success; any other code or response type falls through to the
                                // empty-list text.
                                if (code == 1) {
                                    if (res instanceof CheckGameStateMessage.Result)
                                    {
                                        CheckGameStateMessage.Result result = (CheckGameStateMessage.Result)res;

                                        if (adapter != null)
                                        {
                                            adapter.gameClickListener = gameClickListener;

                                            // A null audioGames keeps whatever list the adapter
                                            // already had. An empty list still counts as success,
                                            // so the empty text stays hidden.
                                            if (result.audioGames != null) {
                                                adapter.games = result.audioGames;
                                            }

                                            adapter.notifyDataSetChanged();
                                        }
                                        // Returning here keeps the empty-list text hidden after a
                                        // successful load.
                                        return;
                                    }
                                }

                                if (emptyListView != null) emptyListView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    /**
     * Callback with no arguments, passed on to the game list adapter.
     */
    public interface OnGameClickListener {
        void onGameClick();
    }
}
