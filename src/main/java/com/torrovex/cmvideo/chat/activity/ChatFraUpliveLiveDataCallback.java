package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.manager.LiveDataCallBack;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class ChatFraUpliveLiveDataCallback implements LiveDataCallBack {
    final ChatFraUplive outer;

    ChatFraUpliveLiveDataCallback(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onDataLoaded(HashMap<String, JSONObject> data, int type) {
        // The fragment handles the whole map first; the loop below handles top_rank and bottom
        // keys.
        ChatFraUplive.deliverLiveData(outer, data, type);
        boolean hasBottom = false;
        for (Map.Entry<String, JSONObject> entry : data.entrySet()) {
            if (entry.getKey().equals("top_rank")) {
                if (outer.topRankView != null) {
                    outer.topRankView.setSwitch(LiveDataManager.isVisible(entry.getValue()));
                }

                continue;
            }

            // Keys with the bottom prefix only set a flag, so entries refresh once however many
            // match.
            if (!entry.getKey().startsWith("bottom")) {
                continue;
            }

            hasBottom = true;
        }

        if (hasBottom) {
            outer.entryManager.refreshVisibility();
        }
    }

    @Override
    public final void onIdDataLoaded(HashMap<Integer, JSONObject> data) {
        outer.applyIdData(data);
    }

    /**
     * Only enabling forces the top rank on; disabling leaves it as it is.
     */
    @Override
    public final void onStateChanged(boolean enabled) {
        if ((enabled) && (outer.topRankView != null)) {
            outer.topRankView.setSwitch(true);
        }
    }
}
