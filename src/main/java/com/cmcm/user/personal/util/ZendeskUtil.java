package com.cmcm.user.personal.util;

import android.content.Context;

import com.cmcm.user.account.AccountManager;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

/**
 * Opens the Zopim support chat for the current account, routing certain accounts to a named
 * department.
 */
public class ZendeskUtil {
    public static void startChat(Context context) {
        if (context == null) {
            return;
        }
        // Any failure while reading the current account is caught below, so the chat then simply
        // does not open.
        try {
            // The visitor name is the nickname followed by the user id in parentheses, e.g.
            // "Ann(12345)".
            String visitorName = AccountManager.getInstance().getCurrentAccount().nickname + "(" + AccountManager.getInstance().getUserId() + ")";
            VisitorInfo ourVisitorInfo = new VisitorInfo.Builder().name(visitorName).build();
            ZopimChat.setVisitorInfo(ourVisitorInfo);
            // Every pre-chat field is optional, so the form never blocks the user from starting a
            // chat.
            PreChatForm preChatForm = new PreChatForm.Builder()
                    .name(PreChatForm.Field.NOT_REQUIRED)
                    .email(PreChatForm.Field.NOT_REQUIRED)
                    .phoneNumber(PreChatForm.Field.NOT_REQUIRED)
                    .department(PreChatForm.Field.NOT_REQUIRED)
                    .message(PreChatForm.Field.NOT_REQUIRED)
                    .build();
            ZopimChat.SessionConfig config = new ZopimChat.SessionConfig().preChatForm(preChatForm);
            config.emailTranscript(EmailTranscript.DISABLED);
            // isMillion values 1 and 2 both count as contracted; any other value falls through to
            // the isRicher check.
            boolean isMillion = (AccountManager.getInstance().getCurrentAccount().isMillion == 1 || AccountManager.getInstance().getCurrentAccount().isMillion == 2);
            if (isMillion) {
                // The contracted department takes priority, so an account flagged both ways is
                // never routed to the other department.
                config.department("Contracted Broadcaster");
            } else {
                boolean richer = (AccountManager.getInstance().getCurrentAccount().isRicher == 1);
                if (richer) {
                    config.department("大R");
                }
            }
            ZopimChatActivity.startActivity(context, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
