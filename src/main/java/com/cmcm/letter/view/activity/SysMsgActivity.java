/*
 * Shows the official system messages held in the MsgPresenter singleton's pendingData in a
 * RecyclerView driven by a SYS-type MsgAdapter. onCreate sets up the title and list, then
 * onReplay2 builds the adapter, registers this activity as the presenter's sysRefreshListener,
 * starts loadSysMessages and reports the items already held. The presenter answers through
 * onSysRefresh, which ends any pending load-more, redraws the list and uses onFallback to switch
 * between the list and an empty-state view inflated once from a ViewStub. Tapping an item opens
 * LetterChatAct with request code 4097, and the chat info returned with that code is written back
 * to the presenter. As a LetterDispatcher receiver the screen reacts only to system messages, by
 * redrawing after a delay.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.Presenter.util.BeanUtil;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.adapter.MsgAdapter;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.ui.OnLoadMoreListener;
import com.cmcm.letter.view.ui.WrapContentLinearLayoutManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.live.royal.R;

public class SysMsgActivity extends BaseActivity implements MsgPresenter.OnSysRefreshListener, LetterDispatcher.LetterReceiver,
        MsgAdapter.OnMessageClickListener {
    private static final String TAG6 = UnFolMsgActivity.class.getCanonicalName();
    private ActCustomTitleLayout titleLayout = null;
    private RecyclerView recyclerView = null;
    private ViewGroup footer = null;
    private ViewGroup noMessageLayout = null;
    private ViewGroup msgLayout = null;
    private ViewStub noMessageStub = null;
    /**
     * Kept in a field so onDestroy can dismiss the menu dialog if it is still showing.
     */
    Dialog dialog = null;
    /**
     * Set when a load-more request starts and cleared in onSysRefresh, so only one page request is
     * pending at a time.
     */
    private boolean loadingMore;

    private LinearLayoutManager layoutManager = null;
    private MsgAdapter adapter = null;

    /**
     * A ViewStub can be inflated only once; this flag makes onReplay2 and onFallback inflate it at
     * most once between them.
     */
    private volatile boolean noMessageInflated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sys_msg);

        msgLayout = (ViewGroup) findViewById(R.id.layout_msg);
        noMessageStub = (ViewStub) findViewById(R.id.stub_no_message);
        ForegroundColorSpan dimSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFFFF"));
        ForegroundColorSpan brightSpan = new ForegroundColorSpan(Color.parseColor("#99FFFFFF"));
        final String span1Text = getString(R.string.tired_too_many_msg);
        String span2Text = getString(R.string.stop_msg_alert);
        SpannableString spanAll = new SpannableString(span1Text + span2Text);
        spanAll.setSpan(brightSpan, 0, span1Text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanAll.setSpan(dimSpan, span1Text.length(), (span1Text + span2Text).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanAll.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {

            }
        }, span1Text.length(), (span1Text + span2Text).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addMenuView().addCenterTitleText().setTitleText(getString(R.string.live_me_official));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte id) {
                // Component 2 is the back control and closes the screen; component 3 is the menu,
                // which opens the message menu dialog.
                switch (id) {
                    case 2:
                        onReplay();
                        break;
                    case 3:
                        dialog = DialogUtils.showMessageMenuDialog(SysMsgActivity.this, new AsyncActionCallback() {
                            @Override
                            public void onResult(int errorCode, Object object) {
                                // Result code 1 from the menu sets the unread count of every
                                // pending message to 0, resets the system unread counter, and
                                // notifies the current sysRefreshListener (this activity while it
                                // is alive) so the list redraws.
                                if (errorCode == 1) {
                                    MsgPresenter presenter = MsgPresenter.getInstance();
                                    for (int i = 0; i < presenter.pendingData.size(); i++) {
                                        presenter.pendingData.getMessageAt(i).setUnreadCount(0);
                                    }
                                    MsgPresenter.resetSysUnread();
                                    if (presenter.sysRefreshListener != null) {
                                        presenter.sysRefreshListener.onSysRefresh();
                                    }
                                }
                            }
                        });
                        // The dialog is shown only if it was created and the activity is not
                        // finishing, because a window cannot be shown on a finishing activity.
                        if (dialog != null && !isFinishing()) {
                            dialog.show();
                        }
                        break;

                    default:
                        break;
                }

            }
        });

        layoutManager = new WrapContentLinearLayoutManager(this);

        recyclerView = (RecyclerView) findViewById(R.id.list_msg);
        recyclerView.setLayoutManager(layoutManager);

        footer = (ViewGroup) findViewById(R.id.include_footer);
        // The footer stays hidden until a load-more starts and is hidden again in onSysRefresh.
        footer.setVisibility(View.GONE);

        // onReplay2 creates the adapter, so it must run before the data observer is registered on
        // the next lines; reversing the order would dereference a null adapter.
        onReplay2();
        LetterDispatcher.getInstance().addReceiver(this);
        adapter.registerAdapterDataObserver(adapterDataObserver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MsgPresenter.getInstance().notifyUnFolChanged();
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
    public void onDestroy() {
        super.onDestroy();
        // Both presenter listener fields are cleared so the singleton stops calling back into this
        // destroyed activity.
        MsgPresenter.getInstance().unFolRefreshListener = null;
        MsgPresenter.getInstance().sysRefreshListener = null;
        adapter.unregisterAdapterDataObserver(adapterDataObserver);
        LetterDispatcher.getInstance().removeReceiver(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is handled. Code 4097 is the request code onJump passes to
        // LetterChatAct, which returns its last message under "letter_chat_last_msg".
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 4097:
                    LetterChatInfo lastMsg = (LetterChatInfo) data.getParcelableExtra("letter_chat_last_msg");
                    MsgPresenter.getInstance().updateChatInfo(lastMsg);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        onReplay();
        super.onBackPressed();
    }

    /**
     * Builds the list the first time. If messages exist, it hides any empty view; otherwise it
     * inflates the stub once and shows the empty layout. Unlike onFallback, it never changes
     * msgLayout.
     */
    private void onReplay2() {
        if (MsgPresenter.getInstance().pendingData.size() != 0) {
            if (noMessageLayout != null) {
                noMessageLayout.setVisibility(View.GONE);
            }
        } else {
            if (noMessageStub != null && !noMessageInflated) {
                try {
                    noMessageStub.inflate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                noMessageLayout = (ViewGroup) findViewById(R.id.layout_no_message);
                noMessageInflated = true;
            }
            if (noMessageLayout != null) {
                noMessageLayout.setVisibility(View.VISIBLE);
            }
        }

        adapter = new MsgAdapter(this, MsgPresenter.getInstance().pendingData, MsgAdapter.PAGE_TYPE.SYS, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging is attempted only when the presenter's unFolEmpty is false and no page is
                // pending. msgLayout is then scrolled up 40dp to show the footer, and the next
                // page starts at unFolLoadedCount.
                if (!MsgPresenter.getInstance().unFolEmpty && !loadingMore) {
                    loadingMore = true;
                    msgLayout.scrollTo(0, DimenUtils.dpToPx(40.0F));
                    footer.setVisibility(View.VISIBLE);
                    MsgPresenter.getInstance().loadUnFolPage(MsgPresenter.getInstance().unFolLoadedCount);
                }
            }
        });
        // The listener is set before the load starts, so any refresh the load triggers reaches
        // this screen.
        MsgPresenter.getInstance().sysRefreshListener = this;
        MsgPresenter.loadSysMessages();

        // This reports only the items held before loadSysMessages returns. The last argument, 3, is
        // the report type here; clicks use 6 and opens use 4.
        for (MsgBO msgBO : MsgPresenter.getInstance().pendingData.messages) {
            AppActivityReport.reportMessage(msgBO.getPos(),
                    msgBO.user.userId,
                    msgBO.user.lastMsg,
                    msgBO.user.icon,
                    msgBO.user.lastMsgType,
                    3);
        }
    }

    final void onReplay() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 处理adapter中列表发生变化时，如何回退到不同的页面
     */
    private void onFallback() {
        // With no pendingData object at all, the views are left as they are.
        if (MsgPresenter.getInstance().pendingData == null) {
            return;
        }

        // An empty list inflates the stub if needed, shows the empty view and hides the list; a
        // non-empty list does the reverse.
        if (MsgPresenter.getInstance().pendingData.size() == 0) {
            if (noMessageStub != null && !noMessageInflated) {
                try {
                    noMessageStub.inflate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                noMessageLayout = (ViewGroup) findViewById(R.id.layout_no_message);
                noMessageInflated = true;
            }

            if (noMessageLayout != null) {
                noMessageLayout.setVisibility(View.VISIBLE);
            }
            msgLayout.setVisibility(View.GONE);
        } else {
            if (noMessageLayout != null) {
                noMessageLayout.setVisibility(View.GONE);
            }
            msgLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessageChildClick(MsgBO msgBO, View view, int pos) {
        // The clicked view is disabled first so a repeated tap cannot remove a second item at the
        // same position. The item is removed from the presenter before reporting, so the report
        // uses the msgBO passed in rather than a fresh lookup.
        view.setClickable(false);
        MsgPresenter.getInstance().removeUnFolItem(pos);

        if (msgBO != null) {
            // Only items whose user type is 2 are reported, with report type 6.
            if (msgBO.user.userType == 2) {
                AppActivityReport.reportMessage(msgBO.getPos(),
                        msgBO.user.userId,
                        msgBO.user.lastMsg,
                        msgBO.user.icon,
                        msgBO.user.lastMsgType,
                        6);
            }
        }
    }

    @Override
    public void onJump(MsgAdapter.JUMP_TO dest, int pos) {
        // Only TO_SYS jumps are handled. A position with no message returns without reporting or
        // opening anything.
        if (dest == MsgAdapter.JUMP_TO.TO_SYS) {
            MsgBO bo = MsgPresenter.getInstance().pendingData.getMessageAt(pos);
            if (bo == null) {
                return;
            }

            AppActivityReport.reportMessage(bo.getPos(),
                    bo.user.userId,
                    bo.user.lastMsg,
                    bo.user.icon,
                    bo.user.lastMsgType,
                    4);

            // Request code 4097 matches the case in onActivityResult that writes the returned chat
            // info back.
            LetterChatAct.startLetter(this, 4097, BeanUtil.toAccountInfo(bo));
        }
    }

    public static void start(Activity activity) {
        // A null activity is ignored; otherwise the screen is started for a result with request
        // code 23.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SysMsgActivity.class);
        activity.startActivityForResult(intent, 23);
    }

    @Override
    public int onLetterMsg(LetterMsg letterMsg) {
        // Every int-returning LetterReceiver callback in this class returns 2, and only onSysMsg
        // does any other work.
        return 2;
    }

    @Override
    public void onLetterRead(LetterMsg msg) {

    }

    @Override
    public int onGroupMsg(GroupMsg groupMsg) {
        return 2;
    }

    @Override
    public int onSysMsg(LetterSysMsgContent sysMsgContent) {
        // update message display
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 500L);

        return 2;
    }

    @Override
    public int onNotificationMsg(BaseNotificationMsgContent msgContent) {
        return 2;
    }

    @Override
    public int onChargePrize(ChargePrizeMsgContent msgContent) {
        return 2;
    }

    @Override
    public int onSittingReward(SittingRewardMsgContent msgContent) {
        return 2;
    }

    @Override
    public void onSendLetter(UserInfo userInfo, SendLetterMessage sendLetterMessage) {

    }

    @Override
    public void onSysRefresh() {
        // If a load-more was pending, the refresh ends it: the flag is cleared, the layout scrolls
        // back to 0 and the footer is hidden. The list is then redrawn and its empty state
        // updated.
        if (loadingMore) {
            loadingMore = false;
            msgLayout.scrollTo(0, 0);
            footer.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        onFallback();
    }

    /**
     * Of the observer callbacks, only item removal does extra work: it calls onFallback, so
     * removing the last item shows the empty view.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            new StringBuilder("onItemRangeChanged, positionStart : ").append(positionStart).append(", itemCount : ").append(itemCount);
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            new StringBuilder("onItemRangeInserted, positionStart : ").append(positionStart).append(", itemCount : ").append(itemCount);
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            new StringBuilder("onItemRangeRemoved, positionStart : ").append(positionStart).append(", itemCount : ").append(itemCount);
            super.onItemRangeRemoved(positionStart, itemCount);
            onFallback();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            new StringBuilder("onItemRangeMoved, fromPosition : ").append(fromPosition).append(", toPosition : ").append(toPosition)
                    .append(", itemCount : ").append(itemCount);
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
    };

}
