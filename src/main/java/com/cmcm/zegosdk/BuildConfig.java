package com.cmcm.zegosdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
