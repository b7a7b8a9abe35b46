/*
 * Sends three kinds of search analytics events through BaseTracerImpl: clicks to kewl_search_new1,
 * entry sources to kewl_search_new2, and timings to kewl_search_time. Each method opens a tracer
 * for its table, adds the current account's user id as userid2, fills in its own fields and
 * reports at once, with no batching between calls.
 */
package com.cmcm.search.manager;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

public class SearchDataReporter {
    public static void reportSearchClick(int i, String str, String str2, String str3, String str4) {
        BaseTracer b = new BaseTracerImpl("kewl_search_new1").putString("userid2", AccountManager.getInstance().getUserId());
        b.put("logs", i);
        b.putString("kid", str).putString("button", str2).putString("liveid2", str3).putString("userid3", str4).report();
    }

    public static void reportSearchSource(int i, String str, String str2, String str3) {
        BaseTracer b = new BaseTracerImpl("kewl_search_new2").putString("userid2", AccountManager.getInstance().getUserId());
        b.put("logs", i);
        b.putString("source", str).putString("liveid2", str2).putString("userid3", str3).report();
    }

    public static void reportSearchTime(int i, long j) {
        BaseTracer b = new BaseTracerImpl("kewl_search_time").putString("userid2", AccountManager.getInstance().getUserId());
        b.put("page", i);
        b.putLong("length", j).report();
    }
}
