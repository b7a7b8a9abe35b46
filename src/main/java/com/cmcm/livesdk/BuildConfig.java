package com.cmcm.livesdk;

public final class BuildConfig {

}
