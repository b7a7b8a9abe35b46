/*
 * Sends the chat-side requests for a video's contribution ranking and for an anchor's K-coin
 * information, and hands their results back. The shared instance holds no per-request state, so
 * each call builds its own HTTP message, wraps the caller's callback and sends it through
 * HttpManager. The icon list arrives through the caller's callback as an IconListResult. K-coin
 * info arrives as a KCoinInfo posted on the default EventBus, stamped with the anchor id.
 * fetchKCoinInfo skips both wrappers and gives the caller the message's raw callback.
 */
package com.torrovex.cmvideo.chat.request;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cmcm.live.utils.ServerAddressUtils;
import com.torrovex.cmvideo.chat.request.param.KCoinInfoMessage;
import com.torrovex.cmvideo.chat.request.param.RequestIconList;
import com.torrovex.cmvideo.chat.request.result.IconListResult;
import com.torrovex.money.util.KCoinInfo;

import de.greenrobot.event.EventBus;

public class ChatRequestManager {
    public String cachedKey = null;
    private static final String praiseCountUrl = ServerAddressUtils.getApiBaseUrl() + "/message/praisemsgcount";

    /**
     * Lazy-holder idiom: the JVM initializes this nested class, and so creates the instance, only
     * on the first getInstance call, and class initialization is thread-safe.
     */
    static final class InstanceHolder {
        private static ChatRequestManager instance = new ChatRequestManager();
    }

    public static ChatRequestManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Built on each call, so it uses whatever getApiBaseUrl returns at that moment. The static
     * praiseCountUrl field is different: it is fixed when the class is initialized.
     */
    private static String getSortUsersUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/contribution/getVideoSortUsers";
    }

    public static String getPraiseCountUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/message/praisemsgcount";
    }

    /**
     * 请求视频贡献排序用户列表，解析结果回调给 callback
     */
    public final boolean requestIconList(final String anchorId, String vid, final int gender, final AsyncActionCallback callback, String tag) {

        // The wrapper keeps the server's result code unchanged but always replaces the payload
        // with an IconListResult. Callers never see raw text and must check both the code and
        // isSuccess.
        final RequestIconList icon = new RequestIconList(getSortUsersUrl(), anchorId, vid, gender,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int result, Object data) {
                        if (result == 1) {
                            final String text = (String) data;
                            // A success code with null or empty text is reported under result
                            // code 1 with an error result.
                            if (!TextUtils.isEmpty(text)) {
                                final IconListResult iconResult = IconListResult.parse(text);
                                // Both a null parse and a parsed reply whose isSuccess is false
                                // end up in the same setError result.
                                if (iconResult != null && iconResult.isSuccess()) {
                                    if (callback != null) {
                                        callback.onResult(result, iconResult);
                                    }
                                } else {
                                    IconListResult errorResult = new IconListResult();
                                    errorResult.setError();
                                    if (callback != null) {
                                        callback.onResult(result, errorResult);
                                    }
                                }
                            } else {
                                IconListResult errorResult = new IconListResult();
                                errorResult.setError();
                                if (callback != null) {
                                    callback.onResult(result, errorResult);
                                }
                            }
                        } else {
                            // For a non-1 code the caller gets that same code with an error
                            // result, so code 1 alone does not mean a usable list.
                            IconListResult errorResult = new IconListResult();
                            errorResult.setError();
                            if (callback != null) {
                                callback.onResult(result, errorResult);
                            }
                        }
                    }
                });
        // The tag and batching flag must be set before send, since the message is handed off on
        // the next line.
        icon.setTag(tag);
        icon.setCanBatch(true);
        HttpManager.getInstance().send(icon);
        // Returns true whatever happens to the request; the outcome reaches the caller only
        // through the callback.
        return true;
    }


    /**
     * 请求主播K币信息，结果通过 EventBus 发出
     */
    public final boolean requestKCoinInfo(final String anchorId, String channelId, String tag) {
        // Each invocation of this callback posts exactly one KCoinInfo on EventBus. Every branch
        // sets hostId to anchorId, so subscribers can match replies to anchors even when several
        // requests are in flight.
        HttpMsg msg = new KCoinInfoMessage(anchorId, channelId,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int result, Object data) {
                        if (result == 1) {
                            // instanceof is false for null, so a null payload under code 1 also
                            // takes the fallback branch below.
                            if (data != null && data instanceof KCoinInfo) {
                                KCoinInfo coinInfo = (KCoinInfo) data;
                                if (coinInfo != null) {
                                    coinInfo.hostId = anchorId;
                                    EventBus.getDefault().post(coinInfo);
                                } else {
                                    KCoinInfo errorResult = new KCoinInfo();
                                    errorResult.hostId = anchorId;
                                    EventBus.getDefault().post(errorResult);
                                }
                            } else {
                                // The fallback object carries only hostId, so a subscriber gets
                                // the same type for success and failure and must judge by its
                                // other fields.
                                KCoinInfo errorResult = new KCoinInfo();
                                errorResult.hostId = anchorId;
                                EventBus.getDefault().post(errorResult);
                            }
                        } else {
                            KCoinInfo errorResult = new KCoinInfo();
                            errorResult.hostId = anchorId;
                            EventBus.getDefault().post(errorResult);
                        }
                    }
                });
        msg.setTag(tag);
        HttpManager.getInstance().send(msg);

        return true;
    }

    /**
     * Unlike requestKCoinInfo, this passes the caller's callback straight to the message, with no
     * tag, no hostId stamping and no EventBus post.
     */
    public static void fetchKCoinInfo(String anchorId, String channelId, AsyncActionCallback callback) {
        KCoinInfoMessage msg = new KCoinInfoMessage(anchorId, channelId, callback);
        HttpManager.getInstance().send(msg);
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ChatRequestManager() {
    }
}
