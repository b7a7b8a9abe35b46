/*
 * Hosts short-video recording. onCreate copies the launch values into paramType, fromSource,
 * videoTag and listTag, then adds a ShortVidFra to layout_root. Later steps arrive as numbered
 * messages on recordHandler. These preload a hidden end page, swap it in, return a VidInfo result,
 * or open the cancel and delete dialogs. stage is 1 while recording and 2 once the end page is
 * preloaded. Back presses first step back through the song picker fragments. Static helpers build
 * the launch intent and request camera, microphone and storage permissions.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.EditBaseFra;
import com.cmcm.cmlive.activity.fragment.ShortVidEndFra;
import com.cmcm.cmlive.activity.fragment.ShortVidFra;
import com.cmcm.cmlive.activity.fragment.SongLocalMusicFra;
import com.cmcm.cmlive.activity.fragment.SongSearchFra;
import com.cmcm.cmlive.activity.fragment.SongSelectFra;
import com.cmcm.live.utils.Commons;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.soundtouch.SoundTouch;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.PermissionUtil;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ShortVideoRecorderActivity extends BaseActivity {

    public static final String TAG4 = ShortVideoRecorderActivity.class.getCanonicalName();
    /**
     * Delete-confirmation dialog built by message 7. Its negative button and its dismiss listener
     * both reset it to null.
     */
    MyAlertDialog deleteDialog = null;
    /**
     * Recording page. Message 7 replaces it with a new instance, and message 6 removes it from the
     * fragment manager 300 ms later without clearing this field.
     */
    public ShortVidFra shortVidFragment = null;
    /**
     * The three song fragments are never assigned in this class and stay null until set from
     * outside. backToPreviousFragment and onDestroy null-check each one.
     */
    public SongSelectFra songSelectFragment;
    public SongLocalMusicFra songLocalMusicFragment;
    public SongSearchFra songSearchFragment;
    String videoTag;
    String listTag;
    ShortVidEndFra shortVidEndFragment = null;
    /**
     * Created with the activity and bound to it only through a weak reference, so queued messages
     * do not keep a destroyed activity reachable.
     */
    public RecordHandler recordHandler = new RecordHandler(this);
    private MyAlertDialog cancelDialog;
    /**
     * Video type from the "param_type" extra, default 1. It is passed to both ShortVidFra and
     * ShortVidEndFra.
     */
    public int paramType = 1;
    /**
     * 1 while recording, 2 after message 1 preloads the end page, and back to 1 when a video is
     * deleted. Home-key and screen-off handling pause recording only in stage 1.
     */
    int stage = 1;
    /**
     * Value of the "from" extra, default 0. It is passed only to ShortVidFra.
     */
    int fromSource = 0;
    // 确定之后，选择的信息
    public SongSelectFra.MusicInfo selectedMusic = new SongSelectFra.MusicInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SoundTouch is initialised before any fragment exists.
        SoundTouch.init();
        this.setContentView(R.layout.activity_shortvideo_recoder);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before ShortVidFra.newInstance so the fragment receives the intent's values
        // rather than the field defaults (1, 0, null, null).
        loadPageFrom();
        shortVidFragment = ShortVidFra.newInstance(paramType, fromSource, videoTag, listTag);
        // A finishing activity gets no fragment. commitAllowingStateLoss lets the commit go
        // through even if state has already been saved.
        if (!this.isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.layout_root, shortVidFragment)
                    .commitAllowingStateLoss();
        }
        // Registering makes onEventMainThread receive FinishSelfEvent; onDestroy unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back the four launch values under the same keys onSaveInstanceState writes. This
        // runs after onCreate has already built the first ShortVidFra.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            paramType = savedInstanceState.getInt("param_type");
            fromSource = savedInstanceState.getInt("from");
            videoTag = savedInstanceState.getString("shortVideoTag");
            listTag = savedInstanceState.getString("shortListTag");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts AudioSwitch.Close on the default EventBus each time the activity starts; onStop
        // posts the matching Open.
        de.greenrobot.event.EventBus.getDefault().post(IMStateMachine.AudioSwitch.Close);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("param_type", paramType);
            outState.putInt("from", fromSource);
            outState.putString("shortVideoTag", videoTag);
            outState.putString("shortListTag", listTag);
        }
        // When getFragmentsTag() returns a non-empty key, its entry is dropped from the saved
        // bundle. onCreate adds a fresh ShortVidFra whatever the bundle holds.
        String tag = getFragmentsTag();
        if (!TextUtils.isEmpty(tag) && null != outState) {
            outState.remove(tag);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().post(IMStateMachine.AudioSwitch.Open);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Each song fragment is released only if it was created, using that fragment's own release
        // method.
        if (songLocalMusicFragment != null) {
            songLocalMusicFragment.releasePresenter();
        }
        if (songSelectFragment != null) {
            songSelectFragment.release();
        }
        if (songSearchFragment != null) {
            songSearchFragment.stopPresenter();
        }

    }


    @Override
    public void onBackPressed() {
        // Back first hides whichever song fragment is visible. Only when none is visible does it
        // show the cancel-recording dialog.
        if (!backToPreviousFragment(true)) {
            onReplay2();
        }
    }


    public final void applyMusic(SongSelectFra.MusicInfo info) {
        // The selection is stored before the recording page is updated. With hasBgm the page shows
        // the music cover, otherwise it only updates the music info. shortVidFragment must be
        // non-null here.
        selectedMusic = info;
        if (info.hasBgm) {
            shortVidFragment.showMusicCover(info);
        } else {
            shortVidFragment.updateMusicInfo(info);
        }
    }

    /**
     * Checks the song fragments in a fixed order: select, local music, search. The first visible
     * one is hidden and a target is shown in one transaction. Example: local music visible with
     * editFinish true hides it, calls onEditFinished2 and slides the song select page back in.
     * With editFinish false it goes straight to the recording page with no animation. Returns
     * false only when none of the three is visible.
     */
    public final boolean backToPreviousFragment(boolean editFinish) {
        boolean beCancel = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        EditBaseFra hideFrag = null;
        BaseFra showFrag = null;

        if (songSelectFragment != null && songSelectFragment.isVisible()) {
            hideFrag = songSelectFragment;
            showFrag = shortVidFragment;
            // Only an exit animation is set, so the recording page appears without one while the
            // song list leaves.
            transaction.setCustomAnimations(0, R.anim.chat_giftbar_hide);
        } else if (songLocalMusicFragment != null && songLocalMusicFragment.isVisible()) {
            hideFrag = songLocalMusicFragment;
            if (editFinish) {
                showFrag = songSelectFragment;
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
            } else {
                showFrag = shortVidFragment;
            }
        } else if (songSearchFragment != null && songSearchFragment.isVisible()) {
            hideFrag = songSearchFragment;
            // From search, editFinish returns to local music; otherwise it jumps to the recording
            // page.
            showFrag = editFinish ? songLocalMusicFragment : shortVidFragment;
        } else {
            beCancel = true;
        }

        if (hideFrag != null) {
            if (editFinish) {
                // onEditFinished2 is called only for editFinish true, which is what onBackPressed
                // passes.
                hideFrag.onEditFinished2();
            }
            transaction.hide(hideFrag).show(showFrag).commitAllowingStateLoss();
        }
        return !beCancel;
    }

    @Override
    public final void handleHomeKey() {
        super.handleHomeKey();
        // Pausing is skipped once stage is 2, when the end page has taken over.
        if (stage == 1) {
            if (shortVidFragment != null) {
                shortVidFragment.pauseRecording();
            }
        }
    }

    @Override
    public final void handleScreenOff() {
        super.handleScreenOff();
        if (stage == 1) {
            if (shortVidFragment != null) {
                shortVidFragment.pauseRecording();
            }
        }
    }

    @Override
    protected final boolean loadPageFrom() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Missing extras fall back to param_type 1, from 0 and null tags. The result is
            // whatever the superclass returns.
            paramType = intent.getIntExtra("param_type", 1);
            fromSource = intent.getIntExtra("from", 0);
            videoTag = intent.getStringExtra("shortVideoTag");
            listTag = intent.getStringExtra("shortListTag");
        }
        return super.loadPageFrom();
    }


    /**
     * Builds the cancel-recording dialog unless one is already showing, so repeated back presses
     * do not stack dialogs. Confirming traces action 2, finishes and reports click 100. Keeping
     * reports click 2.
     */
    private void onReplay2() {
        if (cancelDialog == null || !cancelDialog.isShowing()) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setMessage(getString(R.string.cancel_recording));
            builder.setPositiveButton(getString(R.string.cancel).toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Traces the cancel (record action 2) before finishing the activity.
                            if (shortVidFragment != null) {
                                shortVidFragment.traceRecord(2);
                            }
                            // Reporting happens after finishing has been requested. reportClick is
                            // static, so the null check only gates whether it is sent.
                            finishWithBackwardTransition();
                            if (shortVidFragment != null) {
                                ShortVidFra.reportClick(100);
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.keep).toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the field at once; the dismiss listener also clears it, so
                            // the next back press builds a new dialog.
                            cancelDialog.dismiss();
                            cancelDialog = null;
                            if (shortVidFragment != null) {
                                ShortVidFra.reportClick(2);
                            }
                        }
                    });

            cancelDialog = builder.create();
            cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelDialog = null;
                }
            });
            cancelDialog.show();

        }
    }

    public static class RecordHandler extends Handler {
        private WeakReference<ShortVideoRecorderActivity> activityRef = null;

        public RecordHandler(ShortVideoRecorderActivity activity) {
            activityRef = new WeakReference<ShortVideoRecorderActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been garbage-collected are dropped.
            ShortVideoRecorderActivity activity = activityRef.get();
            if (activity != null) {
                domsg(msg, activity);
            }

        }

        private void domsg(Message msg, final ShortVideoRecorderActivity activity) {
            switch (msg.what) {
                // Adds the end page and then hides it in a second transaction, so it is attached
                // but invisible until message 6 shows it.
                case 1:
                    // 录制结束，预加载结束页
                    activity.stage = 2;
                    activity.shortVidEndFragment = ShortVidEndFra
                            .newInstance(activity.paramType);
                    if (!activity.isFinishing()) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        fragmentManager.beginTransaction()
                                .add(R.id.layout_root, activity.shortVidEndFragment)
                                .commitAllowingStateLoss();
                        fragmentManager.beginTransaction().hide(activity.shortVidEndFragment)
                                .commitAllowingStateLoss();
                    }
                    break;
                // Message 2 is accepted and ignored.
                case 2:
                    break;
                case 3: {
                    // 取消录制确认
                    activity.onReplay2();
                }
                break;
                // msg.obj must be a VidInfo, or the cast throws. The video info goes onto the
                // activity's own launch intent, which is returned with RESULT_OK before finishing.
                case 4: {
                    // 保存视频并返回结果
                    VidInfo vidInfo = (VidInfo) msg.obj;
                    Intent intent = activity.getIntent();
                    intent.putExtra("param_vid_info", vidInfo);
                    activity.setResult(RESULT_OK, intent);
                    activity.finishWithBackwardTransition();
                }
                break;
                // Asks for confirmation before discarding the recorded video.
                case 7: {
                    // 删除视频确认
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
                            activity);
                    builder.setMessage(R.string.del_vid);

                    builder.setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.hideSoftInput();
                                    // Deleting returns to stage 1 and adds a fresh ShortVidFra
                                    // with the same launch values on top of layout_root. No
                                    // fragment is removed here.
                                    activity.stage = 1;
                                    activity.shortVidFragment = ShortVidFra
                                            .newInstance(activity.paramType, activity.fromSource, activity.videoTag, activity.listTag);
                                    if (!activity.isFinishing()) {
                                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .add(R.id.layout_root, activity.shortVidFragment)
                                                .commitAllowingStateLoss();
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only drops the reference; the dismiss listener clears
                                    // it too.
                                    activity.deleteDialog = null;
                                }
                            });

                    activity.deleteDialog = builder.create();
                    activity.deleteDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.deleteDialog = null;
                                }
                            });
                    activity.deleteDialog.show();
                }
                break;
                // Removes the end page 300 ms later through the activity's mainHandler. The null
                // and finishing checks run when the delayed task executes, not when it is posted.
                case 5:
                    // 延迟移除结束页
                    activity.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.shortVidEndFragment != null && !activity.isFinishing()) {
                                activity.getSupportFragmentManager().beginTransaction()
                                        .remove(activity.shortVidEndFragment)
                                        .commitAllowingStateLoss();
                            }
                        }
                    }, 300);
                    break;
                // Shows the end page at once and removes the recording page 300 ms later, so the
                // end page is already on screen while the recording page goes.
                case 6:
                    // 显示结束页，延迟移除录制页
                    if (activity.shortVidEndFragment != null && !activity.isFinishing()) {
                        activity.getSupportFragmentManager().beginTransaction()
                                .show(activity.shortVidEndFragment)
                                .commitAllowingStateLoss();
                    }
                    activity.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.shortVidFragment != null && !activity.isFinishing()) {
                                activity.getSupportFragmentManager().beginTransaction()
                                        .remove(activity.shortVidFragment)
                                        .commitAllowingStateLoss();
                            }
                        }
                    }, 300);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * EventBus calls this on the main thread. Any non-null FinishSelfEvent closes the activity.
     */
    public void onEventMainThread(ShortVidFra.FinishSelfEvent event) {
        if (event != null) {
            finishWithBackwardTransition();
        }
    }

    /**
     * 启动短视频录制界面
     */
    public static void launchRecorder(BaseActivity activity, int requestCode, int videoType) {
        // If Commons.isSdkReady() returns true, shows the cannot_uplive_on_simulator toast for
        // 3000 ms and launches nothing. Only param_type is set, so loadPageFrom falls back to from
        // 0 and null tags. Starting for a result lets message 4's VidInfo reach the caller under
        // requestCode.
        if (Commons.isSdkReady()) {
            CustomToast.showTextRes(BloodEyeApplication.getInstance(),
                    R.string.cannot_uplive_on_simulator, 3000);
            return;
        }

        Intent intent = new Intent(activity, ShortVideoRecorderActivity.class);
        intent.putExtra("param_type", videoType);
        PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.cameraMicStoragePermissions, requestCode);
    }

    /**
     * 启动短视频录制界面
     */
    public static void launchRecorderWithFrom(Activity activity, int videoType, int from, String videoTag) {
        // Same guard as launchRecorder, but starts without a result. shortVideoTag is added only
        // when videoTag is non-null, otherwise loadPageFrom reads null.
        if (Commons.isSdkReady()) {
            CustomToast.showTextRes(BloodEyeApplication.getInstance(),
                    R.string.cannot_uplive_on_simulator, 3000);
            return;
        }

        Intent intent = new Intent(activity, ShortVideoRecorderActivity.class);
        intent.putExtra("param_type", videoType);
        intent.putExtra("from", from);
        if (videoTag != null)
            intent.putExtra("shortVideoTag", videoTag);

        PermissionUtil.startActivityWithPermissions(activity, intent, PermissionUtil.cameraMicStoragePermissions, null);
    }

    public static void launchRecorderWithListTag(Activity activity, String listTag) {

        // Uses fixed param_type 1 and from 0. shortListTag is added only when listTag is non-null.
        // Same guard and no result.
        if (Commons.isSdkReady()) {
            CustomToast.showTextRes(BloodEyeApplication.getInstance(),
                    R.string.cannot_uplive_on_simulator, 3000);
            return;
        }

        Intent intent = new Intent(activity, ShortVideoRecorderActivity.class);
        intent.putExtra("param_type", 1);
        intent.putExtra("from", 0);
        if (listTag != null)
            intent.putExtra("shortListTag", listTag);

        PermissionUtil.startActivityWithPermissions(activity, intent, PermissionUtil.cameraMicStoragePermissions, null);
    }

    public static Intent createRecorderIntent(Activity activity) {
        // Only builds the intent: no guard, no permission request, and from is 1 instead of 0.
        Intent intent = createIntentWithPageFrom(activity, ShortVideoRecorderActivity.class, (byte) 0);
        intent.putExtra("param_type", 1);
        intent.putExtra("from", 1);
        return intent;
    }
}
