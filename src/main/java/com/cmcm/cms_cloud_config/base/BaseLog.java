/*
 * Lets the host app receive this library's tagged log lines through its own logger.
 */
package com.cmcm.cms_cloud_config.base;

/**
 * 日志接口, 用于接用使用者方的log输出库
 */
public interface BaseLog{
    public void log(String tag, String log);
}
