/*
 * Shows the user's level page: the level badge, experience numbers, an animated progress bar and a
 * three-column grid of ten level rights that are dimmed when the account lacks them. onCreate
 * builds the views and the grid, loadPageFrom copies the starting level and experience from intent
 * extras, and onClose renders them. It then queries the account; the callback posts message 801 to
 * handler, which replaces the current account and the level fields and renders again. The raise
 * button either finishes, opens a random live room from the home page data or launches
 * UpLiveActivity.
 */
package com.cmcm.user;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.personal.activity.LevelRightDetailActivity;
import com.cmcm.user.view.LevelView;
import com.cmcm.user.view.MyScrollView;
import com.cmcm.view.ServerFrescoImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LevelActivity extends BaseActivity
implements View.OnClickListener {
    private static String logTag = "LevelTAG";

    /**
     * Base address of the level web page; the test host is picked when CommonConflict.isTestEnv is
     * set.
     */
    public static final String levelPageUrl = CommonConflict.isTestEnv ? "http://test.portal.example/app/grade/dist/index.html#/"
            : HostDefine.replaceHost("https://www.host.example") + "/app/grade/dist/index.html#/";

    private ImageView backButton;
    View titleBar;
    private MyScrollView scrollView;

    private ServerFrescoImage levelImage;
    private TextView levelNumText;
    private TextView expInfoText;
    private TextView levelStartText;
    private TextView levelEndText;

    LevelView levelView;
    private TextView raiseButton;
    private ImageView levelEndImage;

    private LinearLayout[] prerogativeItems;
    private ImageView prerogativeIcons[];
    private TextView prerogativeNames[];
    private TextView prerogativeLevels[];

    /**
     * Kept so that a refresh or onDestroy can cancel a running progress animation.
     */
    private ValueAnimator progressAnimator;
    private long levelCurrent;
    private long expCurrent;
    private long expNext;
    private long expStartLevel;
    private String levelRight;

    /**
     * Derived in onClose. expProgress is the experience earned inside the current level, expRange
     * is the experience the level spans, and progress is the bar fraction last sent to levelView.
     */
    private long expProgress;
    long expRange;
    float progress;

    /**
     * Icons for the ten rights when they are held. Each index lines up with levelIconsDimmed,
     * levelNameIds, levelRequirements and levelRightIndexes. The grid sizes its arrays from this
     * length, so all five arrays must keep the same length and order.
     */
    public static final int[] levelIcons = new int[]{
            R.drawable.levelup_right_positive_lv1_01,
            R.drawable.levelup_right_positive_lv3_01,
            R.drawable.levelup_right_positive_lv4_02,
            R.drawable.levelup_right_positive_lv5_02,
            R.drawable.levelup_right_positive_lv30_01,
            R.drawable.levelup_right_positive_lv30_02,
            R.drawable.levelup_right_positive_lv80_01,
            R.drawable.levelup_right_positive_lv80_02,
            R.drawable.levelup_right_positive_lv100_01,
            R.drawable.levelup_right_positive_lv100_02
    };

    /**
     * Icons shown when a right is not held; the first entry reuses the held icon.
     */
    public static final int[] levelIconsDimmed = new int[]{
            R.drawable.levelup_right_positive_lv1_01,
            R.drawable.levelup_right_negative_lv3_01,
            R.drawable.levelup_right_negative_lv4_02,
            R.drawable.levelup_right_negative_lv5_02,
            R.drawable.levelup_right_negative_lv30_01,
            R.drawable.levelup_right_negative_lv30_02,
            R.drawable.levelup_right_negative_lv80_01,
            R.drawable.levelup_right_negative_lv80_02,
            R.drawable.levelup_right_negative_lv100_01,
            R.drawable.levelup_right_negative_lv100_02
    };

    public static final int[] levelNameIds = new int[]{
            R.string.level_right_lv1_01,
            R.string.level_right_lv3_01,
            R.string.level_right_lv4_02,
            R.string.level_right_lv5_02,
            R.string.level_right_lv30_01,
            R.string.level_right_lv30_02,
            R.string.level_right_lv80_01,
            R.string.level_right_lv80_02,
            R.string.level_right_lv100_01,
            R.string.level_right_lv100_02
    };

    // 每个icon对应的等级要求
    public static final int levelRequirements[] = new int[]{
            1,
            3,
            4,
            5,
            30,
            30,
            80,
            80,
            100,
            100
    };

    // 字符数组对应的位置
    public static final int[] levelRightIndexes = new int[]{
            0,1,2,3,5,5,6,6,7,7
    };

    /**
     * Maps a level that unlocks rights to the indexes of those rights in the ten-entry arrays,
     * matching levelRequirements. For example, level 30 gives {4, 5} because entries 4 and 5 both
     * require 30. Any other level returns null, so callers must check for null before iterating.
     */
    public static int[] getRightIndexes(int level) {
        switch (level) {
        case 1:{
            return new int[]{0};
        }
        case 3:{
            return new int[]{1};
        }
        case 4:{
            return new int[]{2};
        }
        case 5:{
            return new int[]{3};
        }
        case 30:{
            return new int[]{4, 5};
        }
        case 80:{
            return new int[]{6, 7};
        }
        case 100:
            return new int[]{8, 9};
        default:
            return null;
        }
    }

    /**
     * Experience span of the current level, falling back to expStartLevel when the next threshold
     * is not above the start. Next 500 with start 200 gives 300, while next 200 with start 200
     * gives 200. If both are zero the result is 0, and the animator in onClose guards against
     * that.
     */
    public static long getExpRange(long expNext, long expStartLevel) {
        long exptotal = expNext - expStartLevel;
        exptotal = exptotal <= 0 ? expStartLevel : exptotal;
        return exptotal;
    }

    /**
     * Experience earned since the level started, clamped at zero. Current 350 with start 200 gives
     * 150, and current 100 with start 200 gives 0 instead of a negative bar.
     */
    public static long expProgressed(long expCurrent, long expStartLevel) {
        long exptotal = expCurrent - expStartLevel;
        exptotal = exptotal <= 0 ? 0 : exptotal;
        return exptotal;
    }

    /**
     * Opens the level web page for the current user by appending the user id as uid after the
     * fragment marker. A null context does nothing.
     */
    public static void openLevelPage(Context context) {
        if (context == null) {
            return;
        }
        String url = CommonConflict.isTestEnv ?
                "http://staging.host.example/app/grade/dist/index.html#/?uid=" +
                        AccountManager.getInstance().getUserId() :
                HostDefine.replaceHost("https://www.host.example") +
                        "/app/grade/dist/index.html#/?uid=" +
                        AccountManager.getInstance().getUserId();
        ActivityAct.launchWithUrl(context, url, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level);

        backButton = (ImageView) findViewById(R.id.backIv);
        backButton.setOnClickListener((View.OnClickListener) this);

        titleBar = findViewById(R.id.titleTopRl);

        levelImage = (ServerFrescoImage) this.findViewById(R.id.levelIv);
        levelNumText = (TextView) this.findViewById(R.id.levelNumTv);
        expInfoText = (TextView) this.findViewById(R.id.expInfo);

        levelView = (LevelView) this.findViewById(R.id.levelView);
        levelStartText = (TextView) this.findViewById(R.id.levelStart);
        levelEndText = (TextView) this.findViewById(R.id.levelEnd);
        raiseButton = (TextView) this.findViewById(R.id.levelRaise);

        // The raise button finishes the activity when pageFrom is 8. Otherwise it collects the
        // first lastIndex home cards of live-room data under key "1" whose status is 0, then opens
        // one at random in the player. It falls back to UpLiveActivity when lastIndex is not
        // positive or no card qualifies.
        raiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageFrom == 8) {
                    finish();
                    return;
                }
				int lastIndex = HomePageDataMgr.getInstance().getLastCardIndex("1");
            	if(lastIndex > 0) {
                    List<VideoDataInfo> livings = new ArrayList<>();
                    for (int i = 0; i < lastIndex; i++) {
                        VideoDataInfo videoInfo = HomePageDataMgr.getInstance().getVideoInfo(HomePageDataMgr.DataType.LIVE_ROOM, "1", i);
                        if (videoInfo != null && videoInfo.status == 0) {
                            livings.add(videoInfo);
                        }
                    }

                    int cardLivingCnt = livings.size();
                    if (cardLivingCnt > 0) {
                        int index = new Random(System.currentTimeMillis()).nextInt(cardLivingCnt);
                        VideoDataInfo video = livings.get(index);
                        if (video != null) {
                            CMVideoPlayerFragment.launch(LevelActivity.this, null, video, null, null, 38, null, -1, null, null, (byte) 0, (byte) 0);
                            return;
                        }
                    } else {
                        UpLiveActivity.launch(LevelActivity.this, 10);
                    }
                } else {
                    UpLiveActivity.launch(LevelActivity.this, 10);
                }
            }
        });

        // Lays the ten rights out three per row. A new horizontal row starts whenever i % 3 is 0,
        // so indexes 0-2, 3-5, 6-8 and 9 fill four rows, each placed 16 dp below the one before.
        int lineSize = 3;
        int offsetY = 16;
        LinearLayout prerogativeContainer = (LinearLayout) findViewById(R.id.level_prerogative_container);
        LinearLayout prerogativeRow = null;
        prerogativeItems = new LinearLayout[levelIcons.length];
        prerogativeIcons = new ImageView[levelIcons.length];
        prerogativeNames = new TextView[levelIcons.length];
        prerogativeLevels = new TextView[levelIcons.length];
        for (int i = 0; i < levelIcons.length; i++) {
            int linePos = i % lineSize;
            if (linePos == 0) {
                prerogativeRow = new LinearLayout(this);
                prerogativeRow.setOrientation(LinearLayout.HORIZONTAL);
                prerogativeContainer.addView(prerogativeRow);
                // The row's layout params are read after addView because only then has the
                // container given it LinearLayout params that can be cast and edited.
                LinearLayout.LayoutParams lrlp =
                        (LinearLayout.LayoutParams) prerogativeRow.getLayoutParams();
                lrlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lrlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lrlp.topMargin = DimenUtils.dpToPx(offsetY);
            }

            prerogativeItems[i] = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.level_prerogative_item, null);
            prerogativeRow.addView(prerogativeItems[i]);
            LinearLayout.LayoutParams lrlp =
                    (LinearLayout.LayoutParams) prerogativeItems[i].getLayoutParams();
            // Each item takes a third of the screen width, so three items fill a row.
            lrlp.width = DimenUtils.getScreenWidth() / lineSize;

            prerogativeIcons[i] = (ImageView) prerogativeItems[i].findViewById(R.id.prerogative_icon);
            prerogativeNames[i] = (TextView) prerogativeItems[i].findViewById(R.id.prerogative_name);
            prerogativeLevels[i] = (TextView) prerogativeItems[i].findViewById(R.id.prerogative_level);
            // The click handler unboxes tags that onClose sets. onClose runs during onCreate, so
            // the tags exist before any click, but a missing tag would throw on unboxing.
            prerogativeItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long levelValue = (Long) v.getTag(R.id.level_value);
                    int rightIndex = (Integer) v.getTag(R.id.level_right_id);
                    boolean gotRight = (Boolean) v.getTag(R.id.level_right_got);
                    LevelRightDetailActivity.start(getApplicationContext(), (int) levelValue, rightIndex, gotRight);
                }
            });
        }

        scrollView = (MyScrollView) this.findViewById(R.id.scrollView);
        // Fades the title bar in as the page scrolls. The offset is clamped to 0..320 and divided
        // by 320, so a scroll of 160 gives alpha 0.5 and anything past 320 stays at 1.
        MyScrollView.OnMyScrollChangedListener onScrollChengedListener = new MyScrollView.OnMyScrollChangedListener() {
            @Override
            public final void onScrollPosition(int paramInt) {

                if (titleBar != null) {
                    if (titleBar.getVisibility() != View.VISIBLE) {
                        titleBar.setVisibility(View.VISIBLE);
                    }
                    int s = paramInt;
                    if (paramInt < 0) {
                        s = 0;

                    } else if (paramInt > 320) {
                        s = 320;
                    }

                    int range = 320;
                    float per = 1.0f * s / range;
                    titleBar.setAlpha(per);
                }

            }
        };
        scrollView.setOnMyScrollChangedListener(onScrollChengedListener);

        levelEndImage = (ImageView) findViewById(R.id.level_end_im);

        // Intent extras must be loaded before the first onClose, so the page shows the passed-in
        // values while the account query runs.
        loadPageFrom();

        onClose();
        showLoading();
        // The callback posts message 801 to handler instead of touching views directly, so the
        // refresh runs on the thread that owns handler.
        AccountActionUtil.queryFollowSdk(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 801;
                msg.arg1 = result;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public final boolean loadPageFrom() {
        Intent i = getIntent();
        if (i != null) {
            expCurrent = i.getLongExtra("exp_current", 0);
            expNext = i.getLongExtra("exp_next", 0);
            levelCurrent = i.getLongExtra("level_current", 0);
            expStartLevel = i.getLongExtra("exp_start_level_current", 0);
            levelRight = i.getStringExtra("level_right");
        }
        return super.loadPageFrom();
    }

    /**
     * Created as a field initializer with the no-argument constructor, so it is bound to the
     * Looper of the thread that constructs the activity.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 801:
                hideLoading();
                // Only a result code of 1 with a non-null account changes anything; any other
                // result just ends the loading state.
                if (msg.arg1 == 1) {
                    AccountInfo account = (AccountInfo) msg.obj;
                    if (account != null) {
                        // The new account object takes the token and secret of the current account
                        // before it replaces that account, so these credentials carry over.
                        account.loginType.token = AccountManager.getInstance().getCurrentAccount().loginType.token;
                        account.loginType.secret = AccountManager.getInstance().getCurrentAccount().loginType.secret;
                        AccountManager.getInstance().setCurrentAccount(account);
                    }
                    if (account != null) {
                        // A running progress animation is cancelled before the fields change and
                        // onClose starts a new one.
                        if (progressAnimator != null && progressAnimator.isRunning()) {
                            progressAnimator.cancel();
                        }
                        levelCurrent = account.createTime;
                        expCurrent = account.curExp;
                        expNext = account.nextExp;
                        expStartLevel = account.levelStartExp;
                        onClose();
                    }
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * Renders every level field from the current values and can be called again after a refresh.
     * It reads rights from the current account, not from the intent.
     */
    private void onClose() {

        expProgress = expProgressed(expCurrent, expStartLevel);
        expRange = getExpRange(expNext, expStartLevel);

        String levelIcon = AccountInfo.getLevelIcon(levelCurrent);
        levelImage.displayImage(levelIcon, 3);
        levelNumText.setText(getResources().getString(R.string.level_info, String.valueOf(levelCurrent)));
        expInfoText.setText(getResources().getString(R.string.level_exp_detail, expProgress + "", expRange + ""));
        levelStartText.setText(getResources().getString(R.string.level_info, String.valueOf(levelCurrent)));
        // At level 100 or higher the end label is blank. Below that it shows the next level, for
        // example 41 after 40.
        if (levelCurrent >= 100) {
            levelEndText.setText("");
        } else {
            levelEndText.setText(getResources().getString(R.string.level_info, String.valueOf(levelCurrent + 1)));
        }

        for (int i = 0; i < levelIcons.length; i++) {

            // levelRightIndexes maps each right to a character position in the account's
            // levelRight string, which AccountInfo.isFlagChar tests. Paired rights such as 4 and 5
            // share position 5, so they are lit or dimmed together.
            int position = levelRightIndexes[i];
            boolean needAndHasRight = AccountInfo.isFlagChar(AccountManager.getInstance().getCurrentAccount().levelRight, position);

            prerogativeItems[i].setTag(R.id.level_right_got, needAndHasRight);
            prerogativeItems[i].setTag(R.id.level_value, levelCurrent);
            prerogativeItems[i].setTag(R.id.level_right_id, i);

            prerogativeIcons[i].setImageResource(needAndHasRight ? levelIcons[i] : levelIconsDimmed[i]);
            prerogativeNames[i].setText(levelNameIds[i]);
            prerogativeNames[i].setTextColor(needAndHasRight ? 0xFF333333:0xFF999999);
            prerogativeLevels[i].setText(getString(R.string.level_info, levelRequirements[i] + ""));
            prerogativeLevels[i].setTextColor(needAndHasRight ? 0xFFF5AE45:0xFF999999);
            prerogativeLevels[i].setBackgroundResource(needAndHasRight ? R.drawable.level_item_bg : R.drawable.level_item_negative_bg);
        }

        // Animates from 0 to expProgress over 1000 ms after a 200 ms delay; with progress 150 and
        // range 300 the bar ends at 0.5. When expRange is 0 the fraction is not recomputed, and
        // the bar keeps its previous value.
        progressAnimator = ValueAnimator.ofFloat(0, expProgress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (expRange != 0) {
                    progress = 1.0f * value / expRange;
                }
                levelView.setProgress(progress);
            }
        });
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(1000);
        progressAnimator.setStartDelay(200);
        progressAnimator.start();

        // Only the bounds of level_tail are decoded, which gives its size without loading pixels.
        // The image is then scaled to the screen width with its aspect kept, so a 750x200 image on
        // a 1080-pixel screen becomes 1080x288.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.level_tail, options);

        float scale = 1.0f;
        int screenWidth = DimenUtils.getScreenWidth();
        scale = scale * screenWidth / options.outWidth;

        int width = (int) (options.outWidth * scale);
        int height = (int) (options.outHeight * scale);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) levelEndImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.backIv:
            finish();
            break;
        default:
            break;
        }
    }

    public static class PageFrom extends BaseActivity.BasePageFrom {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops update callbacks from reaching levelView after the activity is
        // destroyed.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }
}
