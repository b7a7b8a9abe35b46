package com.cmcm.vcall;

/**
 * The call service's sign-in material for ZegoLive: the app's sign key and login token. The tree
 * holds neither (they are the app's secrets, not made up here), so both answer null.
 */
public class VCallContextHelper {
    private static final VCallContextHelper INSTANCE = new VCallContextHelper();

    public static VCallContextHelper getInstance() {
        return INSTANCE;
    }

    public static String getLoginToken() {
        return null;
    }

    public static byte[] getBytes() {
        return null;
    }
}
