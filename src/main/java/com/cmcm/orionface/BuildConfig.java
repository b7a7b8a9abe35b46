package com.cmcm.orionface;

public final class BuildConfig {
}
