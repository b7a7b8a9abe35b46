package com.cm.kinfoc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * One report record: a table name and its fields in the order they were set, sent by report().
 * Subclasses may fill fields of their own in fillData() and decide where the record goes in
 * send(String, String).
 */
public abstract class BaseTracer {

    protected final String tableName;
    protected final LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
    /** Sent at once rather than cached for the next batch. */
    public boolean forceReport = true;

    public BaseTracer(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, String> getData() {
        return data;
    }

    public BaseTracer setForceReport(boolean forceReport) {
        this.forceReport = forceReport;
        return this;
    }

    public BaseTracer putString(String key, String value) {
        data.put(key, value == null ? "" : value);
        return this;
    }

    public BaseTracer put(String key, String value) {
        return putString(key, value);
    }

    public BaseTracer put(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public BaseTracer put(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public BaseTracer put(String key, boolean value) {
        return putString(key, value ? "1" : "0");
    }

    public BaseTracer put(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    public BaseTracer put(String key, double value) {
        return putString(key, String.valueOf(value));
    }

    public BaseTracer putLong(String key, long value) {
        return put(key, value);
    }

    public BaseTracer putShort(String key, short value) {
        return put(key, (int) value);
    }

    public BaseTracer putByte(String key, byte value) {
        return put(key, (int) value);
    }

    public BaseTracer putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public BaseTracer set(String key, String value) {
        return putString(key, value);
    }

    public BaseTracer set(String key, int value) {
        return put(key, value);
    }

    public BaseTracer set(String key, long value) {
        return put(key, value);
    }

    public BaseTracer set(String key, boolean value) {
        return put(key, value);
    }

    public BaseTracer setValue(String key, String value) {
        return putString(key, value);
    }

    public BaseTracer setValue(String key, int value) {
        return put(key, value);
    }

    public BaseTracer setValue(String key, long value) {
        return put(key, value);
    }

    public BaseTracer setIntValue(String key, int value) {
        return put(key, value);
    }

    public BaseTracer addShort(String key, short value) {
        return put(key, (int) value);
    }

    public BaseTracer addLong(String key, long value) {
        return put(key, value);
    }

    public BaseTracer setInt(String key, int value) {
        return put(key, value);
    }

    public BaseTracer setInt(String key, long value) {
        return put(key, value);
    }

    public BaseTracer setBoolean(String key, boolean value) {
        return put(key, value);
    }

    public BaseTracer setString(String key, String value) {
        return putString(key, value);
    }

    public BaseTracer with(String key, String value) {
        return putString(key, value);
    }

    public BaseTracer a(String key, int value) {
        return put(key, value);
    }

    public BaseTracer a(String key, long value) {
        return put(key, value);
    }

    public BaseTracer a(String key, short value) {
        return put(key, (int) value);
    }

    public BaseTracer b(String key, String value) {
        return putString(key, value);
    }

    /**
     * Called by report() before the record is sent; subclasses set their own fields here.
     */
    public void fillData() {
    }

    /**
     * The fields as "k1=v1&k2=v2", in the order they were first set.
     */
    public String toDataString() {
        ArrayList<String> list = new ArrayList<String>(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            list.add(entry.getKey() + "=" + entry.getValue());
        }
        return TextUtils.join("&", list);
    }

    public void report() {
        fillData();
        send(tableName, toDataString());
    }

    /**
     * Sends the record for about percent of the calls (10 sends one call in ten), drawn at random.
     */
    public void report(int percent) {
        if (ThreadLocalRandom.current().nextInt(100) < percent) {
            report();
        }
    }

    public void send() {
        report();
    }

    protected abstract void send(String tableName, String dataString);
}
