/*
 * Refills TagManager's topic list from a successful JSON response, under the singleton's lock.
 */
package com.cmcm.user.tag;

import com.cm.common.common.AsyncActionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TagManagerTopicListCallback implements AsyncActionCallback {
    public TagManagerTopicListCallback(TagManager manager) {
        this.manager = manager;
    }

    final TagManager manager;

    @Override
    public final void onResult(int retCode, Object obj) {
        // Anything other than return code 1 with a JSONObject is ignored, and the current list is
        // kept.
        if (retCode != 1 || obj == null || !(obj instanceof JSONObject)) {
            return;
        }

        JSONObject json = (JSONObject) obj;
        JSONArray array = json.optJSONArray("data");

        // A missing or empty data array also leaves the current list untouched; only a non-empty
        // one replaces it.
        if (array != null && array.length() > 0) {
            synchronized (TagManager.instance) {
                manager.tags.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject topic = array.optJSONObject(i);
                    if (topic != null) {
                        TagInfo info = new TagInfo();
                        // A missing key gives an empty string, so such a topic is stored with an
                        // empty id, or with the name "#" alone.
                        info.id = topic.optString("topicid");
                        info.name = "#" + topic.optString("topicname");
                        manager.tags.add(info);
                    }
                }
            }

        }
    }
}
