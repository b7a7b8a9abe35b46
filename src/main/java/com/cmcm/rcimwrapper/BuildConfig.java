package com.cmcm.rcimwrapper;

public final class BuildConfig {
}
