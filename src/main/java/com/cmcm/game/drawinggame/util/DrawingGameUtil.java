/*
 * Static helpers shared by the drawing-game screens: list checks on GroupAudioUser lists, debug
 * logging, short toasts, a network check, one request builder per game server call, and two
 * analytics reporters. Each request method wraps its arguments and the caller's
 * AsyncActionCallback in a message object and hands it to HttpManager.send, so results reach the
 * caller only through that callback. The reporters build a DualTracerImpl tracer, add their
 * fields, then call report once. None of the methods keep state between calls; the current user id
 * is read fresh from AccountManager each time it is needed.
 */
package com.cmcm.game.drawinggame.util;

import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.CheckGameStateMessage;
import com.cmcm.game.LiveGame;
import com.cmcm.game.drawinggame.message.DrawingGameBreakGameMessage;
import com.cmcm.game.drawinggame.message.DrawingGameChooseLanguageMessage;
import com.cmcm.game.drawinggame.message.DrawingGameChooseWordMessage;
import com.cmcm.game.drawinggame.message.DrawingGameDoodleReportMessage;
import com.cmcm.game.drawinggame.message.DrawingGameDoodleSyncMessage;
import com.cmcm.game.drawinggame.message.DrawingGameInitGameMessage;
import com.cmcm.game.drawinggame.message.DrawingGameLanguagesListMessage;
import com.cmcm.game.drawinggame.message.DrawingGameSubmitAnswerMessage;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;

public class DrawingGameUtil {
    /**
     * Builds an index-to-nickname string for logging, with "-" for an empty or null nickname and a
     * trailing ", " after every entry; for nicknames "Ann" and null it returns "0=Ann, 1=-, ". The
     * list must not be null, because size() is called on it directly.
     */
    public static String describeUsers(ArrayList<GroupAudioUser> users) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
            sb.append(i).append("=").append(TextUtils.isEmpty(users.get(i).nickname) ? "-" : users.get(i).nickname).append(", ");
        }
        return sb.toString();
    }

    /**
     * A null or empty list returns false, and null entries are skipped. TextUtils.equals also
     * counts two null ids as equal, so a null current id matches a user whose uid is null.
     */
    public static boolean containsCurrentUser(ArrayList<GroupAudioUser> users) {
        if (users != null && !users.isEmpty()) {
            String current = AccountManager.getInstance().getUserId();
            for (int i = 0; i < users.size(); i++) {
                GroupAudioUser user = users.get(i);
                if (user != null && TextUtils.equals(current, user.uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void logMessage(String log) {
        LogHelper.d("DrawingGameUtil", log);
    }

    public static boolean isConflictEnabled() {
        return CommonConflict.enabled;
    }

    public static void showToast(String toast) {
        ToastUtils.show(ApplicationDelegate.getContext(), toast, Toast.LENGTH_SHORT);
    }

    public static void showToastResource(@StringRes int toast) {
        ToastUtils.showResId(ApplicationDelegate.getContext(), toast, Toast.LENGTH_SHORT);
    }

    /**
     * When the network is down, this shows the standard network-error toast itself and returns
     * false, so callers only need to stop and should not show a second message.
     */
    public static boolean checkNetworkAvailable() {
        if (!NetworkUtil.isNetworkAvailable(ApplicationDelegate.getContext())) {
            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.message_for_network_error), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Starts a game for the given vid; the rest of the request helpers below follow the same
     * build-and-send pattern with gameId plus one payload string.
     */
    public static void requestInitGame(String vid, AsyncActionCallback cb) {
        DrawingGameInitGameMessage message = new DrawingGameInitGameMessage(vid, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void requestBreakGame(String vid, String gameId, AsyncActionCallback cb) {
        DrawingGameBreakGameMessage message = new DrawingGameBreakGameMessage(vid, gameId, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void requestLanguagesList(String vid, String gameId, AsyncActionCallback cb) {
        DrawingGameLanguagesListMessage message = new DrawingGameLanguagesListMessage(vid, gameId, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void requestChooseLanguage(String vid, String gameId, String langId, AsyncActionCallback cb) {
        DrawingGameChooseLanguageMessage message = new DrawingGameChooseLanguageMessage(vid, gameId, langId, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void requestChooseWord(String vid, String gameId, String word, AsyncActionCallback cb) {
        DrawingGameChooseWordMessage message = new DrawingGameChooseWordMessage(vid, gameId, word, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void requestSubmitAnswer(String vid, String gameId, String answer, AsyncActionCallback cb) {
        DrawingGameSubmitAnswerMessage message = new DrawingGameSubmitAnswerMessage(vid, gameId, answer, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void requestDoodleReport(String vid, String gameId, String doodleInfo, AsyncActionCallback cb) {
        DrawingGameDoodleReportMessage message = new DrawingGameDoodleReportMessage(vid, gameId, doodleInfo, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void requestDoodleSync(String vid, String gameId, String received, AsyncActionCallback cb) {
        DrawingGameDoodleSyncMessage message = new DrawingGameDoodleSyncMessage(vid, gameId, received, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Unlike the others, this call is keyed by sourceId and always asks about LiveGame.AUDIO_GAME;
     * the dialog that lists audio games reads the result as CheckGameStateMessage.Result.
     */
    public static void requestCheckGameState(String sourceId, AsyncActionCallback cb) {
        CheckGameStateMessage message = new CheckGameStateMessage(true, sourceId, LiveGame.AUDIO_GAME, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Logs one game action: act holds the action code, uid the current user, vid the room, and the
     * contents field carries the gameId.
     */
    public static void reportGameAction(int action, String vid, String gameId) {
        BaseTracer clientTracer = DualTracerImpl.create("kewl_lm_game");
        clientTracer.put("act", action);
        clientTracer.putString("uid", AccountManager.getInstance().getUserId()).putString("vid", vid).putString("contents", gameId).report();
    }

    /**
     * Each putString returns the tracer that the next field goes on, so all fields (sync, vid,
     * title, sender, sendernum, receiver, receivernum, kid, gameid) end up in the single event
     * that report sends at the end.
     */
    public static void reportAudioStroke(String vid, String gameId, int typeSync, int kid,
                                         String name, String senderKids, int senderNum,
                                         String receiverKids, int receiverNum) {
        BaseTracer clientTracer = DualTracerImpl.create("kewl_lm_audio_stroke").putString("gameid", gameId);
        clientTracer.put("sync", typeSync);
        BaseTracer senderTracer = clientTracer.putString("vid", vid).putString("title", name).putString("sender", senderKids);
        senderTracer.put("sendernum", senderNum);
        BaseTracer receiverTracer = senderTracer.putString("receiver", receiverKids);
        receiverTracer.put("receivernum", receiverNum);
        receiverTracer.put("kid", kid);
        receiverTracer.report();
    }
}
