/*
 * Static helpers that build HTTP requests against the API base URL and hand them to
 * HttpManager.send. They cover view counting, contribution lookup, leave-and-watch reporting,
 * feedback and private reports, share completion, live info updates and live info queries. Several
 * requests also merge CommonsSDK stat parameters before build(). reportLeaveVideoWatch does its
 * work on BackgroundThread, while the two query methods send a LiveQueryMessage, parse the JSON
 * "data" object in its callback and post the outcome to the main thread through MainThreadHandler.
 * Some senders pass a callback that ignores the result, so failures there never reach the caller.
 */
package com.cmcm.cmlive.activity;

import android.location.Location;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.BackgroundThread;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.vcall.Constants;
import com.ralviria.recordlib.service.util.NetworkMonitor;
import com.torrovex.cmvideo.chat.request.param.BasePostRequest;
import com.torrovex.cmvideo.chat.request.param.RequestChatForbid;
import com.torrovex.cmvideo.chat.request.param.RequestContributeInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetVideoStatUtils {
    /**
     * Endpoint used by reportLeaveVideoWatch; it is rebuilt from the current base URL on each call
     * rather than stored.
     */
    public static String getLeaveCountUrl() {
        return ServerAddressUtils.getApiBaseUrl() +
                "/message/videoleavecount";
    }

    /**
     * 上报视频数据
     *
     * @param userId      用户id
     * @param videoId     视频id
     * @param callback 请求回调
     */
    public static void sendVideoCount(final String userId,
                                      final String videoId,
                                      final String isNearby,
                                      final int watchSource,
                                      final int watchSource2,
                                      final String idScore,
                                      final AsyncActionCallback callback,
                                      String page) {
        // Records one view. idscore is optional and the rest are always sent, including fixed
        // "tqav" and "ptver" values of "1"; the page name becomes the request tag.
        RequestChatForbid request = new RequestChatForbid(ServerAddressUtils.getApiBaseUrl() +
            "/message/videocount", callback);
        request.setCanBatch(true);
        request.setTag(page);

        if (!TextUtils.isEmpty(idScore)) {
            request.addParam("idscore", idScore);
        }
        // interact is a bracketed, comma-joined list of the interaction types, so types 1 and 3
        // become "[1,3]" and an empty list becomes "[]".
        request.addParam("uid", userId).addParam("videoid", videoId).
            addParam("watchsource", String.valueOf(watchSource)).addParam("watchsource2", String.valueOf(watchSource2)).
            addParam("tqav", "1").addParam("ptver", "1").addParam("is_nearby", isNearby).
                addParam("interact", "[" + TextUtils.join(",", Constants.getInteractTypes()) + "]");

        // Stat parameters are added after the request-specific ones and before build().
        HashMap<String, String> statParams = CommonsSDK.getStatParams();
        request.params.putAll(statParams);
        request.setCallback(request.callback);
        request.build();

        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * Asks for contribution info for a host and a viewer on one video; programme_id is added only
     * when positive, as in LiveQueryMessage.
     */
    public static void requestContributionInfo(String hostId,String userId, String vid, int programmeId, AsyncActionCallback callback, String tag) {
        RequestContributeInfo request = new RequestContributeInfo(ServerAddressUtils.getApiBaseUrl()
                + "/contribution/getContributionInfo", callback);
		if (programmeId > 0) {
			request.addParam("programme_id", String.valueOf(programmeId));
		}
        request.addParam("hostid", hostId).addParam("userid", userId).addParam("vid", vid);

        HashMap<String, String> statParams = CommonsSDK.getStatParams();
        request.params.putAll(statParams);
        request.setCallback(request.callback);
        request.build();

        request.setTag(tag);
        request.setCanBatch(true);

        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * 上报观看时长与播放情况
     */
    public static void reportLeaveVideoWatch(final String userId,
                                             final String videoId,
                                             final int vtype,
                                             final int playMode,
                                             final long watchTime,
                                             final boolean chatOk,
                                             final boolean playOk,
                                             final boolean liveFlag,
                                             final String serverIp,
                                             final int watchSource,
                                             final int watchSource2,
                                             final String idScore,
                                             final String pageName) {
        // The report is assembled and sent on a background thread, so the caller returns at once;
        // the arguments are final so the Runnable can capture them.
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                // Network state is refreshed only when chatOk is false.
                if (!chatOk) {
                    NetworkMonitor.updateNetwork();
                }
                StringBuilder builder = new StringBuilder();
				builder.append("reportLeaveVideoWatch: watchtime=").append(watchTime).append(", ");
				builder.append("chatok=").append(chatOk).append(", ");
				builder.append("playok=").append(playOk);


                // The callback discards the response, so this report is fire-and-forget.
                BasePostRequest request = new BasePostRequest(getLeaveCountUrl(), new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultCode, Object result) {}
                });

                if (!TextUtils.isEmpty(idScore)) {
                    request.addParam("idscore", idScore);
                }

                // Booleans are sent as "2" for true and "1" for false, so chatOk true with playOk
                // false gives chatok=2 and playok=1. serverIp + "" turns a null address into the
                // text "null".
                request.addParam("uid", userId)
                        .addParam("videoid", videoId)
                        .addParam("watchtime", watchTime + "")
                        .addParam("chatok", chatOk ? "2" : "1")
                        .addParam("playok", playOk ? "2" : "1")
                        .addParam("live", liveFlag ? "2" : "1")
                        .addParam("watchsource", watchSource + "")
                        .addParam("watchsource2", watchSource2 + "")
                        .addParam("tqav", "1")
                        .addParam("prodid", "4")
                        .addParam("serverip", serverIp + "")
                        .addParam("vtype", vtype + "")
                        .addParam("playmode", playMode + "")
                        .addParam("data", CommonsSDK.getNetworkType() + "").submit();

                request.setTag(pageName);
                request.setCanBatch(true);

                HttpManager.getInstance();
                HttpManager.send(request);
            }
        });
    }

    /**
     * Plain feedback is the full form with empty desctext and extend values.
     */
    public static void sendVideoFeedback(String vid, String from_uid,
                                         String uid, int type, String content, AsyncActionCallback callback) {
        sendFeedbackContent(vid, from_uid, uid, type, content, "", "", callback);
    }

    /**
     * Every field is sent as given, including empty strings, and the response goes straight to the
     * caller's callback.
     */
    public static void sendFeedbackContent(String vid, String from_uid,
                                           String uid, int type, String content, String desctext, String extend, AsyncActionCallback callback) {
        BasePostRequest request = new BasePostRequest(ServerAddressUtils
                .getApiBaseUrl() + "/feedback/send", callback);
        request.addParam("from_uid", from_uid)
                .addParam("uid", uid)
                .addParam("vid", vid)
                .addParam("type", String.valueOf(type))
                .addParam("content", content)
                .addParam("desctext", desctext)
                .addParam("extend", extend)
                .submit();

        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * Each report field is added separately and the request is submitted before sending; the
     * result reaches the caller's callback.
     */
    public static void sendPrivateReport(String tuid, String ruid, int type, String report_reason, String imgs, String video, String text, AsyncActionCallback callback){
        BasePostRequest request = new BasePostRequest(ServerAddressUtils.getApiBaseUrl() + "/feedback/privReport",callback,(byte) 0);
        request.addParam("tuid",tuid);
        request.addParam("ruid",ruid);
        request.addParam("type",type+"");
        request.addParam("report_reason",report_reason);
        request.addParam("imgs",imgs);
        request.addParam("video",video);
        request.addParam("text",text);
        request.submit();
        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * Reports a completed share under the signed-in account's user id; the result is ignored.
     */
    public static void sendShareDone(final String videoId) {
        ShareDoneMessage msg = new ShareDoneMessage(AccountManager.getInstance().getUserId(), videoId, new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object resultObject) {
            }
        });
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

	/**
	 * Here title comes before videoId, but LiveUpdateInfoMessage's constructor takes them the
	 * other way round; the call below passes them in the constructor's order.
	 */
	public static void updateLiveInfo(String userId, String title, String videoId, Location location,
									  String addr, String topicId, String isAddr) {
		LiveUpdateInfoMessage msg = new LiveUpdateInfoMessage(userId, videoId, title, location,
				addr, topicId, isAddr, new AsyncActionCallback() {
			@Override
			public void onResult(int resultCode, Object resultObject) {
			}
		});
		HttpManager.getInstance();
		HttpManager.send(msg);
	}

	/**
	 * listener may be null; the request is still sent and its result parsed, but nothing is
	 * delivered.
	 */
	public static void queryVideoInfo(String videoId, final int programmeId,
									  final IQueryVideoCallback listener, String tag) {
		LiveQueryMessage msg = new LiveQueryMessage(AccountManager.getInstance().getUserId(), videoId, programmeId, new AsyncActionCallback() {
			@Override
			public void onResult(int resultCode, Object resultObject) {
				// Parsing happens only for result code 1 with a JSONObject, and the instanceof
				// check also rules out null. Any other outcome, or a failed parse, yields null and
				// leads to onQueryFailed.
				final VideoDataInfo videoDataInfo = (resultCode == 1 && resultObject != null
						&& resultObject instanceof JSONObject) ? parseVideoDataInfo((JSONObject)
						resultObject) : null;
				if (listener != null) {
					// The listener is always called on the main thread, with exactly one of its
					// two methods per query.
					MainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (videoDataInfo != null) {
								listener.onVideoInfoLoaded(videoDataInfo);
							} else {
								new Exception("LiveQueryMessage failed");
								listener.onQueryFailed();
							}
						}
					});
				}
			}
		});
		msg.setTag(tag);
		HttpManager.getInstance();
		HttpManager.send(msg);
	}

	/**
	 * Expects {"data":{"video_info":{...},"user_info":{...}}}. A missing key throws JSONException
	 * and a non-object "data" throws ClassCastException; both print a stack trace and return null.
	 */
	private static VideoDataInfo parseVideoDataInfo(JSONObject jsonObject) {
		VideoDataInfo videoDataInfo = null;
		try {
			JSONObject dataObj = (JSONObject) jsonObject.get("data");
			JSONObject videoInfo = dataObj.getJSONObject("video_info");
			JSONObject userInfo = dataObj.getJSONObject("user_info");
			videoDataInfo = VideoDataInfo.fromJson(videoInfo).updateSellerInfo(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return videoDataInfo;
	}

	/**
	 * Same flow as queryVideoInfo, but the parsed result also carries the is_forbid value and goes
	 * to IQueryVideoCallback2.
	 */
	public static void queryWatchLiveInfo(String videoId, int programmeId, final IQueryVideoCallback2 listener, String tag) {
		LiveQueryMessage msg = new LiveQueryMessage(AccountManager.getInstance().getUserId(), videoId, programmeId, new AsyncActionCallback() {
			@Override
			public void onResult(int resultCode, Object resultObject) {
				final WatchLiveInfo watchLiveInfo = (resultCode == 1 && resultObject != null
						&& resultObject instanceof JSONObject) ? parseWatchLiveInfo((JSONObject)
						resultObject) : null;
				if (listener != null) {
					MainThreadHandler.post(new Runnable() {
						@Override
                        public void run() {
                            if (watchLiveInfo != null) {
                                listener.onWatchLiveInfoLoaded(watchLiveInfo);
                            } else {
                                new Exception("LiveQueryMessage failed");
                                listener.onQueryFailed();
                            }
                        }
                    });
				}
			}
		});
		msg.setTag(tag);
		HttpManager.getInstance();
		HttpManager.send(msg);
	}

    private static WatchLiveInfo parseWatchLiveInfo(JSONObject jsonObject) {
        WatchLiveInfo watchLiveInfo = null;
        try {
            JSONObject dataObj = (JSONObject) jsonObject.get("data");
            JSONObject videoInfo = dataObj.getJSONObject("video_info");
            JSONObject userInfo = dataObj.getJSONObject("user_info");
            // is_forbid is optional: when absent it defaults to 0 and does not count as a failure.
            int isForbid = dataObj.optInt("is_forbid", 0);
            VideoDataInfo videoDataInfo = VideoDataInfo.fromJson(videoInfo).updateSellerInfo(userInfo);
            watchLiveInfo = new WatchLiveInfo(isForbid,
                    videoDataInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return watchLiveInfo;
    }

	public interface IQueryVideoCallback {
		void onVideoInfoLoaded(VideoDataInfo info);
		void onQueryFailed();
	}

	public interface IQueryVideoCallback2 {
        void onWatchLiveInfoLoaded(WatchLiveInfo watchLiveInfo);
        void onQueryFailed();
    }

    /**
     * Pairs parsed video data with the is_forbid value; the no-arg constructor leaves videoInfo
     * null and isForbid 0.
     */
    public static class WatchLiveInfo {
        public VideoDataInfo videoInfo;
        public int isForbid;

        public WatchLiveInfo() {
        }

        public WatchLiveInfo(int isForbid, VideoDataInfo videoInfo) {
            this.isForbid = isForbid;
            this.videoInfo = videoInfo;
        }
    }

}
