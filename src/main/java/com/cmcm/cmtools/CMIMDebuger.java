/*
 * Executes remote diagnostic commands carried in IM messages and hands the results to one static
 * listener. handleMessage parses the message content as JSON with "cmd", "data" and "config"
 * parts, builds a CMIMDebugContext from "config", logs and drops expired commands, then runs
 * PING_HOST and DNS_TEST on new threads or HTTP_REQUEST through CMHttpHelper callbacks. Ping
 * threads share an atomic counter that caps how many run at once at five. The listener field is
 * read when each result arrives, so setting or clearing it affects commands already running.
 */
package com.cmcm.cmtools;

import android.text.TextUtils;

import com.cmcm.cmhttp.CMHttpClient;
import com.cmcm.cmhttp.CMHttpConfig;
import com.cmcm.cmhttp.CMHttpHelper;
import com.cmcm.cmhttp.CMHttpRequest;
import com.cmcm.cmhttp.CMHttpResponse;
import com.cmcm.cmim.CMIMBaseHelper;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.cmim.CMIMMsg;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CMIMDebuger {

    /**
     * When null, ping results are still written to the log but DNS and HTTP results are dropped.
     */
    public static CMIMDebugReportListener listener = null;

    /**
     * Counts ping threads that have started and not yet called finishDebugTask.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);

    /**
     * Called at the end of each ping thread to free the slot taken in handleMessage.
     */
    static void finishDebugTask() {
        releaseSlot();
    }

    /**
     * Returns the count including this caller, so the sixth concurrent caller sees 6 and must give
     * the slot back.
     */
    private static int acquireSlot() {
        synchronized (counter) {
            return counter.incrementAndGet();
        }
    }

    private static void releaseSlot() {
        synchronized (counter) {
            counter.decrementAndGet();
        }
    }

    /**
     * Builds one line such as "CMIM_DEBUG_MSG CMD(PING_HOST) MSG(payload) FROM(id) INFOC
     * USER(uid)"; optional parts appear only when their flag is set or their string is non-empty.
     * context must not be null, which handleMessage ensures by always constructing one.
     */
    private static void logDebugMessage(String cmd, String fieldid, String message, CMIMDebugContext context, String logTag) {
        StringBuilder builder = new StringBuilder();
        builder.append(logTag);
        builder.append(" CMD(" + cmd + ")");
        builder.append(" MSG(" + message + ")");
        builder.append(" FROM(" + fieldid + ")");
        if (context.infocEnabled) {
            builder.append(" INFOC");
        }
        if (context.shenceEnabled) {
            builder.append(" SHENCE");
        }
        if (!TextUtils.isEmpty(context.reportUid)) {
            builder.append(" USER(" + context.reportUid + ")");
        }
        if (!TextUtils.isEmpty(context.reportGid)) {
            builder.append(" GROPU(" + context.reportGid + ")");
        }
        if (!TextUtils.isEmpty(context.reportUrl)) {
            builder.append(" RURL(" + context.reportUrl + ")");
        }
        String log = builder.toString();
        log = log.trim();
        CMIMCore.writeLogContent(true, log);
    }

    /**
     * Silently ignores messages that are null, have an empty payload or content, have content that
     * is not a JSON object, or lack a "cmd" string; a command name not matched below is logged and
     * then does nothing.
     */
    public static void handleMessage(CMIMMsg msg) {
        if (null != msg && false == msg.isPayloadEmpty()) {
            String payload = msg.getPayloadString();
            String content = msg.getContent();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            JSONObject config = null;
            try {
                // Parse errors are only printed; the resulting null config is caught by the check
                // below.
                config = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            String fieldid = msg.fromId;
            if (TextUtils.isEmpty(payload) || null == config) {
                return;
            }
            String cmd = config.optString("cmd");
            if (TextUtils.isEmpty(cmd)) {
                return;
            }
            JSONObject data = config.optJSONObject("data");
            if (null == data) {
                // A missing "data" object becomes empty so the optString and optInt lookups below
                // return defaults instead of failing.
                data = new JSONObject();
            }
            CMIMDebugContext context = new CMIMDebugContext(config.optJSONObject("config"));
            // 检测是否已经过期
            boolean expired = false;
            // deadline is read as seconds since the epoch and compared in milliseconds; zero or
            // negative, including a missing "config", means the command never expires. E.g.
            // deadline 100 becomes 100000 ms, long past, so the message is logged as expired and
            // dropped.
            if (0 < context.deadline) {
                long seconds = ((long)context.deadline) * 1000;
                long currentTimestamp = System.currentTimeMillis();
                expired = (currentTimestamp >= seconds);
            }
            if (expired) {
                logDebugMessage(cmd, fieldid, payload, context, "CMIM_DEBUG_MSG_EXPIRED");
                return;
            }
            logDebugMessage(cmd, fieldid, payload, context, "CMIM_DEBUG_MSG");
            if ("PING_HOST".equalsIgnoreCase(cmd)) {
                String host = data.optString("host");
                if (TextUtils.isEmpty(host)) {
                    return;
                }
                int count = data.optInt("count");
                int timeout = data.optInt("timeout");
                // Clamps the probe count to 5..1000 and the timeout to 100..10000 ms; e.g. a
                // missing count (0) becomes 5 and timeout 20000 becomes 10000.
                if (count < 5) {
                    count = 5;
                } else if (count > 1000) {
                    count = 1000;
                }
                if (timeout < 100) {
                    timeout = 100;
                } else if (timeout > 10000) {
                    timeout = 10000;
                }
                // The slot is taken before the thread starts and released either here on refusal
                // or by finishDebugTask when the thread ends; with five pings running, a sixth
                // request is dropped without any log.
                int slot = acquireSlot();
                if (slot > 5) {
                    releaseSlot();
                    return;
                }
                // Copies into final locals so the anonymous Runnable can capture them.
                final String pingHost = host;
                final int pingCount = count;
                final int pingTimeout = timeout;
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        CMPingTest.CMPingContext ping = CMPingTest.ping(pingHost, pingCount, pingTimeout);
                        // Nothing is logged or reported when ping rejected its arguments (null) or
                        // the context fails isInvalid; the slot is released either way.
                        if (null != ping && !ping.isInvalid()) {
                            String targetMsg = ("CMPING TARGET(" + ping.target + ")");
                            String cnameMsg = (" CNAME(" + ping.cname + ")");
                            String ipMsg = (" IP(" + ping.ip + ")");
                            String sentMsg = (" PACKETS(" + ping.packetsSent + ")");
                            String receivedMsg = (" RECEIVED(" + ping.packetsReceived + ")");
                            String lossMsg = (" LOSS(" + ping.lossRate + ")");
                            // Round-trip values are whole milliseconds in the order min, avg, max,
                            // mdev.
                            String delayMsg = (" DELAY(" + ping.minRtt + "," + ping.avgRtt + "," + ping.maxRtt + "," + ping.mdevRtt + ")");
                            String usedMsg = (" USED(" + ping.durationMs + ")");
                            String log = targetMsg + cnameMsg + ipMsg + sentMsg + receivedMsg + lossMsg + delayMsg + usedMsg;
                            CMIMCore.writeLogContent(true, log);

                            if (null != listener) {
                                listener.onCMIMReportPingResult(true, context, ping);
                            }
                        }
                        finishDebugTask();
                    }
                });
                t.start();
            } else if ("HTTP_REQUEST".equalsIgnoreCase(cmd)) {
                sendHttpRequest(data, context);
            } else if ("HTTP_REQUEST_V2".equalsIgnoreCase(cmd)) {
                sendHttpRequest(data, context);
            } else if ("DNS_TEST".equalsIgnoreCase(cmd)) {
                String host = data.optString("host");
                if (TextUtils.isEmpty(host)) {
                    return;
                }
                // An empty record or "a" resolves addresses, "txt" reads a text record, and any
                // other type does nothing and reports nothing.
                String record = data.optString("record");
                Thread t = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        CMIMBaseHelper.getInstance().getNetworkType();
                        if (TextUtils.isEmpty(record) || record.equalsIgnoreCase("a")) {
                            long used = System.currentTimeMillis();
                            String[] ips = CMIMCore.parseDomain(host);
                            // Only the lookup is timed, and the time is reported on success and
                            // failure alike.
                            used = System.currentTimeMillis() - used;
                            if (null != ips && 0 < ips.length) {
                                if (null != listener) {
                                    listener.onCMIMReportDnsResult(true, context, record, host, null, ips, used);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onCMIMReportDnsResult(false, context, record, host, null, null, used);
                                }
                            }
                        } else if (record.equalsIgnoreCase("txt")) {
                            long used = System.currentTimeMillis();
                            String txt = CMIMCore.parseDomainTxtConfig(host);
                            used = System.currentTimeMillis() - used;
                            if (TextUtils.isEmpty(txt)) {
                                if (null != listener) {
                                    listener.onCMIMReportDnsResult(false, context, record, host, null, null, used);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onCMIMReportDnsResult(true, context, record, host, txt, null, used);
                                }
                            }
                        }
                    }
                });
                t.start();
            }
        }
    }

    /**
     * HTTP REQUEST
     */
    private static void sendHttpRequest(JSONObject data, final CMIMDebugContext context) {
        // url and method are required; only POST and GET send anything. Each of dnscache,
        // hostverify, sslverify and sysproxy becomes true only for exactly "1", false for any
        // other non-empty value, and keeps the default when absent.
        String url = data.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String method = data.optString("method");
        if (TextUtils.isEmpty(method)) {
            return;
        }
        CMHttpConfig config = CMHttpConfig.createDefault();
        String defaultOption = "1";
        String dnsCache = data.optString("dnscache");
        if (!TextUtils.isEmpty(dnsCache)) {
            config.useDns = dnsCache.contentEquals(defaultOption);
        }
        String hostVerify = data.optString("hostverify");
        if (!TextUtils.isEmpty(hostVerify)) {
            config.strictHostnameVerifier = hostVerify.contentEquals(defaultOption);
        }
        String sslVerify = data.optString("sslverify");
        if (!TextUtils.isEmpty(sslVerify)) {
            config.defaultSslSocketFactory = sslVerify.contentEquals(defaultOption);
        }
        String sysProxy = data.optString("sysproxy");
        if (!TextUtils.isEmpty(sysProxy)) {
            config.useProxy = sysProxy.contentEquals(defaultOption);
        }
        Map<String, String> params = new HashMap<String, String>();
        // "params" is a query-style string split on '&' and then on the first '='; e.g.
        // "a=1&b=x=y&c&=z" gives a="1", b="x=y", c="", while "=z" is skipped for its empty key,
        // and a repeated key keeps its last value.
        String paramList = data.optString("params");
        if (!TextUtils.isEmpty(paramList)) {
            String[] groups = paramList.split("&");
            for (int i = 0; i < groups.length; ++i) {
                if (TextUtils.isEmpty(groups[i])) {
                    continue;
                }
                String[] group = groups[i].split("=", 2);
                if (null == group || 0 >= group.length || group.length > 2) {
                    continue;
                }
                String key = group[0];
                // a parameter without a value ("key" or "key=") gets an empty one.
                String val = group.length > 1 ? group[1] : "";
                if (!TextUtils.isEmpty(key)) {
                    params.put(key, val);
                }
            }
        }
        CMHttpClient helper = new CMHttpClient();
        if ("POST".equalsIgnoreCase(method)) {
            CMHttpHelper.postWithConfig(config, url, params, new CMHttpClient.CMHttpEventListener() {

                @Override
                public void onCMHttpEventSuccessed(CMHttpRequest req, CMHttpResponse rsp) {
                    if (null != listener) {
                        // A CRC32 of the body is filled in only when the request left it at zero
                        // and the body is non-empty, so a checksum already set is kept.
                        if (0L == req.monitorData.dataCrc32) {
                            byte[] result = rsp.getBody();
                            if (null != result && 0 < result.length) {
                                req.monitorData.dataCrc32 = CMIMCore.getBufferCRC32(result, 0, result.length);
                            }
                        }
                        listener.onCMIMReportHttpRequest(true, context, req.monitorData);
                    }
                }

                @Override
                public void onCMHttpEventFailed(CMHttpRequest req, CMHttpResponse rsp) {
                    if (null != listener) {
                        // The failure report carries whatever monitor data the request collected.
                        listener.onCMIMReportHttpRequest(false, context, req.monitorData);
                    }
                }
            });
        } else if ("GET".equalsIgnoreCase(method)) {
            CMHttpHelper.getWithParams(config, url, params, new CMHttpClient.CMHttpEventListener() {

                @Override
                public void onCMHttpEventSuccessed(CMHttpRequest req, CMHttpResponse rsp) {
                    if (null != listener) {
                        // Same checksum rule as the POST path.
                        if (0L == req.monitorData.dataCrc32) {
                            byte[] result = rsp.getBody();
                            if (null != result && 0 < result.length) {
                                req.monitorData.dataCrc32 = CMIMCore.getBufferCRC32(result, 0, result.length);
                            }
                        }
                        listener.onCMIMReportHttpRequest(true, context, req.monitorData);
                    }
                }

                @Override
                public void onCMHttpEventFailed(CMHttpRequest req, CMHttpResponse rsp) {
                    if (null != listener) {
                        listener.onCMIMReportHttpRequest(false, context, req.monitorData);
                    }
                }
            });
        }

    }

    /**
     * isDone is true on success. For DNS, a successful "a" lookup passes the address set with a
     * null value, a successful "txt" lookup passes the text with a null set, and failures pass
     * null for both.
     */
    public static interface CMIMDebugReportListener {
        public void onCMIMReportHttpRequest(boolean isDone, final CMIMDebugContext context, final CMHttpRequest.CMHttpMonitorData data);

        public void onCMIMReportDnsResult(boolean isDone, final CMIMDebugContext context, String recordType, String recordHostname, String recordValue, String[] recordIpset, long usedInMillis);

        public void onCMIMReportPingResult(boolean isDone, final CMIMDebugContext context, final CMPingTest.CMPingContext result);
    }

    /**
     * Fields keep Java defaults when "config" is missing: null strings, false flags and deadline
     * 0.
     */
    public static class CMIMDebugContext {
        public CMIMDebugVersionData minVersion;
        public CMIMDebugVersionData maxVersion;
        public boolean infocEnabled;
        public boolean shenceEnabled;
        public String reportUid;
        public String reportGid;
        public String reportUrl;
        public long deadline;
        public String cmdId;

        /**
         * Report flags are on only for the integer 1; absent string keys become empty strings
         * through optString.
         */
        public CMIMDebugContext(JSONObject config) {
            if (null != config) {
                this.cmdId = config.optString("cmdid");
                this.minVersion = new CMIMDebugVersionData(config.optString("app_vname_min"));
                this.maxVersion = new CMIMDebugVersionData(config.optString("app_vname_max"));
                this.infocEnabled = (1 == config.optInt("report_infoc"));
                this.shenceEnabled = (1 == config.optInt("report_shence"));
                this.reportUrl = config.optString("report_url");
                this.reportUid = config.optString("report_uid");
                this.reportGid = config.optString("report_gid");
                this.deadline = config.optLong("deadline");
            }
        }
    }

    public static class CMIMDebugVersionData {
        private boolean parsed;

        public int major;
        public int minor;
        public int patch;
        public int build;

        public CMIMDebugVersionData(String versionName) {
            parsed = false;
            if (!TextUtils.isEmpty(versionName)) {
                String[] items = versionName.split("\\.");
                if (4 == items.length) {
                    try {
                        this.major = Integer.parseInt(items[0]);
                        this.minor = Integer.parseInt(items[1]);
                        this.patch = Integer.parseInt(items[2]);
                        this.build = Integer.parseInt(items[3]);
                        parsed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
