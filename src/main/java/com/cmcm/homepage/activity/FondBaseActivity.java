/*
 * Shared logic for screens where the user picks broadcasts and tags. onClose binds the title bar,
 * a three-column grid list and its adapter. Subclasses fill allItems, and FondListActivity also
 * fills displayItems, then hand a list to the adapter. Tapping save builds id strings from
 * allItems and sends them through GuideDataManager. The reply is handled on mainHandler: a
 * FondSettingActivity sets RESULT_OK and finishes, and any other subclass gets onReplay2 to
 * reload.
 */
package com.cmcm.homepage.activity;

import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.homepage.ClickRecyclerView;
import com.cmcm.homepage.FondListener;
import com.cmcm.homepage.adapter.FondListAdapter;
import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.homepage.util.FondUtils;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class FondBaseActivity extends BaseActivity implements View.OnClickListener {

    protected View leftArea;
    protected TextView rightTitle;

    protected ImageView animationView;
    protected ClickRecyclerView listView;
    protected FondListAdapter adapter;
    protected GridLayoutManager layoutManager;

    /**
     * Only the selected entries, shared by reference with allItems; subclasses fill it, and only
     * FondListActivity uses it.
     */
    protected List<FondBo> displayItems = new ArrayList<>();
    /**
     * One FondBo of type 0 per broadcast, then one trailing FondBo of type 1 that holds every tag;
     * save ids are always read from here.
     */
    protected List<FondBo> allItems = new ArrayList<>();

    /**
     * Looks up views by id, so it must run after setContentView; subclasses rely on rightTitle,
     * listView and adapter being set once it returns.
     */
    protected void onClose() {
        leftArea = findViewById(R.id.left_area);
        leftArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title_left)).setText(R.string.fond_setting_item_entrance);
        ((TextView) findViewById(R.id.title_text)).setVisibility(View.GONE);
        rightTitle = (TextView) findViewById(R.id.title_right);
        rightTitle.setText(R.string.fond_setting_btn_save);
        rightTitle.setOnClickListener(this);

        listView = (ClickRecyclerView) findViewById(R.id.fond_list_view);
        animationView = (ImageView) findViewById(R.id.fond_animation);
        adapter = new FondListAdapter(this);
        // The adapter calls this for a broadcast entry; the like animation plays only when that
        // broadcast's select status is 1, and a null broadcast is ignored.
        adapter.listener = new FondListener() {
            @Override
            public final void onFondBroadcast(FondBroadcastBo fondBroadcastBo) {
                if (fondBroadcastBo != null && fondBroadcastBo.access_select_status(0, 1) == 1) {
                    FondUtils.playLikeAnimation(animationView);
                }
            }
        };
        // Three items per row.
        layoutManager = new GridLayoutManager(this, 3);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the activity is finishing or destroyed are dropped before any
        // request is sent.
        if (v != null && !isFinishing() && !isDestroyed()) {
            int id = v.getId();
            if (id == R.id.title_right) {
                final String selectBroadcastIds = FondUtils.buildBroadcastIds(allItems);
                new StringBuilder().append(getClass().getSimpleName()).append(" :: onClickSave() selectBroadcastIds: ").append(selectBroadcastIds);
                final String selectTagIds = FondUtils.buildTagIds(allItems);
                new StringBuilder().append(getClass().getSimpleName()).append(" :: onClickSave() selectTagIds: ").append(selectTagIds);
                // With neither broadcast nor tag ids there is no save request, only a toast; the
                // page report below still runs.
                if (TextUtils.isEmpty(selectBroadcastIds) && TextUtils.isEmpty(selectTagIds)) {
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.fond_select_none, 0);
                } else {
                    showLoading();
                    // The reply is re-posted to mainHandler so views are touched on the UI thread,
                    // and it is ignored if the activity is gone by then.
                    GuideDataManager.getInstance().saveFond(new AsyncActionCallback() {
                        public final void onResult(final int resultCode, Object object) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (!isFinishing() && !isDestroyed()) {
                                        hideLoading();
                                        if (resultCode == 1) {
                                            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.fond_setting_save_success, 0);
                                            // A settings screen returns RESULT_OK so the screen
                                            // that started it can reload; other subclasses refresh
                                            // in place through onReplay2.
                                            if (FondBaseActivity.this instanceof FondSettingActivity) {
                                                setResult(RESULT_OK);
                                                finishWithBackwardTransition();
                                            } else {
                                                onReplay2();
                                            }
                                        } else {
                                            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.fond_setting_save_failed, 0);
                                        }
                                    }
                                }
                            });
                        }
                    }, selectBroadcastIds, selectTagIds);
                    // Reported right after the request is issued, before its result is known.
                    FondUtils.reportTagResult(2, selectBroadcastIds, selectTagIds);
                }
                // Runs whether or not a save was sent; page code 3 marks the list screen and 4 the
                // settings screen, as in the subclasses' own reports.
                if (this instanceof FondListActivity) {
                    FondUtils.reportTagPage(2, 3, 2);
                } else {
                    FondUtils.reportTagPage(2, 4, 2);
                }
            }
        }
    }

    /**
     * Empty hook called after a successful save in any subclass other than FondSettingActivity.
     */
    protected void onReplay2() {}
}
