/*
 * Runs a user search screen. Each edit to the search box is trimmed and URL-encoded, then
 * debounced for 200 ms on messageHandler before AccountActionUtil.searchUser is called. The search
 * callback posts its answer back to messageHandler, which drops it if its keyword no longer
 * matches encodedKeyword and otherwise updates the paging fields pageNumber, hasMoreResults and
 * loadMode, the adapter and the no-result view. Focus, keyboard, click and scroll listeners switch
 * the screen between a child SearchDataFragment, the recommended-friends view and the result list.
 * onCreate must run before initView, because the adapter and keyboard listener are built from the
 * activity that onCreate stores.
 */
package com.cmcm.search.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.NetworkUtil;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.search.activity.SearchActivity;
import com.cmcm.search.adapter.SearchAdapter;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.recommend.view.view.SearchChooseFriendsView;
import com.cmcm.user.view.SearchLinearLayout;
import com.cmcm.util.LogUtils;
import com.cmcm.view.SoftKeyBoardListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import android.view.MotionEvent;
import android.widget.AdapterView;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.handmark.pulltorefresh.library.OnListViewScrollListener;
import android.widget.ListView;
import com.cm.common.util.ToastUtils;
import com.cmcm.util.LanguageUtil;
import android.view.KeyEvent;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Registered with EventBus from onCreate until onDestroy, so onEventMainThread receives
 * FollowItemValue posts for as long as the fragment exists.
 */
public class SearchFragment extends BaseFra implements View.OnClickListener {
    /**
     * Static join point descriptors, one per wrapped method. Each is passed with every call so the
     * analytics aspects can tell which method ran.
     */
    private static final JoinPoint.StaticPart createViewPoint;
    private static final JoinPoint.StaticPart resumePoint;
    private static final JoinPoint.StaticPart clickPoint;
    private static final JoinPoint.StaticPart hiddenChangedPoint;

    SearchActivity activity;
    SearchAdapter adapter;
    View backButton;
    View cancelButton;
    ImageView deleteButton;
    SearchDataFragment dataFragment;
    SearchChooseFriendsView friendsView;
    private View noResultView;
    View focusTarget;
    /**
     * Untrimmed box text as last seen by afterTextChanged. It only decides whether the delete
     * button and the result list are shown.
     */
    String rawKeyword;
    private SearchLinearLayout rootLayout;
    /**
     * The current query: the trimmed box text, URL-encoded as UTF-8, so " a b " becomes "a+b". An
     * empty string means no query. Responses are compared with this value, so an answer for an
     * older query is ignored.
     */
    String encodedKeyword;
    /**
     * Set after the first debounced search runs, so the searchbox-click tracer is reported at most
     * once per fragment instance.
     */
    private boolean searchRequested = false;
    /**
     * Written only by onHiddenChanged, as the opposite of its hidden flag.
     */
    private boolean userVisible = false;
    PullToRefreshListView resultList;
    /**
     * Wall-clock milliseconds recorded at the end of each afterTextChanged pass that does not
     * return early.
     */
    private long lastInputTime;

