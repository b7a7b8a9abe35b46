/*
 * Declares what a sharing helper offers to screens: authorising with a platform, sharing live or
 * recorded videos, images, text and links from a fragment, asking about readiness, login and
 * install state, capturing bitmaps, and hooks for activity results and teardown. Results come back
 * either as return values or through the two nested callback interfaces. Many entry points take
 * the calling fragment together with a VideoDataInfo describing the content.
 */
package com.cmcm.live.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.BaseShareModule;
import com.cmcm.user.snsUtils.SnsBaseFragment;

public interface IShareDelegate {
    /**
     * The outcome is reported through VKCallback.onResult as a single string rather than returned.
     */
    void authorizeVk(Activity activity, VKCallback callback);

    void bindFragment(Fragment fragment);

    /** Opens the share flow for the fragment's content. */
    void startShare(Fragment fragment);

    void shareLiveVideo(VideoDataInfo videoDataInfo, Fragment fragment);

    void shareVideo(Fragment fragment, VideoDataInfo videoDataInfo);

    void shareLiveVideoTo(VideoDataInfo videoDataInfo, Fragment fragment, int type);

    /**
     * Takes two VideoDataInfo values, one paired with the fragment and one named as the video
     * being shared; the outcome goes to the FBCallback.
     */
    void shareToFacebook(VideoDataInfo videoDataInfo, Fragment fragment, VideoDataInfo shareVideo, FBCallback callback, String title, String content);

    void shareDirect(BaseShareModule.DirectShareData directShareData, Fragment fragment, VideoDataInfo videoDataInfo, FBCallback callback, int type, boolean flag);

    void shareDirectData(BaseShareModule.DirectShareData directShareData, BaseShareModule.LiveShareData liveShareData, String text);

    boolean hasPermission(Fragment fragment);

    void shareVideoDetailed(Fragment fragment, VideoDataInfo videoDataInfo, int type, String title, String content);

    void askPublish(Fragment fragment, SnsBaseFragment.ISNSAskPublishCallback callback);

    boolean isReady();

    void shareImage(Fragment fragment, String text, Uri uri, String title);

    void shareText(Fragment fragment, String text, String title);

    void shareLink(Fragment fragment, String text, String title, Uri uri);

    boolean isSharing();

    boolean canShare(VideoDataInfo videoDataInfo, Fragment fragment);

    boolean hasSession(Fragment fragment);

    boolean isLoggedIn();

    boolean isBound(Fragment fragment);

    Bitmap captureBitmap(Fragment fragment);

    Bitmap captureScreenshot(Fragment fragment);

    String getShareUrl();

    boolean isAppInstalled(Fragment fragment);

    boolean isAvailable(Fragment fragment);

    boolean isSupported();

    boolean canShareTo(Fragment fragment);

    /**
     * Takes the standard Android activity-result triple, so a host can forward results it receives
     * to the delegate.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void clearState();

    /** Whether the user has authorised sharing through the platform. */
    boolean isAuthorized();

    /** Drops the platform session and the listeners the delegate holds. */
    void release();

    void cancelShare(Fragment fragment);

    void refresh();

    void reset();

    void shareLiveData(VideoDataInfo videoDataInfo, Fragment fragment, BaseShareModule.LiveShareData liveShareData, String text, int type);

    /**
     * Unlike the other share methods it also takes a FragmentManager and a bitmap, and reports
     * through BaseShareModule.IShareResult.
     */
    void shareWithResult(VideoDataInfo videoDataInfo, Bitmap bitmap, FragmentManager fragmentManager, Fragment fragment, BaseShareModule.IShareResult shareResult, String title, String content);

    void prepareShare(Fragment fragment);

    void queueShare(VideoDataInfo videoDataInfo, Fragment fragment);

    /**
     * Returns a String for the stored bitmap rather than a File or Uri.
     */
    String saveBitmap(Bitmap bitmap);

    void close();

    interface VKCallback {
        void onResult(String result);
    }

    /**
     * Each method takes no arguments, so the outcome is told apart only by which one is invoked.
     */
    interface FBCallback {
        void onSuccess();

        void onCancel();

        void onError();
    }
}
