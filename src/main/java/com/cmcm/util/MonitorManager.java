package com.cmcm.util;

import java.util.ArrayList;

public class MonitorManager {

    public static int slotCount = 1;
    public static final int FIRST_SLOT = 0;
    /**
     * Evaluated before instance creation, so slotCount is 2 whenever the constructor runs.
     */
    public static final int SECOND_SLOT = slotCount++;
    /** The home list refresh slot and the profile page slot under the names other code uses. */
    public static final int TYPE_HOME_REFRESH = FIRST_SLOT;
    public static final int TYPE_PAGE = SECOND_SLOT;
    public static final int TYPE_LIVE_RESULT = SECOND_SLOT;
    private static MonitorManager instance;
    private ArrayList<ArrayList<MonitorEntry>> slots = new ArrayList<ArrayList<MonitorEntry>>(slotCount);

    private MonitorManager() {
        for (int i = 0; i < slotCount; i++) {
            slots.add(new ArrayList<MonitorEntry>());
        }
    }

    public static synchronized MonitorManager getInstance() {
        if (null == instance) {
            instance = new MonitorManager();
        }
        return instance;
    }

    public final boolean addMonitor(int slot, IMonitor monitor) {
        if (slot < 0 || slot >= slotCount) {
            return false;
        }
        boolean result = false;
        ArrayList<MonitorEntry> slotList = slots.get(slot);
        // Locks per slot, so different slots don't block each other.
        synchronized (slotList) {
            int count = slotList.size();
            // Scans from the end and rejects a monitor that is already present, compared by
            // identity; entries at or below MAX_PRIORITY move the insert point forward.
            for (int i = count - 1; i >= 0; --i) {
                final MonitorEntry entry = slotList.get(i);
                if (entry.monitor == monitor) {
                    return false;
                }
                if (MAX_PRIORITY >= entry.priority) {
                    count--;
                }
            }
            // Every entry has MAX_PRIORITY, so count ends at 0 and new monitors go to the front.
            slotList.add(count, new MonitorEntry(monitor));
            result = true;
        }
        return result;
    }

    private static final int MAX_PRIORITY = 1342177279;

    public final boolean removeMonitor(int slot, IMonitor monitor) {
        if (slot < 0 || slot >= slotCount) {
            return false;
        }
        boolean result = false;
        ArrayList<MonitorEntry> slotList = slots.get(slot);
        synchronized (slotList) {
            int count = slotList.size();
            for (int i = 0; i < count; ++i) {
                final MonitorEntry entry = slotList.get(i);
                if (entry.monitor == monitor) {
                    slotList.remove(i);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public final int notifyMonitors(int slot, Object extra) {
        int result = 0;
        if (slot >= 0 && slot < slotCount) {
            ArrayList<MonitorEntry> slotList = slots.get(slot);
            synchronized (slotList) {
                if (!slotList.isEmpty()) {
                    // Goes from last to first, so the earliest-added monitor is notified first;
                    // onEvent results are ignored and 0 is always returned.
                    for (int i = slotList.size() - 1; i >= 0; --i) {
                        final MonitorEntry entry = slotList.get(i);
                        // Runs under the slot lock, so a callback that adds or removes monitors on
                        // another thread will block.
                        entry.monitor.onEvent(slot, extra);
                    }
                }
            }
        }

        return result;
    }

    public interface IMonitor {
        public int onEvent(int slot, Object extra);
    }

    static final class MonitorEntry {
        public int priority = MAX_PRIORITY;
        public IMonitor monitor;

        public MonitorEntry(IMonitor monitor) {
            this.monitor = monitor;
        }
    }
}
