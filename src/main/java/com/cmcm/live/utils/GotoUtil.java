/*
 * Routes a navigation request to the right in-app screen, web page or external app, based on a
 * GotoPage that carries a type, a page index and a source. goToFbDeepLink checks a deep-link Uri
 * and hands it to goTo, which switches on the page index and reads the target (uid, video id, URL,
 * topic) from whichever param type it receives. The param can be a BannerItemData, SplashGotoBO,
 * LetterChatInfo.SysSkipInfo, String, Integer or Uri. Many branches check the login state first,
 * and when the application's started-activity count is zero they launch a two-intent stack with
 * VideoListActivity underneath the target. openUrlIfResolvable serves outer banners and opens a
 * link only when some activity can handle it.
 */
package com.cmcm.live.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.PlaygroundActivity;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.adapter.FBDeepLinkGoToAdapter;
import com.cmcm.cmlive.activity.adapter.GotoPage;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.contribution.TopContributionAct;
import com.cmcm.game.match.GameCenterActivity;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.game.pkgame.ui.PKVideoListActivity;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.view.PersonlInvitateCodeActivity;
import com.cmcm.game.trivia.view.PersonlTriviaActivity;
import com.cmcm.homepage.view.card.activity.GenderVideoListActivity;
import com.cmcm.homepage.view.card.activity.TalentVideoListActivity;
import com.cmcm.letter.view.activity.MsgVisitListActivity;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.chat.MyFamAct;
import com.cmcm.market.MarketActivity;
import com.cmcm.market.NewActivityHomePage;
import com.cmcm.notification.ActivityAct;
import com.cmcm.record.game.GameVideoListActivity;
import com.cmcm.search.activity.SearchActivity;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.FavorActivity;
import com.cmcm.user.LevelActivity;
import com.cmcm.user.VideoFunctionActivity;
import com.cmcm.user.VideoRecommendActivity;
import com.cmcm.user.VideoShortActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.account.social.view.activity.SnsConnectActivity;
import com.cmcm.user.anchor.level.AnchorApplyAct;
import com.cmcm.user.badge.activity.BadgeWallActivity;
import com.cmcm.user.fansgroup.FansGroupInfoActivity;
import com.cmcm.user.global.view.GlobalListNewActivity;
import com.cmcm.user.lib_zxing.activity.QRCodeActivity;
import com.cmcm.user.login.view.BO.SplashGotoBO;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.tag.SearchTagAct;
import com.cmcm.user.tag.TagInfo;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.cmcm.user.topic.activity.TopicItemListActivity;
import com.cmcm.user.vip.VipActivity;
import com.cmcm.util.BugReportUtil;
import com.cmcm.util.UIUtil;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallVideoListActivity;
import com.torrovex.money.GPHelper;
import com.torrovex.tasksystem.TaskActivity;
import com.torrovex.tasksystem.banner.BannerItemData;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GotoUtil {
    /**
     * Only the nested holder creates the instance, so no other code can construct this class.
     */
    private GotoUtil() {}

    /**
     * Holder idiom: INSTANCE is built when the holder class is first initialised, which happens on
     * the first getInstance call. The JVM's class-initialisation locking makes this lazy without
     * explicit synchronisation. All the routing methods are static, so the instance holds no
     * state.
     */
    static final class SingletonHolder{
        private static final GotoUtil INSTANCE = new GotoUtil();
    }

    public static GotoUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null activity makes this return quietly, while goTo itself throws on null. The Uri goes to
     * goTo both inside the adapter and as param, so the later switch cases can read its query
     * parameters.
     */
    public static void goToFbDeepLink(Activity activity, Uri uri) {
        if (activity == null) {
            return;
        }

        // Only links that FBDeepLinkGoToAdapter.isPageDeepLink accepts are routed. Any other Uri
        // is ignored and nothing is launched.
        if (FBDeepLinkGoToAdapter.isPageDeepLink(uri)) {
            GotoUtil.goTo(activity, new FBDeepLinkGoToAdapter(uri), uri);
        }
    }

    /**
     * Dispatches on gotoPage.getType(): INNER switches on getPageIndex(), OUTER handles banner
     * links and ERROR does nothing. Page indexes with no matching case, such as 37 or 39, fall out
     * of the switch and launch nothing. The param may be null; each case that needs it checks for
     * null itself.
     */
    public static void goTo(Activity activity, GotoPage gotoPage, Object param) {
        // The activity and the page descriptor are required for every route, so a missing one is
        // reported by throwing rather than silently skipped.
        if (activity == null || gotoPage == null) {
            throw new NullPointerException("parameter is null");
        }

        if (gotoPage.getType() == GotoStaticUtil.TYPE.INNER) {
            switch (gotoPage.getPageIndex()) {
                case 1: // 直播间
                    // Entering the live room needs an account. Logged-out users are sent to
                    // LoginMainAct with flags 2, 2 and the activity as context, while most other
                    // cases use 2, 15 and the application instance.
                    if (AccountManager.getInstance().isLoggedIn()) {
                        int from = 0;
                        // Maps the request source to the numeric origin code that UpLiveActivity
                        // receives. For example, a BANNER source gives from = 5 and FB_DEEPLINK
                        // gives 99; any source not listed keeps 0.
                        if (gotoPage.getSource() == GotoStaticUtil.SOURCE.LETTER) {
                            from = 4;
                        } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.BANNER) {
                            from = 5;
                        } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.SPLASH) {
                            from = 6;
                        } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.OPERATION) {
                            from = 9;
                        } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.WEB_LINK) {
                            from = 3;
                        } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.FB_DEEPLINK) {
                            from = 99;
                        }

                        int gameType = 0;
                        if (param instanceof Uri) {
                            Uri uri = (Uri) param;
                            // Integer.parseInt throws NumberFormatException for both a null and a
                            // non-numeric string, so a missing or malformed "gametype" parameter
                            // is caught and gameType stays 0.
                            String gameTypeString = uri.getQueryParameter("gametype");
                            try {
                                gameType = Integer.parseInt(gameTypeString);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // With no started activity (for example, a cold start from a link),
                        // startActivities builds a back stack. UpLiveActivity sits on top and
                        // VideoListActivity lies beneath it, so pressing back lands on the main
                        // list instead of leaving the app.
                        if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                            Intent[] intents = new Intent[2];
                            intents[0] = VideoListActivity.createIntent(activity, VideoListActivity.class);
                            intents[1]=  UpLiveActivity.createIntent(activity, from, gameType);
                            activity.startActivities(intents);
                            return;
                        }

                        // The warm path launches the live room directly on top of the current
                        // activity, with the same from and gameType values as the cold path.
                        UpLiveActivity.launch(activity, null, from, 1, false, gameType);
                    } else {
                        LoginMainAct.openWithFlag(activity, 2, 2);
                    }

                    return;

                case 2:
                case 23:
                    // A letter-originated SysSkipInfo opens the list with its extend value as the
                    // receive uid. This check comes before the login check, so that path works
                    // while logged out.
                    if (gotoPage.getSource() == GotoStaticUtil.SOURCE.LETTER && param instanceof LetterChatInfo.SysSkipInfo) {
                        VideoListActivity.openWithReceiveUid(activity, ((LetterChatInfo.SysSkipInfo) param).extend);
                        return;
                    }

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        // Uses the application instance rather than the calling activity as the
                        // context for the login screen.
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    VideoListActivity.openWithParams(activity, 3, 4);
                    return;

                case 3:
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    // On a cold start, TaskActivity is stacked over VideoListActivity. This intent
                    // is built by createIntent and does not carry the "banner" extra that the warm
                    // path adds below.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        Intent[] intents = new Intent[2];
                        intents[0] = VideoListActivity.createIntent(activity, VideoListActivity.class);
                        intents[1] = TaskActivity.createIntent(activity, TaskActivity.class);
                        activity.startActivities(intents);
                        return;
                    }
                    Intent contributionIntent = new Intent();
                    contributionIntent.setClass(activity, TaskActivity.class);
                    // The warm path marks the task screen as opened with "banner" = 1.
                    contributionIntent.putExtra("banner", 1);
                    activity.startActivity(contributionIntent);
                    return;

                case 4:
                    if (param == null) {
                        return;
                    }

                    // Each param type supplies a topic name and a showTopic code. BannerItemData
                    // gives title, id and its own bannertype; SplashGotoBO gives 6, SysSkipInfo
                    // gives 7 and Uri "title" gives 99. Any other type returns without launching.
                    String topicName = "";
                    String topicId = "";
                    int showTopic = 0;
                    if (param instanceof BannerItemData) {
                        topicName = ((BannerItemData) param).title;
                        topicId = ((BannerItemData) param).id;
                        showTopic = ((BannerItemData) param).bannertype;
                        // The tracer reports with source 3 as soon as a BannerItemData arrives.
                        // This happens before the empty-name check, so a banner with an empty
                        // title is still reported even though no search opens.
                        BaseTracer tracerBanner = new BaseTracerImpl("kewl_180006");
                        tracerBanner.set("source", 3);
                        tracerBanner.report();
                    } else if (param instanceof SplashGotoBO) {
                        topicName = ((SplashGotoBO) param).gotoContent;
                        showTopic = 6;
                    } else if (param instanceof LetterChatInfo.SysSkipInfo) {
                        topicName = ((LetterChatInfo.SysSkipInfo) param).extend;
                        showTopic = 7;
                    } else if (param instanceof Uri) {
                        Uri uri = (Uri) param;
                        topicName = uri.getQueryParameter("title");
                        showTopic = 99;
                    } else {
                        return;
                    }

                    // A topic search needs a name. An empty or null name ends the case, while an
                    // empty id is allowed and passed along.
                    if (TextUtils.isEmpty(topicName)) {
                        return;
                    }

                    TagInfo tagInfo = new TagInfo();
                    tagInfo.name = topicName;
                    tagInfo.id = topicId;
                    // TagInfo is filled by hand with index -1, as it does not come from a list
                    // position.
                    tagInfo.index = -1;

                    SearchTagAct.launch(activity, tagInfo, showTopic, null);

                    return;

                case 5:
                    if (param == null) {
                        return;
                    }

                    // The uid comes from the title, gotoContent, extend, the String itself or the
                    // Uri "uid" parameter. Any other param type leaves it empty, and the case then
                    // stops after the login check.
                    String uid = "";
                    if (param instanceof BannerItemData) {
                        uid = ((BannerItemData) param).title;
                    } else if (param instanceof SplashGotoBO) {
                        uid = ((SplashGotoBO) param).gotoContent;
                    } else if (param instanceof LetterChatInfo.SysSkipInfo) {
                        uid = ((LetterChatInfo.SysSkipInfo) param).extend;
                    } else if ((param instanceof String)) {
                        uid = (String) param;
                    } else if (param instanceof Uri) {
                        Uri uri = (Uri) param;
                        uid = uri.getQueryParameter("uid");
                    }

                    // The login check runs before the uid is validated, so a logged-out user is
                    // sent to login even when the uid is empty.
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    // Returns when the uid is empty or equals the signed-in user's own id, so this
                    // route never opens the user's own anchor page.
                    if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
                        return;
                    }


                    // On a cold start, the anchor page is stacked over VideoListActivity so that
                    // back returns to the list.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        activity.startActivities(new Intent[]{VideoListActivity.createIntent(activity,
                                VideoListActivity.class), AnchorAct.createIntent(activity, uid)});
                        return;
                    }

                    AnchorAct.startWithVideo(activity, uid, null, 0, true);
                    return;

                case 6: // 去播放视频

                    if (param == null) {
                        return;
                    }

                    // playSource defaults to 5 and startPage to 0. A banner sets startSource 23
                    // and playSource 8, a letter sets 7 and 14, and a String or Uri sets
                    // startSource 21 and keeps playSource 5.
                    String vid = "";
                    int startSource = 0;
                    int startPage = 0;
                    int programmeId = 0;
                    int playSource = 5;

                    if (param instanceof BannerItemData) {
                        vid = ((BannerItemData) param).title;
                        // The banner's extra field carries the programme id for the player.
                        programmeId = UIUtil.Digital.parseInt(((BannerItemData) param).extra);
                        startSource = 23;
                        // startPage becomes 1 only when the banner was tapped from within
                        // VideoListActivity itself.
                        if (activity instanceof VideoListActivity) {
                            startPage = 1;
                        }
                        playSource = 8;
                    } else if (param instanceof LetterChatInfo.SysSkipInfo) {
                        vid = ((LetterChatInfo.SysSkipInfo) param).extend;
                        startSource = 7;
                        playSource = 14;
                    } else if (param instanceof String) {
                        vid = (String) param;
                        startSource = 21;
                    } else if (param instanceof Uri) {
                        vid = ((Uri) param).getQueryParameter("vid");
                        startSource = 21;
                    }

                    // Without a video id there is nothing to play, so every param type ends here
                    // when its source field is empty.
                    if (TextUtils.isEmpty(vid)) {
                        return;
                    }

                    // The cold-start path stacks the player over VideoListActivity. The start page
                    // and source are written as single bytes under the "lm_view_start_*" keys that
                    // the warm path also sets.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        try {
                            Intent[] intents = new Intent[2];
                            intents[0] = VideoListActivity.createIntent(activity, VideoListActivity.class);
                            VideoDataInfo videoDataInfo = new VideoDataInfo("");
                            videoDataInfo.infoProxy.access_vid(vid, 2);
                            videoDataInfo.infoProxy.access_programme_id(programmeId, 2);
                            videoDataInfo.refreshFromProxy();
                            Intent vedioIntent = new Intent(activity, CMVideoPlayerActivity.class);
                            intents[1] = CMVideoPlayerFragment.buildPlayIntent(activity, vedioIntent, videoDataInfo, null, playSource);
                            intents[1].putExtra("lm_view_start_page", (byte) startPage);
                            intents[1].putExtra("lm_view_start_source", (byte) startSource);
                            activity.startActivities(intents);

                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            VideoDataInfo videoDataInfo = new VideoDataInfo("");
                            videoDataInfo.infoProxy.access_vid(vid, 2);
                            videoDataInfo.infoProxy.access_programme_id(programmeId, 2);
                            videoDataInfo.refreshFromProxy();

                            Intent vedioIntent = new Intent(activity, CMVideoPlayerActivity.class);
                            Intent intent = CMVideoPlayerFragment.buildPlayIntent(activity, vedioIntent, videoDataInfo, null, playSource);
                            intent.putExtra("lm_view_start_page", (byte) startPage);
                            intent.putExtra("lm_view_start_source", (byte) startSource);
                            activity.startActivity(intent);
                            return;
                        }
                    }

                    // Warm path: the VideoDataInfo is filled through infoProxy with vid and
                    // programme id and then refreshFromProxy is called, the same sequence used in
                    // the cold path.
                    VideoDataInfo videoData = new VideoDataInfo("");
                    videoData.infoProxy.access_vid(vid, 2);
                    videoData.infoProxy.access_programme_id(programmeId, 2);
                    videoData.refreshFromProxy();

                    Intent playerIntent = new Intent(activity, CMVideoPlayerActivity.class);
                    Intent intent = CMVideoPlayerFragment.buildPlayIntent(activity, playerIntent, videoData, null, playSource);
                    intent.putExtra("lm_view_start_page", (byte) startPage);
                    intent.putExtra("lm_view_start_source", (byte) startSource);
                    activity.startActivity(intent);

                    return;

                case 7: // 跳转到web页面

                    if (param == null) {
                        return;
                    }

                    String urlWeb = "";
                    // Letter messages take their own path and skip both the empty-URL check and
                    // the login check below. Only a SysSkipInfo param opens anything; any other
                    // param type with a LETTER source just returns.
                    if (gotoPage.getSource() == GotoStaticUtil.SOURCE.LETTER) {
                        if (param instanceof LetterChatInfo.SysSkipInfo) {
                            LetterChatInfo.SysSkipInfo info = (LetterChatInfo.SysSkipInfo) param;
                            // An extend of "gp_failed_msg", compared without regard to case, hands
                            // the message URL to GPHelper instead of opening it as a web page.
                            if ("gp_failed_msg".equalsIgnoreCase(info.extend)) {
                                GPHelper.getInstance().handleFailedMessage(info.url, activity);
                                return;
                            }
                            ActivityAct.launchWithUrl(activity, info.url, false);
                        }
                        return;
                    }

                    if (param instanceof SplashGotoBO) {
                        urlWeb = ((SplashGotoBO) param).gotoContent;
                    } else if (param instanceof String) {
                        urlWeb = (String) param;
                    } else if ((param instanceof Uri)){
                        Uri uri = (Uri) param;
                        urlWeb = uri.getQueryParameter("url");
                    }

                    // The URL comes from gotoContent, the String itself or the Uri "url"
                    // parameter. An empty result returns before the login check, so logged-out
                    // users are not sent to login for a link that has no target.
                    if (TextUtils.isEmpty(urlWeb)) {
                        return;
                    }

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    // On a cold start, the web page is stacked over VideoListActivity. Otherwise
                    // it is launched directly, with the same false flag in both paths.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        activity.startActivities(new Intent[]{VideoListActivity.createIntent(activity, VideoListActivity.class),
                                ActivityAct.createIntent(activity, urlWeb, false)});
                        return;
                    }

                    ActivityAct.launchWithUrl(activity, urlWeb, false);

                    return;
                case 8:

                    SearchActivity.launch(activity);
                    return;

                case 9:

                    if (param == null) {
                        return;
                    }

                    String hostUid = "";
                    if (param instanceof BannerItemData) {
                        hostUid = ((BannerItemData) param).title;
                    } else if (param instanceof LetterChatInfo.SysSkipInfo) {
                        hostUid = ((LetterChatInfo.SysSkipInfo) param).extend;
                    } else if (param instanceof Uri) {
                        Uri uri = (Uri) param;
                        hostUid = uri.getQueryParameter("hostid");
                    }

                    if (!TextUtils.isEmpty(hostUid)) {
                        TopContributionAct.startByUid(activity, hostUid);
                    }

                    return;

                case 10:
                    int rechargeTabIndex = 0;
                    // source records the entry point for the recharge screen: 601 for a banner,
                    // 802 for splash, 302 for letter and 0 otherwise. Only a String param fills
                    // from; other types leave it null.
                    int source = 0;
                    String from = null;
                    if (param != null) {
                        if (param.getClass().isAssignableFrom(String.class)) {
                            from = (String) param;
                        }
                    }
                    if (GotoStaticUtil.SOURCE.BANNER == gotoPage.getSource()) {
                        source = 601;
                    } else if (GotoStaticUtil.SOURCE.SPLASH == gotoPage.getSource()) {
                        source = 802;
                    } else if (GotoStaticUtil.SOURCE.LETTER == gotoPage.getSource()) {
                        source = 302;
                    }

                    // Letter-originated recharges open tab 101 directly and bypass the login and
                    // cold-start handling below.
                    if (GotoStaticUtil.SOURCE.LETTER == gotoPage.getSource()) {
                        rechargeTabIndex = 101;
                        RechargActivity.startRechargeForSource(activity, rechargeTabIndex, 3, source, null);
                        return;
                    }

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        Intent[] intents = new Intent[2];

                        intents[0] = VideoListActivity.createIntent(activity, VideoListActivity.class);
                        // On a cold start, the list underneath receives "open_param" = 1 before
                        // the recharge screen is stacked on top.
                        intents[0].putExtra("open_param", 1);
                        intents[1] = RechargActivity.createIntent(activity, source, from);

                        activity.startActivities(intents);
                    } else {
                        // The warm path passes tab index -1 and mode 5 along with the source and
                        // from values computed above.
                        RechargActivity.startRechargeForSource(activity, -1, 5, source, from);
                    }

                    return;

                case 11:
                    // entranceSource starts at 1 and is overwritten per source. For example,
                    // LETTER gives 6, WEB_LINK gives 3 and FB_DEEPLINK gives 99.
                    int entranceSource = 1;
                    if (gotoPage.getSource() == GotoStaticUtil.SOURCE.LETTER) {
                        entranceSource = 6;
                    } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.WEB_LINK) {
                        entranceSource = 3;
                    } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.FB_DEEPLINK) {
                        entranceSource = 99;
                    }

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }
                    VideoListActivity.openWithSource(activity, entranceSource);
                    return;

                case 12:
                    LevelActivity.openLevelPage(activity);
                    return;

                case 13:
                    String payPalUrl = "";

                    if (param == null) {
                        return;
                    }

                    // A SysSkipInfo URL goes through the parameter-appending path below. A Uri URL
                    // is opened as is and returns immediately; any other param type leaves the URL
                    // empty and ends the case.
                    if (param instanceof LetterChatInfo.SysSkipInfo) {
                        payPalUrl = ((LetterChatInfo.SysSkipInfo) param).url;
                    } else if (param instanceof Uri) {
                        Uri uri = (Uri) param;
                        payPalUrl = uri.getQueryParameter("url");
                        // links from outside the app are opened without account parameters
                        if (!TextUtils.isEmpty(payPalUrl)) {
                            ActivityAct.launchWithUrl(activity, payPalUrl, true);
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(payPalUrl)) {
                        return;
                    }

                    // The current user id, the session token and a device id are appended as uid,
                    // token and deviceid query parameters to the target URL before it is opened.
                    String localUid = AccountManager.getInstance().getUserId();
                    String token = SessionManager.getInstance().getToken();
                    String deviceId = CommonsSDK.getSecureAndroidId(activity);
                    try {
                        URLParser parser = new URLParser(payPalUrl);
                        parser.addParam("uid", localUid);
                        parser.addParam("token", token);
                        parser.addParam("deviceid", deviceId);
                        String fullUrl = parser.toString();
                        ActivityAct.launchWithUrl(activity, fullUrl, true);

                        // the full url carries the session token, so only the base url is logged
                        LogHelper.d("PayPal", payPalUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Failures from URL parsing or launching are printed and reported with
                        // code 2019, together with the exception message and the base URL.
                        BugReportUtil.reportBug(2019, 0,
                                e.getMessage() + ", url : " + payPalUrl);
                    }

                    return;
                case 14:
                    MsgVisitListActivity.openVisitList(activity);
                    return;

                case 15:
                    FavorActivity.startFollowers(activity);
                    return;

                case 16:
                    MsgVisitListActivity.openShareList(activity);
                    return;
                // Index 17 is matched and intentionally launches nothing.
                case 17:
                    break;
                case 18:
                    // break leaves the switch, and since nothing follows it, the method ends just
                    // as a return would.
                    ActivityAct.launchWithUrl(activity, Commons.getRankPageUrl(), false);
                    break;
                // Index 19 is matched and launches nothing.
                case 19:
                    return;
                case 20:
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    // On a cold start, MyFamAct is stacked over VideoListActivity.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        activity.startActivities(new Intent[]{VideoListActivity.createIntent(activity,
                                VideoListActivity.class), MyFamAct.createIntent(activity, MyFamAct.class)});
                        return;
                    }

                    MyFamAct.launch(activity);
                    return;

                 case 21:
                     // The initial 4 is always replaced, because every branch including the final
                     // else assigns gameSource. For example, BANNER gives 2, OPERATION gives 6 and
                     // an unlisted source gives 0.
                     int gameSource = 4;
                     if (gotoPage.getSource() == GotoStaticUtil.SOURCE.LETTER) {
                         gameSource = 3;
                     } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.BANNER) {
                         gameSource = 2;
                     } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.OPERATION) {
                         gameSource = 6;
                     } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.WEB_LINK) {
                         gameSource = 4;
                     } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.FB_DEEPLINK) {
                         gameSource = 99;
                     } else {
                         gameSource = 0;
                     }

                     if (!AccountManager.getInstance().isLoggedIn()) {
                         LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                         return;
                     }

                     if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                         activity.startActivities(new Intent[]{VideoListActivity.createIntent(activity, VideoListActivity.class),
                                 GameVideoListActivity.createIntent(activity, gameSource)});
                         return;
                     }

                     GameVideoListActivity.startFromSource(activity, gameSource);

                     return;
                case 22:
                    // The QR screen sends logged-out users to SplashActivity instead of
                    // LoginMainAct, on both the cold and warm paths.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            SplashActivity.start(activity);
                            return;
                        }

                        Intent[] intentQR = new Intent[2];
                        Intent videoIntent = VideoListActivity.createIntent(activity, VideoListActivity.class);
                        // The list placed underneath is told not to override its pending
                        // transition in onCreate, since it is only building the back stack.
                        videoIntent.putExtra("extra_override_pending_transition_oncreate", false);
                        intentQR[0] = videoIntent;
                        intentQR[1] = QRCodeActivity.createIntent(activity, QRCodeActivity.class);
                        activity.startActivities(intentQR);
                        return;
                    }

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        SplashActivity.start(activity);
                        return;
                    }

                    QRCodeActivity.launch(activity);
                    return;
                case 24:
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    // The chat page URL depends on the slide direction, and the flag passed to
                    // ActivityAct is its inverse. For example, a right slide gives hasLeftSlide =
                    // false.
                    boolean rightSlide = Commons.isRightSlide();
                    boolean hasLeftSlide = !rightSlide;

                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        activity.startActivities(new Intent[]{VideoListActivity.createIntent(activity, VideoListActivity.class),
                                ActivityAct.createIntent(activity, Commons.getChatPageUrl(rightSlide), hasLeftSlide)});
                    } else {
                        ActivityAct.launchWithUrl(activity, Commons.getChatPageUrl(rightSlide), hasLeftSlide);
                    }
                    return;

                case 25:
                    // Letter-originated requests open the recorder at once with mode 1 and 0 and
                    // an empty string, without any login check.
                    if (gotoPage.getSource() == GotoStaticUtil.SOURCE.LETTER) {
                        ShortVideoRecorderActivity.launchRecorderWithFrom(activity, 1, 0, "");
                    } else {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                            return;
                        }

                        // When VideoListActivity.onReplay2() is true, the recorder is opened,
                        // stacked over the list on a cold start. Otherwise the list is opened with
                        // parameters 1 and 3.
                        if (VideoListActivity.onReplay2()) {
                            if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                                activity.startActivities(new Intent[]{VideoListActivity.createIntent(activity,
                                        VideoListActivity.class), ShortVideoRecorderActivity.createRecorderIntent(activity)});
                            } else {
                                ShortVideoRecorderActivity.launchRecorderWithFrom(activity, 1, 1, null);
                            }
                        } else {
                            VideoListActivity.openWithParams(activity, 1, 3);
                        }
                    }
                    return;
                case 26:
                    if (param == null) {
                        return;
                    }

                    // The feed id comes from the String itself, the SysSkipInfo feedId or the Uri
                    // "feedid" parameter. An empty value ends the case.
                    String playId = "";
                    if (param instanceof String) {
                        playId = (String) param;
                    } else if (param instanceof LetterChatInfo.SysSkipInfo) {
                        playId = ((LetterChatInfo.SysSkipInfo) param).feedId;
                    } else if (param instanceof Uri) {
                        Uri uri = (Uri) param;
                        playId = uri.getQueryParameter("feedid");
                    }

                    if (TextUtils.isEmpty(playId)) {
                        return;
                    }

                    // The cold-start VideoDataInfo also sets hasFlagAd and status 1, and the
                    // player intent carries start source 21 as a byte.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        Intent[] intents = new Intent[2];
                        intents[0] = VideoListActivity.createIntent(activity, VideoListActivity.class);
                        VideoDataInfo videoDataInfo = new VideoDataInfo("");
                        videoDataInfo.hasFlagAd = true;
                        videoDataInfo.infoProxy.access_vid(playId, 2);
                        videoDataInfo.infoProxy.access_status(1, 2);
                        videoDataInfo.refreshFromProxy();
                        Intent intentLiveStart = new Intent(activity, CMVideoPlayerActivity.class);
                        intents[1] = CMVideoPlayerFragment.buildPlayIntent(activity, intentLiveStart,
                                videoDataInfo, null, 5);
                        intents[1].putExtra("lm_view_start_source", (byte) 21);
                        activity.startActivities(intents);
                        return;
                    }

                    // The warm path sets only the video id and launches the player through
                    // CMVideoPlayerFragment.launch, with zero and null defaults for the remaining
                    // arguments.
                    VideoDataInfo videoDataInfo = new VideoDataInfo("");
                    videoDataInfo.infoProxy.access_vid(playId, 2);
                    videoDataInfo.refreshFromProxy();
                    CMVideoPlayerFragment.launch(activity, new Intent(), videoDataInfo,
                            null, null, 0, "0", -1, null, null, (byte) 0, (byte) 0);
                    return;
                case 27:
                    // enterSource is 3 for LETTER, 99 for FB_DEEPLINK and 0 otherwise, and it is
                    // passed to the short-video screen as a byte.
                    int enterSource = 0;
                    if (gotoPage.getSource() == GotoStaticUtil.SOURCE.LETTER) {
                        enterSource = 3;
                    } else if (gotoPage.getSource() == GotoStaticUtil.SOURCE.FB_DEEPLINK) {
                        enterSource = 99;
                    }
                    VideoShortActivity.launchVideoShort(activity, (byte) enterSource);
                    return;
                case 28:
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                        return;
                    }

                    VideoListActivity.openWithParams(activity, 5, 2);
                    return;
                case 29:
                    VideoRecommendActivity.launch(activity);
                    return;
                case 30:
                    int fromSource = 0;
                    // Only WEB_LINK requests read a source code from the param's string form. Text
                    // that does not parse leaves fromSource at 0.
                    if (param != null && gotoPage.getSource() == GotoStaticUtil.SOURCE.WEB_LINK) {
                        try {
                            fromSource = Integer.parseInt(param.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // As in case 22, logged-out users go to SplashActivity. On a cold start, the
                    // connect screen gets "key_source" and is stacked over the list.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            SplashActivity.start(activity);
                            return;
                        }

                        Intent[] intentSNS = new Intent[2];
                        Intent videoIntent = VideoListActivity.createIntent(activity, VideoListActivity.class);
                        videoIntent.putExtra("extra_override_pending_transition_oncreate", false);
                        intentSNS[0] = videoIntent;
                        intentSNS[1] = SnsConnectActivity.createIntent(activity, SnsConnectActivity.class);
                        intentSNS[1].putExtra("key_source", fromSource);
                        activity.startActivities(intentSNS);
                        return;
                    }

                    if (!AccountManager.getInstance().isLoggedIn()) {
                        SplashActivity.start(activity);
                        return;
                    }

                    SnsConnectActivity.launchWithSource(activity, fromSource);
                    return;
                case 31:
                    if (param == null) {
                        return;
                    }

                    String activeId = "";
                    // The activity id comes from the SysSkipInfo extend1 field or the Uri
                    // "activeid" parameter. Other param types leave it empty, so the case returns.
                    if (param instanceof LetterChatInfo.SysSkipInfo) {
                        activeId = ((LetterChatInfo.SysSkipInfo) param).extend1;
                    } else if (param instanceof Uri) {
                        activeId = ((Uri) param).getQueryParameter("activeid");
                    }

                    if (TextUtils.isEmpty(activeId)) {
                        return;
                    }
                    VideoFunctionActivity.start(activity, activeId);
                    return;
                case 32:
                    BadgeWallActivity.launch(activity, AccountManager.getInstance().getUserId());
                    return;
                case 33:
                    if (param == null) {
                        return;
                    }

                    // applyType comes from an Integer param or the Uri "apply" parameter. Zero,
                    // which is also the result of a missing or malformed parameter, means there is
                    // nothing to apply for, so the case returns.
                    int applyType = 0;
                    if (param instanceof Integer) {
                        applyType = (int) param;
                    } else if (param instanceof Uri) {
                        Uri uri = (Uri) param;
                        try {
                            applyType = Integer.parseInt(uri.getQueryParameter("apply"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (applyType == 0) {
                        return;
                    }

                    // Both the cold and warm paths require login. The cold path passes applyType
                    // as "PARAM_FROM" on an intent stacked over the list.
                    if (BloodEyeApplication.getInstance().getStartedActivityCount() == 0) {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                            return;
                        }

                        Intent[] intentSNS = new Intent[2];
                        Intent videoIntent = VideoListActivity.createIntent(activity, VideoListActivity.class);
                        videoIntent.putExtra("extra_override_pending_transition_oncreate", false);
                        intentSNS[0] = videoIntent;
                        intentSNS[1] = AnchorApplyAct.createIntent(activity, AnchorApplyAct.class);
                        intentSNS[1].putExtra("PARAM_FROM", applyType);
                        activity.startActivities(intentSNS);
                    } else {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 15);
                            return;
                        }

                        AnchorApplyAct.start(activity, applyType);
                    }

                    return;
                case 34:
                    VipActivity.start(activity, 1000);
                    return;
                case 35:
                    // This case starts no activity. It posts an entrance event on the default
                    // EventBus, and whatever subscribes to OnEntranceCLickEvent reacts to it.
                    EventBus.getDefault().post(new TriviaConfigureController.OnEntranceCLickEvent());
                    return;
                case 36:
                    activity.startActivity(new Intent(activity, PersonlTriviaActivity.class));
                    return;
                case 38:
                    // The invite-code screen receives flag 99 for deep-link requests and 1 for all
                    // others.
                    boolean isFromFb = gotoPage.getSource() == GotoStaticUtil.SOURCE.FB_DEEPLINK;
                    PersonlInvitateCodeActivity.launchWithFlag(activity, isFromFb ? 99 : 1);
                    return;
                case 40:
                    // A BannerItemData or SplashGotoBO param opens the default activity home page.
                    // A null param or any other type calls launch with false.
                    if (param != null) {
                        if (param instanceof BannerItemData) {
                            BannerItemData activeinfo = (BannerItemData) param;

                            try {
                                Integer.parseInt(activeinfo.title);
                            } catch (Exception e) {
                            }
                            NewActivityHomePage.launchDefault(activity);
                        } else if (param != null && param instanceof SplashGotoBO) {
                            SplashGotoBO activeinfo = (SplashGotoBO) param;

                            try {
                                Integer.parseInt(activeinfo.gotoContent);
                            } catch (Exception e) {
                            }
                            NewActivityHomePage.launchDefault(activity);
                        } else {
                            NewActivityHomePage.launch(activity, false);
                        }
                    } else {
                        NewActivityHomePage.launch(activity, false);
                    }
                    return;
                case 41:
                    PlaygroundActivity.start(activity, 3);
                    return;
                case 42:
                    PKVideoListActivity.launch(activity);
                    return;

                case 43:
                    if (param == null) {
                        return;
                    }

                    // Only a Uri param is accepted. Both "topicId" and "topicName" must be
                    // present, and otherwise nothing opens.
                    String tagId = "";
                    String tName = "";
                    if (param instanceof Uri) {
                        Uri uri = (Uri)param;
                        tagId = uri.getQueryParameter("topicId");
                        tName = uri.getQueryParameter("topicName");
                    } else {
                        return;
                    }
                    if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(tName)) {
                        TopicDetailActivity.startWithPageType(activity, tagId, tName, (byte) 0);
                    }
                    return;

                case 101:
                    MarketActivity.Companion.start(activity);
                    return;
                case 102:
                    if (param == null) {
                        return;
                    }

                    // Reuses the uid variable declared in case 5, because all the cases share one
                    // switch block scope. It is reset here before use.
                    uid = "";
                    if (param instanceof LetterChatInfo.SysSkipInfo) {
                        uid = ((LetterChatInfo.SysSkipInfo) param).extend;
                    } else if (param instanceof Uri) {
                        uid = ((Uri) param).getQueryParameter("uid");
                    }

                    // As in case 5, an empty uid or the signed-in user's own uid opens nothing.
                    if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
                        return;
                    }

                    FansGroupInfoActivity.Companion.start(activity, uid);
                    return;

                case 103:
                    GenderVideoListActivity.start(activity, 25);
                    return;
                case 104:
                    GenderVideoListActivity.start(activity, 26);
                    return;
                case 105:
                    TalentVideoListActivity.start(activity);
                    return;
                case 106:
                    // The global list receives the current wall-clock time in milliseconds.
                    GlobalListNewActivity.launch(activity, System.currentTimeMillis());
                    return;
                case 107:
                    TopicItemListActivity.start(activity, 0);
                    return;
                case 108:
                    if (param == null) {
                        return;
                    }

                    // Same as case 43, but reads the "ID" and "name" query keys.
                    String tagId2 = "";
                    String tName2 = "";
                    if (param instanceof Uri) {
                        Uri uri = (Uri)param;
                        tagId2 = uri.getQueryParameter("ID");
                        tName2 = uri.getQueryParameter("name");
                    } else {
                        return;
                    }
                    if (!TextUtils.isEmpty(tagId2) && !TextUtils.isEmpty(tName2)) {
                        TopicDetailActivity.startWithPageType(activity, tagId2, tName2, (byte) 0);
                    }
                    return;
                case 109:
                    // The static entrance field is set to 102 before the game center starts, so
                    // the reporter attributes this entry to this route.
                    GameMatchReporter.entrance = 102;
                    GameCenterActivity.start(activity);
                    return;
                case 110:
                    SevenVcallVideoListActivity.launch(activity);
                    break;
            }
        } else if (gotoPage.getType() == GotoStaticUtil.TYPE.OUTER) {
            // Outer pages are handled only for BANNER or OPERATION sources with a BannerItemData
            // param. Any other outer request does nothing.
            if ((gotoPage.getSource() == GotoStaticUtil.SOURCE.BANNER || gotoPage.getSource() == GotoStaticUtil.SOURCE.OPERATION)
                    && param instanceof BannerItemData) {
                BannerItemData bannerItemData = (BannerItemData) param;

                if (bannerItemData != null) {
                    // A non-empty extra is tried first as an external link, and the banner's url
                    // is tried only if no app resolves extra. With an empty extra, the url is
                    // shown inside ActivityAct instead.
                    if (!TextUtils.isEmpty(bannerItemData.extra)) {
                        if (!openUrlIfResolvable(activity, bannerItemData.extra)) {
                            openUrlIfResolvable(activity, bannerItemData.url);
                        }
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setClass(activity, ActivityAct.class);
                        intent.putExtra("url", bannerItemData.url);
                        activity.startActivity(intent);
                    }
                }
            }
        } else if (gotoPage.getType() == GotoStaticUtil.TYPE.ERROR) {
            // 没有这个类型
            GotoUtil.class.getCanonicalName();
            // ERROR-type pages launch nothing.
            return;
        }
    }

    /**
     * Returns true only when at least one activity resolves the VIEW intent and a start was
     * attempted. Callers can then try a fallback URL when it returns false, as the OUTER banner
     * branch does.
     */
    public static boolean openUrlIfResolvable(Context context, String uri) {
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // FLAG_ACTIVITY_NEW_TASK is required when a non-Activity Context starts an activity, and
        // this method accepts any Context.
        twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which matches how an implicit VIEW intent is resolved when it is started.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(twitterIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            Commons.startActivitySafely(context, twitterIntent);
            return true;
        } else {
            return false;
        }
    }
}
