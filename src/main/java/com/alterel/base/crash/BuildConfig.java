package com.alterel.base.crash;

public final class BuildConfig {}
