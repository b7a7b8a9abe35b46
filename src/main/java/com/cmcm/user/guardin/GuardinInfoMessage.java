/*
 * Requests guard information for a host and video as GET parameters and parses the reply into a
 * GuardInfoBean. onRawResultContent needs a data object and hands it to parseInfo. parseInfo reads
 * the price settings and duration, the top guard when hasGuard is 1, and the guard list, building
 * each guard with parseGuardBean. The bean classes declared here are also filled by
 * GuardinBuyMessage from a purchase reply.
 */
package com.cmcm.user.guardin;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardinInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String hostId;
    private String videoId;

    public GuardinInfoMessage(String hostId, String videoId, AsyncActionCallback callback) {
        super(true);
        this.hostId = hostId;
        this.videoId = videoId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/guard/guardinfo";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("hostid", this.hostId);
        params.put("videoid", this.videoId);
        return params;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        } else {
            try {
                final JSONObject jsonObject = new JSONObject(content);
                // A missing or non-object data field throws; the exception is caught, and the
                // method returns 2.
                final JSONObject data = jsonObject.getJSONObject("data");
                //守护信息
                final GuardInfoBean guardInfoBean = parseInfo(data);
                if (guardInfoBean != null) {
                    setResultObject(guardInfoBean);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }

    private static GuardInfoBean parseInfo(JSONObject data) {
        if (data == null) {
            return null;
        }
        GuardInfoBean infoBean = null;
        try {
            infoBean = new GuardInfoBean();
            // These defaults match the field initialisers: 1000 for the minimum price and the
            // interval, 0 for the duration. hasGuard is true only for the value 1.
            infoBean.guardMinPrice = data.optInt("guardMinPrice", 1000);
            infoBean.priceInterval = data.optInt("priceInterval", 1000);
            infoBean.guardDuration = data.optLong("guardDuration", 0L);
            infoBean.hasGuard = data.optInt("hasGuard", 0) == 1;
            if (infoBean.hasGuard) {
                // The top guard is read from the data object itself, so its uid, name, avatar and
                // sex sit at the top level of the reply, not in a nested object.
                infoBean.topGuard = parseGuardBean(data);
            } else {
                infoBean.topGuard = null;
            }
            // If guard_list is missing, getJSONArray throws and the catch keeps the bean built so
            // far, with guardList null. A non-object entry ends the loop early, and the earlier
            // guards are kept.
            final JSONArray guardArray = data.getJSONArray("guard_list");
            if (guardArray != null) {
                final ArrayList<GuardBean> array = new ArrayList<>();
                infoBean.guardList = array;
                for (int i = 0; i < guardArray.length(); i++) {
                    final JSONObject guardObject = guardArray.getJSONObject(i);
                    final GuardBean uidGuardBean = parseGuardBean(guardObject);
                    // Entries with an empty or absent uid are dropped; parseGuardBean turns an
                    // absent uid into an empty string.
                    if (!TextUtils.isEmpty(uidGuardBean.uid)) {
                        infoBean.guardList.add(uidGuardBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return infoBean;
    }

    /**
     * Absent keys default to empty strings, except sex, which defaults to "-1".
     */
    private static GuardBean parseGuardBean(JSONObject jsonObject) {
        final GuardBean guardBean = new GuardBean();
        guardBean.uid = jsonObject.optString("uid", "");
        guardBean.name = jsonObject.optString("name", "");
        guardBean.avatar = jsonObject.optString("avatar", "");
        guardBean.sex = jsonObject.optString("sex", "-1");
        return guardBean;
    }


    public static class GuardInfoBean {
        public boolean hasGuard;
        public long guardDuration;
        public ArrayList<GuardBean> guardList;
        public int guardMinPrice = 1000;
        public int priceInterval = 1000;
        public GuardBean topGuard;
        /**
         * parseInfo never sets remainingTime, so it stays 0 unless a caller assigns it.
         */
        public long remainingTime = 0;
    }

    public static class GuardBean {
        public String uid;
        public String name;
        public String avatar;
        public String sex;
    }


}
