/*
 * Base activity that posts collected data under pageName when paused and offers a delayed
 * callback. scheduleDataPost(true) clears any pending message and posts a new one a second later,
 * so repeated calls restart the timer, while false only cancels it. The handler then calls
 * onDataReady on the thread that created the activity, and onDestroy drops pending messages so it
 * is not called afterwards.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.BaseActivity;

public abstract class PostALGBaseActivity extends BaseActivity {

    public PostALGDataUtil dataUtil = new PostALGDataUtil();

    protected String pageName = "";

    Handler messageHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0x00100431:
                    onDataReady(dataUtil);
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if(dataUtil!=null){
            // A null pageName is posted as an empty string.
            dataUtil.postAllData(this.pageName==null?"":this.pageName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onClose();
    }

    /***
     * called from onCreate
     */
    public abstract void onClose();

    /***
     * called one second after scheduleDataPost(true)
     */
    public abstract void onDataReady(PostALGDataUtil dataUtil);

    public final void scheduleDataPost(boolean enable){
        if(messageHandler!=null) {
            messageHandler.removeMessages(0x00100431);
            if(enable) {
                messageHandler.sendEmptyMessageDelayed(0x00100431,1000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler.removeCallbacksAndMessages(null);
    }
}
