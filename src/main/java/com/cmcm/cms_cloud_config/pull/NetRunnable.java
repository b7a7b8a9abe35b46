/*
 * Background task that fetches the config from the test endpoint, or from the production endpoint
 * passed through HostDefine.replaceHost, using NetUtil.fetchResponseInfo. It hands the result to
 * the callback even when it is null, and CmsPullManager ignores a null result.
 */
package com.cmcm.cms_cloud_config.pull;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cms_cloud_config.base.BaseRunnable;
import com.cmcm.cms_cloud_config.bean.ResponseInfo;
import com.cmcm.cms_cloud_config.callback.OperateDataResult;
import com.cmcm.cms_cloud_config.util.LogUtil;
import com.cmcm.cms_cloud_config.util.NetUtil;
import com.cmcm.http.check.HostDefine;

/**
 * 服务器数据请求
 */
public class NetRunnable extends BaseRunnable {

    boolean testServer;

    public NetRunnable(Context context, OperateDataResult callback) {
        super(context, callback);
    }

    @Override
    public final void loadData() {
        if (context == null || params == null) {
            return;
        }
        String realUrl;
        // The URL is built only while params.url is empty, so later loads reuse it, including the
        // server hash placed in verify_code at that time.
        if (testServer) {
            if (TextUtils.isEmpty(this.params.url)) {
                this.params.url = "https://config-qa.example/init/getcmsconfig" + this.params.buildQuery(this.params.getServerHash(context));
            }
        } else {
            if (TextUtils.isEmpty(this.params.url)) {
                this.params.url = HostDefine.replaceHost("https://config.example/init/getcmsconfig") + this.params.buildQuery(this.params.getServerHash(context));
            }
        }
        realUrl = this.params.url;
        ResponseInfo info = NetUtil.fetchResponseInfo(realUrl, 2000, 3);
        LogUtil.log("NetRunnable: loadData ->" + realUrl);
        deliverResult(info);
    }
}
