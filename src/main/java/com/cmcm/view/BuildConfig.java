package com.cmcm.view;

public final class BuildConfig {
}
