/*
 * Shows an anchor incentive page: two claim rows (live time and diamonds), a coupon balance and a
 * three-column grid of rewards to exchange coupons for. onViewCreated binds the views and requests
 * the page info, and the result is posted to mainHandler, where AnchorExcitationInfoRunnable
 * copies it into the shared count fields and fills every section. The claim buttons go through
 * requestCoupon and grid taps through requestReward, RewardClaimListener and RewardResultRunnable;
 * each response overwrites those same fields on the main thread and re-renders from them.
 * updateRedDot derives from the fields whether anything is claimable. Views are touched only after
 * onViewCreated has bound them.
 */
package com.cmcm.market.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.CenteredImageSpan;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.market.CommonActivityListerner;
import com.cmcm.market.MainActivityManager;
import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.market.bean.AnchorRewardItem;
import com.cmcm.market.model.AnchorExcitationInfoMessage;
import com.cmcm.market.model.AnchorGetCouponMessage;
import com.cmcm.market.view.AnchorRewardAdapter;
import com.cmcm.market.view.GridDivider;
import com.cmcm.notification.ActivityAct;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.cmcm.market.model.AnchorGetRewardMessage;
import org.aspectj.runtime.internal.AroundClosure;

public class AnchorExcitationFragment extends ActivityFragmentBase {

    /**
     * Set by newInstance and read back from the arguments in onViewCreated; sent with every info,
     * coupon and reward request.
     */
    String actId;
    private String templateId;
    
    /**
     * Kept GONE until the info result is applied, while loadingView is shown in its place.
     */
    ViewGroup contentLayout;
    ProgressBar loadingView;

    LowMemImageView topImage;

    TextView liveTitle;
    TextView liveTip;
    private LowMemImageView timeIcon;
    private TextView timeNum;
    private LowMemImageView timeRewardIcon;
    private TextView timeRewardNum;
    Button timeButton;

    TextView diamondTitle;
    private TextView diamondProgressNum;
    private LowMemImageView diamondIcon;
    private TextView diamondNum;
    Button diamondButton;

    TextView couponTitle;
    LowMemImageView couponIcon;
    TextView couponNum;

    RecyclerView exchangeList;
    private RecyclerView.ItemDecoration gridDivider;

    AnchorRewardAdapter rewardAdapter;
    
    /**
     * Fields filled from the info result and partly overwritten by claim responses; the section
     * updates and updateRedDot read only these, not the views.
     */
    List<ActivityBannerItem> bannerItems;
	String imageUrl;
	String unit;
	int totalTime;
	int liveCount;
	int elapsedTime;
	int diamondTotal;
	int diamondEarned;
	int couponCount;
    ArrayList<AnchorRewardItem> rewardItems;

    /**
     * Stores the ids both in fields and in the arguments Bundle, so onViewCreated can restore them
     * after the system recreates the fragment without calling this factory.
     */
    public static AnchorExcitationFragment newInstance(String actId, String templateId) {
        AnchorExcitationFragment fragment = new AnchorExcitationFragment();
        fragment.actId = actId;
        fragment.templateId = templateId;
        Bundle args = new Bundle();
        args.putString("act_id", actId);
        args.putString("template_id", templateId);
        fragment.setArguments(args);
        return fragment;
    }

    // The view creation that InflateContentClosure runs.
    static View inflateContentView(AnchorExcitationFragment fragment, LayoutInflater inflater, ViewGroup container) {
        return fragment.onCreateView(inflater, container, null);
    }

