package com.torrovex.cmvideo.chat.activity;

import android.view.ViewStub;

import com.cmcm.game.eat.EatDataController;
import com.cmcm.game.eat.IEatGameControl;
import com.cmcm.game.eat.message.EatGameOverMessage;
import com.cmcm.game.eat.message.EatGameShareMessage;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.ralviria.recordlib.service.util.LogHelper;
import android.view.View;

/**
 * Eat game listener: routes game results to the owner and stores upload and share state in the
 * shared EatDataController.
 */
final class ChatFraUpliveEatGameListener implements IEatGameControl.OnEatGameListener {
    final ChatFraUplive uplive;

    ChatFraUpliveEatGameListener(ChatFraUplive chatFraUplive) {
        this.uplive = chatFraUplive;
    }

    @Override
    public final void onFoodEaten(int totalScore, boolean hasRecVideo) {
        StringBuilder stringBuilder = new StringBuilder("ChatFraUplive :: mEatGameManager_onGameAborted() params: score = [");
        stringBuilder.append(totalScore);
        stringBuilder.append("] hasRecVideo = ");
        stringBuilder.append(hasRecVideo);
        ChatFraUplive.sendGameOverRequest(this.uplive, totalScore, hasRecVideo);
    }

    @Override
    public final void onTimeUpdated(int totalScore, boolean hasRecVideo) {
        StringBuilder stringBuilder = new StringBuilder("ChatFraUplive :: mEatGameManager_onGameFinished() params: score = [");
        stringBuilder.append(totalScore);
        stringBuilder.append("] hasRecVideo = ");
        stringBuilder.append(hasRecVideo);
        ChatFraUplive.sendGameOverRequest(this.uplive, totalScore, hasRecVideo);
    }

    @Override
    public final void onShareResult(EatGameShareMessage.Result result) {
        EatDataController controller = EatDataController.getInstance();
        StringBuilder stringBuilder = new StringBuilder("EatDataController :: onShareUrlGenerated() params: result = [");
        stringBuilder.append(result == null ? "null" : result.toString());
        stringBuilder.append("] mOnUploadListener == null ? ");
        stringBuilder.append(controller.uploadListener == null);
        StringBuilder stringBuilder2 = new StringBuilder("EatDataController :: onShareUrlGenerated() result = [");
        stringBuilder2.append(result != null ? result.toString() : "null");
        stringBuilder2.append("] mOnUploadListener == null ? ");
        stringBuilder2.append(controller.uploadListener == null);
        LogHelper.d("EatGame", stringBuilder2.toString());
        controller.shareResult = result;
        // isShared is set even when result is null.
        controller.isShared = true;
        if (controller.uploadListener != null) {
            controller.uploadListener.onShareResult(result);
        }
    }

    @Override
    public final void onGameEnded(final boolean generateSuccess, final VidInfo vidInfo) {
        StringBuilder stringBuilder = new StringBuilder("ChatFraUplive :: onUploadStart() params: generateSuccess = [");
        stringBuilder.append(generateSuccess);
        stringBuilder.append("], vidInfo = [");
        stringBuilder.append(vidInfo);
        stringBuilder.append("]");
        this.uplive.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (ChatFraUpliveEatGameListener.this.uplive.isViewValid()) {
                    // eatGameFlags[1] marks generation done so the game-over handler can show
                    // share itself.
                    ChatFraUpliveEatGameListener.this.uplive.eatGameFlags[1] = true;
                    EatDataController.getInstance().videoInfo = vidInfo;
                    EatDataController.getInstance().isPaused = generateSuccess;
                    EatGameOverMessage.Result overResult = EatDataController.getInstance().overResult;
                    StringBuilder stringBuilder = new StringBuilder("ChatFraUplive :: onUploadStart() generateSuccess = ");
                    stringBuilder.append(generateSuccess);
                    stringBuilder.append(" vidInfo == null ? ");
                    stringBuilder.append(vidInfo == null);
                    stringBuilder.append(" game over result: = ");
                    stringBuilder.append(overResult);
                    stringBuilder.append(" request game over finish = ");
                    stringBuilder.append(ChatFraUpliveEatGameListener.this.uplive.eatGameFlags[0]);
                    LogHelper.d("EatGame", stringBuilder.toString());
                    // Only once the game-over request is answered is loading hidden; share then
                    // needs success, video info and a game-over result.
                    if (ChatFraUpliveEatGameListener.this.uplive.eatGameFlags[0]) {
                        ChatFraUpliveEatGameListener.this.uplive.hideGameLoading();
                        if (generateSuccess && vidInfo != null && overResult != null) {
                            ChatFraUpliveEatGameListener.this.uplive.showEatGameShare();
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onScoreUpdated(int progress) {
        EatDataController controller = EatDataController.getInstance();
        StringBuilder stringBuilder = new StringBuilder("EatDataController :: onUploadProgress() params: progress = [");
        stringBuilder.append(progress);
        stringBuilder.append("] mOnUploadListener == null ? ");
        stringBuilder.append(controller.uploadListener == null);
        // The latest progress is kept so a listener attached later can read it.
        controller.pendingCount = progress;
        if (controller.uploadListener != null) {
            controller.uploadListener.onUploadProgress(progress);
        }
    }

    @Override
    public final void onGameStateChanged(boolean success) {
        EatDataController controller = EatDataController.getInstance();
        StringBuilder stringBuilder = new StringBuilder("EatDataController :: onUploadResult() success = [");
        stringBuilder.append(success);
        stringBuilder.append("] mOnUploadListener == null ? ");
        stringBuilder.append(controller.uploadListener == null);
        LogHelper.d("EatGame", stringBuilder.toString());
        // isPlaying is set true on every result, success or not.
        controller.isOver = success;
        controller.isPlaying = true;
        if (controller.uploadListener != null) {
            controller.uploadListener.onUploadFinished(success);
        }
    }

    @Override
    public final void onVoiceToggled(final boolean enabled) {
        this.uplive.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (ChatFraUpliveEatGameListener.this.uplive.faceDetectStub == null) {
                    // A ViewStub inflates only once, so the null check keeps it from being
                    // inflated twice.
                    ChatFraUpliveEatGameListener.this.uplive.faceDetectStub = (ViewStub) ChatFraUpliveEatGameListener.this.uplive.rootView.findViewById(R.id.stub_face_detect);
                    ChatFraUpliveEatGameListener.this.uplive.faceDetectView = ChatFraUpliveEatGameListener.this.uplive.faceDetectStub.inflate();
                }
                if (ChatFraUpliveEatGameListener.this.uplive.faceDetectView != null) {
                    if (ChatFraUpliveEatGameListener.this.uplive.faceDetectView.getVisibility() == View.GONE && !enabled) {
                        ChatFraUpliveEatGameListener.this.uplive.faceDetectView.setVisibility(View.VISIBLE);
                    }
                    if (ChatFraUpliveEatGameListener.this.uplive.faceDetectView.getVisibility() == View.VISIBLE && enabled) {
                        ChatFraUpliveEatGameListener.this.uplive.faceDetectView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
