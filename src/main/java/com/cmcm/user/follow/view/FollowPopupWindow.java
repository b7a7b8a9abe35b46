/*
 * Builds a 58dp-high, full-width popup showing a user's avatar and name with a confirm text, but
 * leaves showing it to the caller through the public popupWindow. A tap on the confirm text
 * notifies the client listener, dismisses the popup and logs act 2. Creating the popup logs act 1,
 * and both events use the same event name. Touches on the content go to a gesture detector, so an
 * upward fling also dismisses it. dismissPopup clears both the popup and the activity fields, so
 * each instance can be shown only once.
 */
package com.cmcm.user.follow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;

public class FollowPopupWindow implements GestureDetector.OnGestureListener, View.OnTouchListener{

    private Activity activity;

    public PopupWindow popupWindow;

    /**
     * Inflated from the application context in the field initializer, before the constructor body
     * runs, so the views below already exist when listeners are attached.
     */
    private View contentView = ((LayoutInflater)ApplicationDelegate.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup_follow, null);
    private RoundImageView headImage = (RoundImageView) contentView.findViewById(R.id.img_head);
    private TextView nameText = (TextView)contentView.findViewById(R.id.txt_name);
    private TextView okText = (TextView)contentView.findViewById(R.id.txt_ok);
    private GestureDetector gestureDetector;

    public FollowPopupWindow(Activity activity, final String imgUrl, String name, final String userId) {
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity ApplicationDelegate reports as current, not the one passed to
                // the constructor.
                Activity activity = ApplicationDelegate.getInstance().getCurrentActivity();
                CalvaTraClient.getInstance().clientListener.onFollowClick(activity);
                dismissPopup();

                // Reads the follower id from getCurrentAccount().userId, while the creation event
                // reads getUserId().
                BaseTracer baseTracer = DualTracerImpl.create("kewl_followed_act").putString("userid2", userId).putString("f_userid", AccountManager.getInstance().getCurrentAccount().userId);
                baseTracer.put("act", 2);
                baseTracer.report();
            }
        });

        // The empty listener makes the content clickable, so taps on it are consumed here.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        headImage.displayImage(imgUrl, R.drawable.default_icon);
        nameText.setText(name);
        contentView.setOnTouchListener(this);
        BaseTracer baseTracer = DualTracerImpl.create("kewl_followed_act").putString("userid2", userId).putString("f_userid", AccountManager.getInstance().getUserId());
        baseTracer.put("act", 1);
        baseTracer.report();

        this.activity = activity;

        gestureDetector = new GestureDetector(this);
        // Created as focusable, then switched to non-focusable further down.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(58.0F), true);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setFocusable(false);
        this.popupWindow.update();
    }

    /**
     * The popup is dismissed only while the activity is neither finishing nor destroyed, and
     * dismiss errors are swallowed. Both fields are nulled in every case, so isPopupShowing
     * returns false afterwards and later calls do nothing.
     */
    public final void dismissPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                try {
                    this.popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.popupWindow = null;
        this.activity = null;
    }

    public final boolean isPopupShowing() {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // The deltas run from the gesture's start to its end. For example, dx 20 and dy -90 means
        // the movement is mostly vertical and more than 70px upward, so the popup is dismissed; dy
        // -60 falls short and the fling is ignored.
        float x = motionEvent1.getX() - motionEvent.getX();
        float y = motionEvent1.getY() - motionEvent.getY();
        // an upward swipe dismisses the popup
        if(Math.abs(y) > Math.abs(x) && y < -70){
            dismissPopup();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
