package com.cmcm.game.match;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewListener;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.game.match.message.GameMatchConstants;
import com.cmcm.game.match.presenter.GamePlayPresenter;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.live.utils.UrlGetBuilder;
import com.cmcm.notification.H5DialogFragment;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.util.PermissionUtil;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.live.royal.R;
import com.vk.sdk.util.VKUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayActivity extends BaseActivity implements View.OnClickListener, GameResultDialog.FallbackCallback, JSBridgeHandler.JsHandler, GamePlayPresenter.ReplayCallback, CommonIMLive.Delegate {

    CMWebView webView;
    private CommonIMLive liveClient;
    RelativeLayout loadingView;
    JSBridgeHandler bridgeHandler;
    private GameResultDialog resultDialog;
    private GameExitDialog exitDialog;

    private GamePlayPresenter presenter;

    private GameBean gameBean;
    GameMatchConstants.MatchSuccessBean matchResult;

    /**
     * Running totals across rounds in this activity, passed to the result dialog; they change only
     * inside showResultDialog.
     */
    private int lossCount;
    private int winCount;
    /**
     * gameEnded is set by a score and cleared when a new play id reloads the game; back presses
     * finish the activity only while it is true.
     */
    private boolean gameEnded = false;
    /**
     * resumePending is set when the result dialog reports a fallback, so onResume shows the stored
     * result again without counting it a second time.
     */
    private boolean resumePending = false;
    /**
     * Set once the page calls registerExitCallback; from then on a back press during play goes to
     * the page's onExit instead of the exit dialog.
     */
    private boolean exitCallbackRegistered = false;

    /**
     * replayRequested turns true once a result is shown and blocks later showResultDialog calls
     * until a replay click, a fallback or a rival replay clears it.
     */
    private boolean replayRequested = false;
    /**
     * replayWaiting marks a pending replay on either side, and rivalReady marks that the rival
     * asked while the dialog was visible; onClose clears both when the page fetches game info
     * again.
     */
    private boolean replayWaiting = false;
    /**
     * Set when the remote video stream ends; later results then show a disabled rival-left button.
     */
    private boolean rivalLeft = false;

    private AnchorDialog anchorDialog;
    /**
     * Keeps a second profile dialog from opening before the first one is dismissed.
     */
    private boolean anchorDialogShown = false;

    boolean rivalReady = false;

    public static void start(Context context, GameMatchConstants.MatchSuccessBean result, GameBean gameBean) {
        Intent intent = new Intent(context, GamePlayActivity.class);
        // The flag lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_game_result", result);
        intent.putExtra("extra_game_bean", gameBean);
        // The launch goes through the permission helper with the camera, mic and phone permission
        // set, passing the boolean array alongside it.
        PermissionUtil.startActivityWithPermissions(context, intent, PermissionUtil.cameraMicPhonePermissions, new boolean[]{true, true, false});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchgame_play);
        webView = findViewById(R.id.webview);
        loadingView = findViewById(R.id.game_loading_view);

        Intent data = getIntent();
        if(data != null) {
            matchResult = (GameMatchConstants.MatchSuccessBean) data.getParcelableExtra("extra_game_result");
            gameBean = (GameBean) data.getParcelableExtra("extra_game_bean");
        }

        if(matchResult == null) {
            finish();
        }
        // Without a game URL there is nothing to load, so the activity closes and no web view
        // listener is attached.
        if(gameBean == null || TextUtils.isEmpty(gameBean.gameUrl)) {
            finish();
        } else {
            // enable debugging in debuggable builds
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                WebView.setWebContentsDebuggingEnabled(true);
            }
            new StringBuilder("load game url: ").append(gameBean.gameUrl);
            // The page loads while hidden behind the loading view; the bridge handler wraps the
            // web view and this activity, which the listener below reaches through the handler's
            // jsHandler.
            webView.loadUrl(gameBean.gameUrl);
            bridgeHandler = new JSBridgeHandler(webView, this);

            // Hidden until the page has finished loading
            webView.setVisibility(View.INVISIBLE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setListener(new CMWebViewListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Bridge URLs are consumed here and never loaded; the scheme prefix is
                    // removed, the start of the remainder picks the action and its query holds the
                    // arguments.
                    if(JSBridgeHandler.isBridgeUrl(url)) {
                        JSBridgeHandler handler = bridgeHandler;
                        // The handler is given the current match result on every bridge call,
                        // before any branch reads it.
                        handler.matchResult = matchResult;
                        String path = url.replaceFirst("jsbridge://", "");
                        Uri uri = Uri.parse(path);
                        // getGameInfo is answered by onClose, which writes the signed game info
                        // back through the page's onCallback.
                        if (path.startsWith("getGameInfo")) {
                            handler.jsHandler.onClose();
                        } else if (path.startsWith("getUserInfo")) {
                            // The openid from the page goes to onMessage, which opens a profile
                            // dialog unless it is the current user's own id.
                            String openId = uri.getQueryParameter("openid");
                            handler.jsHandler.onMessage(openId);
                        } else if (path.startsWith("toggleMic")) {
                            Integer.valueOf(uri.getQueryParameter("channel_status")).intValue();
                        } else if (path.startsWith("gameResult")) {
                            try {
                                String results = uri.getQueryParameter("results");
                                int result = 0;
                                // Results arrive URL-encoded as a JSON array of per-player
                                // objects; an empty or literal "null" value skips parsing and
                                // reports a score of 1 with reason 0.
                                if (!TextUtils.isEmpty(results) && !results.equals("null")) {
                                    String decoded = URLDecoder.decode(results, "UTF-8");
                                    JSONArray array = new JSONArray(decoded);
                                    String ownOpenId = handler.matchResult.firstUser.openId;
                                    int reason = 0;
                                    // Scans entries until the one whose openid matches the local
                                    // player and takes its result; each entry passed before it
                                    // overwrites reason with its why field. Example: [{openid:B,
                                    // why:3}, {openid:A, result:-1}] for own id A gives result -1
                                    // and reason 3, reported as onScore(1, 3).
                                    for (int index = 0; index < array.length(); index++) {
                                        if (array.getJSONObject(index).getString("openid").equals(ownOpenId)) {
                                            result = Integer.valueOf(array.getJSONObject(index).getString("result"));
                                            break;
                                        }
                                        reason = Integer.valueOf(array.getJSONObject(index).getString("why"));
                                    }
                                    // The page's result is negated before onScore sees it, and the
                                    // early return keeps the default score below from also being
                                    // sent.
                                    handler.jsHandler.onScore(-result, reason);
                                    return true;
                                }
                                handler.jsHandler.onScore(1, 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else if (path.startsWith("registerExitCallback")) {
                            // registerExitCallback maps to onReplay2, which only records that the
                            // page now handles exits.
                            handler.jsHandler.onReplay2();
                        } else if (path.startsWith("gamelog")) {
                            new StringBuilder("game message: ").append(uri.toString());
                        } else if (path.startsWith("reportData")) {
                            new StringBuilder("game report: ").append(uri.toString());
                            // Actions 1 to 4 are each reported with that value and the game id; an
                            // empty, "null" or other value reports nothing.
                            String action = uri.getQueryParameter("action");
                            if (!TextUtils.isEmpty(action) && !action.equals("null")) {
                                if (Integer.valueOf(action).intValue() == 1) {
                                    GameMatchReporter.report((byte) 3, 1, handler.matchResult.game.gameId);
                                } else if (Integer.valueOf(action).intValue() == 2) {
                                    GameMatchReporter.report((byte) 3, 2, handler.matchResult.game.gameId);
                                } else if (Integer.valueOf(action).intValue() == 3) {
                                    GameMatchReporter.report((byte) 3, 3, handler.matchResult.game.gameId);
                                } else if (Integer.valueOf(action).intValue() == 4) {
                                    GameMatchReporter.report((byte) 3, 4, handler.matchResult.game.gameId);
                                }
                            }
                        }
                        return true;
                    } else {
                        // Any other URL keeps the listener's default handling.
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only at full progress is the loading view removed and the game shown.
                    if(newProgress == 100) {
                        loadingView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // The presenter gets this activity as its replay callback and the main handler for its
        // calls back.
        presenter = new GamePlayPresenter(this, mainHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown stops the live client if present, detaches the presenter, then clears and
        // destroys the web view.
        if(liveClient != null) {
            liveClient.stop();
        }
        if(presenter != null) {
            presenter.unregister();
        }
        if(webView != null) {
            webView.clearCache(true);
            webView.clearHistory();

            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a fallback the stored code and reason are shown again; showResultDialog undoes the
        // count for this case.
        if(resumePending) {
            showResultDialog(resultCode, resultReason);
        }
    }

    @Override
    public void onRemoteVideoEnd(String streamId) {
        rivalLeft = true;
        // The button is changed only while the dialog is attached and has its button; otherwise
        // the rivalLeft flag alone picks the button on the next showResultDialog.
        if(resultDialog != null && resultDialog.isAdded() && resultDialog.replayButton != null) {
            GameResultDialog resultDialog = this.resultDialog;
            resultDialog.replayButton.setText(R.string.match_dlg_result_rival_left);
            resultDialog.replayButton.setBackgroundResource(R.drawable.bg_btn_match_once_left);
            resultDialog.replayButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // A press within 1500 ms of the last one is ignored, and the time is stored even then.
        // Example: presses at 1000, 2000 and 3000 ms act only on the first, since each gap is 1000
        // ms.
        long backPressEventTime = System.currentTimeMillis();
        boolean isClickFastIntercept = backPressEventTime - lastBackPressTime < 1500L;
        lastBackPressTime = backPressEventTime;
        if(!isClickFastIntercept) {
            // With the exit callback registered, a running game is asked to exit through onExit;
            // otherwise the exit dialog asks the user. An ended game finishes in both cases.
            if (exitCallbackRegistered) {
                if(gameEnded) { // 游戏结束了
                    finish();
                } else {
                    webView.loadUrl("javascript:onExit()");
                }
            } else {
                if(gameEnded) { // 游戏结束了
                    finish();
                } else {
                    // A new dialog instance is made on each press, so the visibility check sees
                    // that new instance.
                    exitDialog = GameExitDialog.newInstance(this);
                    if (!exitDialog.isVisible()) {
                        exitDialog.show(getSupportFragmentManager(), "GameExitDialog");
                    }
                }
            }
        }
    }

    /**
     * Static, so the debounce time is shared by every instance of this activity.
     */
    private static long lastBackPressTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_game_cancel:
                exitDialog.dismiss();
                break;
            case R.id.dialog_game_confirm:
                finish();
                break;

            case R.id.close_result_dialog:
                // After dismissing, the back-press path runs; since a score set gameEnded, this
                // finishes unless a back press came within the last 1500 ms.
                GameMatchReporter.report((byte) 4, 1, gameBean.gameId);
                if (resultDialog != null && resultDialog.isVisible()) {
                    resultDialog.dismiss();
                }
                onBackPressed();
                break;

            case R.id.replay:
                // Clearing replayRequested lets the next result open the dialog; the wait text is
                // set only on the first click, and the button stays disabled until the dialog
                // changes it.
                replayRequested = false;
                if(!replayWaiting) {
                    replayWaiting = true;
                    resultDialog.updateReplayButton(R.string.match_dlg_result_wait_rival, R.drawable.game_replay_own_btn);
                }
                v.setEnabled(false);
                GameMatchReporter.report((byte) 4, 2, gameBean.gameId);
                // The replay request carries the game id and the current play id; a new play id
                // arrives later through onPlayIdReceived.
                presenter.replay(gameBean.gameId, matchResult.playId);
                break;

            case R.id.leaderboard:
                GameMatchReporter.report((byte) 4, 3, gameBean.gameId);
                H5DialogFragment dialogFragment = new H5DialogFragment();
                // baseUrl already ends with "?", so country code, game id and user id are appended
                // as plain query pairs joined by "&".
                StringBuilder url = new StringBuilder(baseUrl);
                url.append("country_code=").append(AccountManager.getInstance().getCurrentAccount().countryCode).append("&");
                url.append("gameid=").append(gameBean.gameId).append("&");
                url.append("uid=").append(AccountManager.getInstance().getUserId());
                dialogFragment.setUrl(url.toString());
                dialogFragment.title = gameBean.title;
                H5DialogFragment.setGameMode(true);
                dialogFragment.show4(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Built once when the class loads, from the portal base address.
     */
    public static final String baseUrl = ServerAddressUtils.getPortalBaseUrl() + "/app/h5game/index.html?";

    @Override
    public final void onClose() {
        // Builds the getGameInfo answer as javascript:onCallback({req_path, data}) with play id,
        // own open id, channel status, socket URL and a signature.
        JSONObject object = new JSONObject();
        StringBuilder url = new StringBuilder("javascript:onCallback(");
        try {
            object.put("req_path", "getGameInfo");
            JSONObject dataObject = new JSONObject();
            String playid = matchResult.playId;
            String openid = matchResult.firstUser.openId;
            String channel_status = "1";
            String ws = matchResult.wsUrl;

            dataObject.put("playid", playid);
            dataObject.put("openid", openid);
            // channel_status is a number in the JSON but the string "1" in the signed query.
            dataObject.put("channel_status", 1);
            dataObject.put("ws", ws);

            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("playid", playid);
            paramMap.put("openid", openid);
            paramMap.put("ws", ws);
            paramMap.put("channel_status", channel_status);
            // The signature is the MD5 of the hub channel, the query built from the four values
            // and the sign key, joined in that order.
            String sert = GameMatchConstants.hubChannel + UrlGetBuilder.buildQuery(paramMap) + GameMatchConstants.getSignKey();
            dataObject.put("sign", VKUtil.md5(sert));

            object.put("data", dataObject);
            url.append(object);
            url.append(")");
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error nothing is sent to the page and the replay flags stay as they were.
            return;
        }
        // A fresh game info request starts a new round, so the replay handshake flags are reset.
        replayWaiting = false;
        rivalReady = false;
        new StringBuilder("onGameInfo loadUrl: ").append(url.toString());
        webView.loadUrl(url.toString());
    }

    @Override
    public final void onMessage(final String anchorID) {
        // The id is compared with the current user's id so the player's own profile never opens;
        // the dialog uses the second user's nickname and avatar.
        if(!AccountManager.getInstance().getCurrentAccount().userId.equals(anchorID) && !anchorDialogShown) {
            anchorDialogShown = true;
            GameMatchReporter.report((byte) 3, 5, gameBean.gameId);
            anchorDialog = new AnchorDialog(this, null);
            Dialog dialog = anchorDialog.createSimpleDialog(new AnchorDialogQueryManager(), anchorID, "", anchorID, matchResult.secondUser.nickname, matchResult.secondUser.avatarUrl, "");
            if(dialog != null) {
                dialog.show();
            }
            // The listener is attached after the dialog is shown and frees the flag when it is
            // dismissed.
            anchorDialog.dismissListener = new AnchorBaseDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    anchorDialogShown = false;
                }
            };
        }
    }

    @Override
    public final void onScore(final int result, final int reason) {
        // Marks the round over before the dialog, so back presses from here on finish the
        // activity.
        gameEnded = true;
        showResultDialog(result, reason);
    }

    private int resultCode;
    private int resultReason;

    private void showResultDialog(int result, int reason) {
        resultCode = result;
        resultReason = reason;
        // The dialog is created once with the first result and reused; later rounds update it
        // through setResultData.
        if(resultDialog == null) {
            resultDialog = GameResultDialog.newInstance(result, matchResult, this);
        }
        // Skipped while the dialog is visible or a result has already been shown this round.
        if (!this.resultDialog.isVisible() && !replayRequested) {
            if(result == -1) {
                lossCount ++;
                // On a re-show after fallback the increment is undone. Example: lossCount 2,
                // result -1, resumePending true gives 3 then 2.
                if(resumePending) {
                    lossCount --;
                }
                GameMatchReporter.report((byte) 4, 5, gameBean.gameId);
            } else if (result == 1) {
                winCount ++;
                if(resumePending) {
                    winCount--;
                }
                GameMatchReporter.report((byte) 5, 6, gameBean.gameId);
            }
            replayRequested = true;
            resumePending = false;
            GameMatchReporter.report((byte) 6, 7, gameBean.gameId);

            // Button choice: rival gone shows a disabled rival-left button; a pending replay shows
            // rival-ready unless the rival was already marked ready; otherwise the plain replay
            // button.
            if(rivalLeft && resultDialog != null) {
                replayWaiting = false;
                resultDialog.setResultData(result, lossCount, winCount, R.drawable.bg_btn_match_once_left, R.string.match_dlg_result_rival_left, false);
            } else if(replayWaiting && !rivalReady) {
                resultDialog.setResultData(result, lossCount, winCount, R.drawable.game_replay_rival_btn, R.string.match_dlg_result_rival_ready, true);
            } else {
                // Reason 3 is shown the same way as a rival who left, with replay disabled.
                if(reason == 3) {
                    replayWaiting = false;
                    resultDialog.setResultData(result, lossCount, winCount, R.drawable.bg_btn_match_once_left, R.string.match_dlg_result_rival_left, false);
                } else {
                    resultDialog.setResultData(result, lossCount, winCount, R.drawable.game_replay_own_btn, R.string.match_dlg_btn_replay, true);
                    replayWaiting = false;
                }
            }
            // The listener is set on every show so fallbacks from the dialog reach onFallback.
            resultDialog.listener = this;
            resultDialog.show(getSupportFragmentManager(), "GameResultDialog");
        }
    }

    @Override
    public final void onReplay2() {
        // Only records that the page handles exits itself; see onBackPressed.
        exitCallbackRegistered = true;
    }

    @Override
    public final void onFallback() {
        // Defers the result to onResume and lets showResultDialog pass its gate again.
        resumePending = true;
        replayRequested = false;
    }

    @Override
    public final void onReplay() {
        // Marks a replay as pending; only while the dialog is visible does it count the rival as
        // ready and change the button.
        replayWaiting = true;
        if(resultDialog != null && resultDialog.isVisible()) {
            replayRequested = false;
            rivalReady = true;
            resultDialog.updateReplayButton(R.string.match_dlg_result_rival_ready, R.drawable.game_replay_rival_btn);
        }
    }

    @Override
    public final void onPlayIdReceived(String playId) {
        if(resultDialog != null && resultDialog.isVisible()) {
            resultDialog.dismiss();
        }
        // The new play id is stored on the shared match result, so the reloaded page's getGameInfo
        // request signs and sends it.
        matchResult.playId = playId;
        webView.loadUrl(gameBean.gameUrl);

        gameEnded = false;
    }

    @Override
    public boolean onRemoteVideoBegin(String streamId) {
        // Returns false and leaves the stream start unhandled here; only onRemoteVideoEnd changes
        // state.
        return false;
    }

    /**
     * The remaining live client callbacks below are left empty.
     */
    @Override
    public void onLinkRoomSuccess() {

    }

    @Override
    public void onSendPowerinfoMessage(String s) {

    }

    @Override
    public void onPlayerPlayingTick(String streamId, String ip, Double played) {

    }

    @Override
    public void onRemoteStreamUrl(String streamId, String url) {

    }

    @Override
    public void onLefAllRoom() {

    }

    @Override
    public void onMixStreamSuccess() {

    }

    @Override
    public void onRemoteQualityReport(int videoFrameRate, String streamId, String userId, long lossAudioPktCount,
                                      long lossVideoPktCount, long totalPktCount) {

    }

    @Override
    public void onRemoteAudioVolume(String streamId, int volume) {

    }

    @Override
    public void onRoomDisconnect(int s, String s1) {

    }

    @Override
    public void onAudioVolume(int volume) {

    }

    @Override
    public void onForWardqCloudUrl(String s, String url, String streamName, CommonIMLive.ReSendNetCallBack netCallBack) {

    }

    @Override
    public void onRemoteStreamRecvd(String user, boolean isBegin) {

    }

    @Override
    public void onContextReady() {

    }
}
