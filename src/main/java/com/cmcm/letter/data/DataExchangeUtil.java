package com.cmcm.letter.data;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DataExchangeUtil {

    // listKey ===> stored list
    private static ConcurrentHashMap<String, ArrayList> listStore = new ConcurrentHashMap<>();

    /**
     * Stores the list under a fresh key built from elapsed-realtime nanoseconds plus a random
     * offset below 100000, and returns that key for the receiving side.
     */
    public static String storeList(ArrayList list) {
        String listKey = null;
        boolean containsKey = false;
        // try put the <listKey, list> entry into listStore, if there is an conflict, regenerate the listKey and try again
        for (int i = 0; i < 10; i++) {
            // For example, 5000000000 ns plus an offset of 42 gives the key "5000000042".
            listKey = String.valueOf(SystemClock.elapsedRealtimeNanos() + (int)(Math.random() * 100000));
            containsKey = listStore.putIfAbsent(listKey, list) != null;
            if (!containsKey) {
                break;
            }
        }
        return listKey;
    }

    /**
     * Returns null when no list is stored under the key.
     */
    public static ArrayList takeList(String listKey) {
        ArrayList value = listStore.get(listKey);
        if (value != null) {
            listStore.remove(listKey);
        }
        return value;
    }
}
