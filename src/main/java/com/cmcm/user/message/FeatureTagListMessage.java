/*
 * Fetches the navigation feature tags from /navigation, keeps the valid ones in a Result and
 * refreshes the cached copy held by BannerManager. onRawResultContent parses each entry of the
 * data array into a FeatureTagBo and adds it only if isValid() holds. When the array has entries,
 * the raw reply is written to BannerManager's feature tag file and parsed again into the manager's
 * featureTagResult, so the cache and the shared instance track the latest reply.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.io.FileUtils;
import com.cmcm.homepage.bo.FeatureTagBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.tasksystem.banner.BannerManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureTagListMessage extends SessionManager.BaseSessionHttpMsg2 {
    public FeatureTagListMessage(AsyncActionCallback callback) {
        super(false);
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/navigation";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            JSONObject json = new JSONObject(rawContent);
            int status = json.optInt("status");
            if (status == 200) {
                Result result = new Result();
                JSONArray dataArray = json.optJSONArray("data");
                // The cache file and featureTagResult are only touched when the array has at least
                // one entry, so an empty reply leaves the earlier cache in place.
                if (!(dataArray == null || dataArray.length() <= 0)) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // getJSONObject throws when an entry is not an object, which ends the
                        // whole parse with status 2 and nothing cached.
                        JSONObject child = dataArray.getJSONObject(i);
                        if (child != null) {
                            FeatureTagBo item = new FeatureTagBo();
                            item.type = child.optInt("type");
                            item.name = child.optString("name");
                            item.area = child.optString("area");
                            item.icon = child.optString("icon");
                            item.navigationId = child.optString("navigation_id");
                            if (item.isValid()) {
                                result.items.add(item);
                            }
                        }
                    }
                    // cache the raw response and refresh the parsed tags
                    BannerManager manager = BannerManager.getInstance();
                    FileUtils.writeFile(rawContent, BannerManager.getFeatureTagDataPath());
                    if (!TextUtils.isEmpty(rawContent)) {
                        manager.featureTagResult = BannerManager.parseFeatureTags(rawContent);
                    }
                }
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    public static class Result {
        /**
         * Valid tags in the order the server listed them.
         */
        public ArrayList<FeatureTagBo> items = new ArrayList();

        public Result() {
        }
    }
}
