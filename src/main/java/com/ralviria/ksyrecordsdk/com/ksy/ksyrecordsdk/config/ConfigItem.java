package com.ralviria.ksyrecordsdk.com.ksy.ksyrecordsdk.config;

/**
 * 配置修改项
 */
public class ConfigItem {
}
