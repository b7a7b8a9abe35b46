/*
 * Sends notification preference requests to the server. Each static helper builds one request
 * object and hands it to the shared HttpManager. The on and off requests POST a signed parameter
 * string and yield the server's data.code. The status request GETs by hostid and yields a
 * NotifiSettingBO. Each constructor assigns its fields and callback before calling build().
 * onRawResultContent returns 1 on a status-200 response and 2 otherwise.
 */
package com.cmcm.notification;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifiManagerUtils {


    public static void setUserMessageOn(String hostId, int type, String rid, AsyncActionCallback callback) {
        SetUserMessageOn on = new SetUserMessageOn(hostId, type, rid, callback);
        HttpManager.getInstance().send(on);
    }

    public static void setUserMessageOff(String hostId, int type, String rid, int statstime, int endtime, AsyncActionCallback asynCallback) {
        SetUserMessageOff off = new SetUserMessageOff(hostId, type, rid, statstime, endtime, asynCallback);
        HttpManager.getInstance().send(off);
    }

    public static void getAllPushStatus(String hostId, AsyncActionCallback asynCallback) {
        GetAllPushStatusMsg msg = new GetAllPushStatusMsg(hostId, asynCallback);
        HttpManager.getInstance().send(msg);
    }

    /**
     * 用户设置接收(打开)某类型消息接口
     */
    public static class SetUserMessageOn extends SessionManager.BaseSessionHttpMsg2 {
        private String hostId;
        private String rid;
        private String messageType;

        public SetUserMessageOn(String hostId, int type, String rid, AsyncActionCallback asynCallback) {
            super(false);
            this.hostId = hostId;
            this.messageType = String.valueOf(type);
            this.rid = rid;
            setCallback(asynCallback);
            // Called last, after every field that getPostTextParam reads has been assigned.
            build();
        }

        @Override
        public Map<String, String> getGetTextParam() {
            // Returns null because all parameters travel in the POST body.
            return null;
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/converse/setUserMessageOn";
        }

        @Override
        public String getPostTextParam() {
            HashMap<String, String> postParam = new HashMap<>();
            postParam.put("hostid", hostId);
            postParam.put("type", messageType);
            // rid is sent only for type 2; for any other type it is ignored even when non-null.
            if (messageType.equals("2"))
                postParam.put("rid", rid);

            HashMap<String, String> maps = AppUtil.getCommonParams();
            // Common parameters are merged after hostid and type, so putAll would overwrite those
            // keys if the common map also held them.
            if (null != maps) postParam.putAll(maps);

            // The whole map, common parameters included, is passed to SignatureGen.sign, and its
            // result becomes the request body.
            return SignatureGen.sign(postParam);
        }

        @Override
        public int onRawResultContent(String result) {
            try {
                JSONObject jo = new JSONObject(result);
                // getInt throws when status is missing, which lands in the catch and yields 2.
                int status = jo.getInt("status");
                if (status == 200) {
                    JSONObject jo_data = jo.getJSONObject("data");
                    String code = jo_data.getString("code");
                    setResultObject(code);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns 2 when the status is not 200 or parsing fails; in those cases no result
            // object is set.
            return 2;
        }
    }

    /**
     * 用户设置屏蔽某类型消息接口
     */
    public static class SetUserMessageOff extends SessionManager.BaseSessionHttpMsg2 {
        private String hostId;
        private String rid;
        private String messageType;
        private int startTime;
        private int endTime;

        /**
         * 用户设置不接受(屏蔽)消息类型时的接口
         *
         * @param type     消息类型
         * @param startime type为3时传入的开始时间
         * @param endtime  type为3时传入的结束时间
         * @param rid      type为2时传入的值
         */
        public SetUserMessageOff(String hostId, int type, String rid, int startime, int endtime, AsyncActionCallback asynCallback) {
            super(false);
            this.hostId = hostId;
            this.rid = rid;
            this.messageType = String.valueOf(type);
            this.startTime = startime;
            this.endTime = endtime;
            setCallback(asynCallback);
            build();
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/converse/setUserMessageOff";
        }

        @Override
        public String getPostTextParam() {
            HashMap<String, String> postParam = new HashMap<>();
            postParam.put("hostid", hostId);
            postParam.put("type", messageType);

            Calendar cal = Calendar.getInstance();
            // Integer division drops partial hours: UTC+8 gives 28,800,000 / 3,600,000 = 8, while
            // UTC+5:30 gives 5.
            int zoneoffset = cal.get(Calendar.ZONE_OFFSET) / (1000 * 60 * 60);//时区偏移
            // The daylight saving offset is 1 in summer where it applies, and 0 otherwise.
            int offset = cal.get(Calendar.DST_OFFSET) / (1000 * 60 * 60);// 夏时制偏移量

            // Times are shifted from local hours to UTC hours and can go negative: in UTC+8 with
            // no DST, a start of 22 is sent as "14" and a start of 3 as "-5".
            if (messageType.equals("3")) {
                postParam.put("statstime", String.valueOf(startTime - zoneoffset - offset));
                postParam.put("endtime", String.valueOf(endTime - zoneoffset - offset));
            }
            // rid is added only for type 2, and the start and end times only for type 3, so other
            // types send just hostid, type and the common parameters.
            if (messageType.equals("2")) {
                postParam.put("rid", rid);
            }

            HashMap<String, String> maps = AppUtil.getCommonParams();
            if (null != maps) postParam.putAll(maps);

            return SignatureGen.sign(postParam);
        }

        @Override
        public int onRawResultContent(String result) {
            try {
                JSONObject jo = new JSONObject(result);
                int status = jo.getInt("status");
                if (status == 200) {
                    JSONObject jo_data = jo.getJSONObject("data");
                    String code = jo_data.getString("code");
                    setResultObject(code);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns 2 on failure, the same as the on request.
            return 2;
        }
    }

    public static class GetAllPushStatusMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String hostId;
        public static int VALUE_UNSET = 0; // 未设置
        public static int VALUE_ENABLED = 1; // 开启
        public static int VALUE_DISABLED = 2; // 关闭

        public GetAllPushStatusMsg(String hostId, AsyncActionCallback asynCallback) {
            super(false);
            this.hostId = hostId;
            setCallback(asynCallback);
            build();
        }

        @Override
        public Map<String, String> getGetTextParam() {
            // This request carries hostid as a query parameter and has no POST body.
            Map<String, String> param = new HashMap<String, String>();
            param.put("hostid", hostId);
            return param;
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/converse/getHostidOffOnlist";
        }

        @Override
        public String getPostTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // optInt yields 0 when status is missing, so such a response returns 2 without
                // throwing.
                int status = json.optInt("status");
                if (status == 200) {
                    JSONObject rs = json.optJSONObject("data");
                    // A 200 response with no data object still returns 1, but sets no result
                    // object.
                    if (rs != null) {
                        NotifiSettingBO notifiSettingBO = new NotifiSettingBO();
                        // Any missing key defaults to 0, the same value as VALUE_UNSET.
                        notifiSettingBO.followOff = rs.optInt("followoff", 0);
                        notifiSettingBO.userOff = rs.optInt("useroff", 0);
                        notifiSettingBO.greetOff = rs.optInt("greetoff", 0);
                        notifiSettingBO.pushOff = rs.optInt("pushoff", 0);
                        setResultObject(notifiSettingBO);
                    }
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            return 2;
        }
    }
}
