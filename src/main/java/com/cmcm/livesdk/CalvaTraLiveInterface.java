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
    ChatFraSdk createChatFra(VideoDataInfo videoDataInfo);

    JsInterfaceBase createJsInterface(Activity activity, CMWebView cMWebView);

    AnchorBaseDialog createAnchorDialog(Activity activity, AnchorBaseDialog.Callback callback);

    BaseFra createTriviaFra(Activity activity, String str, String str2, TriviaConfigureBo triviaConfigureBo, int i, TriviaLiveController triviaLiveController);

    Fragment createFragment(BaseActivity baseActivity);

    BasePayMgr createPayMgr(Activity activity, BasePayMgr.UICallback uICallback, Handler handler);

    RTLDialogFragment createRtlDialog(String str, String str2);

    RechargeBaseDialogFragment createRechargeDialog(int i, String str);

    WhisperBaseFra createWhisperFra(AccountInfo accountInfo, VideoDataInfo videoDataInfo);

    void finishBaseActivity(BaseActivity baseActivity);

    int getLiveStatus(Context context);

    void hideBaseActivity(BaseActivity baseActivity);

    void inviteVcallUsers(List<VcallInviteAdapter.User> list, String str);

    void notifyActivityResult(Activity activity, int i, int i2);

    void onHostActivity(Activity activity);

    void openActivityWithDetails(Activity activity, String str, int i, String str2, int i2);

    void openActivityWithId(Activity activity, int i, String str);

    void openActivityWithParcel(Activity activity, Parcelable parcelable);

    void openFeed(Context context, FeedBO feedBO, int i);

    void openGame(Context context, GameBean gameBean);

    void openPageByType(Context context, int i);

    void openPageWithFlag(Context context, String str, int i, boolean z);

    void openRoomById(Context context, long j);

    void openUrl(Context context, String str);

    void openWithExtras(Context context, String str, String str2, byte b);

    void refreshLive(Context context);

    void resetLive(Context context);

    void sendUserMessage(int i, String str, String str2, UserInfo userInfo, int i2, int i3, String str3);

    void showBaseActivity(BaseActivity baseActivity);

    void showContextPage(Context context);

    void showDownloadList(BaseActivity baseActivity, VideoListDownloadWrapper videoListDownloadWrapper);

    void showLoginDialog(Context context);

    void showPageByType(Context context, int i);

    void showProfile(Context context);

    void showTabPage(Context context, int i);

    void showTopic(Context context, String str);

    void showUrl(Context context, String str);

    void closeLive(Context context);
}
