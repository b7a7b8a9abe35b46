/*
 * Binds a new round to the manager when run. It copies the video info, round settings, record
 * client and render dispatcher into the manager's fields, sets the round's start offset, and then
 * calls prepareRound.
 */
package com.cmcm.game.eat;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.animation.renderer.RenderDispatchImpl;
import com.ralviria.recordlib.service.core.KsyRecordClient;

public final class EatGameManagerRoundBindRunnable implements Runnable {
    final EatGameManager manager;
    final KsyRecordClient client;
    final RenderDispatchImpl renderDispatch;
    final RoundEnv roundEnv;
    final VideoDataInfo videoInfo;

    public EatGameManagerRoundBindRunnable(EatGameManager eatGameManager, VideoDataInfo videoDataInfo, RoundEnv roundEnv, KsyRecordClient ksyRecordClient, RenderDispatchImpl renderDispatchImpl) {
        this.manager = eatGameManager;
        this.videoInfo = videoDataInfo;
        this.roundEnv = roundEnv;
        this.client = ksyRecordClient;
        this.renderDispatch = renderDispatchImpl;
    }

    @Override
    public final void run() {
        this.manager.videoInfo = this.videoInfo;
        this.manager.round = this.roundEnv;
        // startY is later handed to each food entity's setSpeed when its image loads; for example,
        // a fade span of 400 gives -100.
        RoundEnv env = this.manager.round;
        // Food starts a quarter of the fade range (fadeInStart to fadeOutEnd) above the top
        env.startY = -env.getFadeSpan() / 4.0F;
        this.manager.recordClient = this.client;
        this.manager.renderDispatcher = this.renderDispatch;
        // Called last, so the manager holds every bound field before round preparation starts.
        EatGameManager.prepareRound(this.manager);
    }
}
