/*
 * Runs a daily-spending campaign page. onViewCreated asks MainActivityManager for the campaign
 * info of the activity id given in the arguments, and InfoApplyRunnable then fills in the banner,
 * the countdown, the coins-spent total and one task row per list entry. Tapping a row's receive
 * button calls receiveDailyGifts. On success the item is marked completed, its row is redrawn and
 * the red dot is recomputed; a failure shows a toast, and each outcome is reported with code 1 or
 * 2. When the countdown finishes, every receive button is disabled. Network callbacks are posted
 * to mainHandler, and the runnables check isAdded first because the fragment may be detached by
 * the time they run.
 */
package com.cmcm.market.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.market.MainActivityManager;
import com.cmcm.market.bean.DailyConsumerTaskItem;
import com.cmcm.market.view.DailyConsumerTaskView;
import com.cmcm.market.view.TimeBaseView;
import com.cmcm.market.view.TimeCountDownView;
import com.cmcm.notification.ActivityAct;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.market.model.DailyConsumerInfoMessage;
import com.cmcm.market.CommonActivityListerner;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.market.infoc.DailyConsumerReport;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyConsumerFragment extends ActivityFragmentBase implements android.view.View.OnClickListener, DailyConsumerTaskView.OnReceiveListerner, com.cmcm.market.view.TimeCountDownView.CountDownListener
{

    public DailyConsumerFragment()
    {
        // The default "0" means getDailyConsumerInfo still gets an id when the arguments carry
        // none.
        activityId = "0";
    }

    /**
     * The id is stored in the arguments under "extra_activity_id", so it survives the framework
     * recreating the fragment; onViewCreated reads it back under the same key.
     */
    public static DailyConsumerFragment newInstance(String s)
    {
        DailyConsumerFragment dailyconsumerfragment = new DailyConsumerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_activity_id", s);
        dailyconsumerfragment.setArguments(bundle);
        return dailyconsumerfragment;
    }

    @Override
    public final String getTabName()
    {
        // pageTitle is filled from result.introduce once the campaign info has been applied.
        return pageTitle;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // The join point is built before the body runs so the finally block can pass it to the
            // click aspect even when the body throws.
            JoinPoint joinpoint = Factory.makeJP(onClickPoint, this, this, view);
            try
            {
                // Only the banner image uses this id. Its tag is the bannerUrl set in
                // InfoApplyRunnable, so a tap before loading, or on a banner without a string URL,
                // does nothing.
                if (isAdded() && view.getId() == R.id.daily_consumer_top && view.getTag() != null && (view.getTag() instanceof String))
                {
                    // Exceptions from launching the page are swallowed, so a bad URL cannot crash
                    // the click handler.
                    try
                    {
                        String s = (String)view.getTag();
                        if (!TextUtils.isEmpty(s))
                        {
                            ActivityAct.launchWithUrl(getContext(), s, false);
                        }
                    }
                    catch (Exception exception)
                    {
                    }
                }
            }
            finally
            {
                // Runs whether or not the body threw, so the analytics aspect sees every click.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinpoint);
            }
        }
        catch (Throwable thrown)
        {
            // sneakyThrow rethrows the original throwable unwrapped, even a checked one.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stopping and clearing the timer keeps a running countdown from calling onCountDownFinish
        // on a destroyed fragment.
        if (timer != null)
        {
            timer.stop();
            timer = null;
        }
        // A showing dialog is dismissed so it is not left attached to the window of a finished
        // screen.
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // The saved-state bundle is replaced by the arguments, so saved instance state plays no
        // part here.
        bundle = getArguments();
        if (bundle != null && bundle.containsKey("extra_activity_id"))
        {
            activityId = bundle.getString("extra_activity_id");
        }
        // Resets the time column to "0" and hides both connector lines (8 is View.GONE) until the
        // task rows arrive.
        timeBaseView.setTimeText("0", true);
        timeBaseView.setTopLineVisibility(8);
        timeBaseView.setBottomLineVisibility(8);
        // The load starts only here, after inflateContentView has bound the view fields that
        // InfoApplyRunnable writes into.
        MainActivityManager.getDailyConsumerInfo(activityId, new InfoLoadListener(this));
    }

    @Override
    public final void onReceive(DailyConsumerTaskView view, DailyConsumerTaskItem dailyconsumertaskitem)
    {
        // A null item is ignored. Otherwise the dialog is shown here and closed later by
        // ClaimSuccessRunnable or ClaimFailureRunnable.
        if (dailyconsumertaskitem == null)
        {
            return;
        } else
        {
            if (progressDialog != null)
            {
                progressDialog.show();
            }
            // The listener keeps both the item and its row, so the result updates exactly the row
            // that was tapped.
            MainActivityManager.receiveDailyGifts(activityId, dailyconsumertaskitem.taskName, new ClaimListener(this, dailyconsumertaskitem, view));
            return;
        }
    }

    @Override
    public final void onCountDownFinish()
    {
        // Goes through mainHandler like every other view update here; the check inside covers a
        // fragment detached before the post runs.
        mainHandler.post(new Runnable() {

            @Override
            public final void run()
            {
                if (!isAdded() || taskContainer == null || taskContainer.getChildCount() <= 0)
                {
                    return;
                }
                // Disables each DailyConsumerTaskView child; children of other types are skipped.
                int l = taskContainer.getChildCount();
                for (int j = 0; j < l; j++)
                {
                    View view = taskContainer.getChildAt(j);
                    if (view != null && (view instanceof DailyConsumerTaskView))
                    {
                        ((DailyConsumerTaskView)view).setReceiveButtonEnabled(false);
                    }
                }

            }
        });
    }

    static 
    {
        // Builds the static join-point descriptions of onCreateView and onClick once per class;
        // each call reuses them to build its own join point.
        Factory factory = new Factory("DailyConsumerFragment.java", com.cmcm.market.fragment.DailyConsumerFragment.class);
        onCreateViewPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.market.fragment.DailyConsumerFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 61);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.market.fragment.DailyConsumerFragment", "android.view.View", "v", "", "void"), 187);
    }

    /**
     * This is the real body of onCreateView, reached through InflateContentClosure. It binds every
     * view field and creates the dialog, so all of them stay null until onCreateView has run.
     */
    static final View inflateContentView(DailyConsumerFragment dailyconsumerfragment, LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.fragment_daily_consumer, null);
        dailyconsumerfragment.topImage = (LowMemImageView)view.findViewById(R.id.daily_consumer_top);
        dailyconsumerfragment.topImage.setOnClickListener(dailyconsumerfragment);
        dailyconsumerfragment.taskContainer = (LinearLayout)view.findViewById(R.id.daily_consumer_task_container);
        dailyconsumerfragment.timer = (TimeCountDownView)view.findViewById(R.id.daily_consumer_timer);
        dailyconsumerfragment.timer.setCountDownListener(dailyconsumerfragment);
        dailyconsumerfragment.timeBaseView = (TimeBaseView)view.findViewById(R.id.time_base_zero);
        dailyconsumerfragment.goldCoinsText = (TextView)view.findViewById(R.id.gold_coins_cast);
        // The dialog exists only after inflation, which is why onReceive and onDestroy check it
        // for null.
        dailyconsumerfragment.progressDialog = new ProgressDialog(dailyconsumerfragment.getContext());
        return view;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState)
    {
        try
        {
            // The args array puts this at index 0 and the inflater at index 1, matching what
            // InflateContentClosure.run casts; reordering it breaks those casts.
            JoinPoint joinpoint = Factory.makeJP(onCreateViewPoint, this, this, new Object[] {
                inflater, container, savedInstanceState
            });
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {
                this, inflater, container, savedInstanceState, joinpoint
            };
            // The fragment aspect wraps the call, and the view it returns is the one built by
            // inflateContentView through the closure.
            return (View)aspectj.fragmentOnCreateViewMethod(new InflateContentClosure(args).linkClosureAndJoinPoint());
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    private static final org.aspectj.lang.JoinPoint.StaticPart onCreateViewPoint;
    private static final org.aspectj.lang.JoinPoint.StaticPart onClickPoint;
    ProgressDialog progressDialog;
    LinearLayout taskContainer;
    TextView goldCoinsText;
    TimeBaseView timeBaseView;
    TimeCountDownView timer;
    LowMemImageView topImage;
    String activityId;
    /**
     * The spend total from the last load. refreshRedDot compares it with each task's taskProgress,
     * and both reports send it.
     */
    protected long castValue;

    // Updates the red dot: counts tasks that are not yet received but already reached
    static void refreshRedDot(DailyConsumerFragment dailyconsumerfragment)
    {
        // A null or empty container returns without notifying the listener, so the dot keeps
        // whatever state it had.
        LinearLayout container = dailyconsumerfragment.taskContainer;
        if (container != null && container.getChildCount() > 0)
        {
            int childCount = dailyconsumerfragment.taskContainer.getChildCount();
            boolean hasReddot = false;
            int index = 0;
            int receivableCount = 0;
            while (true)
            {
                // Reset to 1 on every pass and cleared when the item fails the test below.
                int receivable = 1;
                if (index >= childCount)
                {
                    break;
                }
                View view = dailyconsumerfragment.taskContainer.getChildAt(index);
                if (view != null && (view instanceof DailyConsumerTaskView))
                {
                    DailyConsumerTaskItem dailyconsumertaskitem = ((DailyConsumerTaskView)view).getData();
                    if (dailyconsumertaskitem != null)
                    {
                        // A task counts only when it is not completed and castValue is at least
                        // taskProgress. Example: castValue 500 with two open tasks at 300 and 800
                        // gives a count of 1.
                        if (dailyconsumertaskitem.taskCompleted || dailyconsumerfragment.castValue < dailyconsumertaskitem.taskProgress)
                        {
                            receivable = 0;
                        }
                        if (receivable != 0)
                        {
                            receivableCount++;
                        }
                    }
                }
                index++;
            }
            if (dailyconsumerfragment.reddotListener != null)
            {
                // hasReddot stays false, so the dot is visible exactly when at least one task
                // counts; reddotTabIndex tells the listener which tab's dot this is.
                dailyconsumerfragment.reddotListener.onReddotVisibilityChanged(receivableCount > 0 ? true : hasReddot, dailyconsumerfragment.reddotTabIndex);
            }
            return;
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to the type parameter lets a checked throwable pass as unchecked; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T)thrown;
    }

    /**
     * Applies a loaded result to the views; InfoLoadListener posts it to mainHandler.
     */
    static final class InfoApplyRunnable implements Runnable
    {
        InfoApplyRunnable(InfoLoadListener parent, DailyConsumerInfoMessage.Result result)
        {
            this.parent = parent;
            this.result = result;
        }

        @Override
        public final void run()
        {
            // A null result or a detached fragment leaves the page in the state set by
            // onViewCreated.
            if (result == null || !parent.fragment.isAdded())
            {
                return;
            }
            parent.fragment.castValue = result.value;
            parent.fragment.pageTitle = result.introduce;
            // Only the first banner is used. bannerTitle is loaded as the image, and the image is
            // shown only when it is non-empty.
            if (result.banners != null && result.banners.size() > 0)
            {
                ActivityBannerItem activitybanneritem = (ActivityBannerItem)result.banners.get(0);
                if (activitybanneritem != null && !TextUtils.isEmpty(activitybanneritem.bannerTitle))
                {
                    parent.fragment.topImage.setVisibility(View.VISIBLE);
                    // Scales the image to the screen width while keeping its aspect ratio; the tag
                    // set next is what onClick opens.
                    parent.fragment.topImage.loadImageKeepRatio(activitybanneritem.bannerTitle, 0, DimenUtils.getScreenWidth());
                    parent.fragment.topImage.setTag(activitybanneritem.bannerUrl);
                } else
                {
                    parent.fragment.topImage.setVisibility(View.GONE);
                }
            } else
            {
                parent.fragment.topImage.setVisibility(View.GONE);
            }
            if (result.leftTimeShow)
            {
                parent.fragment.timer.setVisibility(View.VISIBLE);
            } else
            {
                parent.fragment.timer.setVisibility(View.GONE);
            }
            // Stopping before setTime means a repeated load restarts the countdown. leftTime is in
            // seconds, so 90 becomes 90000 ms.
            parent.fragment.timer.stop();
            parent.fragment.timer.setTime(result.leftTime * 1000L);
            parent.fragment.timer.start();
            // Old rows are cleared first so a repeated load does not duplicate them.
            parent.fragment.taskContainer.removeAllViews();
            // With no tasks, the bottom line is hidden and the function returns before the coins
            // text and the red dot are updated.
            if (result.castList == null || result.castList.isEmpty())
            {
                parent.fragment.timeBaseView.setBottomLineVisibility(8);
                return;
            }
            parent.fragment.timeBaseView.setBottomLineVisibility(0);
            parent.fragment.timeBaseView.setBottomLineSelected(true);
            parent.fragment.goldCoinsText.setText(String.valueOf(result.value));
            // l is the last index, so the loop bound below is inclusive.
            int l = result.castList.size() - 1;
            DailyConsumerTaskView dailyconsumertaskview = null;
            for (int j = 0; j <= l; j++)
            {
                DailyConsumerTaskItem dailyconsumertaskitem = (DailyConsumerTaskItem)result.castList.get(j);
                DailyConsumerTaskView dailyconsumertaskview1 = new DailyConsumerTaskView(parent.fragment.getContext());
                dailyconsumertaskview1.setActivityId(parent.fragment.activityId);
                dailyconsumertaskview1.setOnReceiveClickListerner(parent.fragment);
                dailyconsumertaskview1.setCastValue(result.value);
                dailyconsumertaskview1.setData(dailyconsumertaskitem);
                parent.fragment.taskContainer.addView(dailyconsumertaskview1);
                // The first row's limitOver decides whether both lines of the top time column show
                // as selected.
                if (j == 0)
                {
                    if (dailyconsumertaskview1.limitOver)
                    {
                        parent.fragment.timeBaseView.setTopLineSelected(true);
                        parent.fragment.timeBaseView.setBottomLineSelected(true);
                        parent.fragment.timeBaseView.setTimeText(null, true);
                    } else
                    {
                        parent.fragment.timeBaseView.setTopLineSelected(false);
                        parent.fragment.timeBaseView.setBottomLineSelected(false);
                        parent.fragment.timeBaseView.setTimeText(null, true);
                    }
                }
                // Only the last row is marked as the end of the chain.
                if (j == l)
                {
                    dailyconsumertaskview1.setIsEnd(true);
                }
                // Each row after the first sets the previous row's bottom line from its own
                // limitOver. Example: limitOver true, true, false selects the first row's line but
                // not the second's.
                if (dailyconsumertaskview != null)
                {
                    dailyconsumertaskview.setBottomLineSelected(dailyconsumertaskview1.limitOver);
                }
                dailyconsumertaskview = dailyconsumertaskview1;
            }

            // Recomputes the dot only after every row carries its data and castValue holds the new
            // total.
            DailyConsumerFragment.refreshRedDot(parent.fragment);
        }

        final InfoLoadListener parent;
        final DailyConsumerInfoMessage.Result result;
    }

    /**
     * Receives the campaign info. A failure is ignored, so the page keeps its reset state.
     */
    static final class InfoLoadListener
        implements CommonActivityListerner
    {
        InfoLoadListener(DailyConsumerFragment dailyconsumerfragment)
        {
            fragment = dailyconsumerfragment;
        }

        @Override
        public final void onFailure()
        {
        }

        @Override
        public final void onSuccess(Object obj)
        {
            obj = (DailyConsumerInfoMessage.Result)obj;
            // Hands the result to InfoApplyRunnable through mainHandler instead of touching views
            // in this callback.
            fragment.mainHandler.post(new InfoApplyRunnable(this, ((DailyConsumerInfoMessage.Result) (obj))));
        }

        final DailyConsumerFragment fragment;
    }

    /**
     * Handles a successful claim for the row held by its ClaimListener.
     */
    static final class ClaimSuccessRunnable implements Runnable
    {
        ClaimSuccessRunnable(ClaimListener parent)
        {
            this.parent = parent;
        }

        @Override
        public final void run()
        {
            if (!parent.fragment.isAdded() || parent.item == null)
            {
                return;
            }
            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.receive_gift_success_toast, 0);
            if (parent.fragment.progressDialog != null)
            {
                parent.fragment.progressDialog.dismiss();
            }
            // The item is marked completed locally and its row redrawn with setData, so no reload
            // is needed and refreshRedDot no longer counts it.
            parent.item.taskCompleted = true;
            if (parent.view != null)
            {
                parent.view.setData(parent.item);
            }
            DailyConsumerFragment.refreshRedDot(parent.fragment);
            // Result code 1 marks success. Reporting errors are swallowed so they cannot undo the
            // UI update above.
            try
            {
                DailyConsumerReport.Companion companion = DailyConsumerReport.Companion;
                DailyConsumerReport.Companion.reportReceiveResult(parent.fragment.castValue, parent.item.taskProgress, parent.fragment.activityId, parent.item.taskName, 1);
                return;
            }
            catch (Exception exception)
            {
                return;
            }
        }

        final ClaimListener parent;
    }

    /**
     * Handles a failed claim: it closes the dialog, shows a toast and reports the failure.
     */
    static final class ClaimFailureRunnable implements Runnable
    {
        ClaimFailureRunnable(ClaimListener parent)
        {
            this.parent = parent;
        }

        @Override
        public final void run()
        {
            if (!parent.fragment.isAdded())
            {
                return;
            }
            if (parent.fragment.progressDialog != null)
            {
                parent.fragment.progressDialog.dismiss();
            }
            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.redeem_failed_toast, 0);
            if (parent.item != null)
            {
                try
                {
                    DailyConsumerReport.Companion companion = DailyConsumerReport.Companion;
                    // Result code 2 marks failure. This is skipped when no item is held, and
                    // reporting errors are swallowed.
                    DailyConsumerReport.Companion.reportReceiveResult(parent.fragment.castValue, parent.item.taskProgress, parent.fragment.activityId, parent.item.taskName, 2);
                    return;
                }
                catch (Exception exception)
                {
                    return;
                }
            }
        }

        final ClaimListener parent;
    }

    /**
     * Ties a claim request to its item and row. Both callbacks hand off to mainHandler runnables
     * that read these fields.
     */
    static final class ClaimListener
        implements CommonActivityListerner
    {
        ClaimListener(DailyConsumerFragment dailyconsumerfragment, DailyConsumerTaskItem dailyconsumertaskitem, DailyConsumerTaskView dailyconsumertaskview)
        {
            fragment = dailyconsumerfragment;
            item = dailyconsumertaskitem;
            view = dailyconsumertaskview;
        }

        @Override
        public final void onFailure()
        {
            fragment.mainHandler.post(new ClaimFailureRunnable(this));
        }

        @Override
        public final void onSuccess(Object obj)
        {
            fragment.mainHandler.post(new ClaimSuccessRunnable(this));
        }

        final DailyConsumerTaskItem item;
        final DailyConsumerFragment fragment;
        final DailyConsumerTaskView view;
    }

    /**
     * AspectJ around-closure. The constructor stores the args array as state, and run ignores its
     * own parameter and calls inflateContentView with state's fragment and inflater.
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
            Object aobj[] = (Object[])state;
            return DailyConsumerFragment.inflateContentView((DailyConsumerFragment)aobj[0], (LayoutInflater)aobj[1]);
        }
    }
}
