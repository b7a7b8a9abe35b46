package com.cmcm.game.pkgame.ui;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;

/**
 * Receives the position request result on whatever thread the async action reports on and hands it
 * to the control's handler.
 */
public final class PKAudienceControlPositionCallback implements AsyncActionCallback {
    final PKAudienceControl control;

    class PositionResultTask implements Runnable {
        final int code;
        final Object obj;
        final PKAudienceControlPositionCallback closure;

        PositionResultTask(PKAudienceControlPositionCallback closure, int code, Object obj) {
            this.closure = closure;
            this.code = code;
            this.obj = obj;
        }

        @Override
        public final void run() {
            // Only code 1 with a GetPositionMessage.Result payload is handled; every other code or
            // payload is dropped silently.
            if (this.code == 1 && this.obj != null && (this.obj instanceof GetPositionMessage.Result)) {
                GetPositionMessage.Result result = (GetPositionMessage.Result) this.obj;
                // Only type 6 with PKGamePositionData is forwarded, with false as the second
                // argument.
                if (result.data != null && result.roomType == 6 && (result.data instanceof PKGamePositionData)) {
                    this.closure.control.updateGameInfo((PKGamePositionData) result.data, false);
                }
            }
        }
    }

    public PKAudienceControlPositionCallback(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onResult(int code, Object obj) {
        // The handler post moves the result onto the handler's thread before the control is
        // touched.
        this.control.mainHandler.post(new PositionResultTask(this, code, obj));
    }
}
