/*
 * Lists background-music tracks for short-video recording or editing, previews a tapped track, and
 * starts track downloads through the presenter. A row click frees the previous PlayerWrapper and
 * makes a new one. A background thread then creates its MediaPlayer and posts message 1 to
 * playerHandler, which starts looping playback unless the adapter was stopped, the wrapper was
 * released, or a pause arrived meanwhile. Selection and playback state (player, mViewHolder,
 * mConvertView, selectedPosition, ready, wasPaused, stopped) is shared between getView's click
 * listeners, the handler and the public pause/resume/stop calls. The download button goes through
 * SongRowClickListener and BgmDownloadListener, which move each entry's downloadState between 0,
 * 2, 1 and 3.
 */
package com.cmcm.shortvideo.view.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.cmlive.activity.fragment.SongSelectFra;
import com.cmcm.notification.ActivityAct;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.PressAlphaImageView;
import com.cmcm.view.RoundRectImageView;
import com.ralviria.recordlib.service.util.ClickBlocker;
import com.live.royal.R;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.io.File;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * At most one preview wrapper is current at a time; the selected row's holder and inflated view
 * are cached so that getView can hand back the very view the player is bound to.
 */
public class SongAdapter extends BaseAdapter {
    /**
     * Set by stopPlayer and cleared only by reset; while set, a MediaPlayer that finishes loading
     * is released instead of started.
     */
    private boolean stopped;
    Context context;

    /**
     * Index into mSampleData of the selected row, or -1 for none.
     */
    int selectedPosition = -1;

    ViewHolder mViewHolder; // 选中Item持有的viewHolder
    /**
     * Current preview wrapper; the handler compares incoming messages against it, so results of
     * older loads are dropped.
     */
    PlayerWrapper player;
    View mConvertView; // 选中的convertView

    /**
     * Holds musicInfo.position when some entry's sortOrder equals it, otherwise stays -1; drives
     * the selected icons in getView.
     */
    private int selectedBgmId = -1;
    public OnItemClickListener itemClickListener;

