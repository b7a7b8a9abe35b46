/*
 * Runs a two-step screen for picking a video and then cutting it, using fragments in the
 * layout_root container. Launch parameters come from the intent, or from saved state after
 * recreation. The screen first shows the choose fragment. A RecordHandler message with what 2 adds
 * a cut fragment built from an Info, while what 1 or a back press removes it and shows choosing
 * again. The state field records the visible step so back either finishes or steps back.
 * startVideoEdit passes the chosen video, type and tags to VideoEditActivity and closes this
 * screen.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.cmcm.cmlive.activity.fragment.ChooseVidFra;
import com.cmcm.cmlive.activity.fragment.CutVidFra;
import com.cmcm.cmlive.activity.fragment.SongSelectFra;
import com.cmcm.util.OSVersionUtils;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.live.royal.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 短视频剪切
 */
public class ShortVideoCutActivity extends BaseActivity {
    public static final String TAG3 = ShortVideoCutActivity.class.getName();
    private ChooseVidFra chooseVidFra = null;
    private CutVidFra cutVidFra = null;
    private FragmentTransaction fragmentTransaction;
    private final int STATE_CHOOSE_VID = 1;
    private final int STATE_CUT_VID = 2;
    /**
     * Public so other code can post messages 1 and 2 to it; the no-argument Handler constructor
     * binds it to the looper of the thread that builds the activity.
     */
    public RecordHandler recordHandler = new RecordHandler();
    /**
     * Stays 0 until a fragment is shown; onBackPressed has no case for 0, so back does nothing
     * then.
     */
    private int state = 0;
    private int paramType = 1;
    private String shortVideoTag;
    private String shortListTag;
    private int fromSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortvideo_cut);
        loadPageFrom();
        if (savedInstanceState != null) {
            // Fragments restored by the manager are picked up again instead of adding new ones.
            chooseVidFra = (ChooseVidFra) getSupportFragmentManager()
                    .findFragmentByTag(ChooseVidFra.class.getName());
            cutVidFra = (CutVidFra) getSupportFragmentManager()
                    .findFragmentByTag(CutVidFra.class.getName());
        }
        // A restored cut fragment means the user was on the cut step, so it is kept and no choose
        // fragment is set up; otherwise showChooseFragment reuses a restored choose fragment or
        // adds a new one.
        if (cutVidFra != null) {
            state = STATE_CUT_VID;
        } else {
            showChooseFragment(false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these saved values replace what loadPageFrom read from the
        // intent; fromSource is not saved and always comes from the intent.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            paramType = savedInstanceState.getInt("param_type");
            shortVideoTag = savedInstanceState.getString("shortVideoTag");
            shortListTag = savedInstanceState.getString("shortListTag");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("param_type", paramType);
            if (shortVideoTag != null) {
                outState.putString("shortVideoTag", shortVideoTag);
            }
            if (shortListTag != null) {
                outState.putString("shortListTag", shortListTag);
            }
        }
    }

    @Override
    protected final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults of 1 and 0 apply when the extras are absent, matching the field default for
            // paramType.
            paramType = intent.getIntExtra("param_type", 1);
            shortVideoTag = intent.getStringExtra("shortVideoTag");
            shortListTag = intent.getStringExtra("shortListTag");
            fromSource = intent.getIntExtra("from", 0);
        }
        return super.loadPageFrom();
    }

    public static void start(Context context, int type, String shortVideoTag, String shortListTag, int from) {
        Intent intent = new Intent(context, ShortVideoCutActivity.class);
        // A non-activity context has no task to start into, so the new-task flag is added when
        // OSVersionUtils requires it.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from", from);
        intent.putExtra("param_type", type);
        // Null tags are left out, so getStringExtra in loadPageFrom returns null for them.
        if (shortVideoTag != null) {
            intent.putExtra("shortVideoTag", shortVideoTag);
        }
        if (shortListTag != null) {
            intent.putExtra("shortListTag", shortListTag);
        }
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showChooseFragment(boolean hide) {
        // With hide true the cut fragment is torn down first and the field cleared, so later
        // lookups and back handling see no cut step.
        if (hide && cutVidFra != null && cutVidFra.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.remove(cutVidFra);
            fragmentTransaction.commitAllowingStateLoss();
            cutVidFra.onDestroy();
            cutVidFra = null;
        }
        // Checked only after the removal, so a finishing activity still drops the cut fragment but
        // adds nothing new.
        if (isFinishing()) {
            return;
        }
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The choose fragment is added once under its class-name tag, which is how onCreate finds
        // it again after recreation.
        if (chooseVidFra == null) {
            chooseVidFra = ChooseVidFra.newInstance();
            fragmentTransaction.add(R.id.layout_root, chooseVidFra, ChooseVidFra.class.getName());
        }
        hideFragments(fragmentTransaction);
        fragmentTransaction.show(chooseVidFra);
        fragmentTransaction.commitAllowingStateLoss();
        state = STATE_CHOOSE_VID;
    }

    public final void startVideoEdit(Object path) {
        // The argument must be an EditVideoInfo or the cast throws ClassCastException.
        BaseMediaHelper.EditVideoInfo editVideoInfo = (BaseMediaHelper.EditVideoInfo) path;
        // A fresh MusicInfo is passed, so the edit screen starts without any chosen song.
        VideoEditActivity.start(this, fromSource, paramType, editVideoInfo, shortVideoTag, new SongSelectFra.MusicInfo(),
                shortListTag);
        finish();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (chooseVidFra != null) {
            transaction.hide(chooseVidFra);
        }
        if (cutVidFra != null) {
            transaction.hide(cutVidFra);
        }
    }

    @Override
    public void onBackPressed() {
        switch (state) {
            case STATE_CHOOSE_VID:
                finish();
                break;
            case STATE_CUT_VID:
                // Returning from the cut step to the choose step instead of leaving the screen.
                showChooseFragment(true);
                break;
        }
    }

    public class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 显示选择照片/视频的Fragment
                case 1:
                    showChooseFragment(true);
                    break;
                // 显示裁剪视频的Fragment
                case 2:
                    // The message object must be an Info for the cast to succeed.
                    Info info = (Info) msg.obj;
                    if (isFinishing()) {
                        return;
                    }
                    // A new cut fragment is created for each message and added to the same
                    // container without hiding the choose fragment.
                    cutVidFra = CutVidFra.newInstance(info);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.layout_root, cutVidFra, CutVidFra.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                    state = STATE_CUT_VID;
                    break;
            }
        }
    }

    /**
     * Being Serializable lets an instance be stored in a Bundle or an Intent extra.
     */
    public static class Info implements Serializable {
        public int width;
        public int height;
        public String path;
        public ArrayList<String> segmentPaths;
        public long durationMs;
    }
}
