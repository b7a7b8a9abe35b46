package com.cmcm.cmim;

import java.io.UnsupportedEncodingException;

/**
 * CMIM message entity.
 *
 */
public final class CMIMMsg {

    /**
     * Checks payload is null or not.
     *
     * @return true is empty, false is not empty.
     */
    public final boolean isPayloadEmpty() {
        // type starts at -1, so a message whose type was never set counts as empty whatever its
        // bytes.
        if (type < 0) {
            return true;
        }
        if (payloadBytes == null || payloadBytes.length <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Gets payload of CMIM message.
     *
     * @return string value of payload.
     */
    public final String getPayloadString() {
        // Returns null, not an empty string, when there are no bytes.
        if (payloadBytes == null || payloadBytes.length <= 0) {
            return null;
        }
        try {
            return new String(payloadBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks type is 20 or not.
     *
     * @return true valid, false invalid.
     */
    public final boolean isType20() {
        if (20 == type) {
            return true;
        }
        return false;
    }

    /**
     * Checks type 20 message has sender and payload.
     *
     * @return true valid, false invalid.
     */
    public final boolean hasValidType20Payload() {
        if (20 != type) {
            return false;
        }

        if (sender == null || sender.isEmpty()) {
            return false;
        }
        if (payloadBytes == null || payloadBytes.length <= 0) {
            return false;
        }

        // Conditions all hit.
        return true;
    }

    /**
     * Checks type is 10 or not.
     *
     * @return true valid, false invalid.
     */
    public final boolean isType10() {
        if (10 == type) {
            return true;
        }
        return false;
    }

    /**
     * Checks msg subtype, sender and payload.
     *
     * @return true valid, false invalid.
     */
    public final boolean hasValidSubTypeAndPayload() {
        // Valid subtypes are 0 to 3, the same range the type 10 and 11 factories accept.
        if (subType < 0 || subType > 3) {
            return false;
        }

        if (sender == null || sender.isEmpty()) {
            return false;
        }
        if (payloadBytes == null || payloadBytes.length <= 0) {
            return false;
        }

        // Conditions all hit.
        return true;
    }

    /**
     * Checks type is 11 or not.
     */
    public final boolean isType11() {
        if (11 == type) {
            return true;
        }
        return false;
    }

    /**
     * Checks msg subtype, sender and payload.
     *
     * @return true valid, false invalid.
     */
    public final boolean hasValidSubTypeAndPayloadAlt() {
        if (subType < 0 || subType > 3) {
            return false;
        }

        if (sender == null || sender.isEmpty()) {
            return false;
        }
        if (payloadBytes == null || payloadBytes.length <= 0) {
            return false;
        }

        // Conditions all hit.
        return true;
    }

    /**
     * Checks type is 40 or not.
     *
     * @return true valid, false invalid.
     */
    public final boolean isType40() {
        if (40 == type) {
            return true;
        }
        return false;
    }

    /**
     * Checks subtype is 0 or not.
     *
     * @return true valid, false invalid.
     */
    public final boolean isSubTypeZero() {
        if (subType == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks subtype is 1 or not.
     *
     * @return true valid, false invalid.
     */
    public final boolean isSubTypeOne() {
        if (1 == subType) {
            return true;
        }
        return false;
    }

    /**
     * Checks subtype is 2 or not.
     *
     * @return true valid, false invalid.
     */
    public final boolean isSubTypeTwo() {
        if (2 == subType) {
            return true;
        }
        return false;
    }

    /**
     * Checks subtype is 3 or not.
     *
     * @return true valid, false invalid.
     */
    public final boolean isSubTypeThree() {
        if (3 == subType) {
            return true;
        }
        return false;
    }

    /**
     * Update payload of CMIM message.
     *
     * @param value new value.
     */
    public final void setPayload(String value) {
        // Null or empty clears the payload; if encoding throws, the earlier payload is kept.
        if (value == null || value.isEmpty()) {
            payloadBytes = null;
            return;
        }

        try {
            payloadBytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing to be done.
        }
    }

    /**
     * Update content with content bytes.
     *
     * @param value content string.
     */
    private void setContent(String value) {
        // Unlike the other setters, null or empty leaves the existing content as it is.
        if (value == null || value.isEmpty()) {
            return;
        }

        try {
            contentBytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing to be done.
        }
    }

    /**
     * Get content of CMIM message.
     *
     * @return string value of content.
     */
    public final String getContent() {
        if (contentBytes == null || contentBytes.length <= 0) {
            return null;
        }
        try {
            return new String(contentBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Updates extra 2 with string.
     *
     * @param value string value.
     */
    private void setExtra2(String value) {
        if (value == null || value.length() <= 0) {
            extraBytes2 = null;
            return;
        }

        try {
            extraBytes2 = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
             // Nothing to be done.
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing to be done.
        }
    }

    /**
     * Updates byte 3 property.
     *
     * @param value new value.
     */
    private void setBytes3(String value) {
        if (value == null || value.isEmpty()) {
            bytes3 = null;
            return;
        }

        try {
            bytes3 = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing to be done.
        }
    }

    /**
     * Updates extra 1 with string.
     *
     * @param value string value.
     */
    private void setExtra1(String value) {
        if (value == null || value.isEmpty()) {
            extraBytes1 = null;
            return;
        }

        try {
            extraBytes1 = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing to be done.
        } catch (Throwable e) {
            e.printStackTrace();
            // Nothing to be done.
        }
    }

    /**
     * Create Type 20 message.
     *
     * @param sender  sender.
     * @param payload payload.
     * @param content content.
     *
     * @return new message.
     */
    public static CMIMMsg createType20Message(String sender, String payload, String content) {
        // All three values are required; any null or empty one returns null instead of a message.
        if (sender == null || sender.isEmpty()) {
            return null;
        } else if (payload == null || payload.isEmpty()) {
            return null;
        } else if (content == null || content.isEmpty()) {
            return null;
        }

        CMIMMsg msg = new CMIMMsg();
        msg.type = 20;
        // Type 20 messages always get subtype 80.
        msg.subType = 80;
        msg.sender = sender;
        msg.setPayload(payload);
        msg.setContent(content);

        return msg;
    }

    /**
     * Create Type 10 message.
     *
     * @param type     request sub type.
     * @param sender   sender.
     * @param payload  payload.
     * @param content  content.
     * @param bytes3   bytes3.
     * @param extra1   extra1.
     * @param extra2   extra2.
     * @param dataBytes data bytes.
     *
     * @return new message.
     */
    public static CMIMMsg createType10Message(int type, String sender, String payload, String content,
                                              String bytes3, String extra1, String extra2, byte[] dataBytes) {
        // Here type is the subtype, limited to 0..3; payload may be null or empty, content may
        // not.
        if (type < 0 || type > 3) {
            return null;
        } else if (sender == null || sender.isEmpty()) {
            return null;
        } else if (content == null || content.isEmpty()) {
            return null;
        }

        CMIMMsg msg = new CMIMMsg();
        msg.type = 10;
        msg.subType = type;
        msg.sender = sender;
        msg.setPayload(payload);
        msg.setContent(content);

        msg.setBytes3(bytes3);
        msg.setExtra1(extra1);
        msg.setExtra2(extra2);
        // The array is assigned directly, so later changes by the caller show up in the message.
        msg.dataBytes = dataBytes;

        return msg;
    }

    /**
     * Create Type 11 message.
     *
     * @param type    request sub type.
     * @param sender  sender.
     * @param payload payload.
     * @param content content.
     * @param bytes3  bytes3.
     * @param extra1  extra1.
     * @param extra2  extra2.
     * @param dataBytes data bytes.
     *
     * @return new message.
     */
    public static CMIMMsg createType11Message(int type, String sender, String payload, String content,
                                              String bytes3, String extra1, String extra2, byte[] dataBytes) {
        // Same rules as the type 10 factory; only the stored type differs.
        if (type < 0 || type > 3) {
            return null;
        } else if (sender == null || sender.isEmpty()) {
            return null;
        } else if (content == null || content.isEmpty()) {
            return null;
        }

        CMIMMsg msg = new CMIMMsg();
        msg.type = 11;
        msg.subType = type;
        msg.sender = sender;
        msg.setPayload(payload);
        msg.setContent(content);

        msg.setBytes3(bytes3);
        msg.setExtra1(extra1);
        msg.setExtra2(extra2);
        msg.dataBytes = dataBytes;

        return msg;
    }


    /**
     * Message database id.
     **/
    public long dbId = 0;

    /**
     * Server message id.
     **/
    public long smsgId = 0;

    /**
     * Message id.
     **/
    public long msgId = 0;

    /**
     * Message request type.
     **/
    public int type = -1;

    /**
     * Message request sub type.
     **/
    public int subType = -1;

    /**
     * Message send time.
     */
    public long sendTime = 0;

    /**
     * Start timestamp.
     */
    public long startTime = 0;

    /**
     * End timestamp.
     **/
    public long endTime = 0;

    /**
     * Message expire timestamp.
     **/
    public long expireTime = 0;

    public long long1 = 0;
    public long long2 = 0;

    // Message origin.
    public int origin = 0;

    public String text3 = null;
    public String text4 = null;

    public String text1 = null;
    public String text2 = null;

    public int int1 = 0;
    public int int2 = 0;

    public byte[] bytes3 = null;
    public byte[] extraBytes1 = null;
    public byte[] extraBytes2 = null;
    public byte[] dataBytes = null;

    // Message sender string.
    public String sender = null;
    public String extraText = null;

    // Content byte array, payload byte array.
    public byte[] contentBytes = null;
    public byte[] payloadBytes = null;
    public int flag = 0;

    public String fromId = null;
    public int broadcast = 0;
    public long iid = 0;
    public byte[] redirect = null;
    public byte[] media = null;
    public byte[] body = null;
    public byte[] sign = null;
    public long bagId = 0;
    public long sid = 0;
    public long msgIid = 0;
    public long time = 0;
    public long recvTime = 0;
    public int netMode = 0;
    public int flowControl = 0;
    public long uploadSize = 0;
    public long downloadSize = 0;
    public long expire = 0;
    public String response = null;
    public int adapter = 0;
    public int msgtype = 0;
    public int cmd = 0;
    public long primarykey = 0;
    public long pmsgid = 0;
    public long recvtime = 0;
    public long order = 0;
    public String strKey = null;
    public String strValue = null;
    public byte[] conv = null;
    public byte[] ext = null;
    public byte[] apns = null;
    public String localPath = null;
    public long timestamp = 0;
    public String messageType = null;
    public String conversationKey = null;
    public String uuid = null;
    public int dataType = 0;
    public int responseCode = 0;

    /**
     * A message without a type or without content bytes cannot be converted.
     */
    public final boolean isInvalid() {
        return type < 0 || contentBytes == null || contentBytes.length <= 0;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final void setMessageType(String value) {
        messageType = value;
    }
}
