package com.cmcm.game.trivia.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.view.TriviaGameFragment;
import com.cmcm.game.trivia.view.TriviaGameFragmentAnswerClickListener;
import com.cmcm.game.trivia.view.TriviaGameFragmentLateJoinClickListener;
import com.cmcm.game.trivia.view.TriviaGameFragmentTitleSizeTask;
import com.cmcm.game.trivia.view.TriviaGameResurgeDialog;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

public final class TriviaGameControllerShowQuestionTask implements Runnable {
    final TriviaGameController controller;
    final TriviaGameQuestionBean question;

    public TriviaGameControllerShowQuestionTask(TriviaGameController controller, TriviaGameQuestionBean question) {
        this.controller = controller;
        this.question = question;
    }

    @Override
    public final void run() {
        //弹出答题框前取消复活对话框//
        TriviaGameResurgeDialog resurgeDialog = controller.resurgeDialog;
        if (resurgeDialog != null) {
            boolean b = resurgeDialog.dialog != null && resurgeDialog.dialog.isShowing();
            if (b) {
                controller.canJoinGame = false;
                controller.resurgeDialog.dismiss();
                TriviaGameController.clearResurgeDialog(controller);
            }
        }

        if (controller.isStarted()) {
            controller.currentQuestion = question;

            //取消消息队列//
            controller.handler.removeMessages(1);
            controller.handler.removeMessages(2);
            controller.handler.removeMessages(7);
            //取消消息队列//

            controller.cancelTimer();
            if (controller.gameFragment != null) {
                controller.setGameVisible(true);
                controller.gameFragment.setHeartNum(controller.config.currentLife);
                TriviaGameFragment fragment = controller.gameFragment;
                TriviaGameQuestionBean current = controller.currentQuestion;
                if (current != null) {
                    fragment.resetViews();
                    fragment.question = current;
                    fragment.answers = fragment.question.answers;
                    TriviaGameFragment.hideView(fragment.headEarImage);
                    // Players still in the game get the countdown and a click listener. Watchers
                    // get the watching status instead, and get their own click listener only when
                    // they cannot resurge.
                    if (fragment.controller.canJoinGame) {
                        fragment.countDownLayout.setVisibility(View.VISIBLE);
                        fragment.reviveTipText.setVisibility(View.INVISIBLE);
                        fragment.reviveTipLayout.setVisibility(View.INVISIBLE);
                        fragment.answerList.setOnItemClickListener(new TriviaGameFragmentAnswerClickListener(fragment));
                        fragment.countDownView.setSecond(fragment.controller.config.answerLength);
                    } else {
                        fragment.reviveTipText.setText(R.string.trivia_dialog_watching);
                        fragment.countDownLayout.setVisibility(View.INVISIBLE);
                        fragment.reviveTipText.setVisibility(View.VISIBLE);
                        fragment.reviveTipLayout.setVisibility(View.VISIBLE);
                        fragment.headLayout.setBackgroundResource(R.drawable.trivia_watch_dialog_head_watch_peo);
                        fragment.reviveTipText.setTextColor(-738560);
                        if (!fragment.controller.canResurge) {
                            fragment.answerList.setOnItemClickListener(new TriviaGameFragmentLateJoinClickListener(fragment));
                        }
                    }
                    fragment.questionTitle.setTextSize(2, 20.0F);
                    fragment.questionTitle.setText(current.questionIndex + "." + current.questionTitle);
                    fragment.hintText.setText("");
                    fragment.handler.postDelayed(new TriviaGameFragmentTitleSizeTask(fragment), 200L);
                    if (TextUtils.isEmpty(current.questionImg)) {
                        fragment.questionImage.setVisibility(View.GONE);
                    } else {
                        fragment.questionImage.setVisibility(View.VISIBLE);
                        fragment.questionImage.displayImage(current.questionImg, R.drawable.default_bmp);
                    }
                    fragment.answerAdapter.notifyDataSetChanged();
                    // The list height is the measured height of the answers plus 100 px, so the
                    // whole option list fits without scrolling.
                    int height = fragment.measureAnswersHeight() + 100;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.answerList.getLayoutParams();
                    layoutParams.height = height;
                    fragment.answerList.setLayoutParams(layoutParams);
                }

                // The per-second timer restarts and answerIndex goes back to -1 only when a
                // fragment exists; without one the last answer stays.
                TriviaGameController.restartAnswerTimer(controller);
                TriviaGameController.resetAnswerIndex(controller);
            }
            if (controller.callback != null) {
                controller.callback.onVisibilityChanged(true);
            }
            //主播开始发送题目时，上报到kinfoc
            BaseTracer tracer = new DualTracerImpl("kewl_trivia_answer_pop").putString("userid2", AccountManager.getInstance().getUserId()).putString("userid3", controller.anchorId).putString("liveid2", controller.liveId);
            // A groupId check here guards against an empty id; kid 1 means playing and 2 means
            // watching.
            tracer.put("question1", controller.currentQuestion != null && !TextUtils.isEmpty(controller.currentQuestion.groupId)
                    ? Integer.parseInt(controller.currentQuestion.groupId) : 0);
            tracer.put("question2", controller.currentQuestion != null ? controller.currentQuestion.questionIndex : 0);
            tracer.put("kid", controller.canJoinGame ? 1 : 2);
            tracer.report();
        }

    }
}
