/*
 * Single, lazily started background thread whose Handler runs posted tasks one at a time, in
 * posting order.
 */
package com.cmcm.cms_cloud_config.pull;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 服务器请求类HandlerThread
 */
public class CmsPullHandlerThread extends HandlerThread {

    private static CmsPullHandlerThread instance;

    public CmsPullHandlerThread(){
        super("CmsPullHandlerThread");
    }


    private static Handler handler;

    /**
     * The class lock lets only the first caller create and start the thread; getLooper waits until
     * the thread's looper exists.
     */
    public static void post(Runnable run){
        synchronized (CmsPullHandlerThread.class){
            if(instance == null){
                instance = new CmsPullHandlerThread();
                instance.start();
                handler = new Handler( instance.getLooper());
            }
            handler.post(run);
        }
    }

}
