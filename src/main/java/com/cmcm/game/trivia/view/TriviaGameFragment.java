/*
 * Runs the trivia game screen: a question card with a list of answers, a heart count, a money
 * label, a count-down view, a status tip, and an end-of-game view with a winner count, a scrolling
 * winner grid and Lottie animations. The inner answer adapter reads the shared question and
 * answers fields, and draws each row either as a choice to pick or, once question.isPublish is
 * set, as a result bar sized by its count. The public controller field ties it to the game: it
 * picks the currency icon, gates the answer colours, and receives the share/cash options and
 * end-of-game callbacks. For the icons to be set when the view is built, callers must assign
 * controller and moneyLabel before onCreateView. Every exit goes through close(), which stops the
 * animations, clears the main-thread handler and releases the controller.
 */
package com.cmcm.game.trivia.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.trivia.controller.TriviaGameController;
import com.cmcm.game.trivia.data.TriviaGameAnswerBean;
import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.data.TriviaTopWinnersBo;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.VideoDownloader;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.XRoundRectImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds every view it builds in fields after the first onCreateView, and reads them from
 * showEndResult, the adapter and the listeners. Methods that touch views assume onCreateView has
 * already run.
 */
public class TriviaGameFragment extends BaseFra {

    /**
     * Set from outside and cleared by close() and onDestroy(). Every listener checks it for null,
     * so once it is cleared, later frames or taps no longer reach the game.
     */
    public TriviaGameController controller;

    public View rootView = null;
    /**
     * Bound to the main looper because the runnables it posts (the winner scroll and the delayed
     * close) change views. close() and onDestroy() clear all of them with
     * removeCallbacksAndMessages(null).
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public TextView questionTitle = null;
    public XRoundRectImageView questionImage = null;
    private TextView heartNumText = null;
    public TextView hintText = null;
    public TextView moneyText = null;
    private LowMemImageView heartIcon = null;
    private LowMemImageView moneyIcon = null;
    LowMemImageView rankMoneyIcon = null;
    public ListView answerList = null;
    public TriviaCountDownView countDownView = null;
    public View countDownLayout = null;
    public TextView answerTopCount = null;
    public LowMemImageView headImage = null;
    public LowMemImageView headEarImage = null;
    public View headLayout = null;
    public TriviaAnswerItemAdapter answerAdapter = null;
    private RelativeLayout card = null;

    /**
     * Shared with TriviaAnswerItemAdapter. Its isPublish, realNum and leaveUsers fields choose how
     * each row is drawn, and animateBar uses the object's identity as a view tag.
     */
    public TriviaGameQuestionBean question = new TriviaGameQuestionBean();
    /**
     * The adapter reads this list on every getCount and getView. After it changes, answerAdapter
     * must be notified before the ListView redraws.
     */
    public List<TriviaGameAnswerBean> answers = new ArrayList<>();

    TextView rankNumText = null;
    TextView rankMoneyText = null;
    private TextView rankShareText = null;
    private TextView rankCashText = null;
    RecyclerView endUsersList = null;
    LinearLayout endRankLayout = null;
    TextView endWinnersTop = null;
    // the status tip over the head: watching, right or wrong
    public View reviveTipLayout = null;
    public TextView reviveTipText = null;
    private View reviveTipIcon = null;
    private TriviaGameEndUsersAdapter endUsersAdapter;

    LottieAnimationView successAnimation;
    LottieAnimationView noWinnerAnimation;
    /**
     * Set once the success composition has loaded. showEndResult plays that animation only when
     * this is true.
     */
    boolean successPlayed = false;
    /**
     * Set once a no-winner composition has loaded. When it is false, showEndResult closes at once
     * in the no-winner case instead of animating.
     */
    boolean noWinnerPlayed = false;
    /**
     * Checked by both animation update listeners before they call stopFade.
     */
    boolean fadeStopped = false;

    /**
     * Copied into moneyText only while the view is first built, so a later change needs moneyText
     * set directly.
     */
    public String moneyLabel = "";

    // Marks the success animation composition as loaded.
    static boolean markSuccessAnimationLoaded(TriviaGameFragment fragment) {
        fragment.successPlayed = true;
        return true;
    }

