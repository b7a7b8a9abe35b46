/*
 * Maps a numeric share type to the Android package name of the app that handles it, with an
 * alternate package name for one type. Unknown types come back marked unavailable, with both names
 * null.
 */
package com.cmcm.user.share;

public class SharePackage {
    public String packageName;
    public String altPackageName;
    public boolean available;

    public static SharePackage fromShareType(int type) {
        SharePackage sp = new SharePackage();
        // available starts true and only the default branch clears it, so each of the twelve
        // listed types counts as available; no installed-app check is made here.
        sp.available = true;
        switch (type) {
            case 100:
                sp.packageName = "com.facebook.katana";
                break;
            case 112:
                sp.packageName = "com.tencent.mm";
                break;
            case 111:
                sp.packageName = "com.whatsapp";
                break;
            case 109:
                sp.packageName = "com.facebook.orca";
                break;
            case 104:
                sp.packageName = "jp.naver.line.android";
                break;
            case 101:
                sp.packageName = "com.twitter.android";
                break;
            case 106:
                sp.packageName = "com.instagram.android";
                break;
            case 110:
                sp.packageName = "com.pinterest";
                break;
            case 105:
                sp.packageName = "com.snapchat.android";
                break;
            case 107:
                sp.packageName = "com.skype.raider";
                // Only type 107 sets altPackageName; for every other type it stays null.
                sp.altPackageName = "com.skype.polaris";
                break;
            case 108:
                sp.packageName = "kik.android";
                break;
            case 113:
                sp.packageName = "com.vkontakte.android";
                break;
            default:
                sp.available = false;
        }
        return sp;
    }
}
