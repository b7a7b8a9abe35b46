/*
 * Static entry points for trivia data requests: each one builds a message object and sends it
 * through the shared HttpManager. Most also turn the raw result into a typed value for an
 * OnQueryDataCallBack. Success means errorCode 1 with a non-null object. On failure, the config
 * and winners paths still call back with null, while the timeline path does not call back at all.
 * Config and timeline requests hold the listener through a WeakReference and skip the callback
 * once it is cleared. A successful config load also starts three named JSON downloads.
 */
package com.cmcm.game.trivia.controller;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.game.trivia.data.TriviaBuyConfigBo;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.data.TriviaLiveWinersBeam;
import com.cmcm.game.trivia.data.TriviaTimeLineData;
import com.cmcm.game.trivia.data.TriviaTopWinnersBo;
import com.cmcm.game.trivia.message.TriviaCheckMessage;
import com.cmcm.game.trivia.message.TriviaInitCheckMessage;
import com.cmcm.game.trivia.message.TriviaTimeLineMessage;
import com.cmcm.game.trivia.message.TriviaTopWinnerListMessage;
import com.cmcm.util.VideoDownloader;
import com.tortatra.propertydynimic.PropertyObjectFactory;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaConfigureController {
    public static void queryConfig(final WeakReference<OnQueryDataCallBack> callbackRef) {
        queryConfigWithId("", callbackRef);
    }

    public static void queryConfigWithId(String vid, final WeakReference<OnQueryDataCallBack> callbackRef) {
        TriviaInitCheckMessage msg = new TriviaInitCheckMessage(vid, new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object obj) {
                TriviaConfigureBo data = null;
                if (errorCode == 1) {
                    if (obj != null) {
                        // The result object is cast to JSONObject; any other type would throw
                        // ClassCastException inside this callback.
                        data = TriviaConfigureBo.parse((JSONObject)obj);

                        // Downloads start on every successful config load, so repeated loads call
                        // startDownload again for the same three files.
                        VideoDownloader.getInstance().startDownload("trivia_begin_json.json");
                        VideoDownloader.getInstance().startDownload("trivia_success.json");
                        VideoDownloader.getInstance().startDownload("no_winner.json");
                    }
                }
                // A null reference or a collected listener drops the result without notice.
                OnQueryDataCallBack callback = null != callbackRef ? callbackRef.get() : null;
                if (null != callback) {
                    // The listener is held in a local, so it stays alive between the check and
                    // this call.
                    callback.onConfigLoaded(data);
                }
            }
        });
        HttpManager.getInstance().send(msg);
    }

    public static void checkTrivia(String uid, AsyncActionCallback callback) {
        // The caller's callback receives the raw result unchanged; no parsing happens here.
        TriviaCheckMessage msg = new TriviaCheckMessage(uid, callback);
        HttpManager.getInstance().send(msg);
    }

    public static void queryTopWinners(String vid, String liveId, String uid, int pageIndex, String type, int pageSize, final OnQueryDataCallBack callback) {
        TriviaTopWinnerListMessage msg = new TriviaTopWinnerListMessage(vid, liveId, uid, pageIndex, type, pageSize, new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object obj) {
                TriviaLiveWinersBeam bm = null;
                if (errorCode == 1) {
                    if (obj != null ) {
                        // A non-null result always yields a bean, so callers can tell a loaded
                        // page from a failed request, which passes null.
                        bm = new TriviaLiveWinersBeam();
                        JSONObject objx = (JSONObject)obj;
                        JSONArray dataList = objx.optJSONArray("list");
                        PropertyObjectFactory.PropertyObjectListImpl<TriviaTopWinnersBo> infoList = null;
                        // winners stays null, not an empty list, when "list" is missing or empty.
                        if (dataList != null && dataList.length() > 0) {
                            infoList = PropertyObjectFactory.createList(dataList, TriviaTopWinnersBo.class);
                        }
                        // Missing counts default to 0; the allIn value is stored as pageIndex.
                        int totalCount = objx.optInt("totalWinners");
                        int index = objx.optInt("allIn");

                        bm.winners = infoList;
                        bm.totalCount = totalCount;
                        bm.pageIndex = index;
                    }
                }
                KewlLiveLogger.log("queryTriviaTopWinnersData  result:" + errorCode);
                // The callback fires on both success and failure; bm is null on failure.
                if (null != callback) {
                    callback.onWinnersLoaded(bm);
                }
            }
        });
        HttpManager.getInstance().send(msg);
    }

    public static void queryTimeLine(final WeakReference<OnQueryDataCallBack> callbackRef) {
        TriviaTimeLineMessage msg = new TriviaTimeLineMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object obj) {
                List<TriviaTimeLineData> timeLine = null;
                OnQueryDataCallBack callback = null != callbackRef ? callbackRef.get() : null;
                if (null != callback) {
                    if (errorCode == 1) {
                        // The cast is unchecked, so element types are not verified here; failure
                        // or a non-list result produces no callback.
                        if (obj != null && obj instanceof List) {
                            timeLine = (List<TriviaTimeLineData>)obj;
                            callback.onTimeLineLoaded(timeLine);
                        }
                    }
                }
            }
        });
        HttpManager.getInstance().send(msg);

    }

    /**
     * Same request as queryConfigWithId with an empty id, but the listener is held strongly: it
     * stays reachable until the response arrives and is called whatever state its owner is in.
     */
    public static void queryConfigCallback(final OnQueryDataCallBack callback) {
        TriviaInitCheckMessage msg = new TriviaInitCheckMessage("", new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object obj) {
                TriviaConfigureBo data = null;
                if (errorCode == 1) {
                    if (obj != null) {
                        data = TriviaConfigureBo.parse((JSONObject) obj);
                        VideoDownloader.getInstance().startDownload("trivia_begin_json.json");
                        VideoDownloader.getInstance().startDownload("trivia_success.json");
                        VideoDownloader.getInstance().startDownload("no_winner.json");
                    }
                }
                if (null != callback) {
                    callback.onConfigLoaded(data);
                }
            }

        });
        HttpManager.getInstance().send(msg);
    }

    /**
     * Every method has an empty body, so a subclass overrides only the loads it handles.
     */
    public abstract static class OnQueryDataCallBack {
        public void onWinnersLoaded(TriviaLiveWinersBeam response) {

        }

        public void onTimeLineLoaded(List<TriviaTimeLineData> timeLine) {

        }

        public void onConfigLoaded(TriviaConfigureBo bo) {

        }
    }

    public static class OnEntranceCLickEvent {
    }

    /**
     * Every method except onReset is abstract, so an implementer must supply the other ten.
     */
    public interface OnLiveTriviaCallback {
        void onStart();

        void onProgress(int itemIndex);

        void onScoreUpdate(int answered, int expected);

        void onVisibilityChanged(boolean visible);

        void onEnd();

        void onRound(int itemIndex);

        void onWin();

        void onLose();

        void onTimeout();

        void onCancel();

        /** The game view was reset after its end; the live room's callback has nothing to do then. */
        default void onReset() {
        }
    }

    public  interface OnTriviaBuyCallback {
        void onItemSelected(TriviaBuyConfigBo.TriviaBuyConfigItem item, int position);
        void onBuyStart();
        void onBuyFinish();
        void onBuyResult(int error, double payPrize);
        void onBuyCancel();
    }
}
