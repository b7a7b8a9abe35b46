/*
 * Shows a list of background songs for a short video and lets the user preview one, pick one, pick
 * a local file or pick none. The host is either a recording screen or an editing screen. onCreate
 * reads a MusicInfo from the arguments, and its sourceType becomes the mode; onCreateView then
 * builds the layout and wires the views, and onViewCreated creates the adapter and starts the
 * first load through BgmPresenter. In any mode other than 1, a slider splits volume between the
 * background track and the original audio through the media edit helper. The previewing flag and
 * the saved volume fields let a song preview borrow those volumes and restore them when the
 * preview ends.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.shortvideo.view.adapter.SongAdapter;
import com.cmcm.shortvideo.view.ui.MusicEditBar;
import com.cmcm.shortvideo.view.ui.SoundSeekBar;
import com.cmcm.user.account.AccountManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.recordlib.service.util.ClickBlocker;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Receives callbacks from SongAdapter item events, from the slider, and from the presenter's
 * sound-edit listener. UI work from those callbacks is posted to mainHandler.
 */
public class SongSelectFra extends EditBaseFra implements View.OnClickListener, BgmPresenter.OnSoundEditListener {
    /**
     * Copied from musicInfo.sourceType in onCreate. A value of 1 selects the back-header layout
     * with no slider; any other value selects the slider layout, and 2 also turns on the preview
     * volume handling.
     */
    int mode = -1;
    private View rootView;
    private AsyncCircleImageView coverView;
    private TextView titleView;
    private ImageView circleView;
    PullToRefreshListView listView;
    MusicEditBar editBar;
    /**
     * Last volume set by the slider, as a fraction from 0 to 1. It is set to 1.0 when only the
     * original audio is used.
     */
    private float seekVolume = 0.5f;
    private BgmPresenter presenter;
    SongAdapter adapter;
    /**
     * Set while a page request is in flight so that a second refresh does not start another load.
     */
    boolean loading; // 加载列表
    /**
     * True while an adapter preview is playing. While it is set, slider moves change the preview
     * volume and leave the saved background volume alone.
     */
    boolean previewing = false; // 音乐播放
    /**
     * Background and original volumes captured before a preview begins. onItemDeselected restores
     * them, and applyEditVolume pushes them to the host.
     */
    float savedBgmVolume = 0.5f;
    float savedOriginalVolume = 1f;
    /**
     * Read from the arguments in onCreate. Later code changes it in place before handing it to the
     * host activity.
     */
    MusicInfo musicInfo;
    /**
     * 为 true 时, setupViews 中先应用一次编辑音量
     */
    public boolean pendingApply;

    /**
     * Stores the MusicInfo in the arguments bundle so that onCreate can read it back. onCreate
     * also relies on it for the mode.
     */
    public static SongSelectFra newInstance(MusicInfo musicInfo) {
        SongSelectFra fra = new SongSelectFra();
        Bundle args = new Bundle();
        args.putParcelable("param_music_info", musicInfo);
        fra.setArguments(args);
        return fra;
    }

