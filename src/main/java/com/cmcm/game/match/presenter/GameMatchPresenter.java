/*
 * Drives one matchmaking attempt for a game. joinMatch sends a join request, and a good reply
 * starts a once-per-second countdown on the Handler that ends in state 3. Bus events either
 * confirm a proposed match with the server or end matching in success. quitMatch stops the
 * countdown and tells the server, and the shared cancelled flag makes late join replies do
 * nothing.
 */
package com.cmcm.game.match.presenter;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.game.match.api.GameMatchConfirmRequest;
import com.cmcm.game.match.api.GameMatchJoinRequest;
import com.cmcm.game.match.api.GameMatchQuitRequest;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.game.match.message.GameMatchConstants;
import com.cmcm.game.match.message.GameMatchMessage;

public class GameMatchPresenter extends BasePresenter {

    private final GameBean gameBean;
    private final MatchStateListener listener;
    /**
     * Set by quitMatch and by the success event and never cleared here, so after either one this
     * instance ignores any later join reply.
     */
    public boolean cancelled = false;
    private int countdown;

    public interface MatchStateListener {

        void onCountdownTick(int sec);

        void onMatchSuccess(GameMatchConstants.MatchSuccessBean bean);

        void onStateChanged(int state);
    }

    public GameMatchPresenter(MatchStateListener listener, GameBean gameBean, Handler handler) {
        super(handler);
        this.gameBean = gameBean;
        this.listener = listener;
    }

    public final void joinMatch() {
        final long time = System.currentTimeMillis();
        // State 1 is reported before the null check, so listeners see it even when no request is
        // sent.
        listener.onStateChanged(1);
        if (gameBean == null) {
            return;
        }
        GameMatchJoinRequest joinRequest = new GameMatchJoinRequest(gameBean.gameId, time, new AsyncActionCallback() {
            @Override
            public void onResult(int code, final Object result) {
                // The reply is moved onto the Handler's thread, so the cancelled check, the
                // countdown and the listener calls all run there.
                GameMatchPresenter.this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        if (code == 1 && result instanceof GameMatchJoinRequest.Result) {
                            GameMatchJoinRequest.Result r = (GameMatchJoinRequest.Result) result;
                            // The server timeout seeds the countdown. With a timeout of 3, ticks
                            // report 3, 2, 1 and 0 one second apart, and state 3 follows right
                            // after the 0 tick.
                            countdown = r.timeout;
                            GameMatchPresenter.this.handler.post(countdownTask);
                        } else {
                            listener.onStateChanged(3);
                        }
                    }
                });
            }
        });
        HttpManager.send(joinRequest);
    }

    public final void quitMatch() {
        // Removing the pending task stops the countdown at once, because the task itself does not
        // check cancelled.
        handler.removeCallbacks(countdownTask);
        cancelled = true;
        if (gameBean == null) {
            return;
        }

        GameMatchQuitRequest request = new GameMatchQuitRequest(gameBean.gameId, new AsyncActionCallback() {
            @Override
            public void onResult(int code, final Object result) {
            }
        });
        HttpManager.send(request);
    }

    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            listener.onCountdownTick(countdown);
            countdown--;
            if (countdown >= 0) {
                GameMatchPresenter.this.handler.postDelayed(this, 1000);
            } else {
                listener.onStateChanged(3);
            }
        }
    };

    @Override
    public void onEventMainThread(GameMatchMessage msg) {
        if (msg == null) {
            return;
        }
        // Success removes the countdown and sets cancelled before notifying, so neither a pending
        // tick nor a late join reply can report state 3 afterwards.
        if (msg.getType() == 10002) {
            handler.removeCallbacks(countdownTask);
            cancelled = true;
            listener.onStateChanged(2);
            GameMatchConstants.MatchSuccessBean bean = (GameMatchConstants.MatchSuccessBean) msg.getMessageBean();
            listener.onMatchSuccess(bean);
        } else if (msg.getType() == 10001) {
            // This event carries a proposed match whose playId is confirmed back to the server.
            // Message types other than these two are ignored.
            final GameMatchConstants.MatchBean matchBean = (GameMatchConstants.MatchBean) msg.getMessageBean();
            GameMatchConfirmRequest confirmRequest = new GameMatchConfirmRequest(matchBean.playId, new AsyncActionCallback() {
                @Override
                public void onResult(int code, Object result) {
                    if (code == 1 && result instanceof Boolean) {
                        new StringBuilder("match confirmed playId = ").append(matchBean.playId);
                    }
                }
            });
            HttpManager.send(confirmRequest);
        }
    }
}
