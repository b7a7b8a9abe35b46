package com.github.alrabex.jetpack.preferences;

public final class BuildConfig {
}
