/*
 * Downloads share text settings and caches them as strings in ServiceConfigManager, where
 * getShareConfig later reads them by location. fetchShareConfig sends a ShareConfigMessage through
 * HttpManager. Its callback checks the response, passes the whole data object to CheckInCmsConfig,
 * then rewrites the six share keys from the data's share array. getShareConfigKey maps locations 1
 * to 6 to those storage keys and is the common link between writer and reader.
 */
package com.cmcm.user.share;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.checkin.presenter.utils.CheckInCmsConfig;
import com.cmcm.util.ShineUIHelper;
import com.ralviria.recordlib.service.util.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMSShareConfig {
    private static final String TAG = "CMSShareConfig";

    public static void fetchShareConfig() {
        ShareConfigMessage message = new ShareConfigMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int actionId, Object result) {
                // Any exception, such as a null item in the share array, is only logged, and
                // writes made before it stay in place.
                try {
                    if (actionId == 1
                            && result != null
                            && result instanceof JSONObject) {

                        JSONObject jObj = (JSONObject) result;
                        // Only a response whose status field is 200 updates anything; otherwise
                        // the cached values are kept.
                        if (jObj.optInt("status") == 200) {

                            JSONObject dataObj = jObj.optJSONObject("data");
                            if (null != dataObj) {

                                CheckInCmsConfig.saveConfig(dataObj);

                                JSONArray shareConfigArray = dataObj.optJSONArray("share");
                                // When the share array is missing, no key is blanked or rewritten.
                                if (null != shareConfigArray) {
                                    // All six keys are blanked first so that a location dropped
                                    // from the new response no longer shows the old text. Example:
                                    // a share array holding only location 3 leaves key 3 with the
                                    // new text and keys 1, 2, 4, 5 and 6 empty.
                                    for (int i = 1; i <= 6; i++) {
                                        String keyName = getShareConfigKey(i);
                                        if (!TextUtils.isEmpty(keyName)) {
                                            ServiceConfigManager.getInstance(ApplicationDelegate
                                                            .getContext())
                                                    .saveString(keyName, "");
                                        }
                                    }

                                    for (int i = 0; i < shareConfigArray.length(); i++) {
                                        JSONObject item = shareConfigArray.optJSONObject(i);

                                        // location picks the storage key, and content is formatted
                                        // by ShineUIHelper before it is saved.
                                        int type = item.optInt("location");
                                        String value = item.optString("content");
                                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                                                .saveString(getShareConfigKey(type),
                                                        ShineUIHelper.formatText(value));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.d(TAG, "updateShareConfigFromCMS Exception = " + e.toString());
                }
            }
        });
        HttpManager manager = HttpManager.getInstance();
        manager.send(message);
    }

    /**
     * Returns the cached text for a location, or the empty default when nothing was saved or the
     * last fetch blanked it.
     */
    public static String getShareConfig(int type) {
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .getString(getShareConfigKey(type), "");
    }

    private static String getShareConfigKey(int type) {
        String keyName = "";
        switch (type) {
            case 1:
                keyName = "type_live_share_title";
                break;
            case 2:
                keyName = "type_live_share_message_flow_content";
                break;
            case 3:
                keyName = "type_other_page_share_text";
                break;
            case 4:
                keyName = "type_other_page_share_title";
                break;
            case 5:
                keyName = "type_replay_end_share_title";
                break;
            case 6:
                keyName = "type_live_share_text";
                break;
            default:
                break;
        }

        return keyName;
    }

}
