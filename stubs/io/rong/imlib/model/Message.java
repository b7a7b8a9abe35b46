// Stand-in for the RongCloud IM SDK (io.rong.imlib.model): one message of a conversation, with its body and state.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

public class Message {

    public enum MessageDirection {
        SEND(1),
        RECEIVE(2);

        private final int value;

        MessageDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MessageDirection setValue(int code) {
            return code == RECEIVE.value ? RECEIVE : SEND;
        }
    }

    public enum SentStatus {
        SENDING(10),
        FAILED(20),
        SENT(30),
        RECEIVED(40),
        READ(50),
        DESTROYED(60);

        private final int value;

        SentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SentStatus setValue(int code) {
            for (SentStatus status : values()) {
                if (status.value == code) {
                    return status;
                }
            }
            return SENDING;
        }
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private MessageDirection messageDirection;
    private String senderUserId;
    private SentStatus sentStatus;
    private long receivedTime;
    private long sentTime;
    private String objectName;
    private MessageContent content;
    private String extra;
    private String uId;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(type);
        message.setContent(content);
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    /** The type name of the body: the one its class's MessageTag gives, unless one was set. */
    public String getObjectName() {
        if (objectName == null && content != null) {
            MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
            if (tag != null) {
                return tag.value();
            }
        }
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    private long cmimServerMsgID;
    private long cmimServerSequence;

    public void setCMIMServerMsgID(long msgId) {
        this.cmimServerMsgID = msgId;
    }

    public void setCMIMServerSequence(long sequence) {
        this.cmimServerSequence = sequence;
    }
}
