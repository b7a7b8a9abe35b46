/*
 * Handles bus events during play: one type asks the callback to replay, one confirms a proposed
 * match's playId with the server, and one hands a playId to the callback. replay sends a replay
 * request whose reply is not acted on.
 */
package com.cmcm.game.match.presenter;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.game.match.api.GameMatchConfirmRequest;
import com.cmcm.game.match.api.GameReplayRequest;
import com.cmcm.game.match.message.GameMatchConstants;
import com.cmcm.game.match.message.GameMatchMessage;

public class GamePlayPresenter extends BasePresenter {

    private final ReplayCallback callback;

    public interface ReplayCallback {

        void onReplay();
        void onPlayIdReceived(String playId);
    }

    public GamePlayPresenter(ReplayCallback callback, Handler handler) {
        super(handler);
        this.callback = callback;
    }

    public void replay(String gameId, String playId) {
        // ReplayIgnoreCallback holds this presenter, but its onResult does nothing, so the
        // request's reply itself never reaches the ReplayCallback.
        HttpManager.send(new GameReplayRequest(gameId, playId, new ReplayIgnoreCallback(this)));
    }

    @Override
    public void onEventMainThread(GameMatchMessage msg) {
        if (msg == null) {
            return;
        }
        int type = msg.getType();
        if (type == 10005) {
            callback.onReplay();
        } else if (type == 10006) {
            // The message bean is cast to MatchBean without a type check, so this event must carry
            // one. The same holds for the playId event below.
            final GameMatchConstants.MatchBean bean = (GameMatchConstants.MatchBean) msg.getMessageBean();
            GameMatchConfirmRequest confirmRequest = new GameMatchConfirmRequest(bean.playId, new AsyncActionCallback() {
                @Override
                public void onResult(int code, Object result) {
                    if (code == 1 && result instanceof Boolean) {
                        new StringBuilder("match confirmed playId = ").append(bean.playId);
                    }
                }
            });
            HttpManager.send(confirmRequest);
        } else if (type == 10007) {
            GameMatchConstants.MatchBean bean = (GameMatchConstants.MatchBean) msg.getMessageBean();
            callback.onPlayIdReceived(bean.playId);
        }
    }

    /**
     * Being a static nested class, it reaches the presenter only through its explicit field.
     */
    public static final class ReplayIgnoreCallback implements AsyncActionCallback {

        final GamePlayPresenter presenter;

        public ReplayIgnoreCallback(GamePlayPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onResult(int code, Object result) {
        }
    }
}
