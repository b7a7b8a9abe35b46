package com.cmcm.cmim;

public final class BuildConfig {
}
