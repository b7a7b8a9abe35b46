/*
 * Bundles the views, chat SDK and operation listener that a notice board list works with. The
 * constructor stores the three view stubs, the frame layout, the SDK and the listener. Every other
 * public field starts null, empty or false and is left for other code to set.
 */
package com.cmcm.game.notice;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.ChatFraSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoticeBoardListManager {

    public List<NoticeBoardManager> noticeBoardManagers = new ArrayList<NoticeBoardManager>();
    public ViewStub boardStub = null;
    public ViewGroup boardContainer = null;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public VideoDataInfo videoInfo = null;
    public ChatFraSdk chatSdk = null;
    public AtomicBoolean busy = new AtomicBoolean(false);
    public NoticeBoardManager.OnOperationListener operationListener = null;

    public ViewStub secondaryStub = null;
    public ViewStub tertiaryStub = null;
    public View overlayView = null;
    public View otherView = null;
    public FrameLayout frameLayout = null;

    public NoticeBoardListManager(FrameLayout frameLayout, ViewStub stub, ViewStub secondaryStub, ViewStub tertiaryStub, ChatFraSdk sdk, NoticeBoardManager.OnOperationListener operationListener) {
        this.boardStub = stub;
        this.chatSdk = sdk;
        this.operationListener = operationListener;
        this.secondaryStub = secondaryStub;
        this.tertiaryStub = tertiaryStub;
        this.frameLayout = frameLayout;
    }
}
