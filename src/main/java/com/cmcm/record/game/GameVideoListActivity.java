/*
 * Shows game videos in a tabbed pager, with one tab per game type after a leading "all" tab, plus
 * a button that opens the live broadcast screen on API 21 and above. onCreate reads the source and
 * game-type extras. It then fills gameTypes either from the list already cached in
 * GameTypeListManager or from an asynchronous load whose result is posted back to the main thread.
 * Both paths end in onClose, which builds the pager adapter over gameTypes, links the tab strip
 * and preselects the tab of the requested type. When the source is 1, the time between onResume
 * and onStop is reported as search time.
 */
package com.cmcm.record.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class GameVideoListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private LowMemImageView liveButton;

    private ViewPager gameViewPager;
    private MyPagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;

    /**
     * Tab entries in display order. Both load paths insert the "all" entry at index 0 last, so
     * pager positions match indexes in this list, and the manager's indexes are shifted by one.
     */
    List<GameType> gameTypes;

    /**
     * Where the screen was opened from, read from the "source" extra with default 1. Only the
     * value 1 turns on the search-source and search-time reports.
     */
    int sourceType;
    /**
     * Game type to preselect, from the "gtype" extra. The default 0 skips preselection and leaves
     * the "all" tab at position 0 showing.
     */
    private int gameTypeId;

    /**
     * Start of the current visible period. It is set at construction and reset in onResume only
     * when sourceType is 1, so onStop measures from the latest resume.
     */
    private long startTimeMillis = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_video_list_2);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gameViewPager = (ViewPager) findViewById(R.id.game_view_pager);
        gameViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        liveButton = (LowMemImageView) findViewById(R.id.iv_game_live);
        liveButton.setOnClickListener(this);
        // The live button and its exposure report exist only on API 21 or newer. Older devices
        // hide the button and send no report.
        if (Build.VERSION.SDK_INT >= 21) {
            liveButton.setVisibility(View.VISIBLE);
            SensorsTracerUtils.trackAccountReport((short) 1, (byte) 31, (byte) 0, "", (byte) 0, "");
        } else {
            liveButton.setVisibility(View.GONE);
        }

        // Extras are read before the type load starts, because the cached path calls onClose()
        // synchronously below and needs gameTypeId for the preselection.
        Intent intent = getIntent();
        if (intent != null) {
            this.sourceType = intent.getIntExtra("source", 1);
            gameTypeId = intent.getIntExtra("gtype", 0);
        }

        // When ensureNetwork() returns false, gameTypes stays null and onClose is not called here,
        // so the pager is left without an adapter.
        if (ensureNetwork()) {
            gameTypes = new ArrayList<>();
            final GameTypeListManager manager = GameTypeListManager.getInstance();
            ArrayList<GameType> gameTypes1 = manager.gameTypes;
            // Cached path: the manager's entries are copied into this activity's own list before
            // "all" is prepended, so inserting at index 0 does not alter the manager's list. The
            // pager is then built synchronously.
            if (gameTypes1 != null && gameTypes1.size() > 0) {
                gameTypes.addAll(gameTypes1);
                gameTypes.add(0, new GameType(getResources().getString(R.string.live_game_game_type_all)));
                onClose();

            } else {
                manager.loadGameTypes(new AsyncActionCallback() {
                    @Override
                    public void onResult(final int status, final Object whatever) {
                        // The pager setup is posted to mainHandler, and it is dropped if the
                        // activity is finishing or destroyed by the time it runs, so no adapter is
                        // set on a dead activity.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }

                                // Types are added only for status 1 with a
                                // GameTypeListMessage.Result holding a non-empty list. Any other
                                // outcome still falls through, so the pager gets just the single
                                // "all" tab.
                                if (status == 1 && whatever != null && whatever instanceof GameTypeListMessage.Result) {
                                    GameTypeListMessage.Result result = (GameTypeListMessage.Result)whatever;
                                    if (result.types != null && result.types.size() > 0) {
                                        gameTypes.addAll(result.types);
                                    }
                                }
                                // For example, a result with 5 types gives 6 tabs, with "all" at
                                // position 0 and the loaded types at positions 1 to 5.
                                gameTypes.add(0, new GameType(BloodEyeApplication.getInstance().getResources().getString(R.string.live_game_game_type_all)));
                                onClose();
                            }
                        });
                    }
                });
            }

        }

        // The page-view report carries sourceType and is skipped when the activity is already
        // finishing or destroyed at the end of onCreate.
        if (!isFinishing() && !isDestroyed()) {
            BaseTracer tracer = new BaseTracerImpl("kewl_game_page");
            tracer.put("source", sourceType);
            tracer.report();
        }

        if (sourceType == 1) {
            SearchDataReporter.reportSearchSource(1, "3", "", "");
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the live button is reported first, then the broadcast screen is launched with
        // this activity as the context.
        if (v == liveButton) {
            // report
            SensorsTracerUtils.trackAccountReport((short) 2, (byte) 31, (byte) 0, "", (byte) 0, "");
            UpLiveActivity.launch(this, null, 13, 2, false);
        }
    }

    void onClose() {
        // A new adapter is created on every call and reads gameTypes directly, so gameTypes must
        // already be complete, including the "all" entry, when this runs.
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        gameViewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so swiping one or two tabs away
        // does not recreate those fragments.
        gameViewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(gameViewPager);

        if (gameTypeId != 0) {
            // The index is in the manager's list; 1 is added for the "all" tab at position 0.
            int index = GameTypeListManager.getInstance().indexOfType(gameTypeId);
            // Example: if the manager's list is [type 7, type 9] and gameTypeId is 9, the index is
            // 1 and tab 2 is selected. A type missing from the list (negative index) or an index
            // past the adapter's last tab leaves the current tab unchanged.
            if (index >= 0) {
                if (index + 1 < pagerAdapter.getCount()) {
                    gameViewPager.setCurrentItem(index + 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sourceType == 1) {
            startTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sourceType == 1) {
            long now = System.currentTimeMillis();
            // Only a positive elapsed time is reported. For example, a resume at 1000 ms and a
            // stop at 4000 ms report 3000.
            if (now - startTimeMillis > 0) {
                SearchDataReporter.reportSearchTime(4, now - startTimeMillis);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the screen with a source and a byte page id stored under "lm_view_start_page". From a
     * non-activity context, which has no task of its own, the new-task flag is added when
     * OSVersionUtils.requiresNewTaskFlag() returns true.
     */
    public static void startWithPage(Context context, int source, byte startPageId) {
        Intent intent = new Intent(context, GameVideoListActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("lm_view_start_page", startPageId);
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }

    /**
     * Same launch as startWithPage, but without a start-page extra.
     */
    public static void startFromSource(Context context, int source) {
        Intent intent = new Intent(context, GameVideoListActivity.class);
        intent.putExtra("source", source);
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }

    /**
     * Builds the intent without starting it, using the base-class helper with page id 0 and then
     * adding the source.
     */
    public static Intent createIntent(Context packageContext, int source) {
        Intent intent = createIntentWithPageFrom(packageContext, GameVideoListActivity.class, (byte) 0);
        intent.putExtra("source", source);
        return intent;
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
     * fragmentMap therefore records each GameVideoFra at the position it was created for.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        SparseArray<GameVideoFra> fragmentMap = new SparseArray<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and the page count are read from the activity's live gameTypes list, so they
            // follow whatever that list holds when the pager asks.
            return gameTypes.get(position).name;
        }

        @Override
        public int getCount() {
            return gameTypes.size();
        }

        @Override
        public Fragment getItem(int position) {
            GameVideoFra fragment = GameVideoFra.newInstance(gameTypes.get(position).typeId, gameTypes.get(position).name);
            fragmentMap.put(position, fragment);
            return fragment;
        }
    }

    @Override
    public final void handleHomeKey() {
        super.handleHomeKey();
        int position;
        if (gameViewPager != null && pagerAdapter != null) {
            position = gameViewPager.getCurrentItem();
            if (pagerAdapter.fragmentMap != null && pagerAdapter.fragmentMap.size() != 0 && position >= 0 && position <= pagerAdapter.fragmentMap.size() - 1) {
                pagerAdapter.fragmentMap.get(position);
            }
        }
    }
}
