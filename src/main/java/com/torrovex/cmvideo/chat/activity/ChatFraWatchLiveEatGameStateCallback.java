package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.LiveGameState;
import com.cmcm.game.eat.message.EatGameCheckMessage;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;

import java.util.List;

/**
 * Applies the server's game states to the eat game, shown or hidden.
 */
final class ChatFraWatchLiveEatGameStateCallback implements AsyncActionCallback
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveEatGameStateCallback(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(final int n, final Object o) {
        // The result may arrive off the UI thread, so all view work is posted to the UI handler.
        fragment.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Only code 1 with a non-null result is used; the result is cast to
                // EatGameCheckMessage.Result.
                if (n == 1 && o != null) {
                    final List<LiveGameState> gameStates = ((EatGameCheckMessage.Result)o).gameStates;
                    for (int i = 0; i < gameStates.size(); ++i) {
                        final LiveGameState liveGameState = gameStates.get(i);
                        // Entries not named "eat" are ignored; if several match, the last one
                        // decides.
                        if (TextUtils.equals(liveGameState.name, "eat")) {
                            // Status 1 initializes and shows the game; any other status hides it.
                            if (liveGameState.status == 1) {
                                fragment.initEatGame();
                                fragment.onEatGameStart((EatGameStatusMsgContent)null);
                            }
                            else {
                                fragment.onEatGameStop((EatGameStatusMsgContent)null);
                            }
                        }
                    }
                }
            }
        });
    }
}
