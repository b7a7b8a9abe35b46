/*
 * Holds the feature managers of a live room under fixed names, plus a numeric live state and an
 * enabled flag. The constructor registers the bottom-entry, dialog and keyboard managers, so
 * getManager returns null for any other name. updateLiveState sets the state and then calls
 * onLiveStateChanged on every registered manager. start and setEnabled only change fields and go
 * through notifyListeners.
 */
package com.torrovex.cmvideo.chat.manager;

import com.torrovex.cmvideo.chat.manager.dialog.DialogManager;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;
import com.torrovex.cmvideo.chat.manager.keyboard.KeyboardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveContextImpl implements ILiveContext {
    private final Map<String, ILiveManager> managers = new HashMap();
    private final List<OnLiveStateListener> listeners = new ArrayList();
    /**
     * The state codes are 1 before start, 2 after start, and 3 (replay) or 4 (otherwise) after
     * updateLiveState.
     */
    private int liveState = 1;
    private boolean enabled = true;

    public LiveContextImpl() {
        putManager("MANAGER_BOTTOM_ENTRY", new EntryManager(this));
        putManager("MANAGER_DIALOG", new DialogManager(this));
        putManager("MANAGER_KEYBOARD", new KeyboardManager(this));
    }

    private void putManager(String managerName, ILiveManager manager) {
        managers.put(managerName, manager);
    }

    @Override
    public final ILiveManager getManager(String managerName) {
        return managers.get(managerName);
    }

    @Override
    public final void start() {
        this.liveState = 2;
        notifyListeners(1);
    }

    @Override
    public final void updateLiveState(boolean replay) {
        int state = replay ? 3 : 4;
        this.liveState = state;
        notifyListeners(2, replay);
        // HashMap iteration order is unspecified, so a manager must not rely on being notified
        // before or after another.
        for (Map.Entry<String, ILiveManager> entry : managers.entrySet()) {
            ILiveManager manager = entry.getValue();
            if (manager != null)
                manager.onLiveStateChanged();
        }
    }

    @Override
    public final boolean isLive() {
        // Only updateLiveState makes this true. After start alone the state is 2, which is not
        // live.
        return this.liveState == 3 || this.liveState == 4;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyListeners(3, enabled);
    }

    /**
     * what selects the event: 1 for start, 2 for a live-state update carrying the replay flag, and
     * 3 for an enabled change carrying the new flag. For 2 and 3, args[0] must be a Boolean, or
     * the cast fails.
     */
    private void notifyListeners(int what, Object... args) {
        int size = listeners.size();
        if (size == 0)
            return;
        for (int i = 0; i < size; i++) {
            ILiveContext.OnLiveStateListener listener = listeners.get(i);
            if (listener == null)
                continue;
            switch (what) {
                case 1:
                    break;
                case 2:
                    boolean isLive = (boolean) args[0];
                    break;
                case 3:
                    boolean enabled = (boolean) args[0];
                    break;
            }
        }
    }
}
