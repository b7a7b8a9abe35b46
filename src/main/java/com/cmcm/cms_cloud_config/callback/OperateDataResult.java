package com.cmcm.cms_cloud_config.callback;

import com.cmcm.cms_cloud_config.bean.ResponseInfo;

/**
 * 结果返回接口
 */
public interface OperateDataResult {
    /**
     * Result
     */
    public void onResult(ResponseInfo info);
}
