/*
 * Holds the state shared by the trivia onboarding flow: the host context and handler, the callback
 * that receives a video id, the current dialogs, the pending invite code and the last parsed
 * configuration. ConfigResultCallback reads and writes these package-private fields directly. The
 * constructor only stores its arguments and loads the cloud guide flag and the stored invite code.
 */
package com.cmcm.game.trivia.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.app.infoc.InfocSP;
import com.cm.common.download.DownloadUtil;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.view.TriviaGuideVideoDialog;
import com.cmcm.game.trivia.view.TriviaInvitateSuccessDialog;
import com.cmcm.util.CloudConfigDefine;

import java.lang.ref.WeakReference;

public class TriviaSignController {
    Context context;
    Handler handler;

    public TriviaCallBack callBack;

    boolean useVideoGuide = false;
    public Dialog inviteDialog;
    public WeakReference<TriviaInvitateSuccessDialog> successDialogRef;
    TriviaGuideVideoDialog guideVideoDialog;
    /**
     * This is the cache location for the guide video; ConfigResultCallback plays from it only when
     * a non-empty file exists there.
     */
    static String getGuideVideoPath() {
        String cachePath = DownloadUtil.getInstance().getDownloadDir("triviaGuide", true);
        return cachePath + "trivia_guide.mp4";
    }
    public String inviteCode;
    TriviaConfigureBo configBo;
    public static class TriviaAnimatEvent {
    }

    public TriviaSignController(Context context, Handler handler, TriviaCallBack callBack) {
        this.context = context;
        this.handler = handler;
        useVideoGuide = CloudConfigDefine.isNewTriviaUserGuideShown();

        this.callBack = callBack;

        inviteCode = InfocSP.getInstance(ApplicationDelegate.getContext()).getString("infoc_invite_code", "");
    }

    public interface TriviaCallBack {
        void onResult(String triviaId);
    }
}
