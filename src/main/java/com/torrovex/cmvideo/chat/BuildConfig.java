package com.torrovex.cmvideo.chat;

public final class BuildConfig {
}
