package com.cmcm.cmim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CMIMMsgTest {

    @Test
    public void roomMessageNeedsRoomDataAndTypeName() {
        CMIMMsg msg = CMIMMsg.createType20Message("room1", "{\"t\":1}", "chat");
        assertEquals(20, msg.type);
        assertEquals(80, msg.subType);
        assertEquals("room1", msg.sender);
        assertEquals("{\"t\":1}", msg.getPayloadString());
        assertEquals("chat", msg.getContent());
        assertTrue(msg.hasValidType20Payload());

        assertNull(CMIMMsg.createType20Message("", "d", "chat"));
        assertNull(CMIMMsg.createType20Message("room1", "", "chat"));
        assertNull(CMIMMsg.createType20Message("room1", "d", null));
    }

    @Test
    public void privateAndGroupMessagesTakeSubTypesZeroToThree() {
        byte[] sub = {1, 2};
        CMIMMsg msg = CMIMMsg.createType10Message(3, "u9", null, "letter", "push", "pd", "ex", sub);
        assertTrue(msg.isType10());
        assertEquals(3, msg.subType);
        assertNull(msg.getPayloadString());
        assertTrue(msg.isPayloadEmpty());
        assertFalse(msg.hasValidSubTypeAndPayload());
        assertArrayEquals("push".getBytes(), msg.bytes3);
        assertArrayEquals("pd".getBytes(), msg.extraBytes1);
        assertArrayEquals("ex".getBytes(), msg.extraBytes2);
        assertArrayEquals(sub, msg.dataBytes);

        CMIMMsg group = CMIMMsg.createType11Message(0, "g1", "d", "letter", null, "", null, null);
        assertTrue(group.isType11());
        assertTrue(group.hasValidSubTypeAndPayloadAlt());
        assertNull(group.extraBytes1);

        assertNull(CMIMMsg.createType10Message(4, "u9", "d", "letter", null, null, null, null));
        assertNull(CMIMMsg.createType11Message(-1, "g1", "d", "letter", null, null, null, null));
        assertNull(CMIMMsg.createType10Message(0, "u9", "d", "", null, null, null, null));
    }
}
