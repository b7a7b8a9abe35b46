/*
 * Shows one time-limited gift offer and lets the user buy it. Arguments give an activity id and a
 * template id. onViewCreated reads them, and loadGifts fetches the offer and redraws the banner,
 * countdown, gift rows, prices and buy button on the main thread. Clicking buy either opens
 * recharge, when the account's gold is below the price, or asks the server to grant the gifts and
 * then reloads. giftResult holds the last offer and is shared by the redraw, the click handler and
 * the post-purchase refresh. onCreateView and onClick are wrapped by analytics aspects, with view
 * building done in createView through CreateViewClosure.
 */
package com.cmcm.market.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.device.DeviceUtils;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.live.utils.CenteredImageSpan;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.market.CommonActivityListerner;
import com.cmcm.market.MainActivityManager;
import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.market.bean.TimeLimitGiftBean;
import com.cmcm.market.infoc.ActivityCenterReport;
import com.cmcm.market.model.TimeLimitGiftsInfoMessage;
import com.cmcm.market.view.TimeCountDownView;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class TimeLimitGiftsFragment extends ActivityFragmentBase implements View.OnClickListener, TimeCountDownView.CountDownListener {

    /**
     * Static join-point descriptions built once in the static block and reused for every
     * onCreateView and onClick call, so each call only creates a per-call JoinPoint.
     */
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart ON_CLICK_PART;

    /**
     * Both ids default to "0" and keep that value when the fragment has no arguments bundle.
     */
    private String activityId = "0";
    private String templateId = "0";

    static {
        Factory factory = new Factory("TimeLimitGiftsFragment.java", TimeLimitGiftsFragment.class);
        ON_CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.market.fragment.TimeLimitGiftsFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 75);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.market.fragment.TimeLimitGiftsFragment", "android.view.View", "v",
                        "", "void"), 231);
    }

    public TimeLimitGiftsFragment() {
    }

    /**
     * Use this factory rather than the constructor, since onViewCreated reads the ids only from
     * these two argument keys.
     */
    public static TimeLimitGiftsFragment newInstance(String activityId, String templateId) {
        TimeLimitGiftsFragment fragment = new TimeLimitGiftsFragment();
        Bundle args = new Bundle();
        args.putString("extra_activity_id", activityId);
        args.putString("extra_template_id", templateId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * View references set by createView and reused by each redraw; they stay null until the view
     * is created.
     */
    LowMemImageView topImage;
    LinearLayout giftsContainer;
    View lockLayout;
    TextView originalPriceText;
    View deleteLineView;
    TextView rechargeToUnlockText;
    TextView buyButton;
    TimeCountDownView countDownView;
    LayoutInflater layoutInflater;
    /**
     * Last offer received from the server; null until the first load succeeds, and the buy click
     * does nothing while it is null.
     */
    TimeLimitGiftsInfoMessage.Result giftResult;
    ProgressDialog progressDialog;

    // Actual view creation; reached from onCreateView through the analytics aspect closure.
    static final View createView(TimeLimitGiftsFragment fragment, LayoutInflater inflater) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_time_limit_gifts, null);
        fragment.topImage = (LowMemImageView) view.findViewById(R.id.time_limit_top);
        fragment.topImage.setOnClickListener(fragment);
        fragment.giftsContainer = (LinearLayout) view.findViewById(R.id.gifts_container);
        fragment.lockLayout = view.findViewById(R.id.time_limit_lock_layout);
        fragment.countDownView = (TimeCountDownView) view.findViewById(R.id.time_limit_timer);
        fragment.countDownView.setCountDownListener(fragment);
        fragment.originalPriceText = (TextView) view.findViewById(R.id.original_price_textview);
        fragment.deleteLineView = view.findViewById(R.id.delete_line_view);
        fragment.rechargeToUnlockText = (TextView) view.findViewById(R.id.time_limit_recharge_to_unlock);
        fragment.buyButton = (TextView) view.findViewById(R.id.time_limit_buy_btn);
        fragment.buyButton.setOnClickListener(fragment);
        // The buy button starts disabled and grey until loaded data decides whether it may be
        // pressed.
        fragment.updateBuyButton(false);
        // Created once per view; the buy flow shows it, and the purchase callbacks and onDestroy
        // dismiss it.
        fragment.progressDialog = new ProgressDialog(fragment.getContext());
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The join point records the three onCreateView arguments for the aspect. The closure
            // array carries the fragment and inflater at indices 0 and 1, which
            // CreateViewClosure.run reads. Checked throwables from the aspect are rethrown
            // unchanged through sneakyThrow.
            JoinPoint point = Factory.makeJP(ON_CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] closureArgs = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewClosure(closureArgs).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getTabName() {
        // pageTitle is replaced with the offer's introduce text each time a load succeeds, so the
        // tab name reflects the last loaded offer.
        return pageTitle;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached here for inflating one row per gift during redraws.
        layoutInflater = LayoutInflater.from(getContext());

        Bundle bundle = getArguments();
        // Bundle.getString returns null for an absent key, so a bundle lacking either key leaves
        // that id null rather than "0".
        if (null != bundle) {
            activityId = bundle.getString("extra_activity_id");
            templateId = bundle.getString("extra_template_id");
        }
        // Runs after the views exist, because the success callback writes straight into them.
        loadGifts();
    }

    void loadGifts() {
        MainActivityManager.getTimeLimitGiftsInfo(activityId, templateId, new CommonActivityListerner() {
            @Override
            public void onSuccess(Object result) {
                // The callback may arrive off the main thread, so the view work is posted to
                // mainHandler. isAdded is checked first so nothing touches views after the
                // fragment has been removed. A failed load does nothing, leaving the views as
                // createView set them.
                final TimeLimitGiftsInfoMessage.Result fResult = (TimeLimitGiftsInfoMessage.Result) result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }

                        if (fResult != null) {
                            pageTitle = fResult.introduce;
                            giftResult = fResult;
                            // Only the first banner is used: bannerTitle is the image source and
                            // bannerUrl is stored as the view tag that onClick opens. An empty
                            // list, a null item or an empty title hides the image.
                            if (null != fResult.bannerList && fResult.bannerList.size() > 0) {
                                ActivityBannerItem itemBean = fResult.bannerList.get(0);
                                if (null != itemBean && !TextUtils.isEmpty(itemBean.bannerTitle)) {
                                    topImage.loadImageKeepRatio(itemBean.bannerTitle, 0, DimenUtils.getScreenWidth());
                                    topImage.setTag(itemBean.bannerUrl);
                                    topImage.setVisibility(View.VISIBLE);
                                } else {
                                    topImage.setVisibility(View.GONE);
                                }
                            } else {
                                topImage.setVisibility(View.GONE);
                            }
                            if (fResult.showExpire) {
                                countDownView.setVisibility(View.VISIBLE);
                            } else {
                                countDownView.setVisibility(View.GONE);
                            }
                            // Stopping before setTime restarts the countdown cleanly on a reload.
                            // The timer runs even while hidden, so onCountDownFinish can still
                            // disable the button. The 1000L makes the product a long; for example
                            // 3600 becomes 3600000.
                            countDownView.stop();
                            countDownView.setTime(fResult.expiration * 1000L);
                            countDownView.start();

                            // Old rows are cleared first so a reload never duplicates gifts. Each
                            // row shows the icon and "x" plus the gift's price, so a price of 5
                            // reads "x5".
                            giftsContainer.removeAllViews();
                            if (null != fResult.itemList && !fResult.itemList.isEmpty()) {
                                for (TimeLimitGiftBean item : fResult.itemList) {
                                    View giftView = layoutInflater.inflate(R.layout.time_limit_gift_layout, null);
                                    ServerFrescoImage giftIcon = (ServerFrescoImage) giftView.findViewById(R.id.time_limit_gitf_img);
                                    TextView giftCount = (TextView) giftView.findViewById(R.id.time_limit_gitf_count);
                                    giftIcon.displayImage(Uri.parse(item.giftIconUrl), null);
                                    giftCount.setText("x" + item.giftPrice);
                                    giftsContainer.addView(giftView);
                                }
                            }

                            String sourceBuyText = BloodEyeApplication.getInstance().getResources().getString(R.string.time_limit_activity_buy_now);
                            // The "*##*" marker is placed where the coin icon goes. With gold 100
                            // the formatted text contains the marker and "100", and
                            // createSpannableWithIcon swaps the marker for an 18 dp coin.
                            CharSequence buyText = String.format(sourceBuyText, "*##*", String.valueOf(fResult.gold));
                            buyButton.setText(createSpannableWithIcon(buyText.toString(), 18));
                            boolean enable = false;
                            // isLimitBuy 0 means the offer can still be bought, so the lock is
                            // hidden and the button enabled. Otherwise the button is disabled, and
                            // the lock is shown only when expiration is above 0; at 0 or below it
                            // keeps its earlier visibility.
                            if (fResult.isLimitBuy == 0) {
                                lockLayout.setVisibility(View.GONE);
                                enable = true;
                            } else {
                                if (fResult.expiration > 0) {
                                    lockLayout.setVisibility(View.VISIBLE);
                                }
                                enable = false;
                            }
                            updateBuyButton(enable);
                            sourceBuyText = BloodEyeApplication.getInstance().getResources().getString(R.string.time_limit_activity_original_price);
                            // Same marker scheme as the buy text, with a 17 dp coin beside the old
                            // price.
                            originalPriceText.setText(createSpannableWithIcon(String.format(sourceBuyText, "*##*", String.valueOf(fResult.oldGold)).toString(), 17));
                            deleteLineView.setVisibility(View.VISIBLE);
                            sourceBuyText = BloodEyeApplication.getInstance().getResources().getString(R.string.time_limit_activity_recharge_to_unlock);
                            rechargeToUnlockText.setText(String.format(sourceBuyText, String.valueOf(fResult.limits)));
                        }
                    }
                });
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Only clickability, text colour and background change; the click listener stays attached.
     */
    private void updateBuyButton(boolean clickable) {
        if (clickable) {
            buyButton.setClickable(true);
            buyButton.setTextColor(0xFFFFFFFF);
            buyButton.setBackgroundResource(R.drawable.pink_button_bg_radius_33);
        } else {
            buyButton.setClickable(false);
            buyButton.setTextColor(0xFFD3D3D3);
            buyButton.setBackgroundResource(R.drawable.gray_button_bg_radius_33);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here keeps it from calling back into a destroyed fragment.
        // Nulling both fields lets later code skip them.
        if (null != countDownView) {
            countDownView.stop();
            countDownView = null;
        }
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The click aspect is notified in the finally block, so analytics see every click,
            // including the early return when no offer is loaded.
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.time_limit_buy_btn:
                        if (giftResult == null) {
                            return;
                        }
                        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                        // Recharge opens only when an account exists and its gold is below the
                        // offer price. A null account falls through to the purchase request, and
                        // the server decides the result. The reportClick argument records which
                        // branch ran: 1 for recharge, 2 for purchase.
                        if (null != accountInfo && accountInfo.gold < giftResult.gold) {
                            RechargActivity.startRechargeForSource(getActivity(), -1, 8, 100, null);
                            ActivityCenterReport.Companion.reportClick(1);
                        } else {
                            ActivityCenterReport.Companion.reportClick(2);
                            if (null != progressDialog) {
                                progressDialog.show();
                            }
                            // Runs asynchronously with the offer id and the activity id. Each
                            // callback dismisses the progress dialog on the main thread.
                            MainActivityManager.receiveTimeLimitGifts(String.valueOf(giftResult.id), activityId, new CommonActivityListerner() {
                                @Override
                                public void onSuccess(Object result) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (!isAdded()) {
                                                return;
                                            }

                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }

                                            // giftResult is rechecked because it is read later,
                                            // after the async call returns.
                                            if (giftResult == null) {
                                                return;
                                            }
                                            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.time_limit_buy_success_toast, 0);
                                            // Marking the offer bought before redrawing locks it
                                            // locally right away. With isLimitBuy now 1, the
                                            // redraw below disables the button and shows the lock
                                            // when expiration is above 0. Unlike loadGifts, this
                                            // redraw leaves the countdown running as it was.
                                            giftResult.isLimitBuy = 1;
                                            TimeLimitGiftsInfoMessage.Result fResult = giftResult;
                                            if (fResult != null) {
                                                pageTitle = fResult.introduce;
                                                giftResult = fResult;
                                                if (null != fResult.bannerList && fResult.bannerList.size() > 0) {
                                                    ActivityBannerItem itemBean = fResult.bannerList.get(0);
                                                    if (null != itemBean && !TextUtils.isEmpty(itemBean.bannerTitle)) {
                                                        topImage.loadImageKeepRatio(itemBean.bannerTitle, 0, DimenUtils.getScreenWidth());
                                                        topImage.setTag(itemBean.bannerUrl);
                                                        topImage.setVisibility(View.VISIBLE);
                                                    } else {
                                                        topImage.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    topImage.setVisibility(View.GONE);
                                                }
                                                if (fResult.showExpire) {
                                                    countDownView.setVisibility(View.VISIBLE);
                                                } else {
                                                    countDownView.setVisibility(View.GONE);
                                                }

                                                giftsContainer.removeAllViews();
                                                if (null != fResult.itemList && !fResult.itemList.isEmpty()) {
                                                    for (TimeLimitGiftBean item : fResult.itemList) {
                                                        View giftView = layoutInflater.inflate(R.layout.time_limit_gift_layout, null);
                                                        ServerFrescoImage giftIcon = (ServerFrescoImage) giftView.findViewById(R.id.time_limit_gitf_img);
                                                        TextView giftCount = (TextView) giftView.findViewById(R.id.time_limit_gitf_count);
                                                        giftIcon.displayImage(Uri.parse(item.giftIconUrl), null);
                                                        giftCount.setText("x" + item.giftPrice);
                                                        giftsContainer.addView(giftView);
                                                    }
                                                }

                                                String sourceBuyText = BloodEyeApplication.getInstance().getResources().getString(R.string.time_limit_activity_buy_now);
                                                CharSequence buyText = String.format(sourceBuyText, "*##*", String.valueOf(fResult.gold));
                                                buyButton.setText(createSpannableWithIcon(buyText.toString(), 18));
                                                boolean enable = false;
                                                if (fResult.isLimitBuy == 0) {
                                                    lockLayout.setVisibility(View.GONE);
                                                    enable = true;
                                                } else {
                                                    if (fResult.expiration > 0) {
                                                        lockLayout.setVisibility(View.VISIBLE);
                                                    }
                                                    enable = false;
                                                }
                                                updateBuyButton(enable);
                                                sourceBuyText = BloodEyeApplication.getInstance().getResources().getString(R.string.time_limit_activity_original_price);
                                                originalPriceText.setText(createSpannableWithIcon(String.format(sourceBuyText, "*##*", String.valueOf(fResult.oldGold)).toString(), 17));
                                                deleteLineView.setVisibility(View.VISIBLE);
                                                sourceBuyText = BloodEyeApplication.getInstance().getResources().getString(R.string.time_limit_activity_recharge_to_unlock);
                                                rechargeToUnlockText.setText(String.format(sourceBuyText, String.valueOf(fResult.limits)));
                                            }

                                            // A fresh fetch then replaces the local state with the
                                            // server's view of the offer.
                                            loadGifts();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdded()) {
                                                return;
                                            }

                                            if (null != progressDialog) {
                                                progressDialog.dismiss();
                                            }
                                            // On failure only the dialog and a toast change;
                                            // giftResult and the button stay as they were, so the
                                            // user can try again.
                                            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.transaction_failed_toast, 0);
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    case R.id.time_limit_top:
                        try {
                            // The tag holds the first banner's bannerUrl, set by a redraw. An
                            // empty or missing tag opens nothing.
                            if (v.getTag() != null && v.getTag() instanceof String) {
                                String url = (String) v.getTag();
                                if (!TextUtils.isEmpty(url)) {
                                    ActivityAct.launchWithUrl(getContext(), url, false);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onCountDownFinish() {
        // Posted to the main thread and guarded by isAdded, because the button is changed from the
        // countdown's callback. Only the button is disabled; the lock layout is left as it is.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                updateBuyButton(false);
            }
        });
    }

    private SpannableString createSpannableWithIcon(String sourceSring, int size) {
        // A null or empty source gives an empty span so callers can pass it straight to setText.
        if (sourceSring == null || TextUtils.isEmpty(sourceSring)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(sourceSring);
        try {
            ResizedImageSpan imgSpan = new ResizedImageSpan(BloodEyeApplication.getInstance(), size);
            // The span covers the four marker characters. In "Buy *##* 100" the marker starts at
            // 4, so the icon replaces characters 4 to 8. If the marker is missing, indexOf gives
            // -1 and setSpan throws. The catch then strips any marker and returns plain text.
            int start = sourceSring.indexOf("*##*");
            int end = start + 4;
            spannableString.setSpan(imgSpan, start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            sourceSring = sourceSring.replace("*##*", "");
            spannableString = new SpannableString(sourceSring);
        }
        return spannableString;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave methods that don't declare it. The
        // declared return type lets callers write "throw sneakyThrow(...)", but the method never
        // returns normally.
        throw (T) thrown;
    }

    /**
     * Coin image span whose drawable is sized to a square of the given value in dp, converted to
     * pixels. The constructor argument is used as that dp value, not as a resource id.
     */
    public class ResizedImageSpan extends CenteredImageSpan {

        private int size;

        public ResizedImageSpan(Context context, int sizeResId) {
            super(context);
            size = sizeResId;
        }

        @Override
        public Drawable getDrawable() {
            // The drawable is built and sized again on each call, so its bounds always match the
            // span's size.
            int dp = DeviceUtils.dpToPx(BloodEyeApplication.getInstance(), size);
            Drawable drawable = BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.com_coin);
            drawable.setBounds(0, 0, dp, dp);
            return drawable;
        }
    }

    public static class CreateViewClosure extends AroundClosure {
        public CreateViewClosure(Object[] objArr) {
            super(objArr);
        }

        @Override
        public final Object run(Object[] args) {
            Object[] objArr = this.state;
            return TimeLimitGiftsFragment.createView((TimeLimitGiftsFragment) objArr[0], (LayoutInflater) objArr[1]);
        }
    }
}
