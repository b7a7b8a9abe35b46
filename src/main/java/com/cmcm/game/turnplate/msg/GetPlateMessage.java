/*
 * Requests the turntable configuration for a video and builds a TurnPlateData from it. This covers
 * the tips, the first-play notice flag, the normal and diamond plate entries, three H5 links and
 * the free-voucher flag. The request posts the hash and vid. The tuid is used only when the reply
 * is parsed, to tag the play link. URLs the server leaves empty fall back to the static defaults
 * from TurnplatePresenter.
 */
package com.cmcm.game.turnplate.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.turnplate.TurnplatePresenter;
import com.cmcm.game.turnplate.data.TurnPlateData;
import com.cmcm.game.turnplate.data.TurnplateBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**点转盘请求转盘信息
 */
public class GetPlateMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String hash;
    private String vid;
    private String tuid;

    /**
     * setCanBatch(true) is set before build(), like the other setup calls.
     */
    public GetPlateMessage(String vid, String tuid, String hash, AsyncActionCallback callback) {
        super(false);
        this.hash = hash;
        this.vid = vid;
        this.tuid = tuid;
        addSignature();
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/turntableInfo/get";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("hash", hash);
        map.put("vid", vid);
        // tuid is not part of the signed body. Only hash and vid are posted.
        return SignatureGen.buildSignedParams(map);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        try {
            JSONObject respon = new JSONObject(rawResult);
            int code = respon.optInt("status");
            if (code == 200) {
                TurnPlateData plateData = new TurnPlateData();
                JSONObject dataJson = respon.optJSONObject("data");
                plateData.tips = dataJson.optString("tips");
                plateData.firstGoNotice = dataJson.optInt("first_go_notice");
                JSONObject normal = dataJson.optJSONObject("normal");
                JSONObject diamond = dataJson.optJSONObject("diamond");

                // Fails with 2 only when both the "normal" and "diamond" objects are absent. If
                // just one is present, parsing goes on.
                if (null == normal && null == diamond)
                    return 2;
                // Normal is added first and diamond second, so index 0 always holds the normal
                // plate's parse result and index 1 the diamond one.
                plateData.plates.add(TurnplateBo.fromJson(normal));
                plateData.plates.add(TurnplateBo.fromJson(diamond));
                // Even when one of the JSON objects exists, a plate count of zero is treated as
                // failure.
                if (plateData.getPlateCount() == 0)
                    return 2;
                // 普通转盘存在时取普通转盘的配置，否则取钻石转盘的
                boolean free = plateData.plates.get(0) != null;
                JSONObject showInfo = free ? normal : diamond;
                JSONObject h5 = showInfo.optJSONObject("h5");
                if (null != h5) {
                    // The rank and record links get the account's H5 URL suffix appended only when
                    // the server gave a non-empty link. Otherwise they become "".
                    plateData.rankUrl = TextUtils.isEmpty(h5.optString("rank")) ? ""
                            : h5.optString("rank") + AccountManager.getInstance().getH5UrlSuffix();
                    plateData.recordUrl = TextUtils.isEmpty(h5.optString("record")) ? ""
                            : h5.optString("record") + AccountManager.getInstance().getH5UrlSuffix();
                    // The play link is given a "?tuid=" query with the constructor's tuid. For
                    // example, a play value of "p" and a tuid of "42" become "p?tuid=42".
                    plateData.playUrl = TextUtils.isEmpty(h5.optString("play")) ? "" : h5.optString("play") + "?tuid=" + tuid;
                }
                // This check also covers the case where "h5" was absent, since the fields then
                // keep whatever TurnPlateData started with.
                if(TextUtils.isEmpty(plateData.rankUrl)){
                    plateData.rankUrl = TurnplatePresenter.getRankUrl();
                }
                if(TextUtils.isEmpty(plateData.recordUrl)){
                    plateData.recordUrl = TurnplatePresenter.getRecordUrl();
                }
                if(TextUtils.isEmpty(plateData.playUrl)){
                    plateData.playUrl = TurnplatePresenter.getHowToPlayUrl();
                }
                // The free-voucher flag comes from the same chosen plate object. Only the value 1
                // turns it on, and a missing key reads as 0, which means off.
                plateData.showFreeVoucher = showInfo.optInt("isShowFreeVoucher") == 1;
                setResultObject(plateData);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
