/*
 * Shows a paged list of the followers or followed accounts of one user, with pull-to-refresh in
 * both directions and an optional search panel. loadPage asks AccountActionUtil.queryFollowList
 * for a page, and the callback hands the reply to handler as message 201, which merges it into
 * FollowAdapter. pageNum and loadingMore are shared between the pull callbacks, loadPage and the
 * handler, so that only one page request runs at a time and stale replies are replaced. When
 * search is enabled, a debounced TextWatcher calls startSearch. Handler case 1 takes a
 * SearchResult and merges it into SearchAdapter. setState switches which of the list, search and
 * tip views are visible.
 */
package com.cmcm.user.fra;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.cmlive.activity.fragment.EditBaseFra;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.search.adapter.SearchAdapter;
import com.cmcm.user.FavorActivity;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.adapter.FollowAdapter;
import com.cmcm.user.view.SearchLinearLayout;
import com.cmcm.util.UserUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that implements OnRefreshListener2, so the pull-down and pull-up gestures on
 * followersList arrive in onPullDownToRefresh and onPullUpToRefresh. The fields mainHandler,
 * activity and suppressed come from EditBaseFra.
 */
public class FollowFra extends EditBaseFra implements PullToRefreshBase.OnRefreshListener2 {
    private View rootView;
    private PullToRefreshListView followersList;
    private ListView followersListView;
    private View progressWait;
    private FollowAdapter followAdapter;

    /**
     * Guard for the single in-flight page request. loadPage sets it, the query callback clears it,
     * and clearLoadingMore also clears it.
     */
    private boolean loadingMore = false;

    /**
     * 1-based page of the follow list that is currently wanted. It is reset to 1 in onCreateView
     * and on pull-down, and advanced on pull-up. handler compares each reply's page with it.
     */
    private int pageNum;

    private UserUtils.PageType pageType;
    UserUtils.FollowType followType;
    private AccountInfo accountInfo;
    private String userId;

    private boolean showTitle = false;
    /**
     * Row count after the last successful page load. setState uses it to decide whether the empty
     * tip comes back when the search panel is left.
     */
    private int itemCount;

    private TextView noTipView;

