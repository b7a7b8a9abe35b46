/*
 * Holds the integer constants used by the local message database and declares its native calls. It
 * also has one Java method, addLocalMessageToResults, which turns one row of column values into a
 * CMIMMsg and appends it to a list the caller passes in. That list is typed as Object, in the same
 * way that queryLocalHistoryMessage takes its localmsgs result holder.
 */
package com.cmcm.cmim;

import java.util.List;

/*
 * 数据库相关
 */

public final class CMIMDB {

    /* 消息状态标识 */
    public static final int CMIM_DBMESSAGE_STATE_FLAG_NONE = 0;
    /**
     * The state flags are separate bits, so they can be combined with OR; for example
     * ACKED|DISPATCHED gives 3, and NONE (0) sets no bit.
     */
    public static final int CMIM_DBMESSAGE_STATE_FLAG_ACKED = 1;
    public static final int CMIM_DBMESSAGE_STATE_FLAG_DISPATCHED = 2;
    public static final int CMIM_DBMESSAGE_STATE_FLAG_HANDLED = 4;

    /* CMIM会话类型 */
    public static final int CMAT_CMIM = 1;
    /**
     * The type ids CMAT_CMIM and CMAT_RCIM are int values, like the iCMATID argument that the
     * query and state methods take.
     */
    public static final int CMAT_RCIM = 2;

    /* CMIM会话分类 */
    public static final int CMIMDB_TYPE_ROOM = 1;
    /**
     * The categories run from 1 to 4, and no category uses 0.
     */
    public static final int CMIMDB_TYPE_GROUP = 2;
    public static final int CMIMDB_TYPE_PRIVATE = 3;
    public static final int CMIMDB_TYPE_SYSTEM = 4;
    
    /* 会话独立的数据信息 */
    public static final int CMA_DT_NONE = 0;
    public static final int CMA_DT_PRIVATE = 1;
    public static final int CMA_DT_SYSTEM = 2;
    public static final int CMA_DT_GROUP = 3;
    /**
     * MAX is one past the last real type (GROUP = 3), so the valid range is 0 to 3.
     */
    public static final int CMA_DT_MAX = 4;
	
    /* 初始化相关 */
    public static native int initialize(String sDBUTF8Path, String UsrLoginId);
    public static native void release();

    public static native int createRoomDB(String sDBUTF8Path);
    public static native int deleteRoomDB();

    public static native int initializeAdapterDB(String sDBUTF8Path);
    /**
     * Returns a long, which is the same width as the dbid values passed into
     * addLocalMessageToResults.
     */
    public static native long insertAdapterMessage(int iType, int iVersion, String strIdentifier, String content
        , String extends_msg, String fileid, long lOrder, long lState);
    
    // 将一条本地消息加入结果列表
    public static void addLocalMessageToResults(Object localmessages, long dbid, int adapter,
        int msgtype, int cmd, long primarykey, long pmsgid,
        long sendtime, long recvtime, long order, String strKey, String strValue,
    	byte[] content, byte[] conv, byte[] ext, byte[] apns, byte[] data) {
    	// A null list drops the row with no error. A non-null object that is not a List fails with
    	// ClassCastException at the add call.
    	if (localmessages == null) {
    		return;
    	}
    	// A new CMIMMsg is built and fully filled before it is added, so the list never holds a
    	// half-built entry.
    	CMIMMsg cmimmsg = new CMIMMsg();
    	cmimmsg.dbId = dbid;
    	cmimmsg.adapter = adapter;
    	cmimmsg.msgtype = msgtype;
    	cmimmsg.cmd = cmd;
    	cmimmsg.primarykey = primarykey;
    	cmimmsg.pmsgid = pmsgid;
    	// Some field names differ from the parameter names: sendtime goes into sendTime, content
    	// into contentBytes and data into dataBytes.
    	cmimmsg.sendTime = sendtime;
    	cmimmsg.recvtime = recvtime;
    	cmimmsg.order = order;
    	cmimmsg.strKey = strKey;
    	cmimmsg.strValue = strValue;
    	// The byte arrays are stored by reference, not copied, so later changes to the caller's
    	// arrays show up in the message.
    	cmimmsg.contentBytes = content;
    	cmimmsg.conv = conv;
    	cmimmsg.ext = ext;
    	cmimmsg.apns = apns;
    	cmimmsg.dataBytes = data;
    	
    	((List<CMIMMsg>) localmessages).add(cmimmsg);
    }

    public static native void handle();
    
    /* 和数据修改相关的功能 */
    // 查询消息
    public static native int queryLocalHistoryMessage(int iCMATID, 
    String sTo, String sFrom, long sStartTime, int iCount, boolean isByReceiveTime, Object localmsgs);
    
    /**
     * Rows are chosen by the conversation type, the sender uid and the target id.
     */
    public static native int deleteLocalHistoryMessage(int iCMATID, String sFromUID, String sToID);
    public static native int getReceiveMessageStateBySMsgID(int iCMATID, long lSMsgID);
    /**
     * The get and set calls address the same row by iCMATID and lSMsgID, so they must be given
     * matching values.
     */
    public static native int setReceiveMessageStateBySMsgID(int iCMATID, long lSMsgID, int iNewState);
    public static native int getReceiveSMsgIDCount(int iCMATID, long lSMsgID);
    public static native Object[] getLastReceiveMessageInfoByToid(int iCMATID, String sFromUID);
    public static native Object[] getLastReceivedWithOrderSequence(int iServerID);
}
