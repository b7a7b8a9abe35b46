/*
 * Shows a paged list of rich notice items, each with a switch, loaded from the server and
 * refreshed by swipe. Loads go through loadNoticeList, whose HTTP callback posts a message to the
 * handler so the list and views are updated on the thread that owns the handler. Switch changes
 * from the adapter follow the same path with a second message code. The fields page, hasMore and
 * loading are shared by the swipe listener, the scroll listener and the handler: loading blocks
 * overlapping list requests, and page holds the next page to ask for.
 */
package com.cmcm.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.notification.adapter.RichNoticeAdapter;
import com.cmcm.notification.bean.RichItemInfo;
import com.cmcm.notification.message.RichNoticeListMessage;
import com.cmcm.notification.message.RichNoticeSwitchMessage;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

import java.util.ArrayList;

public class RichNoticeSettingAct extends BaseActivity {

    private View emptyLayout;

    private RecyclerView recyclerView;

    private RichNoticeAdapter adapter;

    private View tipIcon;

    SwipeRefreshLayout refreshLayout;

    /**
     * Next page to request: reset to 1 for a refresh, and advanced by the handler only when the
     * server reports another page.
     */
    int page = 1;

    /**
     * Set from the last successful page, and set to true after a failed load so that scrolling to
     * the bottom retries.
     */
    boolean hasMore;

    /**
     * True from the send in loadNoticeList until the handler processes that page result; switch
     * requests do not set it.
     */
    boolean loading;

    /**
     * Tip dialog currently shown, or null, so a second tap while it is open does not create
     * another.
     */
    MyAlertDialog dialog;

    /**
     * A null context is ignored.
     */
    public static void start(Context context) {
        if (context == null) {

            return;
        }

        Intent intent = createIntentWithPageFrom(context, RichNoticeSettingAct.class, (byte) 0);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_notification_setting_rich);

