/*
 * Handles a VIEW intent by turning its URI into a page code and an optional argument. It passes
 * both to GotoUtil through a WebLinkAdapter, then finishes itself half a second later. Routing
 * waits until Commons reports privacy consent, either at once or after the usage agreement is
 * accepted. Lifecycle events are forwarded to BloodEyeApplication by hand, and onDestroy drops the
 * pending finish.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.adapter.WebLinkAdapter;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.GotoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class H5TransActivity extends Activity {
    /**
     * Carries the delayed finish posted by routeIntent; onDestroy clears it.
     */
    private Handler handler = new Handler();

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without prior consent, nothing is routed until onAuthorized fires.
        if (Commons.isPrivacyAuthorized()) {
            handleDeepLink();
            return;
        }
        Commons.showUsageAgreement(this, new Commons.OnAuthorizeListener() {
            @Override
            public final void onAuthorized() {
                H5TransActivity.this.handleDeepLink();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // Reports a pause and then a resume to the application on each start; onResume and onPause
        // report nothing.
        BloodEyeApplication.getInstance().onActivityPaused(this);
        BloodEyeApplication.getInstance().onActivityResumed(this);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        BloodEyeApplication.getInstance().onActivityStopped(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        BloodEyeApplication.getInstance().onActivityDestroyed(this, 0);
    }

    private void handleDeepLink() {
        routeIntent();
        // onActivityCreated is reported only after routing, so it waits for consent as well.
        BloodEyeApplication.getInstance().onActivityCreated(this, 0);
    }

    // Maps the incoming link to a page type, opens it and closes this activity shortly after.
    private void routeIntent() {
        // obj stays null unless a branch supplies an argument. The code falls back to 11 when
        // nothing matches or when the intent is not a VIEW with data.
        Object obj = null;
        int i2;
        Intent intent = getIntent();
        Uri data;
        if ("android.intent.action.VIEW".equals(intent.getAction()) && (data = intent.getData()) != null) {
            String host = data.getHost();
            String scheme = data.getScheme();
            int i;
            // The scheme is compared without case, but hosts go through TextUtils.equals and are
            // case sensitive, so openRechargePage does not match openrechargepage.
            if ("cmlive".equalsIgnoreCase(scheme)) {
                if (TextUtils.equals(host, "openlivepage") || TextUtils.equals(host, "openreplaypage")) {
                    String queryParameter = data.getQueryParameter("id");
                    if (TextUtils.isEmpty(queryParameter)) {
                        i = 11;
                    } else {
                        obj = stripSlashes(queryParameter);
                        i = 6;
                    }
                } else if (TextUtils.equals(host, "openqrcodepage")) {
                    i = 22;
                } else if (TextUtils.equals(host, "openbozhupage")) {
                    String queryParameter = data.getQueryParameter("id");
                    if (TextUtils.isEmpty(queryParameter)) {
                        i = 11;
                    } else {
                        obj = stripSlashes(queryParameter);
                        i = 5;
                    }
                } else if (TextUtils.equals(host, "openhomepage")) {
                    i = 11;
                } else if (TextUtils.equals(host, "openpersonalpage")) {
                    i = 23;
                } else if (TextUtils.equals(host, "opentasklistpage")) {
                    i = 3;
                } else if (TextUtils.equals(host, "opencashpage")) {
                    i = 24;
                } else if (TextUtils.equals(host, "openpreparelivepage")) {
                    i = 1;
                } else if (TextUtils.equals(host, "openintroducebroadcasterpage")) {
                    i = 11;
                } else if (TextUtils.equals(host, "openRechargePage")) {
                    i = 10;
                    // srcName must hold a JSON object whose own srcName field becomes the
                    // argument. A missing or non-JSON value ends in one of the catches, leaving
                    // obj null while the code stays 10.
                    String queryParameter = data.getQueryParameter("srcName");
                    try {
                        obj = new JSONObject(queryParameter).optString("srcName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (TextUtils.equals(host, "openmyfamlist")) {
                    i = 20;
                } else if (TextUtils.equals(host, "openGameVideoList")) {
                    i = 21;
                } else if (TextUtils.equals(host, "openShortVideoRecord")) {
                    i = 25;
                } else if (TextUtils.equals(host, "openShortVideoPlayer")) {
                    String queryParameter = data.getQueryParameter("id");
                    if (!TextUtils.isEmpty(queryParameter)) {
                        obj = queryParameter;
                        i = 26;
                    } else {
                        i = 11;
                    }
                } else if (TextUtils.equals(host, "openBindAccountPage")) {
                    String queryParameter = data.getQueryParameter("category");
                    i = 30;
                    if (!TextUtils.isEmpty(queryParameter)) {
                        obj = queryParameter;
                    }
                } else if (TextUtils.equals(host, "openApplyVAnchorPage")) {
                    // The two apply hosts share code 33 and differ only by the Integer argument, 1
                    // or 2.
                    obj = 1;
                    i = 33;
                } else if (TextUtils.equals(host, "openApplySAnchorPage")) {
                    obj = 2;
                    i = 33;
                } else if (TextUtils.equals(host, "openPersonalTriviaPage")) {
                    i = 36;
                } else if (TextUtils.equals(host, "openactivitycenter")) {
                    i = 40;
                } else if (TextUtils.equals(host, "openTopicList")) {
                    i = 107;
                } else if (TextUtils.equals(host, "openTopicDetail")) {
                    // This branch passes the whole Uri object, whereas the other branches pass
                    // strings or integers.
                    obj = data;
                    i = 43;
                } else if (TextUtils.equals(host, "openShortVideo")) {
                    i = 27;
                } else if (TextUtils.equals(host, "openPlayground")) {
                    i = 41;
                } else {
                    i = 11;
                }
            } else {
                i = 11;
            }
            // Web links are checked after the cmlive block, so i is already 11 here and acts as
            // the fallback whenever a path lacks its parameter.
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && TextUtils.equals(host, "www.streaming.example")) {
                String path = data.getPath();
                if (TextUtils.equals(path, "/media/play/") || TextUtils.equals(path, "/activity/push/cm/twnew2/") || TextUtils.equals(path, "/media/liveshort/dist/") || TextUtils.equals(path, "/media/livequest/dist/")) {
                    String queryParameter2 = data.getQueryParameter("videoid");
                    if (TextUtils.isEmpty(queryParameter2)) {
                        i2 = i;
                    } else {
                        obj = queryParameter2;
                        i2 = 6;
                    }
                } else if (TextUtils.equals(path, "/activity/push/cm/livelist/")) {
                    i2 = 11;
                } else if (TextUtils.equals(path, "/media/shortvideo/")) {
                    String queryParameter2 = data.getQueryParameter("feedid");
                    if (!TextUtils.isEmpty(queryParameter2)) {
                        obj = queryParameter2;
                        i2 = 26;
                    } else {
                        i2 = i;
                    }
                } else if (!TextUtils.isEmpty(path) && path.startsWith("/user/")) {
                    String queryParameter2 = data.getQueryParameter("s");
                    if (TextUtils.isEmpty(queryParameter2)) {
                        i2 = 11;
                    } else {
                        obj = stripSlashes(queryParameter2);
                        i2 = 5;
                    }
                } else if (!TextUtils.isEmpty(path) && path.startsWith("/activity/")) {
                    // Activity pages get code 7 and the full link string as the argument.
                    obj = data.toString();
                    i2 = 7;
                } else if (!TextUtils.isEmpty(path) && path.contains("/m/v/")) {
                    // The pattern runs on the whole link. For .../m/v/987 the first match is
                    // /m/v/987, and removing the prefix leaves 987.
                    Matcher matcher = Pattern.compile("/m/v/(\\d+)").matcher(data.toString());
                    if (matcher.find()) {
                        String replace = matcher.group(0).replace("/m/v/", "");
                        if (TextUtils.isEmpty(replace)) {
                            i2 = i;
                        } else {
                            obj = replace;
                            i2 = 6;
                        }
                    } else {
                        i2 = i;
                    }
                } else {
                    i2 = i;
                }
            } else {
                i2 = i;
            }
        } else {
            i2 = 11;
        }
        GotoUtil.getInstance();
        GotoUtil.goTo(this, new WebLinkAdapter(i2), obj);
        // Finishes 500 ms after dispatch rather than at once; if the activity is destroyed first,
        // onDestroy removes this runnable.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                H5TransActivity.this.finish();
            }
        }, 500L);
    }

    /**
     * Removes at most one slash and from one end only, with a leading slash taking priority: /abc/
     * becomes abc/, and abc/ becomes abc.
     */
    private static String stripSlashes(String content) {
        if (content.startsWith("/")) {
            return content.substring(1, content.length());
        } else if (content.endsWith("/")) {
            return content.substring(0, content.length() - 1);
        } else {
            return content;
        }
    }
}
