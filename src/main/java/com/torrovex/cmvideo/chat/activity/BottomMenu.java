package com.torrovex.cmvideo.chat.activity;

import android.view.View;

import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.manager.entry.ConfigEntry;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The bottom entry bar of a live room: its visibility and the red points on its entries.
 */
public class BottomMenu {
    private final View panel;
    private final EntryManager entryManager;
    private final Set<Integer> redPoints = new HashSet<>();

    public BottomMenu(View panel, EntryManager entryManager) {
        this.panel = panel;
        this.entryManager = entryManager;
    }

    public final void showRedPoint(int entryId) {
        this.redPoints.add(entryId);
        this.refreshRedPoints();
    }

    /**
     * Puts the red points back on their entries, for entries whose views were rebuilt.
     */
    public final void refreshRedPoints() {
        if (this.entryManager == null) {
            return;
        }
        for (Integer entryId : this.redPoints) {
            ConfigEntry entry = this.entryManager.findEntry(entryId);
            if (entry == null || entry.view == null) {
                continue;
            }
            View dot = entry.view.findViewById(R.id.entry_red_point);
            if (dot != null) {
                dot.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Re-applies the entries' visibility rules, then their red points. */
    public final void refresh() {
        if (this.entryManager == null) {
            return;
        }
        this.entryManager.refreshVisibility();
        this.refreshRedPoints();
    }

    public final void setMenuVisible(boolean visible) {
        this.updateVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void updateVisibility(int visibility) {
        if (this.panel != null) {
            this.panel.setVisibility(visibility);
        }
    }
}
