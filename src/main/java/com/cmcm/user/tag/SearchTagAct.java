/*
 * Shows the videos found for one hashtag, with an optional clickable description header above them
 * and a go-live button. launch packs the tag, a skip type and an optional shared download wrapper
 * into an intent, and onCreate reads them back and builds the URL-encoded keyword that keys every
 * later exchange. onCreate also registers the adapter as that keyword's data listener and calls
 * onClose to fetch a page. Results come back to resultHandler, which fills the header through
 * buildDescription and reports stats. onDestroy undoes the listener registration, and
 * SpecialTagSpan turns each matched phrase in the header into a link whose action depends on its
 * type code.
 */
package com.cmcm.user.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsVideoListAdapter;
import com.cmcm.cmlive.activity.adapter.BannerGotoAdapter;
import com.cmcm.cmlive.activity.adapter.SplashGotoAdapter;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.BO.SplashGotoBO;
import com.cmcm.util.OSVersionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.live.royal.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks and touches itself, and touch handling covers only the go-live button.
 * isRequesting keeps page requests one at a time, and the has/clicked flags only feed the tracer
 * reports.
 */
public class SearchTagAct extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private View bubbleTagRootView;
    private TextView bubbleTagView;
    private PullToRefreshListView listView;
    private TagSearchResultAdapter resultAdapter;
    /**
     * Set in onClose and cleared in the 201 result branch, so a second request can't start until
     * the previous one answers.
     */
    private boolean isRequesting = false;
    private boolean isFirstPage = true;
    private int sourceType;
    private TagInfo tagInfo;
    private String keyword;
    private View descHeaderView;
    private TextView descTextView;
    private View noResultView;
    private View progressView;
    private ImageView liveButton = null;
    PopupWindow popupWindow = null;
    private boolean isResultEmpty = true;
    private boolean canShowBubble = true;
    /**
     * Becomes true once any scroll comes to rest and is never reset, so reports send roll=1 for
     * every click after the first scroll.
     */
    boolean isRollingList = false;
    /**
     * True when the last result had total == 1. It decides the adapter's loadState when a type-2
     * result matches the title.
     */
    private boolean hasOfficialTag = false;
    private boolean hasSpecialTag = false;
    private boolean specialTagClicked = false;
    private VideoListDownloadWrapper videoListWrapper;
    /**
     * Opens the player for a tapped video and logs the click. The popup is dismissed first so it
     * doesn't stay over the next screen.
     */
    private AbsVideoListAdapter.VideoAdapterListener videoAdapterListener = new AbsVideoListAdapter.VideoAdapterListener() {
        // Acts only when the video has a source and the keyword is non-empty. The player receives
        // the shared wrapper and the keyword so it can page through the same list. place is
        // reported 1-based, so index 0 is sent as 1, and type1 is 1 for an idle video and 2
        // otherwise.
        @Override
        public final void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap thumbnail, int index) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (!TextUtils.isEmpty(videoDataInfo.videoSource)) {
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                CMVideoPlayerFragment.launch(SearchTagAct.this, null, videoDataInfo, videoListWrapper, thumbnail,
                        6, null, -1, keyword, null, (byte) 0, (byte) 0);
                BaseTracer reporter = new BaseTracerImpl("kewl_tag_click");
                reporter.put("resource", sourceType);
                reporter.put("type1", videoDataInfo.isStatusIdle() ? 1 : 2);
                reporter.put("place", index + 1);
                reporter.put("roll", isRollingList ? 1 : 2);
                BaseTracer keywordReporter = reporter.putString("keyword", tagInfo.name);
                keywordReporter.put("link", 2);
                keywordReporter.report();
            }
        }
    };

    /**
     * Starts the screen for a tag, and returns quietly on a null context or a tag with an empty
     * name. tagInfo is dereferenced without a check, so callers must pass a non-null one.
     */
    public static void launch(Context context, TagInfo tagInfo, int skipType,
                              VideoListDownloadWrapper videoListWrapper) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(tagInfo.name)) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, SearchTagAct.class);
        intent.putExtra("skip", skipType);
        intent.putExtra("taginfo", tagInfo);
        // The wrapper itself isn't placed in the intent. registerWrapper's result is stored
        // instead, and onCreate reads it back with getIntExtra and exchanges it through
        // takeWrapper.
        if (videoListWrapper != null) {
            intent.putExtra("wrapper", videoListWrapper.registerWrapper());
        }

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        // The flag is added only when OSVersionUtils.requiresNewTaskFlag() also agrees.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the screen and resolves the tag and wrapper from the intent. It derives the keyword,
     * wires the list, adapter and header, and then requests the first page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_tag);
        // A fresh wrapper is the default. It is replaced only when takeWrapper returns one for the
        // handle in the intent, and a missing extra asks for handle 0.
        videoListWrapper = new VideoListDownloadWrapperImpl();
        VideoListDownloadWrapper wrapper = VideoListDownloadWrapper
                .takeWrapper(getIntent().getIntExtra("wrapper", 0));
        if (wrapper != null) {
            videoListWrapper = wrapper;
        }

        Intent intent = getIntent();
        if (intent != null) {
            tagInfo = intent.getParcelableExtra("taginfo");
            sourceType = intent.getIntExtra("skip", 0);
        }
        // A fallback empty TagInfo keeps the later name and id reads from hitting null when the
        // extra is absent.
        if (tagInfo == null) {
            tagInfo = new TagInfo();
        }
        if (!TextUtils.isEmpty(tagInfo.name)) {
            // Names are normalised to start with "#", so "music" becomes "#music". The title, the
            // adapter and the reports all see that form.
            if (!tagInfo.name.startsWith("#")) {
                tagInfo.name = "#" + tagInfo.name;
            }
        }
        try {
            // The keyword is the trimmed name in URL-encoded UTF-8, for example "#music" becomes
            // "%23music". It is the key for the data listener, the config version and the page
            // requests. If encoding fails it falls back to "".
            keyword = URLEncoder.encode(tagInfo.name.trim(),
                    "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            keyword = "";
        }
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleLeft = (TextView) findViewById(R.id.title_left);
        titleLeft.setVisibility(View.GONE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(tagInfo.name);
        titleText.setTextColor(Color.WHITE);
        findViewById(R.id.title_right).setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.search_video_info);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isRollingList = true;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public final void onScroll(final AbsListView view, final int firstVisibleItem,
                                       final int visibleItemCount, final int totalItemCount) {
            }
        });
        // Pull-to-refresh is turned off. More pages are loaded only by the last-item callback
        // below.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        resultAdapter = new TagSearchResultAdapter(this, tagInfo.name);
        resultAdapter.listener = videoAdapterListener;
        resultAdapter.downloadWrapper = videoListWrapper;
        // The header is inflated with the application context and added before setAdapter, the
        // order a ListView has traditionally needed for header views.
        LayoutInflater listHeaderInflater = LayoutInflater.from(BloodEyeApplication.getInstance());
        descHeaderView = listHeaderInflater.inflate(R.layout.tag_desc_header, null);
        descTextView = (TextView) descHeaderView.findViewById(R.id.tag_desc_tv);
        ((ListView) listView.getRefreshableView()).addHeaderView(descHeaderView);

        // Registering the adapter under the keyword before the first request lets it receive the
        // data that onPageEvent delivers for that key.
        VideoListDownloadWrapper.addDataListener(keyword, resultAdapter);
        listView.setAdapter(resultAdapter);

        // Reaching the last visible item asks for the next page. onClose ignores the call while a
        // request is in flight.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public final void onLastItemVisible() {
                onClose();
            }
        });
        noResultView = findViewById(R.id.search_no_result);
        progressView = findViewById(R.id.progress_wait);

        liveButton = (ImageView) findViewById(R.id.btn_to_live);
        liveButton.setImageResource(R.drawable.bg_live_button_red);
        liveButton.setOnTouchListener(this);
        bubbleTagRootView = findViewById(R.id.bubble_tag_root);
        bubbleTagView = (TextView) findViewById(R.id.bubble_tag);
        // The first page is requested only when the tag has a name or an id. An empty tag leaves
        // the list unloaded.
        if (tagInfo != null && (!TextUtils.isEmpty(tagInfo.name)
                || !TextUtils.isEmpty(tagInfo.id))) {
            onClose();
        }
    }

    // Requests the next page of results for the tag, unless a request is already running.
    final void onClose() {
        if (isRequesting) {
            return;
        }

        isRequesting = true;
        // The keyword's config version decides paging: a version of 1 is treated as the first
        // page. That choice also controls the network-error toast and the show report.
        int keywordVersion = HomePageDataMgr.getInstance().getConfigVersion(keyword);
        isFirstPage = keywordVersion == 1;
        videoListWrapper.onPageEvent(resultHandler, isFirstPage, keyword, keywordVersion);
    }

    /**
     * Created as a field with the no-arg Handler constructor, so it is bound to the looper of the
     * thread that builds the activity. Messages arriving after finish or destroy are dropped.
     */
    Handler resultHandler = new Handler() {

        // Only what == 201 is handled. When arg1 == 1 the call succeeded and obj may hold a
        // SearchResult. Any other arg1 sets loadState 2 and shows a toast if it was the first
        // page.
        @Override
        public final void handleMessage(final Message message) {
            super.handleMessage(message);
            if (isFinishing() || isDestroyed() || message == null) {
                return;
            }
            switch (message.what) {
                case 201:
                    isRequesting = false;
                    listView.onRefreshComplete();
                    String nextTag = "";
                    progressView.setVisibility(View.GONE);
                    if (message.arg1 == 1) {
                        AccountActionUtil.SearchResult result = null;
                        final Object resultObj = message.obj;
                        if (resultObj != null
                                && resultObj instanceof AccountActionUtil.SearchResult) {
                            result = (AccountActionUtil.SearchResult) resultObj;
                        } else {
                            // An empty SearchResult stands in for a missing or foreign obj, so the
                            // field reads below still work.
                            result = new AccountActionUtil.SearchResult();
                        }
                        nextTag = result.nextKey;
                        hasOfficialTag = result.total == 1;

                        // A non-empty nextKey is used as the description text for the header.
                        // Without one the header is hidden, removed from the list, and
                        // hasSpecialTag is cleared.
                        if (result != null && !TextUtils.isEmpty(result.nextKey)) {
                            descHeaderView.setVisibility(View.VISIBLE);
                            SpannableString spannableString =
                                    buildDescription(result.nextKey, result.tags);
                            descTextView.setText(spannableString);
                            descTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            hasSpecialTag = false;
                            descHeaderView.setVisibility(View.GONE);
                            ((ListView)listView.getRefreshableView()).removeHeaderView(descHeaderView);
                        }
                        // loadState changes only for type-2 results whose keyword equals the title
                        // name: 1 when there is no official tag, 0 when there is one.
                        if (result != null && result.type == 2) {
                            if (TextUtils.equals(tagInfo.name, result.keyword)) {
                                resultAdapter.loadState = !hasOfficialTag ? 1 : 0;
                                resultAdapter.notifyDataSetChanged();
                            }
                        }
                        // When the adapter holds nothing after this page, the bubble inviting the
                        // user to go live with this tag is shown.
                        isResultEmpty = resultAdapter.getCount() == 0;
                        if (!destroyed && liveButton != null && isResultEmpty) {
                            bubbleTagRootView.setVisibility(View.VISIBLE);
                            bubbleTagView.setText(getString(R.string.go_live, tagInfo.name));
                        }
                    } else {
                        resultAdapter.loadState = 2;
                        if (isFirstPage) {
                            ToastUtils.showResId(SearchTagAct.this, R.string.tips_network_error, 0);
                        }
                    }
                    // The show report is sent only for first pages. count2 is the last card index
                    // minus the live card count, for example 12 − 5 = 7. tagdes is 2 only when
                    // nextTag equals "", so a null nextKey still reports 1.
                    if (isFirstPage) {
                        BaseTracer reporter = new BaseTracerImpl("kewl_tag_show");
                        reporter.put("resource", sourceType);
                        reporter.put("type1", 0);
                        reporter.put("count1", resultAdapter.countLiveCards());

                        reporter.put("count2", resultAdapter.dataManager
                                .getLastCardIndex(resultAdapter.encodedKeyword)
                                - resultAdapter.countLiveCards());
                        BaseTracer keywordReporter = reporter.putString("keyword", tagInfo.name);
                        keywordReporter.put("tagdes",
                                "".equals(nextTag) ? 2 : 1);
                        keywordReporter.put("link", hasSpecialTag ? 1 : 2);
                        keywordReporter.report();
                    }
                    break;
            }
        }
    };

    /**
     * Decodes the description and makes each tag phrase found in it clickable. It returns plain
     * text when the description is a single space or there are no tags. On a decoding error it
     * returns the raw description with no spans.
     */
    private SpannableString buildDescription(String description,
                                             List<AccountActionUtil.TagSpecialDescription> tags) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(URLDecoder.decode(description, "UTF-8"));
            if (" ".equals(description)) {
                return spannableString;
            }
            if (tags == null) {
                return spannableString;
            }
            if (tags.size() == 0) {
                return spannableString;
            }
            int tagsValidCount = 0;
            for (int i = 0; i < tags.size(); i++) {
                AccountActionUtil.TagSpecialDescription tagStr = tags.get(i);
                // Each tag's tagUrl is decoded and used as the phrase to find. A decoded value of
                // a single space is skipped without counting.
                String tagText = URLDecoder.decode(tagStr.tagUrl, "UTF-8");
                if (" ".equals(tagText)) {
                    continue;
                }
                // The match position is searched in the decoded text that the span is applied to.
                int start = indexOfSubstring(tagText, spannableString.toString());
                // The first tag phrase that isn't found ends the method. Spans added for earlier
                // tags stay, but hasSpecialTag is left as it was because the count check below is
                // skipped.
                if (start == -1) {
                    return spannableString;
                }
                tagsValidCount++;
                spannableString.setSpan(new SpecialTagSpan(tagStr, this), start, start
                        + tagText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // hasSpecialTag is only ever set to true here. The header-hiding branch of the handler
            // is what clears it.
            if (tagsValidCount > 0) {
                hasSpecialTag = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            spannableString = new SpannableString(description);
        }
        return spannableString;
    }

    /**
     * Returns the start of the last occurrence of sub in src, or -1 if there is none, by comparing
     * every window of sub's length. For example, "ab" in "abxab" matches at 0 and 3 and gives 3.
     * An empty sub matches everywhere and gives src.length().
     */
    private static int indexOfSubstring(String sub, String src) {
        boolean hasIndex = false;
        int res = 0;
        for (int start = 0; start + sub.length() <= src.length(); ++start) {
            if (sub.equals(src.substring(start, start + sub.length()))) {
                hasIndex = true;
                res = start;
            }
        }
        if (hasIndex) {
            return res;
        } else {
            return -1;
        }
    }

    /**
     * Finishes the activity only for the title_left view. Every other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Gives the go-live button its press feedback: DOWN dims it to 0.8 alpha and UP restores it
     * and opens UpLiveActivity with this tag. Returning true consumes every event, so no click
     * listener on these views ever fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.btn_to_live:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (liveButton.getVisibility() == View.VISIBLE) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                            liveButton.setAlpha(0.8f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (liveButton.getVisibility() == View.VISIBLE) {
                            liveButton.setAlpha(1f);
                            ArrayList<String> tags = new ArrayList<>();
                            tags.add(tagInfo.name);
                            UpLiveActivity.launch(this, tags, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Unregisters the adapter from the keyword before super.onDestroy. When getDataListeners then
     * returns null, no other screen is listening, so the keyword's HomePageDataMgr config is
     * removed.
     */
    @Override
    public void onDestroy() {
        if (videoListWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(keyword, resultAdapter);
            if (VideoListDownloadWrapper.getDataListeners(keyword) == null) {
                HomePageDataMgr.getInstance().removeConfig(keyword);
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * A clickable header phrase tied to one TagSpecialDescription. It maps tagIcon to url and
     * tagId to title, and holds the activity only weakly so the span doesn't keep it alive.
     */
    final class SpecialTagSpan extends ClickableSpan {
        private String url;
        private String tagName;
        private int actionType;
        private String title;
        private WeakReference<Activity> activityRef;
        private AccountActionUtil.TagSpecialDescription description;

        SpecialTagSpan(AccountActionUtil.TagSpecialDescription description, Activity activity) {
            activityRef = new WeakReference<>(activity);
            this.description = description;
            tagName = this.description.tagName;
            title = this.description.tagId;
            actionType = this.description.type;
            url = this.description.tagIcon;
        }

        /**
         * Runs the action for the span's type code, and stops early for type -1 or when the
         * activity is gone or finishing. Type 5 pointing at the current user's own id is switched
         * to 2 for good, because the field itself changes. Values that are a single space skip
         * their case.
         */
        @Override
        public final void onClick(final View view) {
            if (actionType == -1) {
                specialTagClicked = false;
                return;
            }

            if (activityRef == null) {
                return;
            } else if (activityRef.get() == null) {
                return;
            }
            final Activity activity = activityRef.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            AccountManager manager = AccountManager.getInstance();
            String currentID = manager.getUserId();
            if (actionType == 5 && currentID.equals(tagName)) {
                actionType = 2;
            }

            // The flag is set just before each report, so these clicks always report link=1. It is
            // reset to false after the switch.
            switch (actionType) {
                case 7:
                    if (" ".equals(url)) {
                        break;
                    }
                    specialTagClicked = true;
                    BaseTracer reporter = new BaseTracerImpl("kewl_tag_click");
                    reporter.put("resource", sourceType);
                    reporter.put("type1", 0);
                    reporter.put("place", 0);
                    reporter.put("roll", isRollingList ? 1 : 2);
                    BaseTracer keywordReporter = reporter.putString("keyword", tagInfo.name);
                    keywordReporter.put("link",
                            specialTagClicked ? 1 : 2);
                    keywordReporter.report();

                    SplashGotoBO splashGotoBO = new SplashGotoBO(0, url);
                    GotoUtil.getInstance();
                    GotoUtil.goTo(activity, new SplashGotoAdapter(splashGotoBO), splashGotoBO);
                    break;
                case 13:
                    if (" ".equals(url)) {
                        break;
                    }
                    specialTagClicked = true;
                    BaseTracer reporter1 = new BaseTracerImpl("kewl_tag_click");
                    reporter1.put("resource", sourceType);
                    reporter1.put("type1", 0);
                    reporter1.put("place", 0);
                    reporter1.put("roll", isRollingList ? 1 : 2);
                    BaseTracer keywordReporter1 = reporter1.putString("keyword", tagInfo.name);
                    keywordReporter1.put("link",
                            specialTagClicked ? 1 : 2);
                    keywordReporter1.report();

                    BannerItemData gotoData1 = new BannerItemData();
                    gotoData1.type = "1";
                    gotoData1.url = url;
                    GotoUtil.getInstance();
                    GotoUtil.goTo(activity, new BannerGotoAdapter(gotoData1), gotoData1);
                    break;
                case 6:
                    if (" ".equals(title)) {
                        break;
                    }
                    // The tagId is looked up, and the callback runs later, after the flag reset
                    // below. An idle video goes through a banner goto and a live one opens the
                    // player, and then the callback sets the flag and reports on its own. A failed
                    // query does nothing.
                    NetVideoStatUtils.queryWatchLiveInfo(title
                            , 0, new NetVideoStatUtils.IQueryVideoCallback2() {
                                @Override
                                public void onWatchLiveInfoLoaded(NetVideoStatUtils.WatchLiveInfo watchLiveInfo) {
                                    // The callback may arrive after the user has left, so the
                                    // activity is checked again before navigating.
                                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                        return;
                                    }
                                    BannerItemData bannerItemData = new BannerItemData();
                                    bannerItemData.type = "2";
                                    bannerItemData.url = "6";
                                    bannerItemData.title = title;
                                    if (watchLiveInfo.videoInfo.isStatusIdle()) {
                                        GotoUtil.getInstance();
                                        GotoUtil.goTo(activity, new BannerGotoAdapter(bannerItemData), bannerItemData);
                                    } else if (watchLiveInfo.videoInfo.isStatusLive()) {
                                        final Intent intent = new Intent();
                                        CMVideoPlayerFragment.putPlayerExtras(intent, bannerItemData.title, 8, false);
                                        intent.setClass(activity, CMVideoPlayerActivity.class);
                                        activity.startActivity(intent);
                                    }
                                    specialTagClicked = true;
                                    BaseTracer reporter = new BaseTracerImpl("kewl_tag_click");
                                    reporter.put("resource", sourceType);
                                    reporter.put("type1", watchLiveInfo.videoInfo.isStatusIdle() ? 1 : 2);
                                    reporter.put("place", 0);
                                    reporter.put("roll", isRollingList ? 1 : 2);
                                    BaseTracer keywordReporter = reporter.putString("keyword", tagInfo.name);
                                    keywordReporter.put("link",
                                            specialTagClicked ? 1 : 2);
                                    keywordReporter.report();
                                }

                                @Override
                                public void onQueryFailed() {
                                }
                            }, null);
                    break;
                case 2:
                    specialTagClicked = true;
                    BaseTracer reporter2 = new BaseTracerImpl("kewl_tag_click");
                    reporter2.put("resource", sourceType);
                    reporter2.put("type1", 0);
                    reporter2.put("place", 0);
                    reporter2.put("roll", isRollingList ? 1 : 2);
                    BaseTracer keywordReporter2 = reporter2.putString("keyword", tagInfo.name);
                    keywordReporter2.put("link",
                            specialTagClicked ? 1 : 2);
                    keywordReporter2.report();
                    SplashGotoBO gotoData = new SplashGotoBO(2, "");
                    GotoUtil.getInstance();
                    GotoUtil.goTo(activity, new SplashGotoAdapter(gotoData), null);
                    break;
                case 5:
                    if (" ".equals(tagName)) {
                        break;
                    }
                    specialTagClicked = true;
                    BaseTracer reporter3 = new BaseTracerImpl("kewl_tag_click");
                    reporter3.put("resource", sourceType);
                    reporter3.put("type1", 0);
                    reporter3.put("place", 0);
                    reporter3.put("roll", isRollingList ? 1 : 2);
                    BaseTracer keywordReporter3 = reporter3.putString("keyword", tagInfo.name);
                    keywordReporter3.put("link",
                            specialTagClicked ? 1 : 2);
                    keywordReporter3.report();
                    SplashGotoBO userTagGotoData = new SplashGotoBO(1, tagName);
                    GotoUtil.getInstance();
                    GotoUtil.goTo(activity, new SplashGotoAdapter(userTagGotoData), userTagGotoData);
                    break;
                default:
                    break;
            }
            specialTagClicked = false;
        }

        /**
         * Keeps the ClickableSpan's default styling but forces the link colour to white.
         */
        @Override
        public final void updateDrawState(final TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.WHITE);
        }
    }

}
