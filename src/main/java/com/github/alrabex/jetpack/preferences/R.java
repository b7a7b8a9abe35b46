package com.github.alrabex.jetpack.preferences;

public final class R {
    private R() {}
}
