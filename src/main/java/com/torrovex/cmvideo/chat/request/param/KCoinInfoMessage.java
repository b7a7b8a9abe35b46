/*
 * Request for a host's currency (K-coin) information. The constructor attaches the callback,
 * enables batching and builds the message, so it is ready to send right after construction. The
 * body holds hostid and videoid plus the SDK stat parameters, signed by SignatureGen. The reply is
 * parsed into a KCoinInfo.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.money.util.KCoinInfo;

import java.util.HashMap;
import java.util.Map;

public class KCoinInfoMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String hostId;
    private String videoId;

    public KCoinInfoMessage(String hostId, String videoId, AsyncActionCallback callback) {
        super(false);
        this.hostId = hostId;
        this.videoId = videoId;
        setCallback(callback);
        setCanBatch(true);
        
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/message/getHostCurrency";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String resultContent) {
        KCoinInfo info = KCoinInfo.parse(resultContent);
        // The parsed object is stored even when it is null, so the callback sees null data
        // together with code 2.
        setResultObject(info);
        if(info == null) {
            return 2;
        }
        return 1;
    }



    @Override
    public String getPostTextParam() {
        HashMap<String, String> reqParams = new HashMap<>();
        // The videoId constructor argument is sent under the key videoid; ChatRequestManager
        // passes its channelId here.
        reqParams.put("hostid", hostId);
        reqParams.put("videoid", videoId);
        HashMap<String, String> statParams = CommonsSDK.getStatParams();
        // Stat parameters go in after hostid and videoid, so a stat key of the same name would
        // overwrite them.
        reqParams.putAll(statParams);
        String sign = SignatureGen.sign(reqParams);
        return sign;
    }
}
