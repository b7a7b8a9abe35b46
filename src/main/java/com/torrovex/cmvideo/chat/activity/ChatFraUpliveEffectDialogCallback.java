package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.user.account.AccountManager;

final class ChatFraUpliveEffectDialogCallback implements UpLiveActivity.UpLiveEffectDialogFragmentCallBack {
    final ChatFraUplive outer;

    ChatFraUpliveEffectDialogCallback(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onDialogShow() {
        // Persisted so the sticker panel counts as seen across sessions.
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("sticker_panel_has_show", true);
        outer.setEffectPanelShowing(true);
    }

    @Override
    public final void onDialogDismiss() {
        outer.setEffectPanelShowing(false);
        // The showing flag is cleared before refreshing so the refresh sees the panel closed.
        outer.refreshEffectState();
        // Without a live id there is nothing to attribute, so the report is skipped.
        if ((outer.liveSession != null) && (!TextUtils.isEmpty(outer.liveSession.liveId))) {
            BaseTracer tracer = new BaseTracerImpl("kewl_sticker_enter_cl");
            tracer.put("kid", 0);
            tracer.putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", outer.liveSession.liveId).report();
        }
    }
}
