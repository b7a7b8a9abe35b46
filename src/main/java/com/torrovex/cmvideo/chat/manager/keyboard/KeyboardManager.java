/*
 * Detects soft-keyboard show and hide by watching the height of keyboardView from a global layout
 * listener, and tells registered listeners of each change. The caller must set keyboardView and
 * attach layoutListener to its view tree observer, since this class does neither. The layout
 * listener and onLiveStateChanged share isKeyboardShowing, so a hide forced by a live-state change
 * resets the state the layout listener compares against. onLiveStateChanged and listener
 * registration insist on the main thread.
 */
package com.torrovex.cmvideo.chat.manager.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.cmcm.live.utils.DimenUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.manager.ILiveContext;
import com.torrovex.cmvideo.chat.manager.ILiveManager;
import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘管理
 *
 */
public class KeyboardManager extends ILiveManager implements IKeyboardManager {
    private static final String TAG = KeyboardManager.class.getName();

    private List<OnLiveKeyboardListener> listeners = new ArrayList<OnLiveKeyboardListener>();
    public View keyboardView;
    /**
     * Starts at 0, so the first layout pass only records a baseline height and never reports a
     * change.
     */
    private int lastViewHeight;
    public boolean isKeyboardShowing = false;

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            if (keyboardView == null) {
                return;
            }

            final int viewHeight = keyboardView.getHeight();
            if (viewHeight == lastViewHeight) {
                return;
            }
            // A change counts only if it exceeds a sixth of the screen height: on a 1920 px screen
            // k is 320, so a drop from 1800 to 1000 (diff 800) reports a show, while a 100 px
            // resize is ignored.
            if (lastViewHeight > 0) {
                final int k = DimenUtils.getScreenHeight() / 6;
                final int diff = Math.abs(viewHeight - lastViewHeight);
                // A shrinking view means the keyboard took space; a growing view means it went
                // away.
                final boolean isShow = viewHeight < lastViewHeight;
                // Comparing with the current state stops repeated notifications when several large
                // resizes go the same way.
                if (diff > k && isShow != isKeyboardShowing) {
                    isKeyboardShowing = isShow;
                    notifyKeyboardState(isKeyboardShowing);
                    new StringBuilder("OnGlobalLayoutListener, KeyboardShow : ").append(isKeyboardShowing);
                }
            }
            // Saved after every change, even small ones, so the next comparison is always against
            // the latest height.
            lastViewHeight = viewHeight;
        }
    };

    public KeyboardManager(ILiveContext context) {
        super(context);
    }

    @Override
    public final void onLiveStateChanged() {
        CommonsSDK.checkMainThread();

        new StringBuilder("closePopupPage, KeyboardShow : ").append(isKeyboardShowing);
        if (isKeyboardShowing) {
            // First try the window holding keyboardView; the result is true only if the input
            // method service reports that it hid the keyboard.
            boolean isSuccess = hideSoftInput(keyboardView != null ? keyboardView.getWindowToken() : null);
            if (!isSuccess) {
                // 遍历对话框，关闭软键盘
                if (liveContext != null) {
                    // Fallback: try the decor view of each open dialog in turn, stopping at the
                    // first one whose window actually hides the keyboard.
                    IDialogManager dialogManager = (IDialogManager) liveContext.getManager("MANAGER_DIALOG");
                    if (dialogManager != null) {
                        List<MemoryDialog> dialogs = dialogManager.getDialogs();
                        for (int i = 0; i < dialogs.size(); i++) {
                            Dialog dialog = dialogs.get(i);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                View hostView = window.getDecorView();
                                if (hostView != null) {
                                    isSuccess = hideSoftInput(hostView.getWindowToken());
                                    if (isSuccess) {
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // State is cleared and listeners told only after some hide call succeeded; otherwise
            // isKeyboardShowing stays true.
            if (isSuccess) {
                isKeyboardShowing = false;
                notifyKeyboardState(isKeyboardShowing);
            }
        }
    }

    public final void addOnLiveKeyboardListener(OnLiveKeyboardListener listener) {
        CommonsSDK.checkMainThread();
        // Duplicates are skipped, so each listener receives one callback per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeOnLiveKeyboardListener(OnLiveKeyboardListener listener) {
        CommonsSDK.checkMainThread();

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyKeyboardState(boolean keyboardShow) {
        if (listeners.size() == 0) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            if (keyboardShow) {
                listeners.get(i).onKeyboardShow();
            } else {
                listeners.get(i).onKeyboardHide();
            }
        }
    }

    /**
     * Returns false when the service is missing or the call throws, so callers treat those cases
     * as "not hidden".
     */
    private static boolean hideSoftInput(IBinder windowToken) {
        try {
            InputMethodManager imm = (InputMethodManager) ApplicationDelegate.getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                return imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
