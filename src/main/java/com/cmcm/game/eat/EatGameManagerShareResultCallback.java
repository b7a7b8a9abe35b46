/*
 * Forwards the outcome of a share action to the game listener when the result object is an
 * EatGameShareMessage.Result.
 */
package com.cmcm.game.eat;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.eat.message.EatGameShareMessage;

final class EatGameManagerShareResultCallback implements AsyncActionCallback {
    final EatGameManager manager;

    EatGameManagerShareResultCallback(EatGameManager eatGameManager) {
        this.manager = eatGameManager;
    }

    @Override
    public final void onResult(int i, Object obj) {
        new StringBuilder("EatGameManager :: onResult() params: result = [").append(i).append("], objParam = [").append(obj).append("]");
        // The int result code is not consulted. A null or any other object type is dropped, since
        // instanceof is false for them.
        if (this.manager.listener != null && (obj instanceof EatGameShareMessage.Result)) {
            this.manager.listener.onShareResult((EatGameShareMessage.Result) obj);
        }
    }
}
