package com.cmcm.cms_cloud_config.bean;

/**
 * 请求结果的封装
 */
public class ResponseInfo {
    /**
     * 新配置hash
     */
    public String hash;

    /**
     * 新配置json数据
     */
    public String json;
}
