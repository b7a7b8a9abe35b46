/*
 * Shows one topic: a header filled in from TopicVideoInfo, and a pager with two video-list tabs
 * built from TopicDetailVideoListFragment types 1 and 2. onCreate reads the topic id and name from
 * the intent and finishes at once if either is empty. Otherwise it binds the views and, when
 * ensureNetwork allows, builds the tabs and shows loading until onTopicVideoInfo delivers the
 * info. Subscribe clicks go to TopicDataController. The result comes back through
 * SubscribeCallback, which posts a SubscribeResultRunnable to mainHandler. TopicSubscribeEvent
 * posts on EventBus keep the follow icon in sync. Each onClick is wrapped in an AspectJ join point
 * so the click-tracking aspect runs whatever the outcome.
 */
package com.cmcm.user.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.controller.TopicDataController;
import com.cmcm.user.topic.dialog.TopicSubscribeSuccessDialog;
import com.cmcm.user.topic.event.TopicSubscribeEvent;
import com.cmcm.user.topic.fragment.TopicDetailVideoListFragment;
import com.cmcm.user.topic.listener.OnTopicDetailResultListener;
import com.cmcm.user.topic.util.TopicUtil;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cm.common.util.ToastUtils;
import com.cm.common.common.AsyncActionCallback;
import android.content.DialogInterface;

