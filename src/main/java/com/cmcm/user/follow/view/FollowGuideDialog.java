/*
 * Shows a full-screen guide dialog that points at a follow control positioned by a caller-supplied
 * left margin, and logs tracking events when it is shown and when it is closed. The dialog is
 * displayed inside the constructor itself. A tap on the follow image calls the listener and then
 * dismisses the dialog, while a tap on the root view only dismisses it. All three events use the
 * same event name and are told apart by click_type and act.
 */
package com.cmcm.user.follow.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cm.common.common.DimenUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;

public class FollowGuideDialog implements View.OnClickListener{

    /**
     * Public so callers can check or dismiss the dialog directly.
     */
    public MemoryDialog dialog;
    private View rootView;
    private View followImage;
    private View followView;
    private float marginLeft;
    private FollowGuideDialog.OnFollowListener followListener;
    private VideoDataInfo videoInfo;

    public FollowGuideDialog(Context context, VideoDataInfo videoInfo, float marginLeft, OnFollowListener followListener) {
        this.marginLeft = marginLeft;
        this.videoInfo = videoInfo;
        this.followListener = followListener;

        this.dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_follow_guide);
        this.dialog.setCancelable(true);
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        param.x = 0;
        param.y = 0;
        // Width and height are set to MATCH_PARENT so the root view fills the screen.
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(param);
        this.dialog.show();

        rootView = this.dialog.findViewById(R.id.view_root);
        rootView.setOnClickListener(this);
        followImage = this.dialog.findViewById(R.id.img_follow);
        followImage.setOnClickListener(this);
        followView = this.dialog.findViewById(R.id.view_follow);
        // The cast requires view_follow to sit in a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) followView.getLayoutParams();
        if(lp == null){
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The caller's float margin is truncated to whole pixels (120.8 becomes 120); the top
        // margin is fixed at 17dp.
        lp.setMargins((int)this.marginLeft, DimenUtils.dp2px(17.0F), 0, 0);

        // Display event: click_type 1, act 1, with an empty followed-user id.
        BaseTracer baseTracer = new BaseTracerImpl("kewl_follow_new_guide").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", videoInfo.vid).putString("f_userid", "");
        baseTracer.put("click_type", 1);
        baseTracer.put("act", 1);
        baseTracer.report();
    }

    /**
     * Dismisses only while the dialog is showing, so repeated calls do nothing.
     */
    private void dismissDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the root logs click_type 2, act 2, and leaves the followed-user id empty.
        if(id == R.id.view_root){
            dismissDialog();
            BaseTracer baseTracer = new BaseTracerImpl("kewl_follow_new_guide").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2",  videoInfo.vid).putString("f_userid", "");
            baseTracer.put("click_type", 2);
            baseTracer.put("act", 2);
            baseTracer.report();
        }else if(id == R.id.img_follow){
            // followListener must be non-null; it is called before the dismiss, and the follow
            // event then records the video owner's id.
            followListener.onFollow();
            dismissDialog();
            BaseTracer baseTracer = new BaseTracerImpl("kewl_follow_new_guide").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2",  videoInfo.vid).putString("f_userid", videoInfo.userId);
            baseTracer.put("click_type", 1);
            baseTracer.put("act", 2);
            baseTracer.report();
        }
    }

    /**
     * Called once each time the follow image is tapped.
     */
    public interface OnFollowListener {
        void onFollow();
    }
}
