package com.cmcm.letter.view.chat;

import android.view.View;

import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.notification.ActivityAct;
import com.cmcm.report.GroupReport;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the family sort page for the adapter's user and records which entry was tapped.
 */
class LetterChatAdapterFamilySortClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;
    /**
     * Position passed through to the family click report, so one listener is made per entry.
     */
    final int index;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterFamilySortClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$10", "android.view.View", "v",
                "", "void"), 1017);
    }

    LetterChatAdapterFamilySortClickListener(LetterChatAdapter letterChatAdapter, int i) {
        this.adapter = letterChatAdapter;
        this.index = i;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            // The report goes out before the page launches; if either throws, the finally still
            // reports the click to the aspect.
            try {
                // Reads userInfo without a null check, so userInfo must be set before this
                // listener can fire.
                GroupReport.reportFamilyClick(this.adapter.userInfo.userId, this.index, 1, 2);
                ActivityAct.launchWithUrl(this.adapter.context, FamilyPrivilegeConfig.buildSortUrl(this.adapter.userInfo.userId), true);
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
