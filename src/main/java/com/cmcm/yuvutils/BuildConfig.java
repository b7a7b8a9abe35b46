package com.cmcm.yuvutils;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
