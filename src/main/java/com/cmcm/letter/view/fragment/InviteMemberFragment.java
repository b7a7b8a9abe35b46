/*
 * Shows a pageable list of users who can be invited into a group, and passes each selection to the
 * hosting GroupInviteActivity. onCreate reads the follow type and member list from the arguments.
 * onCreateView goes through an AspectJ around-closure whose run calls initView, which builds the
 * views once and starts the first loadMembers. loadMembers fetches the current page either from
 * the FollowManager singleton or from an account follow-list query. Each result comes back as a
 * what-1 message to handler, which clears the loading flag and fills or empties the list; loading
 * and page are shared by loadMembers, handler and the load-more listener.
 */
package com.cmcm.letter.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.Presenter.FollowManager;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.activity.GroupInviteActivity;
import com.cmcm.letter.view.adapter.InviteUserListAdapter;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.UserUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.widget.ListView;
import android.view.inputmethod.InputMethodManager;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 好友
 */
public class InviteMemberFragment extends BaseFra {

    /**
     * Static join point for onCreateView, built once in the static initializer and passed to the
     * fragment aspect on each view creation.
     */
    private static final JoinPoint.StaticPart onCreateViewJoinPoint;

    private View titleView;

    private View rootView;

    private InviteUserListAdapter adapter;

    private PullToRefreshListView listView;

    private TextView emptyView;

    /**
     * Defaults to FOLLOWING, but onCreate overwrites it from the arguments. It selects the data
     * source, the title visibility, tracerTag and the empty-list text.
     */
    private UserUtils.FollowType followType = UserUtils.FollowType.FOLLOWING;

    private ArrayList<UserInfo> memberList;

    /**
     * Set only when followType is non-null; the adapter, the select listener and the search click
     * all use it.
     */
    GroupInviteActivity activity;

    private TextView contentView;

    /**
     * Keeps loadMembers from starting overlapping requests; it is set before a request and cleared
     * only when handler receives a what-1 message.
     */
    private boolean loading = false;

    /**
     * Next page to request, starting at 1; only the load-more listener's b advances it, and page 1
     * results replace the adapter contents.
     */
    int page = 1;

