package com.cm.crash;

public final class BuildConfig {
}
