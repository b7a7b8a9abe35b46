/*
 * Shows the main message list, whose rows come straight from the MsgPresenter singleton's
 * chatData, and keeps the screen in step with that shared data. The fragment registers itself as
 * the presenter's refresh listener in onViewCreated and removes itself in onDestroyView, so
 * presenter events arrive as onMajor callbacks that notify the adapter and then recheck the empty
 * view. Row taps reach onJump, which opens chat or entry screens with request codes that
 * onActivityResult later matches to patch the affected MsgBO. Scrolling to the end reveals a
 * footer and asks for the next page, and the menu dialog resets every list.
 */
package com.cmcm.letter.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.dynamic.view.activity.LetterNoticeActivity;
import com.cmcm.letter.Presenter.HomeRedPointPresenter;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.Presenter.util.BeanUtil;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.BO.MsgData;
import com.cmcm.cmlive.activity.NormalSettingActivity;
import com.cmcm.letter.view.activity.MyFamNoticeActivity;
import com.cmcm.letter.view.activity.SysMsgActivity;
import com.cmcm.letter.view.activity.UnFolMsgActivity;
import com.cmcm.letter.view.adapter.MsgAdapter;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.ui.DividerInMsg;
import com.cmcm.letter.view.ui.WrapContentLinearLayoutManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Collections;
import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.letter.Presenter.MsgPresenterCommentNoticeCallback;
import com.cmcm.letter.Presenter.MsgPresenterLikeNoticeCallback;
import com.cmcm.letter.Presenter.MsgPresenterVideoGiftNoticeCallback;
import com.cmcm.user.dialog.DialogUtils;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cmcm.letter.view.ui.OnLoadMoreListener;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgFragment extends BaseFra implements MsgPresenter.OnMajorRefreshListener, MsgAdapter.OnMessageClickListener {
    private final static String canonicalName = MsgFragment.class.getCanonicalName();
    private RelativeLayout titleLayout = null;
    private RecyclerView msgList = null;
    ViewGroup footer = null;
    ViewGroup msgLayout = null;
    private ViewGroup noMsgLayout = null;
    private ViewGroup loadingLayout = null;
    private ViewStub noMsgStub = null;
    /**
     * Held so onDestroy can dismiss a dialog that is still on screen; the menu listener assigns it
     * each time it builds the dialog.
     */
    Dialog dialog = null;
    private LinearLayoutManager layoutManager = null;
    private DividerInMsg divider = null;
    private MsgAdapter adapter = null;
    /**
     * Set once the no-message stub has been inflated; a ViewStub can be inflated only once, so
     * updateEmptyView checks this before calling inflate.
     */
    private volatile boolean noMsgInflated = false;
    /**
     * Host activity captured in onAttach(Activity) and cleared in onDetach; it is the context for
     * the list parts, the dialog and every screen started from here, so it is null outside that
     * span.
     */
    Activity activity = null;

    /**
     * Creates the fragment with the caller's source tag stored under param_from in its arguments,
     * which the framework keeps across recreation.
     */
    public static MsgFragment newInstance(String from) {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();
        args.putString("param_from", from);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that updateEmptyView later searches for the inflated
        // empty layout.
        rootView = inflater.inflate(R.layout.activity_major_msg, container, false);
        msgLayout = (ViewGroup) rootView.findViewById(R.id.layout_msg);
        noMsgStub = (ViewStub) rootView.findViewById(R.id.stub_no_message);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.layout_title);

        //联系人按钮
        rootView.findViewById(R.id.msg_contact).setOnClickListener(new MsgContactClickListener(this));
        // The read button opens the menu dialog whose result can reset every conversation; the
        // settings button just opens NormalSettingActivity.
        rootView.findViewById(R.id.msg_read).setOnClickListener(new MenuClickListener(this));
        rootView.findViewById(R.id.msg_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalSettingActivity.start(getActivity());
            }
        });

        // Built with the attached activity, so this needs onAttach(Activity) to have run first.
        layoutManager = new WrapContentLinearLayoutManager(activity);
        msgList = (RecyclerView) rootView.findViewById(R.id.list_msg);
        msgList.setLayoutManager(layoutManager);

        //init divider
        divider = new DividerInMsg(activity);
        msgList.addItemDecoration(divider);

        //remove item animation
        msgList.getItemAnimator().setChangeDuration(0);
        // setSupportsChangeAnimations exists only on SimpleItemAnimator, hence the type check;
        // with change animations off, the full rebind in onMajorRefresh redraws rows in place
        // instead of cross-fading them.
        if (msgList.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) msgList.getItemAnimator()).setSupportsChangeAnimations(false);

        // The footer starts hidden to match footerVisible being false; showFooter and hideFooter
        // keep the two in step.
        footer = (ViewGroup) rootView.findViewById(R.id.include_footer);
        footer.setVisibility(View.GONE);
        // The loading view stays up until the first delayed run of updateEmptyView hides it.
        loadingLayout = (ViewGroup) rootView.findViewById(R.id.layout_loading);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter reads the presenter's shared chatData directly, so every change to that list
        // must be followed by a notify call from this fragment.
        adapter = new MsgAdapter(activity, MsgPresenter.getInstance().chatData, MsgAdapter.PAGE_TYPE.MAJOR, this);
        msgList.setAdapter(adapter);

        // Scrolling down with no room left reveals the footer; any other scroll, upward or while
        // more rows remain, hides it again and scrolls msgLayout back to the top.
        msgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // reveal the footer once the list has reached its end
                if (dy > 0 && !recyclerView.canScrollVertically(1))
                    showFooter();
                else if (footerVisible)
                    hideFooter();
            }
        });
        // Second scroll listener, which requests the next page; it shows the footer itself, so
        // both listeners work from the same footerVisible flag.
        msgList.addOnScrollListener(new MajorLoadMoreListener(this));
        // From here until onDestroyView the presenter calls this fragment for refresh, change,
        // removal and empty events.
        MsgPresenter.getInstance().majorRefreshListener = this;
        HomeRedPointPresenter.getInstance().loadLatest();
        // The observer reacts only to removals, rechecking the empty view.
        adapter.registerAdapterDataObserver(dataObserver);
        DataController controller = DataController.getInstance();
        Intent intent = new Intent();
        intent.putExtra("request_type", 24);
        DataOperJobService.enqueue(controller.context, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entries are refreshed before notifyMajorChanged, so the rebuilt list shows
        // unfollowed and moment data that changed while another screen was on top.
        MsgPresenter.getInstance().refreshUnFolEntry();
        MsgPresenter.getInstance().updateMomentEntry();
        MsgPresenter.getInstance().notifyMajorChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared as the views go away so presenter callbacks no longer reach a destroyed list;
        // the observer is removed for the same reason.
        MsgPresenter.getInstance().majorRefreshListener = null;
        adapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the fragment's
        // window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, code that uses activity must cope with null, as the menu listener does
        // before showing its dialog.
        activity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results patch the list data.
        if (resultCode == Activity.RESULT_OK) {
            // Shared by cases 18 and 20: it stays null unless a matching conversation is found,
            // and only then is it patched.
            MsgBO msg = null;
            switch (requestCode) {
                // 17 and 22 are the request codes onJump passes for system and unfollowed chats;
                // both hand the returned last message to updateChatInfo.
                case 17:
                    if (data != null) {
                        LetterChatInfo chatInfo = data.getParcelableExtra("letter_chat_last_msg");
                        MsgPresenter.getInstance().updateChatInfo(chatInfo);
                    }
                    break;
                // 18 is the code onJump uses for followed chats; the row may sit in chatData or
                // unFolData, so both are searched with kind 1, chatData first.
                case 18:
                    if (data != null) {
                        LetterChatInfo chatInfo = data.getParcelableExtra("letter_chat_last_msg");
                        MsgPresenter presenter = MsgPresenter.getInstance();
                        if (chatInfo != null) {
                            // Picks the other party: if the current user sent the last message the
                            // peer is rid, otherwise sid. With user a, sid a and rid b, uid is b.
                            String uid = TextUtils.equals(AccountManager.getInstance().getUserId(), chatInfo.sid) ? chatInfo.rid : chatInfo.sid;
                            if (presenter.chatData.hasMessage(1, uid)) {
                                msg = presenter.chatData.getMessage(1, uid);
                            } else if (presenter.unFolData.hasMessage(1, uid)) {
                                msg = presenter.unFolData.getMessage(1, uid);
                            }
                            if (msg != null) {
                                // the conversation has no last message any more
                                if (chatInfo.content == null) {
                                    // These resets and the break skip the update below but still
                                    // reach the red-point reload after the switch.
                                    msg.setUserTime(0);
                                    msg.setUserExtra("");
                                    msg.setUserCount(0);
                                    msg.setPos(0);
                                    break;
                                }
                                if (TextUtils.equals(AccountManager.getInstance().getUserId(), chatInfo.sid))
                                    msg.setUserTime(chatInfo.severTime);
                                else
                                    msg.setUserTime(chatInfo.severTime);
                                // The row keeps the latest text, the message type through
                                // setUserCount, and pos 0.
                                msg.setUserExtra(chatInfo.content);
                                msg.setUserCount(chatInfo.type);
                                msg.setPos(0);
                            }
                        }
                    }
                    break;
                // After refreshing the entry, saves the first unfollowed message's time plus one
                // under last_time_no_fol_entry, so 5000 is stored as 5001.
                case 19: {
                    MsgPresenter presenter = MsgPresenter.getInstance();
                    presenter.refreshUnFolEntry();
                    if (presenter.unFolData.size() != 0) {
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_no_fol_entry", presenter.unFolData.getMessageAt(0).user.lastMsgTime + 1);
                    }
                    break;
                }
                // 20 is the code onJump uses for group chats; the row is looked up with kind 4 by
                // the group id.
                case 20:
                    if (data != null) {
                        LetterChatInfo chatInfo = data.getParcelableExtra("letter_chat_last_msg");
                        MsgPresenter presenter = MsgPresenter.getInstance();
                        if (presenter.chatData.hasMessage(4, chatInfo.gid)) {
                            msg = presenter.chatData.getMessage(4, chatInfo.gid);
                        }
                        if (msg != null) {
                            if (chatInfo.content == null) {
                                msg.setUserTime(0);
                                msg.setUserExtra("");
                                msg.setUserCount(0);
                                msg.setPos(0);
                                break;
                            }
                            if (TextUtils.equals(AccountManager.getInstance().getUserId(), chatInfo.sid))
                                msg.setUserTime(chatInfo.severTime);
                            else
                                msg.setUserTime(chatInfo.severTime);
                            // Builds the preview text: for other types the sender is prefixed,
                            // using the localized chat_you text when the current user sent it and
                            // uname otherwise, so sender Ann and content hi give Ann: hi.
                            String text;
                            // these message types are shown without the sender prefix
                            if (chatInfo.type != 1048584 && chatInfo.type != 1048608
                                    && chatInfo.type != 1048609 && chatInfo.type != 1048610
                                    && chatInfo.type != 1048611 && chatInfo.type != 1048613
                                    && chatInfo.type != 1048614) {
                                String sender;
                                if (TextUtils.equals(AccountManager.getInstance().getUserId(), chatInfo.sid))
                                    sender = ApplicationDelegate.getContext().getString(com.cmcm.livesdk.R.string.chat_you);
                                else
                                    sender = chatInfo.uname;
                                text = sender + ": " + chatInfo.content;
                            } else {
                                text = chatInfo.content;
                            }
                            msg.setUserExtra(text);
                            msg.setUserCount(chatInfo.type);
                            msg.setPos(0);
                        }
                    }
                    break;
                // 21 is the code passed when opening MyFamNoticeActivity; it resets the family
                // entry keyed -3 and "-2" and saves the first notice time plus one under
                // last_time_fam_entry.
                case 21: {
                    MsgPresenter presenter = MsgPresenter.getInstance();
                    if (presenter.chatData.hasMessage(-3, "-2")) {
                        presenter.chatData.getMessage(-3, "-2").setPos(0);
                    }
                    if (presenter.noticeList.size() != 0) {
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_fam_entry", presenter.noticeList.get(0).time + 1);
                    }
                    break;
                }
                case 22:
                    if (data != null) {
                        LetterChatInfo chatInfo = data.getParcelableExtra("letter_chat_last_msg");
                        MsgPresenter.getInstance().updateChatInfo(chatInfo);
                    }
                    break;
                // Refreshes the moment entry first, then looks it up by kind -1 and id "-1"; its
                // pos is reset and its time saved only when the entry exists.
                case 24: {
                    MsgPresenter presenter = MsgPresenter.getInstance();
                    presenter.updateMomentEntry();
                    MsgBO entry = presenter.chatData.getMessage(-1, "-1");
                    if (entry != null) {
                        entry.setPos(0);
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_no_fol_entry", entry.user.lastMsgTime + 1);
                    }
                    break;
                }
            }
        }
        // Runs outside the result check, so even a cancelled screen reloads the red points.
        HomeRedPointPresenter.getInstance().loadLatest();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The same refresh as onResume, run when the fragment is shown again after being hidden,
        // since showing a hidden fragment does not call onResume.
        if (!hidden) {
            MsgPresenter.getInstance().refreshUnFolEntry();
            MsgPresenter.getInstance().updateMomentEntry();
            MsgPresenter.getInstance().notifyMajorChanged();
        }
    }



    //interface
    //REFRESH
    @Override
    public final void onMajorRefresh() {
        // All work is posted to the main thread because the adapter and views may only be touched
        // there, which lets the presenter call this from any thread.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                hideFooter();
                boolean hasGroupLetter = false;
                //check if first is group
                if (MsgPresenter.getInstance().chatData.size() > 0) {
                    MsgBO msg = MsgPresenter.getInstance().chatData.getMessageAt(0);
                    GroupDetailBo group = LetterDispatcher.getInstance().getGroupDetail();
                    //collapse section for group member message
                    if ((group != null && group.userInfo != null && group.userInfo.userId != null && group.userInfo.userId.equals(msg.user.userId) && group.prime == 1) || msg.user.userId.equals(AccountManager.getInstance().getCurrentAccount().userId)) {
                        hasGroupLetter = true;
                    } else {
                        hasGroupLetter = false;
                    }
                }
                if (hasGroupLetter) {
                    divider.showTopDivider = 1;
                } else {
                    divider.showTopDivider = 0;
                }
                try {
                    if (adapter != null) {
                        // Rows are rebound in place with no structural change; an empty adapter
                        // gets no notify, and a failure is printed rather than crashing the posted
                        // task.
                        int count = adapter.getItemCount();
                        if (count > 0)
                            adapter.notifyItemRangeChanged(0, count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateEmptyView();
            }
        });
    }

    //CHANGE
    @Override
    public final void onMajorChanged() {
        // Full rebind; unlike onMajorRefresh this runs on the caller's thread and leaves the
        // footer as it is.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public final void onMajorUnreadChanged() {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public final void onMajorItemRemoved(int position) {
        // The presenter must already have removed the row, as onMessageChildClick does, or the
        // adapter's count will not match; the observer also schedules an empty-view check, so two
        // delayed checks run, each reading the current size.
        adapter.notifyItemRemoved(position);
        updateEmptyView();
    }

    @Override
    public final void onMajorEmpty() {
        // Hides any loading footer, then shows the empty layout if the list has no rows.
        hideFooter();
        updateEmptyView();
    }

    //adapter listener
    @Override
    public final void onMessageChildClick(MsgBO data, View v, int pos) {
        // Disabling the clicked view stops a second tap from starting another delete of the same
        // row.
        v.setClickable(false);
        MsgPresenter presenter = MsgPresenter.getInstance();
        // pos must be a valid index from 0 to size - 1; with three rows, 0 to 2 are accepted and 3
        // is ignored.
        if (pos >= 0 && pos <= presenter.chatData.size() - 1) {
            MsgBO msg = presenter.chatData.getMessageAt(pos);
            // Kind-one and kind-two chats have their stored content cleared by user id, with the
            // presenter as callback; group chats go through deleteGroupChats; any other kind is
            // only removed from the list.
            if (MsgData.isKindOne(msg)) {
                ArrayList<String> ids = new ArrayList<>(Collections.singletonList(msg.user.userId));
                DataController.getInstance().clearMsgContent(ids, true, presenter);
            } else if (MsgData.isGroupKind(msg)) {
                presenter.deleteGroupChats(new ArrayList<String>(Collections.singletonList(msg.user.userId)));
            } else if (MsgData.isKindTwo(msg)) {
                String id = msg.user.userId;
                DataController.getInstance().clearMsgContent(new ArrayList<String>(Collections.singletonList(id)), true, presenter);
            }
            // The row leaves chatData before the listener's notifyItemRemoved, which keeps the
            // adapter count and the notification consistent; the deletion bookkeeping and the
            // unread refresh run only if something was removed.
            MsgBO removed = presenter.chatData.removeAt(pos);
            if (removed != null) {
                presenter.onMessageDeleted(removed);
                presenter.refreshUnread();
            }
            if (presenter.majorRefreshListener != null) {
                presenter.majorRefreshListener.onMajorItemRemoved(pos);
            }
        }
    }

    @Override
    public final void onJump(MsgAdapter.JUMP_TO to, int pos) {
        // Each chat case starts its screen with a request code that onActivityResult matches: 20
        // for group, 17 for system, 18 for followed and 22 for unfollowed chats.
        switch (to) {
            case TO_GROUP: {
                if (pos < MsgPresenter.getInstance().chatData.size()) {
                    if (MsgPresenter.getInstance().chatData.getMessageAt(pos) != null) {
                        LetterChatAct.start(activity, 20, MsgPresenter.getInstance().chatData.getMessageAt(pos).user, 4);
                    }
                }
                break;
            }
            case TO_SYS: {
                MsgBO msg = MsgPresenter.getInstance().chatData.getMessageAt(pos);
                if (msg != null) {
                    AppActivityReport.reportMessage(msg.getUnreadCount(), msg.user.userId, msg.user.userNickName, msg.user.icon, msg.user.userType, 4);
                    LetterChatAct.startLetter(activity, 17, BeanUtil.toAccountInfo(msg));
                }
                break;
            }
            case TO_FOLLOW:
                if (pos < MsgPresenter.getInstance().chatData.size()) {
                    MsgBO msg = MsgPresenter.getInstance().chatData.getMessageAt(pos);
                    if (msg != null) {
                        LetterChatAct.start(activity, 18, BeanUtil.toAccountInfo(msg), 1);
                    }
                }
                break;
            case TO_NOT_FOLLOW:
                if (pos < MsgPresenter.getInstance().chatData.size()) {
                    MsgBO msg = MsgPresenter.getInstance().chatData.getMessageAt(pos);
                    if (msg != null) {
                        LetterChatAct.start(activity, 22, BeanUtil.toAccountInfo(msg), 1);
                    }
                }
                break;
            case TO_NOT_FOLLOW_ENTRY: {
                // The unfollowed entry is found by its fixed key -2 and "0", not by pos; pos is
                // used only to redraw that row.
                MsgBO msg = MsgPresenter.getInstance().chatData.getMessage(-2, "0");
                if (msg != null) {
                    //点击后将该项的counter清空
                    if (msg.getUnreadCount() != 0) {
                        msg.setPos(0);
                        adapter.notifyItemChanged(pos);
                    }
                    // Saves the first unfollowed message's time plus one before opening the list,
                    // as onActivityResult case 19 also does.
                    if (MsgPresenter.getInstance().unFolData.size() != 0) {
                        ServiceConfigManager.getInstance(activity).saveLong("last_time_no_fol_entry", MsgPresenter.getInstance().unFolData.getMessageAt(0).user.lastMsgTime + 1);
                    }
                    UnFolMsgActivity.start(activity);
                }
                break;
            }
            case TO_MY_FAMILY_ENTRY: {
                // Opens the family notices with request code 21 and starts the whisper load at
                // once.
                if (pos < MsgPresenter.getInstance().chatData.size()) {
                    MsgBO msg = MsgPresenter.getInstance().chatData.getMessageAt(pos);
                    if (msg != null) {
                        MyFamNoticeActivity.start(activity, 21);
                        MsgPresenter.getInstance().loadWhisperInitial();
                    }
                }
                break;
            }
            case TO_SYS_ENTRY: {
                if (pos < MsgPresenter.getInstance().chatData.size()) {
                    MsgBO msg = MsgPresenter.getInstance().chatData.getMessageAt(pos);
                    if (msg != null) {
                        SysMsgActivity.start(activity);
                    }
                }
                break;
            }
            case TO_DYNAMIC_NOTICE_ENTRY:
                // Only a MomentEntryMsgBO row opens the notice screen.
                MsgBO msg = MsgPresenter.getInstance().chatData.getMessageAt(pos);
                if (msg != null && msg instanceof MomentEntryMsgBO) {
                    MomentEntryMsgBO item = (MomentEntryMsgBO) msg;
                    int entrance = 0;  //进入入口类型，1动态回复，2浏览数，3最新招呼
                    // Entrance stays 0 when there are new likes; otherwise comments give 1, views
                    // 2 and unread greetings 3, checked in that order. With 0 likes, 0 comments
                    // and 4 views, entrance is 2.
                    if (item.newLikeCount <= 0) {
                        if (item.newCommentCount > 0)
                            entrance = 1;
                        else if (item.newViewCount > 0)
                            entrance = 2;
                        else if (MsgPresenter.getInstance().countGreetUnread() > 0)
                            entrance = 3;
                    }

                    LetterNoticeActivity.launch(activity, entrance, item.newLikeCount, item.newCommentCount, item.newViewCount);
                }
                break;
        }

    }


    /**
     * 更新空缺态页面
     */
    private void updateEmptyView() {
        // Runs 50 ms later on mainHandler and reads the list size at that moment, so every caller
        // only schedules the check.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hidden on every run, so the loading view disappears at the first check and never
                // returns.
                loadingLayout.setVisibility(View.GONE);
                if (MsgPresenter.getInstance().chatData != null) {
                    if (MsgPresenter.getInstance().chatData.size() == 0) {
                        // The stub is inflated at most once, and the empty layout is then found by
                        // id because the inflated view replaces the stub in the hierarchy. If
                        // inflation throws, the flag stays false and noMsgLayout stays null.
                        if (noMsgStub != null && !noMsgInflated) {
                            try {
                                noMsgStub.inflate();
                                noMsgInflated = true;
                                noMsgLayout = (ViewGroup) rootView.findViewById(R.id.layout_no_message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (noMsgLayout != null) {
                            noMsgLayout.setVisibility(View.VISIBLE);
                        }
                        // When the list is empty msgLayout is hidden even if the empty layout
                        // could not be shown.
                        msgLayout.setVisibility(View.GONE);
                    } else {
                        if (noMsgLayout != null) {
                            noMsgLayout.setVisibility(View.GONE);
                        }
                        msgLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 50);

    }

    // region footer
    //check visible
    boolean footerVisible = false;

    /**
     * Acts only when the footer is visible, so repeated calls do not keep resetting the scroll; it
     * returns msgLayout to offset 0.
     */
    private void hideFooter() {
        if (footerVisible) {
            footerVisible = false;
            msgLayout.scrollTo(0, 0);
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls msgLayout up by 40 dp so the footer below the list shows, which is 80 px at a
     * density of 2; it does not check footerVisible, so repeat calls reapply the same offset.
     */
    void showFooter() {
        footerVisible = true;
        msgLayout.scrollTo(0, DimenUtils.dp2px(40.0f));
        footer.setVisibility(View.VISIBLE);
    }
    // endregion
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public final void onChanged() {
            super.onChanged();
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
        }

        // Removal is the only event that rechecks the empty view; the other overrides just call
        // super.
        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
    };

    /**
     * Click handler that opens the message menu dialog; choosing result 1 marks every conversation as
     * read and refreshes the message lists.
     */
    static class MenuClickListener implements View.OnClickListener {
      /**
       * Built once for the class and combined with each click's target and view to form the join
       * point.
       */
      private static final JoinPoint.StaticPart onClickStaticPart;
      final MsgFragment fragment;

      static {
        Factory factory = new Factory("MsgFragment.java", MenuClickListener.class);
        // The join point describes onClick so the analytics aspect can record the click after the
        // handler body runs.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.fragment.MsgFragment$2", "android.view.View", "v", "", "void"), 139);
      }

      MenuClickListener(MsgFragment fragment)
      {
        this.fragment = fragment;
      }

      @Override
      public void onClick(View view)
      {
        try
        {
          // Created before the handler body so the finally block can report it whatever happens.
          JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
          try
          {
            // Stored on the fragment so onDestroy can dismiss it; each click replaces the previous
            // reference.
            this.fragment.dialog = DialogUtils.showMessageMenuDialog(this.fragment.activity, new AsyncActionCallback()
            {
              @Override
              public final void onResult(int resultCode, Object result)
              {
                // Only result code 1 triggers the mark-all-read work; any other result just lets the
                // dialog close.
                if (resultCode == 1)
                {
                  // Reports the mark-all-read action under kewl_mes_ignoreunread with kid 1.
                  BaseTracer tracer = new BaseTracerImpl("kewl_mes_ignoreunread");
                  tracer.put("kid", 1);
                  tracer.report();
                  MsgPresenter presenter = MsgPresenter.getInstance();
                  // When all three lists are empty the reset and reload steps are skipped, but the
                  // red-point reload below still runs.
                  if ((presenter.chatData.size() != 0) || (presenter.unFolData.size() != 0) || (presenter.pendingData.size() != 0))
                  {
                    // Each of the three lists has every row set to pos 0.
                    for (int i = 0; i < presenter.chatData.size(); i++) {
                      presenter.chatData.getMessageAt(i).setPos(0);
                    }
                    for (int i = 0; i < presenter.unFolData.size(); i++) {
                      presenter.unFolData.getMessageAt(i).setPos(0);
                    }
                    for (int i = 0; i < presenter.pendingData.size(); i++) {
                      presenter.pendingData.getMessageAt(i).setPos(0);
                    }
                    // Storing the newest timestamp plus 1 means later unread checks treat everything
                    // up to that time as seen, e.g. timestamp 5000 is stored as 5001.
                    if ((presenter.chatData.hasMessage(-2, "0")) && (presenter.unFolData.size() != 0)) {
                      ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_no_fol_entry", presenter.unFolData.getMessageAt(0).user.lastMsgTime + 1L);
                    }
                    if ((presenter.chatData.hasMessage(-3, "-2")) && (presenter.noticeList.size() != 0)) {
                      ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_fam_entry", presenter.noticeList.get(0).time + 1L);
                    }
                    // The moment entry's last-seen time is moved one past the latest moment message
                    // time kept in config.
                    if (presenter.chatData.hasMessage(-1, "-1")) {
                      ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("last_time_moment_entry", ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLastTimeMomentMsg() + 1L);
                    }
                    MsgPresenter.loadSysMessages();
                    // Lists are reloaded and a conversation update is sent only after the positions
                    // and timestamps above are reset, so listeners see the cleared state.
                    DataController.getInstance().dispatchConversationUpdate(1, (ArrayList) null, (Integer) null);
                    // resetMomentEntry runs between the two conversation updates, the one for kind
                    // 1 and the one for kind 4.
                    presenter.resetMomentEntry();
                    DataController.getInstance().dispatchConversationUpdate(4, (ArrayList) null, (Integer) null);
                    MsgPresenter.loadWhisperInitial();
                    // Counters are cleared only when the moment entry is in the major list, and only
                    // then are the comment, like and gift notices requested again.
                    MomentEntryMsgBO entry = (MomentEntryMsgBO) presenter.chatData.getMessage(-1, "-1");
                    // Only the moment entry's eight counters are zeroed here; the three notice
                    // requests pass 0 and callbacks that hold the presenter.
                    if (entry != null)
                    {
                      entry.likeCount = 0L;
                      entry.commentCount = 0L;
                      entry.shareCount = 0L;
                      entry.viewCount = 0L;
                      entry.newLikeCount = 0L;
                      entry.newCommentCount = 0L;
                      entry.newShareCount = 0L;
                      entry.newViewCount = 0L;
                      NoticePresenter.getInstance().requestFeedNotices("comment", 0, new MsgPresenterCommentNoticeCallback(presenter));
                      NoticePresenter.getInstance().requestFeedNotices("like", 0, new MsgPresenterLikeNoticeCallback(presenter));
                      NoticePresenter.getInstance().requestFeedNotices("short_video_gift", 0, new MsgPresenterVideoGiftNoticeCallback(presenter));
                    }
                    // The listener, which is this fragment while its view exists, rebinds the
                    // whole list on the main thread.
                    if (presenter.majorRefreshListener != null) {
                      presenter.majorRefreshListener.onMajorRefresh();
                    }
                  }
                  // The red-point reload is delayed by one second, so it runs after the updates above
                  // have been dispatched.
                  MenuClickListener.this.fragment.mainHandler.postDelayed(new Runnable()
                  {
                    @Override
                    public final void run()
                    {
                      HomeRedPointPresenter.getInstance().loadLatest();
                    }
                  }, 1000L);
                }
              }
            });
            // Showing a dialog for a finishing or missing activity would fail, so the dialog is shown
            // only while the activity is alive.
            if ((this.fragment.dialog != null) && (this.fragment.activity != null) && (!this.fragment.activity.isFinishing())) {
              this.fragment.dialog.show();
            }
          }
          finally
          {
            // This runs in finally, so the click is reported to analytics even when building the
            // dialog throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
          }
        }
        catch (Throwable throwable)
        {
          // Any throwable is passed on unchanged and is not wrapped.
          throw rethrow(throwable);
        }
      }

      // Rethrows any throwable without having to declare it.
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
      {
        // Type erasure removes this cast at run time, so even a checked exception leaves the
        // method as it is; the declared RuntimeException return is never produced and only lets
        // callers write throw.
        throw (T) thrown;
      }
    }

    /**
     * Scroll listener that loads the next page of the major list, gated on the presenter's
     * majorEmpty flag and the fragment's footer state.
     */
    static final class MajorLoadMoreListener
      extends OnLoadMoreListener
    {
      final MsgFragment msgFragment;

      MajorLoadMoreListener(MsgFragment fragment)
      {
        msgFragment = fragment;
      }

      @Override
      public final void onLoadMore()
      {
        // Skipped when the major list is known to be empty or a footer load is already showing, so the
        // same page is not requested twice.
        if ((!MsgPresenter.getInstance().majorEmpty) && (!this.msgFragment.footerVisible))
        {
          // The footer is shown before the request, so another onLoadMore before the page arrives
          // sees footerVisible and does nothing; onMajorRefresh or onMajorEmpty hides it again.
          this.msgFragment.showFooter();
          // The count already loaded is used as the offset of the next page.
          MsgPresenter.getInstance().loadMajorPage(MsgPresenter.getInstance().majorLoadedCount);
        }
      }
    }

    /**
     * Closure the aspect runtime uses to run the body of the fragment's view creation.
     */
    public static class CreateViewAroundClosure
      extends AroundClosure
    {
      /**
       * Keeps the argument array given by the aspect runtime as the closure state.
       */
      public CreateViewAroundClosure(Object[] state)
      {
        super(state);
      }

      /**
       * Ignores args and calls onCreateView on the stored fragment with the stored arguments,
       * returning its view.
       */
      @Override
      public final Object run(Object[] args)
      {
        Object[] state = this.state;
        // The arguments sit in a fixed order: fragment, inflater, container, saved state.
        return ((MsgFragment)state[0]).onCreateView((LayoutInflater)state[1], (ViewGroup)state[2], (Bundle)state[3]);
      }
    }
}