    /**
     * Inflates only once and returns the cached rootView afterwards, so a second pass through
     * onViewCreated binds to the same view tree.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_act_center_anchor, container, false);
        }
        return rootView;
    }

    /**
     * Hides the content, wires the claim buttons and the grid, then starts the info request;
     * nothing is shown until that request succeeds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            actId = args.getString("act_id");
            templateId = args.getString("template_id");
        }
        contentLayout = (ViewGroup) view.findViewById(R.id.content_layout);
        topImage = (LowMemImageView) view.findViewById(R.id.actcenter_anchor_top);
        //获取焦点
        topImage.setFocusable(true);
        topImage.setFocusableInTouchMode(true);
        topImage.requestFocus();
        
        liveTitle = (TextView) view.findViewById(R.id.actcenter_anchor_live_title);
        liveTip = (TextView) view.findViewById(R.id.actcenter_anchor_live_tip);

        // Both claim rows reuse the same child ids (left_num, right_num, coupon_got and so on), so
        // each lookup is scoped to its own row root rather than to the whole view.
        ViewGroup timeroot = (ViewGroup) view.findViewById(R.id.actcenter_anchor_live_receive);
        timeIcon = (LowMemImageView) timeroot.findViewById(R.id.left_icon);
        timeNum = (TextView) timeroot.findViewById(R.id.left_num);
        timeRewardIcon = (LowMemImageView) timeroot.findViewById(com.vk.sdk.R.id.right_icon);
        timeRewardNum = (TextView) timeroot.findViewById(R.id.right_num);
        timeButton = (Button) timeroot.findViewById(R.id.coupon_got);

        diamondTitle = (TextView) view.findViewById(R.id.actcenter_anchor_diamond_title);
        ViewGroup diamondroot = (ViewGroup) view.findViewById(R.id.actcenter_anchor_diamond_receive);
        diamondProgressNum = (TextView) diamondroot.findViewById(R.id.left_num);
        diamondIcon = (LowMemImageView) diamondroot.findViewById(com.vk.sdk.R.id.right_icon);
        diamondNum = (TextView) diamondroot.findViewById(R.id.right_num);
        diamondButton = (Button) diamondroot.findViewById(R.id.coupon_got);

        couponTitle = (TextView) view.findViewById(R.id.mycoupon_title);
        couponIcon = (LowMemImageView) view.findViewById(R.id.coupon_icon);
        couponNum = (TextView) view.findViewById(R.id.coupon_num);

        exchangeList = (RecyclerView) view.findViewById(R.id.actcenter_anchor_exchange_listview);
        loadingView = (ProgressBar) view.findViewById(R.id.actcenter_anchor_loading);

        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // Action 1 is the live time claim.
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCoupon(1);
            }
        });

        // Action 2 is the diamond claim.
        diamondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCoupon(2);
            }
        });

        // Grid taps are handled only when the tapped view's tag is an AnchorRewardItem; instanceof
        // already rejects a null tag, so any other tap is ignored.
        rewardAdapter = new AnchorRewardAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v != null) {
                    if(v.getTag() != null && v.getTag() instanceof AnchorRewardItem) {
                        requestReward(v, (AnchorRewardItem)v.getTag());
                    }
                }
            }
        });
        // Three columns; the row count used to size the list in AnchorExcitationInfoRunnable
        // assumes this same width.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        exchangeList.setLayoutManager(layoutManager);
        // rootView is reused, so onViewCreated can run again on a view tree that already carries
        // the divider; removing the old one keeps decorations from stacking.
        if (gridDivider != null) {
            exchangeList.removeItemDecoration(gridDivider);
        }
        gridDivider = new GridDivider(getActivity(), DimenUtils.dpToPx(1.0F));
        exchangeList.addItemDecoration(gridDivider);
        // With no item animator, state changes pushed through updateRewardState redraw without
        // change animations.
        exchangeList.setItemAnimator(null);
        exchangeList.setAdapter(rewardAdapter);
        // The list does not scroll on its own; its height is set to fit every row once the info
        // arrives.
        exchangeList.setHasFixedSize(true);
        exchangeList.setNestedScrollingEnabled(false);
        exchangeList.setFocusable(false);
        exchangeList.setFocusableInTouchMode(false);

        loadingView.setVisibility(View.VISIBLE);
        // The callback posts to mainHandler so that view updates run on the main thread. onFailure
        // does nothing, so the spinner stays up and the content stays hidden.
        MainActivityManager.getAnchorExcitationInfo(actId, templateId, new CommonActivityListerner() {
            @Override
            public void onSuccess(Object result) {
                final AnchorExcitationInfoMessage.Result excitationResult = (AnchorExcitationInfoMessage.Result)result;
                mainHandler.post(new AnchorExcitationInfoRunnable(excitationResult));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * pageTitle is overwritten with the info result's introduce text once that result has been
     * applied.
     */
    @Override
    public final String getTabName() {
        return pageTitle;
    }

