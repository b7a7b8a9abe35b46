package com.cmcm.game.playground;

import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.game.match.GameCenterActivity;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

/**
 * Click handling for playground game cards, kept as a named class so the dialog buttons can reach
 * the adapter.
 */
final class PlaygroundAdapter$2 implements PlaygroundAdapter.PlaygroundAdapterListener {
    final PlaygroundAdapter adapter;

    PlaygroundAdapter$2(PlaygroundAdapter this$0) {
        this.adapter = this$0;
    }

    @Override
    public final void onGameClick(PlaygroundGameBo bo, int pos) {
        // A click is ignored when the card has no data or the activity is gone, so no dialog or
        // report follows.
        if (bo != null && this.adapter.activity != null && !this.adapter.activity.isFinishing() && !this.adapter.activity.isDestroyed()) {
            int gameType = bo.gameType;
            int h5gameid = -1;
            if (gameType == 1001) {
                // H5 mini game: open its page and report the launch
                ActivityAct.launchWithUrl(this.adapter.activity, bo.jumpUrl, true);
                HttpManager.getInstance().send(new H5GameReportMessage(bo.h5GameId));
            } else if (gameType == 9) {
                // Marks the game center entry as coming from the playground before it opens.
                GameMatchReporter.entrance = 101;
                GameCenterActivity.start(this.adapter.activity);
            } else if (gameType == 999) {
                // trivia: load the configuration first, the callback opens the game
                this.adapter.activity.showLoading();
                TriviaConfigureController.queryConfigCallback(this.adapter.triviaCallback);
            } else {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this.adapter.activity);
                builder.setMessage(R.string.playground_dialog_msg);
                builder.setPositiveButton(R.string.playground_dialog_play, new PlaygroundAdapter$2$1(this, gameType, bo));
                builder.setNegativeButton(R.string.playground_dialog_cancel, new PlaygroundAdapter$2$2(this, gameType, bo));
                MyAlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                // Popup shown with logs 1; the play and cancel buttons report 2 and 3.
                PlaygroundAdapter$2.reportPopupShown(1, PlaygroundAdapter$2.getPageButton(gameType));
                int gameNum = PlaygroundAdapter$2.getPageButton(gameType);
                // Player and guess counts are only meaningful for gameType 2; other types send -1.
                int pockCount = gameType == 2 ? bo.playerCount : -1;
                int guessCount = gameType == 2 ? 999999999 : -1;
                BaseTracer tracer = new BaseTracerImpl("kewl_palygroup_page").putString("userid2", AccountManager.getInstance().getUserId());
                tracer.put("logs", 2);
                tracer.put("pagebutton", gameNum);
                tracer.put("trivias", 999999999);
                tracer.put("mealtimes", pockCount);
                tracer.put("guess", guessCount);
                tracer.report();
                SensorsTracerUtils.trackAccountReport((short) 2, SensorsTracerUtils.toStatusCode(gameType, false), (byte) 1, "", (byte) 0, "");
            }
            // H5 games are reported as type 4
            int sensorGameType = bo.gameType == 1001 ? 4 : bo.gameType;
            if (bo.gameType == 1001) {
                // h5gameid stays -1 for anything but H5 games.
                h5gameid = bo.h5GameId;
            }
            BaseTracer tracer = new BaseTracerImpl("kewl_palygroup_page_1").putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("gametype", sensorGameType);
            tracer.put("h5gameid", h5gameid);
            tracer.put("position", pos);
            tracer.report();
        }
    }

    static void reportPopupShown(int logs, int gameName) {
        BaseTracer tracer = new BaseTracerImpl("kewl_palygroup_pop").putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("logs", logs);
        tracer.put("gamename", gameName);
        tracer.report();
    }

    /**
     * Only gameType 2 has a page button number (2); every other type maps to -1.
     */
    static int getPageButton(int rawGameType) {
        if (rawGameType == 2) {
            return 2;
        }
        return -1;
    }
}
