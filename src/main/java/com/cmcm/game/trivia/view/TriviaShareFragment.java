/*
 * Shows the trivia share page for the user's invite code and life count, and lets the user share
 * it, bind someone else's invite code or buy extra lives. newInstance stores its inputs both in
 * fields and in the arguments Bundle. onViewCreated reloads every field from that Bundle, so the
 * Bundle values are the ones shown. The caller must assign the public triviaConfig before the view
 * is created, because it decides whether buying is offered and what every report sends. Clicks are
 * routed through onClick, and purchase steps come back through the OnTriviaBuyCallback methods.
 * Life-count changes arrive as EventBus events between onViewCreated and onDestroy.
 */
package com.cmcm.game.trivia.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.LocaleUtil;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.controller.TriviaDataReport;
import com.cmcm.game.trivia.controller.TriviaGameController;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.trivia.data.TriviaBuyConfigBo;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.message.TriviaGameUserInviteCodeMessage;
import com.cmcm.game.trivia.message.TriviaUserInviteContent;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.view.ServerFrescoImage;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class TriviaShareFragment extends BaseFra implements View.OnClickListener, TriviaConfigureController.OnTriviaBuyCallback {

    /**
     * Static join-point descriptors built once in the static block; onCreateView and onClick pass
     * them to Factory.makeJP on each call.
     */
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_POINT;
    private static final JoinPoint.StaticPart ON_CLICK_POINT;

    private View rootView;
    private String shareUrl = "";
    private String shareTxt = "";
    private String sharePic = "";
    String shareCode = "";
    private String shareMoney = "";
    /**
     * Both times are in seconds; onViewCreated multiplies them by 1000 before building Date
     * objects.
     */
    private long shareTime = 0;
    private long shareServer = 0;

    private TextView shareCodeText;
    private TextView describeText;// 问答的描述
    private TextView timeText;//时间差  3小时前
    private EditText inviteCodeInput;
    private ServerFrescoImage topBackground;

    private ShareDialogFragment shareDialog;
    private TriviaBuyLifeDialog buyLifeDialog;
    TriviaBuyConfigDialog buyConfigDialog;

    private View backButton;//关闭
    private View inviteCodeLayout;
    private View boundButton;//绑定
    private View shareButton;//分享

    private TextView lifeAddText;
    private TextView buyLifeText;//购买生命

    /**
     * Lives the user currently holds; it is replaced when a TriviaUserInviteContent event arrives.
     */
    private int lifeCount = 0;//原有的生命数
    /**
     * Must be set by the caller. While it is null, canBuyLife is false, getGameId returns "0" and
     * isTrialMode is false.
     */
    public TriviaConfigureBo triviaConfig;
    private TriviaShareFrCallBack shareCallBack = null;
    /**
     * Passed to ShareDialogFragment.newInstance when the share dialog is first built.
     */
    private int shareScene;

    public TriviaLiveController triviaLiveController;

    static {
        // Each descriptor records the method signature that FragmentAspectj and
        // ViewOnClickListenerAspectj receive through the JoinPoint.
        Factory factory = new Factory("TriviaShareFragment.java", TriviaShareFragment.class);
        ON_CREATE_VIEW_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.game.trivia.view.TriviaShareFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 130);
        ON_CLICK_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.game.trivia.view.TriviaShareFragment", "android.view.View", "view",
                        "", "void"), 244);
    }


    /**
     * The arguments Bundle is what onViewCreated reads back, so a value missing from it ends up
     * null or zero even if the field was set here.
     */
    public static TriviaShareFragment newInstance(String link_url, String title,
                                                  String img_url, String inviteCode,
                                                  String money, long nowAt,
                                                  int current_life, int scense, TriviaShareFrCallBack callback) {
        TriviaShareFragment fra = new TriviaShareFragment();
        fra.shareUrl = link_url;
        fra.shareTxt = title;
        fra.sharePic = title;
        fra.shareCode = inviteCode;
        fra.shareMoney = money;
        fra.shareTime = 0;
        fra.shareServer = nowAt;
        fra.lifeCount = current_life;

        fra.shareCallBack = callback;
        fra.shareScene = scense;

        Bundle args = new Bundle();
        args.putString("share_url", link_url);
        args.putString("share_txt", title);
        args.putString("share_pic", img_url);
        args.putString("share_code", inviteCode);
        args.putString("share_money", money);
        args.putLong("share_time", 0L);
        args.putLong("share_server", nowAt);
        args.putInt("share_life", current_life);
        args.putInt("share_scense", scense);

        fra.setArguments(args);

        return fra;
    }

    /**
     * Caches the inflated tree in rootView, so a later onCreateView returns the same views instead
     * of inflating again. It passes attach=false because the fragment manager adds the view to the
     * container itself.
     */
    static final View inflateView(TriviaShareFragment fragment, LayoutInflater inflater, ViewGroup container) {
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fra_trivia_share, container, false);
        }
        return fragment.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Wraps the real work in a closure so FragmentAspectj can run around it. The closure
        // unpacks the same array built here and calls inflateView.
        try {
            JoinPoint point = Factory.makeJP(ON_CREATE_VIEW_POINT, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] closureArgs = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new OnCreateViewAroundClosure(closureArgs).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            // Rethrows whatever the aspect call throws without wrapping it, including checked
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shareCodeText = (TextView) rootView.findViewById(R.id.share_show_code);

        backButton = rootView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        // The root also gets this listener, so taps on the background are consumed. Its id matches
        // no case, so they fall through to the default branch and do nothing.
        rootView.setOnClickListener(this);

        describeText = (TextView) rootView.findViewById(R.id.trivia_describe);
        timeText = (TextView) rootView.findViewById(R.id.trivia_time);

        shareButton = rootView.findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);

        inviteCodeLayout = rootView.findViewById(R.id.trivia_invitate_code_ll);
        inviteCodeInput = (EditText) rootView.findViewById(R.id.doll_code);

        boundButton = rootView.findViewById(R.id.doll_bound);
        boundButton.setOnClickListener(this);

        lifeAddText = (TextView) rootView.findViewById(R.id.life_add_tv);

        topBackground = (ServerFrescoImage) rootView.findViewById(R.id.trivia_top_bg);

        buyLifeText = (TextView) rootView.findViewById(R.id.tv_buy_life);
        buyLifeText.setOnClickListener(this);

        // The isRegistered check matters because onViewCreated can run again for the same
        // instance; registering twice would make EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle args = getArguments();
        if (args != null) {
            shareUrl = args.getString("share_url");
            shareTxt = args.getString("share_txt");
            sharePic = args.getString("share_pic");
            shareCode = args.getString("share_code");
            shareMoney = args.getString("share_money");
            shareTime = args.getLong("share_time");
            shareServer = args.getLong("share_server");
            lifeCount = args.getInt("share_life");

            shareScene = args.getInt("share_scense");
        }

        shareCodeText.setText(shareCode + "");
        describeText.setText(shareMoney);

        final long shareTime1 = shareTime * 1000;
        Date mDataTime = new Date(shareTime1);
        // The formatted text is only used when the first branch below is taken.
        String shareTimeMsg = DateUtil.formatTriviaEntranceTime(mDataTime, new Date(shareServer * 1000));

        // The time label is shown only when shareTime is positive and the condition holds.
        // Otherwise it is blank, or "-" when there is no share text.
        if (shareTime1 > 0 && shareServer <= shareTime1) {
            timeText.setText(String.valueOf(shareTimeMsg));
        } else {
            timeText.setText("");
            if (TextUtils.isEmpty(shareTxt)) {
                timeText.setText("-");
            }
        }

        lifeAddText.setText(getLifeText(lifeCount));

        // With buying available the button reads as purchase and a separate share button appears.
        // Without it, the same button reads as share and onClick sends it to showShareDialog.
        if (canBuyLife()) {
            buyLifeText.setText(R.string.trivia_cos_purchase);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            buyLifeText.setText(R.string.trivia_cos_share);
            shareButton.setVisibility(View.GONE);
        }


        if (LocaleUtil.getLocale().getCountry().equals("TW")) {
            topBackground.loadWithRetry("trivia_personal_bg_tw.png", 3);
        }
        // Reports that the page was shown, using button type 0.
        reportButtonClick(0);
    }

    /**
     * Buying is offered only when a config is present and it says the money unit is shown.
     */
    private boolean canBuyLife() {
        if (triviaConfig != null) {
            return triviaConfig.isMoneyUnitShown();
        }
        return false;
    }

    /**
     * Reads the string through the application context, so it works even while the fragment is
     * detached.
     */
    private static String getLifeText(int lifecount) {
        return ApplicationDelegate.getContext().getString(R.string.trivia_cos_my_life_chance, String.valueOf(lifecount));
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_POINT, this, this, v);
            try {
                // The try/finally makes sure the click aspect still receives the join point when a
                // case throws.
                int vId = v.getId();

                switch (vId) {
                    case R.id.back_btn: {
                        hideKeyboard();
                        // The close button does not remove the fragment itself; the callback's
                        // onShare is expected to handle that.
                        if (shareCallBack != null) {
                            shareCallBack.onShare();
                        }
                        break;
                    }
                    case R.id.doll_bound: {
                        hideKeyboard();
                        // An empty code sends nothing and shows no message.
                        String inviteCode = inviteCodeInput.getText().toString();

                        if (!TextUtils.isEmpty(inviteCode)) {

                            TriviaGameUserInviteCodeMessage inviteCodeMsg = new TriviaGameUserInviteCodeMessage(inviteCode, new AsyncActionCallback() {
                                @Override
                                public void onResult(final int errorCode, final Object result) {

                                    // The result is handled on mainHandler rather than on whatever
                                    // thread the callback runs on, because the result shows
                                    // toasts.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success needs both code 1 and a non-null result.
                                            // Codes 101 to 103 each map to their own message, and
                                            // any other code gets the generic failure text.
                                            if (errorCode == 1 && result != null) {
                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back1, Toast.LENGTH_SHORT);

                                                // The success report sends this page's own
                                                // shareCode, not the code the user typed.
                                                TriviaDataReport.reportInvitationCode(triviaConfig, shareCode);
                                            } else if (errorCode == 101) {
                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back3, Toast.LENGTH_SHORT);
                                            } else if (errorCode == 102) {
                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back4, Toast.LENGTH_SHORT);
                                            } else if (errorCode == 103) {
                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back5, Toast.LENGTH_SHORT);
                                            } else {
                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back2, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    });
                                }
                            });
                            HttpManager.getInstance();
                            HttpManager.send(inviteCodeMsg);
                        }
                        break;

                    }
                    case R.id.tv_buy_life: {
                        if (canBuyLife()) {
                            // The dismiss listener clears the field, so onBuyResult only dismisses
                            // a dialog that is still open.
                            buyConfigDialog = TriviaBuyConfigDialog.bindDialogManager(activity);
                            // Registers this fragment as the target for the purchase callbacks
                            // (onItemSelected, onBuyFinish, onBuyResult and the others).
                            buyConfigDialog.buyCallback = this;
                            buyConfigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    buyConfigDialog = null;
                                }
                            });
                            // Action "0" marks opening the buy list; the other purchase steps
                            // report "1" to "3", and list items report 4 and up.
                            String actionType = "0";
                            TriviaDataReport.reportLiveShow(getGameId(), "4", "2",
                                    isTrialMode() ? "2" : "1",
                                    actionType);
                        } else {
                            showShareDialog();
                        }
                        break;
                    }
                    case R.id.tv_share: {
                        showShareDialog();
                        TriviaDataReport.reportLiveShow(getGameId(), "5", "2",
                                isTrialMode() ? "2" : "1",
                                "0");
                        hideKeyboard();
                        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("", shareCode));
                        ToastUtils.show(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getContext().getString(R.string.clipped), Toast.LENGTH_SHORT);
                        // Button type 17 marks a share tap, as opposed to the 0 sent when the page
                        // is shown.
                        reportButtonClick(17);
                        break;
                    }
                    default:
                        break;
                }
            } finally {
                // Runs after every click branch, including the default one.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }


    /**
     * Reuses one ShareDialogFragment across calls. The first check stops a second show while the
     * dialog is still attached, and the second check skips everything while the fragment is
     * detached.
     */
    private void showShareDialog() {
        if ((shareDialog != null && shareDialog.isAdded())) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = ShareDialogFragment.newInstance(533, null, shareScene, 8);
        }
        VideoDataInfo videoInfo = new VideoDataInfo("");

        // With no share text, the title is built from the prize money. An empty value or "0" is
        // replaced by "----", so shareMoney "0" produces a title containing "----".
        if (TextUtils.isEmpty(shareTxt)) {
            String tempMoney = shareMoney;
            if (!TextUtils.isEmpty(tempMoney) && !TextUtils.equals("0", shareMoney)) {
                tempMoney = shareMoney;
            } else {
                tempMoney = "----";
            }

            // Remote text from the cloud config wins, and the string resource is only used when
            // that text is empty.
            String shareRemoteTxt = CloudConfigDefine.getLiveTriviaShareText(tempMoney);
            String titleTxt;
            if (!TextUtils.isEmpty(shareRemoteTxt)) {
                titleTxt = shareRemoteTxt;
            } else {
                titleTxt = ApplicationDelegate.getContext().getString(R.string.trivia_live_share_txt1, tempMoney);
            }
            videoInfo.infoProxy.access_title(titleTxt, 2);
        } else {
            videoInfo.infoProxy.access_title(shareTxt, 2);
        }

        if (!TextUtils.isEmpty(sharePic)) {
            videoInfo.infoProxy.access_videocapture(sharePic, 2);
        }
        videoInfo.infoProxy.access_shareurl(shareUrl, 2);

        if (triviaConfig != null) {
            if (!TextUtils.isEmpty(triviaConfig.userId)) {
                videoInfo.infoProxy.access_userid(triviaConfig.userId, 2);
            }
        }

        // The proxy setters only stage values; refreshFromProxy applies them to videoInfo before
        // it is handed to the dialog.
        videoInfo.refreshFromProxy();
        shareDialog.videoInfo = videoInfo;
        shareDialog.reportScene = 532;


        // This is checked again because the dialog may already have been attached by the time the
        // earlier checks ran.
        if (!shareDialog.isAdded()) {
            shareDialog.show(getChildFragmentManager(), "ShareDialog");
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share dialog only while it holds a live Dialog;
        // otherwise the result is dropped.
        if (shareDialog != null && shareDialog.getDialog() != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * By EventBus naming rules this runs on the main thread for each posted
     * TriviaUserInviteContent, and only while the fragment is registered.
     */
    public void onEventMainThread(TriviaUserInviteContent inviteContent) {
        new StringBuilder("onEventMainThread TriviaUserInviteContent--").append(inviteContent);
        if (null != inviteContent) {
            lifeCount = inviteContent.getCurrent_life();
            // The label may not exist yet if an event arrives before onViewCreated; lifeCount is
            // still updated and is shown once the label exists.
            if (lifeAddText != null) {
                lifeAddText.setText(getLifeText(lifeCount));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than onDestroyView, so events can still update lifeCount
        // while the view is torn down and recreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        triviaLiveController = null;
    }

    /**
     * Requires the fragment to be attached to an activity, because both getActivity calls are
     * dereferenced directly.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().peekDecorView().getWindowToken(), 0);
    }

    @Override
    public final void onItemSelected(TriviaBuyConfigBo.TriviaBuyConfigItem item, int index) {
        // The dialog opens only while the activity is alive, but the report below is always sent.
        if (isActivityAlive()) {
            buyLifeDialog = TriviaBuyLifeDialog.bindDialogManager(activity);
            buyLifeDialog.setItem(this, item, index);
            buyLifeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buyLifeDialog = null;
                }
            });
        }

        // Turns the zero-based item index into an action code that starts at 4. Index 0 gives "4"
        // and index 2 gives "6", which keeps clear of codes 0 to 3 used by the other purchase
        // steps.
        String actionType = "" + (3 + (index + 1));
        TriviaDataReport.reportLiveShow(getGameId(), "4", "2",
                isTrialMode() ? "2" : "1",
                actionType);
    }

    @Override
    public final void onBuyFinish() {
        String actionType = "1";
        TriviaDataReport.reportLiveShow(getGameId(), "4", "2",
                isTrialMode() ? "2" : "1",
                actionType);
    }

    @Override
    public final void onBuyResult(int liveCount, double money) {
        // Closes the buy list after a purchase; the reference is already null if that dialog was
        // dismissed earlier.
        if (buyConfigDialog != null) {
            buyConfigDialog.dismiss();
        }

        // Only when moneyUnit is 1 does the balance shown on the game screen change. The chain of
        // checks updates it only if the controller, the game and the game fragment's label all
        // exist.
        boolean needUpdateMoneyText = triviaConfig != null && triviaConfig.moneyUnit == 1;
        if (needUpdateMoneyText) {
            //COS 余额发生变化
            if (triviaLiveController != null) {
                // Shows the new balance as "COS " plus the number, so a balance of 12.5 becomes
                // "COS 12.5".
                final String text = "COS " + money;
                if (triviaLiveController.game != null) {
                    TriviaGameController gameController = triviaLiveController.game;
                    if (gameController.gameFragment != null) {
                        TriviaGameFragment gameFragment = gameController.gameFragment;
                        if (gameFragment.moneyText != null) {
                            gameFragment.moneyText.setText(text);
                        }
                    }
                }
            }
        }

        //弹出购买成功提示
        String hint = ApplicationDelegate.getContext().getString(R.string.trivia_cos_toast_pay_success, String.valueOf(liveCount));
        CustomToast.showText(activity, hint, 3000);

        String actionType = "2";//购买成功
        TriviaDataReport.reportLiveShow(getGameId(), "4", "2",
                isTrialMode() ? "2" : "1",
                actionType);
    }

    @Override
    public final void onBuyStart() {
        // Shows the buy-error message, and unlike the other steps it sends no report.
        CustomToast.showTextRes(activity, R.string.trivia_cos_toast_buy_error, 3000);
    }

    @Override
    public final void onBuyCancel() {
        CustomToast.showTextRes(activity, R.string.trivia_cos_toast_coc_no_enough, 3000);

        String actionType = "3";//余额不足
        TriviaDataReport.reportLiveShow(getGameId(), "4", "2",
                isTrialMode() ? "2" : "1",
                actionType);
    }

    private String getGameId() {
        String gameId = "0";
        // Falls back to "0" when there is no config or its videoId is empty.
        if (triviaConfig != null && !TextUtils.isEmpty(triviaConfig.videoId)) {
            gameId = triviaConfig.videoId;
        }
        return gameId;
    }

    /**
     * Trial mode means moneyUnit is 0. Reports send "2" in trial mode and "1" otherwise, including
     * when there is no config.
     */
    private boolean isTrialMode() {
        return triviaConfig != null && triviaConfig.moneyUnit == 0;
    }

    /**
     * Sends one tracer event with fixed page fields and empty lives, live id and second user id;
     * only the button type changes between calls.
     */
    private static void reportButtonClick(int buttonType) {
        BaseTracer tracer = new DualTracerImpl("kewl_trivia_hl")
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("source", 1);
        tracer.put("page", 3);
        tracer.put("logs", 2);
        tracer.put("button", buttonType);
        tracer.putString("lifes", "").putString("liveid2", "").putString("userid3", "").report();
    }

    // 抛出受检异常而无需声明
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave the method without a throws
        // clause. The declared return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    public static class OnCreateViewAroundClosure extends AroundClosure {
        public OnCreateViewAroundClosure(Object[] objects) {
            super(objects);
        }

        @Override
        public Object run(Object[] args) {
            // The state array is in the order onCreateView built it: fragment, inflater,
            // container, bundle and join point. Only the first three are used here.
            Object[] objArr = this.state;
            TriviaShareFragment triviaShareFragment = (TriviaShareFragment) objArr[0];
            LayoutInflater layoutInflater = (LayoutInflater) objArr[1];
            ViewGroup viewGroup = (ViewGroup) objArr[2];
            return TriviaShareFragment.inflateView(triviaShareFragment, layoutInflater, viewGroup);
        }
    }
}
