package com.cmcm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.common.http.HttpManager;
import com.cm.common.webview.CMWebView;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.cmcm.game.match.GameMatchActivity;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.game.pkgame.ui.PKVideoListActivity;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.view.TriviaShareFragment;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.live.utils.Commons;
import com.cmcm.livesdk.CalvaTraLiveInterface;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.search.activity.SearchActivity;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.FavorActivity;
import com.cmcm.user.HomePageFra;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.account.AccountInfo;
import com.torrovex.cmvideo.chat.whisper.view.WhisperBaseFra;
import com.torrovex.cmvideo.chat.whisper.view.WhisperDialogFra;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.ad.view.dialog.RechargeDialogFragment;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.cmcm.user.topic.activity.TopicItemListActivity;
import com.cmcm.user.vip.VipActivity;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.VcallInviteAdapter;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPPayMgrNew;
import com.ralviria.recordlib.service.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of CalvaTraLiveInterface: it builds the app's JS bridges, dialogs and
 * payment managers, and opens the app's pages (profiles, feeds, topics, web pages, recharge, VIP,
 * search) for the live and home code.
 */
public class CalvaTraImpl implements CalvaTraLiveInterface {
    private static final String TAG = "CalvaTraImpl";
    private static final String WEB_PAGE_ACTIVITY = "com.cmcm.notification.ActivityAct";

    /** Fragments shared between pages by a key, held weakly. */
    private final Map<String, WeakReference<Fragment>> sharedFragments = new HashMap<String, WeakReference<Fragment>>();
    private final Map<String, VideoListDownloadWrapper> sharedWrappers = new HashMap<String, VideoListDownloadWrapper>();

    @Override
    public JsInterfaceBase createJsInterface(Activity activity, CMWebView webView) {
        return new JsInterface(activity, webView);
    }

    @Override
    public AnchorBaseDialog createAnchorDialog(Activity activity, AnchorBaseDialog.Callback callback) {
        return new AnchorDialog(activity, callback);
    }

    @Override
    public BaseFra createTriviaShareFragment(Activity activity, String url, String title, TriviaConfigureBo bo, int type,
                                             TriviaLiveController controller) {
        TriviaShareFragment fragment = TriviaShareFragment.newInstance(url, title, null, bo.inviteCode, bo.currentMoney,
                bo.serverTime, bo.currentLife, type, null);
        fragment.triviaConfig = bo;
        return fragment;
    }

