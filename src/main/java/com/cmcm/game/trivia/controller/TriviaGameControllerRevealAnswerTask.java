package com.cmcm.game.trivia.controller;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.game.trivia.view.TriviaGameFragment;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

import java.util.List;

import org.json.JSONArray;

public final class TriviaGameControllerRevealAnswerTask implements Runnable {
    final TriviaGameController controller;
    final TriviaGameQuestionPublishContent msg;

    public TriviaGameControllerRevealAnswerTask(TriviaGameController controller, TriviaGameQuestionPublishContent gc) {
        this.controller = controller;
        this.msg = gc;
    }

    @Override
    public final void run() {
        //如果喊麦结束时回答正确了要扣一次生命，刷新UI生命值//
        if (msg.getNeedConsume() &&
                msg.getIsGameover() &&
                TextUtils.equals(AccountManager.getInstance().getUserId(), msg.getWinnerUid()) &&
                controller.callback != null) {
            controller.callback.onAnswerReported(controller.config.currentLife - 1);
        }


        if (controller.isStarted() && msg != null &&
                controller.currentQuestion != null) {

            controller.cancelTimer();

            //更新答案百分比//
            int mRealAnswerIndex = Integer.parseInt(msg.getRightIndex());
            controller.currentQuestion.realNum = mRealAnswerIndex;
            TriviaGameQuestionBean question = controller.currentQuestion;
            String answerlist = msg.getAnswerlist();
            try {
                JSONArray array = new JSONArray(answerlist);
                // answerlist holds per-option counts in option order. A bad or longer array is
                // caught and logged, keeping the counts already set.
                for (int i = 0; i < array.length(); i++) {
                    int count = array.getInt(i);
                    question.answers.get(i).count = count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //更新答案百分比//

            if (controller.gameFragment != null) {
                // While answerLocked is set the result view is left as is; the lock is cleared
                // only after the view is drawn.
                if (!controller.answerLocked) {
                    TriviaGameFragment fragment = controller.gameFragment;
                    fragment.resetViews();
                    fragment.question.isPublish = true;
                    fragment.question.realNum = mRealAnswerIndex;
                    fragment.answerAdapter.notifyDataSetChanged();
                    fragment.countDownLayout.setVisibility(View.INVISIBLE);
                    TriviaGameFragment.hideView(fragment.headEarImage);
                    if (fragment.controller.canJoinGame) {
                        fragment.reviveTipLayout.setVisibility(View.VISIBLE);
                        fragment.reviveTipText.setVisibility(View.VISIBLE);
                        if (fragment.controller.answerIndex == mRealAnswerIndex) {
                            fragment.headLayout.setBackgroundResource(R.drawable.trivia_watch_dialog_head_true);
                            fragment.reviveTipText.setText(R.string.trivia_dialog_right);
                        } else {
                            fragment.headLayout.setBackgroundResource(R.drawable.trivia_watch_dialog_head_flase);
                            fragment.reviveTipText.setText(R.string.trivia_dialog_flase);
                        }
                    } else {
                        fragment.headLayout.setBackgroundResource(R.drawable.trivia_watch_dialog_head_watch_peo);
                        fragment.reviveTipLayout.setVisibility(View.VISIBLE);
                        fragment.reviveTipText.setVisibility(View.INVISIBLE);
                    }
                    fragment.reviveTipText.setTextColor(fragment.getResources().getColor(R.color.trivia_dialog_hint));
                    TriviaGameFragment resultFragment = controller.gameFragment;
                    List<TriviaGameQuestionPublishContent.LeaveUser> user = msg.getUser();
                    if (resultFragment.question != null) {
                        resultFragment.question.leaveUsers = user;
                    }
                    controller.setGameVisible(true);
                    if (controller.callback != null) {
                        controller.callback.onVisibilityChanged(true);
                    }
                    TriviaGameController.unlockAnswer(controller);
                }

                new StringBuilder("publishQuestion   getCanJoinGame() : ").append(controller.canJoinGame)
                        .append("   mRealAnswerIndex:").append(mRealAnswerIndex)
                        .append("  currentAnswer: ").append(controller.answerIndex)
                        .append(" isCanResurge: ").append(controller.currentQuestion.canResurge);

                if (controller.canJoinGame) {
                    if (mRealAnswerIndex == controller.answerIndex) {
                        controller.reportAnswer(1);
                        controller.canJoinGame = true;
                        if (controller.callback != null) {
                            controller.callback.onResurgeSelected(7);
                        }
                    } else {
                        controller.canJoinGame = false;
                        //游戏继续并且能续命，开启复活框
                        if (controller.currentQuestion.canResurge && !msg.getIsGameover()) {
                            controller.onResurge();
                        }
                        //自己选择答案错误或者没选择答案的情况,弹出失败框
                        else if (!msg.getIsGameover() ||
                                !TextUtils.equals(AccountManager.getInstance().getUserId(), msg.getWinnerUid())) {
                            controller.handler.sendEmptyMessage(4);
                        }
                        if (controller.answerIndex == -1) {
                            controller.reportAnswer(3);
                        } else {
                            controller.reportAnswer(2);
                        }
                        if (controller.callback != null) {
                            controller.callback.onResurgeSelected(8);
                        }
                    }
                } else {
                    if (controller.callback != null) {
                        controller.callback.onResurgeSelected(6);
                    }
                    controller.canJoinGame = false;
                }
                // The round view hides cleanLength + 1 seconds after publishing, e.g. cleanLength
                // 5 gives 6000 ms. The message is dropped if the next question arrives first.
                controller.handler.sendEmptyMessageDelayed(7, (controller.config.cleanLength + 1L) * 1000L);
                return;
            }
            // Without a fragment, or when not started or with no question, the user stays a
            // watcher.
            controller.canJoinGame = false;
        } else {
            controller.canJoinGame = false;
        }
    }
}
