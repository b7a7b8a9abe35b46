package com.cm.common;

public final class BuildConfig {
}
