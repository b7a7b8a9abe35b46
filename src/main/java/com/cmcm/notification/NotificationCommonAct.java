/*
 * Routes a tapped notification or a view link to the screen it targets, then closes itself.
 * onCreate checks privacy authorization and calls handleLaunch, and onNewIntent calls handleIntent
 * directly. handleIntent passes the intent to skipByType, which hands it to one of the skip
 * methods for the notification type. Those methods store the intent, key type, subtype and target
 * page in fields. onActivityResult reads those fields later to decide whether to open a follow-up
 * list or chat screen before finishing. Targets that need an account are wrapped through
 * LoginMainAct.buildGotoIntent when nobody is logged in.
 */
package com.cmcm.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.Env;
import com.cm.http.check.HostCheckManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.adapter.NotificationAdapter;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.game.trivia.presenter.TriviaNotificationPresenter;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.activity.MyFamNoticeActivity;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.market.NewActivityHomePage;
import com.cmcm.search.activity.HotLiveVideoListAct;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.GuideFollowList;
import com.cmcm.user.VideoShortActivity;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.CheckInReport;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.cmcm.user.topic.activity.TopicItemListActivity;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.torrovex.tasksystem.TaskActivity;
import com.torrovex.tasksystem.banner.BannerManager;

import java.util.Iterator;
import java.util.List;
import com.cmcm.util.UserUtils;

/**
 * A transparent trampoline activity: most routes start the target with a request code and stay
 * open until onActivityResult finishes them; others finish at once.
 */
public class NotificationCommonAct extends Activity {
    /**
     * Starts true, but handleIntent overwrites it from cloud config before any route reads it.
     * When false, only some pages skip the login wrapper; pages 6 to 10 and all chat routes still
     * check login.
     */
    private boolean isMustLogin = true;
    /**
     * Set only for key types 0 and 7. onActivityResult switches on it after a request 201 returns.
     */
    private int gcmToPage;
    /**
     * Read from the "noti_key_type" extra, default 0. skipLetterAct and onActivityResult branch on
     * it again after skipByType.
     */
    private int notiKeyType;
    /**
     * Set only in skipLetterAct. onActivityResult uses it to tell type 2 subtype 0 (chat) from
     * subtype 1.
     */
    private int notiSubType;
    /**
     * The intent most recently passed to handleIntent. After onNewIntent this differs from
     * getIntent(), since setIntent is never called, and every skip method reads its extras from
     * this field.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d("NotificationCommonAct", "-- onCreate");

        // A blank transparent content view, so the activity draws nothing of its own while it
        // routes.
        View v = new View(this);
        v.setBackgroundColor(Color.TRANSPARENT);
        setContentView(v);

        // Routing waits for privacy authorization. When it is missing, handleLaunch runs only from
        // the agreement's onAuthorized callback, and the host check is started only on the
        // already-authorized path.
        if (Commons.isPrivacyAuthorized()) {
            handleLaunch();
            // The host check runs on a background thread after routing has already started
            // activities.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    HostCheckManager.INSTANCE.start();
                }
            });
        } else {
            Commons.showUsageAgreement(this, new Commons.OnAuthorizeListener() {
                @Override
                public void onAuthorized() {
                    handleLaunch();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.d("NotificationCommonAct", "onNewIntent intent = " + intent);
        // A second launch while this activity still exists is routed with the new intent.
        handleIntent(intent);
    }

    /**
     * Routes the launching intent, then reports creation to the application with 0. onDestroy
     * reports the matching destroy with the same 0.
     */
    private void handleLaunch() {
        Intent intent = getIntent();
        handleIntent(intent);
        BloodEyeApplication.getInstance().onActivityCreated(this, 0);
    }

