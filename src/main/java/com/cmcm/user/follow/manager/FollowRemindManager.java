/*
 * Shows a popup for a first-follow message over the current activity and hides it after five
 * seconds, as a lazily created singleton. All popup work runs in handleMessage on the main looper.
 * SHOW builds and places the popup when its checks pass, then schedules DISMISS. RESET, posted by
 * requestClear, dismisses the popup, drops pending messages and discards the singleton.
 */
package com.cmcm.user.follow.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.user.follow.view.FollowPopupWindow;
import com.torrovex.cmvideo.chat.msgcontent.UserFirstFollowMsgContent;

import java.util.ArrayList;
import java.util.List;

public class FollowRemindManager {
    private static FollowRemindManager instance;
    FollowPopupWindow popupWindow;
    private static final int SHOW = 1;
    private static final int RESET = 2;
    private static final int DISMISS = 3;
    /**
     * Turning this off only blocks new popups; one already showing stays until dismissed.
     */
    public boolean enabled = true;
    public List<String> candidates = new ArrayList<>();

    public static FollowRemindManager getInstance() {
        if (instance == null) {
            synchronized (FollowRemindManager.class) {
                if (instance == null) {
                    instance = new FollowRemindManager();
                }
            }
        }
        return instance;
    }

    public final boolean isPopupShowing() {
        FollowPopupWindow popup = popupWindow;
        return popup != null && popup.isPopupShowing();
    }

    private void dismissPopup() {
        FollowPopupWindow popup = popupWindow;
        if (popup != null) {
            popup.dismissPopup();
            popupWindow = null;
        }
    }

    /**
     * The index is Math.random() scaled by the size and truncated, so it falls in 0 to size-1;
     * with three candidates, 0.7 gives 2.1 and picks index 2.
     */
    public final String pickRandom() {
        if (candidates.size() == 0) {
            return "";
        }
        int index = (int) (Math.random() * candidates.size());
        return candidates.get(index);
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case RESET:
                    resetState();
                    break;
                case DISMISS:
                    dismissPopup();
                    break;
                case SHOW:
                    UserFirstFollowMsgContent content = (UserFirstFollowMsgContent) msg.obj;
                    // A SHOW arriving while a popup is visible is dropped, not queued.
                    if (popupWindow != null && popupWindow.isPopupShowing()) {
                        return;
                    }
                    if (!enabled) {
                        return;
                    }

                    Activity activity = ApplicationDelegate.getInstance().getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    // On an UpLiveActivity the popup appears only while its end page is showing.
                    if (activity instanceof UpLiveActivity &&
                            !((UpLiveActivity) activity).isEndPageShowing()) {
                        return;
                    }
                    if (!isActivityReady(activity)) {
                        return;
                    }
                    View root = activity.findViewById(android.R.id.content);
                    FollowRemindManager manager = FollowRemindManager.this;
                    String avatar = content.getUrl();
                    String name = content.getName();
                    String uid = content.getUid();
                    manager.popupWindow = new FollowPopupWindow(activity, avatar, name, uid);
                    FollowPopupWindow popup = manager.popupWindow;
                    int[] coordinates = new int[2];
                    root.getLocationOnScreen(coordinates);
                    // The y offset is the content view's top on screen, so the popup is placed
                    // relative to that view.
                    popup.popupWindow.showAtLocation(root, 48, 0, coordinates[1]);
                    // Clearing a pending DISMISS first gives every newly shown popup its full 5000
                    // ms.
                    removeMessages(DISMISS);
                    sendEmptyMessageDelayed(DISMISS, 5000L);
                    break;
            }
        }
    };

    public final void requestClear() {
        // Going through the handler runs the reset on the main thread, after messages already due.
        handler.sendEmptyMessage(RESET);
    }

    /**
     * Ready means not finishing or destroyed, with a window and a content view attached to it.
     */
    static boolean isActivityReady(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (activity.getWindow() == null) {
            return false;
        }
        View root = activity.findViewById(android.R.id.content);
        return root != null && root.isAttachedToWindow();
    }

    private void resetState() {
        dismissPopup();
        handler.removeCallbacksAndMessages(null);
        // Removing all messages also cancels the scheduled DISMISS; with instance null the next
        // getInstance makes a new manager, so enabled and candidates return to their defaults.
        instance = null;
    }
}
