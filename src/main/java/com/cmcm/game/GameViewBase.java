/*
 * Base for game views that listen for clicks and may hold a popup window. Its handler, on message
 * 5, dismisses that popup and clears any other queued message 5, but only while the delegate's
 * fragment reports a live activity.
 */
package com.cmcm.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.cmcm.user.fra.BaseFra;

public abstract class GameViewBase implements View.OnClickListener {

    public interface IGameViewDelegate {
        BaseFra getFragment();
    }

    private PopupWindow popupWindow;
    protected MyHandler handler;
    protected IGameViewDelegate delegate;

    public class MyHandler extends Handler {
        GameViewBase owner;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Uses the owner's delegate, popup and handler; with no delegate or no fragment,
                // nothing happens.
                case 5: {
                    IGameViewDelegate ownerDelegate = owner.delegate;
                    BaseFra fragment = ownerDelegate != null ? ownerDelegate.getFragment() : null;
                    if (fragment != null && fragment.isActivityAlive())
                    {
                        PopupWindow pw = owner.popupWindow;
                        if (pw != null) {
                            pw.dismiss();
                        }
                        if (owner.handler != null)
                        {
                            owner.handler.removeMessages(5);
                        }
                    }
                }
                break;
            }
        }
    }
}
