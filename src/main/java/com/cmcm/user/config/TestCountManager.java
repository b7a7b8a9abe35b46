/*
 * Lazily created singleton that opens the "Test_Count_Manager" store with the application
 * instance. setCountClosed is static and writes the Test_Count_close flag through SPHelper without
 * using that store.
 */
package com.cmcm.user.config;

import android.content.Context;

import com.cm.common.sp.SharedPreferencesStore;
import com.cmcm.BloodEyeApplication;
import com.cmcm.util.SPHelper;

public class TestCountManager {
    private static TestCountManager instance = null;
    public SharedPreferencesStore store;
    private Context context = null;

    private TestCountManager() {
        context = BloodEyeApplication.getInstance();
        store = SharedPreferencesStore.getInstance(context, "Test_Count_Manager");
    }

    /**
     * Synchronized so concurrent first calls create one instance.
     */
    public static synchronized TestCountManager getInstance() {
        if (null == instance) {
            instance = new TestCountManager();
        }

        return instance;
    }

    public static void setCountClosed(boolean closed) {
        SPHelper.setBooleanValue("Test_Count_close",closed);
    }
}