    /**
     * With false the tip becomes INVISIBLE, keeping its layout space, and the method returns
     * before touching the text. With true the text is picked by owner and follow type: ME and
     * ME_TAG count as the user's own list. If followType is neither value, the previous text
     * stays.
     */
    private void updateEmptyTip(boolean visible) {
        if (visible) {
            noTipView.setVisibility(View.VISIBLE);
        } else {
            noTipView.setVisibility(View.INVISIBLE);
            return;
        }

        if (pageType == UserUtils.PageType.ME || pageType == UserUtils.PageType.ME_TAG) {
            if (followType == UserUtils.FollowType.FOLLOWERS) {
                noTipView.setText(R.string.followers_no_tip_my);
            }

            if (followType == UserUtils.FollowType.FOLLOWING) {
                noTipView.setText(R.string.following_no_tip_my);
            }
        } else {
            if (followType == UserUtils.FollowType.FOLLOWERS) {
                noTipView.setText(R.string.followers_no_tip_other);
            }

            if (followType == UserUtils.FollowType.FOLLOWING) {
                noTipView.setText(R.string.following_no_tip_other);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        suppressed = true;

        // The arguments bundle must be present, or the next line throws. pageType and followType
        // are read as Serializable and accountInfo as Parcelable. A missing "showtitle" reads as
        // false.
        Bundle args = getArguments();
        pageType = (UserUtils.PageType) args.getSerializable("pageType");
        followType = (UserUtils.FollowType) args.getSerializable("followType");
        this.accountInfo = (AccountInfo) args.getParcelable("accountInfo");
        showTitle = args.getBoolean("showtitle");
        if (accountInfo != null) {
            userId = accountInfo.userId;
        }

        // Search and the title hook are set up only when all three values are present. Otherwise
        // searchEnabled stays false, and every later trackSearch call reports nothing.
        if (!(pageType == null || followType == null || userId == null)) {
            Integer.valueOf(2);

            // Search is turned on only when the cloud config value follow_fans_search/isshow is 1
            // (it defaults to 0) and the shown account is the signed-in user.
            if (CloudConfigExtra.getInt("follow_fans_search", "isshow", 0) == 1
                    && TextUtils.equals(this.accountInfo.userId, AccountManager.getInstance().getUserId())) {
                this.searchEnabled = true;
            }

            // When hosted by FavorActivity, a click on that activity's title hides the soft
            // keyboard of the search input.
            if (this.getActivity() != null && !this.getActivity().isFinishing() && this.getActivity() instanceof FavorActivity) {
                FavorActivity activity = (FavorActivity) this.getActivity();
                activity.titleClickListener = new FavorActivity.TitleClicklister() {
                    @Override
                    public void onTitleClick() {
                        FollowFra.this.hideKeyboard();
                    }
                };
            }
        }
        // Reports kid 0 at creation. Cancel reports 2 and onDestroy reports 3, all only when
        // search is enabled.
        trackSearch(0);
    }

    @Override
    public final void onEditFinished2() {
        super.onEditFinished2();
        // After the inherited edit-finished handling, a VideoEditActivity host gets its publish
        // account reset to null.
        if (activity != null && activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).setPublishAccount((AccountInfo)null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view is returned as is, so the list, adapter and search state survive view
        // recreation, and the first page is not requested again.
        if (rootView != null) {
            return rootView;
        }

        this.rootView = inflater.inflate(R.layout.fra_anchor_followers, container, false);

        followersList = (PullToRefreshListView) rootView.findViewById(R.id.followers_list);
        // BOTH lets a pull from the top reload page 1 and a pull from the bottom request the next
        // page.
        followersList.setMode(PullToRefreshBase.Mode.BOTH);
        followersList.setOnRefreshListener(this);
        followersList.setOnScrollListener(new FollowFraFollowersScrollListener(this));

        progressWait = rootView.findViewById(R.id.progress_wait);

        followersListView = followersList.getRefreshableView();

        followAdapter = new FollowAdapter(activity);
        followAdapter.pageType = pageType;
        followAdapter.followType = followType;
        // The follow icon is used only when the list belongs to the signed-in user.
        if (TextUtils.equals(userId, AccountManager.getInstance().getUserId())) {
            followAdapter.useFollowIcon = true;
        } else {
            followAdapter.useFollowIcon = false;
        }
        followersListView.setAdapter(followAdapter);

        noTipView = (TextView) rootView.findViewById(R.id.no_tip);

        View titleView = rootView.findViewById(R.id.title);
        // With showTitle, the built-in title bar shows only its left text, "my followers" or "my
        // following", plus the left-area click listener. The centre and right texts are hidden.
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.left_area).setOnClickListener(new FollowFraLeftAreaClickListener(this));

            TextView textView = (TextView) rootView.findViewById(R.id.title_text);
            textView.setVisibility(View.GONE);

            TextView titleLeft = (TextView) rootView.findViewById(R.id.title_left);
            titleLeft.setVisibility(View.VISIBLE);
            if (followType == UserUtils.FollowType.FOLLOWERS) {
                titleLeft.setText(R.string.my_followers);
            } else if (followType == UserUtils.FollowType.FOLLOWING) {
                titleLeft.setText(R.string.my_following);
            }

            View titleRight = (TextView) rootView.findViewById(R.id.title_right);
            titleRight.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The spinner stays until the first reply reaches handler case 201 or the offline path in
        // loadPage hides it.
        progressWait.setVisibility(View.VISIBLE);
        pageNum = 1;
        this.loadPage(pageNum);

        // Looked up whether or not search is on, so that it can be hidden when search is disabled.
        searchResultList = (PullToRefreshListView) rootView.findViewById(R.id.search_friend_list);

        if (searchEnabled && followersList != null) {
            // Touching the root clears focus from the search input. Returning false lets the touch
            // continue to other handlers.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    searchInput.clearFocus();
                    return false;
                }
            });

            SearchLinearLayout searchLinearLayout = (SearchLinearLayout) rootView.findViewById(R.id.search_linearlayout);
            searchLinearLayout.setmOnScrollSearch(new FollowFraSearchScrollListener(this));

            searchTitleView = (RelativeLayout) rootView.findViewById(R.id.search_title);
            searchTitleView.setVisibility(View.VISIBLE);

            searchInput = (EditText) rootView.findViewById(R.id.search_content);
            searchInput.setOnEditorActionListener(new FollowFraSearchEditorActionListener(this));

            searchBeginView = rootView.findViewById(R.id.search_begin);

            searchCancelView = (TextView) rootView.findViewById(R.id.search_cancel);

            searchDeleteView = (ImageView) rootView.findViewById(R.id.search_delete);

            searchLoadingView = (RelativeLayout) rootView.findViewById(R.id.search_loading);
            searchNoResultView = (LinearLayout) rootView.findViewById(R.id.search_no_result);

            searchNoResultView = (LinearLayout) rootView.findViewById(R.id.search_no_content);

            // Search results page only forwards, by pulling from the end. Each pull continues the
            // current keyword with the next searchPage.
            searchResultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            searchAdapter = new SearchAdapter(activity, 1);
            // The search adapter marks results as followed only for the signed-in user's own
            // following list.
            if (TextUtils.equals(accountInfo.userId, AccountManager.getInstance().getUserId())) {
                if (followType == UserUtils.FollowType.FOLLOWING) {
                    searchAdapter.isFollowing = true;
                } else {
                    searchAdapter.isFollowing = false;
                }
            } else {
                searchAdapter.isFollowing = false;
            }

            searchResultList.setAdapter(searchAdapter);

            searchResultList.setVisibility(View.GONE);

            searchDeleteView.setOnClickListener(searchClickListener);
            searchCancelView.setOnClickListener(searchClickListener);

            searchAdapter.onHideKeyboard = new FollowFraSearchHideKeyboardListener(this);

            searchInput.setOnFocusChangeListener(new FollowFraSearchFocusListener(this));

            searchInput.addTextChangedListener(searchTextWatcher);

            searchResultList.setOnScrollListener(new FollowFraSearchResultScrollListener(this));

            searchResultList.setOnRefreshListener(new FollowFraSearchRefreshListener(this));
        } else if (!searchEnabled) {
            searchResultList.setVisibility(View.GONE);
        }

        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When offline, the spinner and refresh indicator are stopped and a network toast is posted
     * through mainHandler. loadingMore is left unchanged and no request is made.
     */
    private void loadPage(final int pageNum) {
        if (!NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressWait.setVisibility(View.GONE);
                    followersList.onRefreshComplete();
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.message_for_network_error, 0);
                }
            });
            return;
        }
        // Only one page request is in flight at a time. A pull that arrives while loading is
        // dropped, and onPullUpToRefresh does not advance pageNum in that case.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // Request type 2 asks for followed accounts and 1 for followers; any other followType also
        // uses 1. Each page holds up to 20 entries.
        int typeNum = (followType == UserUtils.FollowType.FOLLOWING) ? 2 : 1;
        AccountActionUtil.queryFollowList(typeNum, userId, pageNum, 20, new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object data) {
                // The guard is cleared in the callback, before the message is handled, so a new
                // load may start while this reply waits in the queue. arg1 carries the result
                // code, arg2 the requested page and obj the data.
                loadingMore = false;
                Message msg = handler.obtainMessage(201);
                msg.arg1 = result;
                msg.arg2 = pageNum;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment. Message 201 carries follow-list pages and message 1 carries search results.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 201:
                    // The spinner and pull indicator stop for every reply, stale ones included.
                    progressWait.setVisibility(View.GONE);

                    followersList.onRefreshComplete();
                    // Stale reply: while page 3 is loading, a pull-down sets pageNum to 1, and its
                    // loadPage(1) is dropped because loadingMore is true. When the page 3 reply
                    // arrives, 3 != 1, so it is discarded and page 1 is requested here.
                    if (msg.arg2 != pageNum) {
                        loadPage(pageNum);
                        return;
                    }
                    // A result of 1 means success; any other value shows a connection-error toast.
                    // A successful reply with a null list leaves the adapter untouched.
                    if (msg.arg1 == 1) {
                        List<AnchorFriend> friends = (List<AnchorFriend>) msg.obj;
                        if (friends != null) {
                            // Replies for any page other than the current pageNum are handled
                            // above, so pageNum here is the page that was requested.
                            if (pageNum == 1) {
                                // Reloading page 1 empties the rows and both label flags, so the
                                // first labelled friend of each type in the new data gets its
                                // label again.
                                followAdapter.friends.clear();
                                followAdapter.hasLabelTwo = false;
                                followAdapter.hasLabelOne = false;
                            }

                            // Counts the new friends plus the adapter's current count. The empty
                            // tip is shown only when both are zero.
                            itemCount = friends.size() + followAdapter.getCount();
                            updateEmptyTip(itemCount == 0);
                            if (friends != null) {
                                // Only the first friend of each label type keeps its label.
                                for (AnchorFriend friend : friends) {
                                    if (!followAdapter.friends.contains(friend)) {
                                        // Example: friend types 1, 1, 2, 0, 2 become 1, 0, 2, 0,
                                        // 0. A friend already in the list (by equals) is skipped,
                                        // so overlapping pages add no duplicate rows.
                                        if (friend.type == 1 && followAdapter.hasLabelOne) {
                                            friend.type = 0;
                                        } else if (friend.type == 1 && !followAdapter.hasLabelOne) {
                                            followAdapter.hasLabelOne = true;
                                        } else if (friend.type == 2 && followAdapter.hasLabelTwo) {
                                            friend.type = 0;
                                        } else if (friend.type == 2 && !followAdapter.hasLabelTwo) {
                                            followAdapter.hasLabelTwo = true;
                                        }
                                        followAdapter.friends.add(friend);
                                    }
                                }
                            }
                            followAdapter.notifyDataSetChanged();
                        }
                        return;
                    } else {
                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_connection_error, 0);
                    }
                    break;
                // Search reply. On success, a result whose keyword differs from the current
                // searchKeyword is dropped, so an answer to an older query cannot overwrite the
                // newer one. A result without users counts as an empty list, with keyword "".
                case 1:
                    if (msg.arg1 == 1) {
                        AccountActionUtil.SearchResult result = (AccountActionUtil.SearchResult) msg.obj;
                        String keyword = "";
                        ArrayList<AccountActionUtil.SearchUserInfo> users;
                        if (result != null && result.users != null) {
                            if (result.keyword != null) {
                                keyword = result.keyword;
                                if (!TextUtils.equals(FollowFra.this.searchKeyword, keyword))
                                    return;
                            }
                            users = (ArrayList<AccountActionUtil.SearchUserInfo>) result.users;
                        } else {
                            users = new ArrayList<AccountActionUtil.SearchUserInfo>();
                        }
                        // searchPage 1 means a fresh search: old results are cleared and, after
                        // the update, the list scrolls back to its top.
                        if (FollowFra.this.searchPage == 1) {
                            searchAdapter.clearData();
                        }
                        searchAdapter.updateData(users, keyword, true);
                        if (searchPage == 1) {
                            ListView localListView2 = (ListView) searchResultList.getRefreshableView();
                            localListView2.setSelection(0);
                        }
                        // An empty adapter shows the no-result view. Otherwise the pull indicator
                        // stops and the results are shown.
                        if (searchAdapter.getCount() == 0) {
                            setState(ViewState.SEARCH_NO_RESULT);
                        } else {
                            searchResultList.onRefreshComplete();
                            setState(ViewState.SEARCH_RESULTS);
                        }
                    } else {
                        // On failure the pull indicator stops. The no-result view appears only if
                        // nothing is shown yet or this was the first page, so a failed later page
                        // keeps the earlier results.
                        searchResultList.onRefreshComplete();
                        if (searchAdapter.getCount() == 0 || searchPage == 1) {
                            setState(ViewState.SEARCH_NO_RESULT);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase base) {
        // Always restarts at page 1. If a load is in flight, the call is dropped, and handler's
        // stale-reply check requests page 1 once that load answers.
        pageNum = 1;
        loadPage(pageNum);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase base) {
        // The page number is advanced only when a request can be made.
        if (loadingMore || !NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
            // The retry keeps pageNum as it is: offline, loadPage only shows its toast; busy, it
            // returns at once.
            loadPage(pageNum);
            return;
        }
        loadPage(++pageNum);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancel reports kid 2 and brings back the follow list. Delete empties the input, keeps focus
     * and shows the keyboard. Other ids are ignored.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_cancel:
                    trackSearch(2);
                    setState(ViewState.SEARCH_CANCELLED);
                    break;
                case R.id.search_delete:
                    setState(ViewState.CLEAR_INPUT);
                    break;
                default:
                    return;
            }
        }
    };

    private ImageView searchDeleteView;
    private TextView searchCancelView;
    private View searchBeginView;
    private RelativeLayout searchTitleView;
    private PullToRefreshListView searchResultList;
    private RelativeLayout searchLoadingView;
    private LinearLayout searchNoResultView;

    /**
     * Trimmed text of the search input, set by searchTextWatcher. Search replies are checked
     * against it, and setState calls length() on it in its loading and result states.
     */
    private String searchKeyword;
    EditText searchInput;
    private SearchAdapter searchAdapter;
    private boolean searchEnabled = false;
    /**
     * Results per search page. searchPage is 0 before any search and is raised before each
     * request, so the first request asks for page 1.
     */
    int pageSize = 20;
    int searchPage = 0;

    SearchFriendRun searchRunnable;
    /**
     * Runnable that remembers the keyword it was built for. The text watcher compares the pending
     * search's keyword with the new text to avoid posting the same search twice.
     */
    public abstract static class SearchFriendRun implements Runnable {
        protected String keyword;

        public SearchFriendRun(String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * False when the trimmed input is empty. SEARCH_NO_RESULT then hides the no-result view
     * instead of showing it.
     */
    private boolean hasKeyword = true;

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable editable) {
            // The keyword is trimmed, so "  ann " becomes "ann" and input of only spaces counts as
            // empty.
            FollowFra.this.searchKeyword = editable.toString();
            FollowFra.this.searchKeyword = FollowFra.this.searchKeyword.trim().toString();

            // Offline, only an operate_failed toast is shown, though the keyword has already been
            // updated above.
            if (NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
                if (!TextUtils.isEmpty(FollowFra.this.searchKeyword)) {
                    hasKeyword = true;

                    FollowFra.this.searchDeleteView.setVisibility(View.VISIBLE);
                    if (FollowFra.this.searchRunnable != null) {

                        // The runnable is kept after it runs, so an unchanged keyword, such as one
                        // with a trailing space added, triggers no new search, whether the last
                        // search is pending or already done.
                        if (TextUtils.equals(FollowFra.this.searchRunnable.keyword, FollowFra.this.searchKeyword))
                            return;

                        // The pending search for an older keyword is removed, so only the last
                        // edit within the 200 ms delay is searched.
                        mainHandler.removeCallbacks(FollowFra.this.searchRunnable);
                    }

                    FollowFra.this.searchRunnable = new SearchFriendRun(FollowFra.this.searchKeyword) {

                        @Override
                        public void run() {
                            FollowFra.this.startSearch(keyword, false);
                        }
                    };
                    // Debounce typing before searching
                    mainHandler.postDelayed(FollowFra.this.searchRunnable, 200L);
                    return;
                }

                // Empty input cancels the pending search and stores the empty keyword in the
                // runnable, so typing the previous keyword again is searched anew. The panel then
                // returns to its idle state.
                hasKeyword = false;
                mainHandler.removeCallbacks(FollowFra.this.searchRunnable);
                if (FollowFra.this.searchRunnable != null) {
                    FollowFra.this.searchRunnable.keyword = FollowFra.this.searchKeyword;
                }
                setState(ViewState.SEARCH_IDLE);
                return;
            }

            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.operate_failed, 0);
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    };

    /**
     * Any exception, including the one from a null getActivity(), is printed and ignored, so a
     * missing host does not crash the call.
     */
    private void showKeyboard() {
        try {
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(searchInput, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void hideKeyboard() {
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds only the int codes passed to setState. KEYBOARD_HIDE and KEYBOARD_CLOSE have the same
     * effect. SEARCH_OPENED, LIST_SHOWN, SEARCH_LOADING and KEYBOARD_SHOW are not set anywhere in
     * this class and may be passed in from the listener classes through applyViewState.
     */
    static final class ViewState {
        public static final int SEARCH_OPENED = 1;
        public static final int LIST_SHOWN = 2;
        public static final int KEYBOARD_SHOW = 3;
        public static final int KEYBOARD_HIDE = 4;
        public static final int SEARCH_LOADING = 5;
        public static final int SEARCH_IDLE = 6;
        public static final int SEARCH_RESULTS = 7;
        public static final int SEARCH_NO_RESULT = 8;
        public static final int SEARCH_CANCELLED = 9;
        public static final int KEYBOARD_CLOSE = 10;
        public static final int CLEAR_INPUT = 11;

        protected ViewState() {
        }
    }

    /**
     * Sets the visibility of the follow list, search views and empty tip for one state. Unknown
     * codes do nothing. Every state except the keyboard ones uses views assigned only in
     * onCreateView's search block, so it must run after search was set up.
     */
    private void setState(int state) {
        // Never changed, so in LIST_SHOWN and SEARCH_CANCELLED the tip shows exactly when
        // itemCount is 0.
        boolean isNumResultNull = true;
        switch (state) {
            case ViewState.SEARCH_OPENED:
                followersList.setVisibility(View.GONE);
                searchBeginView.setVisibility(View.VISIBLE);
                searchCancelView.setVisibility(View.VISIBLE);
                searchDeleteView.setVisibility(View.GONE);
                searchNoResultView.setVisibility(View.GONE);
                noTipView.setVisibility(View.GONE);
                showKeyboard();
                break;
            case ViewState.LIST_SHOWN:
                followersList.setVisibility(View.VISIBLE);
                searchBeginView.setVisibility(View.GONE);
                searchCancelView.setVisibility(View.GONE);
                searchDeleteView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                searchNoResultView.setVisibility(View.GONE);
                updateEmptyTip(itemCount != 0 ? false : isNumResultNull);
                hideKeyboard();
                break;
            case ViewState.KEYBOARD_SHOW:
                showKeyboard();
                break;
            case ViewState.KEYBOARD_HIDE:
                hideKeyboard();
                break;
            case ViewState.KEYBOARD_CLOSE:
                hideKeyboard();
                break;
            case ViewState.CLEAR_INPUT:
                searchInput.setText("");
                searchInput.requestFocus();
                showKeyboard();
                break;
            case ViewState.SEARCH_CANCELLED:
                searchInput.setText("");
                searchInput.clearFocus();
                searchBeginView.setVisibility(View.GONE);
                followersList.setVisibility(View.VISIBLE);
                searchCancelView.setVisibility(View.GONE);
                searchDeleteView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                searchNoResultView.setVisibility(View.GONE);
                hideKeyboard();
                updateEmptyTip(itemCount != 0 ? false : isNumResultNull);
                break;
            case ViewState.SEARCH_LOADING:
                // Loading and result views change only for a non-empty keyword, so a late call
                // after the input was cleared leaves the idle panel alone.
                if (searchKeyword.length() > 0) {
                    searchBeginView.setVisibility(View.GONE);
                    searchLoadingView.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.GONE);
                    searchNoResultView.setVisibility(View.GONE);
                    followersList.setVisibility(View.GONE);
                    noTipView.setVisibility(View.GONE);
                }
                break;
            case ViewState.SEARCH_RESULTS:
                if (searchKeyword.length() > 0) {
                    searchLoadingView.setVisibility(View.GONE);
                    searchBeginView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.VISIBLE);
                    searchNoResultView.setVisibility(View.GONE);
                    followersList.setVisibility(View.GONE);
                }
                break;
            case ViewState.SEARCH_NO_RESULT:
                searchResultList.setVisibility(View.GONE);
                searchLoadingView.setVisibility(View.GONE);

                // The no-result view appears only while there is a keyword. The follow-list tip is
                // hidden either way.
                if (hasKeyword) {
                    searchNoResultView.setVisibility(View.VISIBLE);
                } else {
                    searchNoResultView.setVisibility(View.GONE);
                }
                noTipView.setVisibility(View.GONE);
                break;
            case ViewState.SEARCH_IDLE:
                searchBeginView.setVisibility(View.VISIBLE);
                searchLoadingView.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);
                searchNoResultView.setVisibility(View.GONE);
                searchDeleteView.setVisibility(View.GONE);
                noTipView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pending follow-list messages and queued runnables, including a debounced search, are
        // removed so nothing touches views after destruction. The close event (kid 3) is then
        // reported.
        handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        trackSearch(3);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the fragment pauses, so it does not stay open over
        // another screen.
        hideKeyboard();
    }

    /**
     * Reports the event kewl_follow_list_search with the signed-in user id and the kid value.
     * Nothing is sent while search is disabled.
     */
    final void trackSearch(int kid) {
        if (searchEnabled) {
            BaseTracer tracer = new BaseTracerImpl("kewl_follow_list_search").putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("kid", kid);
            tracer.report();
        }
    }

    /**
     * Empty or whitespace-only keywords are ignored. A typed search resets searchPage to 0 and
     * shows loading, so the request asks for page 1. A pull continues the current count, e.g. from
     * 1 to 2. Following lists search as "following", follower lists as "follower", others with "".
     */
    private void startSearch(String keyword, boolean isPullToRefresh) {
        if (!TextUtils.isEmpty(keyword)) {
            keyword.trim();
            String str = keyword.trim().toString();
            if (!TextUtils.isEmpty(str)) {
                String userType = followType == UserUtils.FollowType.FOLLOWING ? "following"
                        : (followType == UserUtils.FollowType.FOLLOWERS ? "follower" : "");

                new StringBuilder("isPutoRefresh = ").append(isPullToRefresh).append(", key1 = ").append(str);

                if (!isPullToRefresh) {
                    searchPage = 0;
                    setState(ViewState.SEARCH_LOADING);
                }
                ++searchPage;

                AccountActionUtil.searchFriend(userType, str, searchPage, pageSize, new FollowFraSearchFriendCallback(this));
            }
        }
    }

    // Accessors used by the listener classes of this fragment.
    static void applyViewState(FollowFra fra, int state) {
        // Lets the listener classes drive the private setState.
        fra.setState(state);
    }

    /**
     * Clears the page-load guard and always returns false.
     */
    static boolean clearLoadingMore(FollowFra fra) {
        fra.loadingMore = false;
        return false;
    }

    static void runSearch(FollowFra fra, String keyword, boolean isPullToRefresh) {
        // Runs startSearch for listener classes. Passing true for isPullToRefresh keeps the
        // current page count and asks for the next search page.
        fra.startSearch(keyword, isPullToRefresh);
    }

    public interface FollowCallBack {
    }
}
