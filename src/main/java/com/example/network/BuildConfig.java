package com.example.network;

public final class BuildConfig {
}
