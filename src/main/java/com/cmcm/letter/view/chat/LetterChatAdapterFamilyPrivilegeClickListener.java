package com.cmcm.letter.view.chat;

import android.view.View;

import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.notification.ActivityAct;
import com.cmcm.report.GroupReport;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the family privilege page for the adapter's user.
 */
class LetterChatAdapterFamilyPrivilegeClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterFamilyPrivilegeClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$9", "android.view.View", "v", "",
                "void"), 989);
    }

    LetterChatAdapterFamilyPrivilegeClickListener(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                // userInfo is read without a null check here, unlike the host page listener.
                String url = FamilyPrivilegeConfig.buildPrivilegeUrl(this.adapter.userInfo.userId);
                ActivityAct.launchWithUrl(this.adapter.context, url, true);
                // The report runs after the launch, so a launch failure skips it; the aspect
                // report in finally still runs.
                GroupReport.reportFamilyClick(this.adapter.userInfo.userId, 1, 9, 1);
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
