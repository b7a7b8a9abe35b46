/*
 * Abstract holder of request parameters that subclasses fill with app and device values.
 * buildQuery turns them into the config request query, and the server hash is kept both in a field
 * and in SpConfig preferences under a key prefixed with getUserId. CmsPullManager uses netState
 * and fileState as one-shot gates, and FileRunnable keeps the cache file path and file hash here.
 */
package com.cmcm.cms_cloud_config.base;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.cms_cloud_config.util.SpConfig;

public abstract class BaseParamsConfig implements Parcelable {

    public BaseParamsConfig(){
    }

    /**
     * CmsPullManager.loadFromNet proceeds only while this is 1; loadFromFile sets it to 1 and
     * loadFromNet resets it to -1, so each accepted file load allows one network load.
     */
    public int netState = -1;

    /**
     * Once the manager holds params, loadFromFile accepts another params object only if its
     * fileState is 1, then resets it to -1.
     */
    public int fileState = -1;

    //服务器返回的hash
    public String serverHash;
    /**
     * 请求的URL
     */
    public String url;

    public String fileHash;

    public final void setServerHash(Context context, String hash) {
        SpConfig spConfig = new SpConfig(context);
        spConfig.putString(getUserId() + "$$json_hash_key_server", hash);
        serverHash = hash;
    }

    /**
     * While the field is empty, every call reads preferences again, until a non-empty hash is
     * stored.
     */
    public final String getServerHash(Context context) {
        String lastHash = serverHash;
        if (TextUtils.isEmpty(lastHash)) {
            SpConfig spConfig = new SpConfig(context);
            lastHash = spConfig.getString(getUserId() + "$$json_hash_key_server", "");
            serverHash = lastHash;
        }
        return lastHash;
    }

    public abstract String getVersion();

    /**
     * @return country
     */
    public abstract String getCountry();

    /**
     * @return appId
     */
    public abstract String getAppId();

    /**
     * @return osVersion
     */
    public abstract String getOsVersion();

    /**
     * @return language2
     */
    public abstract String getLanguage2();

    /**
     * @return xaid
     */
    public abstract String getXaid();

    /**
     *  @return channelId
     */
    public abstract String getChannelId();

    /**
     * 用户ID
     */
    public String getUserId() {
        return "";
    }

    /**
     * 包名
     */
    public abstract String getPackageName();


    public String filePath;


    /**
     * Null getter values become empty, and every value goes through Uri.encode, so a version of
     * "1.2 b" yields "&ver=1.2%20b"; session fills verify_code.
     */
    public final String buildQuery(String session) {
        return "?plat=1" +
                "&ver=" + Uri.encode(getVersion() == null ? "" : getVersion()) +
                "&country=" + Uri.encode(getCountry() == null ? "" : getCountry()) +
                "&area=" + "A_US" +
                "&app_id=" + Uri.encode(getAppId() == null ? "" : getAppId()) +
                "&timeStamp=" + "1000000000000" +
                "&osver=" + Uri.encode(getOsVersion() == null ? "" : getOsVersion()) +
                "&lan=" + Uri.encode(getLanguage2() == null ? "" : getLanguage2()) +
                "&xaid=" + Uri.encode(getXaid() == null ? "" : getXaid()) +
                "&locate=" +
                "&uid=" + Uri.encode(getUserId() == null ? "" : getUserId()) +
                "&blv=" +
                "&lv=" +
                "&channel_id=" + Uri.encode(getChannelId() == null ? "" : getChannelId()) +
                "&is_verified=" +
                "&vip=" +
                "&gender=" +
                "&verify_code=" + Uri.encode(session == null ? "" : session) +
                "&switch_ver=" + "1.0" +
                "&pkg=" + Uri.encode(getPackageName() == null ? "" : getPackageName());
    }
}
