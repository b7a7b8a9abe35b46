package com.cm.kinfoc.base;

import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.KInfocClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A record sent to two reporters: the infoc reporter (primary) and the sensors analytics
 * (secondary); each can be turned off for the record.
 */
public class DualTracerImpl extends BaseTracerImpl {

    private boolean primaryEnabled = true;
    private boolean secondaryEnabled = true;
    private boolean autoReport = true;
    public boolean appendPublicData = true;

    public DualTracerImpl(String tableName) {
        super(tableName);
    }

    public static DualTracerImpl create(String tableName) {
        return new DualTracerImpl(tableName);
    }

    public static DualTracerImpl newTracer(String tableName) {
        return create(tableName);
    }

    public static DualTracerImpl newInstance(String tableName) {
        return create(tableName);
    }

    public static DualTracerImpl obtain(String tableName) {
        return create(tableName);
    }

    public static DualTracerImpl createTracer(String tableName) {
        return create(tableName);
    }

    public static DualTracerImpl createDual(String tableName) {
        return create(tableName);
    }

    public static DualTracerImpl createDualTracer(String tableName) {
        return create(tableName);
    }

    public static DualTracerImpl a(String tableName) {
        return create(tableName);
    }

    public static DualTracerImpl b(String tableName) {
        return create(tableName);
    }

    /**
     * Sends a service record to the secondary reporter, with the push token and sender id.
     */
    public static void trace(String tableName, Map<String, String> params, String token, String senderId) {
        Map<String, String> data = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        data.put("token", token == null ? "" : token);
        data.put("sender_id", senderId == null ? "" : senderId);
        new SensorsTracerImpl(tableName, data).track2();
    }

    /**
     * Sends the cached infoc records now.
     */
    public static void flushAll() {
        KInfocClient.getInstance().flushBatch();
    }

    public static void reportAll() {
        flushAll();
    }

    public static void onAppLeave() {
        flushAll();
    }

    public DualTracerImpl setPrimaryEnabled(boolean enabled) {
        this.primaryEnabled = enabled;
        return this;
    }

    public DualTracerImpl setSecondaryEnabled(boolean enabled) {
        this.secondaryEnabled = enabled;
        return this;
    }

    public DualTracerImpl setFirstEnabled(boolean enabled) {
        return setPrimaryEnabled(enabled);
    }

    public DualTracerImpl setSecondEnabled(boolean enabled) {
        return setSecondaryEnabled(enabled);
    }

    public DualTracerImpl setReportInfoc(boolean enabled) {
        return setPrimaryEnabled(enabled);
    }

    public DualTracerImpl setReportKs(boolean enabled) {
        return setSecondaryEnabled(enabled);
    }

    @Override
    public DualTracerImpl setForceReport(boolean forceReport) {
        super.setForceReport(forceReport);
        return this;
    }

    public DualTracerImpl setRealtime(boolean realtime) {
        return setForceReport(realtime);
    }

    public DualTracerImpl setRealTime(boolean realtime) {
        return setForceReport(realtime);
    }

    public DualTracerImpl setAutoReport(boolean autoReport) {
        this.autoReport = autoReport;
        return this;
    }

    @Override
    protected void send(String tableName, String dataString) {
        if (primaryEnabled) {
            super.send(tableName, dataString);
        }
        if (secondaryEnabled) {
            new SensorsTracerImpl(tableName, getData()).track2();
        }
    }
}
