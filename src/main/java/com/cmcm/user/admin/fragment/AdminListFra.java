/*
 * Shows the list of administrators and lets the user remove one. onCreate reads the current
 * account and the video_id argument. onCreateView builds the view once, binds an AdminListAdapter
 * to the shared admins list and asks AdminManager for the list. Both network replies are posted as
 * messages to handler: 769 fills admins from the reply, and 770 removes the deleted row on
 * success. The delete path and the 770 reply act only while the activity is an UpLiveActivity that
 * is not finishing.
 */
package com.cmcm.user.admin.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.letter.view.BO.BlackUserInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.admin.AdminManager;
import com.cmcm.user.admin.adapter.AdminListAdapter;
import com.cmcm.user.admin.bean.AdminInfo;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AdminListFra extends BaseFra implements View.OnClickListener, AdminListAdapter.OnDeleteListener, AdminListAdapter.OnDialogChangeListener {
    private View rootView = null;
    private View leftArea = null;
    private TextView titleText = null;
    private View       noManagerTip = null;
    private View       overlay = null;
    // administrator list
    private List<AdminInfo> admins = null;
    private PullToRefreshListView  pullToRefreshList = null;
    private ListView listView = null;
    private ProgressBar progressBar = null;
    private AdminListAdapter adapter = null;
    private Activity activity = null;
    private AccountInfo accountInfo = null;
    private String  userId = null;
    /**
     * Set true in onCreate and false in closeFragment; read through isFragmentActive.
     */
    private boolean active = false;
    /**
     * Sent with each removal request; stays empty when no video_id argument is given.
     */
    private String  videoId ="";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        userId = accountInfo.userId;
        admins = new ArrayList<>();
        activity = getActivity();
        Bundle b = getArguments();
        if (null != b) {
            videoId = b.getString("video_id", "");
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation, adapter setup and the list
        // request happen once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fra_admin_list, container, false);
            leftArea = rootView.findViewById(R.id.left_area);
            leftArea.setOnClickListener(this);

            titleText = (TextView) rootView.findViewById(R.id.title_text);
            titleText.setText(R.string.admin_list);

            TextView tv = (TextView) rootView.findViewById(R.id.title_left);
            tv.setVisibility(View.INVISIBLE);

            tv = (TextView) rootView.findViewById(R.id.title_right);
            tv.setVisibility(View.GONE);

            pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.administors_list);
            // Pull gestures are disabled and both refresh callbacks return at once, so the widget
            // only hosts the list.
            pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public final void a(PullToRefreshBase<ListView> refreshView) {
                    return;
                }

                @Override
                public final void b(PullToRefreshBase<ListView> refreshView) {
                    return;
                }
            });
            listView = pullToRefreshList.getRefreshableView();
            // Passing admins itself, not a copy, is what lets the handler change rows by editing
            // admins.
            adapter = new AdminListAdapter(activity, admins);
            adapter.onDeleteListener = this;
            adapter.dialogChangeListener = this;

            // The 1dp footer draws a closing line after the last row, whose own divider the
            // adapter hides.
            View footView = new View(activity);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(1.0F));
            footView.setLayoutParams(params);
            footView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFE0E0E0")));
            listView.addFooterView(footView);

            // The footer is added before setAdapter, which older Android versions require.
            listView.setAdapter(adapter);

            noManagerTip = rootView.findViewById(R.id.no_manager_tip);
            noManagerTip.setVisibility(View.GONE);

            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_wait);
            overlay = rootView.findViewById(R.id.overlay);
            // The reply is posted to handler as message 769 with the error code and raw data, so
            // the list is only touched on the handler's thread.
            AdminManager.getInstance().requestAdminList(new AsyncActionCallback() {
                @Override
                public void onResult(int errCode, Object data) {
                    Message msg = handler.obtainMessage(769);
                    msg.arg1 = errCode;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        if (view == leftArea) {
            closeFragment();
        }
    }

    @Override
    public final void onDelete(final int position) {
        if (!isActivityValid()) {
            return;
        }
        // isActivityValid has just confirmed an UpLiveActivity, so the casts hold; a false
        // ensureNetwork stops the removal before the loading indicator appears.
        boolean hasNetWork = ((UpLiveActivity) activity).ensureNetwork();
        if (!hasNetWork) {
            return;
        }
        // show wait dialog
        ((UpLiveActivity) activity).showLoading();
        // remove admin
        AdminManager.getInstance().removeAdmin(this.admins.get(position).userId, videoId, new AsyncActionCallback() {
            @Override
            public void onResult(int errCode, Object data) {
                // The position travels in arg2 so the reply removes the same index; errCode goes
                // in arg1, where 1 counts as success.
                Message msg = handler.obtainMessage(770);
                msg.arg1 = errCode;
                msg.arg2 = position;
                handler.sendMessage(msg);
            }
        });
    }

    final public boolean isFragmentActive() {
        return active;
    }

    /**
     * Requires a non-null, non-finishing UpLiveActivity; every UpLiveActivity cast in this class
     * comes after this check.
     */
    private boolean isActivityValid() {
        if (null == activity) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        if (!(activity instanceof UpLiveActivity)) {
            return false;
        }
        return true;
    }

    @Override
    final public void closeFragment() {
        // active drops to false even when the activity check fails and the fragment is not
        // removed; commitAllowingStateLoss lets the removal go through after the activity has
        // saved its state.
        this.active = false;
        if (isActivityValid()) {
            FragmentManager fmg = ((UpLiveActivity) activity).getSupportFragmentManager();
            fmg.beginTransaction().remove(this).commitAllowingStateLoss();
            ((UpLiveActivity)activity).setChatControlsVisible(true);
        }
    }

    @Override
    public final void onDialogShown() {
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDialogDismissed() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Runs both request replies on the looper of the thread that created the fragment, together
     * with the view updates they cause.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 769: {
                    // On the list reply the refresh state is reset, the spinner hidden and the
                    // returned data copied into admins.
                    pullToRefreshList.i();
                    progressBar.setVisibility(View.GONE);
                    // Data that is not a List leaves admins and the empty tip unchanged, while the
                    // spinner is hidden either way; arg1 is not consulted here.
                    if (msg.obj instanceof List) {
                        admins.clear();
                        // The reply holds BlackUserInfo rows (uid, name, face): no gender or level.
                        for (Object o : (List<?>) msg.obj) {
                            BlackUserInfo user = (BlackUserInfo) o;
                            AdminInfo admin = new AdminInfo();
                            admin.userId = user.userId;
                            admin.name = user.nickname;
                            admin.avatarUrl = user.faceUrl;
                            // A level of -1 makes the adapter hide the badge, and gender stays
                            // null, so the gender icon is hidden as well.
                            admin.level = -1;
                            admins.add(admin);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty tip shows only when the reply held no rows.
                        noManagerTip.setVisibility(admins.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
                break;

                case 770: {
                    // The loading indicator shown by onDelete is hidden only while the activity is
                    // still valid.
                    if (!isActivityValid()) {
                        break;
                    }
                    ((UpLiveActivity)activity).hideLoading();
                    // Any code other than 1 keeps the row, leaving the list as it was.
                    if (msg.arg1 == 1) {
                        int pos = msg.arg2;
                        // remove(int) drops by index: removing position 0 of three rows shifts the
                        // other two up to positions 0 and 1.
                        admins.remove(pos);
                        if (null != adapter) {
                            // the adapter shares the admins list, so only a refresh is needed
                            adapter.notifyDataSetChanged();
                            AdminListAdapter adapter = AdminListFra.this.adapter;
                            if (adapter != null) {
                                // Because the list is shared, getCount equals admins.size(), and
                                // reaching 0 brings back the empty tip.
                                int count = adapter.getCount();
                                if (noManagerTip!= null) {
                                    noManagerTip.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    };
}
