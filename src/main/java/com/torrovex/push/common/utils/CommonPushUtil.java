/*
 * Checks run before a push is shown, based on the current user and the app's top activity.
 * isPushAllowed filters pushes by a per-user uid blacklist kept in shared preferences.
 * isVideoPlaying, canShowShortVideoPush and getPlayerStatus inspect the top activity, its state
 * from the application and, for the video player, the current fragment's VideoDataInfo. None of
 * them keeps state; each reads the application singleton afresh.
 */
package com.torrovex.push.common.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.cm.common.sp.SharedPreferencesStore;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.ShortVideoCutActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.LogUtils;
import com.torrovex.push.common.bean.PushMessage;

public class CommonPushUtil {
    public static boolean isPushAllowed(PushMessage message) {
        // The preference file is per user, since its name ends with the current user id, so a
        // blacklist saved under one account is not read for another.
        SharedPreferencesStore store = SharedPreferencesStore.getInstance(BloodEyeApplication.getInstance().getApplicationContext(),
                "notifi_mamager_sp_name" + AccountManager.getInstance().getUserId());
        // Only source type 2 is filtered, and parseType throws on non-numeric text, which reaches
        // the caller. A missing uid passes.
        if (PushDefine.MessagePushType.parseType(message.getValue(PushDefine.MessageKey.SOURCE)) == 2) {
            String uid = message.getValue(PushDefine.MessageKey.UID);
            if (TextUtils.isEmpty(uid)) {
                return true;
            }
            // Pushes from blacklisted uids are suppressed
            String[] excludeList = store.getString("notifi_blacklist", "").split(",");
            // The first-element check skips a blank stored list. With a list "12,34" and uid "34",
            // the loop returns false.
            if (excludeList != null && excludeList.length > 0 && !TextUtils.isEmpty(excludeList[0])) {
                for (String excluded : excludeList) {
                    if (uid.equals(excluded)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * True only when the top activity is the video player in state 2 and its current fragment
     * shows the video with this userid and vid while isStatusIdle holds.
     */
    public static boolean isVideoPlaying(String userid, String vid) {
        Activity topAct = BloodEyeApplication.getInstance().getTopActivity();
        boolean isPlaying = false;
        if (topAct != null) {
            int status = BloodEyeApplication.getInstance().getActivityState(topAct);
            new StringBuilder("act name = ").append(topAct.getClass().getName()).append(" status = ").append(status);
            LogUtils.log();
            if (topAct != null) {
                if ((topAct instanceof CMVideoPlayerActivity) && status == 2) {
                    CMVideoPlayerActivity activity = (CMVideoPlayerActivity) topAct;
                    if (activity.currentFragment != null) {
                        VideoDataInfo info = activity.currentFragment.videoInfo;
                        if (info != null && TextUtils.equals(info.userId, userid) && TextUtils.equals(info.vid, vid) && info.isStatusIdle()) {
                            isPlaying = true;
                        }
                    }
                }
            }
        }
        return isPlaying;
    }

    /**
     * No top activity means the push is allowed. In the player, the push is refused only when the
     * current video matches userid and vid and has hasFlagAd set.
     */
    public static boolean canShowShortVideoPush(String userid, String vid) {
        Activity topAct = BloodEyeApplication.getInstance().getTopActivity();
        if (topAct == null) {
            return true;
        }
        int status = BloodEyeApplication.getInstance().getActivityState(topAct);
        new StringBuilder("CommonPushUtil :: isShortVideoPushCanShow() act_name: ")
                .append(topAct.getClass().getName()).append(" status = ").append(status);
        if (topAct instanceof CMVideoPlayerActivity) {
            CMVideoPlayerActivity activity = (CMVideoPlayerActivity) topAct;
            boolean finding = false;
            if (activity.currentFragment != null) {
                VideoDataInfo info = activity.currentFragment.videoInfo;
                if (info != null && info.hasFlagAd && TextUtils.equals(info.userId, userid)
                        && TextUtils.equals(info.vid, vid)) {
                    finding = true;
                }
            }
            if (finding) {
                return false;
            }
            return true;
        }
        // No push while recording or editing
        if ((topAct instanceof UpLiveActivity) || (topAct instanceof ShortVideoRecorderActivity) || (topAct instanceof ShortVideoCutActivity) || (topAct instanceof VideoEditActivity)) {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 when a top activity exists and its state is 2, otherwise 0.
     */
    public static int getPlayerStatus() {
        boolean shouldPlay = false;
        Activity topAct = BloodEyeApplication.getInstance().getTopActivity();
        if (!(topAct == null || BloodEyeApplication.getInstance().getActivityState(topAct) != 2)) {
            shouldPlay = true;
        }
        if (shouldPlay) {
            return 1;
        }
        return 0;
    }
}
