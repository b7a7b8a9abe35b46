/*
 * Shows a recharge screen whose payment rows depend on a channel_type argument and on cloud
 * config, and opens a pay page when a row is tapped. onCreateView hands inflation to a fragment
 * aspect through an around closure, which calls inflateFragmentView to build or reuse the cached
 * fragmentView. onViewCreated then reads the argument, inflates the matching ViewStub, shows or
 * hides rows from config and registers this fragment as the click listener. onClick ignores rapid
 * repeat taps, records the chosen channel on billingReporter and opens a pay URL built from the
 * server address plus a type code. Lifecycle and click methods build a join point, report it to an
 * aspect in a finally block and rethrow any Throwable unchecked.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.util.BackgroundThread;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeDialogFragment;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.CloudConfigDefine;
import com.torrovex.money.GPBillingReporter;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NewRechargeFragment extends BaseFra implements View.OnClickListener {

    /**
     * Join point descriptions built once in the static block; onCreateView, onResume and onClick
     * each wrap their body with one of them.
     */
    private static final JoinPoint.StaticPart onCreateViewJp;
    private static final JoinPoint.StaticPart onResumeJp;
    private static final JoinPoint.StaticPart onClickJp;
    /**
     * Cached root view that outlives view recreation, so inflation happens at most once per
     * fragment instance; onViewCreated reads it instead of its view parameter.
     */
    private View fragmentView;

    /**
     * Any value other than 1, 2 or 3 leaves only the back arrow and the google_pay row with a
     * click listener.
     */
    private int channelType; // 1: Indonesia, 2: Vietnam, 3: third-party channels
    private TextView coinsText;
    private ImageView backImage;
    private ViewGroup indonesiaChannelView;
    private FrameLayout googlePayLayout;
    private FrameLayout phoneLayout;
    private FrameLayout pay711Layout;
    private FrameLayout alfamartLayout;
    private FrameLayout atmLayout;

    private ViewGroup vietnamChannelView;
    private FrameLayout vietnamSmsLayout;
    private FrameLayout vietnamCardLayout;
    private FrameLayout vietnamBankLayout;

    /**
     * Third-party entries for type 3; each entry's id picks the stub to inflate, and the entry
     * becomes that view's tag. When null or empty, no third-party row is shown.
     */
    private ArrayList<ChannelBean> channelBeans;
    private ViewGroup thirdFtView;
    private ViewGroup thirdPtmView;

    public OnGoogleClick googleClickListener;
    public GPBillingReporter billingReporter;
    /**
     * Time of the last accepted click in ms; it starts at 0, so the first click always passes the
     * 500 ms check.
     */
    private long lastClickTime = 0;
    /**
     * Session id written from a background task in onResume; it stays null until that task has run
     * once.
     */
    private String tmxToken;

    public interface OnGoogleClick {
    }
    
    /**
     * Runs as the real body of onCreateView through the closure. It returns the cached view when
     * there is one; otherwise it inflates without a parent, so no layout params from the container
     * are applied.
     */
    static final View inflateFragmentView(NewRechargeFragment fragment) {
        if (fragment.fragmentView == null) {
            fragment.fragmentView = View.inflate(fragment.getActivity(), R.layout.fragment_new_recharge, null);
        }
        return fragment.fragmentView;
    }

    static {
        // Describes onCreateView, onResume and onClick as method-execution join points for the
        // aspects.
        Factory factory = new Factory(  "NewRechargeFragment.java", NewRechargeFragment.class);
        onCreateViewJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.NewRechargeFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 128);
        onResumeJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.NewRechargeFragment", "", "", "", "void"), 212);
        onClickJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.NewRechargeFragment", "android.view.View", "v", "", "void"), 255);
    }

    /**
     * Third-party channel entry: id selects the stub ("10001" or "10002"), and url is the page
     * opened on tap.
     */
    public static class ChannelBean {
        public String id;
        public String url;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Packs the fragment, the three arguments and the join point into the closure's state;
            // the aspect runs inflateFragmentView through the closure, and its result is returned
            // as the view.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewJp, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspect = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspect.fragmentOnCreateViewMethod(new NewRechargeFragment$AjcClosure1(args).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            // rethrow never returns; it throws thrown as it is, checked exceptions included, and
            // the outer throw only ends the method in a throw for Java's flow rules.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null; a missing channel_type key yields 0, which matches none
        // of the branches below.
        channelType = getArguments().getInt("channel_type");
        backImage = (ImageView)fragmentView.findViewById(R.id.img_left);
        coinsText = (TextView)fragmentView.findViewById(R.id.txt_coins);
        // The empty-string prefix turns the gold value into text for setText.
        coinsText.setText("" + AccountManager.getInstance().getCurrentAccount().gold);

        // The record link opens the transaction URL from cloud config and posts a function-active
        // event; the click is reported to the click aspect in finally, even if launching throws.
        fragmentView.findViewById(R.id.recharge_record).setOnClickListener(new View.OnClickListener() {
            private final JoinPoint.StaticPart clickJp;

            {
                Factory factory = new Factory(  "NewRechargeFragment.java", getClass());
                clickJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.NewRechargeFragment$1", "android.view.View", "v", "", "void"), 145);
            }

            @Override
            public void onClick(View v) {
                try {
                    JoinPoint joinPoint = Factory.makeJP(clickJp, this, this, v);
                    try {
                        ActivityAct.launchWithUrl(NewRechargeFragment.this.getContext(), CloudConfigDefine.getTransactionUrl(), true);
                        PostALGDataUtil.postFunctionActive(1533);
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }
        });

        googlePayLayout = (FrameLayout)fragmentView.findViewById(R.id.google_pay);
        // The null check stops the stub from being inflated twice: a ViewStub leaves the hierarchy
        // once inflated, so finding and inflating it again on the reused cached view would fail.
        if (channelType == 1 && indonesiaChannelView == null) {
            indonesiaChannelView = (ViewGroup)(((ViewStub)fragmentView.findViewById(R.id.channel_indonesia)).inflate());
            // Rows are looked up in the whole fragmentView once the stub has added them.
            phoneLayout = (FrameLayout)fragmentView.findViewById(R.id.phone);
            pay711Layout = (FrameLayout)fragmentView.findViewById(R.id.pay_711);
            alfamartLayout = (FrameLayout)fragmentView.findViewById(R.id.alfamart_pay);
            atmLayout = (FrameLayout)fragmentView.findViewById(R.id.ATM_pay);

            // Each row is visible only when its config key under recharge_channels equals 1; the
            // google_pay row follows the same rule but reads a different category in each branch.
            setChannelVisibility(googlePayLayout, "recharge_channels", "recharge_channels_android");
            setChannelVisibility(phoneLayout, "recharge_channels", "recharge_channels_phone");
            setChannelVisibility(pay711Layout, "recharge_channels", "recharge_channels_711");
            setChannelVisibility(alfamartLayout, "recharge_channels", "recharge_channels_afamart");
            setChannelVisibility(atmLayout, "recharge_channels", "recharge_channels_bank");
        } else if (channelType == 2 && vietnamChannelView == null) {
            vietnamChannelView = (ViewGroup)(((ViewStub)fragmentView.findViewById(R.id.channel_vietnam)).inflate());
            vietnamSmsLayout = (FrameLayout)fragmentView.findViewById(R.id.vietnam_sms);
            vietnamCardLayout = (FrameLayout)fragmentView.findViewById(R.id.vietnam_card);
            vietnamBankLayout = (FrameLayout)fragmentView.findViewById(R.id.vietnam_bank);

            setChannelVisibility(googlePayLayout, "recharge_item", "recharge_item_android");
            setChannelVisibility(vietnamSmsLayout, "recharge_item", "recharge_item_sms");
            setChannelVisibility(vietnamCardLayout, "recharge_item", "recharge_item_chargecard");
            setChannelVisibility(vietnamBankLayout, "recharge_item", "recharge_item_bankcard");
        }else if (channelType == 3){
            if (channelBeans != null && !channelBeans.isEmpty()) {
                for (ChannelBean bean : channelBeans) {
                    if (bean != null) {
                        String str = bean.id;
                        // Maps the id to an index: "10001" gives 0 and "10002" gives 1; anything
                        // else stays -1 and the bean is skipped. bean.id must be non-null, since
                        // switching on a null String throws NullPointerException.
                        int i = -1;
                        switch (str) {
                            case "10001":
                                i = 0;
                                break;
                            case "10002":
                                i = 1;
                                break;
                            default:
                                break;
                        }
                        switch (i) {
                            case 0:
                                if (thirdFtView == null) {
                                    thirdFtView = (ViewGroup) ((ViewStub) fragmentView.findViewById(R.id.third_ft)).inflate();
                                }
                                thirdFtView.setOnClickListener(this);
                                // Stored as the tag so onClick can read the url through
                                // openChannelTag.
                                thirdFtView.setTag(bean);
                                break;
                            case 1:
                                if (thirdPtmView == null) {
                                    thirdPtmView = (ViewGroup) ((ViewStub) fragmentView.findViewById(R.id.third_ptm)).inflate();
                                }
                                thirdPtmView.setOnClickListener(this);
                                thirdPtmView.setTag(bean);
                                break;
                        }
                    }
                }
            }
        }

        // On a reused view of type 1 or 2 the branch above is skipped, so these listeners use the
        // row fields filled by an earlier onViewCreated.
        backImage.setOnClickListener(this);
        googlePayLayout.setOnClickListener(this);

        // Tests the type again rather than null-checking, so the row fields must already have been
        // filled for that type.
        if (channelType == 1) {
            phoneLayout.setOnClickListener(this);
            pay711Layout.setOnClickListener(this);
            alfamartLayout.setOnClickListener(this);
            atmLayout.setOnClickListener(this);
        } else if (channelType == 2) {
            vietnamSmsLayout.setOnClickListener(this);
            vietnamCardLayout.setOnClickListener(this);
            vietnamBankLayout.setOnClickListener(this);
        }
        // Runs only when billingReporter was assigned from outside; it marks the current step
        // finished, then advances to step 11.
        if (billingReporter != null) {
            billingReporter.finishStep(true, 0, 0, 0, 0, null, null,true);
            billingReporter.advanceStep(11);
        }
    }

    @Override
    public void onResume() {
        try {
            JoinPoint joinPoint = Factory.makeJP(onResumeJp, this, this);
            try {
                super.onResume();
                // Fetches the session id off the main thread on each resume; tmxToken keeps its
                // older value until the task runs.
                BackgroundThread.post(new Runnable() {
                    public void run() {
                        NewRechargeFragment.this.tmxToken = TmxUtils.getSessionId();
                    }
                });
            } finally {
                // Reports the resume to the fragment aspect after super.onResume and the post,
                // even when either throws.
                FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Stores the tapped channel code on the reporter and marks the current step finished; without
     * a reporter it does nothing.
     */
    private void setChannelPosition(int position) {
        if (billingReporter != null) {
            billingReporter.channel = position;
            billingReporter.finishStep(true, 0, 0, 0, 0, null, null,true);
        }
    }

    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJp, this, this, v);
            try {
                // Example: a tap at 10,000 ms after an accepted one at 9,600 ms gives a difference
                // of 400, which is not over 500, so it is ignored and lastClickTime stays at
                // 9,600.
                long currentTimeMillis = System.currentTimeMillis();
                // Ignore clicks within 500 ms of the previous one
                if (currentTimeMillis - this.lastClickTime > 500) {
                    this.lastClickTime = currentTimeMillis;
                    // Each payment row passes the same number to setChannelPosition and, as its
                    // code, to buildPayUrl; ATM gives 32 and type=32. Third-party rows open the
                    // url from their tagged bean instead.
                    switch (v.getId()) {
                        case R.id.ATM_pay:
                            setChannelPosition(32);
                            openPayUrl(getContext(), buildPayUrl(atmCode));
                            return;
                        case R.id.alfamart_pay:
                            setChannelPosition(33);
                            openPayUrl(getContext(), buildPayUrl(alfamartCode));
                            return;
                        case R.id.ft_layout:
                            setChannelPosition(110);
                            openChannelTag(v.getTag());
                            return;
                        case R.id.google_pay:
                            setChannelPosition(1);
                            if (this.googleClickListener == null) {
                                return;
                            }
                            return;
                        // Closes the host: a RechargeDialogFragment parent is dismissed first,
                        // otherwise a RechargActivity is finished; in any other host nothing
                        // happens.
                        case R.id.img_left:
                            if (getParentFragment() != null && (getParentFragment() instanceof RechargeDialogFragment)) {
                                ((RechargeDialogFragment) getParentFragment()).dismiss();
                                return;
                            } else if (getActivity() != null && (getActivity() instanceof RechargActivity)) {
                                getActivity().finish();
                                return;
                            } else {
                                return;
                            }
                        case R.id.pay_711:
                            setChannelPosition(34);
                            openPayUrl(getContext(), buildPayUrl(pay711Code));
                            return;
                        case R.id.phone:
                            setChannelPosition(31);
                            openPayUrl(getContext(), buildPayUrl(phoneCode));
                            return;
                        case R.id.ptm_layout:
                            setChannelPosition(80);
                            openChannelTag(v.getTag());
                            return;
                        case R.id.vietnam_bank:
                            setChannelPosition(53);
                            openPayUrl(getContext(), buildPayUrl(vietnamBankCode));
                            return;
                        case R.id.vietnam_card:
                            setChannelPosition(52);
                            openPayUrl(getContext(), buildPayUrl(vietnamCardCode));
                            return;
                        case R.id.vietnam_sms:
                            setChannelPosition(51);
                            openPayUrl(getContext(), buildPayUrl(vietnamSmsCode));
                            return;
                        default:
                            return;
                    }
                }
            } finally {
                // Every call is reported to the click aspect, including ignored repeat taps and
                // ids with no case.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Opens the bean's url only when the tag is a ChannelBean with a non-empty url; any other tag,
     * or null, is ignored.
     */
    private void openChannelTag(Object tag) {
        if (tag != null && (tag instanceof ChannelBean)) {
            ChannelBean bean = (ChannelBean) tag;
            if (bean != null && !TextUtils.isEmpty(bean.url)) {
                openPayUrl(getContext(), bean.url);
            }
        }
    }



    /**
     * Type codes appended to the pay URL; onClick passes the same numbers to setChannelPosition.
     */
    private static final String phoneCode = "31";//phone
    private static final String pay711Code = "34";//711
    private static final String alfamartCode = "33";//alfamart
    private static final String atmCode = "32";//atm

    private static final String vietnamSmsCode = "51";
    private static final String vietnamCardCode = "52";
    private static final String vietnamBankCode = "53";

    /**
     * Sets the visibility of a channel from the cloud config
     * @param fl The channel view
     * @param path The Category Path
     * @param fieldName The Name of Field
     */
    private static void setChannelVisibility(View fl, String path, String fieldName) {
        if (fl == null) {
            return;
        }
        // A config value of 1 means visible; any other value, including the default 0 when the key
        // is missing, hides the row with GONE. vis holds 0 or 2 only to pick the branch.
        int vis = 1 == CloudConfigExtra.getInt(path, fieldName, 0) ? 0 : 2;

        if (vis == 2) {
            fl.setVisibility(View.GONE);
        } else {
            fl.setVisibility(View.VISIBLE);
        }
    }

    private void openPayUrl(Context context, String path) {
        // Skips the launch when the activity is gone, the context is null or the path is empty;
        // pay pages open with false, where the record link passes true.
        if (isActivityAlive() && context != null && !TextUtils.isEmpty(path)) {
            ActivityAct.launchWithUrl(context, path, false);
        }
    }

    private static String buildPayUrl(String type) {
        // Uses the formatted pay server address, or a QA address when useQaServer is set, then
        // appends the code; code 34 yields the base followed by &type=34.
        String baseUrl = Commons.formatUrl(ServerAddressUtils.getPayUrl());
        if (CommonConflict.useQaServer) {
            //use test server
            baseUrl = Commons.formatUrl("http://qa.paysite.example/app/pay");
        }
        baseUrl = baseUrl + "&type=" + type;
        return baseUrl;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
