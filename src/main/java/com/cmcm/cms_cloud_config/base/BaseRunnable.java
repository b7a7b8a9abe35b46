/*
 * Base for the background loading tasks: run calls prepare and then loadData, and subclasses hand
 * results to the callback through deliverResult, which does nothing when there is no callback.
 */
package com.cmcm.cms_cloud_config.base;

import android.content.Context;

import com.cmcm.cms_cloud_config.bean.ResponseInfo;
import com.cmcm.cms_cloud_config.callback.OperateDataResult;

/**
 * 数据加载基类
 */
public abstract class BaseRunnable implements Runnable {
    public Context context;
    public OperateDataResult callback;
    public BaseParamsConfig params;

    /**
     * With a null context neither field is stored, so the subclass loads stop at their context
     * check and nothing is delivered.
     */
    public BaseRunnable(Context context, OperateDataResult callback) {
        if(context != null){
            this.callback = callback;
            this.context = context;
        }
    }

    @Override
    public void run() {
        prepare();
        loadData();
    }

    public void prepare(){

    }

    public abstract void loadData();

    public final void deliverResult(ResponseInfo info) {
        if (callback != null) {
            callback.onResult(info);
        }
    }
}
