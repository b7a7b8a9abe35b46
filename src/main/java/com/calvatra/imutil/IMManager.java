/*
 * Routes instant messages and connection or chat-room events to registered listeners, and picks
 * which IMDelegate the rest of the app talks to. Each ListenerManager subclass keeps a
 * lock-guarded set of listeners, copies it before each dispatch, and casts the untyped data
 * arguments for its own callback interface. MessageReceiveListenerManager splits incoming messages
 * three ways: open-content messages take a round trip through EventBus and reach only
 * OpenMessageReceiveListener instances, built-in types go to EventBus alone, and all others go
 * straight to the plain listeners. The static helpers forward to instance(), which falls back to a
 * delegate that does nothing and fails every callback.
 */
package com.calvatra.imutil;

import android.app.Application;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.calvatra.immsgmodel.BaseOpenContent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IMManager {

    /**
     * Completion callback for sends and chat-room calls; the fallback delegate only ever calls
     * onError, passing null for both the message and the error code.
     */
    public interface ActionCallback {
        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);

        void onProgress(int progress);
    }

    public interface MessageReceiveListener {
        void onMessageReceived(IMType imType, Message message);
    }

    /**
     * Receives IMType in data2 and the Message in data, and decides per content type whether
     * listeners are called directly or through EventBus.
     */
    public static class MessageReceiveListenerManager extends ListenerManager {
        /**
         * Counts callListener calls so only one call in ten builds the summary string.
         */
        private int mMsgCount = 0;
        private StringBuilder mSB = new StringBuilder();
        /**
         * Keyed by identity rather than equals, so two contents that compare equal can still each
         * map to their own Message.
         */
        private final Map<BaseOpenContent, Message> mPendingOpenMessages = new IdentityHashMap<>();

        public MessageReceiveListenerManager() {
            // Registration lets EventBus call onEventMainThread for every BaseOpenContent posted
            // anywhere through the default bus.
            EventBus.getDefault().register(this);
        }

        @Override
        protected boolean checkListener(Object listener) {
            return listener != null && listener instanceof MessageReceiveListener;
        }

        @Override
        protected void callListener(Object listener, Object data, Object data2, Object data3) {
            MessageReceiveListener msgReceiveListener = (MessageReceiveListener) listener;
            IMType imType = (IMType)data2;
            Message message = (Message)data;
            msgReceiveListener.onMessageReceived(imType, message);
            // The count is read before the increment, so calls 0, 10, 20 and so on build the
            // string, starting with the very first call.
            if (mMsgCount++ % 10 == 0) {
                mSB.setLength(0);
                mSB.append("onMessageReceived: IMType: ").append(imType).append(" senderUserId: ").append(message.getSenderUserId());
                mSB.append(" targetId: ").append(message.getTargetId());
                mSB.append(" MsgContentClass: ").append(message.getContent().getClass());
                mSB.append(" ConversationType: ").append(message.getConversationType().getName());
                mSB.append(" Extra: ").append(message.getExtra());
                mSB.append(" MessageId: ").append(message.getMessageId());
                mSB.append(" ObjectName: ").append(message.getObjectName());
                ApplicationDelegate.a(mSB.toString());
            }
        }

        @Override
        public void callListeners(Object data, Object data2, Object data3) {
            HashSet<Object> listeners = new HashSet<>();

            // The copy is made under the read lock so that listeners added or removed later cannot
            // change the loop below.
            mLock.readLock().lock();
            listeners.addAll(mListeners);
            mLock.readLock().unlock();

            // Data that is not a Message is dropped without any listener being called.
            if (data instanceof Message) {
                MessageContent content = ((Message)data).getContent();
                if (content instanceof BaseOpenContent) {
                    // The entry must exist before posting, because when the post happens on the
                    // main thread EventBus runs onEventMainThread inside post() and would
                    // otherwise find no Message.
                    synchronized (mPendingOpenMessages) {
                        mPendingOpenMessages.put((BaseOpenContent) content, (Message) data);
                    }
                    EventBus.getDefault().post(content);
                } else if (IMCommon.getInstance().isCalvaTraBuiltinMessageType(content.getClass())) {
                    //LiveMe内置的文本消息，通过EventBus机制通知订阅者，不通过聊天SDK通知
                    EventBus.getDefault().post(content);
                } else {
                    long beginTime = System.currentTimeMillis();
                    for (Object listener : listeners) {
                        //文本消息直接通知监听者，第三方消息通过EventBus机制间接通知监听者
                        if (!(listener instanceof OpenMessageReceiveListener)) {
                            callListener(listener, data, data2, data3);
                        }
                    }
                    long endTime = System.currentTimeMillis();
                }
            }
        }

        //对于第三方消息，通过订阅者的方法，分发出去
        @SuppressWarnings("unused")
        public void onEventMainThread(BaseOpenContent openContent) {
            // remove() both fetches and consumes the entry, so each posted content is delivered at
            // most once; a BaseOpenContent posted by other code has no entry and is ignored.
            Message message;
            synchronized (mPendingOpenMessages) {
                message = mPendingOpenMessages.remove(openContent);
            }
            if (message == null) {
                return;
            }
            HashSet<Object> listeners = new HashSet<>();

            mLock.readLock().lock();
            listeners.addAll(mListeners);
            mLock.readLock().unlock();

            long beginTime = System.currentTimeMillis();
            for (Object listener : listeners) {
                // Only open listeners get this message, which is the mirror image of the filter in
                // callListeners.
                if (listener instanceof OpenMessageReceiveListener) {
                    // The original Message carrying this content is passed as data, as callListener expects.
                    callListener(listener, message, IMType.CMIM, null);
                }
            }
            long endTime = System.currentTimeMillis();
        }
    }

    public interface ConnectListener {
        void onConnected();
    }

    public interface IChatRoomActionListener {
        void onChatRoomActionChanged(String roomId, boolean isJoin); //true表示加入了，false表示退出了
    }

    /**
     * data must be the room id String and data2 a non-null Boolean, since it is unboxed both for
     * the call and for the joined or quitted text.
     */
    public static class ChatRoomActionListenerManager extends ListenerManager {
        @Override
        protected boolean checkListener(Object listener) {
            return listener != null && listener instanceof IChatRoomActionListener;
        }

        @Override
        protected void callListener(Object listener, Object data, Object data2, Object data3) {
            IChatRoomActionListener connectListener = (IChatRoomActionListener) listener;
            String roomId = (String)data;
            Boolean bJoin = (Boolean)data2;
            connectListener.onChatRoomActionChanged(roomId, bJoin);
            ApplicationDelegate.a(String.format("onChatRoomActionChanged: %s : %s.", roomId, bJoin ? "joined" : "quitted"));
        }
    }

    public static class ConnectListenerManager extends ListenerManager {
        @Override
        protected boolean checkListener(Object listener) {
            return listener != null && listener instanceof ConnectListener;
        }

        @Override
        protected void callListener(Object listener, Object data, Object data2, Object data3) {
            // All three data arguments are ignored; every call simply reports a connection.
            ConnectListener connectListener = (ConnectListener) listener;
            connectListener.onConnected();
            ApplicationDelegate.a("onConnected");
        }
    }

    /**
     * Shared base for typed listener sets: add and remove go through checkListener, and dispatch
     * works on a copy taken under the read lock.
     */
    abstract static class ListenerManager {
        protected HashSet<Object> mListeners = new HashSet<>();
        protected ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

        /**
         * A private constructor means only classes nested in IMManager can extend this class.
         */
        private ListenerManager() {
        }

        protected abstract void callListener(Object listener, Object data, Object data2, Object data3);

        /**
         * Subclasses narrow this to their own listener interface, so add and remove silently
         * ignore objects of the wrong type.
         */
        protected boolean checkListener(Object listener) {
            return listener != null;
        }

        @SuppressWarnings("unchecked")
        public void add(final Object listener) {
            // A rejected listener returns before any locking, and adding the same listener twice
            // keeps one entry.
            if (!checkListener(listener)) {
                return;
            }

            mLock.writeLock().lock();
            if (!mListeners.contains(listener))
                mListeners.add(listener);
            mLock.writeLock().unlock();
        }

        /**
         * Removal is filtered the same way, so an object that add would refuse is never looked up.
         */
        public void remove(final Object listener) {
            if (!checkListener(listener)) {
                return;
            }

            mLock.writeLock().lock();
            mListeners.remove(listener);
            mLock.writeLock().unlock();
        }

        public void removeAll() {
            mLock.writeLock().lock();
            mListeners.clear();
            mLock.writeLock().unlock();
        }

        /**
         * The copied set goes into the Runnable, so listeners changed after this call do not
         * affect the pending dispatch; iteration order is whatever the HashSet gives.
         */
        public void callListeners(final Object data, final Object data2, final Object data3) {
            final HashSet<Object> listeners = new HashSet<>();

            mLock.readLock().lock();
            listeners.addAll(mListeners);
            mLock.readLock().unlock();

            MainThreadHandler.a(new Runnable() {
                @Override
                public void run() {
                    for (Object listener : listeners) {
                        callListener(listener, data, data2, data3);
                    }
                }
            });
        }
    }

    public enum IMType {
        CMIM
    }

    /**
     * Chooses the delegate on every call, so the no-op fallback is used only while
     * CMIMDelegate.getInstance() returns null.
     */
    public static IMDelegate instance(){
        IMDelegate imDelegate = CMIMDelegate.getInstance();
        if (imDelegate != null) {
            return imDelegate;
        } else {
            return sDefaultIMDelegate;
        }
    }

    public static void addMessageReceiveListener(MessageReceiveListener listener) {
        instance().addMessageReceiveListener(listener);
    }

    public static void removeMessageReceiveListener(MessageReceiveListener listener) {
        instance().removeMessageReceiveListener(listener);
    }

    /**
     * Uses the same registration path as plain listeners; only the OpenMessageReceiveListener type
     * changes how messages are routed to it.
     */
    public static void addOpenMessageReceiveListener(OpenMessageReceiveListener listener) {
        instance().addMessageReceiveListener(listener);
    }

    public static void removeOpenMessageReceiveListener(OpenMessageReceiveListener listener) {
        instance().removeMessageReceiveListener(listener);
    }

    public interface OpenMessageReceiveListener extends MessageReceiveListener {
    }

    /**
     * Fallback used when no real delegate exists: queries return false, listener and connect calls
     * do nothing, and every operation with a callback reports failure.
     */
    private static final IMDelegate sDefaultIMDelegate = new IMDelegate() {

        @Override
        public final boolean isConnected() {
            return false;
        }

        @Override
        public final void onUserLogin() {
        }

        @Override
        public final void onUserLogout() {

        }

        @Override
        public final boolean isAuthorized() {
            return false;
        }

        @Override
        public final void requestConnect(Object userId, Object sessionId, Object mode) {
        }

        @Override
        public final void addConnectListener(ConnectListener listener) {
        }

        @Override
        public final void removeConnectListener(ConnectListener listener) {
        }

        @Override
        public final void addMessageReceiveListener(MessageReceiveListener listener) {
        }

        @Override
        public final void removeMessageReceiveListener(MessageReceiveListener listener) {
        }

        @Override
        public final void sendMessage(Conversation.ConversationType type, String toUserId, MessageContent content, String pushTitle, String pushContent, ActionCallback callback) {
            errorCallback(callback);
        }

        @Override
        public final void createChatRoom(String roomId, ActionCallback callback) {
            errorCallback(callback);
        }

        @Override
        public final void joinChatRoom(String roomId, ActionCallback callback) {
            errorCallback(callback);
        }

        @Override
        public final void exitChatRoom(String userId, ActionCallback callback, boolean forced){
            errorCallback(callback);
        }

        @Override
        public final boolean isChatRoomEnabled() {
            return false;
        }

        @Override
        public final void init(Application application) {
        }

        @Override
        public final void addChatRoomActionListener(IChatRoomActionListener listener) {
        }

        @Override
        public final void removeChatRoomActionListener(IChatRoomActionListener listener) {
        }

        // A null callback is skipped; otherwise onError(null, null) is run from a Runnable given
        // to MainThreadHandler.b rather than inside the caller's stack.
        private void errorCallback(final ActionCallback callback) {
            if (callback == null) {
                return;
            }
            MainThreadHandler.b(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null);
                }
            });
        }
    };

    /**
     * Contract that instance() returns, either the real delegate or the fallback, so callers never
     * need a null check.
     */
    public interface IMDelegate {
        void init(Application application);
        //登录IM
        void onUserLogin();
        //退出IM
        void onUserLogout();
        //权限是否可以
        boolean isAuthorized();
        //是否已经连接
        boolean isConnected();
        /**
         * 重新连接IM
         */
        void requestConnect(Object userId, Object sessionId, Object mode);
        //可选，用于监听IM连接成功
        void addConnectListener(ConnectListener listener);
        void removeConnectListener(ConnectListener listener);
        //添加、移除推送消息接收监听
        void addMessageReceiveListener(MessageReceiveListener listener);
        void removeMessageReceiveListener(MessageReceiveListener listener);
        //发送消息
        void sendMessage(Conversation.ConversationType type, String toUserId, MessageContent content, String pushTitle, String pushContent, ActionCallback callback);
        //聊天室操作，包含创建、加入、退出
        void createChatRoom(String imRoomId, ActionCallback callback);
        void joinChatRoom(String imRoomId, ActionCallback callback);
        void exitChatRoom(String imRoomId, ActionCallback callback, boolean forced);
        //是否可以使用聊天室IM, true可以使用，false不可使用
        boolean isChatRoomEnabled();
        //添加、移除聊天室监听，可选，用于同步聊天室联通状态
        void addChatRoomActionListener(IChatRoomActionListener listener);
        void removeChatRoomActionListener(IChatRoomActionListener listener);
    }
}