    /**
     * Updates only the arguments bundle; the musicInfo field and the mode are read from the bundle
     * in onCreate only. Nothing happens when the fragment was created without arguments.
     */
    public final void setMusicInfo(MusicInfo musicInfo) {
        if (getArguments() != null) {
            getArguments().putParcelable("param_music_info", musicInfo);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            musicInfo = getArguments().getParcelable("param_music_info");
            // Assumes the bundle holds a MusicInfo, as newInstance guarantees; a bundle without
            // one would make this dereference fail.
            mode = musicInfo.sourceType;
        }
        suppressed = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Exactly one of the two ViewStubs is inflated depending on the mode. setupViews looks up
        // views that exist only in the matching stub.
        rootView = inflater.inflate(R.layout.fra_short_vid_bgm, null);
        if (mode == 1) {
            ((ViewStub) rootView.findViewById(R.id.bgm_back)).inflate();
        } else {
            ((ViewStub) rootView.findViewById(R.id.bgm_seekbar)).inflate();
        }
        // Runs before onViewCreated, so the adapter and presenter do not exist yet. The slider
        // listener touches the adapter only later, when the user drags it.
        setupViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reuses the host's presenter when there is one, so a song list it already loaded
        // survives; otherwise a new presenter with its own edit helper is created.
        presenter = getBgmPresenter();

        if (presenter == null) {
            presenter = new BgmPresenter(getActivity(),
                    new MediaEditHelper(BloodEyeApplication.getInstance()));
        }
        adapter = new SongAdapter(activity, mainHandler, presenter, this, musicInfo);
        adapter.itemClickListener = new SongAdapter.OnItemClickListener() {
            @Override
            public void onPlayerReady(SongAdapter.ViewHolder holder, SongAdapter.PlayerWrapper wrapper) {
                // For any mode but 1, the video is moved to its start frame. The preview player is
                // set to full volume when only original audio is used, and to half volume
                // otherwise.
                if (mode != 1) {
                    //第一帧
                    if (getMp4InputProcessor() != null)
                        getMp4InputProcessor().seek(0, Integer.MAX_VALUE, true);
                    if (adapter.getPlayer() != null) {
                        if (musicInfo.originalOnly) {
                            adapter.getPlayer().setVolume(1f, 1f);
                        } else {
                            adapter.getPlayer().setVolume(0.5f, 0.5f);
                        }
                    }
                }
                // When only original audio is used in mode 2, the original track is muted during
                // the preview and the slider is locked. The return skips setting previewing.
                if (mode == 2) {
                    int max = editBar.getMax();
                    if (musicInfo.originalOnly) {
                        getMediaEditHelper().setOriginalVolume(0);
                        editBar.setEnabled(false);
                        return;
                    } else {
                        //滑块中间
                        editBar.setEnabled(true);
                        // Puts the slider at half way, for example 50 when max is 100, to match
                        // the 0.5 preview volume.
                        editBar.setData(max / 2);

                        // Captures the current volumes only at the first preview, while previewing
                        // is still false. Switching directly between songs therefore keeps the
                        // values from before any preview.
                        if (musicInfo.hasBgm && !previewing) {
                            savedBgmVolume = getMediaEditHelper().getBgmVolume();
                            savedOriginalVolume = getMediaEditHelper().getOriginalVolume();
                            getMediaEditHelper().setBgmVolume(0);
                        }
                        //原声
                        getMediaEditHelper().setOriginalVolume(0.5f);
                    }
                    previewing = true;
                }

            }

            @Override
            public void onItemDeselected(SongAdapter.ViewHolder holder) {
                //切换监听,重置状态为进入前的状态
                if (mode == 2) {
                    // Restores the state from before the preview: full original audio when only
                    // original audio is used; the saved volumes and slider position when a
                    // background track exists; otherwise an empty, disabled slider.
                    if (musicInfo.originalOnly) {
                        getMediaEditHelper().setOriginalVolume(1f);
                        editBar.setEnabled(false);
                    } else {
                        int max = editBar.getMax();

                        if (musicInfo.hasBgm) {
                            // The slider position comes from the saved background volume,
                            // truncated. For example, 0.333 × 100 gives 33.
                            int progress = (int) (savedBgmVolume * max);
                            editBar.setData(progress);
                            getMediaEditHelper().setBgmVolume(savedBgmVolume);
                            getMediaEditHelper().setOriginalVolume(savedOriginalVolume);
                            editBar.setEnabled(true);
                        } else {
                            editBar.setData(0);
                            editBar.setEnabled(false);
                        }

                    }
                    previewing = false;
                }
            }

            @Override
            public void onItemSelected(SongAdapter.ViewHolder holder) {


            }
        };
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                // Requests another page only when BgmBO.sCounter is nonzero and no load is
                // running. Otherwise it posts the list-view call and a no-data toast.
                if (BgmBO.sCounter != 0 && !loading) {
                    loadSongs(false);
                } else {
                    // 显示为无数据
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.i();
                            ToastUtils.showResId(getContext(), R.string.no_data, 0);
                        }
                    });
                }

            }

            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The first load runs only when the presenter's list is empty, so a shared presenter that
        // already holds songs is not loaded again.
        if (presenter.bgmList.size() == 0) {
            showLoadingDialog();
            loadSongs(true);
        }
        // Resets previewing in case an earlier view of this fragment left it set.
        previewing = false;
    }

    @Override
    public void onResume() {
        // Builds the AspectJ join point first and reports it in finally, so the aspect runs even
        // if resuming the player throws.
        JoinPoint point = Factory.makeJP(onResumePoint, this, this);
        try {
            super.onResume();
            // Depends on the adapter created in onViewCreated, which runs before resume.
            adapter.resumePlayer();
        } finally {
            FragmentAspectj.aspectOf().onResumeMethod(point);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pausePlayer();
    }

    final void setupViews() {
        listView = ((PullToRefreshListView) rootView.findViewById(R.id.list_bgm));
        // Pull-to-refresh is allowed only at the end of the list; pulling there triggers the next
        // page in the listener set in onViewCreated.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        rootView.findViewById(R.id.bgm_local_music).setOnClickListener(this);

        if (mode == 1) {
            rootView.findViewById(R.id.back_layout).setOnClickListener(this);
            rootView.findViewById(R.id.img_back).setOnClickListener(this);
            // Mode 1 returns here, so the slider, cover, title and spin animation are never set up
            // for it.
            return;
        } else {
            rootView.findViewById(R.id.blank_space).setOnClickListener(this);

            editBar = (MusicEditBar) rootView.findViewById(R.id.music_record_seekbar);
            editBar.setOnSeekBarChangeListener(new SoundSeekBar.OnSeekBarChangeListener() {
                @Override
                public void onUserProgressChanged(int progress) {
                    // Maps the slider position to a fraction, and the original audio gets the
                    // remainder. For example, progress 30 of max 100 gives background 0.3 and
                    // original 0.7.
                    float volume = (float) progress / editBar.getMax();
                    // Outside a preview, a move changes the real background volume and records
                    // both volumes as the new restore point. During a preview, only the preview
                    // player follows the slider.
                    if (musicInfo.hasBgm && !previewing) {
                        getMediaEditHelper().setBgmVolume(volume);
                        savedBgmVolume = volume;
                        savedOriginalVolume = 1 - volume;
                    }
                    getMediaEditHelper().setOriginalVolume(1 - volume);
                    if (previewing && adapter.getPlayer() != null) {
                        adapter.getPlayer().setVolume(volume, volume);
                    }
                    seekVolume = volume;
                }

            });
            int max = editBar.getMax();
            // Applies the host's pending volumes before the slider reads them back below. Clearing
            // the flag keeps a later view from applying them again.
            if (pendingApply) {
                applyEditVolume();
                pendingApply = false;
            }
            // Three slider states follow: full and locked when only original audio is used; the
            // current background volume when there is a background track; empty and locked when
            // there is no music.
            if (musicInfo.originalOnly) {
                editBar.setData(max);
                editBar.setEnabled(false);
                seekVolume = 1.0f;
                savedBgmVolume = seekVolume;
            } else if (musicInfo.hasBgm) {

                savedBgmVolume = getMediaEditHelper().getBgmVolume();
                seekVolume = savedBgmVolume;
                savedOriginalVolume = getMediaEditHelper().getOriginalVolume();
                int progress = (int) (seekVolume * editBar.getMax());
                editBar.setData(progress);
                editBar.setEnabled(true);

            } else {
                // 没有任何bgm
                editBar.setData(0);
                editBar.setEnabled(false);
                editBar.requestLayout();
                savedOriginalVolume = 1F;
            }

        }

        coverView = ((AsyncCircleImageView) rootView.findViewById(R.id.music_record_iv));
        titleView = ((TextView) rootView.findViewById(R.id.music_record_tv));
        circleView = ((ImageView) rootView.findViewById(R.id.music_circle));

        // A cover with the spinning ring is shown when any audio is selected. With no music, a
        // plain default icon is used and the ring is hidden.
        if (musicInfo.originalOnly || musicInfo.hasBgm) {
            coverView.loadImage(musicInfo.coverUrl, R.drawable.live_shootvideo_recording_music_cover_default);
            circleView.setVisibility(View.VISIBLE);
        } else {
            coverView.loadImage(musicInfo.coverUrl, R.drawable.live_shootvideo_music_default_ico);
            circleView.setVisibility(View.GONE);
        }

        // When there is no music name, the title becomes the no-music string, a dash, and the
        // current account's nickname.
        if (TextUtils.isEmpty(musicInfo.name)){
            titleView.setText(activity.getResources().getText(R.string.short_video_edit_no_music)
                                    +"-"+AccountManager.getInstance().getCurrentAccount().nickname);
        }else {
            titleView.setText(musicInfo.name);
        }

        // Spins the cover a full turn around its centre every 2000 ms, forever, at constant speed.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        coverView.startAnimation(animation);

    }

    /**
     * Always asks the presenter for offset 0. needAddIcon is true only for the first load from
     * onViewCreated.
     */
    private void loadSongs(final boolean needAddIcon) {
        loading = true;
        presenter.loadBgmList(0, new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object o) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (o instanceof List) {
                            // The results are appended to the presenter's list even if the
                            // activity has gone, so a shared presenter keeps them.
                            presenter.bgmList.addAll((List<BgmBO>) o);
                        }
                        if (isActivityAlive()) {
                            dismissLoadingDialog();
                            listView.i();
                            // On the first load in mode 1, an empty BgmBO entry is added when the
                            // list is empty or its first entry has a local path. The entry is not
                            // added again when one is already at the top.
                            if (needAddIcon && mode == 1) {
                                // 没有音乐的时候添加
                                if (adapter.mSampleData.isEmpty()) {
                                    adapter.addBgm(new BgmBO());
                                } else {
                                    if (!TextUtils.isEmpty(adapter.mSampleData.get(0).localPath)) {
                                        adapter.addBgm(new BgmBO());
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Result code 1 selects the current background track. If only one row
                            // is then shown, an error toast appears. Code 2 always shows the error
                            // toast.
                            if (code == 1) {
                                adapter.selectCurrentBgm();
                                if (adapter.getCount() == 1) {
                                    ToastUtils.show(activity, getString(R.string.data_load_error), 0);
                                }
                            } else if (code == 2) {
                                ToastUtils.show(activity, getString(R.string.data_load_error), 0);
                            }
                        }
                        // Cleared outside the isActivityAlive check, so a load that ends after the
                        // activity is gone does not block later refreshes.
                        loading = false;
                    }
                });
            }
        });
    }

    @Override
    public final void onEditCancelled() {
        // Shows the loading dialog on the main thread; the listener can be called from another
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public final void onEditFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The isAdded check keeps the dialog and toast calls, which need the activity,
                // from running on a fragment that has been detached.
                if (isAdded()) {
                    dismissLoadingDialog();
                    ToastUtils.show(activity, getString(R.string.data_load_error), 0);
                }
            }
        });
    }

    @Override
    public final void onEditFinished2() {
        // On the editing screen, the chosen volumes are applied, the preview is stopped and the
        // editor reloads. On the recording screen, the preview is stopped and the music info is
        // passed back.
        super.onEditFinished2();
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof VideoEditActivity) {
                        VideoEditActivity videoEditActivity = (VideoEditActivity) activity;
                        applyEditVolume();
                        adapter.stopPlayer();

                        videoEditActivity.onFirstLoad();
                        return;
                    }if (activity instanceof ShortVideoRecorderActivity) {
                        ShortVideoRecorderActivity videoActivity = ((ShortVideoRecorderActivity) activity);
                        adapter.stopPlayer();
                        videoActivity.applyMusic(musicInfo);
                        return;
                    }
                }
            });
        }


    }


    /**
     * AspectJ static join points for onResume and onClick, built once in the static block below
     * and used to make a join point on each call.
     */
    private static final JoinPoint.StaticPart onResumePoint;
    private static final JoinPoint.StaticPart onClickPoint;
    static {
        Factory factory = new Factory("SongSelectFra.java", SongSelectFra.class);
        onResumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.SongSelectFra", "", "", "", "void"), 144);
        onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.SongSelectFra", "android.view.View", "v", "", "void"), 537);
    }

    @Override
    public void onClick(View v) {
        // The join point is reported in finally, so the click aspect also runs when ClickBlocker
        // drops a repeated click.
        JoinPoint point = Factory.makeJP(onClickPoint, this, this, v);
        try {
            VideoEditActivity videoEditActivity;
            if (ClickBlocker.shouldBlock()) {
                return;
            }
            switch (v.getId()) {
                case R.id.bgm_local_music:
                    // In the recording screen, a new local-music fragment is built and added each
                    // time, then this fragment is hidden in a second transaction.
                    // commitAllowingStateLoss lets this run even after state is saved.
                    if (activity instanceof ShortVideoRecorderActivity) {
                        ShortVideoRecorderActivity activity = ((ShortVideoRecorderActivity) this.activity);
                        activity.selectedMusic.sourceType = 3;
                        activity.songLocalMusicFragment = SongLocalMusicFra.newInstance(activity.selectedMusic);
                        android.support.v4.app.FragmentManager m = activity.getSupportFragmentManager();
                        m.beginTransaction()
                                .setCustomAnimations(R.anim.slide_right_in, 0)
                                .add(R.id.layout_root, activity.songLocalMusicFragment)
                                .commitAllowingStateLoss();
                        m.beginTransaction()
                                .setCustomAnimations(0, R.anim.slide_left_out)
                                .hide(activity.songSelectFragment)
                                .commitAllowingStateLoss();
                    } else if (activity instanceof VideoEditActivity) {
                        videoEditActivity = (VideoEditActivity) activity;
                        // The editing screen keeps one local-music fragment and reuses it later.
                        // sourceType is set to 3 on every click anyway, because the reused
                        // fragment shares that MusicInfo.
                        if (videoEditActivity.songLocalMusicFragment == null) {
                            videoEditActivity.musicInfo.sourceType = 3;
                            videoEditActivity.songLocalMusicFragment = SongLocalMusicFra.newInstance(videoEditActivity.musicInfo);
                        }
                        videoEditActivity.musicInfo.sourceType = 3;
                        videoEditActivity.currentFragment = videoEditActivity.songLocalMusicFragment;
                        videoEditActivity.showFragment(new VideoEditActivity.CallBack() {
                            @Override
                            public void configure(FragmentTransaction fragmentTransaction) {
                                fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        });

                    }
                    // Stops the adapter's preview state before leaving, then records event 4.
                    adapter.reset();
                    adapter.trackBgmEvent(4, "0");
                    break;
                case R.id.ll_no_music:
                    // Switches musicInfo to the no-music state: an empty cover, a generated name,
                    // position 0 and both flags cleared. Only the recording screen is then told
                    // and closed.
                    musicInfo.coverUrl = "";
                    musicInfo.name = getResources().getString(R.string.short_video_edit_no_music)
                            +"-"+AccountManager.getInstance().getCurrentAccount().nickname;
                    musicInfo.position = 0;
                    musicInfo.originalOnly = false;
                    musicInfo.hasBgm = false;
                    if (activity instanceof ShortVideoRecorderActivity) {
                        ShortVideoRecorderActivity videoActivity = ((ShortVideoRecorderActivity) activity);
                        videoActivity.shortVidFragment.selectBgm(false, null);
                        activity.onBackPressed();
                    }
                    break;
                case R.id.img_back:
                case R.id.blank_space:
                case R.id.back_layout:
                    // Each of the three back controls closes the screen the same way and records
                    // event 3.
                    activity.onBackPressed();
                    adapter.trackBgmEvent(3, "0");
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }

    }

    /**
     * Has an effect only on the editing screen. It sends the saved background volume with the
     * music info, or restores full original audio and the no-music view when there is no music.
     */
    private void applyEditVolume() {
        if (activity instanceof VideoEditActivity) {
            VideoEditActivity videoEditActivity = (VideoEditActivity) activity;
            // 进入应用音乐,处理音乐播放状态
            if (musicInfo.originalOnly || musicInfo.hasBgm) {
                videoEditActivity.updateMusicInfo(musicInfo, savedBgmVolume);
                getMediaEditHelper().setOriginalVolume(savedOriginalVolume);
            } else {
                getMediaEditHelper().setOriginalVolume(1F);
                videoEditActivity.showNoMusicState();
            }
        }
    }

    /**
     * Releases the presenter's resources. The host must call this, because no lifecycle method
     * here does.
     */
    public final void release() {
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public final void onBgmAdded(final BgmBO bo) {
        // The presenter prepares the chosen track, and either onBgmReady or onBgmError follows. UI
        // work in them is posted to mainHandler.
        presenter.selectBgm(bo, new BgmPresenter.OnSelectBgmListener() {
            @Override
            public void onBgmReady() {

                // 第一次截取的不成功
                File file = new File(bo.coverUrl);
                // The cover file taken from the track's coverUrl must exist and be non-empty. If
                // not, the prepare step counts as failed and nothing is applied.
                if (!file.exists() || file.length() <= 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, getString(R.string.short_video_tailor_fail), 0);
                            dismissLoadingDialog();
                        }
                    });
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        adapter.release();
                    }
                });

                // Copies the adapter's current selection into musicInfo before any host sees it,
                // and marks that a background track is present.
                musicInfo.coverUrl = adapter.getSelectedUrl();
                musicInfo.name = adapter.getSelectedTitle();
                musicInfo.position = adapter.getSelectedBgmId();
                musicInfo.hasBgm = true;
                if (activity != null && activity instanceof VideoEditActivity) {
                    final VideoEditActivity videoActivity = ((VideoEditActivity) activity);
                    videoActivity.applyBgm(bo);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The starting volume is read from the slider at run time. For
                            // example, progress 40 of max 100 sends 0.4.
                            float volume = (float) editBar.getSeekBar().getProgress() / editBar.getMax();
                            videoActivity.updateMusicInfo(musicInfo, volume);
                            videoActivity.onFirstLoad();
                        }
                    });
                    return;

                }

                // Hands the track to the recording screen's fragment right away. musicInfo is
                // applied, and the screen goes back, only from the posted task.
                if (activity != null && activity instanceof ShortVideoRecorderActivity) {
                    final ShortVideoRecorderActivity videoActivity = ((ShortVideoRecorderActivity) activity);
                    videoActivity.shortVidFragment.setBgm(bo);
                    // In the recorder the background track is set first; the music info is
                    // applied and the fragment returns later on the handler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoActivity.applyMusic(musicInfo);
                            videoActivity.backToPreviousFragment(false);
                        }
                    });
                    return;
                }


            }

            @Override
            public void onBgmError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the failure message through the activity, not the fragment's own
                        // getString.
                        ToastUtils.show(activity, activity.getString(R.string.short_video_tailor_fail), 0);
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    @Override
    public final void onBgmRemoved(BgmBO bo) {

    }

    /**
     * Music choice passed between screens in a Parcel. The order of fields written in
     * writeToParcel has to match the order read in the Parcel constructor.
     */
    public static class MusicInfo implements Parcelable {
        public String coverUrl = "";
        public String name = "";
        public int position = 0;
        /**
         * Becomes the fragment's mode. The local-music button sets it to 3.
         */
        public int sourceType = -1;
        public boolean originalOnly = false; //原声
        public boolean hasBgm = false; //是否有bgm

        public MusicInfo() {

        }

        /**
         * Reads the fields in the same order that writeToParcel writes them: cover, name,
         * position, sourceType, then the two flags.
         */
        protected MusicInfo(Parcel in) {
            coverUrl = in.readString();
            name = in.readString();
            position = in.readInt();
            sourceType = in.readInt();
            originalOnly = in.readByte() != 0;
            hasBgm = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(coverUrl);
            dest.writeString(name);
            dest.writeInt(position);
            dest.writeInt(sourceType);
            dest.writeInt(originalOnly ? 1 : 0);
            dest.writeInt(hasBgm ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by Bundle.getParcelable to rebuild the object from a Parcel.
         */
        public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
            @Override
            public MusicInfo createFromParcel(Parcel in) {
                return new MusicInfo(in);
            }

            @Override
            public MusicInfo[] newArray(int size) {
                return new MusicInfo[size];
            }
        };
    }
}
