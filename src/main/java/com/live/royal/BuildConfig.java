package com.live.royal;

public final class BuildConfig {
}