    // action 1 claims the live time reward, action 2 the diamond reward
    private void requestCoupon(final int action) {
        // The button is disabled before the request so repeat taps cannot send it twice; whichever
        // path ends the request re-renders the row, and updateButtonState re-enables it only if
        // its recomputed quotient is above zero.
        if (action == 1) {
            timeButton.setEnabled(false);
        } else if (action == 2) {
            diamondButton.setEnabled(false);
        }
        MainActivityManager.getAnchorCoupon(actId, action, new CommonActivityListerner() {
            @Override
            public void onSuccess(Object result) {
                final AnchorGetCouponMessage.Result couponResult = (AnchorGetCouponMessage.Result)result;
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A null result re-renders the row from the unchanged fields, with no
                        // toast and no red dot update.
                        if(couponResult == null) {
                            if(action == 1) {
                                updateTimeSection();
                            } else if(action == 2) {
                                updateDiamondSection();
                            }
                            return;
                        }

                        // Status 1 is success: the server's live length, diamond sum and coupon
                        // balance replace the local values, so the re-render below shows the
                        // counts left after the claim.
                        if(couponResult.getStatus == 1) {
                            elapsedTime = couponResult.liveLength;
                            diamondEarned = couponResult.diamondSum;
                            couponCount = couponResult.currentCoupon;

                            couponNum.setText("" + couponCount);

                            if(rewardAdapter != null) {
                                // Only the balance is pushed to the adapter here, with the id "-1"
                                // and state 0.
                                rewardAdapter.updateRewardState("-1", 0, couponCount);
                            }

                            ToastUtils.showResId(getActivity(), R.string.center_anchor_get_success, Toast.LENGTH_SHORT);

                        } else {
                            ToastUtils.showResId(getActivity(), R.string.center_anchor_get_failed, Toast.LENGTH_SHORT);
                        }

                        // Only the row that was claimed is redrawn; the other row keeps its
                        // current text.
                        if(action == 1) {
                            updateTimeSection();
                        } else if(action == 2) {
                            updateDiamondSection();
                        }

                        updateRedDot();
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure the local counts stay as they were, so the row is redrawn as before
                // the tap and the button may become enabled again.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if(action == 1) {
                            updateTimeSection();
                        } else if(action == 2) {
                            updateDiamondSection();
                        }
                        ToastUtils.showResId(getActivity(), R.string.center_anchor_get_failed, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * The tapped grid view is disabled at once and handed to RewardClaimListener; in this file
     * only the onFailure path enables it again.
     */
    private void requestReward(View v, AnchorRewardItem item) {
        if(item != null && v != null) {
            v.setEnabled(false);
            MainActivityManager.getAnchorReward(actId, item.rewardTitle, new RewardClaimListener(this, v));
        }
    }

    // Shows the red dot when any reward can currently be claimed
    void updateRedDot() {
        // Each quotient is the number of whole targets reached, as in the row updates; a total of
        // zero counts as nothing claimable. Example: elapsedTime 7200 with totalTime 3600 gives 2.
        int timeRate = totalTime == 0 ? 0 : elapsedTime / totalTime;
        int diamondRate = diamondTotal == 0 ? 0 : diamondEarned / diamondTotal;
        int rewardRate = 0;
        // A reward counts when its rewardValue is not 1 and its rewardType is at most the balance.
        // Example: balance 5 and an item with rewardType 3 and rewardValue 0 set the flag. The
        // loop is skipped when the balance is zero or below.
        if(rewardItems != null && rewardItems.size() > 0 && couponCount > 0) {
            for (AnchorRewardItem item : rewardItems) {
                if(item != null && item.rewardValue != 1 && item.rewardType <= couponCount) {
                    rewardRate = 1;
                    break;
                }
            }
        }
        boolean reddotShow = timeRate > 0 || diamondRate > 0 || rewardRate > 0;
        // reddotListener and reddotTabIndex come from the base class; without a listener the
        // result is dropped.
        if(reddotListener != null) {
            reddotListener.onReddotVisibilityChanged(reddotShow, reddotTabIndex);
        }
    }

    /**
     * Posted to mainHandler by the info callback. A null result returns at once and leaves the
     * spinner showing and the content hidden.
     */
    private class AnchorExcitationInfoRunnable implements Runnable {

        private AnchorExcitationInfoMessage.Result result;

        public AnchorExcitationInfoRunnable(AnchorExcitationInfoMessage.Result r) {
            result = r;
        }

        @Override
        public final void run() {
            if(result == null) {
                return;
            }
            bannerItems = result.topBanners;
            imageUrl = result.activeCoupon;
            unit = result.couponName;
            totalTime = result.livePrepareTime;
            liveCount = result.liveMax;
            elapsedTime = result.liveLength;
            diamondTotal = result.diamondPre;
            diamondEarned = result.diamondSum;
            couponCount = result.currentCoupon;
            pageTitle = result.introduce;
            // The result's rewardItems must be an ArrayList or null, or this cast throws
            // ClassCastException.
            rewardItems = (ArrayList<AnchorRewardItem>) result.rewardItems;

            loadingView.setVisibility(View.GONE);

            // Only the first banner is used. Its bannerTitle is passed as the image to load at
            // screen width, and a tap opens bannerUrl if that is non-empty. The image is hidden
            // when there is no banner or bannerTitle is empty.
            if(bannerItems != null && bannerItems.size() > 0) {
                ActivityBannerItem item = bannerItems.get(0);
                if(item != null && !TextUtils.isEmpty(item.bannerTitle)) {
                    final String bannerUrl = item.bannerUrl;
                    topImage.setVisibility(View.VISIBLE);
                    topImage.loadImageKeepRatio(item.bannerTitle, 0, DimenUtils.getScreenWidth());

                    topImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(bannerUrl)) {
                                ActivityAct.launchWithUrl(getActivity(), bannerUrl, false);
                            }
                        }
                    });
                } else {
                    topImage.setVisibility(View.GONE);
                }
            } else {
                topImage.setVisibility(View.GONE);
            }

            // The time target is divided by 60 for this text; for example 3600 is shown as 60.
            liveTitle.setText(BloodEyeApplication.getInstance().getString(R.string.center_anchor_live_title, (totalTime / 60) + "", unit));
            liveTip.setText(BloodEyeApplication.getInstance().getString(R.string.center_anchor_live_tip, "" + liveCount));

            updateTimeSection();

            // The formatted title is expected to contain this placeholder text, which is covered
            // by a 15dp diamond image span. If indexOf returns -1, no span is set and the title
            // shows as plain text.
            String diamondUnitComponent = "diamond_image";

            String centerAnchorDiamondTitle = BloodEyeApplication.getInstance().getString(R.string.center_anchor_diamond_title, "" + diamondTotal, unit);

            SpannableStringBuilder diamondSsb = new SpannableStringBuilder(centerAnchorDiamondTitle);

            int diamondUnitStartIndex = diamondSsb.toString().indexOf(diamondUnitComponent);
            int diamondUnitEndIndex = diamondUnitStartIndex + diamondUnitComponent.length();
            if (diamondUnitStartIndex >= 0) {
                Bitmap diamond = BitmapFactory.decodeResource(BloodEyeApplication.getInstance().getResources(), R.drawable.k_diamond);
                Bitmap diamondZoomBitmap = Bitmap.createScaledBitmap(diamond, DimenUtils.dpToPx(15.0F), DimenUtils.dpToPx(15.0F), true);
                diamondSsb.setSpan(new CenteredImageSpan(BloodEyeApplication.getInstance(), diamondZoomBitmap, 0), diamondUnitStartIndex, diamondUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            
            diamondTitle.setText(diamondSsb);

            updateDiamondSection();

            couponTitle.setText(BloodEyeApplication.getInstance().getString(R.string.center_anchor_mycoupon_title, unit));
            couponIcon.displayImage(imageUrl, 0);
            couponNum.setText(couponCount + "");

            // The list is sized to hold every row at 155dp each. Example: 7 items give 7 / 3 = 2
            // plus 1 for the remainder, so 3 rows and 465dp. No items give a height of 0.
            ViewGroup.LayoutParams lp = exchangeList.getLayoutParams();
            if(rewardItems != null && rewardItems.size() > 0) {
                int rownum = rewardItems.size() / 3 + (rewardItems.size() % 3 == 0 ? 0 : 1);
                lp.height = rownum * DimenUtils.dpToPx(155.0F);
            } else {
                lp.height = 0;
            }
            // The adapter's fields are set directly and then redrawn in full with
            // notifyDataSetChanged; the coupon image URL is passed as couponId.
            rewardAdapter.couponId = imageUrl;
            rewardAdapter.couponBalance = couponCount;
            rewardAdapter.items = rewardItems;
            rewardAdapter.notifyDataSetChanged();

            // The content is made visible only after every section has been filled.
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text shows elapsed over total divided by 60 each, and the reward count is their integer
     * quotient. Example: elapsedTime 5400 and totalTime 3600 show 90/60 and 1, and the button is
     * enabled. totalTime 0 gives 0 and no division.
     */
    final void updateTimeSection() {
        timeIcon.showResource(R.drawable.center_anchor_time);
        int timeMinute = elapsedTime / 60;
        int totalTimeMinute = totalTime / 60;
        timeNum.setText(timeMinute + "/" + totalTimeMinute);
        timeRewardIcon.displayImage(imageUrl, 0);
        int timeProgress = totalTime == 0 ? 0 : elapsedTime / totalTime;
        timeRewardNum.setText(timeProgress + " " + unit);
        updateButtonState(timeProgress, timeButton);
    }

    /**
     * Same scheme as the time row but without the /60. Example: 250 earned of 100 shows 250/100
     * and 2 units; diamondTotal 0 gives 0 and a disabled button.
     */
    final void updateDiamondSection() {
        diamondProgressNum.setText(diamondEarned + "/" + diamondTotal);
        diamondIcon.displayImage(imageUrl, 0);
        int diamondProgress = diamondTotal == 0 ? 0 : diamondEarned / diamondTotal;
        diamondNum.setText(diamondProgress + " " + unit);
        updateButtonState(diamondProgress, diamondButton);
    }

    /**
     * The state follows the quotient alone: zero or less gives a disabled grey button, anything
     * above gives an enabled white one (ARGB values).
     */
    private static void updateButtonState(int progress, Button button) {
        if (progress <= 0) {
            button.setEnabled(false);
            button.setTextColor(0xFFAFAFAF);
        } else {
            button.setEnabled(true);
            button.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Applies a reward claim response on the main thread through the listener's fragment
     * reference. A null response returns without touching any view or calling updateRedDot.
     */
    static final class RewardResultRunnable implements Runnable
    {
        RewardResultRunnable(RewardClaimListener parent, AnchorGetRewardMessage.Result reward)
        {
            this.parent = parent;
            this.reward = reward;
        }

        @Override
        public final void run()
        {
            if (reward == null)
            {
                return;
            }
            // On success the server balance replaces couponCount, and the item named by reward.id
            // is marked with state 1.
            if (reward.getStatus == 1)
            {
                parent.fragment.couponCount = reward.currentCoupon;
                parent.fragment.couponNum.setText((new StringBuilder()).append(parent.fragment.couponCount).toString());
                if (parent.fragment.rewardAdapter != null)
                {
                    parent.fragment.rewardAdapter.updateRewardState(reward.id, 1, parent.fragment.couponCount);
                }
                ToastUtils.showResId(parent.fragment.getActivity(), R.string.center_anchor_get_success, 0);
            } else
            {
                int getStatus;
                // Status 2 shows the "got" message and marks the item with state 1, the same as
                // success. Any other status shows the failure message with state 0. In both cases
                // the balance is left as it is.
                if (reward.getStatus == 2)
                {
                    getStatus = R.string.center_anchor_got;
                } else
                {
                    getStatus = R.string.center_anchor_get_failed;
                }
                ToastUtils.showResId(parent.fragment.getActivity(), getStatus, 0);
                if (parent.fragment.rewardAdapter != null)
                {
                    String i = reward.id;
                    int j;
                    if (reward.getStatus == 2)
                    {
                        j = 1;
                    } else
                    {
                        j = 0;
                    }
                    parent.fragment.rewardAdapter.updateRewardState(i, j, parent.fragment.couponCount);
                }
            }
            // Reached for every non-null response, because a balance change can change whether any
            // reward qualifies.
            parent.fragment.updateRedDot();
        }

        final AnchorGetRewardMessage.Result reward;
        final RewardClaimListener parent;
    }

    /**
     * Holds the fragment and the tapped view explicitly. Both callbacks post to the fragment's
     * mainHandler, so views are touched only on the main thread.
     */
    static final class RewardClaimListener implements CommonActivityListerner
    {
        RewardClaimListener(AnchorExcitationFragment anchorexcitationfragment, View view)
        {
            fragment = anchorexcitationfragment;
            this.view = view;
        }

        @Override
        public final void onFailure()
        {
            fragment.mainHandler.post(new Runnable() {

                @Override
                public final void run()
                {
                    // Only this failure path re-enables the tapped view; the response path leaves
                    // its state to the adapter update.
                    view.setEnabled(true);
                    ToastUtils.showResId(fragment.getActivity(), R.string.center_anchor_get_failed, 0);
                }
            });
        }

        @Override
        public final void onSuccess(Object obj)
        {
            // A null obj passes this cast and reaches the null check in RewardResultRunnable.run.
            AnchorGetRewardMessage.Result result = (AnchorGetRewardMessage.Result)obj;
            fragment.mainHandler.post(new RewardResultRunnable(this, result));
        }

        final AnchorExcitationFragment fragment;
        final View view;
    }

    /**
     * An AspectJ AroundClosure whose run ignores its own argument array and rebuilds the inflate
     * call from the stored state array.
     */
    public static class InflateContentClosure extends AroundClosure
    {
        public InflateContentClosure(Object args[])
        {
            super(args);
        }

        @Override
        public final Object run(Object[] args)
        {
            // The state array must hold the fragment, the inflater and the container at indexes 0,
            // 1 and 2, in that order.
            Object aobj[] = (Object[])state;
            return AnchorExcitationFragment.inflateContentView((AnchorExcitationFragment)aobj[0], (LayoutInflater)aobj[1], (ViewGroup)aobj[2]);
        }
    }
}
