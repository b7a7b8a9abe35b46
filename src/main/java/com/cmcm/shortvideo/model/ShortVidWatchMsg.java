/*
 * Reports how many times listed videos were watched, and from which source, to /video/watch as a
 * signed POST body. The constructor sets a null callback and calls build(). Any reply is stored
 * raw and 1 is returned.
 */
package com.cmcm.shortvideo.model;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

/**
 * 短视频上报http请求msg
 */
public class ShortVidWatchMsg extends SessionManager.BaseSessionHttpMsg2 {

    //发送到服务器的列表字符串
    private String vids;
    //发送到服务器的播放次数
    private String numbers;
    //来源
    private String from;

    public ShortVidWatchMsg(String vids, String numbers, String from) {
        super(false);
        this.vids = vids;
        this.numbers = numbers;
        this.from = from;
        setCallback(null);
        build();
    }

    @Override
    public String getBaseUrl() {
        String urlParams = ServerAddressUtils.getApiBaseUrl() + "/video/watch";
        return urlParams;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("vids", vids);
        params.put("numbers", numbers);
        params.put("from", from);
        // Client parameters are merged after the three report values, so a client key named vids,
        // numbers or from would replace them.
        HashMap<String, String> clientParams = AppUtil.getClientParams();
        if (clientParams != null) {
            params.putAll(clientParams);
        }
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        // Every reply, even an error or an empty one, is stored unchanged and reported as success.
        setResultObject(s);
        return 1;
    }

}
