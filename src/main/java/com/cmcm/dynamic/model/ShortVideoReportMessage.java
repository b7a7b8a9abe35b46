/*
 * HTTP message that sends five string values (follow, share, watchall, exposure, watchtime) by
 * POST to /video/videoReport under the API base URL. The constructor stores them, clears the
 * callback, marks the message batchable and builds it. The body comes from getPostTextParam, and
 * any response text is kept as the result.
 */
package com.cmcm.dynamic.model;

import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

public class ShortVideoReportMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String watchtime;
    private String watchall;
    private String follow;
    private String share;
    private String exposure;

    public ShortVideoReportMessage(String follow,String share,String watchall,String exposure,String watchtime) {
        super(true);

        this.follow = follow;
        this.share = share;
        this.watchall = watchall;
        this.exposure = exposure;
        this.watchtime = watchtime;
        // No callback is set, so no caller is told the outcome.
        setCallback(null);
        setCanBatch(true);
        // build() runs only after the five fields are assigned.
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/video/videoReport";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("follow", follow);
        map.put("share", share);
        map.put("watchall", watchall);
        map.put("exposure", exposure);
        map.put("watchtime", watchtime);

        Map<String, String> commonParams = CommonsSDK.getCommonParams();
        if(commonParams != null){
            // Common parameters are merged after the five values, so a common key with the same
            // name overwrites them.
            map.putAll(commonParams);
        }

        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String content) {
        setResultObject(content);
        return 1;
    }
}