    // Marks the no-winner animation composition as loaded.
    static boolean markNoWinnerAnimationLoaded(TriviaGameFragment fragment) {
        fragment.noWinnerPlayed = true;
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds and wires the layout only once. Later calls return the cached rootView unchanged,
        // so the controller-based icon setup below also runs only on that first pass.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_trivia_game, container, false);
            questionTitle = (TextView) rootView.findViewById(R.id.trivia_fra_question_title);
            questionImage = (XRoundRectImageView) rootView.findViewById(R.id.trivia_fra_question_img);
            heartNumText = (TextView) rootView.findViewById(R.id.trivia_fra_heartnum);
            heartIcon = (LowMemImageView) rootView.findViewById(R.id.trivia_fra_heartnum_ico);
            hintText = (TextView) rootView.findViewById(R.id.trivia_fra_hint);
            moneyText = (TextView) rootView.findViewById(R.id.trivia_fra_money);
            moneyIcon = (LowMemImageView) rootView.findViewById(R.id.iv_money_icon);
            answerList = (ListView) rootView.findViewById(R.id.trivia_fra_question_answerlist);
            countDownView = (TriviaCountDownView) rootView.findViewById(R.id.trivia_fra_countpro);
            countDownLayout = rootView.findViewById(R.id.trivia_count_down_fl);
            answerTopCount = (TextView) rootView.findViewById(R.id.trivia_answer_top_count_tv);
            headImage = (LowMemImageView) rootView.findViewById(R.id.trivia_fra_head);
            headLayout = rootView.findViewById(R.id.trivia_head);
            headEarImage = (LowMemImageView) rootView.findViewById(R.id.trivia_fra_head_ear);
            card = (RelativeLayout) rootView.findViewById(R.id.trivia_card);
            endRankLayout = (LinearLayout) rootView.findViewById(R.id.trivia_game_end_rank_lin);
            rankNumText = (TextView) rootView.findViewById(R.id.trivia_rank_num);
            rankMoneyText = (TextView) rootView.findViewById(R.id.trivia_rank_money);
            rankShareText = (TextView) rootView.findViewById(R.id.trivia_rank_share);
            rankCashText = (TextView) rootView.findViewById(R.id.trivia_rank_cash);
            endWinnersTop = (TextView) rootView.findViewById(R.id.trivia_end_winners_top);
            reviveTipLayout = rootView.findViewById(R.id.trivia_revive_tip);
            reviveTipText = (TextView) rootView.findViewById(R.id.trivia_revive_tip_txt);
            reviveTipIcon = rootView.findViewById(R.id.trivia_revive_tip_ico);

            rootView.findViewById(R.id.trivia_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            rootView.findViewById(R.id.trivia_card).setOnClickListener(new TriviaCardClickListener(this));
            rankShareText.setOnClickListener(new RankShareClickListener(this));
            rankCashText.setOnClickListener(new RankCashClickListener(this));

            answerAdapter = new TriviaAnswerItemAdapter();
            answerList.setAdapter(answerAdapter);
            answerTopCount.setTextColor(Color.WHITE);
            countDownView.setColors(Color.WHITE, Color.WHITE);

            endUsersList = (RecyclerView) rootView.findViewById(R.id.trivia_fra_end_users);
            // Two rows laid out side by side, so winners fill columns of two that run
            // horizontally.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.HORIZONTAL, false);
            endUsersList.setLayoutManager(gridLayoutManager);
            // Returning true consumes every touch, so the user cannot scroll the grid;
            // scrollRunnable alone moves it.
            endUsersList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            endUsersAdapter = new TriviaGameEndUsersAdapter(getActivity());
            endUsersList.setAdapter(endUsersAdapter);
            endUsersAdapter.clickListener = new EndUsersClickListener(this);
            successAnimation = (LottieAnimationView) rootView.findViewById(R.id.animation_view);
            noWinnerAnimation = (LottieAnimationView) rootView.findViewById(R.id.animation_view2);
            moneyText.setText(moneyLabel);
            rankMoneyIcon = (LowMemImageView) rootView.findViewById(R.id.iv_rank_money_icon);
            // Without a controller at this point the currency icons are left unset; showCurrencyIcon
            // can set them later.
            if (controller != null) {
                // A cash game shows the local money drawable and hides the rank icon. Any other
                // game passes controller.getTitle() to displayImage for both icons and shows the
                // rank icon.
                if (controller.isCashGame()) {
                    moneyIcon.showResource(R.drawable.trivia_money_ico);
                    rankMoneyIcon.showResource(R.drawable.trivia_money_ico);
                    rankMoneyIcon.setVisibility(View.GONE);
                } else {
                    moneyIcon.displayImage(controller.getTitle(), 0);
                    rankMoneyIcon.displayImage(controller.getTitle(), 0);
                    rankMoneyIcon.setVisibility(View.VISIBLE);
                }
            }
            // On small-memory devices no Lottie file is loaded. Both loaded flags then stay false,
            // so showEndResult shows no animation and, with no winners, closes at once.
            if (!CommonsSDK.isSmallMemory()) {
                VideoDownloader.getInstance();
                InputStream stream = VideoDownloader.openCachedStream("trivia_success.json");
                // The no-winner file is opened only inside this branch, so it is loaded only when
                // the success file was found in the cache.
                if (stream != null) {
                    LottieComposition.Factory.fromInputStream(stream,
                            new SuccessAnimationLoadedListener(this, stream));

                    successAnimation.addAnimatorUpdateListener(new SuccessAnimationUpdateListener(this));
                    VideoDownloader.getInstance();
                    final InputStream stream1 = VideoDownloader.openCachedStream("no_winner.json");
                    if (stream1 != null) {
                        // Loads asynchronously. The listener attaches the composition, marks it
                        // playable and closes the stream itself once loading finishes.
                        LottieComposition.Factory.fromInputStream(stream1, new OnCompositionLoadedListener() {
                            @Override
                            public void onCompositionLoaded(LottieComposition composition) {
                                noWinnerAnimation.setComposition(composition);
                                noWinnerPlayed = true;
                                if (stream1 != null) {
                                    try {
                                        stream1.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        // Drives the no-winner ending from its progress: it stops the fade from
                        // 60% and closes the screen at the final frame.
                        noWinnerAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                StringBuilder builder = new StringBuilder("animation_view:");
                                builder.append(animation.getAnimatedFraction());
                                // close() clears controller, so after the first frame at 1.0 this
                                // check fails and close is not repeated.
                                if (animation.getAnimatedFraction() >= 1.0f
                                        && controller != null) {
                                    close();
                                }
                                if (animation.getAnimatedFraction() >= 0.6 && !fadeStopped
                                        && controller != null) {
                                    controller.callback.stopFade();
                                }
                            }
                        });
                    }
                }
            }
        }

        return rootView;
    }

    /**
     * Converts by going through text. Integer.parseInt throws NumberFormatException when l lies
     * outside the int range, e.g. 3000000000L.
     */
    public static int toInt(long l) {
        return Integer.parseInt(String.valueOf(l));
    }

    /**
     * Moves the winner grid 3 px to the right and reposts itself every 10 ms, about 300 px per
     * second. It runs until the handler's callbacks are cleared by close(), onDestroy() or the
     * no-winner branch of showEndResult.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            endUsersList.scrollBy(3, 0);
            handler.postDelayed(scrollRunnable, 10);
        }
    };

    /**
     * Swaps the question card, count-down and head for the end view, then either fills and scrolls
     * the winner grid or schedules an exit, and finally starts the matching Lottie animation. The
     * hasWinners flag and winnerCount are used separately: the text follows winnerCount, while the
     * list and animation follow hasWinners.
     */
    public final void showEndResult(boolean hasWinners, List<TriviaTopWinnersBo> topWinners, int winnerCount, String moneyLabel) {
        card.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.GONE);
        headLayout.setVisibility(View.GONE);
        endRankLayout.setVisibility(View.GONE);
        endWinnersTop.setVisibility(View.VISIBLE);
        String rankStr = getResources().getString(R.string.trivia_winner_num, String.valueOf(winnerCount));
        // Zero or a negative count replaces the "N winners" text with the no-winners string. For
        // example, winnerCount 0 never shows "0 winners".
        if (winnerCount <= 0) {
            rankStr = getResources().getString(R.string.trivia_live_no_winners);
        }
        endWinnersTop.setText(String.valueOf(rankStr));
        if (controller != null) {
            controller.callback.onGameOver();
        }
        if (hasWinners) {
            endUsersList.setVisibility(View.VISIBLE);
            TriviaGameEndUsersAdapter adapter = this.endUsersAdapter;
            // The winners are copied into the adapter's own list only when both lists exist.
            // Otherwise the grid keeps whatever it held before.
            if (topWinners != null) {
                adapter.moneyLabel = moneyLabel;
                if (adapter.topWinners != null) {
                    adapter.topWinners.clear();
                    adapter.topWinners.addAll(topWinners);
                    adapter.notifyDataSetChanged();
                }
            }
            // Starts the endless auto-scroll. Calling showEndResult twice with winners posts a
            // second copy and doubles the speed.
            handler.postDelayed(scrollRunnable, 10);
        } else {
            // Drops any pending scroll or earlier close before setting a 10-second fallback close.
            // That fallback matters when the no-winner animation plays, because then close() is
            // not called right away.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, 10L * 1000);
        }
        // An animation plays only if its composition has loaded. A success animation that is
        // already running is left alone and does not close the screen.
        if (hasWinners) {
            if (successAnimation != null
                    && successPlayed) {
                successAnimation.setVisibility(View.VISIBLE);
                if (!successAnimation.isAnimating()) {
                    successAnimation.setProgress(0f);
                    successAnimation.playAnimation();
                    if (controller != null) {
                        controller.callback.onEndAnimationStart(true);
                    }
                }
            }
        } else {
            if (noWinnerAnimation != null
                    && noWinnerPlayed) {
                noWinnerAnimation.setVisibility(View.VISIBLE);
                if (!noWinnerAnimation.isAnimating()) {
                    noWinnerAnimation.setProgress(0f);
                    noWinnerAnimation.playAnimation();
                    if (controller != null) {
                        controller.callback.onEndAnimationStart(false);
                    }
                } else {
                    // The no-winner animation is already running, so the screen closes at once
                    // rather than restarting it.
                    close();
                }
            } else {
                // Without a loaded no-winner composition there is nothing to show, so the screen
                // closes immediately and the 10-second fallback posted above is removed.
                close();
            }
        }
    }

    /**
     * Order matters: stopAnimations needs the controller to reach its callback, so the controller
     * is cleared last. Once it is null, a second close only hides the animations and clears the
     * handler again.
     */
    final void close() {
        stopAnimations();
        handler.removeCallbacksAndMessages(null);
        if (controller != null) {
            // Only close() calls notifyGameStarted; onDestroy() clears the controller without it.
            controller.notifyGameStarted();
            controller = null;
        }
    }

    /**
     * Stops the fade, releases the controller's callback, and hides and cancels both Lottie views.
     * The Lottie part works even when controller is already null.
     */
    final void stopAnimations() {
        if (controller != null) controller.callback.stopFade();
        if (controller != null) controller.callback.release();
        if (successAnimation != null) {
            successAnimation.setVisibility(View.GONE);
            if (successAnimation.isAnimating()) {
                successAnimation.cancelAnimation();
            }
        }
        if (noWinnerAnimation != null) {
            noWinnerAnimation.setVisibility(View.GONE);
            if (noWinnerAnimation.isAnimating()) {
                noWinnerAnimation.cancelAnimation();
            }
        }
    }

    /**
     * Clears pending runnables so the scroll and delayed close cannot touch views after
     * destruction, and drops the controller without notifying it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimations();
        handler.removeCallbacksAndMessages(null);
        controller = null;
    }

    /**
     * get the list's height
     */
    public final int measureAnswersHeight() {
        // Each row is built fresh through getView with no recycled view and measured with
        // UNSPECIFIED specs, so the result is the sum of the rows' natural heights. For an empty
        // answer list it is 0. Cost grows with the number of answers, since every call inflates a
        // new row.
        int totalHeight = 0;
        for (int i = 0; i < answerAdapter.getCount(); i++) {
            View listItem = answerAdapter.getView(i, null, answerList);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Grows the whole screen from nothing, overshoots to 105%, settles back to 97% and ends at
     * full size. Both axes run together over 500 ms. It does nothing before the view exists.
     */
    public final void playEntryAnimation() {
        if (rootView == null) return;
        final ObjectAnimator pvhX = ObjectAnimator.ofFloat(rootView, View.SCALE_X, 0.0f, 1.05f, 0.97f, 1.0f);
        pvhX.setDuration(500);
        final ObjectAnimator pvhY = ObjectAnimator.ofFloat(rootView, View.SCALE_Y, 0.0f, 1.05f, 0.97f, 1.0f);
        pvhY.setDuration(500);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(pvhX).with(pvhY);
        animatorSet.start();
    }

    /**
     * Clears what the time-up step showed (the hint) before a new question or its answer is shown.
     */
    public final void resetViews() {
        hintText.setText("");
        hintText.setVisibility(View.INVISIBLE);
    }

    /**
     * The animation is cleared first so a fill-after transform, such as the one from shakeView,
     * does not stay on the view. INVISIBLE keeps the view's layout space.
     */
    public static void hideView(View v) {
        v.clearAnimation();
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Rocks the view between 0 and 15 degrees around its centre. A repeat count of 3 in REVERSE
     * mode gives four 100 ms passes (out, back, out, back), so it lasts 400 ms and ends upright.
     */
    public static void shakeView(View v) {
        RotateAnimation mShakeAnim = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        mShakeAnim.setInterpolator(lin);
        mShakeAnim.setDuration(100);
        mShakeAnim.setFillAfter(true);
        mShakeAnim.setRepeatCount(3);//－1代表一直闪动
        mShakeAnim.setRepeatMode(Animation.REVERSE);
        v.startAnimation(mShakeAnim);
    }

    /**
     * Shows the count with a plus sign, e.g. 2 becomes "+2". Zero switches to the no-life icon;
     * any other value, negatives included, shows the has-life icon.
     */
    public final void setHeartNum(int num) {
        if (heartNumText != null)
            heartNumText.setText("+".concat(String.valueOf(num)));
        if (num == 0) {
            heartIcon.setImageResource(R.drawable.trivia_life_nolife_ico);
        } else {
            heartIcon.setImageResource(R.drawable.trivia_life_has_ico);
        }
    }

    // Shows the currency icon of the current game on the given view.
    static void showCurrencyIcon(TriviaGameFragment fragment, LowMemImageView view) {
        // With no controller the view is left as it was.
        if (fragment.controller != null) {
            if (fragment.controller.isCashGame()) {
                view.showResource(R.drawable.trivia_money_ico);
                return;
            }
            view.displayImage(fragment.controller.getTitle(), 0);
        }
    }

    /**
     * Rows are built from the fragment's answers list and question. The private constructor means
     * only the fragment creates it.
     */
    public final class TriviaAnswerItemAdapter extends BaseAdapter {

        private TriviaAnswerItemAdapter() {
        }

        @Override
        public int getCount() {
            // The row count follows the answers list directly, so it changes as soon as that list
            // changes, even before a notify.
            return answers.size();
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The standard holder pattern: a new row is inflated and its subviews cached in a tag,
            // while a recycled row reuses that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_trivia_game_answer, null);
                holder = new ViewHolder();
                holder.background = (LowMemImageView) convertView.findViewById(R.id.trivia_answer_item_back);
                holder.title = (TextView) convertView.findViewById(R.id.trivia_answer_item_title);
                holder.num = (TextView) convertView.findViewById(R.id.trivia_answer_item_num);
                holder.itemBack = (RelativeLayout) convertView.findViewById(R.id.item_back);
                holder.user1 = (RoundImageView) convertView.findViewById(R.id.item_user_1);
                holder.user2 = (RoundImageView) convertView.findViewById(R.id.item_user_2);
                holder.user3 = (RoundImageView) convertView.findViewById(R.id.item_user_3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows may still show faces from an earlier bind, so all three are hidden
            // before deciding what this row shows.
            holder.user1.setVisibility(View.GONE);
            holder.user2.setVisibility(View.GONE);
            holder.user3.setVisibility(View.GONE);
            // In the published state every row shows its vote count and a bar, and its tint marks
            // it as the correct answer, a wrong pick, or neither.
            if (question.isPublish) {
                // the ans have been published.
                holder.background.setVisibility(View.VISIBLE);
                holder.num.setVisibility(View.VISIBLE);
                holder.num.setText(answers.get(position).count + "");
                holder.itemBack.setBackgroundResource(R.drawable.trivia_bg_question_selector);
                // The bar width is this answer's share of all counts; see animateBar.
                animateBar(holder.background, answers.get(position).count, question);
                // realNum is compared with the row position, so it is a zero-based index into
                // answers.
                if (position == question.realNum) {
                    holder.background.setBackground(tintBackground(holder.background, Color.parseColor("#92F9A9")));
                    if (question.leaveUsers != null
                            && !question.leaveUsers.isEmpty()) {
                        // Only three image slots exist. The first user goes to user1, the second
                        // to user2, and every later one to user3, so with five users user3 ends up
                        // showing the fifth.
                        for (int i = 0; i < question.leaveUsers.size(); i++) {
                            TriviaGameQuestionPublishContent.LeaveUser user = question.leaveUsers.get(i);
                            RoundImageView image = null;
                            if (i == 0) {
                                image = holder.user1;
                            } else if (i == 1) {
                                image = holder.user2;
                            } else {
                                image = holder.user3;
                            }
                            image.setVisibility(View.VISIBLE);
                            image.loadImage(user.face,
                                    R.drawable.default_icon);
                        }
                    }
                } else if (answers.get(position).chosen && position != question.realNum) {
                    // the wrong choice.
                    holder.background.setBackground(tintBackground(holder.background, Color.parseColor("#FFB4D3")));
                } else {
                    // Rows that are neither correct nor the user's pick get the neutral tint.
                    holder.background.setBackground(tintBackground(holder.background, Color.parseColor("#E8E8E8")));
                }
                // After results are published, the title text is the same dark colour on every
                // row.
                holder.title.setTextColor(Color.parseColor("#333333"));
            } else {
                // Before publishing, the bar and count are hidden, and the chosen answer gets the
                // blue background with white text.
                holder.background.setVisibility(View.INVISIBLE);
                holder.num.setVisibility(View.INVISIBLE);
                if (answers.get(position).chosen) {
                    holder.itemBack.setBackgroundResource(R.drawable.trivia_bg_question_answer_item_blue);
                    holder.title.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.itemBack.setBackgroundResource(R.drawable.trivia_bg_question_selector);
                    holder.title.setTextColor(Color.parseColor("#333333"));
                }
                // When the controller says the user cannot join, the titles are greyed. This
                // overrides the colour set just above, including the white on a chosen row.
                if (controller != null) {
                    if (!controller.canJoinGame) {
                        holder.title.setTextColor(Color.parseColor("#666666"));
                    }
                }
            }
            holder.title.setText(answers.get(position).text);
            return convertView;
        }

        /**
         * mutate() gives this view its own drawable state, so re-tinting one row's bar does not
         * change other rows inflated from the same background. The cast requires that background
         * to be a GradientDrawable.
         */
        private GradientDrawable tintBackground(View view, int color) {
            GradientDrawable drawable = (GradientDrawable) view.getBackground().mutate();
            drawable.setColor(color);
            return drawable;
        }

        /**
         * Sizes the bar for an answer with bet votes as a fraction of the width that can be
         * filled. It animates only the first time a given view is bound for a given question.
         */
        private void animateBar(final LowMemImageView view, final int bet, final TriviaGameQuestionBean question) {
            if (answers != null && answers.size() > 0) {
                float total = 0;
                for (int i = 0; i < answers.size(); i++) {
                    total += answers.get(i).count;
                }
                // Float division, since total is a float. With counts 30 and 10, total is 40 and
                // the 30-vote row gets 0.75. If every count is 0, the ratio is NaN, and the casts
                // below turn the width into 0.
                final float ratio = bet / total;
                // Screen width minus 60 dp. For example, a 1080 px screen at density 3 gives 1080
                // - 180 = 900 px, so a ratio of 0.75 yields 675 px.
                final int maxWidth = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(60.0F);
                // The question object is stored as the tag. A rebind for the same question, such
                // as after notifyDataSetChanged, skips the animation and sets the width directly,
                // while a new question object restarts it.
                if (view.getTag() != question) {
                    view.setTag(question);
                    ValueAnimator animator;
                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Width is set to 0 first so the animation grows from empty rather than
                    // jumping from an old width.
                    lp.width = 0;
                    view.setLayoutParams(lp);
                    // The float value runs from 0 to the truncated target over 500 ms at a steady
                    // rate, and AnswerWidthUpdateListener copies it into the width on each frame.
                    animator = ObjectAnimator.ofFloat(0, (int) (maxWidth * ratio));
                    animator.setDuration(500);
                    animator.addUpdateListener(new AnswerWidthUpdateListener(this, view));
                    animator.setInterpolator(new LinearInterpolator());
                    animator.start();
                } else {
                    // Setting the final width directly keeps bars stable when the list re-binds
                    // rows that already animated for this question.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.width = (int) (maxWidth * ratio);
                    StringBuilder commit = new StringBuilder("ratio:");
                    commit.append(ratio).append("  total: ").append(total)
                            .append("  Answer:  ").append(bet).append("    w:")
                            .append(lp.width);
                    view.setLayoutParams(lp);
                }
            }
        }

        /**
         * Caches one row's subviews so recycled rows skip findViewById.
         */
        final class ViewHolder {
            LowMemImageView background;
            TextView title;
            TextView num;
            RoundImageView user1, user2, user3;
            RelativeLayout itemBack;

            private ViewHolder() {
            }
        }
    }

    /**
     * Keeps a reference to the fragment and is installed as the end-users adapter's click listener
     * in onCreateView.
     */
    static final class EndUsersClickListener implements TriviaGameEndUsersAdapter.RecyclerViewOnclickListener {
        final TriviaGameFragment fragment;

        EndUsersClickListener(TriviaGameFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Its onClick is empty. Installing it makes the card clickable, so taps on the card are
     * consumed rather than reaching views behind it.
     */
    static class TriviaCardClickListener implements View.OnClickListener {
        final TriviaGameFragment fragment;

        TriviaCardClickListener(TriviaGameFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Sends option 3 to the controller when there is one, then closes the fragment either way.
     */
    static class RankShareClickListener implements View.OnClickListener {
        final TriviaGameFragment fragment;

        RankShareClickListener(TriviaGameFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.controller != null) {
                fragment.controller.onOptionSelected(3);
            }
            fragment.close();
        }
    }

    /**
     * Sends option 4 to the controller and then closes the fragment, with the null checks
     * described inside.
     */
    static class RankCashClickListener implements View.OnClickListener {
        final TriviaGameFragment fragment;

        RankCashClickListener(TriviaGameFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Both controller and its callback may be null; option 4 (cash, beside share's 3) is
            // skipped then, yet the fragment always closes.
            if (fragment.controller != null) {
                TriviaGameController c = fragment.controller;
                if (c.callback != null) {
                    c.onOptionSelected(4);
                }
            }
            fragment.close();
        }
    }

    /**
     * Holds the stream it was created with so it can close that stream after the success
     * composition loads.
     */
    static final class SuccessAnimationLoadedListener implements OnCompositionLoadedListener {
        final TriviaGameFragment fragment;
        final InputStream stream;

        SuccessAnimationLoadedListener(TriviaGameFragment fragment, InputStream stream) {
            this.fragment = fragment;
            this.stream = stream;
        }

        @Override
        public final void onCompositionLoaded(LottieComposition composition) {
            fragment.successAnimation.setComposition(composition);
            // The flags are set only after setComposition, so showEndResult never plays an empty
            // view. Both flags are raised here, including noWinnerPlayed.
            TriviaGameFragment.markSuccessAnimationLoaded(fragment);
            TriviaGameFragment.markNoWinnerAnimationLoaded(fragment);
            // The stream is closed only after Lottie has finished reading it. Closing it any
            // earlier would cut off the load.
            if (stream != null) {
                try {
                    this.stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Watches the success animation and asks the controller to stop the fade from 80% of its
     * progress.
     */
    static final class SuccessAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final TriviaGameFragment fragment;

        SuccessAnimationUpdateListener(TriviaGameFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            new StringBuilder("animation_view:").append(animation.getAnimatedFraction());
            // Fires on every frame at or past 80%, so stopFade can be called many times
            // unless fadeStopped is set; like the no-winner listener it asks to stop the fade. The
            // controller's callback is null-checked.
            if (animation.getAnimatedFraction() >= 0.8 && !fragment.fadeStopped && fragment.controller != null
                    && fragment.controller.callback != null) {
                fragment.controller.callback.stopFade();
            }
        }
    }

    /**
     * Copies each animated value into the bar's layout width, truncated to whole pixels, so the
     * bar grows frame by frame.
     */
    static final class AnswerWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final TriviaGameFragment.TriviaAnswerItemAdapter adapter;
        final LowMemImageView view;

        AnswerWidthUpdateListener(TriviaAnswerItemAdapter adapter, LowMemImageView view) {
            this.adapter = adapter;
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator it) {
            // The animator was built with float values, so this cast matches what getAnimatedValue
            // returns.
            float animatedValue = (float) it.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.view.getLayoutParams();
            layoutParams.width = (int) animatedValue;
            this.view.setLayoutParams(layoutParams);
        }
    }
}
