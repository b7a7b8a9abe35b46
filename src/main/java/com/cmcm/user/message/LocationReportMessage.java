/*
 * Reports the user's location to /init/up as a hand-built URL-encoded form body of longitude,
 * latitude and address. The constructor stores the values and callback, allows batching and calls
 * build(); the reply is not parsed.
 */
package com.cmcm.user.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 用户位置上报
 *
 */
public class LocationReportMessage extends SessionManager.BaseSessionHttpMsg2 {

    double latitude;// 纬度
    double longitude;// 经度
    String address;

    public LocationReportMessage(double latitude, double longitude, String address, AsyncActionCallback callback) {
        super(false);
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        setCallback(callback);
        this.setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/init/up";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        return 0;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // Example: longitude 121.5, latitude 31.2 and address "A B" give
        // "lon=121.5&lat=31.2&addr=A+B", since URLEncoder turns a space into "+". A null address
        // is concatenated with "" first and so is sent as "null". UTF-8 is a standard charset, so
        // the catch branch does not run.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("lon=" + URLEncoder.encode(longitude + "", "UTF-8"));
            sb.append("&lat=" + URLEncoder.encode(latitude + "", "UTF-8"));
            sb.append("&addr=" + URLEncoder.encode(address + "", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
