package com.cmcm.letter.view.chat;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.notification.ActivityAct;
import com.cmcm.report.GroupReport;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the daily page for the adapter's user, but only once a letter id is known.
 */
class LetterChatAdapterFamilyDailyClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterFamilyDailyClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$11", "android.view.View", "v",
                "", "void"), 1082);
    }

    LetterChatAdapterFamilyDailyClickListener(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                // An empty or null letterId makes the tap do nothing but the analytics report in
                // finally.
                if (!TextUtils.isEmpty(this.adapter.letterId)) {
                    // The empty string is passed in the title slot of the group action report.
                    GroupReport.reportFamilyChat(this.adapter.userInfo.userId, "", this.adapter.userInfo.userType, 9, 2, 0, 0);
                    // Both the user id and the letter id go into the daily page URL.
                    ActivityAct.launchSingleBack(this.adapter.context, FamilyPrivilegeConfig.buildDailyUrl(this.adapter.userInfo.userId, this.adapter.letterId));
                }
            } finally {
                // Reports the click to the analytics aspect.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
