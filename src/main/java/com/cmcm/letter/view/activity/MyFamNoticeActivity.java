/*
 * Shows the family group notices cached in the MsgPresenter singleton's noticeList and pages more
 * in when the user pulls up at the end of the list. While the activity is alive it registers
 * itself as the presenter's groupNoticeListener, and clears that registration in onDestroy. The
 * presenter reports results through onGroupNoticeChanged, which redraws the list, and
 * onGroupNoticeEmpty, which also turns off further paging. Closing by the title back control or
 * the back key sets RESULT_OK for the caller that used start().
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.view.adapter.GroupNoticeAdapter;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

public final class MyFamNoticeActivity extends BaseActivity implements MsgPresenter.OnGroupNoticeListener {
    private ActCustomTitleLayout titleLayout = null;
    private PullToRefreshListView listView = null;
    private GroupNoticeAdapter adapter = null;
    private boolean noMoreData = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_fam_notice);

        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addCenterTitleText().setTitleText(getString(R.string.fam_assistant));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public final void onComponentClick(byte id) {
                // Title component 2 closes the screen; every other component id is ignored.
                if (id == 2) {
                    onClose();
                }
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.list_group_notice);
        // Only pull-from-end is enabled, so the pull-down callback below is never meant to fire
        // and stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset is the number of notices already held, so with 20 loaded the next
                // request starts at 20.
                MsgPresenter.getInstance().loadWhisperPage(MsgPresenter.getInstance().noticeList.size());
            }
        });
        adapter = new GroupNoticeAdapter(this);
        listView.setAdapter(adapter);

        MsgPresenter.getInstance().updateFamEntry();
        // The first page is requested only when the cache is empty, so reopening the screen shows
        // cached notices without reloading.
        if (MsgPresenter.getInstance().noticeList.size() == 0) {
            MsgPresenter.getInstance().loadWhisperPage(MsgPresenter.getInstance().noticeList.size());
        }
        // Registration comes last; the presenter calls back into this activity from here until
        // onDestroy clears the field.
        MsgPresenter.getInstance().groupNoticeListener = this;
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the singleton's field stops it from holding or calling a destroyed activity.
        MsgPresenter.getInstance().groupNoticeListener = null;
    }

    @Override
    public final void onBackPressed() {
        onClose();
    }

    final void onClose() {
        // Both the back key and the title back control end here, so the caller always receives
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The caller picks requestCode and receives it again in its own onActivityResult.
     */
    public static void start(Activity activity, int requestCode) {
        Intent it = new Intent(activity, MyFamNoticeActivity.class);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    public final void onGroupNoticeEmpty() {
        listView.i();
        adapter.notifyDataSetChanged();
        // Once the presenter reports no more notices, pull-up is disabled, so no further pages are
        // requested; nothing shown here turns it back on.
        noMoreData = true;
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public final void onGroupNoticeChanged() {
        // The family entry is refreshed on each change as well as in onCreate, before the list is
        // redrawn.
        MsgPresenter.getInstance().updateFamEntry();
        listView.i();
        adapter.notifyDataSetChanged();
    }
}
