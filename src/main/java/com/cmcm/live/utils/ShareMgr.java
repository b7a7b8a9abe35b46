/*
 * Turns one share request for a video into a channel-specific action: it picks and orders the
 * share channels to offer, rewrites the share URL with tracking parameters, and then either
 * launches another app through an Intent or hands the work to an IShareDelegate. A ShareMgr gets a
 * fragment and a sourceType, and the constructor and the three channel getters run
 * loadShareConfig, which for nine source types filters and reorders channels by install state,
 * account country and the last channel used. shareVideo must run before any per-channel helper or
 * callback, because it fills liveShareData, shareVideoInfo, shareText, shareTitle, lastShareTarget
 * and shareResultCallback, which those read later, often from image-load callbacks or worker
 * threads. URL edits go through the VideoDataInfo infoProxy and only show up after
 * refreshFromProxy, and most channels edit a copy so the shared object keeps the common URL.
 * Failure paths generally toast and call resetShareState.
 */
package com.cmcm.live.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.imageloader.AsyncImageView;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.BaseShareModule;
import com.cmcm.cmlive.activity.fragment.DirectShareUIFragment;
import com.cmcm.game.turnplate.PlateShareFragment;
import com.cmcm.game.voice.message.VoiceShareInfoMessage;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.share.SharePackage;
import com.cmcm.user.snsUtils.SnsBaseFragment;
import com.cmcm.user.snsUtils.SnsUtils;
import com.cmcm.util.ShareContentUtil;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.util.CustomToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareMgr extends BaseShareModule {
    private static String className = ShareMgr.class.getName();
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";

    /**
     * Chooses the channel config together with shareMode. Nine values trigger reorderChannels, and
     * 524 also drops the shareto tag in buildChannelUrl and makes ImageShareHelper capture from
     * the fragment instead of using the loaded bitmap.
     */
    public int sourceType = 0;
    /**
     * Set by shareVideo only when the fragment implements IShareResult, otherwise it keeps its
     * previous value. fbCallback reports onShareResult(true, 100) to it, the VK path passes it to
     * the delegate, and handleBack clears it.
     */
    public BaseShareModule.IShareResult shareResultCallback = null;
    /**
     * Once shareVideo runs this is the same object as liveShareData.videoInfo, so URL rewrites
     * applied to it are also what buildShareBaseUrl reads. Channel branches mostly copy it before
     * adding their own shareto tag.
     */
    private VideoDataInfo shareVideoInfo = null;
    /**
     * At most one dialog is held: showTwitterPreviewDialog dismisses the old one first, and
     * dismissPreviewDialog nulls the field.
     */
    private MyAlertDialog previewDialog;
    /**
     * The request from the last shareVideo call. It is read later by buildChannelUrl, the success
     * log in fbCallback, shareToGroup and directShare.
     */
    private BaseShareModule.LiveShareData liveShareData;
    /**
     * With 0 the branches treat videoCapture as an image URL to load; other values read it as a
     * local file path through BitmapFactory or UriUtils. The group branch tests for exactly 1, and
     * the config lookup also takes this value.
     */
    public int shareMode = 0;
    /**
     * liveType of the latest shareVideo call. For sourceType 524, ImageShareHelper reads it to
     * pick captureBitmap when the target was 106 and captureScreenshot otherwise.
     */
    private int lastShareTarget;

    /**
     * Body text for the text-carrying channels: extraInfo when present, else the text built by
     * LiveShareData, and replaced by a random description when the video has hasFlagAd set.
     */
    private String shareText;
    /**
     * Only written when isShopOpen or hasFlagAd is set, so for other videos it keeps whatever an
     * earlier shareVideo call left, or null.
     */
    private String shareTitle;
    public String shareKey;
    /**
     * Passed unchanged to ShareUtils.reportShare, shareLiveData and shareDirectData.
     */
    public String shareFrom;

    /**
     * Created in both constructors by ShareUtils.createDelegate. Every call on it here is guarded
     * by a null check, so a null delegate turns most channels into silent no-ops.
     */
    public IShareDelegate shareDelegate;

    public int channelIndex;

    /**
     * Receives the outcome of the direct share started through directShareFB or
     * directFbShareVideo, which hand it to the delegate. Each callback first checks
     * isActivityAlive2 and the fragment, so results that arrive after the screen is gone are
     * dropped.
     */
    private IShareDelegate.FBCallback fbCallback = new IShareDelegate.FBCallback() {
        final String tag = "FacebookCallback";

        // On success it shows a toast, lets the delegate record the video share, reports true with
        // code 100 to shareResultCallback, may send the voice-anchor message, and logs status 2.
        // It reads shareVideoInfo and liveShareData, so it relies on shareVideo having stored
        // them.
        @Override
        public final void onSuccess() {
            if (!ShareMgr.this.isActivityAlive2()) {
                LogHelper.d("share", "fbShareCallbackDialog onSuccess !isActivityAlive()");
                return;
            }
            CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.share_success, 1500);
            // The fragment is fetched again after the liveness check. If it comes back null, the
            // toast has already shown but the delegate, callback and log steps are skipped.
            Fragment fragment = (Fragment) ShareMgr.this.fragmentRef.get();
            if (fragment == null) {
                LogHelper.d("share", "fbShareCallbackDialog onSuccess fragment == null");
                return;
            }
            if (shareDelegate != null) {
                shareDelegate.shareVideo(fragment, shareVideoInfo);
            }
            if (shareResultCallback != null) {
                shareResultCallback.onShareResult(true, 100);
            }
            // The voice share message carries the current user's id, the video owner's userId and
            // the vid. It is only sent when ShareContentUtil returns non-empty voice-anchor text,
            // and ShareMgrVoiceShareCallback receives the response.
            String uid = AccountManager.getInstance().getUserId();
            String userId = shareVideoInfo.userId;
            String vid = shareVideoInfo.vid;
            String sendVoiceAnchorShareText = ShareContentUtil.getVoiceAnchorShareText();
            if (!TextUtils.isEmpty(sendVoiceAnchorShareText)) {
                VoiceShareInfoMessage message = new VoiceShareInfoMessage(uid, userId, vid,
                        new ShareMgrVoiceShareCallback(ShareMgr.this));
                HttpManager.getInstance();
                HttpManager.send(message);
            }

            // Status 2 marks a completed share, against status 1 logged when shareVideo starts.
            logShareEvent(liveShareData, 2);
        }

        // Errors and cancels are handled alike: the delegate is told to cancel, nothing is
        // reported to shareResultCallback and no event is logged.
        @Override
        public final void onError() {
            if (!ShareMgr.this.isActivityAlive2()) {
                return;
            }
            Fragment fragment = (Fragment) ShareMgr.this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (shareDelegate != null) {
                shareDelegate.cancelShare(fragment);
            }

        }

        // Same handling as onError, apart from the extra log line.
        @Override
        public final void onCancel() {
            LogHelper.d("share", "fbShareCallbackDialog onCancel");
            if (!ShareMgr.this.isActivityAlive2()) {
                return;
            }
            Fragment fragment = (Fragment) ShareMgr.this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (shareDelegate != null) {
                shareDelegate.cancelShare(fragment);
            }

        }
    };

    /**
     * Form-encodes a value for a query string, so "a b&c" becomes "a+b%26c". Null or empty input
     * returns "", and if UTF-8 were rejected the initial "" would be returned after logging.
     */
    private static String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String s = "";
        try {
            s = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("", "UTF-8 should always be supported", e);
            LogHelper.d("share", "urlEncode s = " + str + " UnsupportedEncodingException = " + e.toString());
        }
        return s;
    }

    /**
     * The shareUrl argument is only checked for emptiness. The URL returned is rebuilt from
     * liveShareData's videoInfo by buildShareBaseUrl and, except for sourceType 524, tagged with
     * shareto. Example: with that base B and channelName "Line", the result is B with shareto=Line
     * added. Because liveShareData.videoInfo is the object shareVideo rewrote, B already carries
     * the kid and s parameters once refreshFromProxy has run.
     */
    public final String buildChannelUrl(String shareUrl, String channelName) {
        if (TextUtils.isEmpty(shareUrl)) {
            return URLParser.normalizeUrl(shareUrl);
        }

        String baseUrl = buildShareBaseUrl(liveShareData);
        if (sourceType == 524) {
            return URLParser.normalizeUrl(baseUrl);
        }
        return URLParser.addParam(baseUrl, "shareto", channelName);
    }

    /**
     * Adds, in order, scenes (roomType), platform (report id of liveType), shareuid (current user)
     * and, when the owner id is set, buid. Missing data or an empty shareUrl yields "" instead of
     * a partial URL.
     */
    private static String buildShareBaseUrl(BaseShareModule.LiveShareData data) {
        if (data == null || data.videoInfo == null || TextUtils.isEmpty(data.videoInfo.shareUrl)) {
            return "";
        }
        String baseUrl;
        baseUrl = URLParser.addParam(data.videoInfo.shareUrl, "scenes", data.roomType + "");
        baseUrl = URLParser.addParam(baseUrl, "platform", ShareUtils.mapShareTypeToReportId(data.liveType) + "");
        baseUrl = URLParser.addParam(baseUrl, "shareuid", AccountManager.getInstance().getUserId());
        return TextUtils.isEmpty(data.videoInfo.userId) ? baseUrl : URLParser.addParam(baseUrl, "buid", data.videoInfo.userId);

    }

    /**
     * Thin alias for ShareUtils.mapShareTypeToReportId, the same mapping buildShareBaseUrl uses
     * for the platform parameter.
     */
    public static int toShareChannel(int share_target) {
        return ShareUtils.mapShareTypeToReportId(share_target);
    }

    /**
     * Adds kid=1 for one group of seven shareType values and kid=2 for another seven. Any other
     * type, such as 520, comes back unchanged, as does an empty URL. Example: 519 gives kid=1 and
     * 525 gives kid=2.
     */
    public static String addKidParam(String shareUrl, int shareType) {

        if (TextUtils.isEmpty(shareUrl)) {
            return shareUrl;
        }

        switch (shareType) {

            case 512:
            case 514:
            case 517:
            case 519:
            case 527:
            case 529:
            case 531:
                return URLParser.addParam(shareUrl, "kid", String.valueOf(1));

            case 513:
            case 515:
            case 516:
            case 518:
            case 525:
            case 528:
            case 530:
                return URLParser.addParam(shareUrl, "kid", String.valueOf(2));

            default:
                return shareUrl;

        }
    }

    /**
     * Loads the channel arrays for the current sourceType and shareMode. Only the nine sourceType
     * values below are filtered and reordered; for the rest the configured order is used as is.
     */
    private void loadShareConfig() {
    	ShareSourceConfig.ShareSourceItems items = ShareSourceConfig.getShareConfig(sourceType, shareMode);

        if (sourceType == 513
                || sourceType == 514
                || sourceType == 518
                || sourceType == 528
                || sourceType == 530
                || sourceType == 517
                || sourceType == 527
                || sourceType == 529
                || sourceType == 544) {

            items = reorderChannels(items);
        }


    	// The three inherited arrays stay index-aligned: shareTypes holds channel ids, hiddenTypes
    	// the title resource ids and liveTypes the icon resource ids.
    	shareTypes = items.shareIds;
    	hiddenTypes = items.shareTitlesResIds;
    	liveTypes = items.shareIconResIds;


    }

    /**
     * Returns a new ShareSourceItems and leaves the input untouched. The three arrays are handled
     * as parallel lists, so every removal and move is applied to all three at the same index, and
     * they must be of equal length for that to hold. The rules run in this order: drop channels
     * whose app is missing, then the region moves, then the last-used channel, which therefore
     * ends up first.
     */
    private static ShareSourceConfig.ShareSourceItems reorderChannels(ShareSourceConfig.ShareSourceItems config) {
        if (config == null) {
            return null;
        }

        int[] shareIds = config.shareIds;
        int[] iconIds = config.shareIconResIds;
        int[] titleIds = config.shareTitlesResIds;

        ArrayList<Integer> shareIdList = new ArrayList<>();
        copyToList(shareIds, shareIdList);

        ArrayList<Integer> iconList = new ArrayList<>();
        copyToList(iconIds, iconList);

        ArrayList<Integer> titleList = new ArrayList<>();
        copyToList(titleIds, titleList);

        // Drop channels whose app is required but not installed
        for (int i = shareIdList.size() - 1; i >=0; --i) {
            // Walking from the end means a removal only shifts entries already checked. A channel
            // is dropped when SharePackage marks it available but neither packageName nor
            // altPackageName is installed.
            SharePackage sp = SharePackage.fromShareType(shareIdList.get(i).intValue());
            if (sp.available && !AppInstallUtils.isInstalled(sp.packageName) && !AppInstallUtils.isInstalled(sp.altPackageName)) {
                shareIdList.remove(i);
                iconList.remove(i);
                titleList.remove(i);
            }
        }

        // Region-specific channels are moved to the front; the one moved last ends up first
        String countryCode = AccountManager.getInstance().getCurrentAccount().countryCode;

        // Example for this group: [104, 106, 101, 100] becomes [106, 104, 101, 100], then [101,
        // 106, 104, 100], then [100, 101, 106, 104], so 100, 101 and 106 lead. A channel removed
        // above is skipped because indexOfChannel returns -1.
        if (GlobalEnv.isUnitedStates(countryCode)
                || GlobalEnv.isGermany(countryCode)
                || GlobalEnv.isBrazil(countryCode)
                || GlobalEnv.isAnglophoneCountry(countryCode)) {

            int i = indexOfChannel(shareIdList, 106);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 101);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 100);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

        } else if (GlobalEnv.isJapan(countryCode)) {

            // Moves 100, 104 and 101 in that order, so the final lead is 101, 104, 100.
            int i = indexOfChannel(shareIdList, 100);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 104);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 101);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

        } else if (GlobalEnv.isTaiwan(countryCode)) {

            // Moves 101, 104 and 100, leaving 100, 104, 101 at the front.
            int i = indexOfChannel(shareIdList, 101);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 104);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 100);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

        } else if (GlobalEnv.isIndonesia(countryCode)
                   || GlobalEnv.isIndia(countryCode)
                   || GlobalEnv.isVietnam(countryCode)) {

         // Moves 106, 104 and 100, leaving 100, 104, 106 at the front.
         int i = indexOfChannel(shareIdList, 106);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 104);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 100);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

        } else if (GlobalEnv.isMiddleEastCountry(countryCode)) {

            // Moves 101, 111 and 100, leaving 100, 111, 101 at the front.
            int i = indexOfChannel(shareIdList, 101);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 111);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

            i = indexOfChannel(shareIdList, 100);
            if (i != -1) {
                moveChannelToFront(shareIdList, iconList, titleList, i);
            }

        }

        // 用户最后分享的渠道放前面的规则
        ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        // The default 0 means no stored channel. This runs after the region moves, so a stored
        // channel still in the list takes the first slot. Example: region order [100, 101, 106]
        // with 106 stored becomes [106, 100, 101].
        int lastShareChannel = serviceConfigManager.getInt("last_share_channel", 0);
        if (lastShareChannel != 0 && shareIdList.contains(lastShareChannel)) {
            int i = shareIdList.indexOf(Integer.valueOf(lastShareChannel));
            moveChannelToFront(shareIdList, iconList, titleList, i);
        }

        // Copies the lists back into fresh arrays sized to the channels that survived the
        // filtering.
        ShareSourceConfig.ShareSourceItems newConfig = new ShareSourceConfig.ShareSourceItems();
        int size = shareIdList.size();
        newConfig.shareIds = new int[size];
        newConfig.shareIconResIds = new int[size];
        newConfig.shareTitlesResIds = new int[size];
        for (int i = 0; i < size; i++) {
            newConfig.shareIds[i] = shareIdList.get(i).intValue();
            newConfig.shareIconResIds[i] = iconList.get(i).intValue();
            newConfig.shareTitlesResIds[i] = titleList.get(i).intValue();
        }
        return newConfig;
    }

    /**
     * Linear search for the first position holding channel, or -1. The region rules rely on -1 to
     * skip channels that were filtered out or never configured.
     */
    private static int indexOfChannel(ArrayList<Integer> shareList, int channel) {
        int result = -1;
        for (int i = 0; i < shareList.size(); i++) {
            if (channel == shareList.get(i).intValue()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Moves one entry to index 0 in all three lists so ids, icons and titles stay aligned; the
     * entries before it shift right by one.
     */
    private static void moveChannelToFront(ArrayList<Integer> shareList, ArrayList<Integer> iconList, ArrayList<Integer> titleList, int index) {
        // remove is called with an int, so ArrayList removes by position. Passing an Integer would
        // select remove(Object) and delete by value instead.
        int share = shareList.remove(index).intValue();
        int icon = iconList.remove(index).intValue();
        int title = titleList.remove(index).intValue();

        shareList.add(0, share);
        iconList.add(0, icon);
        titleList.add(0, title);
    }


    /**
     * A null array leaves the list as it was; otherwise the list is cleared and filled in array
     * order.
     */
    private static void copyToList(int[] configArray, ArrayList<Integer> list) {
        if (configArray == null) {
            return;
        }

        list.clear();

        for (int i = 0; i < configArray.length; i++) {
            list.add(Integer.valueOf(configArray[i]));
        }
    }

    /**
     * No fragment and no sourceType. Channel arrays are not loaded here, only on the first
     * getExtraTypes, getBadgeTypes or getPriorityChannels call.
     */
    public ShareMgr() {
        this.shareDelegate = ShareUtils.createDelegate();
    }

    /**
     * sourceType must be set before loadShareConfig, which reads it. The delegate is created after
     * the config is loaded.
     */
    public ShareMgr(Fragment outFragment, int sourceType) {
        super(outFragment);
        this.sourceType = sourceType;
        loadShareConfig();
        this.shareDelegate = ShareUtils.createDelegate();
    }

    /**
     * Forwards activity results to the delegate, which sees them only if the host calls this from
     * its own onActivityResult.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareDelegate != null) {
            shareDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the title resource ids. Each of the three getters reloads the config, so install
     * state, country and the stored last channel are read again every time, and two calls can
     * return different orders.
     */
    @Override
    public final int[] getExtraTypes() {
        loadShareConfig();
        return this.hiddenTypes;
    }

    /**
     * Returns the icon resource ids, aligned with getPriorityChannels.
     */
    @Override
    public final int[] getBadgeTypes() {
        loadShareConfig();
        return this.liveTypes;
    }

    /**
     * Returns the channel ids in display order, after any filtering and reordering.
     */
    public final int[] getPriorityChannels() {
        loadShareConfig();
        return this.shareTypes;
    }

    /**
     * Clears delegate state, closes the preview dialog and drops the result callback so no later
     * result reaches this screen. It always returns true, reporting the back press as handled.
     */
    public final boolean handleBack() {

        if (shareDelegate != null) {
            shareDelegate.clearState();
        }
        dismissPreviewDialog();
        shareResultCallback = null;

        return true;
    }

    /**
     * Dispatches a command string. method must be non-null because equals is called on it, and
     * unknown names are ignored. "askFBPublishPerms" has an empty branch, "onDestory" only closes
     * the preview dialog, and both "fbsdkInit" and "preInit" reset the delegate, the former only
     * while a fragment is present.
     */
    public final void dispatchJsCall(String method) {
        if (method.equals("askFBPublishPerms")) {

        } else if (method.equals("askTwitterPublishPerms")) {
            askTwitterPublishPerms(((ParameterType) null).callback);
        } else if (method.equals("directShareFB")) {
            directShareFB(((ParameterType) null).directData);
        } else if (method.equals("shareTwitter")) {
            directShare(((ParameterType) null).directData);
        } else if (method.equals("onDestory")) {
            dismissPreviewDialog();
        } else if (method.equals("fbsdkInit")) {
            Fragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                LogHelper.d("share", "callMethod fragment == null");
                return;
            }
            if (shareDelegate != null) {
                shareDelegate.reset();
            }
        } else if (method.equals("preInit")) {
            if (shareDelegate != null) {
                shareDelegate.reset();
            }
        }
    }

    /**
     * Holder for the arguments of the direct-share and publish-permission commands.
     */
    public static class ParameterType {
        public BaseShareModule.DirectShareData directData = null;
        public SnsBaseFragment.ISNSAskPublishCallback callback;
    }

    /**
     * False when the fragment is gone or there is no delegate; otherwise the delegate's isBound
     * answer, which directShareFB passes on.
     */
    private boolean isFbDirectAvailable() {
       final Fragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return false;
        }

        return shareDelegate != null && shareDelegate.isBound(fragment);
    }


    /**
     * Entry point for one share. It stores the request, fixes text and title, rewrites the common
     * share URL and lets the delegate veto, then branches on liveType to a single channel. A null
     * fragment returns silently. A request without videoInfo, or with a shareType outside 512..544
     * such as 545, throws RuntimeException. liveType values with no branch end after the common
     * steps.
     */
    public final void shareVideo(final LiveShareData liveShareData) {
        final Fragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareVideo2 fragment == null");
            return;
        }

        boolean isDataValid = liveShareData.videoInfo != null && (liveShareData.shareType >= 512 && liveShareData.shareType <= 544);
        if (!isDataValid) {
            throw new RuntimeException("share data invalid, please check");
        }
        // Logged with status 1 before any channel checks, so starts are counted even when a later
        // step gives up.
        logShareEvent(liveShareData, 1);

        // Stored before any channel work because callbacks, buildChannelUrl and helpers read these
        // fields later, possibly after this method has returned.
        this.liveShareData = liveShareData;

        this.shareVideoInfo = liveShareData.videoInfo;
        new StringBuilder("url1 = ").append(liveShareData.videoInfo.shareUrl);
        if (TextUtils.isEmpty(liveShareData.extraInfo)) {
            this.shareText = liveShareData.getShareText(fragment.getActivity());
        } else {
            this.shareText = liveShareData.extraInfo;
        }

        if (this.shareVideoInfo.isShopOpen) {
            this.shareTitle = this.shareVideoInfo.title;
        }

        // Ad-flagged videos get one of four random title and description pairs. uname fills the
        // format argument, with "'s" appended for variants 0 and 3. The description replaces
        // shareText, and the random title is used only when the video has no title of its own.
        if (shareVideoInfo.hasFlagAd) {
            String title = null;
            String desc = null;
            // The ShareInfo instance only carries the chosen pair inside this block and is not
            // passed on.
            BaseShareModule.LiveShareData.ShareInfo info = liveShareData.new ShareInfo();
            final String uname = liveShareData.videoInfo.uname;
            int i = (new Random()).nextInt(4);
            switch (i) {
                case 0:
                    title = ApplicationDelegate.getContext().getString(R.string.qr_share_title0);
                    desc = ApplicationDelegate.getContext().getString(R.string.qr_share_dis0, uname + "'s");
                    break;
                case 1:
                    title = ApplicationDelegate.getContext().getString(R.string.qr_share_title1, uname);
                    desc = ApplicationDelegate.getContext().getString(R.string.qr_share_dis1);
                    break;
                case 2:
                    title = ApplicationDelegate.getContext().getString(R.string.qr_share_title2);
                    desc = ApplicationDelegate.getContext().getString(R.string.qr_share_dis2, uname);
                    break;
                case 3:
                    title = ApplicationDelegate.getContext().getString(R.string.qr_share_title3);
                    desc = ApplicationDelegate.getContext().getString(R.string.qr_share_dis3, uname + "'s");
                    break;
            }
            info.title = title;
            info.content = desc;
            shareText = info.content;
            if (TextUtils.isEmpty(shareVideoInfo.title)) {
                shareTitle = info.title;
            }else {
                shareTitle = shareVideoInfo.title;
            }
        }
        String defaultImageUrl = "http://cdn.example/share/images/share.jpg";
        // An empty capture gets a default image through the proxy. Like the URL writes, it only
        // reaches videoCapture at refreshFromProxy.
        if (TextUtils.isEmpty(shareVideoInfo.videoCapture)) {
            shareVideoInfo.infoProxy.access_videocapture(defaultImageUrl, 2);
        }
        // infoProxy writes take effect on the VideoDataInfo fields only after refreshFromProxy();
        // until then shareVideoInfo.shareUrl still reads the old value. Because of that, the kid
        // and "s" rewrites below build on a local copy of the URL, so each write keeps the
        // earlier ones.
        String rewrittenUrl = URLParser.normalizeUrl(shareVideoInfo.shareUrl);
        shareVideoInfo.infoProxy.access_shareurl(rewrittenUrl, 2);

        // If the delegate refuses, the method returns with the start logged and state stored.
        // refreshFromProxy, prepareShare and every channel branch are skipped.
        if (shareDelegate != null) {
            if (!shareDelegate.canShare(shareVideoInfo, fragment)) {
                return;
            }
        }

        // shareTypes 522 and 523 keep the normalized URL. The others get kid from addKidParam and
        // s set to the current user id, and 524 gets source=native as well. Example: shareType 512
        // ends with kid=1 and s=<user id>; 524 is in neither kid group, so it gets only s and
        // source.
        if (liveShareData.shareType != 522
                && liveShareData.shareType != 523) {
            rewrittenUrl = addKidParam(rewrittenUrl, liveShareData.shareType);
            shareVideoInfo.infoProxy.access_shareurl(rewrittenUrl, 2);

            // Each write replaces the proxied value, so both forms start from rewrittenUrl to keep
            // the kid parameter.
            if (liveShareData.shareType == 524) {
                shareVideoInfo.infoProxy.access_shareurl(URLParser.addParam(URLParser.addParam(rewrittenUrl, "s", AccountManager.getInstance().getUserId()), "source", "native"), 2);
            } else {
                shareVideoInfo.infoProxy.access_shareurl(URLParser.addParam(rewrittenUrl, "s", AccountManager.getInstance().getUserId()), 2);
            }
        }

        int liveType = liveShareData.liveType;
        // Kept for ImageShareHelper, which may run later from an image-load callback.
        lastShareTarget = liveShareData.liveType;
        // Applies all proxied writes to the shared VideoDataInfo. From here on
        // shareVideoInfo.shareUrl, and so the base read by buildChannelUrl, holds the rewritten
        // URL.
        shareVideoInfo.refreshFromProxy();

        new StringBuilder("ShareMgr :: shareVideo2() params: mVideoInfo.getShareUrl() = [").append(liveShareData.videoInfo.shareUrl).append("]");
        LogHelper.d("share", "shareVideo2 share url = [" + liveShareData.videoInfo.shareUrl + "] share to = " + liveType);

        // prepareShare runs for every liveType except these eight. Branch 115 also calls it
        // itself.
        if (!(liveType == 100
                || liveType == 112
                || liveType == 101
                || liveType == 113
                || liveType == 114
                || liveType == 118
                || liveType == 119
                || liveType == 103)) {

            if(shareDelegate != null){
                shareDelegate.prepareShare(fragment);
            }
        }

        // Only a fragment implementing IShareResult replaces the callback; otherwise the previous
        // one, if any, stays.
        if (fragment instanceof BaseShareModule.IShareResult) {
            shareResultCallback = (BaseShareModule.IShareResult) fragment;
        }
        // Branch 100: when the delegate has permission or is available, the stored video is shared
        // directly, and its URL has no shareto tag. Otherwise a tagged copy is packed into
        // DirectShareData and sent through directShareFB.
        if (liveType == 100) {

            if (shareDelegate != null && shareDelegate.hasPermission(fragment)) {
                this.shareFbVideoFromState();
                return;
            }

            if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
                this.shareFbVideoFromState();
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo;
            Fragment fragment2 = this.fragmentRef.get();
            if (fragment2 == null) {
                LogHelper.d("share", "shareFb fragment == null");
                return;
            }
            // Copying keeps the shareto rewrite, and the Japan user-name step, off the shared
            // shareVideoInfo.
            shareInfo = shareInfo.copy();
            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Facebook");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            String countryCode = AccountManager.getInstance().getCurrentAccount().countryCode;
            // For Japanese accounts, URLParser.appendUserName adds the owner's uname to the tagged
            // URL before the refresh.
            if (GlobalEnv.isJapan(countryCode)) {
                String newShareUrl = URLParser.appendUserName(shareInfo.shareUrl, shareInfo.uname);
                shareInfo.infoProxy.access_shareurl(newShareUrl, 2);
            }
            shareInfo.refreshFromProxy();
            DirectShareData fbData = new DirectShareData();
            fbData.title = shareInfo.shareUrl;
            fbData.url = this.shareText;

            LogHelper.d("share", "shareFb shareMode = " + this.shareMode + " getCaptureUrl = " + shareInfo.videoCapture);
            // Image source: with shareMode 0, a bound delegate supplies a captured bitmap,
            // otherwise the capture URL or the default image is used. Other modes decode
            // videoCapture as a local file, which gives null if it cannot be read.
            if (this.shareMode == 0) {
                if (shareDelegate != null && shareDelegate.isBound(fragment2)) {
                    fbData.image = this.shareDelegate.captureBitmap(fragment2);
                } else {
                    fbData.imagePath = !TextUtils.isEmpty(shareInfo.videoCapture) ? shareInfo.videoCapture : defaultImageUrl;
                }

            } else {
                fbData.image = BitmapFactory.decodeFile(shareInfo.videoCapture);
            }
            this.directShareFB(fbData);
            return;
        }
        // Branch 101 tries, in order: a DirectShareUIFragment or a delegate session leads to
        // shareToTwitter, permission or availability leads to shareVideoToTwitter, and anything
        // else goes to shareToTwitterPage with a copy.
        if (liveType == 101) {
            if (fragment instanceof DirectShareUIFragment) {
                this.shareToTwitter();
                return;
            }

            if (shareDelegate != null && shareDelegate.hasSession(fragment)) {
                this.shareToTwitter();
                return;
            }

            if (shareDelegate != null && shareDelegate.hasPermission(fragment)) {
                this.shareVideoToTwitter(this.shareVideoInfo);
                return;
            }

            if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
                this.shareVideoToTwitter(this.shareVideoInfo);
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo.copy();
            // shareType 522 skips the shareto tag and also had no kid or s added above, so the
            // copy carries the plain normalized URL.
            boolean isMarketChannel = (liveShareData.shareType == 522);
            if (!isMarketChannel) {
                String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Twitter");
                shareInfo.infoProxy.access_shareurl(shareUrl, 2);
                shareInfo.refreshFromProxy();
            }

            this.shareToTwitterPage(shareInfo);

            return;
        }

        // Branch 102 does nothing when there is no capture. The text, URL and image only reach the
        // delegate after the image has loaded.
        if (liveType == 102) {
            if (!TextUtils.isEmpty(this.shareVideoInfo.videoCapture)) {
                CommonsSDK.loadImageDefault(this.shareVideoInfo.videoCapture, new ImageUtils.LoadImageCallback() {
                    @Override
                    public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                        ImageShareHelper imageShareHelper = new ImageShareHelper(loadedImage);
                        imageShareHelper.prepareImage();
                        Uri shareUri = imageShareHelper.getImageUri();

                        // shareVideoInfo is read when the image arrives, so a newer shareVideo
                        // call in between would change the URL used. This URL carries no shareto
                        // tag.
                        String shareUrl = shareVideoInfo.shareUrl;
                        Fragment fragment = fragmentRef.get();
                        if (fragment == null) {
                            LogHelper.d("share", "shareGooglePlus fragment == null");
                            return;
                        }

                        if (shareDelegate != null) {
                            shareDelegate.shareLink(fragment, ShareMgr.this.shareText, shareUrl, shareUri);
                        }

                    }

                    @Override
                    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
                        // A failed image load resets the share state and only logs; no toast is
                        // shown.
                        resetShareState();
                        LogHelper.d("share", new StringBuilder("shareVideo2 SHARE_GOOGLE onLoadingFailed ").append(failReason == null || failReason.throwable == null ? "" : failReason.throwable.toString()).append(" uriStr = ").append(imageUri).toString());

                    }
                });
            }

            return;
        }

        // Branch 104 sends the text, a newline and the Line-tagged URL through SnsUtils when the
        // app is installed. Otherwise it resets state and shows a toast.
        if (liveType == 104) {
            if (this.shareVideoInfo != null && SnsUtils.isLineInstalled(fragment.getActivity())) {
                SnsUtils.shareToLine(this.shareText + "\n" + buildChannelUrl(this.shareVideoInfo.shareUrl, "Line"), fragment.getActivity());
                return;
            }
            resetShareState();
            ToastUtils.showResId(fragment.getActivity(), R.string.share_error_line_not_install, Toast.LENGTH_SHORT);
            LogHelper.d("share", "shareVideo2 Line not install");
            return;
        }

        // Branch 105 tags a copy with shareto=Snapchat and hands it to shareToSnapChat, so the tag
        // stays off the shared object.
        if (liveType == 105) {
            if (shareVideoInfo == null) {
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo.copy();
            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Snapchat");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            shareInfo.refreshFromProxy();
            this.shareToSnapChat(shareInfo);
            return;

        } else if (liveType == 106) {

            // Branch 106 picks its input in this order: the capture with permission, the share URL
            // with availability, or shopName for ad-flagged videos. Otherwise a tagged copy is
            // processed on BackgroundThread, by ShareMgrInstagramImageLoadRunnable in shareMode 0
            // and by ShareMgrInstagramShareRunnable in other modes.
            if (this.shareVideoInfo == null) {
                return;
            }

            if (shareDelegate != null && shareDelegate.hasPermission(fragment)) {
                this.shareInstagramVideo(this.shareVideoInfo.videoCapture);
                return;
            }

            if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
                this.shareInstagramVideo(this.shareVideoInfo.shareUrl);
                return;
            }

            if (shareVideoInfo.hasFlagAd) {
                this.shareInstagramVideo(shareVideoInfo.shopName);
                new StringBuilder("-----shareVideoLocalPath:").append(shareVideoInfo.shopName);
                return;
            }
            VideoDataInfo shareInfo = this.shareVideoInfo.copy();
            String instagramUrl = buildChannelUrl(shareInfo.shareUrl, "Instagram");
            shareInfo.infoProxy.access_shareurl(instagramUrl, 2);
            shareInfo.refreshFromProxy();
            if (shareMode == 0) {
                BackgroundThread.post(new ShareMgrInstagramImageLoadRunnable(this, shareInfo));
                return;
            }
            BackgroundThread.post(new ShareMgrInstagramShareRunnable(this, shareInfo));
            return;
        } else if (liveType == 107) {
            // Branch 107 tags a copy with shareto=Skype and calls shareToSkype.
            if (this.shareVideoInfo == null) {
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo.copy();
            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Skype");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            shareInfo.refreshFromProxy();
            this.shareToSkype(shareInfo);
            return;
        } else if (liveType == 108) {
            // Branch 108 follows the same order as 106: the capture with permission, the share URL
            // with availability, and otherwise a Kik-tagged copy sent as text by shareToKik.
            if (this.shareVideoInfo == null) {
                return;
            }

            if (shareDelegate != null && shareDelegate.hasPermission(fragment)) {
                this.shareKikVideo(this.shareVideoInfo.videoCapture);
                return;
            }

            if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
                this.shareKikVideo(this.shareVideoInfo.shareUrl);
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo.copy();
            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Kik");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            shareInfo.refreshFromProxy();
            this.shareToKik(shareInfo);
            return;
        } else if (liveType == 109) {
            // Branch 109 uses the same order as 108, ending in shareMessengerLink with a
            // Messenger-tagged copy.
            if (this.shareVideoInfo == null) {
                return;
            }

            if (shareDelegate != null && shareDelegate.hasPermission(fragment)) {
                this.shareVideoFbMessenger(this.shareVideoInfo.videoCapture);
                return;
            }

            if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
                this.shareVideoFbMessenger(this.shareVideoInfo.shareUrl);
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo.copy();

            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Messenger");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            shareInfo.refreshFromProxy();
            this.shareMessengerLink(shareInfo);
            return;
        } else if (liveType == 111) {
            // Branch 111 uses the same order, ending in shareToWhatsAPP with a Whatsapp-tagged
            // copy.
            if (this.shareVideoInfo == null) {
                return;
            }

            if (shareDelegate != null && shareDelegate.hasPermission(fragment)) {
                this.shareVideoWhatsApp(this.shareVideoInfo.videoCapture);
                return;
            }

            if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
                this.shareVideoWhatsApp(this.shareVideoInfo.shareUrl);
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo.copy();

            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Whatsapp");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            shareInfo.refreshFromProxy();
            this.shareToWhatsAPP(shareInfo);
            return;
        } else if (liveType == 110) {
            // Branch 110 opens a Pinterest create-pin web URL. Its url, media and description
            // values are the tagged URL, the capture and uname, each form-encoded by urlEncode.
            if (this.shareVideoInfo == null) {
                return;
            }
            VideoDataInfo shareInfo = this.shareVideoInfo.copy();
            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Pinterest");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            shareInfo.refreshFromProxy();
            Fragment fragment2 = fragmentRef.get();
            if (fragment2 == null) {
                LogHelper.d("share", "shareToPinterest fragment == null");
                return;
            }

            String uri = String.format("https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s", new Object[] {urlEncode(shareInfo.shareUrl), urlEncode(shareInfo.videoCapture), urlEncode(shareInfo.uname)});
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Aims the intent at the first resolving app whose package starts with com.pinterest.
            // If none is found, it stays an implicit view intent.
            setPackageByPrefix(fragment2.getActivity(), intent, "com.pinterest");
            try {
                // The install check decides whether the activity starts. A missing app and an
                // ActivityNotFoundException both end in the same toast and resetShareState.
                if (AppInstallUtils.isInstalled("com.pinterest")) {
                    fragment2.getActivity().startActivity(intent);
                } else {
                    ToastUtils.showResId(fragment2.getActivity(), R.string.share_error_pinterest_not_install, Toast.LENGTH_SHORT);
                    resetShareState();
                    LogHelper.d("share", "shareToPinterest Pinterest not install");
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showResId(fragment2.getActivity(), R.string.share_error_pinterest_not_install, Toast.LENGTH_SHORT);
                resetShareState();
                LogHelper.d("share", "shareToPinterest ActivityNotFoundException " + e.toString());
            }
        } else if (liveType == 112) {
            // Branch 112 passes a Wechat-tagged copy to the delegate, together with shareMode,
            // shareTitle and shareText.
            if (this.shareVideoInfo == null) {
                return;
            }
            VideoDataInfo shareInfo = this.shareVideoInfo.copy();
            String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Wechat");
            shareInfo.infoProxy.access_shareurl(shareUrl, 2);
            shareInfo.refreshFromProxy();
            String shareContent = this.shareText;

            Fragment fragment2 = this.fragmentRef.get();
            if (fragment2 == null) {
                LogHelper.d("share", "shareToWeChat fragment == null");
                return;
            }
            if (shareDelegate != null) {
                shareDelegate.shareVideoDetailed(fragment2, shareInfo, this.shareMode, shareTitle, shareContent);
            }
        } else if (liveType == 113) {
            // Branch 113: a ready delegate shares at once with its own getShareUrl value.
            // Otherwise authorizeVk runs first and ShareMgrVkAuthCallback gets the tagged copy.
            // With no delegate, nothing happens.
            if (this.shareVideoInfo == null) {
                return;
            }

            VideoDataInfo shareInfo = this.shareVideoInfo.copy();

            String vkUrl = buildChannelUrl(shareInfo.shareUrl, "VK");
            shareInfo.infoProxy.access_shareurl(vkUrl, 2);
            shareInfo.refreshFromProxy();
            if(shareDelegate != null){
                if(shareDelegate.isReady()){
                    directShareToVK(shareInfo, shareDelegate.getShareUrl());
                    return;
                }
                Fragment fragment2 = this.fragmentRef.get();
                if (fragment2 == null) {
                    LogHelper.d("share", "shareToVK fragment == null");
                    return;
                }
                FragmentActivity activity = fragment2.getActivity();
                if(shareDelegate != null){
                    shareDelegate.authorizeVk(activity, new ShareMgrVkAuthCallback(this, shareInfo));
                }
            }

            return;
        } else if (liveType == 114) {
            // Branch 114 chooses the mode for shareToGroup in order: 9 when the delegate is
            // available, 5 for ad-flagged videos, and shareMode 1 goes to shareLiveVideoTo with 6.
            // Otherwise a PlateShareFragment with a live activity uses shareLiveVideo, and other
            // fragments get 4, 3 or the video's status value.
            if (shareVideoInfo == null) {
                return;
            }
            VideoDataInfo shareInfo = this.shareVideoInfo.copy();

            String groupUrl = buildChannelUrl(shareInfo.shareUrl, "GROUP");
            shareInfo.infoProxy.access_shareurl(groupUrl, 2);

            shareInfo.refreshFromProxy();
            if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
                this.shareToGroup(shareVideoInfo, 9);
                return;
            }
            if (shareInfo.hasFlagAd) {
                shareToGroup(shareInfo, 5);
                return;
            }
            if (this.shareMode == 1) {
                Fragment fragment2 = fragmentRef.get();
                if (fragment2 == null) {
                    LogHelper.d("share", "shareCapToGroup fragment == null");
                    return;
                }

                if(shareDelegate!= null){
                    shareDelegate.shareLiveVideoTo(shareInfo,fragment2,6);
                }
            }else {
                if (fragment instanceof PlateShareFragment) {
                    if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
                        if (shareDelegate != null) {
                            shareDelegate.shareLiveVideo(shareInfo, fragment);
                        }
                    }
                } else {
                    if (shareDelegate != null && shareDelegate.canShareTo(fragment)) {
                        this.shareToGroup(shareInfo, 4);
                        return;
                    }

                    if (shareDelegate != null && shareDelegate.isAppInstalled(fragment)) {
                        this.shareToGroup(shareInfo, 3);
                        return;
                    }
                    shareToGroup(shareInfo,shareInfo.status);
                }
            }
            return;
        } else if (liveType == 115) {
            // Branch 115 queues the shared, uncopied video on the delegate.
            if (shareVideoInfo == null) {
                return;
            }

            if(shareDelegate != null){
                shareDelegate.prepareShare(fragment);
            }

            VideoDataInfo shareInfo = this.shareVideoInfo;
            Fragment fragment2 = this.fragmentRef.get();
            if (fragment2 == null) {
                return;
            }

            if(shareDelegate != null){
                shareDelegate.queueShare(shareInfo, fragment2);
            }
            return;
        } else if (liveType == 118) {
            // Branches 118 and 119 open email or SMS with only the URL, which carries kid and s
            // but no shareto tag.
            if (shareVideoInfo != null) {
                String shareUrl = shareVideoInfo.shareUrl;
                SnsUtils.openEmail2("", shareUrl);
            }
            return;
        } else if (liveType == 119) {
            if (shareVideoInfo != null) {
                String shareUrl = shareVideoInfo.shareUrl;
                SnsUtils.openSms2("", shareUrl);
            }
            return;
        } else if (liveType == 103) {
            // Branch 103 copies that same URL to the clipboard and confirms with a toast.
            if (shareVideoInfo != null) {
                liveShareData.useDefaultType();
                String shareUrl = shareVideoInfo.shareUrl;
                SnsUtils.copyToClipboard(shareUrl, ApplicationDelegate.getContext());
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.share_copy_link_success, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Runs on a new named thread, and does nothing when the capture is empty. In shareMode 0 the
     * capture is loaded as an image, passed through ImageShareHelper and shared with the URL and
     * shareText. In other modes the capture path becomes a Uri directly, and the delegate is
     * called from this worker thread.
     */
    private void shareToTwitterPage(final VideoDataInfo info) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public final void run() {
                if (!TextUtils.isEmpty(info.videoCapture)) {

                    if (shareMode == 0) {

                        CommonsSDK.loadImageDefault(info.videoCapture, new ImageUtils.LoadImageCallback() {
                            @Override
                            public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                                ImageShareHelper imageShareHelper = new ImageShareHelper(loadedImage);
                                imageShareHelper.prepareImage();
                                Uri shareUri = imageShareHelper.getImageUri();
                                Fragment fragment = fragmentRef.get();
                                if (fragment == null) {
                                    LogHelper.d("share", "shareTwitter fragment == null");
                                    return;
                                }

                                if (shareDelegate != null) {
                                    shareDelegate.shareImage(fragment, info.shareUrl, shareUri, shareText);
                                }

                            }

                            @Override
                            public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
                                resetShareState();
                                LogHelper.d("share", new StringBuilder("shareTwitterCallTwitterPage onLoadingFailed ").append(failReason == null || failReason.throwable == null ? "" : failReason.throwable.toString()).append(" uriStr = ").append(imageUri).toString());

                            }
                        });

                    } else {
                        Uri uri = UriUtils.fromPath(info.videoCapture);
                        Fragment fragment = fragmentRef.get();
                        if (fragment == null) {
                            LogHelper.d("share", "shareTwitter fragment == null");
                            return;
                        }

                        if (shareDelegate != null) {
                            shareDelegate.shareImage(fragment, info.shareUrl, uri, shareText);
                        }
                    }
                }
            }
        }, "ShareMgr_shareTwitterCallTwitterPage");
        thread.start();
    }

    /**
     * 统计在各个渠道的分享次数
     */
    private void logShareEvent(LiveShareData data, int status) {
        // Status 1 is logged when shareVideo starts and status 2 when fbCallback sees a completed
        // share; shareFrom is added to the report.
        ShareUtils.reportShare(data, status, this.shareFrom);
    }

    /**
     * Called on failure paths. ShareUtils receives the current fragment, which may be null.
     */
    final void resetShareState() {
        ShareUtils.shareFromFragment(this.fragmentRef.get());
    }


    /**
     * An inner class, so it reads sourceType, lastShareTarget and shareDelegate of the owning
     * ShareMgr. prepareImage must run before getImageUri.
     */
    final class ImageShareHelper {
        private String imageUrl;
        Bitmap bitmap;

        /**
         * The loaded bitmap; it is ignored when sourceType is 524.
         */
        ImageShareHelper(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * For sourceType 524 the image comes from the fragment: captureBitmap when the last target
         * was 106, captureScreenshot otherwise. For other sources the loaded bitmap gets a
         * watermark. Either result is saved by the delegate, and the returned path becomes
         * imageUrl. Without a delegate, or for 524 without a fragment, imageUrl stays null.
         */
        public final void prepareImage() {
            if (sourceType == 524) {
                Fragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                if (shareDelegate != null) {
                    Bitmap shareBitmap = null;
                    if (lastShareTarget == 106) {
                        shareBitmap = shareDelegate.captureBitmap(fragment);
                    } else {
                        shareBitmap = shareDelegate.captureScreenshot(fragment);
                    }

                    imageUrl = shareDelegate.saveBitmap(shareBitmap);
                }

            } else {
                if (shareDelegate != null) {
                    Bitmap bitmap = ShareUtils.addWatermark(this.bitmap,false);
                   imageUrl = shareDelegate.saveBitmap(bitmap);
                }

            }
        }

        /**
         * Returns null when no path was saved, so callers may pass a null image Uri on to the
         * delegate.
         */
        public final Uri getImageUri() {
            return !TextUtils.isEmpty(imageUrl) ? UriUtils.fromPath(imageUrl) : null;
        }
    }

    /**
     * Compares lowercased package names with the prefix but sets the name in its original case.
     * The first match wins, and no match leaves the intent unchanged.
     */
    private static void setPackageByPrefix(Context context, Intent intent, String prefix) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        for (final ResolveInfo item : resolveInfoList) {
            String packageName = item.activityInfo.packageName.toLowerCase();
            if (packageName.startsWith(prefix)) {
                intent.setPackage(item.activityInfo.packageName);
                break;
            }
        }
    }

    /**
     * Sends the file at the given path as video to the Instagram package. Any exception, including
     * one from a detached fragment, is caught. The toast and resetShareState then run only while
     * the activity exists and is not destroyed.
     */
    private void shareInstagramVideo(String localPath) {
        final Fragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareInstagramVideo fragment == null");
            return;
        }
        LogHelper.d("share", "shareInstagramVideo videoPath = " + localPath);

        Intent instagramIntent = new Intent(Intent.ACTION_SEND);
        instagramIntent.setType("video/*"); //分享的类型
        instagramIntent.setPackage("com.instagram.android");
        instagramIntent.putExtra(Intent.EXTRA_STREAM, UriUtils.fromFile(new File(localPath)));
        try {
            fragment.getActivity().startActivity(instagramIntent);
        } catch (Exception e) {
            LogHelper.d("share", "shareInstagramVideo Exception " + e.toString());
            if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
                ToastUtils.showResId(fragment.getActivity(), R.string.share_error_instagram_not_install, Toast.LENGTH_SHORT);
                resetShareState();
            }
        }
    }

    /**
     * Sends shareText and the URL, separated by a newline, as plain text to the explicit Kik
     * landing component. It starts only if the package is installed and the component resolves;
     * otherwise, or on any exception, it toasts and resets state.
     */
    private void shareToKik(VideoDataInfo mInfo) {
        String shareContent = this.shareText;
        Fragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            LogHelper.d("share", "shareToKik fragment == null || fragment.getActivity() == null");
            return;
        }
        String shareUrl = mInfo.shareUrl;
        ComponentName shareComponent = new ComponentName("kik.android", "kik.android.chat.activity.KikPlatformLanding");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + "\n" + shareUrl);
        shareIntent.setComponent(shareComponent);
        try {
            if (AppInstallUtils.isInstalled("kik.android") && shareIntent.resolveActivity(ApplicationDelegate.getContext().getPackageManager()) != null) {
                fragment.getActivity().startActivity(shareIntent);
            } else {
                ToastUtils.showResId(fragment.getActivity(), R.string.share_error_kik_not_install, Toast.LENGTH_SHORT);
                resetShareState();
                LogHelper.d("share", "shareToKik Kik not install");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResId(fragment.getActivity(), R.string.share_error_kik_not_install, Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareToKik Exception " + e.toString());
        }
    }

    /**
     * Video variant of shareToKik: same component and checks, with the file at the given path as
     * EXTRA_STREAM.
     */
    private void shareKikVideo(String localPath) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            LogHelper.d("share", "shareKikVideo fragment == null || fragment.getActivity() == null");
            return;
        }
        LogHelper.d("share", "shareKikVideo videoPath = " + localPath);
        ComponentName shareComponent = new ComponentName("kik.android", "kik.android.chat.activity.KikPlatformLanding");
        Uri videoUri = UriUtils.fromFile(new File(localPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*"); //分享的类型
        shareIntent.setComponent(shareComponent);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        try {
            if (AppInstallUtils.isInstalled("kik.android") && shareIntent.resolveActivity(ApplicationDelegate.getContext().getPackageManager()) != null) {
                fragment.getActivity().startActivity(shareIntent);
            } else {
                ToastUtils.showResId(fragment.getActivity(), R.string.share_error_kik_not_install, Toast.LENGTH_SHORT);
                resetShareState();
                LogHelper.d("share", "shareKikVideo Kik not install");
            }
        } catch (Exception e) {
            ToastUtils.showResId(fragment.getActivity(), R.string.share_error_kik_not_install, Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareKikVideo Exception " + e.toString());
        }
    }

    /**
     * Text and URL are joined with a space here. The intent is built before the fragment check,
     * and only installation is checked. Any launch exception toasts and resets.
     */
    private void shareToSnapChat(VideoDataInfo mInfo) {
        String shareContent = this.shareText;
        ComponentName shareComponent = new ComponentName("com.snapchat.android", "com.snapchat.android.LandingPageActivity");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + " " + mInfo.shareUrl);
        shareIntent.setComponent(shareComponent);
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareToSnapChat fragment == null");
            return;
        }

        try {
            if(AppInstallUtils.isInstalled("com.snapchat.android")) {
                fragment.getActivity().startActivity(shareIntent);
            } else {
                ToastUtils.showResId(fragment.getActivity(), R.string.share_error_snapchat_not_install, Toast.LENGTH_SHORT);
                resetShareState();
                LogHelper.d("share", "shareToSnapChat Snapchat not install");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResId(fragment.getActivity(), R.string.share_error_snapchat_not_install, Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareToSnapChat Snapchat not install");
        }
    }

    /**
     * Tries the com.skype.raider package first, then com.skype.polaris. Only
     * ActivityNotFoundException is caught; other exceptions propagate.
     */
    private void shareToSkype(VideoDataInfo mInfo) {
        String shareContent = this.shareText;
        String shareUrl = mInfo.shareUrl;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + "\n" + shareUrl);
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareToSkype fragment == null");
            return;
        }

        try {
            if(AppInstallUtils.isInstalled("com.skype.raider")){
                shareIntent.setPackage("com.skype.raider");
                fragment.getActivity().startActivity(shareIntent);
            }else if(AppInstallUtils.isInstalled("com.skype.polaris")) {
                shareIntent.setPackage("com.skype.polaris");
                fragment.getActivity().startActivity(shareIntent);
            } else {
                ToastUtils.showResId(fragment.getActivity(), R.string.share_error_skype_not_install, Toast.LENGTH_SHORT);
                resetShareState();
                LogHelper.d("share", "shareToSkype Skype not install");
            }
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showResId(fragment.getActivity(), R.string.share_error_skype_not_install, Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareToSkype ActivityNotFoundException " + e.toString());
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when Messenger is absent, which serves as the
     * install check before startActivity. The intent carries the text and URL plus the protocol
     * version and the app id read from resources. Both failure paths show a fixed English toast
     * and reset state.
     */
    private void shareMessengerLink(VideoDataInfo mInfo) {
        String shareContent = this.shareText;
        String shareUrl = mInfo.shareUrl;
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareMessengerLink fragment == null");
            return;
        }

        LogHelper.d("share", "shareMessengerLink shareContent = " + shareContent + " shareUrl = " + shareUrl);
        String appId = fragment.getActivity().getString(R.string.facebook_app_id);

        Intent messIntent = new Intent(Intent.ACTION_SEND);
        messIntent.setPackage("com.facebook.orca");
        messIntent.setType("text/plain");
        messIntent.putExtra(Intent.EXTRA_TEXT, shareContent + "\n" + shareUrl);
        messIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        messIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", appId);
        try {
            fragment.getActivity().getPackageManager().getPackageInfo("com.facebook.orca", 0);
            fragment.getActivity().startActivity(messIntent);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.show(fragment.getActivity(), "Haven't installed Messenger yet!", Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareMessengerLink NameNotFoundException " + e.toString());
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.show(fragment.getActivity(), "Haven't installed Messenger yet!", Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareMessengerLink ActivityNotFoundException " + e.toString());
        }
    }

    /**
     * Passes the video, the stored liveShareData, shareFrom and the caller's mode to the delegate.
     * A missing fragment only logs.
     */
    private void shareToGroup(VideoDataInfo mInfo, int mode){
        Fragment fragment2 = fragmentRef.get();
        if (fragment2 == null) {
            LogHelper.d("share", "shareToGroup fragment == null");
            return;
        }
        if (shareDelegate != null) {
            shareDelegate.shareLiveData(mInfo, fragment2, liveShareData, shareFrom, mode);
        }
    }

    /**
     * Video variant of shareMessengerLink, with the file at the given path as EXTRA_STREAM and the
     * same extras and failure handling.
     */
    private void shareVideoFbMessenger(String localPath) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareVideoFbMessenger fragment == null");
            return;
        }

        LogHelper.d("share", "shareVideoFbMessenger videoPath = " + localPath);
        String appId = fragment.getActivity().getString(R.string.facebook_app_id);

        Uri videoUri = UriUtils.fromFile(new File(localPath));
        Intent messIntent = new Intent(Intent.ACTION_SEND);
        messIntent.setPackage("com.facebook.orca");
        messIntent.setType("video/*");
        messIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        messIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        messIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", appId);
        try {
            fragment.getActivity().getPackageManager().getPackageInfo("com.facebook.orca", 0);
            fragment.getActivity().startActivity(messIntent);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.show(fragment.getActivity(), "Haven't installed Messenger yet!", Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareVideoFbMessenger NameNotFoundException " + e.toString());
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.show(fragment.getActivity(), "Haven't installed Messenger yet!", Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareVideoFbMessenger ActivityNotFoundException " + e.toString());
        }
    }

    /**
     * Sends the file at the given path as video to WhatsApp when it is installed; otherwise, or on
     * any exception, it toasts and resets state.
     */
    private void shareVideoWhatsApp(String localPath) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareVideoWhatsAPP fragment == null");
            return;
        }

        LogHelper.d("share", "shareVideoWhatsAPP videoPath = " + localPath);
        Uri videoUri = UriUtils.fromFile(new File(localPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.setPackage("com.whatsapp");
        try {
            if(AppInstallUtils.isInstalled("com.whatsapp")){
                fragment.getActivity().startActivity(shareIntent);
            }else {
                ToastUtils.showResId(fragment.getActivity(), R.string.share_error_whatsapp_not_install, Toast.LENGTH_SHORT);
                resetShareState();
                LogHelper.d("share", "shareVideoWhatsAPP WhatsApp not install");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResId(fragment.getActivity(), R.string.share_error_whatsapp_not_install, Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareVideoWhatsAPP WhatsApp not install");
        }
    }

    /**
     * Text variant of the WhatsApp share: shareText and the URL separated by a newline, with the
     * same install check and failure handling.
     */
    private void shareToWhatsAPP(VideoDataInfo mInfo) {
        String shareContent = this.shareText;
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareToWhatsAPP fragment == null");
            return;
        }
        String shareUrl = mInfo.shareUrl;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + "\n" + shareUrl);
        shareIntent.setPackage("com.whatsapp");
        try {
            if(AppInstallUtils.isInstalled("com.whatsapp")){
                fragment.getActivity().startActivity(shareIntent);
            }else {
                ToastUtils.showResId(fragment.getActivity(), R.string.share_error_whatsapp_not_install, Toast.LENGTH_SHORT);
                resetShareState();
                LogHelper.d("share", "shareToWhatsAPP WhatsApp not install");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResId(fragment.getActivity(), R.string.share_error_whatsapp_not_install, Toast.LENGTH_SHORT);
            resetShareState();
            LogHelper.d("share", "shareToWhatsAPP WhatsApp not install");
        }
    }

    /**
     * True only when the reference, the fragment and the activity all exist, the fragment is
     * added, and the activity is neither finishing nor destroyed.
     */
    private boolean isActivityAlive2() {
        if (fragmentRef == null) return false;
        Fragment fragment = fragmentRef.get();
        if (fragment == null) return false;
        Activity activity = fragment.getActivity();
        return activity != null && fragment.isAdded() && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Hands direct share data to the delegate together with liveShareData and shareFrom.
     */
    private void directShare(DirectShareData data) {
        if (shareDelegate != null) {
            shareDelegate.shareDirectData(data, liveShareData, shareFrom);
        }
    }

    /**
     * Starts a direct share, and fbCallback receives the outcome. shareMode and
     * isFbDirectAvailable are passed so the delegate can choose how to send. Nothing happens when
     * the activity is not alive.
     */
    private void directShareFB(DirectShareData fbData){
        if(!isActivityAlive2()){
            LogHelper.d("share","directShareFB !isActivityAlive()");
            return;
        }

        Fragment fragment = fragmentRef.get();
        if(fragment == null){
            LogHelper.d("share","directShareFB fragment == null");
            return;
        }
        if(shareDelegate != null){
            shareDelegate.shareDirect(fbData, fragment, shareVideoInfo, fbCallback, shareMode, isFbDirectAvailable());
        }

    }

    /**
     * The callback gets the result of the delegate's permission request. With no fragment or no
     * delegate, it is never called.
     */
    private void askTwitterPublishPerms(
            SnsBaseFragment.ISNSAskPublishCallback callback) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share","askTwitterPublishPerms fragment == null");
            return;
        }

        if(shareDelegate != null){
            this.shareDelegate.askPublish(fragment, callback);
        }

    }

    /**
     * Reports the delegate's isSupported value. shareToTwitter uses it to choose between showing
     * the preview dialog and asking for permission first.
     */
    public final boolean hasPublishPermission() {
        return shareDelegate != null && shareDelegate.isSupported();
    }

    /**
     * False when there is no delegate.
     */
    public final boolean isAuthorized() {
        return shareDelegate != null && shareDelegate.isAuthorized();
    }

    /**
     * Only forwards to the delegate; the field keeps its reference.
     */
    public final void release() {
        if (shareDelegate != null) {
            shareDelegate.release();
        }
    }

    /**
     * Loads the capture image, then shares it with the VK result value. The parameter shadows the
     * field, so the copy passed in is what gets shared. On load the image is watermarked and
     * handed to shareWithResult, using the parent's child FragmentManager for a nested fragment or
     * the fragment's own manager otherwise. A fragment that is gone or not added only logs, and a
     * load failure resets state.
     */
    private void directShareToVK(final VideoDataInfo shareVideoInfo, final String shareResultValue) {
        CommonsSDK.loadImage(shareVideoInfo.videoCapture, new ImageUtils.LoadImageCallback() {

            @Override
            public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
                final Fragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded()) {
                    LogHelper.d("share", "directShareToVK onLoadingComplete fragment == null");
                } else {
                    FragmentManager fm = fragment.getParentFragment() == null? fragment.getFragmentManager() : fragment.getParentFragment().getChildFragmentManager();
                    loadedImage = ShareUtils.addWatermark(loadedImage,false);

                    if(shareDelegate != null){
                        shareDelegate.shareWithResult(shareVideoInfo, loadedImage, fm, fragment, shareResultCallback, shareText, shareResultValue);
                    }

                }
            }

            @Override
            public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
                resetShareState();
                LogHelper.d("share", new StringBuilder("directShareToVK onLoadingFailed ").append(failReason == null || failReason.throwable == null ? "" : failReason.throwable.toString()).append(" uriStr = ").append(imageUri).toString());

            }
        });
    }

    /**
     * gifUrl keeps the copy's URL from before the Twitter tag. With an available delegate that URL
     * is shared; otherwise the capture path is.
     */
    private void shareVideoToTwitter(VideoDataInfo videoDataInfo) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "onTwitterShareVideo fragment == null");
            return;
        }

        VideoDataInfo shareInfo = videoDataInfo.copy();
        final String gifUrl = shareInfo.shareUrl;
        String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Twitter");
        shareInfo.infoProxy.access_shareurl(shareUrl, 2);
        shareInfo.refreshFromProxy();

        if (shareDelegate != null && shareDelegate.isAvailable(fragment)) {
            shareTwitterVideoPath(gifUrl);
        } else {
            String videoPath = shareInfo.videoCapture;
            shareTwitterVideoPath(videoPath);
        }
    }

    /**
     * Hands the path and shareText to the delegate. The fragment is read fresh and not checked
     * here.
     */
    private void shareTwitterVideoPath(String videoPath) {
        Fragment fragment = fragmentRef.get();
        if(shareDelegate != null){
            shareDelegate.shareText(fragment,videoPath,shareText);
        }
    }

    /**
     * Passes the given video, the stored shareVideoInfo, fbCallback, shareTitle and shareText to
     * the delegate; fbCallback then reports the result.
     */
    private void directFbShareVideo(VideoDataInfo videoInfo) {

        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "directFbShareVideo fragment == null");
            return;
        }

        if(shareDelegate != null ){
            shareDelegate.shareToFacebook(videoInfo,fragment,shareVideoInfo,fbCallback,shareTitle,shareText);
        }
    }

    /**
     * Shares the stored video itself, so its URL carries kid and s but no shareto tag.
     */
    private void shareFbVideoFromState() {
        VideoDataInfo shareInfo = shareVideoInfo;
        directFbShareVideo(shareInfo);

    }

    /**
     * Nulling the field makes repeated calls do nothing.
     */
    protected final void dismissPreviewDialog() {
        if (this.previewDialog != null) {
            this.previewDialog.dismiss();
            this.previewDialog = null;
        }
    }

    /**
     * Builds the full-width, bottom-anchored preview for a text post, with the capture image,
     * editable text, and send and close buttons. It replaces any open dialog first. The image is
     * the default one for a null or empty capture, a URL load in shareMode 0, or a decoded local
     * file otherwise.
     */
    private void showTwitterPreviewDialog(VideoDataInfo videoDataInfo) {
        this.dismissPreviewDialog();
        final Fragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "setupPreViewDialog fragment == null");
            return;
        }

        String capture = videoDataInfo == null? "" : videoDataInfo.videoCapture;
        LogHelper.d("share", "setupPreViewDialog bFaceBook = false shareMode = " + this.shareMode + " capture = " + capture);
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(fragment.getActivity());
        View root = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dialog_live_share_preview, null);
        builder.setViewZeroPadding(root);
        final AsyncImageView preImg = (AsyncImageView) root.findViewById(R.id.live_share_preview_img);

        if (videoDataInfo == null || TextUtils.isEmpty(videoDataInfo.videoCapture))
            preImg.setImageURL("http://cdn.example/share/images/share.jpg");
        else {
            if (shareMode == 0) {
                preImg.setImageURL(videoDataInfo.videoCapture);
            } else {
                Bitmap raw = BitmapFactory.decodeFile(videoDataInfo.videoCapture);
                preImg.setImageBitmap(raw);
            }
        }

        final EditText editText = (EditText) root.findViewById(R.id.live_share_preview_text);
        editText.setVisibility(View.VISIBLE);
        previewDialog = builder.create();
        previewDialog.applyLtrLayout();
        previewDialog.setCanceledOnTouchOutside(true);
        previewDialog.setCanceledOnTouchOutside(true);
        previewDialog.show();
        // Window attributes are set after show: the width becomes the screen width in pixels, and
        // the window is anchored to the bottom.
        Window window = previewDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        final int editMaxLength = 70;
        // The length filter caps the text at 70 characters, both while typing and for the setText
        // below.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(editMaxLength) });
        TextView sendView = (TextView) root.findViewById(R.id.live_share_preview_send);

        sendView.setText(R.string.post_to_twitter);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Enter or the Done action only hides the keyboard and consumes the event; sending
                // happens through the send button.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    FragmentActivity activity = fragment.getActivity();
                    fragment.getActivity();
                    InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });

        new BaseShareModule.LiveShareData().useDefaultType();
        String content = this.shareText;
        // The initial text is shareText cut to the share_max_length resource, then capped again by
        // the 70-character filter. Example: 120 characters with a resource value of 100 end up as
        // 70.
        String text = content.substring(0, Math.min(content.length(), fragment.getActivity().getResources().getInteger(R.integer.share_max_length)));
        editText.setText(text);
        // The cursor moves to the end only when there is text.
        if(!TextUtils.isEmpty(text)) {
            editText.setSelection(editText.getText().length());
        }
        final boolean bFaceBook = false;
        // ShareMgrPreviewSendClickListener receives the edit field, the video and the preview
        // image; bFaceBook is false for this dialog.
        sendView.setOnClickListener(new ShareMgrPreviewSendClickListener(this, bFaceBook, editText, videoDataInfo, preImg));

        previewDialog.findViewById(R.id.dialog_share_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPreviewDialog();
            }
        });
    }

    /**
     * Tags a copy with shareto=Twitter, then shows the preview when publishing is supported.
     * Otherwise it asks for permission first, showing the preview on success or falling back to
     * shareToTwitterPage on refusal. It needs shareVideoInfo to have been set by shareVideo.
     */
    private void shareToTwitter() {
        final VideoDataInfo shareInfo = shareVideoInfo.copy();
        String shareUrl = buildChannelUrl(shareInfo.shareUrl, "Twitter");
        shareInfo.infoProxy.access_shareurl(shareUrl, 2);
        shareInfo.refreshFromProxy();
        if (this.hasPublishPermission()) {
            this.showTwitterPreviewDialog(shareInfo);
            return;
        }
        askTwitterPublishPerms(new SnsBaseFragment.ISNSAskPublishCallback() {

            @Override
            public final void onAskPublishResult(int type, boolean result) {
                LogHelper.d("share", "onTwitterShareClick onAskActionFinish type = " + type + " success = " + result);
                if (result) {
                    ShareMgr.this.showTwitterPreviewDialog(shareInfo);
                    return;
                }
                shareToTwitterPage(shareInfo);
            }
        });
    }

    /**
     * These static entry points take the manager as a parameter, giving code outside ShareMgr a
     * way to reach its private directShareToVK, directShareFB and directShare.
     */
    static void shareToVkWithToken(ShareMgr mgr, VideoDataInfo info, String shareResultValue) {
        mgr.directShareToVK(info, shareResultValue);
    }

    /**
     * Sends an image Uri to the Instagram package. getApplicationInfo throws when Instagram is
     * absent, and that exception, like any from startActivity, posts
     * ShareMgrInstagramMissingRunnable to the main thread. A null activity or Uri posts
     * ShareMgrResetStateRunnable instead.
     */
    static void shareInstagramUri(ShareMgr mgr, Uri uri) {
        Fragment fragment = mgr.fragmentRef.get();
        if (fragment == null) {
            LogHelper.d("share", "shareInstagram fragment == null");
            return;
        }
        LogHelper.d("share", "shareInstagram bmpUrl = " + uri);
        Intent instagramIntent = new Intent(Intent.ACTION_SEND);
        instagramIntent.setType("image/*");
        instagramIntent.setPackage("com.instagram.android");
        instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && uri != null) {
            try {
                fragment.getActivity().getPackageManager().getApplicationInfo("com.instagram.android", 0);
                fragment.getActivity().startActivity(instagramIntent);
                return;
            } catch (Exception e) {
                LogHelper.d("share", "shareInstagram Exception " + e.toString());
                MainThreadHandler.post(new ShareMgrInstagramMissingRunnable(mgr, fragment));
                return;
            }
        }
        LogHelper.d("share", new StringBuilder("shareInstagram fragment.getActivity() == null ")
                .append(fragment.getActivity() == null).append(" bmpUrl = ").append(uri).toString());
        MainThreadHandler.post(new ShareMgrResetStateRunnable(mgr));
    }

    /**
     * Runs directShareFB for mgr, including its liveness check.
     */
    static void sendFacebookShare(ShareMgr mgr, DirectShareData data) {
        mgr.directShareFB(data);
    }

    /**
     * Runs directShare for mgr with its stored liveShareData and shareFrom.
     */
    static void sendDirectShare(ShareMgr mgr, DirectShareData data) {
        mgr.directShare(data);
    }

}
