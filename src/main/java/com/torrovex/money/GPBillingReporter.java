/*
 * Records the progress of in-app purchase flows as per-step analytics events and debug log lines.
 * Each instance keeps one session: a random session id, where the purchase screen was opened from,
 * the current product and order ids, and timing and result data for the step in progress. Callers
 * start a step with advanceStep, which timestamps it, and close it with endStep or finishStep,
 * which fills in duration, result and extras. endStep then sends the record through reportToTracer
 * as two tracer events and clears the step data. reportForceConsume is a separate static path that
 * logs and reports a single forced-consume event.
 */
package com.torrovex.money;

import android.content.Intent;
import android.text.TextUtils;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.gpbilling.GPBillingLogger;
import com.cmcm.user.account.AccountManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBillingReporter {
    /**
     * Default source labels keyed by source code. A label is looked up only when the caller
     * supplies no name and the code is at least 0 and below 100000. Codes without an entry, such
     * as 111, resolve to null.
     */
    public static final Map<Integer, String> sourceNames = new HashMap<Integer, String>() {
        {
            put(0, "其它来源");
            put(100, "直播间-礼物面板-充值按钮");
            put(101, "直播间-礼物面板-金币不足后弹出");
            put(102, "直播间-悄悄话-礼物面板-充值按钮");
            put(103, "直播间-守护-金币不足");
            put(104, "直播间-粉丝图-金币不足");
            put(105, "直播间--转盘-金币不足后");
            put(106, "直播间--一金币礼物(金币不足)");
            put(107, "直播间--首充按钮");
            put(109, "直播间--幸运宝箱-充值按钮");
            put(110, "直播间--幸运宝箱--余额不足-充值按钮");
            put(201, "个人页-充值按钮");
            put(202, "个人页-金币余量-充值按钮");
            put(203, "个人页-商店-金币不足时");
            put(204, "个人页-粉丝团-金币不足时");
            put(205, "个人页-创建群组-余额不足");
            put(301, "私信-礼物面板-充值按钮");
            put(302, "好友或者系统私信链接");
            put(303, "私信-首次打招呼礼物-金币不足");
            put(401, "功能-小游戏");
            put(501, "H5");
            put(601, "广告Banner");
            put(701, "短视频-大额礼物-剩余金币单价");
            put(801, "收费直播");
            put(802, "闪屏");
            put(803, "系统消息");
            put(804, "首冲弹窗或者背包首冲");
            put(108, "宝箱充值");
            put(901, "背包物品续费");
        }
    };
    /**
     * Set once by the static initializer and sent as "pay_root" ("1" or "0") with every tracer
     * event.
     */
    public static boolean isRooted;
    public String serverTransId;
    public String transId;
    public String orderId;
    public String cpayId;
    public String money;
    public String coins;
    public String currency;
    public String productId;
    /**
     * Current step number. Only 1 to 100 counts as active; 0 means no step is open, so finishStep
     * ignores the call.
     */
    public int step;
    public long beginTime;
    public long endTime;
    public long duration;
    public int errType;
    public String errDesc;
    public long extra1;
    public long extra2;
    public long extra3;
    public long extra4;
    public int channel;
    /**
     * Random UUID made by initSession. An empty value makes beginPayment and reportToTracer do
     * nothing.
     */
    String sessionId;
    /**
     * When true, the next setProductInfo call first reports and clears the pending stats, then
     * clears the flag so this happens only once.
     */
    boolean pendingReset;
    /**
     * Counts advanceStep calls in this session. resetStats leaves it alone, so it keeps rising
     * across steps and orders until initSession sets it back to 0.
     */
    int actionIndex;
    int srcType;
    String srcName;
    private boolean reportingEnabled;
    
    static {
        // A wrapper that is already installed is kept, so logging is not redirected a second time.
        // Otherwise every GPBillingLogger message goes to CMIMCore.writeLogContent.
        if (GPBillingLogger.wrapper == null) {
            GPBillingLogger.wrapper = new GPBillingLogger.GPBillingLoggerWrapper() {
                @Override
                public final void log(final String message) {
                    CMIMCore.writeLogContent(true, message);
                }
            };
        }
        GPBillingReporter.isRooted = false;
        // The flag becomes true if an su binary exists at either fixed system path; otherwise it
        // stays false.
        if (new File("/system/bin/su").exists()) {
            GPBillingReporter.isRooted = true;
        }
        else if (new File("/system/xbin/su").exists()) {
            GPBillingReporter.isRooted = true;
        }
    }
    
    /**
     * The second boolean is not read. initSession runs before the intent is read, so the intent's
     * source and launch time overwrite the cleared values rather than the reverse.
     */
    public GPBillingReporter(final Intent intent, final boolean ignored, final boolean pendingReset) {
        this.channel = 1;
        this.reportingEnabled = true;
        this.pendingReset = pendingReset;
        this.initSession();
        if (intent != null) {
            this.srcType = intent.getIntExtra("srcType", 0);
            this.srcName = intent.getStringExtra("srcName");
            // If the intent has no launch time, the time of construction is used instead.
            this.beginTime = intent.getLongExtra("launchBeginTime", System.currentTimeMillis());
        }
        else {
            this.srcType = 0;
            this.srcName = null;
            this.beginTime = System.currentTimeMillis();
        }
        // A null srcName falls back to the default label. For example, srcType 201 with no
        // "srcName" extra takes the label stored under key 201.
        if (this.srcType >= 0 && this.srcType < 100000) {
            if (this.srcName == null) {
                this.srcName = GPBillingReporter.sourceNames.get(this.srcType);
            }
        }
    }
    
    /**
     * srcType is always 0 here, so a null srcName resolves to the label stored under key 0.
     */
    public GPBillingReporter(final String srcName, final long beginTime, final boolean ignored, final boolean pendingReset) {
        this.channel = 1;
        this.reportingEnabled = true;
        this.pendingReset = pendingReset;
        this.initSession();
        this.srcType = 0;
        this.srcName = srcName;
        this.beginTime = beginTime;
        if (this.srcType >= 0 && this.srcType < 100000) {
            if (this.srcName == null) {
                this.srcName = GPBillingReporter.sourceNames.get(this.srcType);
            }
        }
    }
    
    public static void onPageDestroy() {
        GPBillingLogger.logInfo("GPB_REPORTER_ON_PAGE_DESTROY");
    }
    
    /**
     * The logged text shows the arguments as passed, so a name filled in from the default table
     * does not appear in the log line.
     */
    public final void setSource(final int srcType, final String srcName) {
        this.srcType = srcType;
        this.srcName = srcName;
        if (this.srcType >= 0 && this.srcType < 100000) {
            if (this.srcName == null) {
                this.srcName = GPBillingReporter.sourceNames.get(this.srcType);
            }
        }
        GPBillingLogger.logDebug("GPB_REFRESH_SOURCE(" + srcType + ":" + srcName + ")");
    }
    
    /**
     * Clears order fields and step stats, then starts a new session id with actionIndex at 0.
     * Callers set the source after this, because it nulls srcType and srcName.
     */
    private void initSession() {
        synchronized (this) {
            this.clearOrderIds();
            this.resetStats();
            this.srcType = 0;
            this.srcName = null;
            this.sessionId = UUID.randomUUID().toString();
            this.actionIndex = 0;
        }
    }
    
    /**
     * Replaces only the client-side order id. The other order ids, the product data and the step
     * stats are left as they are.
     */
    public final void refreshOrderId() {
        this.cpayId = UUID.randomUUID().toString();
        GPBillingLogger.logInfo("\u5237\u65b0\u672c\u5730\u8ba2\u5355ID:" + this.cpayId);
    }
    
    /**
     * Starts a purchase attempt and reports it right away as step 2. The attempt is closed with
     * success false, so errType is 0, and duration is roughly the time between advanceStep and
     * endStep. The int extra2 is widened to long. This does nothing when there is no session id.
     */
    public final void beginPayment(final String currentProductId, final String money, final String coins, final String currency, final long extra1, final int extra2, final String errorMessage) {
        if (TextUtils.isEmpty(this.sessionId)) {
            return;
        }
        this.resetStats();
        this.cpayId = null;
        this.orderId = null;
        this.serverTransId = null;
        this.transId = null;
        this.money = money;
        this.coins = coins;
        this.currency = currency;
        this.productId = currentProductId;
        // Runs after resetStats and sets a new cpayId. If pendingReset is still true, it also
        // reports the current, just-cleared stats before the order fields are filled.
        this.setProductInfo(currentProductId, money, coins, currency);
        this.advanceStep(2);
        this.endStep(false, extra1, extra2, 0L, 0L, errorMessage, null);
    }
    
    /**
     * Each call creates a fresh cpayId and clears the order, server and transaction ids, so ids
     * from an earlier order are never carried into the new one.
     */
    public final void setProductInfo(final String currentProductId, final String money, final String coins, final String currency) {
        if (this.pendingReset) {
            this.pendingReset = false;
            this.reportToTracer();
            this.resetStats();
        }
        this.cpayId = UUID.randomUUID().toString();
        this.orderId = null;
        this.serverTransId = null;
        this.transId = null;
        this.money = money;
        this.coins = coins;
        this.currency = currency;
        this.productId = currentProductId;
    }
    
    /**
     * Clears identity and price fields only. Step, timing and extras are kept, so a step that is
     * open can still be finished.
     */
    public final void clearOrderIds() {
        this.cpayId = null;
        this.orderId = null;
        this.serverTransId = null;
        this.transId = null;
        this.money = null;
        this.coins = null;
        this.currency = null;
        this.productId = null;
    }
    
    /**
     * Takes the lock of the static sourceNames map, which all instances share, not this instance's
     * lock as advanceStep uses. beginTime becomes 0 here, so a later finishStep returns without
     * reporting until advanceStep runs again.
     */
    public final void resetStats() {
        synchronized (GPBillingReporter.sourceNames) {
            this.step = 0;
            this.beginTime = 0L;
            this.endTime = 0L;
            this.duration = 0L;
            this.errType = 0;
            this.errDesc = null;
            // extra4 keeps its value and extra1 to extra3 are given that value. For example, with
            // extra4 = 7 all four fields read 7 afterwards, not 0.
            final long extra4 = this.extra4;
            this.extra3 = extra4;
            this.extra2 = extra4;
            this.extra1 = extra4;
        }
    }
    
    /**
     * Returns false and changes nothing for a step outside 1 to 100. Otherwise it opens the step
     * at the current time and clears end time, duration, result and error text.
     */
    public final boolean advanceStep(final int step) {
        if (step <= 0) {
            return false;
        }
        if (step >= 101) {
            return false;
        }
        synchronized (this) {
            this.step = step;
            ++this.actionIndex;
            this.beginTime = System.currentTimeMillis();
            this.endTime = 0L;
            this.duration = 0L;
            this.errType = 0;
            this.errDesc = null;
            // As in resetStats, extra1 to extra3 take the current extra4 and extra4 itself is
            // unchanged.
            final long extra4 = this.extra4;
            this.extra3 = extra4;
            this.extra2 = extra4;
            this.extra1 = extra4;
            return true;
        }
    }
    
    /**
     * Always reports and resets. Use finishStep with report set to false to record the result
     * without sending it.
     */
    public final void endStep(final boolean success, final long extra1, final long extra2, final long extra3, final long extra4, final String errorMessage, final String resultMessage) {
        this.finishStep(success, extra1, extra2, extra3, extra4, errorMessage, resultMessage, true);
    }
    
    /**
     * Returns silently when no valid step is open or the step has no start time. This is what
     * stops a second call after a report from sending a duplicate, because the reset cleared step
     * and beginTime.
     */
    public final void finishStep(final boolean success, final long extra1, final long extra2, final long extra3, final long extra4, final String errorMessage, final String resultMessage, final boolean report) {
        if (this.step <= 0) {
            return;
        }
        if (this.step >= 101) {
            return;
        }
        if (this.beginTime <= 0L) {
            return;
        }
        this.endTime = System.currentTimeMillis();
        // Duration is measured in wall-clock milliseconds. For example, a step begun at 1000 and
        // ended at 1250 gives a duration of 250.
        this.duration = this.endTime - this.beginTime;
        // errType 1 means success and 0 means failure. reportToTracer logs any value other than 1
        // at error level.
        if (success) {
            this.errType = 1;
        }
        else {
            this.errType = 0;
        }
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
        final JSONObject jsonObject = new JSONObject();
        // Empty messages are skipped. Passing "timeout" and "ok" gives errDesc
        // {"emsg":"timeout","rmsg":"ok"}.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            try {
                jsonObject.put("emsg", errorMessage);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (resultMessage != null && !resultMessage.isEmpty()) {
            try {
                jsonObject.put("rmsg", resultMessage);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        final Iterator<String> keys = jsonObject.keys();
        // errDesc is replaced only when at least one message was added. With neither message it
        // keeps its current value, which is null after advanceStep.
        if (keys != null && keys.hasNext()) {
            this.errDesc = jsonObject.toString();
        }
        // Resetting after the report means a later finishStep call is ignored until advanceStep
        // opens a new step.
        if (report) {
            this.reportToTracer();
            this.resetStats();
        }
    }
    
    /**
     * Returns -1 when there is no session id. It returns -2 when a product id is missing and the
     * step is not 1, 10 or 11, since only those steps may report without a product. It returns 0
     * when reporting is disabled or when both events were sent.
     */
    private int reportToTracer() {
        if (TextUtils.isEmpty(this.sessionId)) {
            return -1;
        }
        if (this.step != 10 && this.step != 11 && this.step != 1 && TextUtils.isEmpty(this.productId)) {
            return -2;
        }
        if (!this.reportingEnabled) {
            return 0;
        }
        String operator = null;
        // The operator stays null when the user is not logged in, and it is written out as the
        // text "null".
        if (AccountManager.getInstance().isLoggedIn()) {
            operator = AccountManager.getInstance().getUserId();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(" operator(" + operator + ")");
        sb.append(" channel(" + this.channel + ")");
        sb.append(" sessionid(" + this.sessionId + ")");
        sb.append(" step(" + this.step + ")");
        sb.append(" actidx(" + this.actionIndex + ")");
        sb.append(" srctype(" + this.srcType + ")");
        sb.append(" srcname(" + this.srcName + ")");
        sb.append(" money(" + this.money + ")");
        sb.append(" coins(" + this.coins + ")");
        sb.append(" currency(" + this.currency + ")");
        sb.append(" productid(" + this.productId + ")");
        sb.append(" cpayid(" + this.cpayId + ")");
        sb.append(" orderid(" + this.orderId + ")");
        sb.append(" stransid(" + this.serverTransId + ")");
        sb.append(" transid(" + this.transId + ")");
        sb.append(" begintime(" + this.beginTime + ")");
        sb.append(" endtime(" + this.endTime + ")");
        sb.append(" duration(" + this.duration + ")");
        sb.append(" errtype(" + this.errType + ")");
        sb.append(" errdesc(" + this.errDesc + ")");
        sb.append(" v1(" + this.extra1 + ")");
        sb.append(" v2(" + this.extra2 + ")");
        sb.append(" v3(" + this.extra3 + ")");
        sb.append(" v4(" + this.extra4 + ")");
        // Only successful steps are logged at debug level; every other errType value is logged as
        // an error.
        if (1 != this.errType) {
            GPBillingLogger.logError(sb.toString());
        }
        else {
            GPBillingLogger.logDebug(sb.toString());
        }
        String errDesc = null;
        // errDesc is URL-encoded only for the second event. If encoding throws, the raw JSON text
        // is used so the description is not lost.
        if (!TextUtils.isEmpty(this.errDesc)) {
            try {
                errDesc = URLEncoder.encode(this.errDesc, "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
            if (errDesc == null) {
                errDesc = this.errDesc;
            }
        }
        // The first event has every value turned into a string, so nulls appear as "null". It
        // carries the unencoded errDesc and is sent through the primary channel only.
        final DualTracerImpl kewlTracer = new DualTracerImpl("kewl_lm_payprocess").setPrimaryEnabled(true).setForceReport(false).setSecondEnabled(false);
        kewlTracer.reportSecond = false;
        final BaseTracer kewlOperator = kewlTracer.putString("pay_operator", String.valueOf(operator));
        final BaseTracer kewlStep = kewlOperator.putString("pay_step", "" + this.step);
        final BaseTracer kewlActIdx = kewlStep.putString("pay_actidx", "" + this.actionIndex);
        final BaseTracer kewlSrcType = kewlActIdx.putString("pay_srctype", "" + this.srcType);
        final BaseTracer kewlSrcName = kewlSrcType.putString("pay_srcname", "" + this.srcName);
        final BaseTracer kewlMoney = kewlSrcName.putString("pay_money", "" + this.money);
        final BaseTracer kewlCoins = kewlMoney.putString("pay_coins", "" + this.coins);
        final BaseTracer kewlCurrency = kewlCoins.putString("pay_currency", "" + this.currency);
        final BaseTracer kewlProductId = kewlCurrency.putString("pay_productid", "" + this.productId);
        final BaseTracer kewlSessionId = kewlProductId.putString("pay_sessionid", "" + this.sessionId);
        final BaseTracer kewlCpayId = kewlSessionId.putString("pay_cpayid", "" + this.cpayId);
        final BaseTracer kewlOrderId = kewlCpayId.putString("pay_orderid", "" + this.orderId);
        final BaseTracer kewlServerTransId = kewlOrderId.putString("pay_stransid", "" + this.serverTransId);
        final BaseTracer kewlTransId = kewlServerTransId.putString("pay_transid", "" + this.transId);
        final BaseTracer kewlBeginTime = kewlTransId.putString("pay_begintime", "" + this.beginTime);
        final BaseTracer kewlEndTime = kewlBeginTime.putString("pay_endtime", "" + this.endTime);
        final BaseTracer kewlDuration = kewlEndTime.putString("pay_duration", "" + this.duration);
        final BaseTracer kewlErrType = kewlDuration.putString("pay_errtype", "" + this.errType);
        final BaseTracer kewlErrDesc = kewlErrType.putString("pay_errdesc", "" + this.errDesc);
        final BaseTracer kewlExtra1 = kewlErrDesc.putString("pay_v1", "" + this.extra1);
        final BaseTracer kewlExtra2 = kewlExtra1.putString("pay_v2", "" + this.extra2);
        final BaseTracer kewlExtra3 = kewlExtra2.putString("pay_v3", "" + this.extra3);
        final BaseTracer kewlExtra4 = kewlExtra3.putString("pay_v4", "" + this.extra4);
        final BaseTracer kewlRoot = kewlExtra4.putString("pay_root", GPBillingReporter.isRooted ? "1" : "0");
        kewlRoot.putString("pay_channel", "" + this.channel).report();
        // The second event is sent through the secondary channel only. It keeps numbers as int or
        // long and carries the URL-encoded errDesc.
        final DualTracerImpl lmTracer = new DualTracerImpl("lm_payprocess").setPrimaryEnabled(false).setForceReport(false).setSecondEnabled(true);
        lmTracer.reportSecond = true;
        final BaseTracer lmOperator = lmTracer.putString("pay_operator", String.valueOf(operator));
        final BaseTracer lmSessionId = lmOperator.putString("pay_sessionid", this.sessionId);
        lmSessionId.put("pay_step", this.step);
        lmSessionId.put("pay_actidx", this.actionIndex);
        lmSessionId.put("pay_srctype", this.srcType);
        final BaseTracer lmSrcName = lmSessionId.putString("pay_srcname", this.srcName);
        final BaseTracer lmMoney = lmSrcName.putString("pay_money", this.money);
        final BaseTracer lmCoins = lmMoney.putString("pay_coins", this.coins);
        final BaseTracer lmCurrency = lmCoins.putString("pay_currency", this.currency);
        final BaseTracer lmProductId = lmCurrency.putString("pay_productid", this.productId);
        final BaseTracer lmCpayId = lmProductId.putString("pay_cpayid", this.cpayId);
        final BaseTracer lmOrderId = lmCpayId.putString("pay_orderid", this.orderId);
        final BaseTracer lmServerTransId = lmOrderId.putString("pay_stransid", this.serverTransId);
        final BaseTracer lmTransId = lmServerTransId.putString("pay_transid", this.transId);
        final BaseTracer lmBeginTime = lmTransId.putLong("pay_begintime", this.beginTime);
        final BaseTracer lmEndTime = lmBeginTime.putLong("pay_endtime", this.endTime);
        final BaseTracer lmDuration = lmEndTime.putLong("pay_duration", this.duration);
        lmDuration.put("pay_errtype", this.errType);
        final BaseTracer lmErrDesc = lmDuration.putString("pay_errdesc", String.valueOf(errDesc));
        final BaseTracer lmExtra1 = lmErrDesc.putLong("pay_v1", this.extra1);
        final BaseTracer lmExtra2 = lmExtra1.putLong("pay_v2", this.extra2);
        final BaseTracer lmExtra3 = lmExtra2.putLong("pay_v3", this.extra3);
        final BaseTracer lmExtra4 = lmExtra3.putLong("pay_v4", this.extra4);
        final BaseTracer lmRoot = lmExtra4.putString("pay_root", GPBillingReporter.isRooted ? "1" : "0");
        lmRoot.put("pay_channel", this.channel);
        lmRoot.report();
        return 0;
    }
    
    /**
     * Nothing is logged or reported unless productId, googleOrderId and googleOrderToken are all
     * non-empty. The log line is written before encoding, so it shows the raw token and payload.
     */
    public static void reportForceConsume(final int resultCode, final String productId, final long googleOrderTime, final String googleOrderId, String googleOrderPayload, String googleOrderToken, final String serverOrderId, final String transId) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        if (TextUtils.isEmpty(googleOrderId)) {
            return;
        }
        if (TextUtils.isEmpty(googleOrderToken)) {
            return;
        }
        String operator = null;
        if (AccountManager.getInstance().isLoggedIn()) {
            operator = AccountManager.getInstance().getUserId();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(" operator(" + operator + ")");
        sb.append(" rcode(" + resultCode + ")");
        sb.append(" productid(" + productId + ")");
        sb.append(" TID(" + transId + ")");
        sb.append(" svrOrderID(" + serverOrderId + ")");
        sb.append(" gpOrdertime(" + googleOrderTime + ")");
        sb.append(" gpOrderID(" + googleOrderId + ")");
        sb.append(" gpOrderToken(" + googleOrderToken + ")");
        sb.append(" gpOrderPayload(" + googleOrderPayload + ")");
        GPBillingLogger.logError(("FORCE_CONSUME" + sb.toString()).trim());
        String encodedToken;
        try {
            // If encoding fails, the raw token is reported instead of dropping the field.
            encodedToken = URLEncoder.encode(googleOrderToken, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            encodedToken = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            encodedToken = null;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            encodedToken = null;
        }
        if (encodedToken != null) {
            googleOrderToken = encodedToken;
        }
        // An empty payload is set to null, so the event field reads "null". A non-empty payload is
        // encoded, and it falls back to the raw text if encoding throws.
        if (!TextUtils.isEmpty(googleOrderPayload)) {
            String encodedPayload;
            try {
                encodedPayload = URLEncoder.encode(googleOrderPayload, "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                encodedPayload = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                encodedPayload = null;
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                encodedPayload = null;
            }
            if (encodedPayload != null) {
                googleOrderPayload = encodedPayload;
            }
        }
        else {
            googleOrderPayload = null;
        }
        // Sent through the secondary channel only. Every field is turned into a string, so null
        // ids appear as "null".
        final DualTracerImpl forceConsumeTracer = new DualTracerImpl("lm_pay_force_consume").setPrimaryEnabled(false).setForceReport(false).setSecondEnabled(true);
        forceConsumeTracer.reportSecond = true;
        final BaseTracer fcOperator = forceConsumeTracer.putString("pay_fc_operator", String.valueOf(operator));
        final BaseTracer fcResultCode = fcOperator.putString("pay_fc_rcode", String.valueOf(resultCode));
        final BaseTracer fcProductId = fcResultCode.putString("pay_fc_product_id", String.valueOf(productId));
        final BaseTracer fcOrderTime = fcProductId.putString("pay_fc_google_order_time", String.valueOf(googleOrderTime));
        final BaseTracer fcOrderToken = fcOrderTime.putString("pay_fc_google_order_token", String.valueOf(googleOrderToken));
        final BaseTracer fcOrderPayload = fcOrderToken.putString("pay_fc_google_order_payload", String.valueOf(googleOrderPayload));
        final BaseTracer fcOrderId = fcOrderPayload.putString("pay_fc_google_order_id", String.valueOf(googleOrderId));
        final BaseTracer fcServerOrderId = fcOrderId.putString("pay_fc_server_order_id", String.valueOf(serverOrderId));
        final BaseTracer fcTransId = fcServerOrderId.putString("pay_fc_transaction_id", String.valueOf(transId));
        fcTransId.report();
    }
    
    /**
     * Holds timing and result codes for the purchase screen's launch and its queries. load fills
     * only the source and launch fields; the query fields are set elsewhere.
     */
    public static class GPBillingUIDataContext
    {
        public int srcType;
        public String srcName;
        public long launchBegin;
        public long launchEnd;
        public long queryServerBegin;
        public long queryServerEnd;
        public long queryServerCode;
        public long querySdkBegin;
        public long querySdkEnd;
        public long querySdkCode;
        
        /**
         * Resets srcType, srcName, launchBegin and launchEnd before reading the intent, so a null
         * intent leaves zeros and nulls except for launchBegin. The query fields keep their
         * earlier values.
         */
        public final void load(final Intent intent) {
            this.srcType = 0;
            this.srcName = null;
            this.launchBegin = 0L;
            this.launchEnd = 0L;
            if (intent != null) {
                this.srcType = intent.getIntExtra("srcType", 0);
                this.srcName = intent.getStringExtra("srcName");
                this.launchBegin = intent.getLongExtra("launchBeginTime", System.currentTimeMillis());
                this.launchEnd = intent.getLongExtra("launchEndTime", 0L);
            }
            // A start time of zero or less from the intent is replaced with now; launchEnd may stay
            // 0.
            if (this.launchBegin <= 0L) {
                this.launchBegin = System.currentTimeMillis();
            }
        }
    }
}
