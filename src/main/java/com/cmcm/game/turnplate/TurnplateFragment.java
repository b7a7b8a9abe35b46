/*
 * Runs a prize-wheel screen with two plates: it inflates the layout once, binds the TurnplateBo
 * that plateType selects from TurnPlateData, and lets the user spin once or ten times. Network
 * callbacks from TurnplatePresenter become messages on messageHandler (what 11 for plate data, 12
 * for spin results, 13 and 14 to hide hints), so the view work runs on that handler's looper
 * thread. A spin result updates the shared plateBo, works out how many slots the WheelView must
 * move for each won gift, starts the spin, sends reports and posts the anchor gift to the chat
 * through EventBus. sendCount is nonzero while a spin is pending, and requestSpin refuses to start
 * another until it is cleared.
 */
package com.cmcm.game.turnplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.turnplate.data.TurnPlateData;
import com.cmcm.game.turnplate.data.TurnplateBo;
import com.cmcm.game.turnplate.data.TurnplateResultBo;
import com.cmcm.game.turnplate.msg.GetLastGiftMessage;
import com.cmcm.game.turnplate.view.SemicircleProgressView;
import com.cmcm.game.turnplate.view.TurnplateFailedDialog;
import com.cmcm.game.turnplate.view.TurnplateFailedDialogCloseClickListener;
import com.cmcm.game.turnplate.view.TurnplateFailedDialogResultClickListener;
import com.cmcm.game.turnplate.view.TurnplateFailedDialogDismissListener;
import com.cmcm.game.turnplate.view.TurnplateFailedDialogCancelListener;
import com.cmcm.game.turnplate.view.TurnplateInformAdapter;
import com.cmcm.game.turnplate.view.WheelView;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.money.util.Gift;
import com.calvatra.immsgmodel.GiftMsgContent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TurnplateFragment extends BaseFra implements View.OnClickListener {
    /**
     * Whole plate response, with plates indexed by plateType; it is replaced when message 11
     * succeeds and is then also stored in PlateDataManager.
     */
    public TurnPlateData plateData;
    /**
     * Plate currently shown, taken as plateData.plates.get(plateType); spin results overwrite its
     * fire value, voucher count and prices in place.
     */
    public TurnplateBo plateBo;
    /**
     * Host callback; it can be null and is set to null in onDestroy, so most uses check it first.
     */
    public OnTurnPlateCallBack callBack;
    VideoDataInfo videoInfo;
    View playLayout;
    View giftLayout;
    PlateResultFragment resultFragment;
    View bgTenFlash;
    ObjectAnimator bgTenFlashAnimator;
    ObjectAnimator rotationAnimator;
    AnimatorSet scaleSet;
    ObjectAnimator scaleXAnimator;
    ObjectAnimator scaleYAnimator;
    private FrameLayout playOneLayout;
    private AnimatorSet flipSet;
    private AnimatorSet switchSet;
    private View playFirstView;
    private View playNormalLayout;
    private ImageView sendGift1Image;
    private ImageView sendGift10Image;
    View diamondFlashView;
    TurnplateFailedDialog failedDialog;
    private View topLayout;
    private FrameLayout playTenLayout;
    private LinearLayout historyLayout;
    private LinearLayout rankLayout;
    private ImageView introduceImage;
    private TextView playTenCountText;
    private TextView playOneCountText;
    private TextView fullHintText;
    private TextView firstHintText;
    /**
     * Ten gift image slots filled from giftImageIds in onCreateView; the array length must match
     * the id array, or the loop there overruns.
     */
    LowMemImageView[] giftImages = new LowMemImageView[10];
    LowMemImageView[] giftBgs = new LowMemImageView[10];
    public TextView coinText;
    private View skipLayout;
    private View loadingLayout;
    private View switchLayout;
    private WheelView wheelView;
    private View rootView;
    public TextView progressText;
    private LowMemImageView pointerImage;
    private LowMemImageView switchImage;
    private LowMemImageView diamondAnimImage;
    private TextView switchText;
    private View wheelLayout;
    private TurnplateInformAdapter informAdapter;
    private TextView playOneText;
    private TextView playTenText;

    /**
     * Only resetSendState writes it here.
     */
    int sendState = 0;
    TurnplateResultBo resultBo;
    /**
     * Time of the last accepted skip click; CommonsSDK.isRecentTime uses it to drop repeated taps.
     */
    private long lastClickTime;
    /**
     * Draw count of the pending spin (1 or 10) and 0 when idle; isSpinning and the guard in
     * requestSpin read it, so it must be cleared before another spin can start.
     */
    int sendCount = 0;
    private AdapterViewFlipper msgFlipper;

    private ObjectAnimator flipOutAnimator;
    private ObjectAnimator flipInAnimator;
    private ObjectAnimator switchRotateAnimator;
    ObjectAnimator sweepAnimator;

    /**
     * Read from the "from" argument; 0 and 1 choose the first-day hint, while 3 and 4 pick
     * plateType 0 and 1 once in bindPlate and are then reset to 0.
     */
    private int sourceType = 0;
    /**
     * Either 0 or 1, used as the index into every two-entry resource array below; after a
     * successful spin it is saved through TurnplatePresenter.savePlateType.
     */
    public int plateType = TurnplatePresenter.getPlateType();
    /**
     * 1 for a single draw and 2 for ten draws; it is passed to every report call.
     */
    int playMode = 0;

    /**
     * payCount, plateStatus and luckyProgress are captured in requestSpin so that the reports in
     * the result handler use values from the moment of the request.
     */
    private int payCount = 0;
    private int plateStatus = 0;
    private int luckyProgress = 0;
    /**
     * Number of gifts on the bound plate, set in bindPlate; the slot arithmetic in message 12
     * takes it as the wheel size.
     */
    private int slotCount = 0;
    public SemicircleProgressView progressView;
    /**
     * True from a switch click until clearSwitching runs; it stops a second switch from starting
     * during the flip.
     */
    boolean switching = false;
    public boolean dialogShowing = false;
    /**
     * True between onSaveInstanceState and the next onStart, onResume or onActivityResult; while
     * it is set the result fragment is neither shown nor dismissed.
     */
    protected boolean stateSaved = false;

    /**
     * Same order as giftBgIds, so index i pairs an image with its background.
     */
    private int[] giftImageIds = {R.id.img_gift_1, R.id.img_gift_2, R.id.img_gift_3,
            R.id.img_gift_4, R.id.img_gift_5, R.id.img_gift_6, R.id.img_gift_7,
            R.id.img_gift_8, R.id.img_gift_9, R.id.img_gift_10};

    private int[] giftBgIds = {R.id.bg_gift_1, R.id.bg_gift_2, R.id.bg_gift_3,
            R.id.bg_gift_4, R.id.bg_gift_5, R.id.bg_gift_6, R.id.bg_gift_7,
            R.id.bg_gift_8, R.id.bg_gift_9, R.id.bg_gift_10};

    /**
     * Every plate* array below has one entry per plateType; indexing with 1 - plateType gives the
     * other plate, which the switch button shows.
     */
    private int[] plateNameIds = {R.string.plate_normal, R.string.plate_diamond};
    private int[] plateIconIds = {R.drawable.icon_plate_normal, R.drawable.icon_plate_diamond};
    private int[] plateColorIds = {R.color.chat_msg_color, R.color.color_plate_txt_normal};
    private int[] plateBgOneIds = {R.drawable.bg_turnplate_one, R.drawable.bg_turnplate_one_diamond};
    private int[] plateBgTenIds = {R.drawable.bg_turnplate_ten, R.drawable.bg_turnplate_ten_diamond};
    private int[] pointerIds = {R.drawable.icon_pointer_turnplate, R.drawable.icon_pointer_diamond};
    private int[] giftFreeIds = {R.drawable.icon_gift_free_plate, R.drawable.icon_plate_diamond};

    /**
     * Receives the forwarded network results and the delayed hint-hiding messages; onDestroy
     * clears it.
     */
    private Handler messageHandler = new Handler() {
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Plate data loaded: the spinner always stops first, whatever the outcome.
                case 11:
                    showLoading(false);
                    // Only arg1 1 with a TurnPlateData object rebinds the plate; arg1 5 shows the
                    // cancel toast and any other value shows the network toast.
                    if (message.arg1 == 1 && message.obj != null && (message.obj instanceof TurnPlateData)) {
                        plateData = (TurnPlateData) message.obj;
                        bindPlate();
                        refreshView();
                        PlateDataManager.getInstance().turnPlateData = plateData;
                        return;
                    } else if (message.arg1 == 5) {
                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.turnplate_cancel, 0);
                        return;
                    } else {
                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.network_unstable, 0);
                        return;
                    }
                case 12:
                    // Spin result: the plate's score, voucher count and gold are updated before
                    // any spin slot is worked out.
                    if (message.arg1 == 1 && message.obj != null && (message.obj instanceof TurnplateResultBo)) {
                        resultBo = (TurnplateResultBo) message.obj;
                        plateBo.myFireValue = resultBo.score;
                        plateBo.vouchNumber = resultBo.voucherNumber;
                        AccountManager.getInstance().updateGold(resultBo.gold);
                        // Holds one slot count per won gift, in the same order as
                        // resultBo.gifts.
                        int[] intArray = new int[resultBo.gifts.size()];
                        // A price of 0 in the result keeps the old price instead of clearing it.
                        if (resultBo.priceOne != 0) {
                            plateBo.oneDrawPrice = resultBo.priceOne;
                        }
                        if (resultBo.priceTen != 0) {
                            plateBo.tenDrawPrice = resultBo.priceTen;
                        }

                        if (callBack != null) {
                            callBack.onPlateUpdated(plateBo, plateType);
                        }

                        // Redraws prices and swaps the voucher view from the new vouchNumber.
                        updateCounts();

                        // pos follows where the wheel will rest after each queued spin, so every
                        // later gift is measured from the stop before it.
                        int pos = wheelView.getPos();
                        for (int i = 0; i < resultBo.gifts.size(); i++) {
                            // Matches by equals against the plate's gift list; a miss (-1) is only
                            // logged and still enters the slot arithmetic.
                            int indexOf = plateBo.gifts.indexOf(resultBo.gifts.get(i));
                            if (indexOf == -1) {
                                LogHelper.d("turnplate", "wrong hash="
                                        + plateBo.hash + " info=" + resultBo.gifts.get(i).toString()
                                        + " uid=" + AccountManager.getInstance().getUserId() + " vid="
                                        + videoInfo.vid);
                            }
                            // slots to move so the wheel stops on the won gift, with one or two extra turns
                            int slots = pos - indexOf + ((int) (2.0 * Math.random()) + 1) * slotCount;
                            // Worked case: slotCount 8, pos 2, indexOf 5, one extra turn gives
                            // 2-5+8=5, which is under 6 and so becomes 13; with type 1 it is under
                            // 16 and becomes 37.
                            if (slots < 6) slots += slotCount;
                            // When resultBo.type is 1, a move under 16 slots gets three more
                            // full turns.
                            if (slots < 16 && resultBo.type == 1) slots += slotCount * 3;
                            // Continuing the case: (2-37+8000)%8 = 5, the won gift's index; the
                            // +8000 keeps the dividend positive so % yields a valid slot.
                            pos = (pos - slots + 8000) % slotCount;
                            intArray[i] = slots;

                            // Any gift whose id is not "-3" clears allFailed; the flag is never
                            // set back to true here.
                            if (!resultBo.gifts.get(i).giftId.equals("-3"))
                                resultBo.allFailed = false;
                        }

                        // One gift spins alone. Several gifts hand the whole slot array to the
                        // wheel, but only if it is not already spinning, and they switch the panel
                        // to the gift list with the skip button.
                        if (intArray.length == 1) {
                            wheelView.spin(intArray[0], null, 0);
                        } else {
                            WheelView wheelSpin = wheelView;
                            if (!wheelSpin.spinning && intArray.length > 1) {
                                wheelSpin.spin(intArray[0], intArray, 0);
                            }

                            playLayout.setVisibility(View.GONE);
                            giftLayout.setVisibility(View.VISIBLE);
                            skipLayout.setVisibility(View.VISIBLE);
                        }

                        // The toast follows the requested draw count: 10 uses the ten-draw text
                        // and anything else the single-draw text.
                        if (sendCount == 10) {
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.plate_send_10, 0);
                        } else {
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.plate_send_1, 0);
                        }

                        // Both reports send the request-time payCount, plateStatus and
                        // luckyProgress captured in requestSpin.
                        TurnplateReport.reportAction(videoInfo, playMode, 2, 0, plateType,
                                payCount, plateStatus, luckyProgress);
                        TurnplateReport.reportTurntable(videoInfo, playMode, 2, 0, plateType,
                                payCount, plateStatus);

                        postWonGiftMessage(TurnplateFragment.this);

                        // Saves the plate type and copies the result's share image, URL and title
                        // into videoInfo, then refreshes it.
                        TurnplatePresenter.savePlateType(plateType);
                        videoInfo.infoProxy.access_videocapture(resultBo.shareImage, 2);
                        videoInfo.infoProxy.access_shareurl(resultBo.shareUrl, 2);
                        videoInfo.infoProxy.access_title(resultBo.shareTitle, 2);
                        videoInfo.refreshFromProxy();
                    } else if (message.arg1 == 5) {
                        ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.turnplate_update_toast), 0);
                        requestPlateData();
                        sendCount = 0;
                        TurnplateReport.reportAction(videoInfo, playMode, 1, 3, plateType,
                                payCount, plateStatus, luckyProgress);
                        TurnplateReport.reportTurntable(videoInfo, playMode, 1, 3, plateType,
                                payCount, plateStatus);
                        return;
                    } else if (message.arg1 == 6) {
                        sendCount = 0;

                        if (isActivityAlive()) {
                            if (callBack != null) {
                                callBack.onLoginRequired();
                            } else {
                                CalvaTraClient.getInstance().liveInterface.openPage(getActivity(), 9, 105);
                            }
                        }
                        TurnplateReport.reportAction(videoInfo, playMode, 1, 1, plateType,
                                payCount, plateStatus, luckyProgress);
                        TurnplateReport.reportTurntable(videoInfo, playMode, 1, 1, plateType,
                                payCount, plateStatus);
                    } else if (message.arg1 == 4) {
                        sendCount = 0;
                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.turnplate_cancel, 0);
                        TurnplateReport.reportTurntable(videoInfo, playMode, 1, 4, plateType,
                                payCount, plateStatus);
                        TurnplateReport.reportAction(videoInfo, playMode, 1, 4, plateType,
                                payCount, plateStatus, luckyProgress);
                    } else {
                        sendCount = 0;
                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.network_unstable, 0);
                        TurnplateReport.reportTurntable(videoInfo, playMode, 1, 2, plateType,
                                payCount, plateStatus);
                        TurnplateReport.reportAction(videoInfo, playMode, 1, 2, plateType,
                                payCount, plateStatus, luckyProgress);
                    }
                    return;
                // 13 and 14 hide the lucky hint and the first hint; they are posted with a delay
                // of 5 s.
                case 13:
                    fullHintText.setVisibility(View.GONE);
                    return;
                case 14:
                    firstHintText.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Returns the value it stores, so a caller can clear the flag and use the result in one
     * expression.
     */
    static boolean clearSwitching(TurnplateFragment fragment) {
        fragment.switching = false;
        return false;
    }

    static int resetSendState(TurnplateFragment fragment) {
        fragment.sendState = 0;
        return 0;
    }

    static boolean clearDialogShowing(TurnplateFragment fragment) {
        fragment.dialogShowing = false;
        return false;
    }

    /**
     * Goes through requestSpin, so a retry is ignored while sendCount is nonzero.
     */
    static void spinAgain(TurnplateFragment fragment, int requestCount) {
        fragment.requestSpin(requestCount);
    }

    static void stopLoading(TurnplateFragment fragment) {
        fragment.showLoading(false);
    }

    static int resetSendCount(TurnplateFragment fragment) {
        fragment.sendCount = 0;
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them plateData stays null and bindPlate fetches it, but
        // videoInfo is still read by later calls.
        Bundle fragArg = getArguments();
        if (fragArg != null) {
            plateData = fragArg.getParcelable("turn_plate");
            videoInfo = fragArg.getParcelable("vid");
            sourceType = fragArg.getInt("from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once; later calls return the same rootView with its listeners and
        // animations intact.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fra_turnplate, container, false);
            // Root and top clicks go to onClick, where the top branch does nothing, so taps on the
            // top area are consumed there.
            rootView.setOnClickListener(this);

            topLayout = rootView.findViewById(R.id.layout_top);
            topLayout.setOnClickListener(this);

            playOneLayout = (FrameLayout) rootView.findViewById(R.id.layout_play_one);
            playTenCountText = (TextView) rootView.findViewById(R.id.txt_count_play_10);
            playTenLayout = (FrameLayout) rootView.findViewById(R.id.layout_play_ten);
            playOneCountText = (TextView) rootView.findViewById(R.id.txt_count_play_1);
            bgTenFlash = rootView.findViewById(R.id.bg_ten_flash);
            fullHintText = (TextView) rootView.findViewById(R.id.txt_full_hint);
            firstHintText = (TextView) rootView.findViewById(R.id.txt_first_hint);
            diamondAnimImage = (LowMemImageView) rootView.findViewById(R.id.anim_dimamond);
            playOneText = (TextView) rootView.findViewById(R.id.txt_play_1);
            playTenText = (TextView) rootView.findViewById(R.id.txt_play_10);
            historyLayout = (LinearLayout) rootView.findViewById(R.id.layout_history);
            rankLayout = (LinearLayout) rootView.findViewById(R.id.layout_rank);
            introduceImage = (ImageView) rootView.findViewById(R.id.img_introduce);
            loadingLayout = rootView.findViewById(R.id.layout_loading);
            coinText = (TextView) rootView.findViewById(R.id.txt_coin);
            skipLayout = rootView.findViewById(R.id.layout_skip);
            msgFlipper = (AdapterViewFlipper) rootView.findViewById(R.id.txt_msg_content);
            wheelView = (WheelView) rootView.findViewById(R.id.id_wheel);
            // The wheel reports stops and caught gifts to this listener.
            wheelView.setOnGiftCatchListener(new TurnplateFragmentGiftCatchListener(this));
            progressView = (SemicircleProgressView) rootView.findViewById(R.id.progressbar_score);
            progressText = (TextView) rootView.findViewById(R.id.txt_progress);
            pointerImage = (LowMemImageView) rootView.findViewById(R.id.img_pointer);
            giftLayout = rootView.findViewById(R.id.layout_gift);
            playLayout = rootView.findViewById(R.id.layout_play);
            for (int i = 0; i < giftImages.length; i++) {
                giftImages[i] = (LowMemImageView) rootView.findViewById(giftImageIds[i]);
                giftBgs[i] = (LowMemImageView) rootView.findViewById(giftBgIds[i]);
            }
            playFirstView = rootView.findViewById(R.id.txt_play_first);
            playNormalLayout = rootView.findViewById(R.id.layout_play_normal);
            switchLayout = rootView.findViewById(R.id.layout_switch);
            switchImage = (LowMemImageView) rootView.findViewById(R.id.img_switch);
            switchText = (TextView) rootView.findViewById(R.id.text_switch);
            diamondFlashView = rootView.findViewById(R.id.flash_dimamond);
            wheelLayout = rootView.findViewById(R.id.layout_wheel);
            sendGift1Image = (ImageView) rootView.findViewById(R.id.img_gift_send_1);
            sendGift10Image = (ImageView) rootView.findViewById(R.id.img_gift_send_10);
            playOneLayout.setOnClickListener(this);
            playTenLayout.setOnClickListener(this);
            historyLayout.setOnClickListener(this);
            rankLayout.setOnClickListener(this);
            introduceImage.setOnClickListener(this);
            skipLayout.setOnClickListener(this);
            progressText.setOnClickListener(this);
            switchLayout.setOnClickListener(this);

            // Starts the ten-draw shine after 200 ms through mainHandler, which comes from
            // BaseFra.
            mainHandler.postDelayed(new TurnplateFragmentTenFlashRunnable(this), 200L);

            // sourceType 1 shows the guide text; sourceType 0 with firstGoNotice 1 shows the
            // first-day tip, notifies the host and reports it; otherwise the hint stays hidden.
            if (sourceType == 1) {
                firstHintText.setText(R.string.guide_turnplate_first);
                firstHintText.setVisibility(View.VISIBLE);
            } else if (sourceType == 0 && plateData != null && 1 == plateData.firstGoNotice) {
                firstHintText.setText(R.string.plate_first_day_tips);
                firstHintText.setVisibility(View.VISIBLE);
                callBack.onFirstHintShown();
                TurnplatePresenter.reportTipsAction(videoInfo.vid, "200", new TurnplateFragmentTipsReportCallback(this));
            } else {
                firstHintText.setVisibility(View.GONE);
            }
            // Message 14 hides the first hint after 5 s, whichever text it shows.
            messageHandler.sendEmptyMessageDelayed(14, 5000L);
            // If plateData is null, bindPlate only starts a request and refreshView returns early
            // on the null plateBo; message 11 later runs both again.
            bindPlate();
            refreshView();
        }

        return rootView;
    }

    /**
     * Selects the plate, falls back to the other type when this one is missing, and then starts
     * the diamond extras, slotCount and the gift ticker.
     */
    private void bindPlate() {
        if (plateData == null) {
            requestPlateData();
            return;
        }

        // Maps sourceType 3 to plateType 0 and 4 to plateType 1, then sets sourceType to 0 so the
        // override applies only once.
        if (sourceType == 3 || sourceType == 4) {
            plateType = sourceType - 3;
            sourceType = 0;
        }
        plateBo = plateData.plates.get(plateType);
        if (plateBo == null) {
            // Flips to the other plate when the chosen one is null; if both are null, plateBo
            // stays null and the next line's dereference throws.
            plateType = 1 - plateType;
            plateBo = plateData.plates.get(plateType);
        }
        if (plateType == 1) {
            playSweepAnimation();
            showSdkDialog();
        }

        // slotCount is set here only, so it reflects the plate bound last by this method.
        slotCount = plateBo.gifts.size();
        loadGiftHistory();
    }

    /**
     * Writes both prices, colours all four labels with the plate's colour, and shows the free-draw
     * view in place of the priced one while vouchNumber is above 0.
     */
    private void updateCounts() {
        playTenCountText.setText(String.valueOf(plateBo.tenDrawPrice));
        playOneCountText.setText(String.valueOf(plateBo.oneDrawPrice));
        playOneText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(plateColorIds[plateType]));
        playTenText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(plateColorIds[plateType]));
        playTenCountText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(plateColorIds[plateType]));
        playOneCountText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(plateColorIds[plateType]));
        if (plateBo.vouchNumber > 0) {
            playFirstView.setVisibility(View.VISIBLE);
            playNormalLayout.setVisibility(View.GONE);
        } else {
            playFirstView.setVisibility(View.GONE);
            playNormalLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestPlateData() {
        // The spinner stays up until message 11 arrives; results that come in after the fragment
        // is detached are dropped and the spinner is not hidden.
        showLoading(true);
        TurnplatePresenter.getPlate(videoInfo.vid, videoInfo.userId, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object obj) {
                if (!isAdded()) return;

                Message obtainMessage = messageHandler.obtainMessage();
                obtainMessage.what = 11;
                obtainMessage.obj = obj;
                obtainMessage.arg1 = result;
                messageHandler.sendMessage(obtainMessage);
            }
        }, null);
    }


    /**
     * Starts a spin of requestCount draws unless one is pending; the callback result becomes
     * message 12 with the result code in arg1.
     */
    private void requestSpin(final int requestCount) {
        if (sendCount != 0)
            return;

        sendCount = requestCount;
        // plateStatus is 1 when the fire value equals the full value and 2 otherwise; payCount
        // takes the ten-draw price only when requestCount is 10.
        plateStatus = plateBo.fullFireValue == plateBo.myFireValue ? 1 : 2;
        luckyProgress = plateBo.myFireValue;
        payCount = (requestCount == 10 ? plateBo.tenDrawPrice : plateBo.oneDrawPrice);
        TurnplatePresenter.playPlate(videoInfo.vid, plateBo.turntableId, plateBo.hash, requestCount, new AsyncActionCallback() {
            public final void onResult(int i, Object obj) {
                if (!isAdded()) return;

                Message obtainMessage = messageHandler.obtainMessage();
                obtainMessage.what = 12;
                obtainMessage.obj = obj;
                obtainMessage.arg1 = i;
                messageHandler.sendMessage(obtainMessage);
            }
        }, videoInfo.cTextDefault);
    }

    /**
     * Redraws the whole play panel from plateBo and plateType; it does nothing when no plate is
     * bound yet.
     */
    private void refreshView() {
        if (plateBo == null) return;

        giftLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);
        wheelView.setPlateType(plateType);
        wheelView.setData(plateBo.gifts, plateBo.originalImageUrl, plateBo.imageUrl);
        wheelView.setVisibility(View.VISIBLE);
        pointerImage.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        updateCounts();
        playOneLayout.setBackgroundResource(plateBgOneIds[plateType]);
        playTenLayout.setBackgroundResource(plateBgTenIds[plateType]);

        // Progress shows myFireValue out of fullFireValue, e.g. "  40/100" after the lucky label.
        progressView.setProgressWithMax(plateBo.fullFireValue, plateBo.myFireValue);
        progressView.setPlateType(plateType);
        progressText.setText(ApplicationDelegate.getContext().getString(R.string.lucky_turnplate) + "  " + plateBo.myFireValue + "/" + plateBo.fullFireValue);
        // Gold comes from the current account, which message 12 has already updated through
        // updateGold.
        coinText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);

        // With only one plate the switch button is hidden; otherwise it shows the other plate's
        // name and icon.
        boolean b = plateData.getPlateCount() == 1;
        if (b) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
            switchText.setText(plateNameIds[1 - plateType]);
            switchImage.setImageResource(plateIconIds[1 - plateType]);
        }

        pointerImage.setImageResource(pointerIds[plateType]);
        sendGift1Image.setImageResource(giftFreeIds[plateType]);
        sendGift10Image.setImageResource(giftFreeIds[plateType]);

        // The diamond plate runs the frame animation on the image's background, which must be an
        // AnimationDrawable for the cast to work.
        if (plateType == 1) {
            diamondAnimImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) diamondAnimImage.getBackground()).start();
        } else {
            diamondAnimImage.setVisibility(View.GONE);
        }
    }

    private void switchPlate() {
        // While the first-day hint is visible, a switch restarts its 5 s hide timer.
        if (sourceType == 0 && 1 == plateData.firstGoNotice && firstHintText.getVisibility() == View.VISIBLE) {
            messageHandler.removeMessages(14);
            messageHandler.sendEmptyMessageDelayed(14, 5000);
        }

        // The plate is swapped and redrawn before the flip starts, so both halves of the flip show
        // the new plate.
        plateType = 1 - plateType;
        plateBo = plateData.plates.get(plateType);
        refreshView();

        // Flips out from 0 to 80 degrees, then in from -80 to 0, 350 ms each; the 700 ms total
        // matches the switch icon's turn below.
        flipOutAnimator = ObjectAnimator.ofFloat(wheelLayout, View.ROTATION_Y, 0.0F, 80.0F);
        flipInAnimator = ObjectAnimator.ofFloat(wheelLayout, View.ROTATION_Y, -80.0F, 0.0F);
        flipOutAnimator.setDuration(350);
        flipInAnimator.setDuration(350);
        flipSet = new AnimatorSet();
        flipSet.play(flipInAnimator).after(flipOutAnimator);
        flipInAnimator.addListener(new TurnplateFragmentFlipInListener(this));
        flipSet.start();

        switchRotateAnimator = ObjectAnimator.ofFloat(switchImage, View.ROTATION_Y, new float[]{0.0F, 90.0F, 180.0F});
        switchRotateAnimator.setDuration(700);
        switchSet = new AnimatorSet();
        switchSet.play(switchRotateAnimator);
        // The end listener on switchSet runs when the icon rotation finishes.
        switchSet.addListener(new TurnplateFragmentSweepRestartListener(this));
        switchSet.start();
    }

    /**
     * Sweeps the flash view from -164 dp to +164 dp on the diamond plate only; repeat count 1
     * plays it twice, 800 ms in all, and the view is hidden at the end.
     */
    final void playSweepAnimation() {
        if (plateType == 0)
            return;

        diamondFlashView.setVisibility(View.VISIBLE);
        sweepAnimator = ObjectAnimator.ofFloat(diamondFlashView, View.TRANSLATION_X, new float[]{
                -DimenUtils.dpToPx(164.0F),
                DimenUtils.dpToPx(164.0F)
        });
        sweepAnimator.setDuration(400);
        sweepAnimator.setRepeatCount(1);
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                diamondFlashView.setVisibility(View.GONE);
            }

            public final void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                diamondFlashView.setVisibility(View.VISIBLE);
            }
        });
        sweepAnimator.start();
    }

    /**
     * Fetches recent winners and posts the result to mainHandler; on code 1 with data it builds a
     * new adapter, sets the flip animations and starts the ticker.
     */
    private void loadGiftHistory() {
        GetLastGiftMessage giftMessage = new GetLastGiftMessage(videoInfo.vid, new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // isAdded is checked on the main thread, since the fragment may be
                        // detached by the time the post runs.
                        if (code == 1 && data != null && isAdded()) {
                            ArrayList list = (ArrayList) data;
                            informAdapter = new TurnplateInformAdapter();
                            msgFlipper.setInAnimation(ApplicationDelegate.getContext(), R.animator.turnplate_vote_in);
                            msgFlipper.setOutAnimation(ApplicationDelegate.getContext(), R.animator.turnplate_vote_out);
                            msgFlipper.setAdapter(informAdapter);

                            TurnplateInformAdapter adapter1 = informAdapter;
                            adapter1.announces = list;
                            adapter1.notifyDataSetChanged();
                            msgFlipper.startFlipping();
                        }

                    }
                });
            }
        });
        // getInstance is called before the static send, likely so the manager exists first.
        HttpManager.getInstance();
        HttpManager.send(giftMessage);
    }

    /**
     * Play buttons start a spin and hide both hints; history, rank and help pages are blocked
     * while a spin is pending or when no callback is set.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.layout_play_one) {
            playMode = 1;
            requestSpin(1);
            fullHintText.setVisibility(View.GONE);
            firstHintText.setVisibility(View.GONE);
            LiveCommonReport.reportSingleClick(22, 1, videoInfo.vid, 1);
        } else if (viewId == R.id.layout_play_ten) {
            playMode = 2;
            requestSpin(10);
            fullHintText.setVisibility(View.GONE);
            firstHintText.setVisibility(View.GONE);
            LiveCommonReport.reportSingleClick(22, 1, videoInfo.vid, 2);
        } else if (viewId == R.id.layout_history) {
            LiveCommonReport.reportSingleClick(22, 1, videoInfo.vid, 3);
            if (isSpinning() || callBack == null)
                return;

            callBack.onOpenPage(ApplicationDelegate.getContext().getString(R.string.record_turnplate), plateData.recordUrl);
        } else if (viewId == R.id.layout_rank) {
            LiveCommonReport.reportSingleClick(22, 1, videoInfo.vid, 4);
            if (isSpinning() || callBack == null)
                return;

            // The rank URL gets ttype=plateType+1, so 1 for plate 0 and 2 for plate 1.
            callBack.onOpenPage(ApplicationDelegate.getContext().getString(R.string.rank_turnplate), plateData.rankUrl + "&ttype=" + String.valueOf(plateType + 1));
        } else if (viewId == R.id.img_introduce) {
            LiveCommonReport.reportSingleClick(22, 1, videoInfo.vid, 5);
            if (isSpinning() || callBack == null)
                return;

            callBack.onOpenPage(ApplicationDelegate.getContext().getString(R.string.howplay_turnplate), plateData.playUrl);
        } else if (viewId == R.id.layout_top) {
            // consumes the click so it does not reach the root view
        } else if (viewId == R.id.layout_skip) {
            // Skip is throttled by lastClickTime, then hides itself and sets wheelView.stopped for
            // the wheel to act on.
            if (CommonsSDK.isRecentTime(lastClickTime))
                return;

            lastClickTime = System.currentTimeMillis();
            skipLayout.setVisibility(View.GONE);
            wheelView.stopped = true;

        } else if (viewId == R.id.txt_progress) {
            // Threshold is the next multiple of 100 at or above myFireValue, with 0 mapping to
            // 100: 250 gives 300, 300 stays 300.
            if (fullHintText.getVisibility() == View.GONE) {
                TextView hintView = fullHintText;
                TurnplateBo plate = plateBo;
                int fireValue = plate.myFireValue;
                int threshold = 100;
                if (fireValue != 0) {
                    if (plate.myFireValue % 100 == 0) {
                        threshold = plate.myFireValue;
                    } else {
                        threshold = (plate.myFireValue / 100 + 1) * 100;
                    }
                }
                String whenText = ApplicationDelegate.getContext().getString(R.string.plate_lucky_when, String.valueOf(threshold));
                // Detail text shows "10%" only when the threshold is exactly 1000 and "5%"
                // otherwise; the colour span covers just that detail part.
                String detailText = ApplicationDelegate.getContext().getString(R.string.plate_lucky_detail, threshold == 1000 ? "10%" : "5%");
                SpannableString spannable = new SpannableString(whenText + detailText);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9901")), whenText.length(),
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintView.setText(spannable);
                fullHintText.setVisibility(View.VISIBLE);

                // A pending message 13 is kept, so repeated taps do not push back the 5 s hide.
                if (!messageHandler.hasMessages(13)) {
                    messageHandler.sendEmptyMessageDelayed(13, 5000);
                }
            }
        } else if (viewId == R.id.layout_switch) {
            // The click is reported even when a switch is already running; message 13 is sent
            // right away to hide the lucky hint before the flip.
            if (isSpinning())
                return;

            LiveCommonReport.reportSingleClick(22, 1, videoInfo.vid, 6);

            if (switching)
                return;

            messageHandler.removeMessages(13);
            messageHandler.sendEmptyMessage(13);

            switching = true;
            switchPlate();
            return;
        }
    }

    /**
     * Only the diamond plate shows this dialog, and only when the config check returns true for
     * the user; it then calls the mark method and clears dialogShowing on dismiss.
     */
    final void showSdkDialog() {
        if (plateType == 0)
            return;

        if (ServiceConfigManager.getInstance(getActivity()).isPlateDiamondDialogShown(AccountManager.getInstance().getUserId())) {
            dialogShowing = true;
            Dialog dialog = DialogSdkUtil.createDiamondPlateDialog((Context) getActivity());
            dialog.show();

            ServiceConfigManager.getInstance(getActivity()).markPlateDiamondDialogHidden(AccountManager.getInstance().getUserId());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }
            });
        }
    }

    /**
     * Null check because message 11 or requestPlateData can run before the view exists.
     */
    private void showLoading(boolean isShown) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A spin counts as running while sendCount is nonzero, from the request until a failure branch
     * or resetSendCount clears it.
     */
    public final boolean isSpinning() {
        return sendCount != 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart, onResume and onActivityResult all clear stateSaved, since after each of them
        // fragment transactions can run again.
        stateSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after saving so showResultFragment and onDestroy skip dialog fragment transactions,
        // which would throw IllegalStateException once state is saved.
        stateSaved = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callback, dialogs, animators and all pending handler messages, so no delayed
        // hint or forwarded result touches the fragment afterwards.
        callBack = null;
        if (failedDialog != null) {
            failedDialog.dismissDialog();
            failedDialog = null;
        }

        if (bgTenFlashAnimator != null) {
            bgTenFlashAnimator.end();
        }

        if (rotationAnimator != null) {
            rotationAnimator.end();
        }

        messageHandler.removeCallbacksAndMessages(null);

        if (wheelView != null) {
            wheelView = null;
        }
        // The result fragment is dismissed only when state is not saved; otherwise the reference
        // is kept.
        if (resultFragment != null && !stateSaved) {
            resultFragment.dismiss();
            resultFragment = null;
        }

        if (scaleSet != null) {
            scaleSet.end();
            scaleSet = null;
        }

        if (sweepAnimator != null) {
            sweepAnimator.end();
            sweepAnimator = null;
        }

        if (flipSet != null) {
            flipSet.end();
            flipSet = null;
        }

        if (switchSet != null) {
            switchSet.end();
            switchSet = null;
        }
    }

    // posts the won gift as the user's own gift message to the chat
    static void postWonGiftMessage(TurnplateFragment fragment) {
        TurnplateResultBo result = fragment.resultBo;
        if (result != null && result.anchorGift != null && fragment.resultBo.anchorGiftCount != 0) {
            Gift gift = fragment.resultBo.anchorGift;
            int giftCount = fragment.resultBo.anchorGiftCount;
            if (gift != null && !TextUtils.isEmpty(gift.id)) {
                String face = AccountManager.getInstance().getCurrentAccount().face;
                String nickName = AccountManager.getInstance().getCurrentAccount().nickname;
                String userId = AccountManager.getInstance().getCurrentAccount().userId;
                String giftName = gift.name;
                String giftImage = gift.giftImage;
                // The total price is the unit price times the count. A price of "50" with 3 gifts
                // gives "150". gift.gold must parse as an integer.
                String totalPrice = String.valueOf(Integer.valueOf(gift.gold).intValue() * giftCount);
                int giftType = gift.animationType;
                GiftMsgContent content = new GiftMsgContent(nickName, face, userId, gift.imageUrl, giftName, giftImage, 1, totalPrice, "", 0,
                        AccountManager.getInstance().getCurrentAccount().isVerified, 0, giftType, "", gift.sticker, -1, 0);
                content.setGiftId(gift.id);
                content.setIsMine(true);
                content.setOrderStamp(gift.timeStamp);
                content.setGiftCount(giftCount);
                content.setCurLife(-1);
                EventBus.getDefault().post(content);
            }
        }
    }

    /**
     * Asks the host for login when a callback is set, or opens the page through CalvaTraClient; it
     * does nothing once the activity is gone.
     */
    static void openLoginPage(TurnplateFragment fragment) {
        if (fragment.isActivityAlive()) {
            OnTurnPlateCallBack callBack = fragment.callBack;
            if (callBack != null) {
                callBack.onLoginRequired();
                return;
            }
            CalvaTraClient.getInstance().liveInterface.openPage(fragment.getActivity(), 9, 105);
        }
    }

    /**
     * Slides the ten-draw shine 60 dp to the right over 300 ms, twice; the end listener takes over
     * afterwards.
     */
    static void flashTenBackground(TurnplateFragment fragment) {
        fragment.bgTenFlash.setVisibility(View.VISIBLE);
        fragment.bgTenFlashAnimator = ObjectAnimator.ofFloat(fragment.bgTenFlash, View.TRANSLATION_X, new float[]{0.0F, DimenUtils.dpToPx(60.0F)});
        fragment.bgTenFlashAnimator.setDuration(300L);
        fragment.bgTenFlashAnimator.setRepeatCount(1);
        fragment.bgTenFlashAnimator.addListener(new TurnplateFragmentTenFlashEndListener(fragment));
        fragment.bgTenFlashAnimator.start();
    }

    /**
     * Grows the view from scale 0 to 1 in 400 ms; each call replaces scaleSet, so onDestroy ends
     * only the latest set.
     */
    static void playGrowAnimation(TurnplateFragment fragment, View view) {
        fragment.scaleSet = new AnimatorSet();
        fragment.scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{0.0F, 1.0F});
        fragment.scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{0.0F, 1.0F});
        fragment.scaleXAnimator.setDuration(400L);
        fragment.scaleYAnimator.setDuration(400L);
        fragment.scaleSet.playTogether(fragment.scaleXAnimator, fragment.scaleYAnimator);
        fragment.scaleSet.start();
    }

    /**
     * Turns the view one full circle every 800 ms from its current angle; repeat -1 is INFINITE
     * and mode 1 is RESTART, so it runs until onDestroy ends it.
     */
    static void playRotateAnimation(TurnplateFragment fragment, View view) {
        fragment.rotationAnimator = ObjectAnimator.ofFloat(view, "rotation",
                new float[]{view.getRotation(), view.getRotation() + 360.0F});
        fragment.rotationAnimator.setDuration(800L);
        fragment.rotationAnimator.setRepeatCount(-1);
        fragment.rotationAnimator.setRepeatMode(1);
        fragment.rotationAnimator.start();
    }

    /**
     * Shows the result only while the activity is alive and state is not saved, under the tag
     * "result".
     */
    static void showResultFragment(TurnplateFragment fragment) {
        if (fragment.isActivityAlive() && !fragment.stateSaved) {
            fragment.resultFragment = PlateResultFragment.newInstance(fragment.getActivity(), fragment.videoInfo, fragment.resultBo,
                    new TurnplateFragmentResultDialogCallback(fragment));
            fragment.resultFragment.show(fragment.getActivity().getSupportFragmentManager(), "result");
        }
    }

    /**
     * Builds and shows the failed dialog only when its dialog field is still null; it sets
     * no-title (feature 1), CENTER gravity (17), a width of 288 dp and WRAP_CONTENT height (-2).
     */
    static void showFailedDialog(TurnplateFragment fragment) {
        fragment.failedDialog = new TurnplateFailedDialog(fragment.getActivity(), fragment.resultBo, new TurnplateFragmentFailedRetryCallback(fragment));
        TurnplateFailedDialog failedDialog = fragment.failedDialog;
        if (failedDialog.dialog == null) {
            failedDialog.dialog = new MemoryDialog(failedDialog.context, R.style.cashDialogStyle);
            failedDialog.dialog.setCanceledOnTouchOutside(false);
            failedDialog.dialog.requestWindowFeature(1);
            failedDialog.dialog.setContentView(R.layout.dialog_failed_turnplate);
            Window window = failedDialog.dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(17);
            attributes.width = DimenUtils.dpToPx(288.0F);
            attributes.height = -2;
            window.setAttributes(attributes);
            failedDialog.dialog.setOnDismissListener(new TurnplateFailedDialogDismissListener(failedDialog));
            // This later call leaves outside touches able to cancel the dialog, which the cancel
            // listener then handles.
            failedDialog.dialog.setCanceledOnTouchOutside(true);
            failedDialog.dialog.setOnCancelListener(new TurnplateFailedDialogCancelListener(failedDialog));
            failedDialog.contentView = failedDialog.dialog.findViewById(R.id.img_close);
            failedDialog.messageView = (TextView) failedDialog.dialog.findViewById(R.id.txt_next);
            // Result type 1 shows the single-draw retry text; any other type shows the ten-draw
            // text.
            if (failedDialog.result.type == 1) {
                failedDialog.messageView.setText(ApplicationDelegate.getContext().getString(R.string.time_more_1));
            } else {
                failedDialog.messageView.setText(ApplicationDelegate.getContext().getString(R.string.time_more_10));
            }
            failedDialog.contentView.setOnClickListener(new TurnplateFailedDialogCloseClickListener(failedDialog));
            failedDialog.messageView.setOnClickListener(new TurnplateFailedDialogResultClickListener(failedDialog));
            failedDialog.dialog.show();
        }
    }

    /**
     * Host hooks: first-hint shown, plate values changed after a spin, open a titled page by URL,
     * and login needed.
     */
    public interface OnTurnPlateCallBack {
        void onFirstHintShown();

        void onPlateUpdated(TurnplateBo turnplateBo, int plateType);

        void onOpenPage(String pageName, String pageUrl);

        void onLoginRequired();
    }
}
