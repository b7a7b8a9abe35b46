/*
 * Collects the message content classes the app uses and registers them in one pass during init.
 * There are three sources: Rong's text, image and voice classes, app classes added through
 * addMessageType (including the fixed CalvaTra list), and layer classes added through
 * addLayerMsgType. init runs the listener first, then fills the lists. It registers the added list
 * with RongIMClient and maps each layer class's CMMessageTag value to its String constructor.
 * Finally it hands the Rong and added lists to RCMsgBridger. newMessageContent later uses that map
 * to build a content object from a tag and a raw string. The private helpers add through
 * getInstance(), so their types land in the singleton's lists.
 */
package com.calvatra.imutil;

import com.calvatra.immsgmodel.BaseContent;
import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;
import com.calvatra.immsgmodel.ExpUpdateMsgContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.GiftsFallMsgContent;
import com.calvatra.immsgmodel.GuardinMsgContent;
import com.calvatra.immsgmodel.HighLayerMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveTipsMsgContent;
import com.calvatra.immsgmodel.LowLayerMsgContent;
import com.calvatra.immsgmodel.MonopolyDiceMsgContent;
import com.calvatra.immsgmodel.NormalLayerMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;
import com.calvatra.immsgmodel.WarAnimMsgContent;
import com.calvatra.immsgmodel.WhiteListLayerMsgContent;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IMCommon {
    //single-instance.
    private static IMCommon sInstance;
    /**
     * Monitor for the lazy creation in getInstance; it is separate from the data lock and the map
     * lock.
     */
    private static final Object sInstanceLock = new Object();

    /**
     * Static, so every instance shares it. It is written only while registering layer types and is
     * read and written while synchronized on the map itself.
     */
    private static HashMap<String, Constructor<? extends CMBaseMsgContent>> messageContentConstructorMap
            = new HashMap<String, Constructor<? extends CMBaseMsgContent>>();

    /**
     * Filled only by initCalvaTraBuiltinMessageTypes; isCalvaTraBuiltinMessageType reads it
     * without taking mDataLock.
     */
    private Set<Class<? extends MessageContent>> mCalvaTraBuiltinMessageTypes
            = new HashSet<Class<? extends MessageContent>>();
    /**
     * Guards the three lists below: additions take the write lock, and the passes that iterate or
     * copy them take the read lock.
     */
    private ReentrantReadWriteLock mDataLock = new ReentrantReadWriteLock();
    /**
     * Classes passed to RongIMClient.registerMessageType and to the bridge; the listener's custom
     * types and the CalvaTra built-ins both end up here.
     */
    private ArrayList<Class<? extends MessageContent>> mRegisteredMsgTypes;
    /**
     * Rong's own content classes; they are handed only to the bridge, never to
     * RongIMClient.registerMessageType.
     */
    private ArrayList<Class<? extends MessageContent>> mRongBuiltinMsgTypes;
    /**
     * Layer classes whose tag-to-constructor pairs go into messageContentConstructorMap during
     * init.
     */
    private ArrayList<Class<? extends CMBaseMsgContent>> mCMMsgTypes;
    /**
     * Set once the Rong registration pass actually runs, so a second init does not register the
     * same classes with RongIMClient again.
     */
    private boolean mHasRegisteredMessageTypesToRongSDK;

    /**
     * Public, so separate instances can exist; getInstance hands out one shared object.
     */
    public IMCommon() {
        mRegisteredMsgTypes = new ArrayList<Class<? extends MessageContent>>();
        mRongBuiltinMsgTypes = new ArrayList<Class<? extends MessageContent>>();
        mCMMsgTypes = new ArrayList<Class<? extends CMBaseMsgContent>>();
        mHasRegisteredMessageTypesToRongSDK = false;
    }

    /**
     * Every call synchronizes, even after the instance exists; the first caller creates it.
     */
    public static IMCommon getInstance() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new IMCommon();
            }
            return sInstance;
        }
    }

    /**
     * Runs first inside init, so types added here through addMessageType join the same
     * registration pass.
     */
    public interface OnInitListener{
        void onRegisterMessageType();
    }

    /**
     * Order matters. The listener adds its custom types first, so they are registered to Rong in
     * the same single pass as the built-in CalvaTra types. Layer constructors must be mapped before
     * the bridge sees the types.
     */
    public void init(OnInitListener onInitListener) {
        if (null != onInitListener) {
            onInitListener.onRegisterMessageType();
        }
        initRongyunBuiltinMessageTypes();
        initCalvaTraBuiltinMessageTypes();
        registerMessageTypesToRongSDK();
        registerLayerMessageTypes();
        registerMessageTypesToCMIMRongyunBridge();
    }

    /**
     * Null is ignored; a duplicate is kept as a second list entry and is registered twice by the
     * later passes.
     */
    public void addMessageType(Class<? extends MessageContent> msgType) {
        if (msgType != null) {
            mDataLock.writeLock().lock();
            mRegisteredMsgTypes.add(msgType);
            mDataLock.writeLock().unlock();
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry; after init it does not undo the
     * registration already made with Rong.
     */
    public void removeMessageType(Class<? extends MessageContent> msgType) {
        if (msgType != null) {
            mDataLock.writeLock().lock();
            mRegisteredMsgTypes.remove(msgType);
            mDataLock.writeLock().unlock();
        }
    }

    /**
     * Clears only the added list; Rong built-ins, layer classes and the constructor map are
     * untouched.
     */
    public void removeAllMessageTypes() {
        mDataLock.writeLock().lock();
        mRegisteredMsgTypes.clear();
        mDataLock.writeLock().unlock();
    }

    /**
     * Appends Rong built-ins first, then added types, without clearing the caller's collection; an
     * exception from addAll is swallowed so the read lock is still released.
     */
    public void getMessageTypes(Collection<Class<? extends MessageContent>> outMsgTypes) {
        if (outMsgTypes != null) {
            mDataLock.readLock().lock();
            try {
                outMsgTypes.addAll(mRongBuiltinMsgTypes);
                outMsgTypes.addAll(mRegisteredMsgTypes);
            } catch (Exception e) {
            }
            mDataLock.readLock().unlock();
        }
    }

    /**
     * Membership is by Class identity; a null class answers false.
     */
    public boolean isCalvaTraBuiltinMessageType(Class<? extends MessageContent> msgType) {
        if (msgType == null) {
            return false;
        } else {
            return mCalvaTraBuiltinMessageTypes.contains(msgType);
        }
    }

    /**
     * Returns null when no constructor is mapped for the tag (for example before init) or when
     * construction throws. Example: tag "T" mapped to Foo(String) yields new Foo(content).
     */
    public CMBaseMsgContent newMessageContent(String msgType, String content) {
        Constructor<? extends CMBaseMsgContent> c;
        // Only the lookup is locked; the reflective construction runs outside the map's monitor.
        synchronized (messageContentConstructorMap) {
            c = messageContentConstructorMap.get(msgType);
        }
        if (c == null) {
            return null;
        } else {
            CMBaseMsgContent result = null;
            try {
                result = c.newInstance(content);
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Reads Rong's MessageTag value; null class, no annotation or any Throwable all give null.
     */
    public static String getMessageTypeTag(Class<? extends MessageContent> msgType) {
        String tag = null;
        try {
            if (msgType == null) {
                tag = null;
            } else {
                if (!msgType.isAnnotationPresent(MessageTag.class)) {
                    tag = null;
                } else {
                    MessageTag t = msgType.getAnnotation(MessageTag.class);
                    if (t != null) {
                        tag = t.value();
                    }
                }
            }
        } catch (Throwable t) {
            tag = null;
        }
        return tag;
    }

    /**
     * Must be called before init, because the tag map is built only inside init from this list.
     */
    public void addLayerMsgType(Class<? extends CMBaseMsgContent> lMsType) {
        if (lMsType != null) {
            mDataLock.writeLock().lock();
            mCMMsgTypes.add(lMsType);
            mDataLock.writeLock().unlock();
        }
    }

    private void addRongBuiltInMessageType(Class<? extends MessageContent> msgType) {
        if (msgType != null) {
            mDataLock.writeLock().lock();
            mRongBuiltinMsgTypes.add(msgType);
            mDataLock.writeLock().unlock();
        }
    }
    /**
     * With an empty list the flag stays false, so a later init that has types can still register
     * them; one failing class is logged and the loop continues.
     */
    private void registerMessageTypesToRongSDK() {
        if (!mHasRegisteredMessageTypesToRongSDK) {
            if (mRegisteredMsgTypes.size() == 0) {
                return;
            }
            mHasRegisteredMessageTypesToRongSDK = true;
            mDataLock.readLock().lock();
            int n = mRegisteredMsgTypes.size();
            for (int i = 0; i < n; ++i) {
                try {
                    RongIMClient.registerMessageType(mRegisteredMsgTypes.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mDataLock.readLock().unlock();
        }
    }

    /**
     * No flag here: each init hands both lists to the bridge again, Rong built-ins first.
     */
    private void registerMessageTypesToCMIMRongyunBridge() {
        mDataLock.readLock().lock();
        int n = mRongBuiltinMsgTypes.size();
        for (int i = 0; i < n; ++i) {
            RCMsgBridger.registerMessageType(mRongBuiltinMsgTypes.get(i));
        }
        n = mRegisteredMsgTypes.size();
        for (int i = 0; i < n; ++i) {
            RCMsgBridger.registerMessageType(mRegisteredMsgTypes.get(i));
        }
        mDataLock.readLock().unlock();
    }

    /**
     * The try wraps the whole loop, so the first class that throws (for example one without a
     * String constructor) stops the classes after it.
     */
    private void registerLayerMessageTypes() {
        mDataLock.readLock().lock();
        try {
            for (int i = 0; i < mCMMsgTypes.size(); ++i) {
                registerMessageType(mCMMsgTypes.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDataLock.readLock().unlock();
    }

    /**
     * Classes without CMMessageTag are skipped; if two classes share a tag, the one registered
     * later replaces the earlier constructor.
     */
    private void registerMessageType(Class<? extends CMBaseMsgContent> mtype) throws Exception {
        Class<? extends CMBaseMsgContent> c = mtype;
        CMMessageTag tag = c.getAnnotation(CMMessageTag.class);
        if (tag != null) {
            String tagName = tag.value();
            Constructor<? extends CMBaseMsgContent> constructor = c.getDeclaredConstructor(new Class[]{String.class});
            synchronized (messageContentConstructorMap) {
                messageContentConstructorMap.put(tagName, constructor);
            }
        }
    }

    /**
     * Static, so it reaches the lists only through getInstance().
     */
    private static void initRongyunBuiltinMessageTypes() {
        IMCommon common = IMCommon.getInstance();
        common.addRongBuiltInMessageType(TextMessage.class);
        common.addRongBuiltInMessageType(ImageMessage.class);
        common.addRongBuiltInMessageType(VoiceMessage.class);

    }

    /**
     * Each type is added both to the registered list and to the built-in set. The list goes to
     * Rong; the set answers isCalvaTraBuiltinMessageType.
     */
    private void initCalvaTraBuiltinMessageTypes() {
        // List order becomes registration order with Rong: the four layer classes first, then the
        // other message kinds.
        List<Class<? extends MessageContent>> classes = new ArrayList<Class<? extends MessageContent>>();
        classes.add(WhiteListLayerMsgContent.class);
        classes.add(HighLayerMsgContent.class);
        classes.add(NormalLayerMsgContent.class);
        classes.add(LowLayerMsgContent.class);

        classes.add(GiftMsgContent.class);
        classes.add(GiftsFallMsgContent.class);
        classes.add(GuardinMsgContent.class);
        classes.add(JoinChatroomMsgContent.class);
        classes.add(LiveTipsMsgContent.class);
        classes.add(MonopolyDiceMsgContent.class);
        classes.add(StarMsgContent.class);
        classes.add(WarAnimMsgContent.class);
        classes.add(ExpUpdateMsgContent.class);

        IMCommon common = IMCommon.getInstance();
        for (int i = 0; i < classes.size(); ++i) {
            Class<? extends MessageContent> c = classes.get(i);
            if (c != null) {
                common.addMessageType(c);
                mCalvaTraBuiltinMessageTypes.add(c);
            }
        }
    }

    /**
     * Adds each object's runtime class to the Rong built-in list, so those classes reach the
     * bridge but not RongIMClient; several objects of one class add it several times.
     */
    private void initAddedMessageTypes(List<? extends BaseContent> vec) {
        if (vec == null || vec.size() <= 0) {
            return;
        }
        IMCommon common = IMCommon.getInstance();
        for (int i = 0; i < vec.size(); ++i) {
            BaseContent c = vec.get(i);
            if (c != null) {
                common.addRongBuiltInMessageType(c.getClass());
            }
        }
    }
}
