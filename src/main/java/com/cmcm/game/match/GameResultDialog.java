/*
 * Shows the end-of-match result dialog with a win/tie/fail title, image and colors, both players'
 * scores and profiles, and a replay button. A caller creates it with newInstance and may call
 * setResultData before the view exists, because inflateView reads those fields only once, while
 * building the view. onCreateView does not inflate directly: it packs its arguments into a
 * CreateViewAroundClosure with a join point and passes it to FragmentAspectj, whose around method
 * runs the closure, which calls inflateView. If show throws, the listener's onFallback is called
 * instead. The window is anchored to the bottom with a transparent background.
 */
package com.cmcm.game.match;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.BaseDialogFra;
import com.cmcm.game.match.message.GameMatchConstants;
import com.cmcm.game.match.widget.RadialView;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class GameResultDialog extends BaseDialogFra {

    /**
     * Index 0 is used only when resultType is 1 (fail); win and tie both use index 1.
     */
    private static final int[] resultColors = new int[]{0xFF333333, 0xFFF4BB00};

    /**
     * Indexed by resultType + 1, in the same win, tie, fail order as titleResIds.
     */
    private static final int[] resultImageResIds = new int[]{
            R.drawable.game_result_win, R.drawable.game_result_tie, R.drawable.game_result_fail
    };

    private static final int[] titleResIds = new int[]{
            R.string.match_dlg_result_win, R.string.match_dlg_result_tie, R.string.match_dlg_result_fail
    };

    /**
     * Applied to the replay button only when hasData is true at inflation time.
     */
    private int buttonBackgroundResId;
    private int buttonTextResId;
    /**
     * One listener is shared by the replay, leaderboard and close views, so it must tell them
     * apart itself, for example by view id.
     */
    private View.OnClickListener clickListener;

    /**
     * Stays null until inflateView runs, which is why updateReplayButton checks it.
     */
    TextView replayButton;
    private TextView vsScoreView;
    private TextView ownScoreView;
    private RadialView radialView;
    private TextView resultText;
    private ImageView resultImage;

    /**
     * Must be -1, 0 or 1; inflateView uses it as an array index after adding 1, so any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    private int resultType;
    private GameMatchConstants.MatchSuccessBean matchResult;
    private int ownScore;
    private int rivalScore;
    /**
     * Consumed by inflateView, which resets it to false after enabling the button once.
     */
    private boolean replayEnabled = false;
    /**
     * Without setResultData, the scores show 0 and the replay button keeps its layout defaults.
     */
    private boolean hasData = false;

    /**
     * Sets the fields directly on the instance rather than in a fragment arguments Bundle;
     * matchResult must be non-null, because inflateView reads its firstUser and secondUser.
     */
    public static GameResultDialog newInstance(int result, GameMatchConstants.MatchSuccessBean bean, View.OnClickListener clickListener) {
        GameResultDialog dialog = new GameResultDialog();
        dialog.resultType = result;
        dialog.matchResult = bean;
        dialog.clickListener = clickListener;

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFallback();
            }
        }
    }

    /**
     * Overwrites the resultType given to newInstance; it has no effect on a view that is already
     * inflated, where only updateReplayButton changes the button.
     */
    public final void setResultData(int resultType, int ownScore, int rivalScore, int bgRes, int textRes, boolean
            enabled) {
        this.resultType = resultType;
        this.ownScore = ownScore;
        this.rivalScore = rivalScore;
        this.buttonBackgroundResId = bgRes;
        this.buttonTextResId = textRes;
        this.replayEnabled = enabled;

        hasData = true;
    }

    /**
     * The age and sex badge appears only when age > 0, sex >= 0 and the current account is not an
     * anchor; for example age 20 and sex 1 shows the male background and icon. Age 0 hides the
     * badge, and a sex other than 0 or 1 with a positive age keeps the badge with its layout
     * default background.
     */
    private void bindPlayer(View view, GameMatchConstants.User user, int red) {
        SimpleDraweeView avatar = view.findViewById(R.id.avatar);
        avatar.setImageURI(user.avatarUrl);
        boolean isAnchor = AccountManager.getInstance().getCurrentAccount().isAnchor();

        if (user.age > 0 && user.sex >= 0 && !isAnchor) {
            // load sex & age
            TextView text = view.findViewById(R.id.age);
            text.setText(String.valueOf(user.age));

            if (user.sex == 1) {
                view.findViewById(R.id.info).setBackgroundResource(R.drawable.bg_game_match_male);
                ((ImageView) view.findViewById(R.id.sex)).setImageResource(R.drawable.ic_game_male);
            } else if (user.sex == 0) {
                view.findViewById(R.id.info).setBackgroundResource(R.drawable.bg_game_match_female);
                ((ImageView) view.findViewById(R.id.sex)).setImageResource(R.drawable.ic_game_female);
            }
        } else {
            view.findViewById(R.id.info).setVisibility(View.GONE);
        }

        view.findViewById(R.id.circle).setVisibility(View.VISIBLE);
        // SRC_IN keeps the alpha shape of the circle background and replaces its color with the
        // given one.
        PorterDuffColorFilter mCurrentCircleColorFilter = new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN);

        view.findViewById(R.id.circle).getBackground().setColorFilter(mCurrentCircleColorFilter);
        ((TextView) view.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) view.findViewById(R.id.name)).setText(user.nickname);
        ((TextView) view.findViewById(R.id.location)).setTextColor(0xFF999999);
        ((TextView) view.findViewById(R.id.location)).setText(user.area);
    }

    /**
     * Static and taking the dialog explicitly because the closure's run method calls it with the
     * instance it stored.
     */
    static final View inflateView(GameResultDialog dlg, LayoutInflater inflater, ViewGroup container) {
        dlg.contentView = inflater.inflate(R.layout.dialog_game_match_result, container, false);

        dlg.resultImage = dlg.contentView.findViewById(R.id.game_result_iv);
        dlg.resultText = dlg.contentView.findViewById(R.id.result_tv);

        dlg.radialView = dlg.contentView.findViewById(R.id.radial_view);
        dlg.replayButton = dlg.contentView.findViewById(R.id.replay);

        dlg.ownScoreView = dlg.contentView.findViewById(R.id.own_score);
        dlg.vsScoreView = dlg.contentView.findViewById(R.id.vs_score);

        dlg.replayButton.setOnClickListener(dlg.clickListener);
        dlg.contentView.findViewById(R.id.leaderboard).setOnClickListener(dlg.clickListener);
        dlg.contentView.findViewById(R.id.close_result_dialog).setOnClickListener(dlg.clickListener);

        // Both branches set the same text and background; they differ only in the enabled state,
        // and replayEnabled is cleared after it is used.
        if (dlg.hasData) {
            if (dlg.replayEnabled) {
                dlg.replayButton.setText(dlg.buttonTextResId);
                dlg.replayButton.setBackgroundResource(dlg.buttonBackgroundResId);
                dlg.replayButton.setEnabled(true);
                dlg.replayEnabled = false;
            } else {
                dlg.replayButton.setText(dlg.buttonTextResId);
                dlg.replayButton.setBackgroundResource(dlg.buttonBackgroundResId);
                dlg.replayButton.setEnabled(false);
            }
        }

        // result type -1, 0, 1 maps to win, tie, fail
        dlg.resultText.setText(titleResIds[dlg.resultType + 1]);
        // Only a fail (1) gets resultColors[0] and RadialView.colors[0]; win and tie share index
        // 1.
        dlg.resultText.setTextColor(dlg.resultType == 1 ? resultColors[0] : resultColors[1]);
        dlg.resultImage.setImageResource(resultImageResIds[dlg.resultType + 1]);
        dlg.radialView.setRadialColor(dlg.resultType == 1 ? RadialView.colors[0] : RadialView.colors[1]);

        // score
        if (AccountManager.getInstance().getCurrentAccount().userId.equals(dlg.matchResult.firstUser.userId)) {
            // own is first user
            dlg.ownScoreView.setText(String.valueOf(dlg.ownScore));
            dlg.vsScoreView.setText(String.valueOf(dlg.rivalScore));
        } else {
            // The score views follow the first and second user slots, not the viewer: with
            // ownScore 3, rivalScore 5 and the current user second, own_score shows 5 and vs_score
            // shows 3.
            dlg.vsScoreView.setText(String.valueOf(dlg.ownScore));
            dlg.ownScoreView.setText(String.valueOf(dlg.rivalScore));
        }

        // The own slot always shows firstUser and the rival slot secondUser, matching how the
        // scores are placed above; each slot has a fixed circle color.
        dlg.bindPlayer(dlg.contentView.findViewById(R.id.own), dlg.matchResult.firstUser, 0xFF009EFF);
        dlg.bindPlayer(dlg.contentView.findViewById(R.id.rival), dlg.matchResult.secondUser, 0xFFFF4EFF);

        return dlg.contentView;
    }

    /**
     * Describes the onCreateView method signature for the join point that is passed to
     * FragmentAspectj.
     */
    private static final JoinPoint.StaticPart onCreateViewPart;

    static {
        Factory factory = new Factory("GameResultDialog.java", GameResultDialog.class);
        onCreateViewPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView",
                "com.cmcm.game.match.GameResultDialog", "android.view.LayoutInflater:android.view" +
                        ".ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "",
                "android.view.View"), 104);
    }

    /**
     * The closure state array holds this, inflater, container, savedInstanceState and the join
     * point, in that order; the around method's return value is the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod((new CreateViewAroundClosure(new Object[]{this,
                    inflater, container, savedInstanceState, Factory.makeJP(onCreateViewPart, this,
                    this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint()));
        } catch (Throwable throwable) {
            // rethrow always throws, so checked exceptions from the aspect pass through without
            // being declared; the throw keyword here only satisfies the method's return rule.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses go to the host activity rather than only dismissing the dialog.
        MemoryDialog dialog = new MemoryDialog(getActivity(), R.style.recordShareDialog) {
            @Override
            public final void onBackPressed() {
                GameResultDialog.this.getActivity().onBackPressed();
            }
        };
        dialog.markDismissed();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width set here is later replaced by setLayout in onActivityCreated.
            layoutParams.width = DimenUtils.getScreenWidth();
            window.setAttributes(layoutParams);
            window.getDecorView().setPaddingRelative(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(R.style.bonus_dialog_anim);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting both dimensions to -1 (MATCH_PARENT) makes the window fill the screen;
        // getDialog() must be non-null here.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(-1, -1);
    }

    /**
     * Does nothing before the view is inflated, and never changes the enabled state.
     */
    public final void updateReplayButton(int btnTxtRes, int bgRes) {
        if (replayButton != null) {
            replayButton.setText(btnTxtRes);
            replayButton.setBackgroundResource(bgRes);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    interface FallbackCallback {
        void onFallback();
    }

    /**
     * When null, failures in show pass silently.
     */
    FallbackCallback listener;

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        /**
         * The args parameter is ignored; the state array from the constructor is used, with
         * indices 0 to 2 matching the order built in onCreateView.
         */
        @Override
        public final Object run(Object[] args) {
            args = this.state;
            return GameResultDialog.inflateView((GameResultDialog) args[0], (LayoutInflater) args[1], (ViewGroup)
                    args[2]);
        }
    }
}