    /**
     * 准备播放音乐返回的handler
     */
    Handler playerHandler = new Handler() {
        // Runs on the thread that built the adapter; what 1 is posted by the loader thread once
        // MediaPlayer.create has returned, and is ignored when its wrapper is no longer current.
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (player == null || msg.obj != player)
                    return;
                ViewHolder holder = player.holder;
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.loadingRotate.clearAnimation();
                // Reset on every outcome, so the click guard that ignores repeat taps on a loading
                // row lets taps through again.
                ready = true;
                // A null player means MediaPlayer.create failed; stopped or released means
                // playback was stopped or another row took over, so any created player is freed
                // instead of started.
                if (player.player == null || stopped || player.released) {
                    if (player.player != null) {
                        releasePlayer(player);
                    }
                } else {
                    player.player.setLooping(true);
                    player.playing = true;
                    // A pause that arrived during loading leaves the player created but not
                    // started; the flag is cleared so a later resumePlayer starts it.
                    if (!wasPaused) {
                        player.player.start();
                    }
                    wasPaused = false;
                    if (itemClickListener != null) {
                        itemClickListener.onPlayerReady(holder, player);
                    }
                    showItemState(holder);
                }
            }
        }
    };
    /**
     * Shared selection record; the no-music row writes its choice into it, and -2 in position
     * makes tracking report "local".
     */
    SongSelectFra.MusicInfo musicInfo;
    boolean wasPaused;
    /**
     * Same list object as the presenter's bgmList, so addBgm also changes the presenter's list.
     */
    public List<BgmBO> mSampleData;
    BgmPresenter mPresenter;
    /*
     * 来源类型,1-- 拍摄 2 - 编辑
     * */
    private int sourceType;
    /**
     * False while a MediaPlayer is being created for the selected row.
     */
    boolean ready = true;
    BgmPresenter.OnSoundEditListener soundEditListener;
    /**
     * Download-error UI changes are posted through this handler.
     */
    Handler uiHandler;

    /**
     * presenter.bgmList and music must be non-null, since the list is scanned and music's fields
     * are read here.
     */
    public SongAdapter(Context context, Handler handler, BgmPresenter presenter, BgmPresenter.OnSoundEditListener listener, SongSelectFra.MusicInfo music) {
        this.context = context;
        uiHandler = handler;
        mPresenter = presenter;
        soundEditListener = listener;
        mSampleData = mPresenter.bgmList;
        musicInfo = music;
        selectCurrentBgm();
        sourceType = music.sourceType;
    }

    /**
     * Sets selectedBgmId only on a match, so with no match it keeps its prior value; e.g.
     * musicInfo.position 5 and an entry with sortOrder 5 give selectedBgmId 5.
     */
    public final void selectCurrentBgm() {
        for (BgmBO bgm : mSampleData) {
            if (bgm.sortOrder == musicInfo.position) {
                selectedBgmId = bgm.sortOrder;
            }
        }
    }

    /**
     * Unlike stopPlayer, this leaves the stopped flag alone, so a later row click can still play.
     */
    public final void release() {
        if (player != null) {
            releasePlayer(player);
            player = null;
        }
    }

    /**
     * Synchronized because both the loader thread and the UI thread call it. The released flag is
     * set even when no MediaPlayer exists yet, so the loader thread frees whatever it creates
     * later.
     */
    private synchronized boolean releasePlayer(PlayerWrapper player2) {
        if (player2.player != null) {
            player2.player.stop();
            player2.player.release();
            player2.player = null;
            player2.playing = false;
        }
        player2.released = true;
        return true;
    }

    /**
     * Hides the pause and download controls; when offline it also hides the retry view.
     */
    final void resetHolder(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        ///网络链接不可用
        if (!NetworkUtil.isNetworkAvailable(context)) {

            holder.pauseView.setVisibility(View.GONE);
            holder.userButton.setVisibility(View.GONE);
            holder.retryView.setVisibility(View.GONE);
            holder.retryView.forceLayout();
            return;
        }

        holder.pauseView.setVisibility(View.GONE);
        holder.userButton.setVisibility(View.GONE);
        if (selectedPosition != -1 && mSampleData.get(selectedPosition).sortOrder == selectedBgmId)
            return;
    }

    /**
     * Online it shows the pause and download controls and hides the selected icon; offline it
     * shows only the retry view.
     */
    final void showItemState(ViewHolder holder) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            holder.pauseView.setVisibility(View.VISIBLE);
            holder.userButton.setVisibility(View.VISIBLE);
            hideSelectedIcon(holder);
        } else {
            holder.retryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records whether resume should leave playback paused. Pausing a playing player sets wasPaused
     * false, so resume restarts it. An already paused player, or one still loading, sets true.
     */
    public final void pausePlayer() {
        if (player != null) {
            if (player.player != null && player.playing) {
                if (player.player.isPlaying()) {
                    wasPaused = false;
                } else {
                    wasPaused = true;
                }
                player.player.pause();
            } else {
                wasPaused = true;
            }
        }
    }

    /**
     * If the MediaPlayer is still being created, the wrapper is only marked released and kept, and
     * the loader thread frees the player once it exists.
     */
    public final void stopPlayer() {
        if (player != null) {
            if (player.player != null) {
                releasePlayer(player);
                player = null;
            } else {
                player.released = true;
            }
        }
        stopped = true;
    }

    /**
     * Starts only if the last pause found the player playing; the flag is cleared either way.
     */
    public final void resumePlayer() {
        if (player != null && player.player != null) {
            if (!wasPaused) {
                player.player.start();
            }
        }
        wasPaused = false;
    }

    /**
     * Stops playback, re-allows playback, and drops the selection and the cached view so every row
     * is rebuilt.
     */
    public final void reset() {
        stopPlayer();
        stopped = false;
        selectedPosition = -1;

        this.mViewHolder = null;

        notifyDataSetChanged();
        mConvertView = null;
    }

    @Override
    public int getCount() {
        return mSampleData.size();
    }

    @Override
    public Object getItem(int position) {
        return mSampleData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is the no-music row, type 1 a song row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        /*拍摄入口进入时第一项为“无音乐”选项*/
        if (position == 0 && sourceType == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The selected row keeps its cached view, so the holder referenced by the player and the
        // loading spinner stay on screen.
        if (position == selectedPosition && mConvertView != null) {
            return mConvertView;
        }
        View view = convertView;

        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // A fresh view is inflated on every call; convertView is not reused.
                view = LayoutInflater.from(context).inflate(R.layout.card_video_bgm_no_music, null);
                // The no-music check mark stays only when no track matched and musicInfo has no
                // background music.
                if (selectedBgmId != -1 || musicInfo.hasBgm) {
                    view.findViewById(R.id.select_music).setVisibility(View.GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickBlocker.shouldBlock()) {
                            return;
                        }
                        musicInfo.coverUrl = "";
                        // Builds "<no-music text>-<nickname>"; a current account must exist.
                        musicInfo.name = context.getResources().getString(R.string.short_video_edit_no_music) + "-" + AccountManager.getInstance().getCurrentAccount().nickname;
                        musicInfo.position = 0;
                        musicInfo.originalOnly = false;
                        musicInfo.hasBgm = false;
                        // The edit screen receives the cleared info; the recorder clears its music
                        // and goes back.
                        if (context instanceof VideoEditActivity) {
                            VideoEditActivity editActivity = (VideoEditActivity) context;
                            editActivity.updateMusicInfo(musicInfo, 0);
                            editActivity.onFirstLoad();
                            editActivity.onFirstLoad();
                        } else if (context instanceof ShortVideoRecorderActivity) {
                            ShortVideoRecorderActivity recorderActivity = (ShortVideoRecorderActivity) context;
                            recorderActivity.shortVidFragment.selectBgm(false, null);
                            recorderActivity.onBackPressed();
                        }
                    }
                });
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.card_video_bgm, null);
                final ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
                final BgmBO entity = mSampleData.get(position);
                // The author view shows entity.duration, or the unknown-author text when that is
                // empty.
                if (TextUtils.isEmpty(entity.name)) {
                    holder.name.setText(context.getResources().getString(R.string.short_video_unknown_music));
                } else {
                    holder.name.setText(entity.name);
                }
                if (TextUtils.isEmpty(entity.duration)) {
                    holder.author.setText(context.getResources().getString(R.string.short_video_unknown_author));
                } else {
                    holder.author.setText(entity.duration);
                }
                // For source 3, localPath is shown as text. Otherwise it is parsed as seconds,
                // e.g. "125" gives 125/60=2 and 125%60=5, shown "02:05"; a non-numeric value
                // throws NumberFormatException.
                if (sourceType == 3) {
                    holder.duration.setText(entity.localPath);
                    holder.cover.setImageResource(R.drawable.live_shootvideo_recording_music_cover_default);
                    holder.cover.displayImage(entity.filePath, R.drawable.live_shootvideo_recording_music_cover_default);
                } else {
                    holder.cover.displayImage(entity.filePath, R.drawable.live_shootvideo_recording_music_cover_default);
                    int time = Integer.parseInt(entity.localPath);
                    holder.duration.setText(String.format(Locale.US, "%02d:%02d", time / 60, time % 60));
                }
                // Only the selected row shows its controls; other rows are reset.
                if (position == selectedPosition) {
                    showItemState(holder);
                } else {
                    resetHolder(holder);
                }

                // The check mark is hidden unless this row's sortOrder equals selectedBgmId.
                if (selectedBgmId != entity.sortOrder) {
                    hideSelectedIcon(holder);
                }
                final int finalPosition = position;
                final View finalConvertView = view;
                // Handles offline selection, ignores repeat taps while loading, toggles off a
                // playing row, or starts loading a new one.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickBlocker.shouldBlock()) {
                            return;
                        }
                        // Offline, the row is marked selected and current playback is paused, but
                        // nothing is loaded.
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            ToastUtils.showResId(context, R.string.no_net_error, Toast.LENGTH_SHORT);

                            ///切换选中项的显示状态
                            resetHolder(mViewHolder);
                            showItemState(holder);
                            ///保存当前播放器状态，不然畫面刷新会导致无法获取到正确状态
                            selectedPosition = finalPosition;
                            mViewHolder = holder;
                            mConvertView = finalConvertView;
                            if (player != null && player.player != null) {
                                if (player.player.isPlaying()) {
                                    player.player.pause();
                                }
                            }
                            return;
                        }
                        // Repeat taps on the row already loading are ignored; a tap on another row
                        // goes through and replaces the load.
                        if (!ready && holder == mViewHolder) {
                            return;
                        }
                        holder.retryView.setVisibility(View.INVISIBLE);
                        if (mViewHolder != null) {
                            mViewHolder.retryView.setVisibility(View.INVISIBLE);
                        }
                        // Action 1 is reported for each accepted row click.
                        trackBgmEvent(1, musicInfo.position == -2 ? "local" : "" + entity.sortOrder);
                        // A second tap on the selected row while it plays stops it and clears the
                        // selection; if that row is paused instead, it is loaded again.
                        if (finalPosition == selectedPosition && player != null && player.player != null && player.player.isPlaying()) {
                            releasePlayer(player);
                            resetHolder(holder);
                            selectedPosition = -1;
                            mConvertView = null;
                            if (itemClickListener != null) {
                                itemClickListener.onItemDeselected(holder);
                            }
                            return;
                        }
                        // Marking the old wrapper released makes its loader thread free its
                        // player, and the handler ignores its message.
                        if (player != null) releasePlayer(player);
                        final PlayerWrapper wrapper = new PlayerWrapper();
                        player = wrapper;
                        player.holder = holder;
                        // The previously selected row loses its controls and its spinner.
                        if (mViewHolder != null) {
                            resetHolder(mViewHolder);
                            mViewHolder.loadingView.setVisibility(View.INVISIBLE);
                            mViewHolder.loadingRotate.clearAnimation();
                        }


                        if (itemClickListener != null) {
                            // mViewHolder is still the previous selection here, or null, because
                            // it is reassigned only after the load starts.
                            itemClickListener.onItemSelected(mViewHolder);
                        }

                        // Always true for the wrapper just created.
                        if (player.player == null) {
                            ready = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //优先使用本地文件
                                    wrapper.player = MediaPlayer.create(context,
                                        Uri.parse(TextUtils.isEmpty(entity.author) ? entity.key : entity.author));
                                    // Only this thread's own wrapper is used, as the adapter's
                                    // current wrapper may already be a newer one.
                                    if (wrapper.released) {
                                        releasePlayer(wrapper);
                                        return;
                                    }
                                    // Posted even when create returned null, so loading ends.
                                    Message msg = new Message();
                                    msg.obj = wrapper;
                                    msg.what = 1;
                                    playerHandler.sendMessage(msg);
                                }
                            }, "SongAdapter_mMediaPlayer").start();
                            // The spinner stays until the handler receives this wrapper's message.
                            holder.loadingView.setVisibility(View.VISIBLE);
                            //旋转动画
                            RotateAnimation animation = new RotateAnimation(0f, 360f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setDuration(2000);//设置动画持续时间
                            animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                            animation.setRepeatCount(Animation.INFINITE);//设置循环次数，Animation.INFINITE为无线循环
                            animation.setRepeatMode(Animation.RESTART);//连续播放模式有两种：RESTART-每次播放开始位置都一样，REVERSE-每次重放从上一次结束位置开始播放
                            holder.loadingRotate.startAnimation(animation);

                            // Recorded after the load starts, so getView returns this cached view
                            // for the position from now on.
                            mViewHolder = holder;
                            selectedPosition = finalPosition;
                            player.position = selectedPosition;
                            mConvertView = finalConvertView;
                        }
                    }
                };
                // The first up to three characters of the author text open entity.artist, and
                // characters from index 4 to the end act as a row click. E.g. "abcdefg" links 0–3
                // and 4–7, leaving index 3 inert.
                if (sourceType != 3 && entity.duration != null) {
                    SpannableString spannableString = new SpannableString(entity.duration);

                    ClickSpan clickSpanTime = new ClickSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackBgmEvent(5, "" + entity.sortOrder);
                            ActivityAct.launchWithUrl(context, entity.artist, false);
                            // After leaving for the link page, a paused player is flagged so
                            // resumePlayer keeps it paused.
                            if (player != null && player.player != null && !player.player.isPlaying()) {
                                wasPaused = true;
                            }
                        }
                    });

                    spannableString.setSpan(clickSpanTime, 0, entity.duration.length() > 3 ? 3 : entity.duration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (entity.duration.length() > 3) {
                        ClickSpan clickSpan = new ClickSpan(listener);
                        spannableString.setSpan(clickSpan, 4, entity.duration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.author.setText(spannableString);
                    // ClickableSpans only get taps when this movement method is set.
                    holder.author.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // The row body selects and plays; the download button is handled by
                // SongRowClickListener.
                view.findViewById(R.id.music_item).setOnClickListener(listener);
                holder.userButton.setOnClickListener(new SongRowClickListener(this, entity, holder));
                break;
        }

        return view;
    }

    /*隐藏已选中图标*/
    private static void hideSelectedIcon(ViewHolder holder) {
        holder.selectMusic.setVisibility(View.GONE);
    }

    /**
     * 上报背景音乐事件
     *
     * @param action 动作
     * @param bgm    音乐ID
     */
    public final void trackBgmEvent(int action, String bgm) {
        // Maps the screen to a source value. For edit (2), editType 1 gives 1 and any other value
        // gives 2. For record (1), paramType 1 gives 1 and any other value gives 2. Anything else
        // gives -1. The context must be the matching activity, or the cast throws.
        int source = -1;
        if (sourceType == 2) {
            source = 1;
            if (((VideoEditActivity) context).editType != 1) {
                source = 2;
            }
        } else if (sourceType == 1) {
            source = 2;
            if (((ShortVideoRecorderActivity) context).paramType == 1) {
                source = 1;
            }
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_video_bgm").putString("bgm", bgm);
        tracer.put("source", source);
        tracer.put("bsource", sourceType);
        tracer.put("action", action);
        tracer.report();
    }

    /**
     * 取得当前选中项的地址
     *
     * @return 未选中时返回空串
     */
    public final String getSelectedUrl() {
        if (selectedPosition >= 0) {
            return mSampleData.get(selectedPosition).filePath;

        }
        return "";
    }

    public final String getSelectedTitle() {
        if (mViewHolder != null) {
            // Joins the texts currently displayed, e.g. "Song" and "Band" give "Song-Band".
            return mViewHolder.name.getText() + "-" + mViewHolder.author.getText();
        }
        return "";
    }

    /**
     * Returns 0, not -1, when nothing is selected.
     */
    public final int getSelectedBgmId() {
        int bgmId = 0;
        if (selectedPosition >= 0) {
            bgmId = mSampleData.get(selectedPosition).sortOrder;

        }
        return bgmId;
    }

    /**
     * Inserts at the front of the shared presenter list and does not refresh the list view.
     */
    public final void addBgm(BgmBO bgmbo) {
        mSampleData.add(0, bgmbo);
    }

    /**
     * Null when nothing is selected or the MediaPlayer is still loading.
     */
    public final MediaPlayer getPlayer() {
        return player == null ? null : player.player;
    }

    // 下载成功后通知编辑监听并上报
    static void notifyBgmAdded(SongAdapter adapter, BgmBO bo) {
        BgmPresenter.OnSoundEditListener listener = adapter.soundEditListener;
        if (listener != null) {
            listener.onBgmAdded(bo);
        }
        adapter.trackBgmEvent(2, adapter.musicInfo.position == -2 ? "local" : "" + bo.sortOrder);
    }

    /**
     * onItemSelected fires when a new load starts, onPlayerReady after playback is set up, and
     * onItemDeselected when a playing row is tapped off.
     */
    public interface OnItemClickListener {
        void onPlayerReady(ViewHolder holder, PlayerWrapper wrapper);

        void onItemSelected(ViewHolder holder);

        void onItemDeselected(ViewHolder holder);
    }

    /**
     * One wrapper per load; released and player are read by both the loader thread and the UI
     * thread.
     */
    public static class PlayerWrapper {
        public MediaPlayer player;
        ViewHolder holder;
        public boolean playing;
        int position;
        public boolean released;
    }

    /**
     * Views looked up once from a freshly inflated song card.
     */
    public static class ViewHolder implements Serializable {
        /**
         * 封面
         */
        public RoundRectImageView cover;
        /**
         * 歌曲名
         */
        public TextView name;
        /**
         * 作者
         */
        public TextView author;
        /**
         * 歌曲时长
         */
        public TextView duration;
        /**
         * 下载包
         */
        public TextView userButton;
        /**
         * 选中图标
         */
        public PressAlphaImageView selectMusic;
        /**
         * 播放暂停图标
         */
        public FrameLayout pauseView;
        /**
         * Loading图标
         */
        public FrameLayout loadingView;

        /**
         * 旋转图标
         */
        public ImageView loadingRotate;
        /**
         * 重试视图
         */
        public FrameLayout retryView;
        /**
         * 裁剪容器
         */
        public FrameLayout tailorContainer;

        public ViewHolder(View view) {
            cover = (RoundRectImageView) view.findViewById(R.id.music_cover);
            name = (TextView) view.findViewById(R.id.name);
            author = (TextView) view.findViewById(R.id.author);
            duration = (TextView) view.findViewById(R.id.duration);
            userButton = (TextView) view.findViewById(R.id.music_user_button);
            selectMusic = (PressAlphaImageView) view.findViewById(R.id.select_music);
            pauseView = (FrameLayout) view.findViewById(R.id.music_pause);
            loadingView = (FrameLayout) view.findViewById(R.id.music_loading);
            loadingRotate = (ImageView) view.findViewById(R.id.music_loading_rotate);
            retryView = (FrameLayout) view.findViewById(R.id.music_retry);
            tailorContainer = (FrameLayout) view.findViewById(R.id.tailor_container);
        }
    }

    /**
     * The empty updateDrawState keeps the TextView's own paint, so spans get neither link color
     * nor underline.
     */
    final static class ClickSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public ClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Performs the click action associated with this span.
         */
        @Override
        public final void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        /**
         * Makes the text without underline.
         */
        @Override
        public final void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Writes download progress into the entry: 2 while downloading, 1 when done or already
     * present, 3 after an error.
     */
    static final class BgmDownloadListener implements BgmPresenter.OnBgmDownloadListener {
        final SongRowClickListener closure;

        BgmDownloadListener(SongRowClickListener closure) {
            this.closure = closure;
        }

        @Override
        public void onDownloadStart() {
            // Any ongoing sound edit is cancelled when a download starts.
            closure.bgm.downloadState = 2;
            if (closure.adapter.soundEditListener != null) {
                closure.adapter.soundEditListener.onEditCancelled();
            }
        }

        @Override
        public void onDownloadSuccess() {
            // Exceptions raised while notifying are swallowed, so downloadState stays 1.
            try {
                closure.bgm.downloadState = 1;
                SongAdapter.notifyBgmAdded(closure.adapter, closure.bgm);
                if (closure.adapter.player != null && closure.adapter.player.player != null && !closure.adapter.player.player.isPlaying()) {
                    closure.adapter.wasPaused = true;
                }
            } catch (Exception e) {

            }


        }

        @Override
        public void onDownloadError(String error) {
            // Only the view changes are posted; the state updates below run on the calling thread.
            closure.adapter.uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    closure.adapter.pausePlayer();
                    closure.holder.retryView.setVisibility(View.VISIBLE);
                    closure.holder.pauseView.setVisibility(View.GONE);
                    closure.holder.userButton.setVisibility(View.GONE);
                }
            });

            closure.bgm.downloadState = 3;
            //删除已下载的文件
            File downloadFile = new File(closure.bgm.author);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            closure.bgm.author = "";
            if (closure.adapter.soundEditListener != null) {
                closure.adapter.soundEditListener.onEditFinished();
            }
        }

        @Override
        public void onDownloadExists() {
            closure.bgm.downloadState = 1;
        }
    }

    /**
     * Click handler for the download button; the static part describes the click for the tracking
     * aspect, which is invoked in finally.
     */
    static class SongRowClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart clickPart;
        final SongAdapter adapter;
        final BgmBO bgm;
        final SongAdapter.ViewHolder holder;

        static {
            Factory factory = new Factory("SongAdapter.java", SongRowClickListener.class);
            clickPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.shortvideo.view.adapter.SongAdapter$5", "android.view.View", "v",
                    "", "void"), 568);
        }

        SongRowClickListener(SongAdapter adapter, BgmBO bgm, ViewHolder holder) {
            this.adapter = adapter;
            this.bgm = bgm;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(clickPart, this, this, view);
                try {
                    // State 1 reports the track as added, 2 shows a download-in-progress toast, 0
                    // and 3 download or show the offline retry state, and other values do nothing;
                    // each branch honours ClickBlocker.
                    switch (bgm.downloadState) {
                        case 1:
                            if (!ClickBlocker.shouldBlock()) {
                                SongAdapter.notifyBgmAdded(adapter, bgm);
                            }
                            return;
                        case 2:
                            if (!ClickBlocker.shouldBlock()) {
                                ToastUtils.showResId(adapter.context, R.string.eatgame_download_zip, 0);
                            }
                            return;
                        case 0:
                        case 3:
                            if (!ClickBlocker.shouldBlock()) {
                                if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                                    adapter.pausePlayer();
                                    holder.retryView.setVisibility(View.VISIBLE);
                                    holder.pauseView.setVisibility(View.GONE);
                                    holder.userButton.setVisibility(View.GONE);
                                    ToastUtils.showResId(adapter.context, R.string.no_net_error, 0);
                                } else {
                                    adapter.mPresenter.downloadBgm(bgm, new BgmDownloadListener(this));
                                }
                            }
                            return;
                        default:
                            return;
                    }
                } finally {
                    // Runs on every path, including the early returns, so every click is reported
                    // to the aspect.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                // Any throwable is rethrown unchanged without being wrapped.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
