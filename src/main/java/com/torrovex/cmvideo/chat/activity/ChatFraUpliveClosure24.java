/*
 * Sends the given text as a paid danmaku for the fragment's room and video, then records a chat
 * event. It first runs the word check, then passes the result to the danmaku manager along with
 * the current account's id, nickname and face and the fragment's current danmakuPrice. Each of the
 * four callback outcomes posts its work to the fragment's chatHandler, where it may reset the
 * shared danmakuPrice, clear the input box or show a toast. The chat event is reported even when
 * there is no danmaku manager.
 */
package com.torrovex.cmvideo.chat.activity;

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

final class ChatFraUpliveClosure24 implements Runnable {
    final ChatFraUplive outer;
    final String value;

    ChatFraUpliveClosure24(ChatFraUplive fragment, String text) {
        outer = fragment;
        value = text;
    }

    @Override
    public final void run() {
        // The check does not stop the send; its result travels to sendPayDanmaku as the passed
        // flag.
        boolean passed = WordChecker.getInstance().checkText(value, outer.videoId);
        // Without a manager nothing is sent, though the event report below still runs.
        if (outer.danmakuManager != null) {
            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
            outer.danmakuManager.sendPayDanmaku(value, account.userId, account.nickname, account.face, outer.roomId, outer.videoId, outer.danmakuPrice, passed, new DanmakuManager.IDanmakuPayCallback() {
                @Override
                public void onSuccess(DanmakuMsgContent content, final int fee) {
                    // The content is marked as the user's own before it goes on the EventBus, so
                    // subscribers receive it already flagged.
                    content.setIsMine(true);
                    EventBus.getDefault().post(content);
                    outer.chatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A fee of zero or less sets the next price to 0, while a positive fee
                            // such as 5 leaves danmakuPrice unchanged.
                            if (fee <= 0) {
                                outer.danmakuPrice = 0;
                            }

                            outer.inputFragment.setInputText("");
                        }
                    });
                }

                @Override
                public void onSpendFailed() {
                    outer.chatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity and getString need an attached fragment, so a dead
                            // fragment skips the price reset, the toast and the action.
                            if (!outer.isFragmentAlive()) {
                                return;
                            }

                            outer.danmakuPrice = 0;
                            CustomToast.showText(outer.getActivity(), outer.getString(R.string.danmaku_no_money), 1000);
                            outer.handleAction(101, (String) null);
                        }
                    });
                }

                @Override
                public void onNoPayRequired() {
                    outer.chatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The text is shown as an ordinary local chat message from the current
                            // user, after the toast.
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.bad_comment_liveroom, 0);
                            ChatMsgContent content = new ChatMsgContent(AccountManager.getInstance().getCurrentAccount().nickname, AccountManager.getInstance().getCurrentAccount().face, value, AccountManager.getInstance().getUserId());
                            content.setIsMine(true);
                            outer.addLocalMessage(content);
                            outer.inputFragment.setInputText("");
                        }
                    });
                }

                @Override
                public void onError() {
                    outer.chatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike onSpendFailed, the price reset and input clear happen even
                            // for a dead fragment; only the toast checks isFragmentAlive.
                            outer.danmakuPrice = 0;
                            outer.inputFragment.setInputText("");
                            if (outer.isFragmentAlive()) {
                                CustomToast.showText(outer.getActivity(), outer.getString(R.string.danmaku_send_failure), 1000);
                            }
                        }
                    });
                }
            });
        }
        // This runs on every call, whether or not a manager existed and however the send ends.
        ChatInfocUtil.reportChatEvent(outer.roomId, outer.getChatSource());
    }
}
