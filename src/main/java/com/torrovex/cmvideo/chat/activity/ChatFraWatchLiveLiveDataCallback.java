package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.manager.LiveDataCallBack;
import com.torrovex.cmvideo.chat.manager.LiveDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Applies loaded live-room entry config to the treasure box, starlight and bottom menu entries.
 */
final class ChatFraWatchLiveLiveDataCallback implements LiveDataCallBack
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveLiveDataCallback(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDataLoaded(final HashMap<String, JSONObject> m, final int n) {
        // set when any bottom entry is present, so the bottom menu is refreshed once
        boolean b = false;
        // Each key updates its own entry; unknown keys not starting with "bottom" are ignored.
        for (final Map.Entry<String, JSONObject> entry : m.entrySet()) {
            // The top treasure box loads only if the entry config enables it, whatever the JSON
            // says.
            if (entry.getKey().equals("top_treasurebox") && fragment.liveDataManager.isShown("top_treasurebox")) {
                fragment.loadTopTreasureBox(fragment.getHostUid(), fragment.getLiveId());
            }
            else if (entry.getKey().equals("right_starlight")) {
                if (fragment.starlightEntry != null) {
                    fragment.starlightEntry.setSwitch(LiveDataManager.isVisible(entry.getValue()));
                }
                if (LiveDataManager.isVisible(entry.getValue()) && fragment.starlightEntry != null) {
                    fragment.starlightEntry.updateVisibility(true);
                }
                // Right-side entries are re-laid out every time starlight data arrives, visible or
                // not.
                if (fragment.rightGroup != null) fragment.rightGroup.requestLayout();
            }
            else if (entry.getKey().equals("right_treasurebox")) {
                if (fragment.treasureBoxEntry != null) {
                    fragment.treasureBoxEntry.setSwitch(LiveDataManager.isVisible(entry.getValue()));
                }
                // The popup task box changes state only when it exists and has at least one task;
                // visible and hidden flags are always opposite.
                if (fragment.popTaskBoxView != null && fragment.popTaskBoxView.getLeaderBoardInfo() != null && fragment.popTaskBoxView.getLeaderBoardInfo().boxList.size() > 0) {
                    fragment.popTaskBoxView.setVisible(LiveDataManager.isVisible(entry.getValue()), !LiveDataManager.isVisible(entry.getValue()));
                }
                if (fragment.coinBar != null) {
                    fragment.coinBar.setSwitch(LiveDataManager.isVisible(entry.getValue()));
                }
                if (fragment.treasureBoxHelper != null) {
                    fragment.treasureBoxHelper.enabled = LiveDataManager.isVisible(entry.getValue());
                }
            }
            else {
                if (!entry.getKey().startsWith("bottom")) {
                    continue;
                }
                // Several bottom keys still lead to just one refresh after the loop.
                b = true;
            }
        }
        if (b) {
            fragment.bottomMenu.refresh();
        }
    }
    
    @Override
    public final void onIdDataLoaded(final HashMap<Integer, JSONObject> map) {
        // The entries' visibility is asked of the live data manager again now that its ids are in.
        if (fragment.entryManager != null) fragment.entryManager.refreshVisibility();
    }
    
    @Override
    public final void onStateChanged(final boolean b) {
        // Only a true state turns the treasure box on; false leaves its switch as is.
        if (b && fragment.treasureBoxEntry != null) {
            fragment.treasureBoxEntry.setSwitch(true);
        }
    }
}