    /** The page the main activity shows, else the last visible fragment of the activity. */
    @Override
    public Fragment getTopFragment(BaseActivity activity) {
        if (activity instanceof VideoListActivity) {
            return ((VideoListActivity) activity).currentFragment;
        }
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The page the activity shows (the main activity's home, follow or me page: its callers tell these apart). */
    @Override
    public Fragment getCurrentFragment(Activity activity) {
        return activity instanceof BaseActivity ? getTopFragment((BaseActivity) activity) : null;
    }

    @Override
    public BasePayMgr createPayMgr(Activity activity, BasePayMgr.UICallback uiCallback, Handler handler) {
        return new GPPayMgrNew(0, activity, uiCallback, handler, false);
    }

    @Override
    public RechargeBaseDialogFragment createRechargeDialog(int pageType, String pageSource) {
        return RechargeDialogFragment.newInstance(pageType, pageSource);
    }

    @Override
    public WhisperBaseFra createWhisperDialog(AccountInfo accountInfo, VideoDataInfo videoDataInfo) {
        return WhisperDialogFra.newInstance(accountInfo, videoDataInfo);
    }

    @Override
    public void sendVcallInvite(List<VcallInviteAdapter.User> users, String message) {
        if (users == null || users.isEmpty()) {
            return;
        }
        HttpManager.send(new VcallInviteMessage(null, message, users, null));
    }

    @Override
    public void openRecharge(Activity activity, int sensorSource, int srcType) {
        if (activity != null) {
            RechargActivity.startRecharge(activity, -1, (short) sensorSource, srcType);
        }
    }

    @Override
    public void openPage(Activity activity, int sensorSource, int srcType) {
        openRecharge(activity, sensorSource, srcType);
    }

    /** Shows the follow tab of the home page when the main activity is on it. */
    @Override
    public void openFollowPage(Activity activity) {
        Fragment top = activity instanceof BaseActivity ? getTopFragment((BaseActivity) activity) : null;
        if (top instanceof HomePageFra) {
            HomePageFra home = (HomePageFra) top;
            int index = home.findFollowTabIndex();
            if (index >= 0) {
                home.selectTab(index);
            }
        }
    }

    @Override
    public void onFollowClick(Activity activity) {
        openFollowPage(activity);
    }

    @Override
    public void openFansList(Activity activity) {
        if (activity != null) {
            FavorActivity.startFollowers(activity);
        }
    }

    /** Reports the home list as shown when the home page comes back. */
    @Override
    public void onHomeResume(Activity activity) {
        Fragment top = activity instanceof BaseActivity ? getTopFragment((BaseActivity) activity) : null;
        if (top instanceof HomePageFra) {
            ((HomePageFra) top).reportVideoListShown();
        }
    }

    @Override
    public void handleAction(Activity activity, int typeId, String text) {
        openFeedback(activity, typeId, text);
    }

    @Override
    public void showMessage(Activity activity, int typeId, String text) {
        openFeedback(activity, typeId, text);
    }

    @Override
    public void openHostPage(Activity activity, Parcelable hostInfo) {
        if (activity != null && hostInfo instanceof AccountInfo) {
            AnchorAct.start(activity, ((AccountInfo) hostInfo).userId);
        }
    }

    @Override
    public void openFeed(Context context, FeedBO feed, int clickType) {
        openFeedDetail(context, feed, clickType);
    }

    @Override
    public void openFeedDetail(Context context, FeedBO feed, int clickType) {
        if (context != null && feed != null) {
            DynamicDetailActivity.start(context, feed, clickType);
        }
    }

    @Override
    public void launchGame(Context context, GameBean gameBean) {
        if (context != null && gameBean != null) {
            GameMatchActivity.start(context, gameBean);
        }
    }

    @Override
    public void openTopicList(Context context, int fromPage) {
        if (context != null) {
            TopicItemListActivity.start(context, fromPage);
        }
    }

    @Override
    public void openUrl(Context context, String url, int flag, boolean hideTitleBar) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The app's web page (ActivityAct), with the extras it reads.
        Intent intent = new Intent();
        intent.setClassName(context, WEB_PAGE_ACTIVITY);
        intent.putExtra("url", url);
        intent.putExtra("hide_title_bar", hideTitleBar);
        Commons.startActivitySafely(context, intent);
    }

    @Override
    public void openPage(Context context, String url, int flag, boolean hideTitleBar) {
        openUrl(context, url, flag, hideTitleBar);
    }

    @Override
    public void handleJsRequest(Context context, String url, int flag, boolean hideTitleBar) {
        openUrl(context, url, flag, hideTitleBar);
    }

    @Override
    public void openUserPage(Context context, String uid, int source, boolean checkSelf) {
        if (context != null && !TextUtils.isEmpty(uid)) {
            AnchorAct.startWithVideo(context, uid, null, source, checkSelf);
        }
    }

    @Override
    public void openUserProfile(Context context, String uid, int source, boolean checkSelf) {
        openUserPage(context, uid, source, checkSelf);
    }

    @Override
    public void openProfile(Context context, String uid, int source, boolean checkSelf) {
        openUserPage(context, uid, source, checkSelf);
    }

    @Override
    public void showUserProfile(Activity activity, String uid, int source, boolean checkSelf) {
        openUserPage(activity, uid, source, checkSelf);
    }

    @Override
    public void showUserInfo(Activity activity, String uid, int source, boolean checkSelf) {
        openUserPage(activity, uid, source, checkSelf);
    }

    @Override
    public void openWebPage(Context context, String url) {
        openUrl(context, url, 0, false);
    }

    @Override
    public void openVideo(Context context, String videoId) {
        if (context == null || TextUtils.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent();
        CMVideoPlayerFragment.putPlayerExtras(intent, videoId, 5, true);
        intent.setClass(context, CMVideoPlayerActivity.class);
        Commons.startActivitySafely(context, intent);
    }

    @Override
    public void openTopicDetail(Context context, String topicId, String topicName, byte pageFrom) {
        if (context != null && !TextUtils.isEmpty(topicId)) {
            TopicDetailActivity.start(context, topicId, topicName, pageFrom);
        }
    }

    @Override
    public void openTopic(Context context, String topicId, String topicName, byte pageFrom) {
        openTopicDetail(context, topicId, topicName, pageFrom);
    }

    @Override
    public void openPkList(Context context) {
        if (context != null) {
            PKVideoListActivity.launch(context);
        }
    }

    @Override
    public void openBeamList(Context context) {
        if (context != null) {
            com.cmcm.user.social.activity.MultiBeamListActivity.launch(context);
        }
    }

    @Override
    public void buyVip(Context context, int pageType) {
        if (context != null) {
            VipActivity.start(context, pageType);
        }
    }

    @Override
    public void showPageByType(Context context, int pageType) {
        buyVip(context, pageType);
    }

    /** A feedback mail of the given type with the text. */
    @Override
    public void openFeedback(Activity activity, int typeId, String typeTitle) {
        if (activity != null) {
            Commons.showFeedback(activity, typeId, typeTitle == null ? "" : typeTitle);
        }
    }

    @Override
    public void startVideoRecord(BaseActivity activity) {
        if (activity != null) {
            ShortVideoRecorderActivity.launchRecorder(activity, -1, 1);
        }
    }

    /** Reloads the live room page. */
    @Override
    public void refreshLive(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).recreate();
        }
    }

    @Override
    public void showNotification(int type, String title, String content, UserInfo userInfo, int msgType, int extra, String tag) {
        NotificationsUtils.showNotification(title, content);
    }

    @Override
    public void openSearch(Context context) {
        if (context != null) {
            SearchActivity.launch(context);
        }
    }

    @Override
    public Fragment findFragment(String hostKey) {
        WeakReference<Fragment> ref = sharedFragments.get(hostKey);
        return ref == null ? null : ref.get();
    }

    @Override
    public void bindVideoListWrapper(String hostKey, VideoListDownloadWrapper wrapper) {
        sharedWrappers.put(hostKey, wrapper);
    }

    @Override
    public void reportPayFailure(String orderId, String productId, int code, String message, int type) {
        LogHelper.d(TAG, "pay failure order=" + orderId + " product=" + productId + " code=" + code + " msg=" + message + " type=" + type);
        Commons.reportNetworkError("pay_failure_" + productId, false, 0, 0, 0, new Exception(code + " " + message), orderId);
    }

    @Override
    public void reportRechargeFailure(String vendorCode, String productId, int code, String message, int type) {
        LogHelper.d(TAG, "recharge failure vendor=" + vendorCode + " product=" + productId + " code=" + code + " msg=" + message);
        Commons.reportNetworkError("recharge_failure_" + productId, false, 0, 0, 0, new Exception(code + " " + message), vendorCode);
    }

    @Override
    public void onPayError(Context context, String productId, int code, String message, int type) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        reportPayFailure("", productId, code, message, type);
    }
}
