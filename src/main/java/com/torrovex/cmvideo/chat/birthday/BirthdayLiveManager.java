/*
 * Delivers birthday chat events to a BirthdayLiveCallBack. When built for a live session, the
 * constructor schedules a birthday animation message 2500 ms later on the main thread, carrying
 * the current account's nickname, face and user id plus an animation resource path. That path is
 * the locally registered resource for giftId, or giftUrl when none is found. AnnounceRunnable,
 * when run, builds localized announcement text from the manager's live flag and user name and
 * hands it to onAnnounce.
 */
package com.torrovex.cmvideo.chat.birthday;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.show.pages.photo.camera.face.StickerManager;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.calvatra.immsgmodel.BirthdayAnimMsgContent;

import io.rong.imlib.model.MessageContent;

public class BirthdayLiveManager {

    // Fallback animation package, used when no local resource is registered for giftId
    private static final String giftUrl = CommonConflict.isTestServer? "https://s3.amazonaws.com/calvatra.storage.test/livemeglb/201907101732/gifts/resource_manage/giftvideo_md5_67fd44021a279e4c828de3aad81fa692_.zip" : "https://cdn.example/livemeglb/201907101731/gifts/resource_manage/giftvideo_md5_67fd44021a279e4c828de3aad81fa692_.zip";
    /**
     * Key used to look up a locally registered animation resource; the value depends on the server
     * mode.
     */
    private static final String giftId = CommonConflict.isTestServer?"654" : "770";

    public boolean live;
    String userName;
    public BirthdayLiveCallBack callBack;

    /**
     * Bound to the main looper, so the delayed birthday message reaches the callback on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());


    public interface BirthdayLiveCallBack {
        void onMessage(MessageContent msg);
        void onAnnounce(AnnounceMsgContent msg);
    }

    private String resourcePath;
    public BirthdayLiveManager(boolean isLive, String name, BirthdayLiveCallBack call) {
        this.live = isLive;
        userName = name;
        callBack = call;

        if(isLive) {
            // The task reads resourcePath when it runs, not when it is posted, so it sends the
            // value assigned below after the lookup.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The message describes the account signed in when the delay fires, not
                    // userName.
                    AccountInfo info = AccountManager.getInstance().getCurrentAccount();
                    BirthdayAnimMsgContent content = new BirthdayAnimMsgContent(info.nickname,info.face,info.userId,resourcePath);

                    if (callBack != null) {
                        callBack.onMessage(content);
                    }
                }
            }, 2500);
        }
        resourcePath = StickerManager.getInstance().getResourcePath(giftId);
        // Null or empty lookup results fall back to the remote package.
        if (TextUtils.isEmpty(resourcePath)) {
            resourcePath = giftUrl;
        }
    }

    // Builds the birthday announcement text shown in the chat
    static String buildBirthdayMessage(BirthdayLiveManager manager) {
        String text;
        // The live string takes the name once; the non-live string receives it twice, one argument
        // per format slot.
        if(manager.live) {
            text = ApplicationDelegate.getApplication().getString(R.string.birthday_message_live,manager.userName);
        } else {
            text = ApplicationDelegate.getApplication().getString(R.string.birthday_message,manager.userName,manager.userName);
        }
        return text;
    }

    /**
     * Skips the announcement when no callback is set; the message type passed with the text is
     * "3".
     */
    public static final class AnnounceRunnable implements Runnable {
        final BirthdayLiveManager manager;
        public AnnounceRunnable(BirthdayLiveManager manager) {
            this.manager = manager;
        }
        @Override
        public final void run() {
            if(manager.callBack != null) {
                AnnounceMsgContent msg = new AnnounceMsgContent(BirthdayLiveManager.buildBirthdayMessage(manager),"3");
                manager.callBack.onAnnounce(msg);
            }
        }
    }
}
