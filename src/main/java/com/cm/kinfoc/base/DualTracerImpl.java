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
    public boolean reportSecond = true;
    private boolean autoReport = true;
    private boolean sampled = false;
    public boolean appendPublicData = true;

    public DualTracerImpl(String tableName) {
        super(tableName);
    }

    public static DualTracerImpl create(String tableName) {
        return new DualTracerImpl(tableName);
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

    public DualTracerImpl setPrimaryEnabled(boolean enabled) {
        this.primaryEnabled = enabled;
        return this;
    }

    public DualTracerImpl setSecondaryEnabled(boolean enabled) {
        this.reportSecond = enabled;
        return this;
    }

    public DualTracerImpl setSecondEnabled(boolean enabled) {
        return setSecondaryEnabled(enabled);
    }

    public DualTracerImpl enableSecondChannel(boolean enabled) {
        return setSecondaryEnabled(enabled);
    }

    public DualTracerImpl enableSecondary(boolean enabled) {
        return setSecondaryEnabled(enabled);
    }

    public DualTracerImpl setReportServer(boolean enabled) {
        return setSecondaryEnabled(enabled);
    }

    @Override
    public DualTracerImpl setForceReport(boolean forceReport) {
        super.setForceReport(forceReport);
        return this;
    }

    public DualTracerImpl enableRealtime(boolean realtime) {
        return setForceReport(realtime);
    }

    /**
     * Whether the record carries the common public fields of the reporter.
     */
    public DualTracerImpl setNeedCommon(boolean needCommon) {
        this.appendPublicData = needCommon;
        return this;
    }

    @Override
    public DualTracerImpl addShort(String key, short value) {
        super.addShort(key, value);
        return this;
    }

    public DualTracerImpl setSampled(boolean sampled) {
        this.sampled = sampled;
        return this;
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
        if (reportSecond) {
            new SensorsTracerImpl(tableName, getData()).track2();
        }
    }
}
