package com.cmcm.kotlin.tools

import android.content.Context
import android.content.SharedPreferences
import com.cm.common.runtime.ApplicationDelegate

abstract class BasePreference(prefName: String) {

    /**
     * Lazy, so the application context is only touched on first access, not when the object is
     * built.
     */
    private val preference by lazy {
        ApplicationDelegate.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE) as SharedPreferences
    }

    companion object {
        /**
         * One lock shared by every subclass instance.
         */
        val lock = Any()
    }
}
