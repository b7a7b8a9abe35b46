/*
 * Stand-in for the database part of libcmim (com.cmcm.cmim.CMIMDB), as far as the receive path
 * calls it: the state each received message reached, and the cache of adapter messages, both kept
 * in memory for this process.
 */
package com.cmcm.cmim;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(CMIMDB.class)
public class ShadowCMIMDB {
    private static final Map<String, Integer> states = new HashMap<>();
    private static final List<Object[]> adapterMessages = new ArrayList<>();

    @Implementation
    protected static synchronized int setReceiveMessageStateBySMsgID(int iCMATID, long lSMsgID, int iNewState) {
        states.put(iCMATID + "/" + lSMsgID, iNewState);
        return 0;
    }

    /** Keeps the row and answers its id (from 1; 0 would mean the insert failed). */
    @Implementation
    protected static synchronized long insertAdapterMessage(int iType, int iVersion, String strIdentifier, String content,
                                                            String extends_msg, String fileid, long lOrder, long lState) {
        adapterMessages.add(new Object[]{iType, iVersion, strIdentifier, content, extends_msg, fileid, lOrder, lState});
        return adapterMessages.size();
    }
}