/**
 * 话题详情
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, OnTopicDetailResultListener {

    // Join point used by the click-tracking aspect
    private static final JoinPoint.StaticPart onClickJoinPoint;

    private ImageView shareIcon;
    private TextView topicTitle;
    private TextView livingNum;
    private TextView topicContent;
    private ServerFrescoImage topicImage;
    private AppBarLayout appBarLayout;
    private ImageView liveButton;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private ImageView subscribeStatusIcon;

    /**
     * Both are filled by loadPageFrom from the intent extras, and onCreate requires both to be
     * non-empty.
     */
    private String topicId;
    private String topicName;

    private ShareDialogFragment shareDialog;
    /**
     * Package-private because SubscribeResultRunnable and SubscribeDialogDismissListener read and
     * write it directly. While it is non-null, no second success dialog is shown.
     */
    TopicSubscribeSuccessDialog subscribeSuccessDialog;

    /**
     * instantiateItem may swap these for the fragment instances the FragmentManager actually
     * holds, so offsetListener always reaches the attached fragments.
     */
    private TopicDetailVideoListFragment hotFragment;
    private TopicDetailVideoListFragment newFragment;

    /**
     * The two lists run in parallel by pager position: index 0 is the hot tab and index 1 is the
     * new tab. The adapter reads both by the same position.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<TopicDetailVideoListFragment> fragments = new ArrayList<>();

    /**
     * Reset in onResume so onStop measures only the latest visible stretch.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Null until onTopicVideoInfo receives non-null info, and it is never set back to null.
     * onClick ignores every click while it is null.
     */
    TopicVideoInfo topicInfo;
    /**
     * Pull-to-refresh in both tabs is allowed only at offset 0, when the app bar is fully
     * expanded. Any collapse disables it until the bar is expanded again.
     */
    AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (hotFragment != null) {
                hotFragment.setRefreshEnabled(verticalOffset == 0);
            }
            if (newFragment != null) {
                newFragment.setRefreshEnabled(verticalOffset == 0);
            }
        }
    };
    private TextView titleContent;

    static {
        Factory factory = new Factory("TopicDetailActivity.java", TopicDetailActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.topic.activity.TopicDetailActivity", "android.view.View", "v",
                        "", "void"), 199);
    }

    /**
     * 启动话题详情activity
     */
    public static void start(Context context, String topicId, String topicTitle, byte pageFrom) {
        // The intent is always created with page type 1, and the caller's pageFrom goes separately
        // under "lm_view_start_page".
        Intent intent = createIntentWithPageFrom(context, TopicDetailActivity.class, (byte) 1);
        intent.putExtra("extra_topic_id", topicId);
        intent.putExtra("extra_topic_name", topicTitle);
        intent.putExtra("lm_view_start_page", pageFrom);
        context.startActivity(intent);
    }

    public static void startWithPageType(Context context, String topicId, String topicTitle, byte pageType) {
        // Unlike start, the caller's value becomes the page type itself, and no
        // "lm_view_start_page" extra is added.
        Intent intent = createIntentWithPageFrom(context, TopicDetailActivity.class, pageType);
        intent.putExtra("extra_topic_id", topicId);
        intent.putExtra("extra_topic_name", topicTitle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the id check, so onDestroy's unregister stays balanced even
        // when the activity finishes early.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_topic_detail);
        // Must run before the check below, because it fills topicId and topicName.
        loadPageFrom();
        if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicName)) {
            findViewById(R.id.title_back_iv).setOnClickListener(new BackClickListener(this));
            titleContent = (TextView) findViewById(R.id.title_content);
            titleContent.setText(TopicUtil.addHashPrefix(topicName));
            subscribeStatusIcon = (ImageView) findViewById(R.id.topic_subscribe_status_iv);
            subscribeStatusIcon.setOnClickListener(this);
            shareIcon = (ImageView) findViewById(R.id.topic_share_iv);
            shareIcon.setOnClickListener(this);
            topicTitle = (TextView) findViewById(R.id.topic_title);
            livingNum = (TextView) findViewById(R.id.topic_living_num);
            topicContent = (TextView) findViewById(R.id.topic_content);
            topicImage = (ServerFrescoImage) findViewById(R.id.topic_img);
            liveButton = (ImageView) findViewById(R.id.live_btn);
            liveButton.setOnClickListener(this);
            appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(offsetListener);
            tabLayout = (SmartTabLayout) findViewById(R.id.topic_tabs);
            viewPager = (ViewPager) findViewById(R.id.topic_view_pager);
            // Without network, no tabs or fragments are built and the pager has no adapter. The
            // open report below is still sent.
            if (ensureNetwork()) {
                showLoading();

                tabTitles.add(BloodEyeApplication.getInstance().getString(R.string.topic_detail_hot_title));
                tabTitles.add(BloodEyeApplication.getInstance().getString(R.string.topic_detail_new_title));
                // Fragments are added in the same order as the titles above, so position 0 is hot
                // (type 1) and position 1 is new (type 2).
                hotFragment = TopicDetailVideoListFragment.newInstance(1, topicId, topicName,pageFrom);
                newFragment = TopicDetailVideoListFragment.newInstance(2, topicId, topicName,pageFrom);
                fragments.add(hotFragment);
                fragments.add(newFragment);
                pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setViewPager(viewPager);
            }

            TopicUtil.reportTopicDetails(101, topicId, "0",0,0,"0", pageFrom);

            SearchDataReporter.reportSearchSource(1, topicName, "", "");
        } else {
            finishWithBackwardTransition();
        }
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            topicId = intent.getStringExtra("extra_topic_id");
            topicName = intent.getStringExtra("extra_topic_name");
        }
        return super.loadPageFrom();
    }

    @Override
    public void onClick(View view) {
        try {
            // The join point is built before any work. The finally block then passes it to the
            // aspect on every path, including the early return and exceptions.
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                if (ensureNetwork()) {
                    if (topicInfo==null||view==null) {
                        return;
                    }
                    switch (view.getId()) {
                        case R.id.topic_subscribe_status_iv:
                            showLoading();
                            // Requests the opposite of the current state. For example, isFollow 0
                            // sends operate 1 and reports 202, while isFollow 1 sends 0 and
                            // reports 203. isFollow itself changes only when the callback reports
                            // status 1.
                            final int finalOperate = topicInfo.isFollow == 1 ? 0 : 1;
                            TopicDataController.subscribeTopic(topicInfo.topicId, finalOperate,
                                    new SubscribeCallback(this, finalOperate));

                            TopicUtil.reportTopicDetails(finalOperate == 1 ? 202 : 203, topicId, "0",0,0,"0", pageFrom);
                            break;
                        case R.id.topic_share_iv:
                            // The dialog is created once and reused. It is shown only when not
                            // already added, so a second click cannot add it twice.
                            if (shareDialog == null || !shareDialog.isAdded()) {
                                if (shareDialog == null) {
                                    shareDialog = ShareDialogFragment.newInstance(535, null, 20, 0);
                                }
                                // The topic share text (type 535) reads the topic name from shareUrl.
                                shareDialog.shareUrl = topicName;
                                if (shareDialog.videoInfo != null) {
                                    shareDialog.videoInfo.title = topicName;
                                }
                                shareDialog.sourceType = 535;
                                shareDialog.shareMode = 0;

                                // Each show gets a fresh VideoDataInfo that carries the topic's
                                // share URL from topicInfo.
                                VideoDataInfo dataInfo = new VideoDataInfo("");
                                dataInfo.infoProxy.access_shareurl(topicInfo.shareUrl, 2);
                                shareDialog.videoInfo = dataInfo;
                                shareDialog.show(getSupportFragmentManager(), "ShareDialog");
                            }

                            TopicUtil.reportTopicDetails(204, topicId, "0",0,0,"0", pageFrom);
                            break;
                        case R.id.live_btn:
                            if (topicInfo != null) {
                                // UpLiveActivity receives the topic as a two-element list: the id
                                // first, then the name.
                                ArrayList<String> topList = new ArrayList<>();
                                topList.add(topicInfo.topicId);
                                topList.add(topicInfo.topicName);

                                UpLiveActivity.launch(this, topList, 2);
                            }

                            TopicUtil.reportTopicDetails(206, topicId, "0",0,0,"0", pageFrom);
                            break;
                        default:
                            break;
                    }
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // The throwable is rethrown unchanged, with no wrapping, even when it is checked.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the share dialog has a live Dialog, so a dismissed
        // dialog gets nothing.
        if (shareDialog != null && shareDialog.getDialog() != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onTopicVideoInfo(TopicVideoInfo info) {
        // Late deliveries after finishing or destruction are ignored. Loading is hidden even when
        // info is null, but the header then stays unchanged.
        if (!isFinishing() && !isDestroyed()) {
            hideLoading();
            if (info != null) {
                topicInfo = info;

                topicTitle.setText(TopicUtil.addHashPrefix(info.topicName));
                // A count of 0 clears the text instead of showing zero.
                if (info.num != 0) {
                    livingNum.setText(BloodEyeApplication.getInstance().getString(R.string.topic_live_num, info.num));
                } else {
                    livingNum.setText("");
                }
                topicImage.loadImage(info.img, R.drawable.topic_logo_default, null);
                if (TextUtils.isEmpty(info.desc)) {
                    topicContent.setVisibility(View.GONE);
                } else {
                    topicContent.setVisibility(View.VISIBLE);
                    topicContent.setText(info.desc);
                }
                // isFollow 1 means subscribed; any other value shows the unsubscribed icon.
                if (topicInfo.isFollow == 1) {
                    subscribeStatusIcon.setImageResource(R.drawable.topic_collected_icon);
                } else {
                    subscribeStatusIcon.setImageResource(R.drawable.topic_uncollect_icon);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The time is reported only for page source 1, and only when positive. For example,
        // resuming at 1000 ms and stopping at 6000 ms reports 5000.
        if (pageFrom == 1) {
            long spendTime = System.currentTimeMillis() - startTime;
            if (spendTime > 0) {
                SearchDataReporter.reportSearchTime(8, spendTime);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Views are not set up when the activity finished early in onCreate
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        // The dialog is dismissed only when it is attached and has a fragment manager. State loss
        // is allowed during teardown.
        if (!stateSaved && shareDialog != null && shareDialog.isAdded()) {
            if (shareDialog.getFragmentManager() != null) {
                shareDialog.dismissAllowingStateLoss();
                shareDialog = null;
            }
        }
    }

    /**
     * EventBus calls this on the main thread. The event is ignored unless the info is loaded, the
     * event has a non-empty id and that id matches this topic. The event's state then replaces
     * isFollow and sets the icon.
     */
    public void onEventMainThread(TopicSubscribeEvent event) {
        if (!isFinishing() && !isDestroyed() && event != null && topicInfo != null) {
            String id = event.topicId;
            if (TextUtils.isEmpty(id)) {
                return;
            }
            int status = event.subscribeState;
            if (TextUtils.equals(topicInfo.topicId, id)) {
                topicInfo.isFollow = status;
                if (status == 1) {
                    subscribeStatusIcon.setImageResource(R.drawable.topic_collected_icon);
                } else {
                    subscribeStatusIcon.setImageResource(R.drawable.topic_uncollect_icon);
                }
            }
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Serves the activity's tabTitles and fragments lists directly, so both must be filled before
     * setAdapter.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * FragmentPagerAdapter can return a fragment already held by the FragmentManager, for
         * example after recreation, instead of the one from getItem. Writing it back keeps the
         * list and the hot/new references pointing at the fragment on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TopicDetailVideoListFragment fragment = (TopicDetailVideoListFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            if (position == 0) {
                hotFragment = fragment;
            } else {
                newFragment = fragment;
            }
            return fragment;
        }
    }

    /**
     * Closes the activity with its backward transition. It uses the same join-point wrapping as
     * the activity's onClick, so the back click is tracked too.
     */
    static class BackClickListener implements View.OnClickListener {

        // Join point used by the click-tracking aspect
        private static final JoinPoint.StaticPart onClickJoinPoint;

        final TopicDetailActivity activity;

        static {
            Factory factory = new Factory("TopicDetailActivity.java", BackClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.user.topic.activity.TopicDetailActivity$1",
                            "android.view.View", "v", "", "void"), 140);
        }

        BackClickListener(TopicDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
                try {
                    activity.finishWithBackwardTransition();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Applies a subscribe result on the thread of the activity's mainHandler. topicInfo is
     * non-null here because the click that started the request required it, and it is never
     * cleared afterwards.
     */
    static final class SubscribeResultRunnable implements Runnable {

        final SubscribeCallback parent;
        final int status;

        SubscribeResultRunnable(SubscribeCallback parent, int status) {
            this.parent = parent;
            this.status = status;
        }

        @Override
        public final void run() {
            if (!this.parent.activity.isFinishing() && !this.parent.activity
                    .isDestroyed()) {
                this.parent.activity.hideLoading();
                // Only status 1 updates the state. Any other status just hides loading and leaves
                // the icon as it was.
                if (status == 1) {
                    this.parent.activity.topicInfo.isFollow = this.parent.subscribe;
                    if (this.parent.subscribe == 1) {
                        // A success dialog appears only if none is showing. Its dismiss listener
                        // clears the field so a later subscribe can show a new one.
                        if (this.parent.activity.subscribeSuccessDialog == null) {
                            this.parent.activity.subscribeSuccessDialog = new
                                    TopicSubscribeSuccessDialog
                                    (this.parent.activity);
                            this.parent.activity.subscribeSuccessDialog
                                    .setOnDismissListener(new
                                            SubscribeDialogDismissListener(this
                                            .parent.activity));
                            this.parent.activity.subscribeSuccessDialog.show();
                        }
                    } else {
                        ToastUtils.showResId(BloodEyeApplication.getInstance(),
                                R.string.topic_subscribe_cancel, 0);
                    }
                }
            }
        }
    }

    /**
     * Remembers which operation was requested (1 subscribe, 0 unsubscribe) so the runnable can
     * apply it when the result arrives.
     */
    static final class SubscribeCallback implements AsyncActionCallback {

        final TopicDetailActivity activity;
        final int subscribe;

        SubscribeCallback(TopicDetailActivity activity, int subscribe) {
            this.activity = activity;
            this.subscribe = subscribe;
        }

        @Override
        public final void onResult(int status, Object obj) {
            // The result object is ignored, and only the status is passed on for main-handler
            // processing.
            this.activity.mainHandler.post(new SubscribeResultRunnable(this,
                    status));
        }
    }

    static final class SubscribeDialogDismissListener implements DialogInterface.OnDismissListener {

        final TopicDetailActivity activity;

        SubscribeDialogDismissListener(TopicDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Clearing the reference lets SubscribeResultRunnable create and show a fresh dialog
            // on the next successful subscribe.
            this.activity.subscribeSuccessDialog = null;
        }
    }
}
