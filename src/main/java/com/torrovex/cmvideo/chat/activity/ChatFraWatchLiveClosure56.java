/*
 * Sends the text s as a paid danmaku from the owning live-watch fragment. It checks the text for
 * sensitive words, passes it with the current account's id, nickname and face to
 * DanmakuManager.sendPayDanmaku, and handles the four callback outcomes. Each outcome posts its UI
 * work to the fragment's uiHandler, so views are only touched on that handler's thread. The chat
 * event is reported on every run, even when no manager is given.
 */
package com.torrovex.cmvideo.chat.activity;

import android.support.v4.app.FragmentActivity;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.cmvideo.chat.util.ChatInfocUtil;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import de.greenrobot.event.EventBus;

final class ChatFraWatchLiveClosure56 implements Runnable
{
    final ChatFraWatchLive fragment;
    final String s;
    final DanmakuManager danmakuManager;

    ChatFraWatchLiveClosure56(final ChatFraWatchLive fragment, final String s, final DanmakuManager danmakuManager) {
        this.fragment = fragment;
        this.s = s;
        this.danmakuManager = danmakuManager;
    }

    @Override
    public final void run() {
        // The check runs before sending, and the callbacks capture its result. The same flag is
        // passed to sendPayDanmaku and later marks the echoed message as bad content.
        final boolean containsSensitiveWord = WordChecker.getInstance().checkText(this.s, fragment.roomId);
        // Without a manager nothing is sent and no callback runs, but the report below still
        // happens.
        if (this.danmakuManager != null) {
            final AccountInfo info = AccountManager.getInstance().getCurrentAccount();
            final String uid = info.userId;
            final String nickname = info.nickname;
            final String face = info.face;
            this.danmakuManager.sendPayDanmaku(this.s, uid, nickname, face, fragment.videoId, fragment.roomId, fragment.specialDanmakuType, containsSensitiveWord, new DanmakuManager.IDanmakuPayCallback() {
                @Override
                public final void onSpendFailed() {
                    // When spending fails, specialDanmakuType is reset to 0 and the background is
                    // redrawn first. The toast and the recharge dialog follow only while the
                    // fragment is alive.
                    fragment.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            fragment.specialDanmakuType = 0;
                            fragment.applyDanmakuBackground();
                            if (fragment.isFragmentAlive()) {
                                CustomToast.showText(fragment.getActivity(), fragment.getString(R.string.danmaku_no_money), 1000);
                                fragment.showRechargeDialog(101, (String)null);
                            }
                        }
                    });
                }
                
                @Override
                public final void onSuccess(final DanmakuMsgContent danmakuMsgContent, final int balance) {
                    // The returned message is marked as the user's own and tagged with the
                    // sensitive-word result. It is then posted on the default EventBus for its
                    // subscribers.
                    danmakuMsgContent.setIsMine(true);
                    danmakuMsgContent.setBadContent(containsSensitiveWord);
                    EventBus.getDefault().post(danmakuMsgContent);
                    fragment.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // A remaining balance of 0 or less resets specialDanmakuType to 0 and
                            // redraws the background. A positive balance keeps the current special
                            // type.
                            if (balance <= 0) {
                                fragment.specialDanmakuType = 0;
                                fragment.applyDanmakuBackground();
                            }
                            fragment.inputFragment.setInputText("");
                            if (fragment.inputFragment.editText != null) {
                                fragment.inputFragment.editText.setText("");
                            }
                            // The remaining count is decremented but never goes below 0.
                            if (fragment.danmakuRemaining > 0) {
                                fragment.danmakuRemaining--;
                            }
                            fragment.resetInput();
                            fragment.hideKeyboard();
                        }
                    });
                }
                
                @Override
                public final void onError() {
                    // On error the input is reset and cleared, and specialDanmakuType is kept. The
                    // failure toast appears only when the fragment is user-visible and attached to
                    // an activity.
                    fragment.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            fragment.resetInput();
                            fragment.applyDanmakuBackground();
                            fragment.inputFragment.setInputText("");
                            if (fragment.inputFragment.editText != null) {
                                fragment.inputFragment.editText.setText("");
                            }
                            final FragmentActivity activity = fragment.getActivity();
                            if (fragment.userVisible && activity != null) {
                                CustomToast.showText(activity, fragment.getString(R.string.danmaku_send_failure), 1000);
                            }
                        }
                    });
                }
                
                @Override
                public final void onNoPayRequired() {
                    fragment.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // When no payment is required, a toast is shown. The text is then
                            // added locally as an ordinary ChatMsgContent from the current
                            // account, marked as the user's own, and is not sent as a danmaku.
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.bad_comment_liveroom, 0);
                            final ChatMsgContent chatMsgContent = new ChatMsgContent(AccountManager.getInstance().getCurrentAccount().nickname, AccountManager.getInstance().getCurrentAccount().face, s, AccountManager.getInstance().getUserId());
                            chatMsgContent.setIsMine(true);
                            fragment.onLocalMessage(chatMsgContent);
                            fragment.inputFragment.setInputText("");
                            if (fragment.inputFragment.editText != null) {
                                fragment.inputFragment.editText.setText("");
                            }
                            fragment.hideKeyboard();
                        }
                    });
                }
            });
        }
        ChatInfocUtil.reportChatEvent(fragment.videoId, fragment.getChatReportSource());
    }
}
