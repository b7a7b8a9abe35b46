package com.cmcm.kewlplayer;

public final class BuildConfig {
}
