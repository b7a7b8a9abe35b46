/*
 * Shows a share panel driven by a web page. handleShareJson parses the page's JSON into the share
 * link, cover image, text, result callback name and an optional list of channel codes, then
 * rebuilds the buttons. refreshShareResList limits the buttons to the listed channels, and
 * animateShareLayer slides the panel in and out. Each share outcome goes back to the page through
 * sendToPlatform, which calls the named JavaScript callback on the hosting ActivityAct. The parsed
 * text is kept in a static field so that shareToInstagram can return it.
 */
package com.cmcm.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.DirectShareUIFragment;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.live.utils.ShareResUtil;
import com.cmcm.livesdk.R;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.login.view.util.LoadingDlgManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSShareFragment extends DirectShareUIFragment{
    private View shareLayout;

    String shareUrl;
    private String shareTitle;

    VideoDataInfo videoInfo5;

    /**
     * Static, so it holds the text from the most recent handleShareJson call of any instance.
     */
    private static String shareContent;

    //JS
    private String callbackName;

    private View rootView;

    /**
     * A comma-separated list of page codes "1" to "8"; an empty value or "0" means the default
     * channel list.
     */
    private String shareTypes;

    private LoadingDlgManager loadingManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share manager is built from getLayoutId() before the arguments are read.
        shareMgr = new ShareMgr(this, getLayoutId());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These values only feed the activity reports. H5DialogFragment passes only the style
            // key, so for that host they stay null.
            shareUrl = bundle.getString("url");
            shareTitle = bundle.getString("title_text");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that share flows started by the manager can finish.
        if (shareMgr != null) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void reportShareSuccess(boolean share) {

    }

    @Override
    public final int getShareScene() {
        return 0;
    }

    @Override
    public final int getShareType() {
        return 10;
    }

    @Override
    public final VideoDataInfo getVideoInfo2() {
        return videoInfo5;
    }

    @Override
    public final int getLayoutId() {
        return 520;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The root is inflated once and cached, so a view that is created again reuses it, and the
        // style is chosen only the first time.
        if (rootView == null) {
            Bundle b = getArguments();
            int style = 0;
            if (b != null) {
                style = b.getInt(KEY_STYLE);
            }

            // A style of styleSmall (1) picks the small layout; any other value, or missing
            // arguments (style 0), picks the large one.
            if (style == styleSmall) {
                rootView = View.inflate(getActivity(), R.layout.dialog_share_watch_small, null);
            } else {
                rootView = View.inflate(getActivity(), R.layout.dialog_share_watch, null);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // shareLayout is the inner panel whose visibility changes, while rootView is the view that
        // is animated.
        shareLayout = view.findViewById(R.id.msharelayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading indicator on each resume, for example after returning from a share
        // app.
        notifyShareChanged(false);
    }

    @Override
    public void onDestroy() {
        // The manager is released, and handleBack is called on it, before the superclass tears the
        // fragment down.
        if (shareMgr != null) {
            shareMgr.release();
            shareMgr.handleBack();
        }
        super.onDestroy();
    }

    @Override
    public final void shareToChannel(int shareType) {
        // Reports a channel pick with action 2, whereas opening the panel reports action 1.
        AppActivityReport.reportAdActivity(shareUrl, shareTitle, 2);
        if (shareType == 100 || shareType == 101) {
            //timeline，twitter的回调统一由onShareResult接收
        } else {
            // Other channels report status 2 to the page straight away.
            sendToPlatform(callbackName, shareType, 2);
        }
    }

    @Override
    public final void onShareResult(boolean success, int share_platform) {
        // Maps platform 1 to code 100 and platform 2 to code 101, with status 1 on success and 0
        // on failure. For example, a failed share on platform 2 sends code 101 with status 0.
        if (share_platform == 1) {
            sendToPlatform(callbackName, 100, success?1:0);
        }
        if (share_platform == 2) {
            sendToPlatform(callbackName, 101, success?1:0);
        }
    }

    /**
     * When opening, the panel is made visible before the animation starts so that the slide-in is
     * seen. When closing, it is set to GONE only when the hide animation ends.
     */
    public final void animateShareLayer(Boolean isOpen) {
        Animation shareLayout;
        if (isOpen) {
            AppActivityReport.reportAdActivity(shareUrl, shareTitle, 1);
            this.shareLayout.setVisibility(View.VISIBLE);
            rootView.requestFocus();
            shareLayout = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_show);
            shareLayout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    JSShareFragment.this.shareLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            shareLayout = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_hide);
            shareLayout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    JSShareFragment.this.shareLayout.setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
        }
        rootView.startAnimation(shareLayout);
    }


    @Override
    public final void notifyShareChanged(boolean changing) {
        // The loading manager is created lazily. true shows the loading text unless it is already
        // showing, and false hides it.
        if (loadingManager == null) {
            loadingManager = new LoadingDlgManager(getActivity());
        }
        if (changing) {
            if (loadingManager != null && !loadingManager.isLoading) {
                loadingManager.showStringRes(R.string.photostrim_tag_str_loading);
            }
        } else {
            loadingManager.hide();
        }
    }
    public static String shareToInstagram() {
        return shareContent;
    }
    /**
     * Argument key that H5DialogFragment sets to styleSmall to get the small layout.
     */
    public static String KEY_STYLE = "big_or_small";
    public static int styleSmall = 1;
    /**
     * Needs "url", "content", "image" and "callback"; a missing one makes getString throw, so the
     * method returns false with only videoInfo5 possibly created. "shareTypes" defaults to "0".
     * For example, {"url":"u","content":"c","image":"i","callback":"cb","shareTypes":"1,3"}
     * returns true and limits the panel to codes 100 and 106.
     */
    public final boolean handleShareJson(String json) {
        boolean result = false;
        if (videoInfo5 == null) {
            videoInfo5 = new VideoDataInfo("");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String types = jsonObject.optString("shareTypes", "0");
            String img_url = jsonObject.getString("url");
            String share_content = jsonObject.getString("content");
            String cover_url = jsonObject.getString("image");
            String callback = jsonObject.getString("callback");
            videoInfo5.infoProxy.access_videocapture(cover_url, 2);

            videoInfo5.infoProxy.access_shareurl(img_url, 2);
            videoInfo5.refreshFromProxy();

            shareContent = share_content;
            callbackName = callback;
            shareTypes = types;
            // Rebuilds the buttons inside shareLayout now that shareTypes and the video info are
            // set.
            initShareViews(shareLayout);
            result = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final void refreshShareResList() {
        // With no list, or "0", the superclass default list is used.
        if (TextUtils.isEmpty(shareTypes) || TextUtils.equals(shareTypes, "0")) {
            super.refreshShareResList();
        } else {
            // Each listed code is converted and added only if the resource map has an entry for
            // it, so "1,3,9" keeps 100 and 106 and skips 9's code of 0. Repeated codes add
            // repeated buttons, and codes with spaces, such as " 3", match no case.
            String[] types = shareTypes.split(",");
            shareResList.clear();
            HashMap<Integer, ShareResUtil.ShareResData> map = ShareResUtil.buildShareResources();

            for (String type : types) {
                if (null != map.get(toShareType(type))) {
                    shareResList.add(map.get(toShareType(type)));
                }
            }
        }
    }

    /**
     * Converts a page code to a channel code; any unlisted string gives 0.
     */
    private static int toShareType(String type) {
        int res = 0;
        switch (type) {
            case "1":
                res = 100;
                break;
            case "2":
                res = 101;
                break;
            case "3":
                res = 106;
                break;
            case "4":
                res = 111;
                break;
            case "5":
                res = 109;
                break;
            case "6":
                res = 108;
                break;
            case "7":
                res = 103;
                break;
            case "8":
                res = 112;
                break;
        }
        return res;
    }

    /**
     * Converts the channel code into the name sent to the page; codes not listed send an empty
     * name, and 103 also hides the loading indicator. The JavaScript callback is made only when
     * the host activity is an ActivityAct; otherwise nothing is sent.
     */
    private void sendToPlatform(String callbackName, int shareIndex, int status){
        String str = "";
        switch (shareIndex) {
            case 100:
                str = "Facebook";
                break;
            case 101:
                str = "Twitter";
                break;
            case 106:
                str = "Instagram";
                break;
            case 107:
                str = "Skype";
                break;
            case 108:
                str = "Kik";
                break;
            case 109:
                str = "Messenger";
                break;
            case 110:
                str = "Pinterest";
                break;
            case 111:
                str = "Whatsapp";
                break;
            case 112:
                str = "Wechat";
                break;
            case 105:
                str = "Snapchat";
                break;
            case 118:
                str = "Email";
                break;
            case 119:
                str = "Sms";
                break;
            case 103:
                notifyShareChanged(false);
                break;
        }

        if (getActivity() instanceof ActivityAct) {
            ((ActivityAct)getActivity()).callJavascript(callbackName, str, status);
        }
    }
}
