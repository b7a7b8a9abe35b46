/*
 * Shows the conversations from users the current account does not follow, reading them from the
 * shared MsgPresenter's unFolData list. onCreate builds the views, registers this activity as the
 * presenter's unFolRefreshListener and then asks for page 0. Scrolling to the end shows a footer
 * and asks for the next page, starting at unFolLoadedCount. The presenter answers through the
 * OnUnFolRefreshListener callbacks, which hide the footer, notify the adapter and switch between
 * the list and a lazily inflated empty view. A dismissible do-not-disturb hint is shown according
 * to a per-user status in ServiceConfigManager, and onDestroy detaches the listener from the
 * singleton presenter.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.Presenter.util.BeanUtil;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.adapter.MsgAdapter;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.ui.OnLoadMoreListener;
import com.cmcm.letter.view.ui.WrapContentLinearLayoutManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.notification.MainNotificationSettingAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.live.royal.R;

import java.util.ArrayList;

public class UnFolMsgActivity extends BaseActivity implements MsgPresenter.OnUnFolRefreshListener, MsgAdapter.OnMessageClickListener {
    private static final String TAG = "com.cmcm.letter.view.activity.UnFolMsgActivity";
    private ActCustomTitleLayout titleLayout = null;
    private RecyclerView recyclerView = null;
    /**
     * Blocks repeated load-more requests: set in onLoadMore and cleared only by onFallback, so a
     * single page request is in flight from this screen at a time.
     */
    boolean footerVisible;
    ViewGroup footerLayout = null;
    private ViewGroup noMessageLayout = null;
    ViewGroup msgLayout = null;
    ViewGroup notDisturbLayout = null;
    private ViewStub noMessageStub = null;
    private ImageView closeHintImage = null;
    private TextView noDisturbHintText = null;
    Dialog dialog = null;
    private LinearLayoutManager layoutManager = null;
    private MsgAdapter msgAdapter = null;
    /**
     * A ViewStub can be inflated only once, so this flag keeps inflate from running twice; it is
     * set even when inflate threw, so a failed inflate is not retried.
     */
    private volatile boolean stubInflated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minor_msg);
        new BaseTracerImpl("kewl_pmessage_slist").report();
        msgLayout = (ViewGroup) findViewById(R.id.layout_msg);
        noMessageStub = (ViewStub) findViewById(R.id.stub_no_message);
        notDisturbLayout = (ViewGroup) findViewById(R.id.layout_not_disturb);
        // Tapping the hint opens notification settings, hides the hint and stores status 2, which
        // keeps it hidden later: onCreate shows it only for status 1 and onUnFolRecentChanged
        // shows it for any status except 2.
        notDisturbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到开关设置界面
                MainNotificationSettingAct.launch(UnFolMsgActivity.this);
                notDisturbLayout.setVisibility(View.GONE);
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setGreetMsgNotDisturbStatus(
                        AccountManager.getInstance().getUserId(), 2);
            }
        });
        noDisturbHintText = (TextView) findViewById(R.id.txt_no_disturb_hint);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFFFF"));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#99FFFFFF"));
        String hintTitle = getString(R.string.tired_too_many_msg);
        String hintAction = getString(R.string.stop_msg_alert);
        // The hint is the title followed by the action text. For a 10-character title and a
        // 5-character action, the first span colours 0..10 as white with alpha 0x99, and the
        // second colours 10..15 as opaque white.
        SpannableString spannableString = new SpannableString(hintTitle + hintAction);
        spannableString.setSpan(foregroundColorSpan1, 0, hintTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, hintTitle.length(), (hintTitle + hintAction).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The span only styles the action part white and underlined; its own onClick does nothing.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
            }
        }, hintTitle.length(), (hintTitle + hintAction).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        noDisturbHintText.setText(spannableString);

        // Same dismissal as tapping the hint layout (status 2), but without opening the settings
        // screen.
        closeHintImage = (ImageView) findViewById(R.id.img_close_hint);
        closeHintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notDisturbLayout.setVisibility(View.GONE);
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setGreetMsgNotDisturbStatus(
                        AccountManager.getInstance().getUserId(), 2);
            }
        });

        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addMenuView().addCenterTitleText().setTitleText(getString(R.string.users_you_have_not_follow));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte location) {
                // Location 2 behaves like back. Location 3 opens the message menu dialog. Any
                // other value is ignored.
                switch (location) {
                    case 2:
                        onReplay2();
                        break;
                    case 3:
                        dialog = DialogUtils.showMessageMenuDialog(UnFolMsgActivity.this, new AsyncActionCallback() {
                            @Override
                            public void onResult(int err, Object result) {
                                // On result code 1, each loaded message's unread count is zeroed
                                // and its user id collected. One conversation update of type 1 is
                                // then dispatched for all ids, and the registered listener
                                // (normally this activity) is asked to refresh.
                                if (err == 1) {
                                    BaseTracer baseTracer = new BaseTracerImpl("kewl_mes_ignoreunread");
                                    baseTracer.put("kid", 2);
                                    baseTracer.report();
                                    //一键忽略未关注用户
                                    MsgPresenter presenter = MsgPresenter.getInstance();
                                    // An empty list skips the loop, the dispatch and the refresh
                                    // entirely.
                                    if (presenter.unFolData.size() != 0) {
                                        ArrayList<String> uids = new ArrayList<>();
                                        for (int i = 0; i < presenter.unFolData.size(); i++) {
                                            MsgBO message = presenter.unFolData.getMessageAt(i);
                                            message.setUnreadCount(0);
                                            uids.add(message.user.userId);
                                        }
                                        DataController.getInstance().dispatchConversationUpdate(1, uids, (Integer) null);
                                        if (presenter.unFolRefreshListener != null) {
                                            presenter.unFolRefreshListener.onUnFolRefresh();
                                        }
                                    }
                                }
                            }
                        });
                        // The helper may return null, and a dialog must not be shown on a
                        // finishing activity, whose window is going away.
                        if (dialog != null && !isFinishing()) {
                            dialog.show();
                        }
                        break;
                }
            }
        });

        layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.list_msg);
        recyclerView.setLayoutManager(layoutManager);
        footerLayout = (ViewGroup) findViewById(R.id.include_footer);
        // The footer stays hidden until onLoadMore shows it; onFallback hides it again.
        footerLayout.setVisibility(View.GONE);

        // The hint appears only when the stored status is exactly 1; every other value, including
        // 2 after dismissal, hides it.
        if (ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getGreetMsgNotDisturbStatus(
                AccountManager.getInstance().getUserId()) == 1) {
            //展示提示框
            notDisturbLayout.setVisibility(View.VISIBLE);
        } else {
            notDisturbLayout.setVisibility(View.GONE);
        }

        // The first empty-state decision uses whatever the presenter already holds.
        // noMessageLayout is still null here, so the non-empty branch changes nothing on a fresh
        // create.
        if (MsgPresenter.getInstance().unFolData.size() != 0) {
            // 隐藏noMessageStub
            if (noMessageLayout != null) {
                noMessageLayout.setVisibility(View.GONE);
            }
        } else {
            // show noMessageStub
            if (noMessageStub != null && !stubInflated) {
                try {
                    noMessageStub.inflate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                noMessageLayout = (ViewGroup) findViewById(R.id.layout_no_message);
                stubInflated = true;
            }
            if (noMessageLayout != null) {
                noMessageLayout.setVisibility(View.VISIBLE);
            }
        }

        // The adapter is given the presenter's own unFolData object, so changes the presenter
        // makes, followed by notify calls, show up without copying.
        msgAdapter = new MsgAdapter(this, MsgPresenter.getInstance().unFolData, MsgAdapter.PAGE_TYPE.UN_FOL, this);
        recyclerView.setAdapter(msgAdapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skipped while the presenter is loading or a footer is already showing. Scrolling
                // msgLayout up 40dp reveals the footer, and onFallback scrolls it back to 0.
                if (!MsgPresenter.getInstance().isLoading && !footerVisible) {
                    footerVisible = true;
                    msgLayout.scrollTo(0, DimenUtils.dpToPx(40.0F));
                    footerLayout.setVisibility(View.VISIBLE);
                    MsgPresenter.getInstance().loadUnFolPage(MsgPresenter.getInstance().unFolLoadedCount);
                }
            }
        });
        // The listener is registered before page 0 is requested so the first page's callbacks
        // reach this activity.
        MsgPresenter.getInstance().unFolRefreshListener = this;
        MsgPresenter.getInstance().loadUnFolPage(0);
        msgAdapter.registerAdapterDataObserver(adapterObserver);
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
        // Runs on every resume, including the first one right after onCreate, so the presenter is
        // asked to report changes each time the screen comes to the front.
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
        // The presenter is a singleton; clearing the listener stops it from calling into this
        // destroyed activity. The observer and any open dialog are released too.
        MsgPresenter.getInstance().unFolRefreshListener = null;
        msgAdapter.unregisterAdapterDataObserver(adapterObserver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097 is the request code onJump passes to LetterChatAct.start. The last-message info
        // returned from the chat is handed to the presenter.
        if (resultCode == RESULT_OK && data != null && requestCode == 4097) {
            LetterChatInfo letterChatInfo = data.getParcelableExtra("letter_chat_last_msg");
            MsgPresenter.getInstance().updateChatInfo(letterChatInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // onReplay2 sets RESULT_OK and finishes with the backward transition before the default
        // back handling runs.
        onReplay2();
        super.onBackPressed();
    }

    void onReplay2() {
        setResult(RESULT_OK);
        finishWithBackwardTransition();
    }

    /**
     * Switches between the list and the empty view from the presenter's current size, inflating
     * the stub the first time the list is empty.
     */
    private void onReplay() {
        if (MsgPresenter.getInstance().unFolData != null) {
            if (MsgPresenter.getInstance().unFolData.size() == 0) {
                // show noMessageStub
                if (noMessageStub != null && !stubInflated) {
                    try {
                        noMessageStub.inflate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    noMessageLayout = (ViewGroup) findViewById(R.id.layout_no_message);
                    stubInflated = true;
                }
                if (noMessageLayout != null) {
                    noMessageLayout.setVisibility(View.VISIBLE);
                }
                // msgLayout, which holds the list, is hidden whenever the empty view is shown, and
                // made visible again in the else branch.
                msgLayout.setVisibility(View.GONE);
            } else {
                // 隐藏noMessageStub
                if (noMessageLayout != null) {
                    noMessageLayout.setVisibility(View.GONE);
                }
                msgLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Undoes onLoadMore's footer state and scroll offset; it does nothing when no footer is
     * showing, so it can be called after any refresh.
     */
    private void onFallback() {
        if (footerVisible) {
            footerVisible = false;
            msgLayout.scrollTo(0, 0);
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageChildClick(MsgBO msg, View view, int position) {
        // The clicked view is disabled so a second tap cannot remove the same position again
        // before the adapter catches up.
        view.setClickable(false);
        MsgPresenter.getInstance().removeUnFolItem(position);
    }

    @Override
    public void onJump(MsgAdapter.JUMP_TO jump_to, int position) {
        if (jump_to == MsgAdapter.JUMP_TO.TO_NOT_FOLLOW) {
            // Accepts only valid indices; with 3 messages, positions 0, 1 and 2 pass, while -1 and
            // 3 are dropped.
            if (position >= 0 && position <= MsgPresenter.getInstance().unFolData.size() - 1) {
                MsgBO message = MsgPresenter.getInstance().unFolData.getMessageAt(position);
                if (message != null) {
                    LetterChatAct.start(UnFolMsgActivity.this, 4097, BeanUtil.toAccountInfo(message), 1);
                }
            }
        }
    }

    @Override
    public void onUnFolRefresh() {
        // runOnUiThread lets the presenter call this from any thread; the footer is reset before
        // the adapter is notified and the empty state rechecked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFallback();
                msgAdapter.notifyDataSetChanged();
                onReplay();
            }
        });
    }

    @Override
    public void onUnFolItemRemoved(int position) {
        // notifyItemRemoved reaches adapterObserver.onItemRangeRemoved at once, which also calls
        // onReplay, so the empty-state check runs twice; both runs give the same result.
        msgAdapter.notifyItemRemoved(position);
        onReplay();
    }

    @Override
    public void onUnFolEmpty() {
        onFallback();
        onReplay();
    }

    @Override
    public void onUnFolRecentChanged() {
        // Posted through mainHandler to run on the main thread. The hint is shown unless the
        // status is 2, so here an unset status also shows it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getGreetMsgNotDisturbStatus(
                        AccountManager.getInstance().getUserId()) != 2) {
                    notDisturbLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only removals have an effect, re-running onReplay; the other callbacks just pass on to the
     * default implementation.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onItemRangeChanged, positionStart : ").append(positionStart).append(", itemCount : ").append(itemCount);
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onItemRangeInserted, positionStart : ").append(positionStart).append(", itemCount : ").append(itemCount);
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onItemRangeRemoved, positionStart : ").append(positionStart).append(", itemCount : ").append(itemCount);
            super.onItemRangeRemoved(positionStart, itemCount);

            onReplay();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onItemRangeMoved, fromPosition : ").append(fromPosition).append(", toPosition : ").append(toPosition).append(", itemCount : ").append(itemCount);
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
    };


    /**
     * A null activity is ignored. The screen starts with request code 19, and a back press returns
     * RESULT_OK.
     */
    public static void start(Activity activity) {
        if (null == activity) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, UnFolMsgActivity.class), 19);
    }
}
