package com.example.lib_openframeworks;

public final class BuildConfig {
}
