package com.cm.http.check;

public final class BuildConfig {
}
