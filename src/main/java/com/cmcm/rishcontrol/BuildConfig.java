package com.cmcm.rishcontrol;

public final class BuildConfig {
}
