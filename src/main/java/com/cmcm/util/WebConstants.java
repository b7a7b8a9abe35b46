package com.cmcm.util;

import com.cmcm.live.utils.ServerAddressUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The web pages the app loads ahead so they open at once.
 */
public class WebConstants {
    public static final List<String> urls = new ArrayList<String>();

    static {
        urls.add(ServerAddressUtils.getRankListUrl());
        urls.add(ServerAddressUtils.getSignInUrl());
        urls.add(ServerAddressUtils.getStarlightUrl());
    }
}
