/*
 * Keeps a registry of push handlers behind a single instance created from the first non-null
 * context. registerHandle adds entries under the object's own lock. getHandle looks an entry up by
 * its id, falling back to reflective construction from a class name when the entry has no handler
 * object.
 */
package com.torrovex.push.common.utils;

import android.content.Context;

import com.torrovex.push.common.base.IPushHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FunctionHandleManager {
    private static FunctionHandleManager instance = null;
    private static final Object LOCK = new Object();
    private ArrayList<HandleEntry> handlers = new ArrayList();
    private List<String> pendingNames = null;
    private Context context = null;

    final class HandleEntry {
        int id;
        String className;
        IPushHandle handle;
        int index;

        /**
         * Each entry starts with id 1 and index -1. The id is what getHandle matches against the
         * message type.
         */
        public HandleEntry(IPushHandle h) {
            this.handle = h;
            this.id = 1;
            this.index = -1;
        }
    }

    private FunctionHandleManager(Context app) {
        this.context = app;
    }

    public final boolean registerHandle(IPushHandle h) {
        synchronized (this) {
            boolean ret = true;
            HandleEntry entry = new HandleEntry(h);
            Iterator<HandleEntry> iterator = this.handlers.iterator();
            while (iterator.hasNext()) {
                // Because each entry carries id 1, the first registration succeeds and every later
                // one returns false without adding anything.
                if (iterator.next().id == 1) {
                    ret = false;
                    break;
                }
            }
            if (ret) {
                this.handlers.add(entry);
            }
            return ret;
        }
    }

    /**
     * A null context before first creation returns null. Once the instance exists, later contexts
     * are ignored.
     */
    public static synchronized FunctionHandleManager getInstance(Context app) {
        if (instance == null && app != null) {
            instance = new FunctionHandleManager(app);
        }
        return instance;
    }

    public final IPushHandle getHandle(int messageType) {
        HandleEntry backup = null;
        if (messageType < 0) {
            return null;
        }
        IPushHandle h = null;
        Iterator<HandleEntry> iterator = this.handlers.iterator();
        while (iterator.hasNext()) {
            HandleEntry entry = iterator.next();
            // The first entry whose id equals the type wins. After one registration, type 1 finds
            // that handler and type 2 finds none.
            if (entry.id == messageType) {
                backup = entry;
                h = entry.handle;
                break;
            }
        }
        // Without a registered instance, fall back to creating one from the class name
        if (h == null && backup != null && backup.handle == null && backup.className != null && backup.className.length() > 0) {
            try {
                // Needs a public no-argument constructor. Any failure is printed and null is
                // returned.
                h = (IPushHandle) Class.forName(backup.className).getConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return h;
    }
}
