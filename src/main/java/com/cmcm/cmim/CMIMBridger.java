/*
 * Bridges the native IM core and the app. Static setters store app listeners in shared static
 * fields, and static callback methods take raw numbers, strings and byte arrays and turn them into
 * CMIMMsg objects, state records or listener calls. Send, chatroom and HTTP results carry a
 * CMIMSendMessageContext: each copies server ids into the context's msg and hands it to
 * performCallback, which fires the stored listener once, either on the calling thread or on the
 * main looper. Received messages have a filter hook and a handler path. The handler path builds a
 * CMIMMsg and either queues it on CMIMMessageDispatcher or dispatches it at once. Auth results
 * drive event listener calls and resets of CMIMCore.
 */
package com.cmcm.cmim;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.cmhttp.CMUrl;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class CMIMBridger {
	/**
	 * Compared against both ecode and ecode2 in onCMIMAuthCallback; there an ecode2 of 1 is
	 * checked before ecode is looked at.
	 */
	public final static int CMIM_AUTH_SUCCESSED = 0;
	public final static int CMIM_AUTH_TOKEN_EXPIRED = 1;
	
	// Report Listener
	private static CMIMReportListener mReportListener = null;
    /**
     * Receives the connection metrics built by reportConnectState and the message-state maps from
     * reportMessageState; neither is called while no listener is set.
     */
    public interface CMIMReportListener {
    	public abstract void onCMIMReportConnectState(CMIMReportConnState state_info);
    	public abstract void onCMIMReportMessageState(final Map<String, String> object);
    }
	public static void setReportListener(CMIMReportListener listener) {
		mReportListener = listener;
	}

    /**
     * Plain holder filled field by field from reportConnectState's arguments; a new instance is
     * made for each report.
     */
    public static class CMIMReportConnState {
        public long timestamp;
        public long conntype;
        public long connstate;
        public long nettype;
        public long netchangecount;
        public long netchangedelay;
        public long netchangetype;
        public String host;
        public String dnsip;
        public long port;
        public long parse_delay;
        public long connect_delay;
        public long send_delay;
        public long recv_delay;
        public long full_delay;
        public long report_number;
		public String localDns;
        
        public int wifiStrengths;
        public int mobileStrengths;
    }
	
	// Event Listener
	public static CMIMModuleEventListener mEventListener = null;
    public interface CMIMModuleEventListener {
    	public abstract void onQueryCMIMToken();
    	public abstract void onCMIMTokenExpired(final String tokenOld, final String tokenNew, final String uid);
    	public abstract void onCMIMAuthFailed(int ecode, int ecode2, String text, boolean isShouldReset);
    	public abstract void onCMIMAuthSuccessed(String txt_token, String txt_uid, long nl_expire);
    }
	public static void setEventListener(CMIMModuleEventListener listener) {
		mEventListener = listener;
	}

	// Receive Message Listener
	private static CMIMReceiveMessageListener mGlobalReceiveMessageListener = null;
	/**
	 * Used instead of the global listener for type 20 messages when set, but both receive paths
	 * first require the global listener to be non-null.
	 */
	private static CMIMReceiveMessageListener mChatroomReceiveMessageListener = null;
    public interface CMIMReceiveMessageListener {
    	/**
    	 * Its answer becomes the return value of onCMIMFilterReceiveMessage; pending_count is the
    	 * dispatcher's queued count at the moment of the call.
    	 */
    	public abstract boolean onCMIMReceiveMessageFilter(int type, int sub_type,
                                                           int isNUlly,
                                                           int needACK, String sessionId, String caid, String text, byte[] bxMedia,
                                                           int pending_count, int count_wait_fault, int count_wait_success, int countr_wait_failed);
    	public abstract int onCMIMReceiveMessageHandler(CMIMMsg msg, int count_wait_fault, int count_wait_success, int count_wait_failed, int count_wait_total);
    }
	public static void setGlobalReceiveMessageListener(CMIMReceiveMessageListener listener) {
		mGlobalReceiveMessageListener = listener;
	}
	public static void setChatroomReceiveMessageListener(CMIMReceiveMessageListener listener) {
		mChatroomReceiveMessageListener = listener;
	}

    // Upload Log Filter Listener
    public static interface CMIMUploadLogFilterListener {
        public Map<String, String> onCMIMUploadLogFilterFile(final String name);
        public Map<String, String> onCMIMUploadLogFilterDirectory(final String name);
    }
    public static CMIMUploadLogFilterListener mUploadLogFilterListener = null;
    public static void setUploadLogFilterListener(final CMIMUploadLogFilterListener listener) {
    	mUploadLogFilterListener = listener;
    }
    
    // Send Message Listener
    public static class CMIMSendMessageContext {
        /**
         * When true, performCallback posts the listener call to the main looper instead of calling
         * it on the reporting thread.
         */
        public boolean isRunOnUIThread = false;
        public boolean isHttpMessage = false;
        public String tid = null;
        /**
         * Cleared by performCallback just before the call, so one context fires its listener at
         * most once.
         */
        public CMIMSendMessageListener listener = null;
        /**
         * Passed back unchanged as the last argument of the listener call.
         */
        public Object context = null;
        /**
         * Updated in place with server ids, times and sizes by the send callbacks before the
         * listener sees it.
         */
        public CMIMMsg msg = null;
    }
    public static interface CMIMSendMessageListener {
        public void onCMIMSendMessageCallback(int ecode, String tid, final CMIMMsg msg, final Object context);
    }

    // Session Queries
    public static interface CMIMQuerySessionListListener {
    	public void onCMIMQuerySessionListCallback(int ecode, int unread_total, int fault, final JSONObject session_list);
    }
    public static interface CMIMQueryRemoteSessionListListener {
    	public void onCMIMQueryRemoteSessionListCallback(int ecode, int type, int fault, final List<CMIMMsg> msg_list);
    }
    public static interface CMIMQuerySessionMessageListener {
    	public void onCMIMQuerySessionMessageCallback(int ecode, int type_session, int type_request, final JSONObject msg);
    }
    public static interface CMIMQueryRemoteSessionMessageListener {
    	public void onCMIMQueryRemoteSessionListCallback(int ecode, int type_session, int type_request, final List<CMIMMsg> msg_list);
    }
    
    // CMIM Report Message State
    public static class CMIMReportMessageState {
    	public String url = null;
    	public String rname = null;
    	public long pid = 0;
    	public int rid = 0;
    	public long timestamp = 0; 		//时间戳
        /**
         * Set by the first report(); later report() calls return without logging again.
         */
        protected boolean isReported = false;

    	public int delay = 0;			//耗时
    	public int netchanged = 0;
    	public int ecode = 0;
    	public int rcode = 0;
    	public int begin_nettype = 0;
    	public int end_nettype = 10000;
    	/**
    	 * Keeps 10000 when begin() could not read network info or the network type was 0 or less;
    	 * end_strength likewise keeps 0.
    	 */
    	public int begin_strength = 10000;
    	public int end_strength = 0;
        public int estatus = 0;

    	/**
    	 * Leaves every field untouched when uri is null, empty or parses to an empty host;
    	 * timestamp then stays 0 and end() leaves delay at 0.
    	 */
    	public void begin(String name, String uri) {
    		if ( null == uri || uri.isEmpty() ) { return; }
    		CMUrl url_obj = new CMUrl(uri);
    		if( null != url_obj && !url_obj.isHostEmpty()){
    			rname = name;
    			url = url_obj.toUrlString();
    			rid = CMIMBaseHelper.getRequestId(url);
    			pid = CMIMCore.getCurrentPID();
    			timestamp = System.currentTimeMillis();
    			CMIMNetworkHelper.CMIMNetworkInfo network_info = CMIMNetworkHelper.getNetworkInfo(true);
    			begin_nettype = CMIMBaseHelper.getInstance().getNetworkType();
    			if( null != network_info && 0 < begin_nettype ){
    			    // Types 2 through 1999 read signalLevel, while type 1 and types 2000 and up
    			    // read rssi. For example, type 5 takes signalLevel and type 1 takes rssi.
    			    if ( 1 < begin_nettype && 2000 > begin_nettype ) {
    			        begin_strength = network_info.signalLevel;
    			    } else {
    			        begin_strength = network_info.rssi;
    			    }
    			}
    		}
    		
    	}

    	/**
    	 * Records the result codes, the milliseconds since begin(), and the end network type and
    	 * strength using the same type ranges as begin(); with isReport false the caller can call
    	 * report() later.
    	 */
    	public void end(int rcode0, int estatus0, int ecode0, boolean isReport) {
    		rcode = rcode0;
    		ecode = ecode0;
    		estatus = estatus0;
            if ( 0 != timestamp ) {
            	// Example: begin at 1000 ms and end at 1250 ms gives delay 250. The cast to int
            	// holds spans up to about 24.8 days.
            	delay = (int) (System.currentTimeMillis() - timestamp);
            }
            CMIMNetworkHelper.CMIMNetworkInfo network_info = CMIMNetworkHelper.getNetworkInfo(true);
			end_nettype = CMIMBaseHelper.getInstance().getNetworkType();
			if( null != network_info && 0 < end_nettype ){
			    if ( 1 < end_nettype && 2000 > end_nettype ) {
			        end_strength = network_info.signalLevel;
			    } else {
			        end_strength = network_info.rssi;
			    }
			}
            if ( isReport ) {
            	report();
            }
    	}

    	/**
    	 * Writes one log line such as CMIM_REPORT_MONITOR_STATE(7,URL) PID(123) DELAY(250)
    	 * ECODE(0) RCODE(200) STATUS(0) NETTYPE(1/1) STRENGTHS(-60/-58); the parenthesis opened by
    	 * the prefix is closed right after the url.
    	 */
    	public void report() {
            if ( isReported ) { return; }
            isReported = true;
            String message = rid + "," + url + ")";
            message += " PID(" + pid + ")";
            message += " DELAY(" + delay + ")";
            message += " ECODE(" + ecode + ")";
            message += " RCODE(" + rcode + ")";
            message += " STATUS(" + estatus + ")";
            message += " NETTYPE(" + begin_nettype + "/" + end_nettype + ")";
            message += " STRENGTHS(" + begin_strength + "/" + end_strength + ")";
            CMIMCore.writeLogContent(true, "CMIM_REPORT_MONITOR_STATE(" + message);
    	}
    }
    
	/**
	 * Returns a 20-slot array of lines like CMIM_INIT_MODEL followed by a value, covering time,
	 * locale, device, app and account. Slots 1 and 19 stay null, so consumers should skip null
	 * entries. App id, aid, uid and did print as null when the SDK has no config.
	 */
	public static Object[] getLogHeaderInfo() {
		String[] header_info = new String[20];
		
		String txt_aid = null;
		String txt_appid = null;
		String txt_uid = null;
		String txt_did = null;
		
		CMIMConfig config = CMIMSDK.getInstance().getConfig();
		if ( null != config ) {
			txt_appid = CMIMBaseHelper.getInstance().getAppId();
			CMIMBaseHelper.getInstance().getDeviceId();
            txt_uid = config.uid;
            txt_aid = config.aid;
            txt_did = config.did;
		}
		
		header_info[0] = "CMIM_INIT_UTC " + System.currentTimeMillis();
		header_info[2] = "CMIM_INIT_COUNTRY " + Locale.getDefault().getCountry();
		header_info[3] = "CMIM_INIT_DISPLAY_COUNTRY " + Locale.getDefault().getDisplayCountry();
		header_info[4] = "CMIM_INIT_ISO3_COUNTRY " + Locale.getDefault().getISO3Country();
		header_info[5] = "CMIM_INIT_LANGUAGE " + Locale.getDefault().getLanguage();
		header_info[6] = "CMIM_INIT_DISPLAY_LANGUAGE " + Locale.getDefault().getDisplayLanguage();
		header_info[7] = "CMIM_INIT_ISO3_LANGUAGE " + Locale.getDefault().getISO3Language();
		header_info[8] = "CMIM_INIT_MODEL " + android.os.Build.MODEL;
		header_info[9] = "CMIM_INIT_BRAND " + android.os.Build.BRAND;
		header_info[10] = "CMIM_INIT_OSVER " + android.os.Build.VERSION.RELEASE;
		header_info[11] = "CMIM_INIT_OSSDKVER " + android.os.Build.VERSION.SDK_INT;
		header_info[12] = "CMIM_INIT_APPVER " + CMIMBaseHelper.getInstance().getAppVersion();
		header_info[13] = "CMIM_INIT_APPVERCODE " + CMIMBaseHelper.getInstance().getAppVersionCode();
		header_info[14] = "CMIM_INIT_APPID " + txt_appid;
        header_info[15] = "CMIM_INIT_AID " + txt_aid;
		header_info[16] = "CMIM_INIT_UID " + txt_uid;
		header_info[17] = "CMIM_INIT_DID " + txt_did;
		header_info[18] = "CMIM_INIT_APPSIGN " + CMIMBaseHelper.getInstance().getAppSign();
		return header_info;
	}

	public static void onCMIMConnectCallback(boolean connected) {
	}
	
    /**
     * Returns early when no report listener is set, so no state object is built; otherwise it
     * copies every argument into a fresh CMIMReportConnState.
     */
    public static void reportConnectState(long timestamp, long conntype, long connstate, long nettype, long netchangecount, long netchangedelay, long netchangetype, String host, String dnsip, long port, long parse_delay, long connect_delay, long send_delay, long recv_delay, long full_delay, long report_number,
    			String localDns,int wifiStrengths,int mobileStrengths) {
		if ( null == mReportListener ) { return; }
		CMIMReportConnState state_info = new CMIMReportConnState();
		state_info.timestamp = timestamp;
        state_info.conntype = conntype;
        state_info.connstate = connstate;
        state_info.nettype = nettype;
        state_info.netchangecount = netchangecount;
        state_info.netchangedelay = netchangedelay;
        state_info.netchangetype = netchangetype;
        state_info.host = host;
        state_info.dnsip = dnsip;
        state_info.port = port;
        state_info.parse_delay = parse_delay;
        state_info.connect_delay = connect_delay;
        state_info.send_delay = send_delay;
        state_info.recv_delay = recv_delay;
        state_info.full_delay = full_delay;
        state_info.report_number = report_number;
		state_info.localDns = localDns;
		state_info.wifiStrengths = wifiStrengths;
		state_info.mobileStrengths = mobileStrengths;
		if ( null != mReportListener ) {
			mReportListener.onCMIMReportConnectState(state_info);
		}
	}

    /**
     * Parses a JSON string into a map and forwards it with its rurl entry removed. A null or empty
     * string, a null or empty map, or a missing SDK config each drop the report silently.
     */
    public static void reportMessageState(final String message) {
		if ( null == message || message.isEmpty() ) { return; }
		final Map<String, String> map = CMIMJsonHelper.jsonToMap(message);
		if ( null != map && !map.isEmpty() ) {
			if ( null == CMIMSDK.getInstance().getConfig() ) { return; }
			map.remove("rurl");
			if ( null != mReportListener ) {
				mReportListener.onCMIMReportMessageState(map);
			}
		}
	}

    /**
     * Calls the context's listener with ecode, tid, the context's msg and its user object; a null
     * context or a null listener means nothing happens.
     */
    private static void performCallback(final int ecode, final String tid, final String uid, final long ltid,
                                        final long ltime, final CMIMSendMessageContext context) {

        if ( null == context ) { return; }
        final CMIMSendMessageListener cb_listener = context.listener;
        if ( null == cb_listener ) { return; }
        final Object cb_context = context.context;
        // Clearing the listener before calling it makes a repeat callback for the same context
        // stop at the null check above.
        context.listener = null;
        if ( context.isRunOnUIThread ) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    if( !context.isHttpMessage ) {
                        cb_listener.onCMIMSendMessageCallback(ecode, tid, context.msg, cb_context);
                    }
                    else {
                        cb_listener.onCMIMSendMessageCallback(ecode, tid, context.msg, cb_context);
                    }

                }
            };
            // The Handler on the main looper runs the task later on the UI thread, so this method
            // returns before the listener has run.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(task);
        } else {
            cb_listener.onCMIMSendMessageCallback(ecode, tid, context.msg, cb_context);
        }
    }

    /**
     * Copies the server bagId, sid, message iid and receive time into the context's msg, then
     * reports with sessionId passed as the tid.
     */
    public static void onCMIMSendMessageCallback(final int ecode, int type, final String sessionId,
                                                 final String uid, final long bagId, final long sid, final long iid_msg,
                                                 final long ltime_sent, final long ltime_recv, final Object context) {
		// Returns with no callback when the context is null or its class is not assignable from
		// CMIMSendMessageContext.
		if ( null == context || !context.getClass().isAssignableFrom(CMIMSendMessageContext.class) ) {
			return;
		}
        CMIMSendMessageContext ctx = (CMIMSendMessageContext) context;
        if( null != ctx && null != ctx.msg ){
            ctx.msg.bagId = bagId;
            ctx.msg.sid = sid;
            ctx.msg.msgIid = iid_msg;
            ctx.msg.recvTime = ltime_recv;
        }
        performCallback(ecode, sessionId, uid, sid, ltime_sent, ctx);
	}

	/**
	 * Create, join and leave results share one path: the room id becomes the tid seen by the
	 * listener, and no msg fields are changed.
	 */
	public static void onCMIMCreateChatroomCallback(final int ecode, int type, final String roomId,
                                                       final String id, final Object context) {
		if ( null == context || !context.getClass().isAssignableFrom(CMIMSendMessageContext.class) ) {
			return;
		}
        performCallback(ecode, roomId, id, 0, 0, (CMIMSendMessageContext) context);
	}

	/**
	 * Same path as the create callback, with the room id as tid.
	 */
	public static void onCMIMJoinChatroomCallback(final int ecode, int type, final String roomId,
                                                     final String id, final Object context) {
		if ( null == context || !context.getClass().isAssignableFrom(CMIMSendMessageContext.class) ) {
			return;
		}
        performCallback(ecode, roomId, id, 0, 0, (CMIMSendMessageContext) context);
	}

	/**
	 * Same path as the create callback, with the room id as tid.
	 */
	public static void onCMIMLeaveChatroomCallback(final int ecode, int type, final String roomId,
                                                      final String id, final Object context) {
		if ( null == context || !context.getClass().isAssignableFrom(CMIMSendMessageContext.class) ) {
			return;
		}
        performCallback(ecode, roomId, id, 0, 0, (CMIMSendMessageContext) context);
	}

	/**
	 * Returns false without asking anyone when no global listener is set, or for type 40 with
	 * sub_type 100 or 101. Returns true without asking when text or media is empty. Otherwise it
	 * returns the chosen listener's answer.
	 */
	public static boolean onCMIMFilterReceiveMessage(int type, int sub_type, int flag,
                                                        int target_type, String id_session, String id_user_from, String text,
                                                        byte[] bx_media, int count_wait_fault, int count_wait_success, int count_wait_failed) {
        // Read once into a local so that the null check and the later call use the same listener
        // object.
        CMIMReceiveMessageListener listener = mGlobalReceiveMessageListener;
        if ( null == listener ) { return false; }

        // subtypes 100 and 101 of type 40 are never filtered here
        if ( 40 == type ) {
        	if ( 100 == sub_type ) {
        		return false;
        	}
        	if ( 101 == sub_type ) {
        		return false;
        	}
        }
        
        // 设置匹配对象
        if ( 20 == type ) {
        	// A null chatroom listener leaves the global listener in place for type 20.
        	CMIMReceiveMessageListener chatroom_listener = mChatroomReceiveMessageListener;
        	if ( null != chatroom_listener ) {
        		listener = chatroom_listener;
        	}
        }
        
        if ( null == text || text.isEmpty() || null == bx_media || 0 >= bx_media.length ) { return true; }
        // pending_count is the dispatcher's queued count taken now; the three wait counters pass
        // through unchanged.
        boolean isNotMatched = listener.onCMIMReceiveMessageFilter(type, sub_type, flag, target_type, id_session, id_user_from, text, bx_media,
        		CMIMMessageDispatcher.getInstance().getQueuedCount(), count_wait_fault, count_wait_success, count_wait_failed);
        return isNotMatched;
	}
	
	/**
	 * Returns 0 after a direct dispatch, a successful enqueue or an unknown type, which is only
	 * logged. Returns -100 when there is no global listener. For type 20 it returns -104 with no
	 * config, -101 for an empty own uid, -102 for a message sent from the own uid and -103 when
	 * auth is not ready. Inner failures are shifted by 10000, so -2 becomes -10002 and -3 becomes
	 * -10003.
	 */
	public static int onCMIMMessageReceived(int isBroadcast, long iid, int type, int sub_type,
                                               String idFrom, String idTarget, byte[] bidRedirect, byte[] bx_media,
                                               byte[] bx_body, byte[] bx_sign, byte[] bx_data, long bagId, long sid, long iid_msg,
                                               long ltime, long ltime_recv, int queue, int count_wait_fault, int count_wait_success) {
        int result = 0;
        // The do/while(false) lets each check break straight to the return; breaks taken before
        // the inner block skip the 10000 shift.
        do {
            CMIMReceiveMessageListener listener = mGlobalReceiveMessageListener;
            if ( null == listener ) {
                result = -100;
                break;
            }

            //首先构造正确的数据结构-CMIMMsg
            CMIMMsg msg = new CMIMMsg();
            msg.broadcast = isBroadcast;
            msg.iid = iid;
            msg.type = type;
            msg.subType = sub_type;
            msg.fromId = idFrom;
            msg.sender = idTarget;
            msg.redirect = bidRedirect;
            msg.media = bx_media;
            msg.body = bx_body;
            msg.sign = bx_sign;
            msg.dataBytes = bx_data;
            msg.bagId = bagId;
            msg.sid = sid;
            msg.msgIid = iid_msg;
            msg.time = ltime;
            msg.recvTime = ltime_recv;
            // The media is the message's content (its JSON, as the filter gets it) and the body its
            // type name: the receive path reads them as the content and the message type.
            msg.contentBytes = bx_media;
            // A null body gives a null message type; otherwise the body bytes are read as UTF-8.
            msg.setMessageType(null == bx_body ? null : new String(bx_body, StandardCharsets.UTF_8));

			String txt_data = null;

            // Type 20 prefers the chatroom listener and falls back to the global one.
            if ( msg.isType20() ) {
                listener = mChatroomReceiveMessageListener;
                if ( null == listener ) {
                    listener = mGlobalReceiveMessageListener;
                }

                final CMIMConfig config = CMIMSDK.getInstance().getConfig();
                if ( null == config ) {
                    result = -104;
                    break;
                }

                //判断一下id从而决定是否要丢弃该条消息
                final String user_id = config.uid;
                if ( null == user_id || user_id.isEmpty() ) {
                    result = -101;
                    break;
                }
                // String.valueOf turns a null idFrom into the text null, so this comparison cannot
                // throw.
                if ( user_id.contentEquals(String.valueOf(idFrom)) ) {
                    result = -102;
                    break;
                }
                if ( !config.isAuthReady() ) {
                    result = -103;
                    break;
                }
            }
            else if ( msg.isType10() || msg.isType11() || msg.isType40() ) {
                // known message types are dispatched below
            }
            //未知的消息类型
            else {
                // A null media array throws inside the try and is caught there, leaving txt_data
                // null for the log line.
                try { txt_data = new String(bx_media, "UTF-8"); } 
                catch (UnsupportedEncodingException ex) { ex.printStackTrace(); } 
                catch (Exception ex) { ex.printStackTrace(); } 
                catch (Throwable ex) { ex.printStackTrace(); }
                CMIMCore.writeLogContent(true, "CMIM_BRIDGER_DISPATCH_UNKNOW_MESSAGE" + "(" + idFrom + ","  + idTarget + ")" + "(" + bagId + "," + sid + "," + iid_msg + "," + txt_data + ")");
                // Unknown types leave result at 0 and reach no listener.
                break;
            }

            CMIMMessageDispatcher dispatcher = CMIMMessageDispatcher.getInstance();
            do {
                if ( null == listener ) {
                    result = -2;
                }
                else if ( dispatcher.isRunning() || dispatcher.getQueuedCount() > 0 ) {
                    CMIMMessageDispatcher.CMIMDispatcherData data = new CMIMMessageDispatcher.CMIMDispatcherData();
                    data.message = msg;
                    data.param1 = queue;
                    data.param2 = count_wait_fault;
                    data.param3 = count_wait_success;
                    data.listener = listener;
                    // enqueue returns 0 on success; any other value sets -3.
                    boolean isSuccessed = dispatcher.enqueue(data) == 0 ? true : false;
                    if ( !isSuccessed ) {
                        result = -3;
                    } //添加消息失败
                } else {
                    dispatcher.dispatchMessage(msg, queue, count_wait_fault, count_wait_success, listener);
                }
            } while (false);
            if ( 0 != result ) { result -= 10000; }
        } while (false);

		return result;
    }

    /**
     * Handles an auth result. An ecode2 of 1 wins over ecode: the core clears part of its cache,
     * drops and reapplies the server config and disconnects, with no listener call. Otherwise
     * ecode 0 reports success and stores a positive expiry. ecode 1 reports a failure that should
     * reset, and then fully resets the core. Any other code reports a plain failure and
     * disconnects.
     */
    public static void onCMIMAuthCallback(int ecode, int ecode2, final String text, final String uid, long nl_expire) {
        do {
            CMIMSDK.getInstance().getConfig();

            if ( CMIM_AUTH_TOKEN_EXPIRED == ecode2 ) {
                CMIMCore.writeLogContent(true, "CMIM_AUTH_NEED_REFRESH_CONFIG(" + ecode2 + ")");
                // These four flags differ from the ecode 1 path below, which passes true for all
                // of them.
                CMIMCore.clearCache(false, true, true, false);
                CMIMCore.setCMIMServerConfig(null);
                CMIMCore.applyCMIMServerConfig();
                CMIMCore.disconnect(false);
                break;
            }
            CMIMModuleEventListener listener = mEventListener;
            if ( CMIM_AUTH_SUCCESSED == ecode ) {
                if ( null != listener ) {
                    listener.onCMIMAuthSuccessed(text, uid, nl_expire);
                }
                if ( 0 < nl_expire ) {
                    // The long expiry is narrowed to int; a zero or negative value keeps the
                    // previous authExpire.
                    CMIMSDK.getInstance().config.authExpire = (int) nl_expire;
                }
            } else if ( CMIM_AUTH_TOKEN_EXPIRED == ecode ) {
                if ( null != listener ) {
                    listener.onCMIMAuthFailed(ecode, 0, text, true);
                }
                //需要刷新配置
                CMIMCore.clearCache(true, true, true, true);
                CMIMCore.setCMIMServerConfig(null);
                CMIMCore.applyCMIMServerConfig();
                CMIMCore.disconnect(false);
                CMIMCore.reset(false, true, true);
            } else {
                if ( null != listener ) {
                    listener.onCMIMAuthFailed(ecode, 0, text, false);
                }
                CMIMCore.disconnect(false);
            }
        } while (false);
    }
	
    /**
     * Copies network mode, flow control, ids, sizes, expiry and receive time into the context's
     * msg and decodes the response before the callback, which gets a null tid.
     */
    public static void onCMIMSendHttpMessageCallback(int ecode, int type, final int flowcontrol, final int mode_net,
                                                     final long bagId, final long sid, final long iid_msg, final long ltime_sent,
                                                     final long ltime_recv, final long size_upload, final long size_download, final long expire,
                                                     final byte[] bx_response, final Object context) {

        if ( null == context || !context.getClass().isAssignableFrom(CMIMSendMessageContext.class) ) {
            return;
        }

        CMIMSendMessageContext ctx = (CMIMSendMessageContext) context;
        if( null != ctx && null != ctx.msg ){
            ctx.msg.netMode = mode_net;
            ctx.msg.flowControl = flowcontrol;
            ctx.msg.bagId = bagId;
            ctx.msg.sid = sid;
            ctx.msg.recvTime = ltime_recv;
            ctx.msg.uploadSize = size_upload;
            ctx.msg.downloadSize = size_download;
            ctx.msg.expire = expire;
            ctx.msg.msgIid = iid_msg;
            if ( null != bx_response && 0 < bx_response.length ) {
                // A decoding failure replaces ecode with -9901, -9902 or -9903 by exception kind,
                // so the listener sees a failure code. A null or empty response leaves
                // msg.response as it was.
                try { ctx.msg.response = new String(bx_response, "UTF-8"); }
                catch (UnsupportedEncodingException ex) { ecode = -9901; ex.printStackTrace(); }
                catch (Exception ex) { ecode = -9902; ex.printStackTrace(); }
                catch (Throwable ex) { ecode = -9903; ex.printStackTrace(); }
            }
        }

        performCallback(ecode, null, null, sid, ltime_sent, (CMIMSendMessageContext) context);
	}
}
