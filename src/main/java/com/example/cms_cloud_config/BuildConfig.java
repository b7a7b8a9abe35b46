package com.example.cms_cloud_config;

public final class BuildConfig {
}
