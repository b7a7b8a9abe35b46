// Stand-in for the Zopim chat SDK (com.zopim.android.sdk): the chat: who the visitor is, and how a chat session is set up.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.prechat.PreChatForm;

public class ZopimChat {

    private static VisitorInfo sVisitorInfo;

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        sVisitorInfo = visitorInfo;
    }

    public static VisitorInfo getVisitorInfo() {
        return sVisitorInfo;
    }

    public static class SessionConfig {
        private PreChatForm preChatForm;
        private EmailTranscript emailTranscript = EmailTranscript.PROMPT;
        private String department;

        public SessionConfig preChatForm(PreChatForm preChatForm) {
            this.preChatForm = preChatForm;
            return this;
        }

        public SessionConfig emailTranscript(EmailTranscript emailTranscript) {
            this.emailTranscript = emailTranscript;
            return this;
        }

        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        public String getDepartment() {
            return department;
        }
    }
}
