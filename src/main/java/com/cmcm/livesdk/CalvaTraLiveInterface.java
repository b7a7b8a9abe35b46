/*
 * Declares the host app's side of the SDK boundary: factory methods that return host-built UI,
 * payment and web bridge objects, and many void methods that navigate or report inside the host.
 * Every non-void method here returns a reference type, so through CalvaTraClient's proxy each
 * returns null and each void method does nothing until liveInterface is assigned.
 */
package com.cmcm.livesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.cm.common.webview.CMWebView;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.RTLDialogFragment;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.VcallInviteAdapter;
import com.torrovex.cmvideo.chat.whisper.view.WhisperBaseFra;
import com.torrovex.money.BasePayMgr;

import java.util.List;

/**
 * The host side implements this interface and stores it in CalvaTraClient.liveInterface. Through it
 * the SDK builds fragments, dialogs, payment managers and JS bridges, and opens pages, rooms,
 * feeds, games and URLs in the host app. Integer page, type and flag parameters are passed through
 * as given. Callers that reach it through CalvaTraClient must check for null first, since nothing
 * shown sets it.
 */
public interface CalvaTraLiveInterface {
    /**
     * Callers going through the proxy must handle a null bridge, which is what they get before the
     * host is set.
     */
    JsInterfaceBase createJsInterface(Activity activity, CMWebView cMWebView);

    AnchorBaseDialog createAnchorDialog(Activity activity, AnchorBaseDialog.Callback callback);

    BaseFra createTriviaShareFragment(Activity activity, String str, String str2, TriviaConfigureBo triviaConfigureBo, int i, TriviaLiveController triviaLiveController);

    Fragment getTopFragment(BaseActivity baseActivity);

    Fragment getCurrentFragment(Activity activity);

    /**
     * The host builds the payment manager; the SDK supplies the UI callback and a Handler.
     */
    BasePayMgr createPayMgr(Activity activity, BasePayMgr.UICallback uICallback, Handler handler);

    RechargeBaseDialogFragment createRechargeDialog(int i, String str);

    WhisperBaseFra createWhisperDialog(AccountInfo accountInfo, VideoDataInfo videoDataInfo);

    void sendVcallInvite(List<VcallInviteAdapter.User> list, String str);

    void openRecharge(Activity activity, int i, int i2);

    /**
     * Overload of openPage(Context, String, int, boolean); the proxy receives the resolved Method,
     * so each overload reaches its own host implementation.
     */
    void openPage(Activity activity, int i, int i2);

    void openFollowPage(Activity activity);

    void openFansList(Activity activity);

    void onFollowClick(Activity activity);

    void onHomeResume(Activity activity);

    void handleAction(Activity activity, int i, String str);

    void showMessage(Activity activity, int i, String str);

    void openHostPage(Activity activity, Parcelable parcelable);

    void openFeed(Context context, FeedBO feedBO, int i);

    void openFeedDetail(Context context, FeedBO feedBO, int i);

    void launchGame(Context context, GameBean gameBean);

    void openTopicList(Context context, int i);

    void openUrl(Context context, String str, int i, boolean z);

    void openPage(Context context, String str, int i, boolean z);

    void handleJsRequest(Context context, String str, int i, boolean z);

    /**
     * openUserPage, openUserProfile, openProfile, showUserProfile and showUserInfo share the uid,
     * source and flag parameters but are distinct methods; the last two take an Activity rather
     * than a Context.
     */
    void openUserPage(Context context, String uid, int source, boolean z);

    void openUserProfile(Context context, String uid, int source, boolean z);

    void openProfile(Context context, String uid, int source, boolean z);

    void showUserProfile(Activity activity, String uid, int source, boolean z);

    void showUserInfo(Activity activity, String uid, int source, boolean z);

    void openWebPage(Context context, String str);

    void openVideo(Context context, String videoId);

    /**
     * openTopicDetail and openTopic take the same String, String, byte arguments; the byte is
     * forwarded unchanged.
     */
    void openTopicDetail(Context context, String str, String str2, byte b);

    void openTopic(Context context, String str, String str2, byte b);

    void openPkList(Context context);

    void openBeamList(Context context);

    void buyVip(Context context, int i);

    void openFeedback(Activity activity, int typeId, String typeTitle);

    void startVideoRecord(BaseActivity baseActivity);

    void refreshLive(Context context);

    void showNotification(int i, String str, String str2, UserInfo userInfo, int i2, int i3, String str3);

    void openSearch(Context context);

    /**
     * findFragment and bindVideoListWrapper are both keyed by a hostKey string; findFragment
     * returns null through the proxy before the host is set.
     */
    Fragment findFragment(String hostKey);

    void bindVideoListWrapper(String hostKey, VideoListDownloadWrapper videoListDownloadWrapper);

    void showPageByType(Context context, int i);

    /**
     * reportPayFailure, reportRechargeFailure and onPayError all carry a product id, numeric code,
     * message and type; they differ in the first argument, which is an order id, a vendor code or
     * a Context.
     */
    void reportPayFailure(String orderId, String productId, int code, String message, int type);

    void reportRechargeFailure(String vendorCode, String productId, int code, String message, int type);

    void onPayError(Context context, String productId, int code, String message, int type);
}
