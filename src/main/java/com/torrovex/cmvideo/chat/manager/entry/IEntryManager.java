/*
 * Contract for the bottom-bar entry store that DialogManager and EntryFactory drive, with a
 * callback that decides and observes entry visibility.
 */
package com.torrovex.cmvideo.chat.manager.entry;

import android.view.View;

import java.util.List;

public interface IEntryManager {
    void setVisible(boolean visible);

    void updateEntry(int entryType);

    List<ConfigEntry> getEntries();

    ConfigEntry findEntry(int type);

    void addEntry(ConfigEntry configEntry);

    void setPanel(View panel);

    void clearEntries();

    void showOnly(int type);

    void refreshVisibility();

    OpCallback getCallback();

    /**
     * EntryManager shows an entry only when canShow and canDisplay both return true.
     */
    interface OpCallback {

        void onEntryShown(int type);

        void onEntryHidden(int type);

        boolean canShow(int type);

        boolean canDisplay(int type);
    }
}
