/*
 * Holds the bottom-bar entries keyed by type and drives their visibility through a replaceable
 * callback. Each type is added once. Entries are shown or hidden by asking the callback's canShow
 * and canDisplay, and changes are announced through onEntryShown and onEntryHidden. setVisible
 * shows or hides the whole panel at once. Most methods require the main thread and throw
 * IllegalStateException on any other.
 */
package com.torrovex.cmvideo.chat.manager.entry;

import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.torrovex.cmvideo.chat.manager.ILiveContext;
import com.torrovex.cmvideo.chat.manager.ILiveManager;

import java.util.ArrayList;
import java.util.List;

public class EntryManager extends ILiveManager implements IEntryManager{

    private View panel;

    /**
     * Keyed by entry type; SparseArray iterates in ascending key order, so index loops and
     * getEntries walk entries by type, not by their order field.
     */
    private final SparseArray<ConfigEntry> entries = new SparseArray<>();

    /**
     * The default callback allows every entry and ignores show and hide events; the field is
     * public so it can be swapped.
     */
    public IEntryManager.OpCallback callback = new IEntryManager.OpCallback() {

        @Override
        public void onEntryShown(int type) {

        }

        @Override
        public void onEntryHidden(int type) {

        }

        @Override
        public boolean canShow(int type) {
            return true;
        }

        @Override
        public boolean canDisplay(int type) {
            return true;
        }

    };

    public EntryManager(ILiveContext context) {
        super(context);
    }

    @Override
    public final void onLiveStateChanged() {
        hideAllEntries();
    }

    @Override
    public final void setVisible(boolean visible) {
        checkMainThread();
        if (panel == null) return;
        // INVISIBLE keeps the panel's layout space, unlike the GONE used for single entries;
        // clicks are switched off along with it.
        panel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        panel.setClickable(visible);
    }

    public final void hideAllEntries() {
        checkMainThread();
        hideEntriesExcept(null);
    }

    public final void hideEntriesExcept(List<Integer> exceptIds) {
        checkMainThread();
        // A null or empty exception list means every entry is reported hidden through updateEntry.
        boolean filter = exceptIds != null && exceptIds.size() != 0;
        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry entry = entries.valueAt(i);
            if (entry == null) continue;
            if (!filter || !exceptIds.contains(entry.type)) {
                updateEntry(entry.type);
            }
        }
    }

    @Override
    public final void showOnly(int type) {
        checkMainThread();
        ConfigEntry enabledEntry = null;
        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry entry = entries.valueAt(i);
            if (entry != null) {
                if (entry.type == type) {
                    enabledEntry = entry;
                } else {
                    updateEntry(entry.type);
                }
            }
        }

        // The chosen type is announced only after all others have been reported hidden, and only
        // if it is registered.
        if (enabledEntry != null) {
            notifyEntry(enabledEntry.type);
        }
    }

    @Override
    public final void addEntry(ConfigEntry configEntry) {
        checkMainThread();
        if (configEntry == null)  return;
        // A type already present keeps its first entry; a later entry with the same type is
        // dropped without notice.
        if (entries.indexOfKey(configEntry.type) < 0) {
            entries.put(configEntry.type, configEntry);
        }
    }

    public final void updateEntryVisibility(int type) {
        checkMainThread();
        ConfigEntry configEntry = entries.get(type);
        if (configEntry != null && configEntry.type == type && configEntry.view != null) {
            // An entry is VISIBLE only when both callback checks pass, otherwise GONE.
            configEntry.view.setVisibility(callback.canShow(type) && callback.canDisplay(type) ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void refreshVisibility() {
        checkMainThread();
        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry configEntry = entries.valueAt(i);
            if (configEntry != null && configEntry.view != null) {
                configEntry.view.setVisibility(callback.canShow(configEntry.type) && callback.canDisplay(configEntry.type) ?
                        View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public final List<ConfigEntry> getEntries() {
        checkMainThread();
        // Returns a fresh list in ascending type order; callers that need the order field must
        // sort it, for example through ConfigEntry.compareTo.
        List<ConfigEntry> entryList = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            entryList.add(entries.valueAt(i));
        }
        return entryList;
    }

    /**
     * Runs without the main-thread check and scans linearly; since keys equal types, it finds the
     * same entry as entries.get(type).
     */
    public final ConfigEntry findEntry(int type) {
        if (entries == null || entries.size() == 0) return null;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.valueAt(i).type == type) {
                return entries.valueAt(i);
            }
        }
        return null;
    }

    @Override
    public final void clearEntries() {
        entries.clear();
    }

    @Override
    public final OpCallback getCallback() {
        return callback;
    }

    @Override
    public final void setPanel(View panel) {
        this.panel = panel;
    }

    @Override
    public final void updateEntry(int entryType) {
        checkMainThread();
        // Updating an entry only reports it hidden to the callback; it does not change the view
        // itself.
        callback.onEntryHidden(entryType);
    }

    private void notifyEntry(int entryType) {
        checkMainThread();
        callback.onEntryShown(entryType);
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Only the original thread that created a view hierarchy can touch its views.");
        }
    }
}
