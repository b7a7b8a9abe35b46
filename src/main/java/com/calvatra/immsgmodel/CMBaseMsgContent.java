/*
 * Base for typed messages that go out wrapped in a priority layer message. sendMsgToChatRoom takes
 * the subclass's CMMessageTag value as the type and picks the High, Normal or Low layer by
 * priority. It then marks that layer as mine and posts it on the default EventBus.
 */
package com.calvatra.immsgmodel;

import de.greenrobot.event.EventBus;

/**
 * IM CM消息内容基类
 */
public abstract class CMBaseMsgContent extends BaseContent {


    protected static int PRIORITY_HIGH = 2;
    protected static int PRIORITY_WHITE_LIST = 1;
    protected static int PRIORITY_NORMAL = 3;
    protected static int PRIORITY_LOW = 4;
    /**
     * Must be set to true or false before sending; null makes getSendClass throw.
     */
    protected Boolean mIsMaster = null;
    private int mPriority = PRIORITY_HIGH;

    public CMBaseMsgContent() {

    }

    public CMBaseMsgContent(String content) {

    }

    public int getPriority() {
        return this.mPriority;
    }

    public void setPriority(int pPriority) {
        this.mPriority = pPriority;
    }

    public void sendMsgToChatRoom(String target) {
        EventBus.getDefault().post(getSendClass(target));
    }

    /**
     * Returns null when the class has no CMMessageTag. The target string becomes the layer's
     * content. This message's CommonData is not carried over: the layer starts with fresh data and
     * gets its level from setIsMine(true). White-list priority is accepted only when mIsMaster is
     * true.
     */
    private BaseLayerMsgContent getSendClass(String target) {
        CMMessageTag tag = this.getClass().getAnnotation(CMMessageTag.class);
        BaseLayerMsgContent layerMsg = null;
        if (tag != null) {
            String type = tag.value();
            if (mIsMaster == null) {
                throw new IllegalArgumentException("请确认消息是主播、还是观众发？？");
            }
            if (this.getPriority() == PRIORITY_WHITE_LIST && !mIsMaster) {
                throw new IllegalArgumentException("Client can not send PRIORITY_WHITE_LIST message");
            }
            layerMsg = getByPriority(this.getPriority(), type, target);
            layerMsg.setIsMine(true);
        }

        return layerMsg;
    }

    /**
     * Unknown priorities, including PRIORITY_WHITE_LIST, fall through to the high layer.
     */
    private BaseLayerMsgContent getByPriority(int priority, String type, String target) {
        if (priority == PRIORITY_HIGH) {
            return new HighLayerMsgContent(type, target);
        } else if (priority == PRIORITY_NORMAL) {
            return new NormalLayerMsgContent(type, target);
        } else if (priority == PRIORITY_LOW) {
            return new LowLayerMsgContent(type, target);
        } else {
            return new HighLayerMsgContent(type, target);
        }
    }


    @Override
    public double probabilityOfSend(final int condition) {
        return condition > 0 ? 0 : 1;
    }

    @Override
    public double probabilityOfShow(final int condition) {
        return condition > 0 ? 0 : 1;
    }

}
