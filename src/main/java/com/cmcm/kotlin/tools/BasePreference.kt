/*
 * Lets subclasses declare delegated properties stored in a private SharedPreferences file named
 * prefName. The file is opened lazily from the application context on first access. Every bound
 * property, across all subclasses, reads and writes under one companion lock.
 */
package com.cmcm.kotlin.tools

import android.content.Context
import android.content.SharedPreferences
import com.cm.common.runtime.ApplicationDelegate
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BasePreference(prefName: String) {

    private val preference by lazy {
        // Lazy, so the context is needed only at the first read or write.
        ApplicationDelegate.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE) as SharedPreferences
    }

    /**
     * A property stored in the preferences under key, of the type of its default (Long, Int,
     * Boolean, Float or String); reads and writes hold the shared lock.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> bind(default: T, key: String): ReadWriteProperty<Any, T> {
        return object : ReadWriteProperty<Any, T> {
            override fun getValue(thisRef: Any, property: KProperty<*>): T = synchronized(lock) {
                // The branch follows the default's runtime type, not T. For example, bind(0, "k")
                // reads with getInt, and a null default throws.
                when (default) {
                    is Long -> preference.getLong(key, default)
                    is Int -> preference.getInt(key, default)
                    is Boolean -> preference.getBoolean(key, default)
                    is Float -> preference.getFloat(key, default)
                    is String -> preference.getString(key, default)
                    else -> throw IllegalArgumentException("unsupported preference type for $key")
                } as T
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = synchronized(lock) {
                val editor = preference.edit()
                // The branch follows the written value's runtime type, so assigning null throws.
                when (value) {
                    is Long -> editor.putLong(key, value)
                    is Int -> editor.putInt(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Float -> editor.putFloat(key, value)
                    is String -> editor.putString(key, value)
                    else -> throw IllegalArgumentException("unsupported preference type for $key")
                }
                // apply makes the value visible in memory at once and writes to disk in the
                // background.
                editor.apply()
            }
        }
    }

    companion object {
        /**
         * One lock for the whole process, so unrelated preference files also wait on each other.
         */
        val lock = Any()
    }
}
