/*
 * Declares the contracts between the whisper chat and conversation views and their presenters,
 * along with listeners for chat, conversation and input events. ChatView holds the callbacks
 * WhisperChatPresenter makes on its view, and ChatPresenter holds the operations that view can
 * call in return. SOURCE marks whether a chat came from a whisper or a greeting.
 */
package com.torrovex.cmvideo.chat.whisper.presenter;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.view.BO.ChatInfo;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.user.account.AccountInfo;
import com.torrovex.cmvideo.chat.util.BasePresenter;
import com.torrovex.cmvideo.chat.util.BaseView;

import java.util.List;
import java.util.Map;

public interface WhisperContracts {
    interface OnChatListener {
        void onChatUpdated();

        /** The close button of the chat was tapped. */
        void onViewClicked();

        /**
         * Passes the source together with the partner and the entry that prompted the change.
         */
        void onChatSourceChanged(SOURCE source, UserInfo userInfo, LetterChatInfo chatInfo);
    }

    interface OnConvListener {
        void onConvSourceChanged(SOURCE source, MsgBO msg);
    }

    interface OnInputListener {
        /**
         * Mirrors ChatPresenter's sendMessage and resendMessage.
         */
        void onSendMessage(BaseMsg msg);

        void onResendMessage(LetterChatInfo chatInfo);
    }

    interface ConvView extends BaseView<WhisperContracts.ConvPresenter> {
    }

    interface ConvPresenter extends BasePresenter<WhisperContracts.ConvView> {
        boolean isEnabled();

        AccountInfo getAccount();

        VideoDataInfo getVideoInfo();
    }

    interface ChatView extends BaseView<WhisperContracts.ChatPresenter> {
        /**
         * Called after each non-null record page has been merged into the presenter's list.
         */
        void onMessagesLoaded();

        /**
         * Receives entries that are not added to the message list.
         */
        void showNewMessage(LetterChatInfo chatInfo);

        /**
         * WhisperChatPresenter passes null with true for text letters, and the raw gift result
         * with the outcome for gifts.
         */
        void onSendResult(Object result, boolean success);

        void setFollowing(boolean success);

        /**
         * The position is an index into the list returned by getMessages.
         */
        void notifyItemChanged(int position);

        void notifyDataChanged();

        void onUserLoaded();

        void refreshHeader();
    }

    interface ChatPresenter extends BasePresenter<WhisperContracts.ChatView> {
        VideoDataInfo getVideoInfo();

        AccountInfo getAnchorAccount();

        boolean isAnchor();

        void toggleFollow();

        void refreshUser();

        void sendMessage(BaseMsg msg);

        void resendMessage(LetterChatInfo chatInfo);

        void clearUnreadCount();

        void loadMessages();

        List<LetterChatInfo> getMessages();

        Map<String, UserInfo> getUserCache();

        UserInfo getUser();

        ChatInfo getChatInfo();

        void unregisterReceivers();

        boolean isSelfChat();

        boolean isTrusted();

        boolean canSendLetter();

        boolean canSendGreeting();
    }

    /**
     * Tags the origin passed to onChatSourceChanged and onConvSourceChanged.
     */
    public static enum SOURCE {
        WHISPER,
        GREET
    }
}
