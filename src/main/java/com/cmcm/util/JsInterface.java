/*
 * Exposes native app actions to JavaScript running in a CMWebView, where each @JavascriptInterface
 * method is callable from page script. Most methods either forward the call to the listener
 * inherited from JsInterfaceBase, or post a Runnable to the main thread that opens a screen using
 * mAct as context. WebView invokes bridge methods on its own background thread rather than the UI
 * thread, which is why screen launches go through MainThreadHandler.post. Query methods return
 * account, device, theme or session data as strings, mostly JSON. getRequest runs an HTTP request
 * described in JSON and answers by evaluating a named script callback in webView, while pageFinish
 * and pageShow fill in and report the per-page load statistics that webView keeps.
 */
package com.cmcm.util;

import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.ToastUtils;
import com.cm.common.webview.CMWebView;
import com.cm.common.webview.CMWebViewPreLoad;
import com.cm.common.webview.CMWebViewStat;
import com.cm.common.webview.CMWebViewUtil;
import com.cm.crash.Env;
import com.cm.http.check.HostCheckManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmim.utils.Base64Utils;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.trivia.view.PersonlTriviaActivity;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.letter.view.chat.MyFamAct;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.market.NewActivityHomePage;
import com.cmcm.notification.ActivityAct;
import com.cmcm.record.game.GameVideoListActivity;
import com.cmcm.skinengine.SkinManager;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.GuideFollowList;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.anchor.level.AnchorApplyAct;
import com.cmcm.user.guardin.GuardPurchaseDialog;
import com.cmcm.user.guardin.GuardStage;
import com.cmcm.user.guardin.NewGuardManager;
import com.cmcm.user.lib_zxing.activity.QRCodeActivity;
import com.cmcm.user.login.model.LoginCheckHelper;
import com.cmcm.user.login.model.PhoneLoginEvent;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.presenter.util.SimUtils;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.tag.SearchTagAct;
import com.cmcm.user.tag.TagInfo;
import com.google.gson.Gson;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.event.EatGameStartEvent;
import com.torrovex.tasksystem.TaskActivity;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface extends JsInterfaceBase {
    private static final String TAG = JsInterface.class.getSimpleName();
    /**
     * Host activity of the page. Every launch uses it as the context, and gameVS, purchaseGuard
     * and performPhoneLogin finish it.
     */
    public Activity mAct;
    /**
     * Non-null only when the host is an ActivityAct. purchaseGuard reads its purchase fields and
     * treats null as "no purchase possible".
     */
    public ActivityAct mActivityAct;

    /**
     * The view this bridge is attached to. Its stats map is read by pageFinish and pageShow, and
     * getRequest loads the callback script into it.
     */
    CMWebView webView;

    /**
     * The cast to ActivityAct is done once here, so purchaseGuard can test mActivityAct for null
     * instead of repeating the instanceof check.
     */
    public JsInterface(Activity act,CMWebView webView) {
        mAct = act;
        this.webView = webView;
        if (mAct instanceof ActivityAct) {
            mActivityAct = (ActivityAct) mAct;
        }
    }

    /**
     * listener comes from JsInterfaceBase. When none is set, this and the other forwarding methods
     * below drop the call without any error reaching the page.
     */
    @JavascriptInterface
    public void openBoZhuPage(String str) {
        if (listener != null) {
            listener.onOpenHost(str);
        }
    }

    @JavascriptInterface
    public void openSendGifts(String str, String str2) {
        if (listener != null) {
            listener.onOpenGift(str, str2);
        }
    }

    @JavascriptInterface
    public void updatestar(String str, String str2) {
        if (listener != null) {
            listener.onStarCallback(str, str2);
        }
    }

    @JavascriptInterface
    public void taskfinish(String str, int i) {
        if (listener != null) {
            listener.onCallBack(str, i);
        }
    }

    /**
     * An empty vid is rejected on the bridge thread, before anything is posted. The player is
     * opened with the flag true, while openReplayPage passes false for the same vid and source 5.
     */
    @JavascriptInterface
    public void openLivePage(final String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }

        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                CMVideoPlayerFragment.putPlayerExtras(intent, vid, 5, true);
                intent.setClass(mAct, CMVideoPlayerActivity.class);
                mAct.startActivity(intent);
            }
        });
    }

    /**
     * Same as openLivePage except for the false flag given to putPlayerExtras.
     */
    @JavascriptInterface
    public void openReplayPage(final String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }

        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                CMVideoPlayerFragment.putPlayerExtras(intent, vid, 5, false);
                intent.setClass(mAct, CMVideoPlayerActivity.class);
                mAct.startActivity(intent);
            }
        });
    }

    /**
     * The argument is ignored; the home list is always opened with source 3.
     */
    @JavascriptInterface
    public void openHomePage(String str) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoListActivity.openWithSource(mAct, 3);
            }
        });
    }

    /**
     * The argument is Base64 text. It is decoded and turned into a String with the platform
     * default charset, and both an empty input and an empty decode result end the call before
     * anything is posted.
     */
    @JavascriptInterface
    public void openurl(final String encryptedUrl) {
        if (TextUtils.isEmpty(encryptedUrl)) {
            return;
        }

        final String url = new String(Base64Utils.decode(encryptedUrl));
        if (TextUtils.isEmpty(url)) {
            return;
        }

        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Whether the URL is actually opened is left to GotoUtil.openUrlIfResolvable.
                GotoUtil.openUrlIfResolvable(mAct, url);
            }
        });
    }

    /**
     * Decodes the URL the same way as openurl but opens it inside the app's own ActivityAct.
     */
    @JavascriptInterface
    public void openUrlInternal(final String encryptedUrl,final boolean disableButtons) {
        if (TextUtils.isEmpty(encryptedUrl)) {
            return;
        }

        final String url = new String(Base64Utils.decode(encryptedUrl));
        if (TextUtils.isEmpty(url)) {
            return;
        }

        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is inverted here: the page passes true to hide the buttons, while
                // launchWithUrl expects true to show them.
                ActivityAct.launchWithUrl(mAct, url, !disableButtons);
            }
        });
    }

    /**
     * The argument is ignored, so this overload behaves exactly like the no-argument
     * openPersonalPage below.
     */
    @JavascriptInterface
    public void openPersonalPage(String str) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Login state is checked inside the posted Runnable, so it reflects the account at
                // the moment the Runnable runs rather than when script called in.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    // A logged-out user is sent to the login screen with open_param 3 and
                    // VideoListActivity as the destination class.
                    intent.putExtra("open_param", 3);
                    LoginMainAct.startGotoActivity(mAct, intent, VideoListActivity.class);
                    return;
                }

                VideoListActivity.openWithParams(mAct, 3, 4);
            }
        });
    }

    @JavascriptInterface
    public void openPersonalPage() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.putExtra("open_param", 3);
                    LoginMainAct.startGotoActivity(mAct, intent, VideoListActivity.class);
                    return;
                } else {
                    VideoListActivity.openWithParams(mAct, 3, 4);
                }
            }
        });
    }

    @JavascriptInterface
    public void openTaskListPage(String str) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.startGotoClass(mAct, TaskActivity.class);
                    return;
                }
                TaskActivity.start(mAct);
            }
        });
    }

    /**
     * The argument is ignored.
     */
    @JavascriptInterface
    public void openCashPage(String str) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.startGotoClass(mAct, ActivityAct.class);
                    return;
                }
                // The target URL comes from Commons.appendUserParams. It is opened with
                // ACTION_VIEW, so the system picks the handling app rather than an in-app page.
                Uri uri = Uri.parse(Commons.appendUserParams(UserUtils.isFeatureEnabled()));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                mAct.startActivity(it);
            }
        });
    }

    /**
     * json is expected to hold a "srcName" field that selects the recharge source.
     */
    @JavascriptInterface
    public void openRechargePage(final String json) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // source stays null on any parse failure, and becomes an empty string when the key
                // is missing, because optString returns "" for absent keys.
                String source = null;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        source = new JSONObject(json).optString("srcName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }

                // Both failure cases above are logged here, before the login check, so the log is
                // written even for logged-out users.
                if (TextUtils.isEmpty(source)) {
                    KewlLiveLogger.log("JsonError", "Error when parse json from javascript(openRechargePage(str)), str=[" + json + "]");
                }

                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.startGotoClass(mAct, ActivityAct.class);
                    return;
                }

                // Only the exact source "LingXianGame" gets 10011 as its first argument; every
                // other source, including null, gets -1.
                if (TextUtils.equals("LingXianGame", source)) {
                    RechargActivity.startRechargeForSource(mAct, 10011, 5, 501, source);
                } else {
                    RechargActivity.startRechargeForSource(mAct, -1, 5, 501, source);
                }
            }
        });
    }

    @JavascriptInterface
    public void openPrepareLivePage(String str) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.startGotoClass(mAct, UpLiveActivity.class);
                    return;
                }
                UpLiveActivity.launch(mAct, 3);
            }
        });
    }

    /**
     * Unlike most methods, the login check runs on the calling bridge thread, and only the login
     * redirect is posted.
     */
    @JavascriptInterface
    public void openIntroduceBroadcasterPage(String str) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoginMainAct.startGotoClass(mAct, GuideFollowList.class);
                }
            });
            return;
        }
        // The follow list is fetched asynchronously. status is not inspected, so obj is handed to
        // GuideFollowList.start as the list in every case, on the main thread.
        AccountActionUtil.pushFollowList(new AsyncActionCallback() {
            @Override
            public void onResult(final int status, final Object obj) {
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideFollowList.start(mAct, (ArrayList) obj);
                    }
                });
            }
        });
    }

    /**
     * Logged-out users go to login with GuideFollowList as the target. A logged-in call with an
     * empty tagName does nothing at all.
     */
    @JavascriptInterface
    public void openSearchTagPage(final String tagId, final String tagName) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.startGotoClass(mAct, GuideFollowList.class);
                    return;
                }

                if (!TextUtils.isEmpty(tagName)) {
                    TagInfo tagInfo = new TagInfo();
                    tagInfo.name = tagName;
                    tagInfo.id = tagId;
                    // index -1 is set explicitly for tags opened from a web page.
                    tagInfo.index = -1;
                    SearchTagAct.launch(mAct, tagInfo, 3, null);
                }
            }
        });
    }

    /**
     * Up to three tags are collected in argument order and empty ones are skipped. For example,
     * ("a", "", "c") gives [a, c].
     */
    @JavascriptInterface
    public void openPrepareLivePage(final String str1, final String str2, final String str3) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> tagList = new ArrayList<>();
                if (!TextUtils.isEmpty(str1)) {
                    tagList.add(str1);
                }
                if (!TextUtils.isEmpty(str2)) {
                    tagList.add(str2);
                }
                if (!TextUtils.isEmpty(str3)) {
                    tagList.add(str3);
                }

                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.startGotoClass(mAct, UpLiveActivity.class);
                    return;
                }
                UpLiveActivity.launch(mAct, tagList, 3);
            }
        });
    }

    /**
     * Opens nothing. A non-empty argument is only stored through Commons.setSdkString on the main
     * thread.
     */
    @JavascriptInterface
    public void openMarket(final String packageName) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(packageName)) {
                    Commons.setSdkString(BloodEyeApplication.getInstance(), packageName);
                }
            }
        });
    }

    @JavascriptInterface
    public void robRedPacket(String str) {
        if (listener != null) {
            listener.onSnatchBonus(str);
        }
    }

    @JavascriptInterface
    public void openLetterPage(String str) {
        if (listener != null) {
            listener.onOpenPage(str);
        }
    }

    @JavascriptInterface
    public void closePage(String str) {
        if (listener != null) {
            listener.onClosePage();
        }
    }

    @JavascriptInterface
    public void onFamilyActStart(String str) {
        if (listener != null) {
            listener.onFamilyActivate(str);
        }
    }

    @JavascriptInterface
    public void onFamilyActEnd(String str) {
        if (listener != null) {
            listener.onFamilyCancel(str);
        }
    }

    @JavascriptInterface
    public void changeTitle(String str) {
        if (listener != null) {
            listener.onSetTitle(str);
        }
    }

    /**
     * The argument is ignored. The same five keys are always returned, so the page sees one fixed
     * shape.
     */
    @JavascriptInterface
    public String getUserInfo(String str) {
        JSONObject jObj = new JSONObject();
        if (AccountManager.getInstance().isLoggedIn()) {
            try {
                jObj.put("userId", AccountManager.getInstance().getUserId());
                jObj.put("token", SessionManager.getInstance().getToken());
                jObj.put("deviceId", Commons.getSdkValue(mAct));
                jObj.put("countryCode", AccountManager.getInstance().getCurrentAccount().countryCode);
                jObj.put("area", AccountManager.getInstance().getCurrentAccount().area);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                jObj.put("userId", "");
                jObj.put("token", "");
                jObj.put("deviceId", Commons.getSdkValue(mAct));
                jObj.put("countryCode", "");
                jObj.put("area", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        new StringBuilder("getUserInfo = ").append(jObj.toString());
        return jObj.toString();
    }

    @JavascriptInterface
    public void openShareMenu(String str) {
        if (listener != null) {
            listener.onShare(str);
        }
    }

    @JavascriptInterface
    public void showShareMenu(String str) {
        if (listener != null) {
            listener.onShareInfo(str);
        }
    }

    /**
     * Runs directly on the bridge thread without posting. The clipboard service is fetched from
     * the application context, and the toast confirms the copy.
     */
    @JavascriptInterface
    public void copy(String text) {
        ClipboardManager cmb = (ClipboardManager) mAct.getApplicationContext().getSystemService(
                Service.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("JS label", text));
        ToastUtils.show(mAct, mAct.getString(R.string.clipped), Toast.LENGTH_SHORT);
    }

    /**
     * Launches directly from the bridge thread, unlike the posted launches elsewhere in this
     * class.
     */
    @JavascriptInterface
    public void openmyfamlist() {
        MyFamAct.launch(mAct);
    }

    @JavascriptInterface
    public void openGameVideoList(String str) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                GameVideoListActivity.startFromSource(mAct, 4);
            }
        });
    }

    @JavascriptInterface
    public void openShortVideoRecord(final String tag) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ShortVideoRecorderActivity.launchRecorderWithFrom(mAct, 1, 1, tag);
            }
        });
    }

    /**
     * Delegates with a null tag.
     */
    @JavascriptInterface
    public void openShortVideoRecord() {
        openShortVideoRecord(null);
    }

    /**
     * vid is required and the other five arguments are optional; empty values are skipped.
     */
    @JavascriptInterface
    public void openShortVideoPlayer(final String vid, final String access_vid, final String uninckname,
                                     final String uface, final String userId, final String retype) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoDataInfo videoDataInfo = new VideoDataInfo("");
                // Each optional argument is written through the setter it is passed to: uninckname
                // through access_videosource, retype through access_uface, uface through
                // access_videocapture, and userId through access_userid.
                videoDataInfo.infoProxy.access_vid(vid, 2);
                if (!TextUtils.isEmpty(uninckname)) {
                    videoDataInfo.infoProxy.access_videosource(uninckname, 2);
                }

                if (!TextUtils.isEmpty(retype)) {
                    videoDataInfo.infoProxy.access_uface(retype, 2);
                }

                if (!TextUtils.isEmpty(userId)) {
                    videoDataInfo.infoProxy.access_userid(userId, 2);
                }

                if (!TextUtils.isEmpty(uface)) {
                    videoDataInfo.infoProxy.access_videocapture(uface, 2);
                }

                // A non-empty access_vid overwrites the vid set at the start, since both go
                // through access_vid. For example, ("v1", "v2", ...) ends with v2.
                if (!TextUtils.isEmpty(access_vid)) {
                    videoDataInfo.infoProxy.access_vid(access_vid, 2);
                }

                Intent intent = new Intent();
                intent.putExtra("extra_dynamic_comment_like", 0);
                CMVideoPlayerFragment.launch(mAct, intent, videoDataInfo, null, null, 5, "5", -1, null, null, (byte) 0, (byte) 0);
            }
        });
    }

    @JavascriptInterface
    public void openShortVideoPlayer(String vid) {
        openShortVideoPlayer(vid, null, null, null, null, null);
    }

    /**
     * The argument is ignored.
     */
    @JavascriptInterface
    public void openqrcodepage(String args) {
        openqrcodepage();
    }

    @JavascriptInterface
    public void openqrcodepage() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QRCodeActivity.launch(mAct);
            }
        });
    }

    /**
     * Both steps run only while the host is alive, so a repeated call after finishing posts no
     * second event.
     */
    @JavascriptInterface
    public void gameVS() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mAct && !mAct.isFinishing()) {
                    mAct.finish();
                    EventBus.getDefault().post(new EatGameStartEvent());
                }
            }
        });
    }

    /**
     * AnchorApplyAct gets type 1 here and type 2 from openApplySAnchorPage.
     */
    @JavascriptInterface
    public void openApplyVAnchorPage() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                AnchorApplyAct.start(mAct, 1);
            }
        });
    }

    @JavascriptInterface
    public void openApplySAnchorPage() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                AnchorApplyAct.start(mAct, 2);
            }
        });
    }

    @JavascriptInterface
    public void openPersonalTriviaPage(String str) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mAct, PersonlTriviaActivity.class);
                mAct.startActivity(intent);
            }
        });
    }

    /**
     * The public entry point, which delegates to the no-argument overload.
     */
    @JavascriptInterface
    public void openactivitycenter(String str) {
        openactivitycenter();
    }

    @JavascriptInterface
    private void openactivitycenter() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                NewActivityHomePage.launch(mAct, false);
            }
        });
    }

    /**
     * do/while(false) is used as a block that can be exited with break. Any failed precondition
     * (host is not an ActivityAct, purchaseMode is off, or purchaseUid is empty) falls through to
     * finish the host immediately.
     */
    @JavascriptInterface
    public void purchaseGuard() {
        do {
            if (null == mActivityAct) {
                break;
            } else if (!mActivityAct.purchaseMode || TextUtils.isEmpty(mActivityAct.purchaseUid)) {
                break;
            } else {
                // On the success path the purchase dialog is posted to the main looper and the
                // method returns early. The host then finishes only when the purchase callback
                // fires, whether or not the purchase succeeded.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        NewGuardManager.startGuardPurchase(mActivityAct, mActivityAct.purchaseUid, mActivityAct.purchaseName, "", 5, new GuardPurchaseDialog.GuardPurchaseCallback() {
                            @Override
                            public void onPurchaseFinished(GuardStage.ChargeStage currentStage, boolean success) {
                                mAct.finish();
                            }
                        });
                    }
                };
                mainHandler.post(myRunnable);
                return;
            }
        } while (false);
        mAct.finish();
    }

    /**
     * Returns "" when LoginCheckHelper has no result yet; otherwise returns its ext field as
     * stored.
     */
    @JavascriptInterface
    public String getExtraString() {
        LoginCheckHelper helper = LoginCheckHelper.getInstance();
        if (helper.result == null) {
            return "";
        }

        return helper.result.ext;
    }

    /**
     * The host is finished only if it is still alive. The PhoneLoginEvent is posted in either
     * case, so subscribers receive the code, number and extra info even when the page is already
     * closing.
     */
    @JavascriptInterface
    public void performPhoneLogin(final String code, final String phoneNum, final String extraInfo) {
        LogHelper.d(TAG, "performPhoneLogin code = " + code + ", phoneNum = " + phoneNum);
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mAct && !mAct.isFinishing()) {
                    mAct.finish();
                }

                EventBus.getDefault().post(new PhoneLoginEvent(code, phoneNum, extraInfo));
            }
        });
    }

    /**
     * Nothing opens when gid is empty or there is no host. localRole is passed through unchanged.
     */
    @JavascriptInterface
    public void openFamilyManagerPage(final String gid, final int localRole) {
        LogHelper.d(TAG, "openFamilyManagerPage gid = " + gid + ", source = " + localRole);
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mAct && !TextUtils.isEmpty(gid)) {
                    GroupInfoActivity.start(mAct, gid, localRole);
                }
            }
        });
    }

    /**
     * Splits on commas without trimming. "a.com,b.com" yields [a.com, b.com], but "a.com, b.com"
     * keeps the leading space in " b.com". Empty input returns "{}" without consulting
     * HostCheckManager.
     */
    @JavascriptInterface
    public String getApiDomain(final String domains) {
        LogHelper.d(TAG, "getApiDomain domain = " + domains);
        if (TextUtils.isEmpty(domains)) {
            return "{}";
        }
        return HostCheckManager.buildHostJson(Arrays.asList(domains.split(",")));
    }

    /**
     * Returns "" when logged out. Any exception while building the JSON, such as a missing SIM
     * country pair or login type, also gives "" rather than partial JSON.
     */
    @JavascriptInterface
    public String getBindInfo() {
        if (AccountManager.getInstance().isLoggedIn()) {
            ILoginRunner.LOGIN_TYPE loginType = AccountManager.getInstance().getCurrentAccount().loginType;
            try {
                JSONObject obj = new JSONObject();
                obj.put("country_mobile_code", SimUtils.getSimCountry().second);
                obj.put("geo", GlobalEnv.getIsoCountryCode());
                obj.put("login_type", loginType.type);
                return obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Posts to the main thread. logout re-checks the login state when it actually runs, so a
     * second call after logging out does nothing.
     */
    @JavascriptInterface
    public void logoutApp() {
        MainThreadHandler.post(() -> logout());
    }

    private void logout() {
        if (AccountManager.getInstance().isLoggedIn()) {
            AccountUtil.logout(mAct);
        }
    }

    /**
     * The stat is looked up by the authority-path form of pageUrl, so pageFinish and pageShow must
     * receive URLs that normalise to the same key. A missing stat or empty data leaves everything
     * unchanged.
     */
    @JavascriptInterface
    public void pageFinish(String pageUrl, String data) {
        CMWebViewStat stat = webView.stats.get(CMWebViewUtil.toAuthorityPath(pageUrl));
        if (stat == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(data);
            stat.webType = obj.optString("type");

            // Field names follow the browser Navigation Timing API. optDouble yields NaN for an
            // absent key, and NaN fails every comparison below, so missing fields leave the stat
            // untouched.
            double firstTime = obj.optDouble("domainLookupStart");
            double secondTime = obj.optDouble("domainLookupEnd");
            if (firstTime > 0 && secondTime > 0 && secondTime - firstTime > 0) {
                // An interval is stored only when both ends are positive and the end is after the
                // start. For example, 120.4 and 135.9 give 15.5, and the cast truncates it to 15
                // ms.
                stat.webDnsTime = (long) (secondTime - firstTime);
            }
            firstTime = obj.optDouble("connectStart");
            secondTime = obj.optDouble("connectEnd");
            if (firstTime > 0 && secondTime > 0 && secondTime - firstTime > 0) {
                stat.webConnectTime = (long) (secondTime - firstTime);
            }
            firstTime = obj.optDouble("requestStart");
            // The request interval spans requestStart to responseEnd, so it includes the whole
            // response download.
            secondTime = obj.optDouble("responseEnd");
            if (firstTime > 0 && secondTime > 0 && secondTime - firstTime > 0) {
                stat.webRequestTime = (long) (secondTime - firstTime);
            }
            firstTime = obj.optDouble("domInteractive");
            secondTime = obj.optDouble("domComplete");
            if (firstTime > 0 && secondTime > 0 && secondTime - firstTime > 0) {
                stat.webDomTime = (long) (secondTime - firstTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * totalShowTime is measured from the stat's step0Time to now.
     */
    @JavascriptInterface
    public void pageShow(String pageUrl) {
        CMWebViewStat stat = webView.stats.get(CMWebViewUtil.toAuthorityPath(pageUrl));
        if (stat != null) {
            stat.totalShowTime = System.currentTimeMillis() - stat.step0Time;
            // The entry is removed before reporting, so each page load is reported once; a second
            // pageShow for the same URL finds nothing.
            stat = webView.stats.remove(CMWebViewUtil.toAuthorityPath(pageUrl));
            if (stat != null) {
                stat.result = CMWebViewStat.Result.SUCCESS;
                // Stored as 1 or 0 depending on whether CMWebViewPreLoad has this URL marked as
                // preloaded.
                stat.preloaded = CMWebViewPreLoad.getInstance().isPreloaded(pageUrl) ? 1 : 0;
                ApplicationDelegate.reportStat(stat);
            }
        }
    }

    /**
     * msg is a JSON object with "url", "method" and optional "params". callBack names a global
     * script function that receives the result.
     */
    @JavascriptInterface
    public void getRequest(String msg, final String callBack) {
        LogHelper.d(TAG, msg);

        final WebHttpMsg domainMsg = new WebHttpMsg();
        domainMsg.rawRequest = msg;
        if (!TextUtils.isEmpty(domainMsg.rawRequest)) {
            try {
                JSONObject rootObj = new JSONObject(domainMsg.rawRequest);
                domainMsg.baseUrl = rootObj.optString("url");
                String method = rootObj.optString("method");
                domainMsg.setMethod(WebHttpMsg.parseMethod(method));
                JSONObject paramsObj = rootObj.optJSONObject("params");
                if (paramsObj != null) {
                    Iterator<String> keys = paramsObj.keys();
                    String key;
                    String value;
                    while (keys.hasNext()) {
                        key = keys.next();
                        // Every parameter value is turned into text by concatenation. For example,
                        // 5 becomes "5" and a JSON null becomes "null".
                        value = paramsObj.opt(key) + "";
                        domainMsg.params.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        domainMsg.setListener(new WebHttpMsg.WebHttpMsgListener(domainMsg));
        domainMsg.setCallback(new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object obj) {
                // Success means code 1 with a String body. The body is Base64-encoded from its
                // UTF-8 bytes before being put into the script, and since the Base64 alphabet has
                // no quote characters, the single-quoted literal stays intact.
                if (code == 1 && obj instanceof String) {
                    try {
                        String content = (String) obj;
                        String encrypt = Base64Utils.encode(content.getBytes(StandardCharsets.UTF_8));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("content", encrypt);
                        //调用callback方法
                        final String load = "javascript:" + callBack + "('" + jsonObject.toString() + "')";
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // loadUrl is posted because the HTTP callback can arrive off the
                                // main thread, and WebView must be driven from its own thread.
                                webView.loadUrl(load);
                            }
                        });
                        LogHelper.d(TAG, domainMsg.getBaseUrl() + "__success");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every non-success outcome, including a JSON error in the branch above, calls the
                // same callback with "{}".
                JSONObject jsonObject = new JSONObject();
                final String load = "javascript:" + callBack + "('" + jsonObject.toString() + "')";
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(load);
                    }
                });
                LogHelper.d(TAG, domainMsg.getBaseUrl() + "__failure");
            }
        });
        HttpManager.getInstance();
        HttpManager.send(domainMsg);
    }

    /**
     * Serialises the "home_page_style" skin entity with Gson, or returns "{}" when no such skin is
     * loaded.
     */
    @JavascriptInterface
    public String getThemeInfo() {
        SkinEntity skinEntity = SkinManager.getInstance().getEntity("home_page_style");
        if (skinEntity != null) {
            return new Gson().toJson(skinEntity);
        } else {
            return "{}";
        }
    }

    /**
     * Cached session id. Filled on first use by doTmxProfile and replaced by switchFontAndBack.
     */
    private String tmxProfile;

    @JavascriptInterface
    public String doTmxProfile() {
        // Lazy fill: only the first call, or a call after an empty session id, goes to TmxUtils;
        // later calls return the cached value.
        if (TextUtils.isEmpty(tmxProfile)) {
            tmxProfile = TmxUtils.getSessionId();
        }

        return tmxProfile;
    }

    /**
     * All four arguments are ignored. Logged-out users are redirected to login with UpLiveActivity
     * as the target.
     */
    @JavascriptInterface
    public void openVIPService(String item1, String item2, String item3, String item4) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.startGotoClass(mAct, UpLiveActivity.class);
                    return;
                }
                LetterChatAct.startVipService(mAct, 9);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void switchFontAndBack(final String profile) {
        // Does nothing until doTmxProfile has cached a value. An empty profile triggers a fresh
        // fetch on a background thread, and the result becomes visible to later doTmxProfile
        // calls.
        if (!TextUtils.isEmpty(tmxProfile)) {
            if (TextUtils.isEmpty(profile)) {
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        tmxProfile = TmxUtils.getSessionId();
                    }
                });
            } else {
                tmxProfile = profile;
            }
        }
    }

    /**
     * Only records the flag on AccountManager; what reads it is not part of this class.
     */
    @JavascriptInterface
    public void closeParticleCheChest(boolean close) {
        AccountManager.getInstance().particleChestClosed = close;
    }

    /**
     * These getters read the current account's fields directly and return them as stored, with no
     * login check.
     */
    @JavascriptInterface
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    @JavascriptInterface
    public String getUserName() {
        return AccountManager.getInstance().getCurrentAccount().nickname;
    }

    @JavascriptInterface
    public String getUserAvatar() {
        return AccountManager.getInstance().getCurrentAccount().face;
    }

    @JavascriptInterface
    public String getUserEmail() {
        return AccountManager.getInstance().getCurrentAccount().email;
    }

    @JavascriptInterface
    public String getUserPhone() {
        return AccountManager.getInstance().getCurrentAccount().mobile;
    }

    /**
     * Returns a JSON array of eight entries, each with index, key, label and value. Indexes 0 to 7
     * fix their display order.
     */
    @JavascriptInterface
    public String getUserInfo() {
        try {
            JSONArray userInfoJsonArr = new JSONArray();
            String tmp;
            JSONObject userIdJSONObj = new JSONObject();
            userIdJSONObj.put("index", 0);
            userIdJSONObj.put("key", "long-uid");
            userIdJSONObj.put("label", "用户ID");
            userIdJSONObj.put("value", AccountManager.getInstance().getUserId());
            userInfoJsonArr.put(userIdJSONObj);
            JSONObject areaJSONObj = new JSONObject();
            areaJSONObj.put("index", 1);
            areaJSONObj.put("key", "area");
            areaJSONObj.put("label", "终身分区");
            tmp = AccountManager.getInstance().getCurrentAccount().area;
            // Empty or null area, country code and version name are normalised to "", so each
            // value is always a string.
            if (TextUtils.isEmpty(tmp)) {
                tmp = "";
            }
            areaJSONObj.put("value", tmp);
            userInfoJsonArr.put(areaJSONObj);
            JSONObject countryJSONObj = new JSONObject();
            countryJSONObj.put("index", 2);
            countryJSONObj.put("key", "country_code");
            countryJSONObj.put("label", "国家码");
            tmp = AccountManager.getInstance().getCurrentAccount().countryCode;
            if (TextUtils.isEmpty(tmp)) {
                tmp = "";
            }
            countryJSONObj.put("value", tmp);
            userInfoJsonArr.put(countryJSONObj);
            JSONObject appVersionJSONObj = new JSONObject();
            appVersionJSONObj.put("index", 3);
            appVersionJSONObj.put("key", "app_version");
            appVersionJSONObj.put("label", "App版本");
            tmp = Env.getVersionName();
            if (TextUtils.isEmpty(tmp)) {
                tmp = "";
            }
            appVersionJSONObj.put("value", tmp);
            userInfoJsonArr.put(appVersionJSONObj);
            JSONObject osJSONObj = new JSONObject();
            osJSONObj.put("index", 4);
            osJSONObj.put("key", "system");
            osJSONObj.put("label", "设备系统");
            tmp = "android";
            osJSONObj.put("value", tmp);
            userInfoJsonArr.put(osJSONObj);
            JSONObject deviceModelJSONObj = new JSONObject();
            deviceModelJSONObj.put("index", 5);
            deviceModelJSONObj.put("key", "device_model");
            deviceModelJSONObj.put("label", "设备型号");
            tmp = Build.MODEL;
            deviceModelJSONObj.put("value", tmp);
            userInfoJsonArr.put(deviceModelJSONObj);
            JSONObject deviceIdJSONObj = new JSONObject();
            deviceIdJSONObj.put("index", 6);
            deviceIdJSONObj.put("key", "device_id");
            deviceIdJSONObj.put("label", "设备ID");
            tmp = Commons.getSdkString();
            deviceIdJSONObj.put("value", tmp);
            userInfoJsonArr.put(deviceIdJSONObj);
            JSONObject packageNameJSONObj = new JSONObject();
            packageNameJSONObj.put("index", 7);
            packageNameJSONObj.put("key", "package_name");
            packageNameJSONObj.put("label", "包名");
            tmp = Env.getAppPackageName();
            packageNameJSONObj.put("value", tmp);
            userInfoJsonArr.put(packageNameJSONObj);
            // Any JSONException while building the array returns "" instead of a partial array.
            tmp = userInfoJsonArr.toString();
            return tmp;
        } catch (JSONException ep) {
            ep.printStackTrace();
        }
        return "";
    }

    /**
     * Always returns this fixed number; uname is ignored.
     */
    @JavascriptInterface
    public int getVerCode(String uname) {
        return 41641932;
    }

    /**
     * Always returns this fixed string; uname is ignored.
     */
    @JavascriptInterface
    public String getVerName(String uname) {
        return "4.1.64";
    }

}
