/*
 * Fans an event out to reporters registered under single-bit flags, so one call can reach several
 * reporters through OR-ed flags.
 */
package com.cmcm.util;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportUtil {

    private static Map<Integer,UaReporter> reporters = new ConcurrentHashMap<Integer,UaReporter>();

    private static final int[] flags = {
        1,
        2,
        4,
        8
    };

    public static void registerReporter(int flag,UaReporter reporter){
        reporters.put(flag,reporter);
    }

    public static void report(int flag,String eventName,Bundle extra){

        if(reporters.size() == 0){
            return;
        }

        for(int i = 0; i < flags.length; i++){
            int key = flags[i];
            // Only keys 1, 2, 4 and 8 are looked up: a flag of 5 reaches the reporters for 1 and
            // 4, and a reporter registered under any other key is never called.
            if((key & flag) > 0){
                UaReporter reporter = reporters.get(key);
                if(reporter != null){
                    reporter.report(eventName, null,extra);
                }
            }
        }
    }

    public interface UaReporter{

        public void report(String eventName,Map<String,Object> extra,Bundle extra2);
    }
}
