/*
 * Abstract base for share modules. Subclasses fill shareTypes and may override getExtraTypes and
 * getBadgeTypes, which return null here; a module may keep its owning fragment through a weak
 * reference. Nested LiveShareData carries the data needed to build a share message for a video.
 * Its getShareText picks between a voice-seat message and getNormalShareText, which maps the
 * numeric shareType to text built from string resources, remote share config and the video's title
 * and uploader name. DirectShareData and ShareInfo are plain holders.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.notification.JSShareFragment;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.share.CMSShareConfig;
import com.cmcm.user.topic.util.TopicUtil;
import com.cmcm.util.ShareContentUtil;

import java.lang.ref.WeakReference;

public abstract class BaseShareModule {

    public static interface IShareResult {
        public void onShareResult(boolean success, int shareType);
    }

    public static interface ILiveShareCallBack {

    }

    /**
     * Not assigned here; each subclass must set it, otherwise getShareTypes returns null.
     */
    protected int[] shareTypes;
    protected int[] liveTypes = null;
    protected int[] hiddenTypes = null;

    /**
     * Returns the array itself, not a copy, so a caller that changes its elements changes the
     * module's list.
     */
    public final int[] getShareTypes() {
        return shareTypes;
    }

    public int[] getExtraTypes() {
        return null;
    }

    public int[] getBadgeTypes() {
        return null;
    }

    /**
     * A weak reference, so the module does not keep the fragment alive; get() may return null once
     * the fragment is collected.
     */
    public WeakReference<Fragment> fragmentRef;

    /**
     * Leaves fragmentRef null, so code reading it must check for null before calling get().
     */
    public BaseShareModule() {
    }

    public BaseShareModule(Fragment holder) {
        this.fragmentRef = new WeakReference<>(holder);
    }

    public static class DirectShareData {
        public String url;
        public String title;
        public String content;
        public Bitmap image;
        public String imagePath;
    }

    public static class LiveShareData {
        public VideoDataInfo videoInfo;
        public int shareType;
        public int fromType;
        public int voiceType;
        public int roomType;
        public int liveType;
        public ShareMgr shareMgr;
        public boolean showWatermark = false;

        /**
         * Sets shareType to 512 and returns this, so it can be chained after construction.
         */
        public final LiveShareData useDefaultType() {
            this.shareType = 512;
            return this;
        }

        public class ShareInfo {
            public String title;
            public String content;
        }

        public String extraInfo = null;
        int sourceFlag = 1;

        public final String getShareText(Context context) {
            // Types 522 and 520, or an empty voice-anchor list, always take the normal text path;
            // the voice-seat texts are used only otherwise.
            if (shareType == 522 ||
                    shareType == 520 ||
                    TextUtils.isEmpty(ShareContentUtil.getVoiceAnchorShareText())) {
                return getNormalShareText();
            } else {
                // videoInfo must be set before this call, because its fields are read without a
                // null check.
                String liveUserId = videoInfo.userId;
                String nickName = videoInfo.uname;
                String selfUserId = AccountManager.getInstance().getUserId();
                // 判断是否为在麦
                boolean isInVoice = false;
                if (!TextUtils.isEmpty(liveUserId)) {
                    String inVoiceStr = ShareContentUtil.getVoiceAnchorShareText();
                    if (!TextUtils.isEmpty(inVoiceStr)) {
                        // The anchor list is comma-separated; with "12,34" and liveUserId "34",
                        // the loop finds a match and isInVoice becomes true.
                        String[] split = inVoiceStr.split(",");
                        for (String id : split) {
                            if (!TextUtils.isEmpty(id) && TextUtils.equals(id, liveUserId)) {
                                isInVoice = true;
                                break;
                            }
                        }
                    }
                }
                // An anchor in the list who is also the current user gets the host text; another
                // in-list anchor gets the other text; anyone not in the list gets the not-in-voice
                // text.
                if (isInVoice) {
                    if (TextUtils.equals(liveUserId, selfUserId)) {
                        return context.getResources().getString(R.string.voice_vote_in_voice_host, nickName);
                    } else {
                        return context.getResources().getString(R.string.voice_vote_in_voice_other, nickName);
                    }
                } else {
                    return context.getResources().getString(R.string.voice_vote_not_in_voice_other, nickName);
                }
            }

        }

        /**
         * Precondition: videoInfo is non-null, since its title and uname are read unconditionally.
         */
        private String getNormalShareText() {
            String res = null;
            String title = videoInfo.title;
            String name = videoInfo.uname;

            String specialContent;
            // For accounts whose country code isJapan accepts, a space is put between the name and
            // the colon; everyone else gets the two joined directly.
            if (GlobalEnv.isJapan(AccountManager.getInstance().getCurrentAccount().countryCode)) {
                specialContent = " ";
            } else {
                specialContent = "";
            }
            // Remote config slot 6 wins when non-empty; otherwise the text is built locally, e.g.
            // name "Ann" and title "Hi" give the watch-replay prefix followed by " Ann:Hi ".
            if (shareType == 513 || shareType == 517) {
                String no1 = CMSShareConfig.getShareConfig(6);
                if (TextUtils.isEmpty(no1)) {
                    no1 = ShareContentUtil.getWatchReplayShareInfo() + " " + name + specialContent + ":" + title + " ";
                }
                res = no1;
            } else if (shareType == 512 || shareType == 514) {
                res = ShareContentUtil.getSelfReplayShareInfo() + " " + name + specialContent + ":" + title + " ";
            } else if (shareType == 518 || shareType == 515 || shareType == 516) {
                res = ShareContentUtil.getWatchLiveShareInfo() + " " + name + specialContent + ":" + title + " ";
            } else if (shareType == 519) {
                // With an empty title, the self-live prefix stands in front of the name; otherwise
                // the title itself leads, and nothing follows the colon.
                if (TextUtils.isEmpty(title)) {
                    res = ShareContentUtil.getSelfLiveShareInfo() + " " + name + specialContent + ":";
                } else {
                    res = title + " " + name + specialContent + ":";
                }


            } else if (shareType == 537) {
                // The raw title is returned, so this may be null if videoInfo.title is null.
                res = title;
            } else if (shareType == 520) {
                res = JSShareFragment.shareToInstagram();
            } else if (shareType == 521) {
                // A per-user text for the broadcaster takes priority; the screen-record text is
                // the fallback, and the share description is appended in both cases.
                String text = ShareContentUtil.getShareText(videoInfo.userId);
                if (TextUtils.isEmpty(text)) {
                    res = ShareContentUtil.getScreenRecordShare() + ApplicationDelegate.getApplication().getString(R.string.share_desp);
                } else {
                    res = text + ApplicationDelegate.getApplication().getString(R.string.share_desp);
                }
            } else if (shareType == 522) {
                res = ApplicationDelegate.getApplication().getString(R.string.share_ins_content);
            } else if (shareType == 525) {
                // Types 525 and 523 yield an empty string rather than null.
                res = "";
            } else if (shareType == 524) {
                res = ApplicationDelegate.getApplication().getString(R.string.qr_share_dis, "@" + name);
            } else if (shareType == 523) {
                res = "";
            } else if (shareType == 526) {
                res = ApplicationDelegate.getApplication().getString(R.string.short_video_tag_send);
            } else if (shareType == 527 || shareType == 528) {
                res = ApplicationDelegate.getApplication().getString(
                        R.string.game_share_out1,
                        AccountManager.getInstance().getCurrentAccount().nickname);
            } else if (shareType == 529 || shareType == 530) {
                res = ApplicationDelegate.getApplication().getString(R.string.eatgame_share_content_for_live);
            } else if (shareType == 531) {
                //战绩H5分享 rank
                res = ApplicationDelegate.getApplication().getString(R.string.eatgame_share_content_for_record_h5, String.valueOf(fromType));
            } else if (shareType == 532
                    || shareType == 533
                    || shareType == 534) {
                res = title;
            } else if (shareType == 535) {
                // A null shareMgr puts an empty string in place of the hash-prefixed topic name.
                res = ApplicationDelegate.getApplication().getString(R.string.topic_detail_share_content,
                        AccountManager.getInstance().getCurrentAccount().nickname, shareMgr != null ? TopicUtil.addHashPrefix(shareMgr.shareFrom) : "");
            } else if (shareType == 536) {
                res = ApplicationDelegate.getApplication().getString(R.string.topic_list_share_content);
            } else if (shareType == 544) {
                // Config slot 3 is used when non-empty; otherwise the fixed resource text is the
                // fallback.
                res = CMSShareConfig.getShareConfig(3);
                if (TextUtils.isEmpty(res)) {
                    res = ApplicationDelegate.getApplication().getString(R.string.other_share_text);
                }
            }

            new StringBuilder("LiveShareData :: getNormalShareText() res = [ ").append(res)
                    .append(" ]")
                    .append(" title = [ ").append(title)
                    .append(" ]")
                    .append(" nickName = [ ").append(name)
                    .append(" ]")
                    .append(" specialContent = [ ").append(specialContent)
                    .append(" ]")
                    .append(" shareFrom = [ " + shareType + " ]");


            // Any shareType not matched above leaves res null, and null is what the caller
            // receives.
            return res;
        }

    }

}
