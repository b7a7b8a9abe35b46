package com.cmcm.gpbilling;

public final class BuildConfig {
}