    static {
        Factory factory = new Factory("InviteMemberFragment.java", InviteMemberFragment.class);
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.letter.view.fragment.InviteMemberFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 73);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, because bundle is dereferenced with no check.
        Bundle bundle = getArguments();
        followType = (UserUtils.FollowType)bundle.getSerializable("followType");
        memberList = bundle.getParcelableArrayList("memberList");
        // The cast requires the host activity to be a GroupInviteActivity.
        if (followType != null) {
            activity = (GroupInviteActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Packs the arguments into a join point and hands a closure to the fragment aspect;
            // the closure's run calls initView, and the value the aspect returns becomes the
            // fragment's view.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CreateViewAroundClosure(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // Throwables from the aspect, checked ones included, pass through unchanged and
            // unwrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns at once while a request is pending, so repeated calls before the handler answers
     * start nothing.
     */
    final void loadMembers() {
        if (loading) {
            return;
        }
        loading = true;
        if (followType == UserUtils.FollowType.FOLLOWING) {
            FollowManager manager = FollowManager.getInstance();
            // The local copy fixes the page value at call time for every branch below.
            int page = this.page;
            FollowManager.QueryFollowCallBack callBack = new FollowManager.QueryFollowCallBack() {
                @Override
                public void onFollowResult(int state, List<UserInfo> userInfos) {
                    // Only state 3 posts a result; with arg1 1 and arg2 1, the handler treats obj
                    // as a ready UserInfo list.
                    if (state == 3) {
                        Message message = handler.obtainMessage(1);
                        message.arg1 = 1;
                        message.arg2 = 1;
                        message.obj = userInfos;
                        handler.sendMessage(message);
                    }
                }
            };
            // The manager's state decides whether the list is requested now, still pending or ready to be paged
            if (manager.state == 1) {
                manager.callback = callBack;
                manager.pageSize = 20;
                manager.page = page;
                manager.startQuery();
                // Calls the callback right after startQuery with whatever state the manager then
                // holds; nothing is posted here unless that state has become 3.
                callBack.onFollowResult(manager.state, null);
                return;
            }
            // Registers the callback and paging values without starting another query; the
            // immediate call posts nothing because the state is 2.
            if (manager.state == 2) {
                manager.callback = callBack;
                manager.pageSize = 20;
                manager.page = page;
                callBack.onFollowResult(manager.state, null);
                return;
            }
            // Passes page, size 20 and the same callback to loadPage.
            if (manager.state == 3) {
                manager.loadPage(page, 20, callBack);
            }
        } else {
            // Other follow types query through AccountActionUtil with the account's user id, the
            // page field and size 20; the result code goes into arg1, and arg2 of 2 marks obj as
            // AnchorFriend items.
            AccountActionUtil.queryFollowList(1, AccountManager.getInstance().getUserId(), page, 20, new AsyncActionCallback() {
                @Override
                public void onResult(int i, Object obj) {
                    Message message = handler.obtainMessage(1);
                    message.arg1 = i;
                    message.arg2 = 2;
                    message.obj = obj;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Built at fragment construction, so messages run on the looper of the thread that created the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Every what-1 message ends the loading state whatever its outcome: the dialog is
                // dismissed, the list view's i is called and loading is cleared.
                dismissLoadingDialog();
                listView.i();
                loading = false;
                // Rows are used only when arg1 is 1 and obj is non-null; any other code or a null
                // obj goes to the else branch.
                if (msg.arg1 == 1 && msg.obj != null) {
                    List<UserInfo> result;
                    // arg2 == 2: the result holds AnchorFriend entries from the account query
                    if (msg.arg2 == 2) {
                        result = new ArrayList<UserInfo>();
                        for (int i = 0; i < ((List) msg.obj).size(); i++) {
                            result.add(toUserInfo((AnchorFriend) ((List) msg.obj).get(i)));
                        }
                    } else {
                        result = (List<UserInfo>) msg.obj;
                    }
                    if (result != null) {
                        if (result.size() > 0) {
                            // On page 1 the adapter is cleared first, so a first-page result
                            // replaces the old rows; later pages append.
                            if (page == 1) {
                                adapter.clear();
                            }
                            adapter.addUsers(result);
                        }
                    }
                    // An empty first page hides the list and shows emptyView, with text chosen by
                    // follow type. For example, page 2 returning 0 items changes nothing on
                    // screen.
                    if (page == 1 && result.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        if (followType == UserUtils.FollowType.FOLLOWING) {
                            emptyView.setText(R.string.following_empty);
                        } else {
                            emptyView.setText(R.string.fans_empty);
                        }
                    }
                } else {
                    // A failed or null result on page 1 also shows the empty view; on later pages
                    // the existing rows stay and page keeps its advanced value.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        if (followType == UserUtils.FollowType.FOLLOWING) {
                            emptyView.setText(R.string.following_empty);
                        } else {
                            emptyView.setText(R.string.fans_empty);
                        }
                    }
                }
            }
        }
    };

    /**
     * Redraws the current rows without reloading; does nothing before initView creates the
     * adapter.
     */
    public final void refreshList()
    {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Copies account fields from an AnchorFriend into a new UserInfo, with userType always 1. A
     * sex of "0" maps to SEX_FEMALE and "1" to SEX_MALE; any other value, null included, leaves
     * userSex at its default.
     */
    public static UserInfo toUserInfo(AnchorFriend anchorFriend) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = anchorFriend.accountInfo.userId;
        if ("0".equals(anchorFriend.accountInfo.sex)) {
            userInfo.userSex = DataDef.SEX_FEMALE;
        } else if ("1".equals(anchorFriend.accountInfo.sex)) {
            userInfo.userSex = DataDef.SEX_MALE;
        }
        userInfo.verifyType = anchorFriend.accountInfo.isVerified;
        userInfo.level = (int) anchorFriend.accountInfo.createTime;
        userInfo.userNickName = anchorFriend.accountInfo.nickname;
        userInfo.icon = anchorFriend.accountInfo.face;
        userInfo.userType = 1;
        userInfo.followStatus = anchorFriend.accountInfo.relation;
        userInfo.wornBadge = anchorFriend.accountInfo.wornBadge;
        return userInfo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the singleton's callback so FollowManager no longer holds this fragment's
        // callback after destruction.
        FollowManager.getInstance().callback = null;
    }

    /**
     * Builds the view tree only once; if rootView exists from an earlier call, it is returned as
     * is and no new load starts.
     */
    static final View initView(InviteMemberFragment inviteMemberFragment, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (inviteMemberFragment.rootView == null) {
            inviteMemberFragment.rootView = layoutInflater.inflate(R.layout.fra_invite_member_list, viewGroup, false);
            inviteMemberFragment.listView = (PullToRefreshListView) inviteMemberFragment.rootView.findViewById(R.id.invite_member_list);
            inviteMemberFragment.titleView = inviteMemberFragment.rootView.findViewById(R.id.invite_title);
            inviteMemberFragment.contentView = (TextView) inviteMemberFragment.rootView.findViewById(R.id.invite_content);

            // The adapter is built with activity, so onCreate must already have set it.
            inviteMemberFragment.adapter = new InviteUserListAdapter(inviteMemberFragment.activity);
            inviteMemberFragment.adapter.memberDataChangeListener = new MemberSelectListener(inviteMemberFragment);
            inviteMemberFragment.listView.setAdapter(inviteMemberFragment.adapter);
            // Only FOLLOWING shows the title; tracerTag is 1 for FOLLOWING and 2 otherwise.
            if (inviteMemberFragment.followType == UserUtils.FollowType.FOLLOWING) {
                inviteMemberFragment.titleView.setVisibility(View.VISIBLE);
                inviteMemberFragment.adapter.tracerTag = 1;
            } else {
                inviteMemberFragment.titleView.setVisibility(View.GONE);
                inviteMemberFragment.adapter.tracerTag = 2;
            }
            // PULL_FROM_END lets only a pull at the bottom of the list trigger a refresh, which
            // this listener turns into loading the next page.
            inviteMemberFragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            inviteMemberFragment.listView.setOnRefreshListener(new LoadMoreRefreshListener(inviteMemberFragment));

            inviteMemberFragment.contentView.setOnClickListener(new SearchClickListener(inviteMemberFragment));

            // emptyView is found before the first load, so it exists when the handler gets an
            // empty result.
            inviteMemberFragment.emptyView = (TextView) inviteMemberFragment.rootView.findViewById(R.id.invite_member_empty);
            inviteMemberFragment.showLoadingDialog();
            inviteMemberFragment.loadMembers();
        }

        return inviteMemberFragment.rootView;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Passes each user selected in the adapter to the activity's toggleMember.
     */
    static final class MemberSelectListener implements InviteUserListAdapter.OnMemberDataChangeListener {
        final InviteMemberFragment fragment;

        MemberSelectListener(InviteMemberFragment inviteMemberFragment) {
            this.fragment = inviteMemberFragment;
        }

        @Override
        public final void onMemberSelected(UserInfo userInfo) {
            this.fragment.activity.toggleMember(userInfo);
        }
    }

    /**
     * Load-more listener: a does nothing, and b advances page and calls loadMembers.
     */
    static final class LoadMoreRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        final InviteMemberFragment fragment;

        LoadMoreRefreshListener(InviteMemberFragment inviteMemberFragment) {
            this.fragment = inviteMemberFragment;
        }

        @Override
        public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
        }

        /**
         * Example: after page 1 arrives and loading is false, b raises page to 2 and loadMembers
         * asks for page 2; the handler then appends, since page is not 1.
         */
        @Override
        public final void b(PullToRefreshBase<ListView> pullToRefreshBase) {
            InviteMemberFragment inviteMemberFragment = this.fragment;
            // A pull while a load runs keeps the page, as loadMembers drops that call.
            if (!inviteMemberFragment.loading) {
                inviteMemberFragment.page++;
            }
            this.fragment.loadMembers();
        }
    }

    static class SearchClickListener implements View.OnClickListener {
        /**
         * Join point for onClick, given to the click aspect after the click body has run.
         */
        private static final JoinPoint.StaticPart onClickJoinPoint;
        final InviteMemberFragment fragment;

        static {
            Factory factory = new Factory("InviteMemberFragment.java", SearchClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.fragment.InviteMemberFragment$3", "android.view.View", "v", "", "void"), 118);
        }

        SearchClickListener(InviteMemberFragment inviteMemberFragment) {
            this.fragment = inviteMemberFragment;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
                try {
                    // Switch the invite screen into search mode and show the keyboard
                    GroupInviteActivity activity = this.fragment.activity;
                    activity.searchInput.setVisibility(View.VISIBLE);
                    // Old search rows are cleared before the search layout is shown.
                    activity.searchAdapter.clear();
                    activity.contentLayout.setVisibility(View.GONE);
                    activity.searchLayout.setVisibility(View.VISIBLE);
                    activity.searchInput.requestFocus();
                    ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(0, 2);
                } finally {
                    // The finally block makes sure the click aspect is notified even if the body
                    // throws.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Closure handed to the fragment aspect. Its state holds the fragment, inflater, container,
     * saved state and join point in that order, and run uses only the first three.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] state) {
            super(state);
        }

        @Override
        public final Object run(Object[] args) {
            return InviteMemberFragment.initView((InviteMemberFragment) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2]);
        }
    }
}