        ActCustomTitleLayout titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText()
                .setTitleText(getString(R.string.rich_notice_title));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte componentId) {
                // 2 is the back button of the title bar
                if (componentId == 2) {
                    RichNoticeSettingAct.this.onBackPressed();
                }
            }
        });

        tipIcon = findViewById(R.id.notice_tip_icon);
        tipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null){
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(RichNoticeSettingAct.this);
                    builder.setMessage(R.string.rich_notice_tip);
                    builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The field is cleared both here and on dismiss, so the next tap
                            // builds a fresh dialog.
                            RichNoticeSettingAct.this.dialog = null;
                        }
                    });
                    dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            RichNoticeSettingAct.this.dialog = null;
                        }
                    });
                    dialog.show();
                }
            }
        });

        emptyLayout = findViewById(R.id.empty_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a load is in flight; otherwise restarts from page 1 so the handler
                // replaces the whole list.
                if (!loading) {
                    page = 1;
                    RichNoticeSettingAct.this.loadNoticeList();
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.content_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // count is the last adapter position: with 20 items it is 19, so a load starts
                    // when item 19 becomes visible; a lastPosition of -1 means nothing is visible.
                    int count = recyclerView.getLayoutManager().getItemCount() - 1;
                    // load the next page once the last item is visible
                    if (lastPosition != -1 && lastPosition == count && hasMore && !loading) {
                        showLoading();
                        RichNoticeSettingAct.this.loadNoticeList();
                    }
                }
            }
        });
        adapter = new RichNoticeAdapter(this);
        // The adapter calls this with the item's target id and the requested switch value.
        adapter.noticeChangeListener = new RichNoticeAdapter.OnNoticeChangeListener() {
            @Override
            public void onSwitchChanged(String targetId, int value) {
                // The loading view stays until the handler gets the switch result; the item itself
                // changes only after a successful reply.
                showLoading();
                RichNoticeSwitchMessage message = new RichNoticeSwitchMessage(targetId, value, new AsyncActionCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        // The result is forwarded as a message so the handler, not the network
                        // callback, touches the views.
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = 101;
                        msg.arg1 = code;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
                HttpManager.getInstance().send(message);
            }
        };
        recyclerView.setAdapter(adapter);
        // Posted to the view's queue, so the spinner and the first load start after onCreate
        // returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                if (!loading) {
                    page = 1;
                    RichNoticeSettingAct.this.loadNoticeList();
                }
            }
        });

        reportNoticeAction(1, "", 0);
    }

    /**
     * Callers check loading before calling; this method sets the flag but does not test it.
     */
    final void loadNoticeList() {
        loading = true;

        RichNoticeListMessage message = new RichNoticeListMessage(page, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object data) {

                android.os.Message msg = android.os.Message.obtain();
                msg.what = 100;
                msg.arg1 = code;
                // arg2 records the requested page; the field does not change while loading is
                // true, so it still equals the value sent.
                msg.arg2 = page;
                msg.obj = data;

                handler.sendMessage(msg);
            }
        });
        HttpManager.getInstance().send(message);
    }

    // 100: a page of the notice list arrived, 101: a notice switch was changed
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Drops results that arrive while the activity is finishing or destroyed, in addition
            // to the messages removed in onDestroy.
            if (msg == null || isFinishing() || isDestroyed()) {

                return;
            }
            switch (msg.what) {

                case 100:
                    if (msg != null) {
                        // This still reads the field, which has not been advanced yet, so it
                        // equals the requested page.
                        if (page == 1) {
                            refreshLayout.setRefreshing(false);
                        }
                        hideLoading();
                        loading = false;
                        int code = msg.arg1;
                        // From here page is the page that was requested, while
                        // RichNoticeSettingAct.this.page is the next one to request.
                        int page = msg.arg2;
                        Object data = msg.obj;
                        if (code == 1 && data != null && data instanceof RichNoticeListMessage.Result) {
                            RichNoticeListMessage.Result result = (RichNoticeListMessage.Result) msg.obj;
                            hasMore = result.hasNextPage;
                            if (hasMore) {
                                // After page 1 with hasNextPage true, the field becomes 2 for the
                                // next scroll load; without a next page it stays the same, and
                                // hasMore stops further loads.
                                RichNoticeSettingAct.this.page++;
                            }
                            // An empty first page clears the adapter's old items and shows the
                            // empty view.
                            if (page == 1 && result.items.isEmpty()) {
                                adapter.items.clear();
                                adapter.notifyDataSetChanged();
                                emptyLayout.setVisibility(View.VISIBLE);

                                return;
                            }
                            ArrayList<RichItemInfo> items = result.items;
                            if (items != null) {
                                // Page 1 replaces the list, and later pages append to it.
                                if (page == 1) {
                                    adapter.items.clear();
                                }
                                adapter.items.addAll(items);
                                adapter.notifyDataSetChanged();
                            }
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            // page is not advanced on failure, so the next scroll to the bottom
                            // asks for the same page again.
                            hasMore = true;
                            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_network_error, Toast.LENGTH_SHORT);
                        }
                    }


                    break;
                case 101:
                    hideLoading();
                    if (msg.arg1 == 1) {
                        Object data = msg.obj;
                        if (data != null && data instanceof RichNoticeSwitchMessage.Result) {
                            RichNoticeSwitchMessage.Result result = (RichNoticeSwitchMessage.Result) msg.obj;
                            String targetId = result.targetId;
                            int value = result.remindState;
                            if (!TextUtils.isEmpty(targetId)) {
                                ArrayList<RichItemInfo> items = adapter.items;
                                if (items != null) {
                                    // Only the first item whose uid matches is updated and
                                    // reported.
                                    for (int i = 0; i < items.size(); i++) {
                                        RichItemInfo item = items.get(i);
                                        if (item != null) {
                                            if (TextUtils.equals(targetId, item.uid)) {
                                                item.remindState = value;
                                                // The tracer act is 2 when the new state is 1 and 3
                                                // otherwise; act 1 is sent from onCreate.
                                                int action = value == 1 ? 2 : 3;
                                                int price = item.contribution;
                                                reportNoticeAction(action, item.uid, price);

                                                break;
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // A successful reply returns here even if no item matched, so the
                            // toast below appears only for failed or unexpected replies.
                            return;
                        }
                    }
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_network_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    private static void reportNoticeAction(int action, String ruid, int price) {
        // Each call builds and sends one record with the action, the current user id, the target
        // uid and the item's contribution as diamond.
        BaseTracer tracer = new BaseTracerImpl("kewl_daR_reminder");
        tracer.put("act", action);
        tracer = tracer.putString("uid", AccountManager.getInstance().getUserId());
        tracer = tracer.putString("ruid", ruid);
        tracer.put("diamond", price);
        tracer.report();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued list and switch results so none reaches the views after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