    // AspectJ join point descriptors for the advised methods
    static {
        // Runs once at class load. The descriptors describe methods, not individual calls, so
        // every instance shares them.
        Factory factory = new Factory("SearchFragment.java", SearchFragment.class);
        createViewPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.search.fragment.SearchFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 117);
        resumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.cmcm.search.fragment.SearchFragment", "", "", "", "void"), 132);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.search.fragment.SearchFragment", "android.view.View", "v", "", "void"), 560);
        hiddenChangedPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onHiddenChanged", "com.cmcm.search.fragment.SearchFragment", "boolean", "hidden", "", "void"), 690);
    }

    /**
     * Page sent with the next request, starting at 1. A text change resets it to 1, and the
     * handler increments it after every successful page except an empty first page. For example, a
     * first page of 10 users moves it to 2.
     */
    private int pageNumber = 1;
    /**
     * 1 for a fresh search started by typing, 2 for a load-more started by
     * ResultPullRefreshListener.b. The handler clears the adapter and reports result metrics only
     * in mode 1.
     */
    int loadMode = 1;
    /**
     * Gates the load-more path in ResultPullRefreshListener.b. It becomes false after a text
     * change, an empty first page, or a successful response whose type is not 1.
     */
    boolean hasMoreResults = false;
    /**
     * True while the search box has focus, written by SearchInputFocusListener. It decides whether
     * clearing the text refocuses focusTarget or brings back the data fragment.
     */
    boolean searchActive = false;
    View loadingView;
    EditText searchInput;
    /**
     * Created in initView and unregistered in onDestroy.
     */
    private SoftKeyBoardListener keyboardListener;

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
    }

    /**
     * The most recently scheduled debounced search. afterTextChanged reads its keyword to avoid
     * requeueing the same query, and removes it from messageHandler when the query changes.
     */
    private SearchRun pendingSearch;

    // Delayed search task bound to the keyword it was created for
    public static abstract class SearchRun implements Runnable {
        /**
         * Not final, because afterTextChanged blanks it when the box becomes empty.
         */
        protected String keyword;

        public SearchRun(String key) {
            this.keyword = key;
        }
    }

    /**
     * Builds a join point for the call and hands the real work to FragmentAspectj inside
     * InitViewAroundClosure. The aspect runs the closure, which calls initView with the same
     * inflater and container. Any throwable, checked or not, leaves through rethrow unchanged.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(createViewPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // Order matters: the closure reads index 0 as the fragment, 1 as the inflater and 2 as
            // the container. The saved-state bundle and join point follow them.
            Object[] state = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new InitViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Inflates act_search into rootView and wires every listener to the fragment. It then builds
     * the adapter and keyboard listener from the activity stored by onCreate. Finally it adds
     * SearchDataFragment as a child into search_content_layout; commitAllowingStateLoss lets that
     * add go through even after the host's state has been saved.
     */
    static final View initView(SearchFragment fragment, LayoutInflater lay, ViewGroup parent) {
        fragment.rootView = lay.inflate(R.layout.act_search, parent, false);
        View view = fragment.rootView;
        fragment.backButton = view.findViewById(R.id.search_back);
        fragment.backButton.setOnClickListener(new BackClickListener(fragment));
        fragment.rootLayout = (SearchLinearLayout) view.findViewById(R.id.search_root);
        fragment.rootLayout.setmOnScrollSearch(new ScrollHideKeyboardListener(fragment));
        fragment.rootLayout.setOnClickListener(fragment);
        fragment.cancelButton = view.findViewById(R.id.search_cancel);
        fragment.cancelButton.setOnClickListener(fragment);
        fragment.deleteButton = (ImageView) view.findViewById(R.id.search_delete);
        fragment.deleteButton.setOnClickListener(fragment);
        fragment.searchInput = (EditText) view.findViewById(R.id.search_content);
        fragment.searchInput.setOnFocusChangeListener(new SearchInputFocusListener(fragment));
        fragment.searchInput.setOnEditorActionListener(new EditorActionHideKeyboardListener(fragment));
        // Every later edit passes through this watcher, including the setText("") calls from the
        // cancel and delete buttons, so each edit resets paging and requeues or cancels the
        // search.
        fragment.searchInput.addTextChangedListener(fragment.searchTextWatcher);
        fragment.noResultView = view.findViewById(R.id.search_no_result);
        fragment.loadingView = view.findViewById(R.id.search_loading);
        fragment.resultList = (PullToRefreshListView) view.findViewById(R.id.search_list);
        // Sets every label of the pull loading layout to an empty string and its drawable to null.
        ILoadingLayout loadingLayoutProxy = fragment.resultList.getLoadingLayoutProxy$2c7a0bc4();
        loadingLayoutProxy.setPullLabel("");
        loadingLayoutProxy.setLastUpdatedLabel("");
        loadingLayoutProxy.setRefreshingLabel("");
        loadingLayoutProxy.setLoadingDrawable(null);
        loadingLayoutProxy.setReleaseLabel("");
        fragment.resultList.setOnTouchListener(new ListTouchPassListener(fragment));
        fragment.resultList.setOnItemClickListener(new ResultItemClickListener(fragment));
        fragment.adapter = new SearchAdapter(fragment.activity, 0);
        fragment.adapter.onHideKeyboard = new AdapterHideKeyboardListener(fragment);
        fragment.resultList.setAdapter(fragment.adapter);
        // BOTH allows pulling from either end. The handler switches to DISABLED after an empty
        // first page and back to BOTH on the next response that matches the query.
        fragment.resultList.setMode(PullToRefreshBase.Mode.BOTH);
        fragment.resultList.setOnListViewScrollListener(new ResultScrollReportListener(fragment));
        fragment.resultList.setOnRefreshListener(new ResultPullRefreshListener(fragment));
        fragment.focusTarget = view.findViewById(R.id.search_rl);
        fragment.friendsView = (SearchChooseFriendsView) view.findViewById(R.id.search_firends);
        // The keyboard callbacks act only while no query is set; see KeyboardChangeListener.
        fragment.keyboardListener = SoftKeyBoardListener.create(fragment.activity, new KeyboardChangeListener(fragment));
        fragment.superInitBaseView();
        // Starts loading recommended friends, then hides the view until the box gains focus while
        // empty.
        fragment.friendsView.getRecommendFriends();
        fragment.friendsView.setGoOutLitener(new FriendsChooserLeaveListener(fragment));
        fragment.friendsView.setVisibility(View.GONE);
        fragment.dataFragment = new SearchDataFragment();
        // showDataFragment and hideDataFragment later show or hide this same instance, and both
        // skip the call while dataFragment is null.
        fragment.getChildFragmentManager().beginTransaction().add(R.id.search_content_layout, fragment.dataFragment, "SearchDataFragment").commitAllowingStateLoss();
        return fragment.rootView;
    }

    /**
     * initView is static and cannot call super, so it reaches BaseFra.initBaseView through this
     * instance method.
     */
    private void superInitBaseView() {
        super.initBaseView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (SearchActivity) getActivity();
        EventBus.getDefault().register(this);
    }

    /**
     * super.onResume runs first, and the aspect is notified in finally, so it sees the call even
     * if the superclass throws.
     */
    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(resumePoint, this, this);
            try {
                super.onResume();
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Requests the page currently in pageNumber for the given keyword. The callback does no UI
     * work. It packs the status into arg1 and the payload into obj of a message with what 201, and
     * messageHandler applies the result on its own looper.
     */
    public final void search(String keyword) {
        AccountActionUtil.searchUser(keyword, this.pageNumber, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object data) {
                Message msg = SearchFragment.this.messageHandler.obtainMessage();
                msg.what = 201;
                msg.arg1 = result;
                msg.obj = data;
                SearchFragment.this.messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment. Runnables posted to it, such as the debounced search, run directly
     * and never reach handleMessage.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 201) {
                SearchFragment.this.resultList.i();
                SearchFragment.this.loadingView.setVisibility(View.GONE);
                // An arg1 of 1 is treated as success. Any other status keeps existing rows in
                // load-more mode, and in fresh mode clears the list.
                if (msg.arg1 == 1) {
                    List<AccountActionUtil.SearchUserInfo> result = null;
                    String requestKeyword = "";
                    AccountActionUtil.SearchResult rsp = null;
                    // A null payload, a response whose type is not 1, or one with no users becomes
                    // an empty list with an empty keyword. Such a result is applied only while
                    // encodedKeyword is also empty.
                    if (msg.obj == null) {
                        result = new ArrayList<>();
                    } else {
                        rsp = (AccountActionUtil.SearchResult) msg.obj;
                        if (rsp == null || rsp.type != 1 || rsp.users == null) {
                            result = new ArrayList<>();
                        } else {
                            result = rsp.users;
                            // Encoded the same way as the box text so the two can be compared. A
                            // response for "a b" gives "a+b", which matches a box holding " a b "
                            // after trimming.
                            requestKeyword = SearchFragment.encodeKeyword(rsp.keyword);
                        }
                    }
                    // A mismatch means the user has typed on since this request. The rows are then
                    // left as they are; only the loading view has been hidden.
                    if (TextUtils.equals(requestKeyword, SearchFragment.this.encodedKeyword)) {
                        SearchFragment.this.resultList.setMode(PullToRefreshBase.Mode.BOTH);
                        if (rsp == null || rsp.type != 1) {
                            SearchFragment.this.hasMoreResults = false;
                        } else {
                            // An empty first page disables pulling and ends paging. Any other
                            // successful page, even an empty later one, advances pageNumber and
                            // keeps hasMoreResults true. For example, a second page of 0 users
                            // sets pageNumber to 3.
                            if (SearchFragment.this.pageNumber == 1 && result.isEmpty()) {
                                SearchFragment.this.hasMoreResults = false;
                                SearchFragment.this.resultList.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else {
                                SearchFragment.this.hasMoreResults = true;
                                SearchFragment.this.pageNumber++;
                            }
                        }
                        // In load-more mode the rows already shown stay and only the no-result
                        // text is hidden. In fresh mode the adapter is emptied first, and the
                        // no-result view follows whether this page is empty.
                        if (SearchFragment.this.loadMode == 2) {
                            SearchFragment.this.showEmptyState(1, false);
                        } else {
                            SearchFragment.this.adapter.clearData();
                            if (!TextUtils.isEmpty(SearchFragment.this.encodedKeyword)) {
                                SearchFragment.this.showEmptyState(1, result.size() == 0);
                                if (result.size() == 0) {
                                    // One of two function-activity codes is posted, chosen by
                                    // whether the search found anyone.
                                    PostALGDataUtil.postFunctionActive(401);
                                } else {
                                    PostALGDataUtil.postFunctionActive(402);
                                }
                            }
                            if (result.isEmpty()) {
                                new BaseTracerImpl("kewl_search_result_none").put("keyword", SearchFragment.this.encodedKeyword).report();
                            }
                        }
                        if (!TextUtils.isEmpty(SearchFragment.this.encodedKeyword)) {
                            // Passes loadMode == 2 to the adapter along with the rows and keyword.
                            // Nothing is added while the query is empty.
                            SearchFragment.this.adapter.updateData(result, SearchFragment.this.encodedKeyword, SearchFragment.this.loadMode == 2);
                            return;
                        }
                        return;
                    }
                    return;
                } else if (SearchFragment.this.loadMode != 2) {
                    if (!TextUtils.isEmpty(SearchFragment.this.encodedKeyword)) {
                        SearchFragment.this.showEmptyState(1, true);
                    }
                    SearchFragment.this.adapter.clearData();
                }
            }
        }
    };

    /**
     * Counterpart of hideDataFragment, used by the cancel button and by the focus listener when
     * the box loses focus while empty.
     */
    final void showDataFragment() {
        if (this.dataFragment != null) {
            getChildFragmentManager().beginTransaction().show(this.dataFragment).commitAllowingStateLoss();
        }
    }

    /**
     * On every change it resets paging, rebuilds rawKeyword and encodedKeyword, and queues one
     * search 200 ms later. A change inside that window removes the queued run, so only the last
     * text of a burst of typing is searched.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Cleared before encoding, so a failed encode leaves an empty query rather than the
            // previous one.
            SearchFragment.this.encodedKeyword = "";
            SearchFragment.this.loadMode = 1;
            SearchFragment.this.pageNumber = 1;
            SearchFragment.this.hasMoreResults = false;
            if (s != null) {
                try {
                    new StringBuilder("toString = ").append(s.toString());
                    SearchFragment.this.rawKeyword = s.toString();
                    SearchFragment.this.encodedKeyword = URLEncoder.encode(s.toString().trim(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Non-empty text hides the friends view. Empty text shows it only while the box
                // has focus.
                if (s.length() > 0) {
                    SearchFragment.this.friendsView.setVisibility(View.GONE);
                } else if (SearchFragment.this.searchActive) {
                    SearchFragment.this.friendsView.setVisibility(View.VISIBLE);
                }
            } else {
                SearchFragment.this.cancelButton.setVisibility(View.GONE);
                SearchFragment.this.friendsView.setVisibility(View.VISIBLE);
            }
            // If the queued run already targets this query, the method returns here and leaves the
            // list, loading view and timestamp untouched. For example, adding a trailing space to
            // "abc" still trims and encodes to "abc".
            if (SearchFragment.this.pendingSearch != null) {
                if (TextUtils.equals(SearchFragment.this.pendingSearch.keyword, SearchFragment.this.encodedKeyword)) {
                    return;
                }
                // Removes the run if it has not fired yet. If it already ran, its response is
                // dropped later by the keyword check in the handler.
                SearchFragment.this.messageHandler.removeCallbacks(SearchFragment.this.pendingSearch);
            }
            SearchFragment searchFragment = SearchFragment.this;
            if (!TextUtils.isEmpty(searchFragment.rawKeyword) && searchFragment.rawKeyword.length() > 0) {
                searchFragment.deleteButton.setVisibility(View.VISIBLE);
                searchFragment.resultList.setVisibility(View.VISIBLE);
            } else {
                searchFragment.deleteButton.setVisibility(View.INVISIBLE);
                searchFragment.resultList.setVisibility(View.GONE);
            }
            SearchFragment.this.showEmptyState(1, false);
            SearchFragment.this.adapter.clearData();
            // With an empty query nothing is queued. The old run's keyword is blanked because that
            // run was just removed; otherwise typing its text again would match at the check above
            // and no search would be queued.
            if (TextUtils.isEmpty(SearchFragment.this.encodedKeyword)) {
                SearchFragment.this.loadingView.setVisibility(View.GONE);
                if (SearchFragment.this.pendingSearch != null) {
                    SearchFragment.this.pendingSearch.keyword = SearchFragment.this.encodedKeyword;
                }
            } else if (NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
                SearchFragment.this.loadingView.setVisibility(View.VISIBLE);
                SearchFragment.this.pendingSearch = new SearchRun(SearchFragment.this.encodedKeyword) {
                    @Override
                    public final void run() {
                        SearchFragment.this.search(this.keyword);
                        if (!SearchFragment.this.searchRequested) {
                            new BaseTracerImpl("kewl_search_searchbox_click").report();
                            SearchFragment.this.searchRequested = true;
                        }
                    }
                };
                // The 200 ms delay is the debounce window; the search call itself runs from
                // messageHandler's looper.
                SearchFragment.this.messageHandler.postDelayed(SearchFragment.this.pendingSearch, 200L);
            } else {
                SearchFragment.this.showEmptyState(2, true);
            }
            SearchFragment.this.lastInputTime = System.currentTimeMillis();
        }
    };

    /**
     * Cancel clears the box, then either moves focus to focusTarget or restores the data fragment
     * and back button, and hides the keyboard. Delete clears the box and reopens the keyboard. The
     * list id only hides the keyboard. Other ids, including the root layout, return without
     * action. The click aspect is notified in finally on every path.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
            try {
                int id = view.getId();
                if (id != R.id.search_cancel) {
                    if (id == R.id.search_delete) {
                        showEmptyState(1, false);
                        // setText runs searchTextWatcher synchronously, so the query is already
                        // reset when the keyboard is requested. Flag 2 is
                        // InputMethodManager.SHOW_FORCED.
                        this.searchInput.setText("");
                        try {
                            ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.searchInput, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.friendsView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (id != R.id.search_list) {
                        return;
                    }
                } else {
                    this.searchInput.setText("");
                    if (this.searchActive) {
                        this.focusTarget.requestFocus();
                    } else {
                        showDataFragment();
                        this.cancelButton.setVisibility(View.GONE);
                        this.backButton.setVisibility(View.VISIBLE);
                    }
                    showEmptyState(1, false);
                }
                hideKeyboard();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Unlike the box text, the response keyword is not trimmed before encoding. On failure it
     * returns "", which then matches only an empty query.
     */
    private static String encodeKeyword(String kw) {
        try {
            return URLEncoder.encode(kw, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Hides the keyboard using the search box's window token. Any exception, including a null
     * searchInput before initView, is printed and swallowed, so callers never see it.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
            IBinder windowToken = this.searchInput.getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 selects the no-result text; any other value selects the network-error text. The text
     * is set even when show is false.
     */
    final void showEmptyState(int type, boolean show) {
        this.noResultView.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView textView2 = (TextView) this.noResultView.findViewById(R.id.search_no_result_tv);
        if (type == 1) {
            textView2.setText(R.string.search_no_result);
        } else {
            textView2.setText(R.string.tips_network_error);
        }
    }

    /**
     * Undoes the registrations made in initView and onCreate, and removes the HomePageDataMgr
     * config keyed "7". A failure to unregister the keyboard listener is printed and does not stop
     * the EventBus unregister.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.keyboardListener != null) {
                this.keyboardListener.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HomePageDataMgr.getInstance().removeConfig("7");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * super runs first, and the aspect is notified in finally, as in onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(hiddenChangedPoint, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                LogUtils.log();
                this.userVisible = !hidden;
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on the main thread by EventBus's method-name convention. Null events are ignored;
     * others update the follow state of matching rows in the adapter.
     */
    public void onEventMainThread(FollowItemValue value) {
        if (value != null) {
            this.adapter.updateFollowState(value);
        }
    }

    /**
     * Counterpart of showDataFragment, used when the box gains focus or loses it while holding
     * text.
     */
    static void hideDataFragment(SearchFragment fragment) {
        if (fragment.dataFragment != null) {
            fragment.getChildFragmentManager().beginTransaction().hide(fragment.dataFragment).commitAllowingStateLoss();
        }
    }

    static void setLoadingShown(SearchFragment fragment, boolean show) {
        fragment.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    static void setEmptyStateShown(SearchFragment fragment, boolean show) {
        fragment.showEmptyState(1, show);
    }

    /**
     * Like the cancel button when the box is focused, but without hiding the keyboard. When the
     * box is not focused it only clears the text and hides the no-result view.
     */
    static void clearSearchInput(SearchFragment fragment) {
        fragment.searchInput.setText("");
        if (fragment.searchActive) {
            fragment.focusTarget.requestFocus();
        }
        fragment.showEmptyState(1, false);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable, checked or not, leaves unwrapped.
        // The RuntimeException return type lets callers write throw rethrow(...) so the catch
        // block ends in a throw.
        throw (T) thrown;
    }

    /**
     * Back arrow. It asks the activity to go back, and notifies the click aspect in finally even
     * if goBack throws.
     */
    static class BackClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart clickPoint;
        final SearchFragment fragment;

        static {
            Factory factory = new Factory("SearchFragment.java", BackClickListener.class);
            clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.search.fragment.SearchFragment$1", "android.view.View", "v", "", "void"), 140);
        }

        BackClickListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
                try {
                    this.fragment.activity.goBack();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Returns false, so the list still handles every touch itself.
     */
    static final class ListTouchPassListener implements View.OnTouchListener {
        final SearchFragment fragment;

        ListTouchPassListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    }

    /**
     * Does no navigation of its own. It only builds a join point with the boxed position and id
     * and passes it to the item-click aspect.
     */
    static class ResultItemClickListener implements AdapterView.OnItemClickListener {
        private static final JoinPoint.StaticPart itemClickPoint;
        final SearchFragment fragment;

        static {
            Factory factory = new Factory("SearchFragment.java", ResultItemClickListener.class);
            itemClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "com.cmcm.search.fragment.SearchFragment$6", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 242);
        }

        ResultItemClickListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                JoinPoint point = Factory.makeJP(itemClickPoint, this, this, new Object[]{adapterView, view, Conversions.intObject(position), Conversions.longObject(id)});
                AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Lets SearchAdapter close the keyboard without holding the fragment itself.
     */
    static final class AdapterHideKeyboardListener implements SearchAdapter.OnHideKeyboard {
        final SearchFragment fragment;

        AdapterHideKeyboardListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public final void hide() {
            this.fragment.hideKeyboard();
        }
    }

    static final class ResultScrollReportListener implements OnListViewScrollListener {
        final SearchFragment fragment;

        ResultScrollReportListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public final void a(int offset) {
            Math.abs(offset);
        }

        /**
         * Sends one kewl_search_roll report per call, tagged with the query in its encoded form,
         * not as typed.
         */
        @Override
        public final void a() {
            new BaseTracerImpl("kewl_search_roll").put("keyword", this.fragment.encodedKeyword).report();
        }
    }

    /**
     * Both callbacks finish through messageHandler after 200 ms, or through the search response,
     * which calls resultList.i() in the handler.
     */
    static final class ResultPullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        final SearchFragment fragment;

        ResultPullRefreshListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        /**
         * Loads nothing; it only schedules resultList.i() 200 ms later.
         */
        @Override
        public final void a(PullToRefreshBase<ListView> refreshView) {
            this.fragment.messageHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ResultPullRefreshListener.this.fragment.resultList.i();
                }
            }, 200L);
        }

        /**
         * Loads the next page while hasMoreResults is true, using the current encodedKeyword and
         * pageNumber. Without a network it shows the network-error toast after 200 ms. When there
         * are no more results it only schedules resultList.i().
         */
        @Override
        public final void b(PullToRefreshBase<ListView> refreshView) {
            if (this.fragment.hasMoreResults) {
                SearchFragment.setLoadingShown(this.fragment, false);
                SearchFragment.setEmptyStateShown(this.fragment, false);
                // Stays 2 until the next text change resets it to 1, so the response keeps
                // existing rows.
                this.fragment.loadMode = 2;
                if (NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
                    SearchFragment searchFragment = this.fragment;
                    searchFragment.search(searchFragment.encodedKeyword);
                    return;
                }
                this.fragment.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ToastUtils.showResId(ResultPullRefreshListener.this.fragment.activity, R.string.tips_network_error, 0);
                        ResultPullRefreshListener.this.fragment.resultList.i();
                    }
                }, 200L);
                return;
            }
            this.fragment.messageHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ResultPullRefreshListener.this.fragment.resultList.i();
                }
            }, 200L);
        }
    }

    /**
     * Acts only while no query is set, and both callbacks defer their work by 200 ms on
     * messageHandler.
     */
    static final class KeyboardChangeListener implements SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        final SearchFragment fragment;

        KeyboardChangeListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        /**
         * After 200 ms it returns focus to the search box if the box lost it while the keyboard
         * opened.
         */
        @Override
        public final void onKeyboardShown(int i) {
            LogUtils.log();
            if (TextUtils.isEmpty(this.fragment.encodedKeyword)) {
                this.fragment.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (KeyboardChangeListener.this.fragment.searchInput != null && !KeyboardChangeListener.this.fragment.searchInput.hasFocus()) {
                            KeyboardChangeListener.this.fragment.searchInput.requestFocus();
                        }
                    }
                }, 200);
            }
        }

        /**
         * The deferred run empties the box and, if the box is still focused, moves focus to
         * focusTarget.
         */
        @Override
        public final void onKeyboardHidden() {
            LogUtils.log();
            if (TextUtils.isEmpty(this.fragment.encodedKeyword)) {
                this.fragment.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Runs the fragment's clearSearchInput after the keyboard hides; no keyword must be
                        // set when this is scheduled.
                        SearchFragment.clearSearchInput(KeyboardChangeListener.this.fragment);
                    }
                }, 200);
            }
        }
    }

    /**
     * Hides the keyboard when the friends chooser reports that the user is leaving it.
     */
    static final class FriendsChooserLeaveListener implements SearchChooseFriendsView.GoOutLitener {
        final SearchFragment fragment;

        FriendsChooserLeaveListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public final void onGoOut() {
            this.fragment.hideKeyboard();
        }
    }

    /**
     * Scrolling or touching down hides the keyboard. A swipe calls activity.handleSwipe only in
     * the direction that matches the layout: left in left-to-right layouts, right in right-to-left
     * ones.
     */
    static final class ScrollHideKeyboardListener implements SearchLinearLayout.onScrollSearch {
        final SearchFragment fragment;

        ScrollHideKeyboardListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public final void onVerticalScroll() {
            this.fragment.hideKeyboard();
        }

        @Override
        public final void onTouchDown() {
            this.fragment.hideKeyboard();
        }

        @Override
        public final void onSwipeLeft() {
            if (!LanguageUtil.isRtlLayout()) {
                this.fragment.activity.handleSwipe();
            }
        }

        @Override
        public final void onSwipeRight() {
            if (LanguageUtil.isRtlLayout()) {
                this.fragment.activity.handleSwipe();
            }
        }
    }

    /**
     * Decides which panel is visible from focus and box text, writing searchActive before anything
     * else.
     */
    static final class SearchInputFocusListener implements View.OnFocusChangeListener {
        final SearchFragment fragment;

        SearchInputFocusListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        @Override
        public final void onFocusChange(View view, boolean z) {
            LogUtils.log();
            // Focused: the data fragment is hidden, cancel replaces back, and the friends view
            // shows for an empty box while the results show for a non-empty one.
            this.fragment.searchActive = z;
            if (z) {
                SearchFragment.hideDataFragment(this.fragment);
                this.fragment.cancelButton.setVisibility(View.VISIBLE);
                this.fragment.backButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(this.fragment.searchInput.getText().toString())) {
                    this.fragment.friendsView.setVisibility(View.VISIBLE);
                    this.fragment.resultList.setVisibility(View.GONE);
                    return;
                }
                this.fragment.friendsView.setVisibility(View.GONE);
                this.fragment.resultList.setVisibility(View.VISIBLE);
                return;
            }
            // Unfocused: the friends view always hides. With text, results and cancel stay. When
            // empty, the data fragment and back button return.
            this.fragment.friendsView.setVisibility(View.GONE);
            if (this.fragment.searchInput.getText().length() != 0) {
                SearchFragment.hideDataFragment(this.fragment);
                this.fragment.resultList.setVisibility(View.VISIBLE);
                this.fragment.cancelButton.setVisibility(View.VISIBLE);
                this.fragment.backButton.setVisibility(View.GONE);
                return;
            }
            this.fragment.resultList.setVisibility(View.GONE);
            this.fragment.showDataFragment();
            this.fragment.cancelButton.setVisibility(View.GONE);
            this.fragment.backButton.setVisibility(View.VISIBLE);
        }
    }

    static final class EditorActionHideKeyboardListener implements TextView.OnEditorActionListener {
        final SearchFragment fragment;

        EditorActionHideKeyboardListener(SearchFragment searchFragment) {
            this.fragment = searchFragment;
        }

        /**
         * Returns true for every editor action, so the default action of the keyboard's action key
         * does not run. The search itself is already queued by the text watcher.
         */
        @Override
        public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            this.fragment.hideKeyboard();
            return true;
        }
    }

    public static class InitViewAroundClosure extends AroundClosure {
        public InitViewAroundClosure(Object[] objArr) {
            super(objArr);
        }

        /**
         * Ignores its params and rebuilds the initView call from the state array captured in
         * onCreateView. The saved-state bundle and join point stored there are not passed on.
         */
        @Override
        public final Object run(Object[] params) {
            Object[] objArr = this.state;
            return SearchFragment.initView((SearchFragment) objArr[0], (LayoutInflater) objArr[1], (ViewGroup) objArr[2]);
        }
    }
}
