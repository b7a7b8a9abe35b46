package com.cmcm.livemecommon;

public final class BuildConfig {

}