    private void handleIntent(Intent intent) {
        this.intent = intent;
        // Read again on every intent, so a changed cloud value applies to the next notification.
        isMustLogin = checkMustLogin();

        if (intent != null) {
            // Reopening from recents would replay the stale notification extras, so the splash
            // screen opens instead.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return;
            }
            // The action and data are read from the intent parameter, the same intent the extras
            // below come from.
            String action = intent.getAction();
            LogHelper.d("NotificationCommonAct", "init: isMustLogin = [" + isMustLogin + "], action = ["
                    + action + "]");
            // A view link whose query carries videoid=abc opens the player for "abc" with source
            // 21 and returns at once. That skips type routing and removeNotiId. Without a videoid,
            // routing falls through to the extras. notiKeyType is not set on this path, so on a
            // first launch onActivityResult treats the return as key type 0 with gcmToPage 0.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    String vid = data.getQueryParameter("videoid");
                    if (!TextUtils.isEmpty(vid)) {
                        Intent intent1 = new Intent();
                        CMVideoPlayerFragment.putPlayerExtras(intent1, vid, 21,
                                true);
                        intent1.setClass(NotificationCommonAct.this, CMVideoPlayerActivity.class);
                        intent1.putExtra("lm_view_start_source", (byte) 21);
                        startActivityForResult(intent1, 201, null);
                        return;
                    }
                }
            }

            // Missing extras give key type 0 (page routing) and id -1.
            notiKeyType = intent.getIntExtra("noti_key_type", 0);
            int notificationId = intent.getIntExtra("notification_id", -1);
            skipByType(notiKeyType, notificationId);
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Key types 1, 2, 4 and 5 all go to skipLetterAct, which branches on the notiKeyType field
     * again. Any value not listed starts nothing and does not finish, yet removeNotiId still runs.
     */
    private void skipByType(int noti_key_type, int notificationId) {
        LogHelper.d("NotificationCommonAct", "skipAct: NOTI_KEY_TYPE = [" + noti_key_type
                + "], notificationId = [" + notificationId + "]");
        switch (noti_key_type) {
            case 0:
            case 7: {
                // A missing page extra gives -1, which skipGcmAct sends to the splash screen.
                gcmToPage = intent.getIntExtra("gcm_key_to_page", -1);
                skipGcmAct(gcmToPage, notificationId);
            }
            break;
            case 1:
            case 2: {
                skipLetterAct();
            }
            break;
            case 3: {
                skipTaskAct(notificationId);
            }
            break;
            case 4: {
                skipLetterAct();
            }
            break;
            case 5: {
                skipLetterAct();
            }
            break;
            case 6: {
                skipLocalPicPush(notificationId);
            }
            break;
            case 8: {
                skipTriviaAct(notificationId);
            }
            break;
            default:
                break;
        }

        NotifiShowManager.getInstance();
        // Runs after every routed type, including unknown ones, once the target has been started.
        NotifiShowManager.removeNotiId(noti_key_type, notificationId);
    }

    /**
     * Copies the shared extras into a fresh intent, then picks the target by to_page. Pages 3, 4,
     * 1, 5, 20, 22, 23 and 24 use the login wrapper only when isMustLogin is true. Pages 6, 7, 8,
     * 9 and 10 always use it when logged out. Most pages use request 201 and wait for
     * onActivityResult. Page 5, page 11 and unknown pages finish immediately.
     */
    private void skipGcmAct(int to_page, int notificationId) {
        LogHelper.d("NotificationCommonAct", "skipGCMAct: toPage = [" + to_page
                + "], notificationId = [" + notificationId + "]");

        Intent gcm_intent = new Intent();
        gcm_intent.putExtra("gcm_key_to_page", to_page);
        String uid = intent.getStringExtra("gcm_key_uid");
        gcm_intent.putExtra("gcm_key_uid", uid);
        gcm_intent.putExtra("gcm_key_vid",
                intent.getStringExtra("gcm_key_vid"));
        gcm_intent.putExtra("gcm_key_content",
                intent.getStringExtra("gcm_key_content"));
        gcm_intent.putExtra("gcm_key_push_id",
                intent.getStringExtra("gcm_key_push_id"));
        gcm_intent.putExtra("gcm_key_push_category",
                intent.getIntExtra("gcm_key_push_category", 0));
        // Pages 2 and 100 both go through skipToVideo. Page 100 also sets the audio-live flag,
        // which queryReplayAndOpen may remove again.
        if (to_page == 2
                || to_page == 100) {

            if (to_page == 100) {
                gcm_intent.putExtra("extra_notification_audio_live", true);
            }
            skipToVideo(gcm_intent, intent, uid);
        } else if (to_page == 3) {
            // Page 3 plays the given vid directly with player source 3.
            CMVideoPlayerFragment
                    .putPlayerExtras(gcm_intent, intent.getStringExtra("gcm_key_vid"),
                            3, false);
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        CMVideoPlayerActivity.class);
            } else {
                gcm_intent.setClass(this, CMVideoPlayerActivity.class);
                gcm_intent.putExtra("lm_view_start_source", (byte) 20);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 4) {
            // Page 4 opens the profile of the pushed uid with source 9.
            gcm_intent.putExtra("uid", uid);
            gcm_intent.putExtra("source", 9);
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        AnchorAct.class);
            } else {
                gcm_intent.setClass(this, AnchorAct.class);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 1) {
            gcm_intent.putExtra("url", intent.getStringExtra("gcm_key_url"));
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        ActivityAct.class);
            } else {
                gcm_intent.setClass(this, ActivityAct.class);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 5) {
            gcm_intent.putExtra("open_param", 1);
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        VideoListActivity.class);
            } else {
                gcm_intent.setClass(this, VideoListActivity.class);
            }
            // Page 5 finishes without waiting, so no result comes back. onActivityResult treats
            // pages 5 and 6 as no-ops in any case.
            startActivity(gcm_intent);
            finish();
        } else if (to_page == 6) {
            gcm_intent.putExtra("open_param", 3);
            // Page 6 uses the same list screen with open_param 3, and it needs login whatever
            // isMustLogin says.
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        VideoListActivity.class);
            } else {
                gcm_intent.setClass(this, VideoListActivity.class);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 7) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        TaskActivity.class);
            } else {
                gcm_intent.setClass(this, TaskActivity.class);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 8) {
            // Logged out, page 8 wraps ActivityAct without URL extras. Logged in, the URL extras
            // come from Commons.getUserValue with the feature flag and its inverse.
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        ActivityAct.class);
                startActivityForResult(gcm_intent, 201, null);
            } else {
                boolean userFlag = UserUtils.isFeatureEnabled();
                ActivityAct.putUrlExtras(gcm_intent, Commons.getUserValue(userFlag), !userFlag);
                gcm_intent.setClass(this, ActivityAct.class);
                startActivityForResult(gcm_intent, 201, null);
            }
        } else if (to_page == 9) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        UpLiveActivity.class);
            } else {
                gcm_intent.setClass(this, UpLiveActivity.class);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 10) {
            // Page 10 opens GuideFollowList with from 2. Page 3 of skipTaskAct opens the same
            // screen without this extra.
            gcm_intent.putExtra("from", 2);
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        GuideFollowList.class);
            } else {
                gcm_intent.setClass(this, GuideFollowList.class);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 11) {
            // Page 11 opens this app's store page and finishes, so onActivityResult never runs
            // for it.
            Commons.saveSdkString(BloodEyeApplication.getInstance(),
                    Env.getPackageName((Context) BloodEyeApplication.getInstance()));
            finish();
        } else if (to_page == 20) {
            // Page 20 builds a VideoDataInfo from the feed id and the pushed uid and passes "3" as
            // its source.
            String key = intent.getStringExtra("gcm_key_feed_id");
            VideoDataInfo info = new VideoDataInfo("");
            info.infoProxy.access_vid(key, 2);
            info.infoProxy.access_userid(uid, 2);
            CMVideoPlayerFragment.putVideoInfoExtras(this, gcm_intent, info, "3");
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        CMVideoPlayerActivity.class);
            } else {
                gcm_intent.setClass(this, CMVideoPlayerActivity.class);
                gcm_intent.putExtra("lm_view_start_source", (byte) 20);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 22) {
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        HotLiveVideoListAct.class);
            } else {
                gcm_intent.setClass(this, HotLiveVideoListAct.class);
            }
            startActivityForResult(gcm_intent, 201, null);

        } else if (to_page == 23) {
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        TopicDetailActivity.class);
            } else {
                gcm_intent.setClass(this, TopicDetailActivity.class);
            }
            // The topic id and name are added after the class is chosen. Both branches then start
            // this same gcm_intent object.
            String key = intent.getStringExtra("gcm_key_topic_id");
            String value = intent.getStringExtra("gcm_key_topic_name");
            gcm_intent.putExtra("extra_topic_id", key);
            gcm_intent.putExtra("extra_topic_name", value);
            startActivityForResult(gcm_intent, 201, null);
        } else if (to_page == 24) {
            if (isMustLogin && !AccountManager.getInstance().isLoggedIn()) {
                LoginMainAct.buildGotoIntent(NotificationCommonAct.this, gcm_intent,
                        TopicItemListActivity.class);
            } else {
                gcm_intent.setClass(this, TopicItemListActivity.class);
            }
            startActivityForResult(gcm_intent, 201, null);
        } else {
            // Unknown pages, including the default -1, fall back to the splash screen and finish.
            goSplash();
        }
        // Runs after every page branch, even page 11 and splash. For pages 2 and 100 it runs
        // before the asynchronous replay query has opened the player.
        if (AccountManager.getInstance().isLoggedIn()) {
            AccountInfo.reportAccountInfo(AccountManager.getInstance().getCurrentAccount(),
                    9);
        }

        NotificationCommon.reportClickedIntent(intent);
    }

    /**
     * Reads all chat extras first. A forced target page overrides every key type before the
     * per-type branches run.
     */
    private void skipLetterAct() {
        Intent letter_intent = new Intent();

        notiSubType = intent.getIntExtra(NotificationCommon.letterKeyUserMsgCloudValue,
                0);
        String letterKeyExtraVid = intent.getStringExtra(NotificationCommon.letterKeyExtraVid);
        int letterKeyExtraLetter = intent.getIntExtra(NotificationCommon.letterKeyExtraLetter, 0);
        // letterInfo can be null, so the branches below check it before use.
        UserInfo letterInfo = intent.getParcelableExtra(NotificationCommon.letterKeyUserInfo);
        int jumpPage = intent
                .getIntExtra(NotificationCommon.letterKeyEnforceTargetPage, -1);

        // Any value other than -1 sends the user to the adapter-mapped page and finishes, ignoring
        // the key type.
        if (jumpPage != -1) {
            GotoUtil.getInstance();
            GotoUtil.goTo(this, new NotificationAdapter(jumpPage), null);
            finish();
            return;
        }


        // Type 1 opens chat type 2 with request 203. Without user info it opens the list with
        // source 2 and finishes.
        if (notiKeyType == 1) {
            if (letterInfo == null) {
                VideoListActivity.openWithSource(this, 2);
                finish();
            } else {
                letter_intent.putExtra("msg_user_info", letterInfo);
                letter_intent.putExtra("msg_chat_type", 2);
                letter_intent.putExtra("msg_chat_from", 2);
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.buildGotoIntent(NotificationCommonAct.this, letter_intent,
                            LetterChatAct.class);
                } else {
                    letter_intent.setClass(this, LetterChatAct.class);
                }
                startActivityForResult(letter_intent, 203, null);
            }
        } else if (notiKeyType == 2) {
            // Type 2 with a vid finishes first, so no result is awaited. It then launches the
            // player only when no live stream is recording. The invite is reported only when user
            // info is present.
            if (!TextUtils.isEmpty(letterKeyExtraVid)) {
                finish();
                if (!isUpLiveLiving()) {
                    VideoDataInfo info = new VideoDataInfo("");
                    info.infoProxy.access_vid(letterKeyExtraVid, 2);
                    CMVideoPlayerFragment.launch(this, null, info, null, null, 0, null, -1, null, null, (byte) 7, (byte) 7);
                    if (letterInfo != null) {
                        InviteVcallReport.reportInviteEntry(letterInfo.userId, letterKeyExtraVid, letterKeyExtraLetter);
                    }
                }
            } else {
                // Subtype 0 opens chat type 1 with request 204. Any other subtype opens the list
                // with params 5 and 2 and finishes.
                if (notiSubType == 0) {
                    if (letterInfo == null) {
                        VideoListActivity.openWithSource(this, 2);
                        finish();
                    } else {
                        letter_intent.putExtra("msg_user_info", letterInfo);
                        letter_intent.putExtra("msg_chat_type", 1);
                        letter_intent.putExtra("msg_chat_from", 2);
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            LoginMainAct.buildGotoIntent(NotificationCommonAct.this, letter_intent,
                                    LetterChatAct.class);
                        } else {
                            letter_intent.setClass(this, LetterChatAct.class);
                        }
                        startActivityForResult(letter_intent, 204, null);

                    }
                } else {
                    VideoListActivity.openWithParams(this, 5, 2);
                    finish();
                }
            }

        } else if (notiKeyType == 4) {
            if (letterInfo == null) {
                VideoListActivity.openWithSource(this, 2);
                finish();
            } else {
                // Type 4 sends a new UserInfo whose userId is the received userInGroup, with
                // userType 4, as chat type 4 with request 207.
                UserInfo ui = new UserInfo();
                ui.userId = letterInfo.userInGroup;
                ui.userType = 4;
                letter_intent.putExtra("msg_user_info", ui);
                letter_intent.putExtra("msg_chat_type", 4);
                letter_intent.putExtra("msg_chat_from", 2);
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.buildGotoIntent(NotificationCommonAct.this, letter_intent,
                            LetterChatAct.class);
                } else {
                    letter_intent.setClass(this, LetterChatAct.class);
                }
                startActivityForResult(letter_intent, 207, null);
            }
        } else if (notiKeyType == 5) {
            // Type 5 does not finish here. onActivityResult handles request 208 using the result
            // code.
            MyFamNoticeActivity.start(this, 208);
        } else {
            VideoListActivity.openWithParams(this, 5, 2);
            finish();
        }

    }

    /**
     * Ids 100 and 200 both report status 2, and 200 also reports a check-in push click. A
     * logged-in user then gets the activity home page, and anyone else gets login with flags 2 and
     * 12. Neither path finishes here.
     */
    private void skipTaskAct(int notificationId) {
        if (notificationId == 100) {
            BaseTracer tracer = DualTracerImpl
                    .create("kewl_task_notification")
                    .putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("status", 2);
            tracer.report();
            if (AccountManager.getInstance().isLoggedIn()) {
                NewActivityHomePage.launchForResult(this);
            } else {
                LoginMainAct.openWithFlag(NotificationCommonAct.this,
                        2, 12);
            }
        } else if (notificationId == 200) {
            BaseTracer tracer = DualTracerImpl
                    .create("kewl_task_notification")
                    .putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("status", 2);
            tracer.report();
            CheckInReport.reportPushClick(notificationId);
            if (AccountManager.getInstance().isLoggedIn()) {
                NewActivityHomePage.launchForResult(this);
            } else {
                LoginMainAct.openWithFlag(NotificationCommonAct.this,
                        2, 12);
            }
        } else {
            // The only caller passes key type 3, so other ids open GuideFollowList with request
            // 206 and the key type as an extra.
            Intent task_intent = new Intent();
            task_intent.putExtra(NotificationCommon.letterKeyType, notiKeyType);

            if (notiKeyType == 3) {
                task_intent.setClass(this, GuideFollowList.class);
                startActivityForResult(task_intent, 206, null);
            }
        }
    }

    /**
     * When logged out, it opens login with flags 2 and 13 but does not stop. The local picture
     * notification is shown and the activity finishes in both cases.
     */
    private void skipLocalPicPush(int notificationId) {
        new StringBuilder("NotificationCommonAct :: skipLocalPicPushAct() params: notiId = [")
                .append(notificationId).append("]");
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginMainAct.openWithFlag(NotificationCommonAct.this,
                    2, 13);
        }

        LocalPicPushMgr.getInstance().showNotification();
        finish();
    }

    /**
     * Opens login first when needed, then the list with source 2, then the trivia entry with
     * source 3, and finishes without awaiting a result.
     */
    private void skipTriviaAct(int notificationId) {
        new StringBuilder("NotificationCommonAct :: skipLocalPicPushAct() params: notiId = [")
                .append(notificationId).append("]");
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginMainAct.openWithFlag(NotificationCommonAct.this,
                    2, 13);
        }

        VideoListActivity.openWithSource(this, 2);

        TriviaNotificationPresenter.getInstance().openTriviaEntry(this, 3);
        finish();
    }

    /**
     * Returns true only when the application's top activity is an UpLiveActivity whose
     * isRecording2 returns true. A null top activity returns false.
     */
    private static boolean isUpLiveLiving() {
        Activity act = BloodEyeApplication.getInstance().getTopActivity();
        if (act != null && TextUtils.equals(act.getClass().getName(), UpLiveActivity.class.getName()) &&
                act instanceof UpLiveActivity) {
            UpLiveActivity upLiveAct = (UpLiveActivity) act;
            if (upLiveAct.isRecording2()) {
                //进行推流时不进入直播页
                return true;
            }
        }
        return false;
    }

    /**
     * While a live stream is recording, it finishes and opens nothing. A non-empty uid opens that
     * user's idle replay through an asynchronous query, with the pushed vid as fallback. An empty
     * uid plays the pushed vid directly.
     */
    private void skipToVideo(Intent gcm_intent, Intent intent, String uId) {
        if (intent == null) {
            return;
        }
        if (isUpLiveLiving()) {
            finish();
            return;
        }
        Activity act = BloodEyeApplication.getInstance().getTopActivity();
        if (act != null && TextUtils.equals(act.getClass().getName(), UpLiveActivity.class.getName()) &&
                act instanceof UpLiveActivity) {
            UpLiveActivity upLiveAct = (UpLiveActivity) act;
            if (upLiveAct.isRecording2()) {
                //进行推流时不进入直播页
                finish();
                return;
            }
        }
        // The pushed vid, used directly or as the fallback when the query finds no idle replay.
        String vid2 = intent.getStringExtra("gcm_key_vid");

        if (!TextUtils.isEmpty(uId)) {
            queryReplayAndOpen(gcm_intent, uId, vid2);
        } else {
            openVideoPlayer(gcm_intent, vid2);
        }
    }

    private void openVideoPlayer(Intent intent, String vid) {
        // The callback from queryReplayAndOpen may arrive after this activity has finished, so
        // that case is dropped. An empty vid means nothing is opened at all, and the activity
        // finishes.
        if (intent == null || this.intent == null || TextUtils.isEmpty(vid) || this.isFinishing()) {
            if (!this.isFinishing()) {
                finish();
            }
            return;
        }
        // Player source 3 with start source 20 and request 201, matching page 3's player setup
        // apart from the last flag.
        CMVideoPlayerFragment.putPlayerExtras(intent, vid, 3, true);
        intent.setClass(NotificationCommonAct.this, CMVideoPlayerActivity.class);
        intent.putExtra("lm_view_start_source", (byte) 20);
        startActivityForResult(intent, 201, null);
    }

    /**
     * Asks for one replay of the uid, with arguments 1 and 1, and picks the first non-null item in
     * idle status. For a list of [null, item not idle, idle "v2"] it opens "v2". With no match it
     * opens the pushed vid. A null intent or empty uid returns without finishing.
     */
    private void queryReplayAndOpen(final Intent intent, String uid, final String vid) {
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(uid)) {
            AccountActionUtil.queryReplayVideos(uid, 1, 1, new AsyncActionCallback() {
                @Override
                public void onResult(int i, Object o) {
                    List<VideoDataInfo> replayList = null;
                    // A null or differently typed result leaves the list null, which falls back to
                    // the pushed vid.
                    if (o != null && o instanceof AccountActionUtil.QueryReplayVideoListMessage.Result) {
                        AccountActionUtil.QueryReplayVideoListMessage.Result result = (AccountActionUtil.QueryReplayVideoListMessage.Result) o;
                        replayList = result.videos;
                    }
                    VideoDataInfo videoDataInfo = null;
                    if (replayList != null) {
                        Iterator<VideoDataInfo> replayIt = replayList.iterator();
                        while (replayIt.hasNext()) {
                            VideoDataInfo item = replayIt.next();
                            if (item != null && item.isStatusIdle()) {
                                videoDataInfo = item;
                                break;
                            }
                        }
                    }
                    if (videoDataInfo != null) {
                        // The audio-live flag set for page 100 survives only when the chosen
                        // replay is of VType ten.
                        if (!videoDataInfo.isVTypeTen() && intent.hasExtra("extra_notification_audio_live")) {
                            intent.removeExtra("extra_notification_audio_live");
                        }
                        openVideoPlayer(intent, videoDataInfo.vid);
                    } else {
                        openVideoPlayer(intent, vid);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports destruction with the same 0 that handleLaunch used for creation.
        BloodEyeApplication.getInstance().onActivityDestroyed(this, 0);
    }

    /**
     * Reads cloud key "skip"/"skip_login", default "0". Only the value 1 turns off the login
     * requirement, so "0" and "2" both give true. A value that is not an integer makes parseInt
     * throw NumberFormatException.
     */
    private static boolean checkMustLogin() {
        Integer.valueOf(2);
        String value = CloudConfigExtra.getString("skip", "skip_login", "0");
        return Integer.parseInt(value) != 1;
    }

    private void goSplash() {
        Intent launch = new Intent(this, SplashActivity.class);
        startActivity(launch);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Chooses a follow-up screen only when the application reports exactly two started activities,
     * and then always finishes. For example, type 1 chat returning key_page_type 3 and
     * key_receiveuid "42" calls openLetterChat(3, "42"). Null data opens the list with source 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d("NotificationCommonAct", "onActivityResult requestCode = " + requestCode
                + ", resultCode = " + resultCode + ", data = " + data);
        super.onActivityResult(requestCode, resultCode, data);

        int startedActivityCount = BloodEyeApplication.getInstance().getStartedActivityCount();
        if (startedActivityCount == 2) {
            if (!(notiKeyType == 0
                    || notiKeyType == 7)) {
                if (requestCode == 205) {
                    VideoListActivity.openWithSource(this, 7);
                }
                if (notiKeyType == 1
                        || (notiKeyType == 2 && notiSubType == 0)
                        || notiKeyType == 4) {
                    if (data != null) {
                        VideoListActivity.openLetterChat(this,
                                data.getIntExtra("key_page_type", -1),
                                data.getStringExtra("key_receiveuid"));
                    } else {
                        VideoListActivity.openWithSource(this, 2);
                    }
                } else if (notiKeyType == 2 && notiSubType == 1) {
                    VideoListActivity.openLetterChat(this, 5, "");
                } else if (notiKeyType == 5) {
                    // Type 5 opens nothing when resultCode is 0 (RESULT_CANCELED).
                    if (resultCode != 0) {
                        if (data != null) {
                            VideoListActivity.openLetterChat(this,
                                    data.getIntExtra("key_page_type", -1),
                                    data.getStringExtra("key_receiveuid"));
                        } else {
                            VideoListActivity.openWithSource(this, 2);
                        }
                    }
                } else {
                    VideoListActivity.openWithSource(this, 2);
                }
            } else {
                // Only request 201 from page routing continues. Page 20 opens short videos with
                // source 4 when a type-1 banner tag exists, otherwise the list. Pages 5 and 6 open
                // nothing, and every other page opens the list.
                if (requestCode == 201) {
                    switch (gcmToPage) {
                        case 20:
                            if (BannerManager.getInstance().hasType1Tag()) {
                                VideoShortActivity.launchVideoShort(this, (byte) 4);
                            } else {
                                VideoListActivity.openWithSource(this, 2);
                            }
                            break;
                        case 5:
                        case 6:
                            break;
                        default:
                            VideoListActivity.openWithSource(this, 2);
                            break;
                    }
                }
            }
        } else {
            // With any other started-activity count, only type 7 page 20 with a type-1 banner tag
            // opens short videos, with source 5.
            if (notiKeyType == 7) {
                if (requestCode == 201) {
                    switch (gcmToPage) {
                        case 20:
                            if (BannerManager.getInstance().hasType1Tag()) {
                                VideoShortActivity.launchVideoShort(this, (byte) 5);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        finish();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Records the finalization with codes 3 and 0 when the collector finalizes this object.
        BloodEyeApplication.getInstance().recordActivityCall(this, 3, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start reports a pause followed by a resume to the application, in that order.
        BloodEyeApplication.getInstance().onActivityPaused(this);
        BloodEyeApplication.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop is reported to the application after the platform's own stop handling.
        BloodEyeApplication.getInstance().onActivityStopped(this);
    }
}
