package com.cmcm.cmlive.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.checkin.presenter.info.CheckInResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The player: one CMVideoPlayerFragment per video, paged through the list the player was opened
 * from (HomePageDataMgr's live-room list under dataKey), or the one video it was opened with.
 */
public class CMVideoPlayerActivity extends BaseActivity {

    final class PlayerAdapter extends FragmentStatePagerAdapter {
        PlayerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CMVideoPlayerFragment.newInstance(videos.get(position), sourceType);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof CMVideoPlayerFragment && object != currentFragment) {
                setCurrentFragment((CMVideoPlayerFragment) object);
            }
        }
    }

    public CMVideoPlayerFragment currentFragment;
    public CMVideoPlayerFragment playerFragment;
    public DirectionalViewPager viewPager;
    public DirectionalViewPager videoPager;
    public DirectionalViewPager verticalPager;
    public final HomePageDataMgr homePageDataMgr = HomePageDataMgr.getInstance();
    public String dataKey;
    public int currentPage;
    public int sourceType;
    public int channelType;
    public int videoDataType;
    public boolean isVideoMode = true;
    public boolean shortVideoAutoPlay;
    public int replayCount;
    public String lastVideoId;
    public String deletedId;
    public CheckInResult checkInResult;
    public Dialog pendingDialog;
    public final AtomicBoolean pendingFlag = new AtomicBoolean(false);
    VideoListDownloadWrapper downloadWrapper;
    final List<VideoDataInfo> videos = new ArrayList<>();
    PlayerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sourceType = intent.getIntExtra(CMVideoPlayerFragment.EXTRA_SOURCE_TYPE, 0);
        channelType = intent.getIntExtra(CMVideoPlayerFragment.EXTRA_CHANNEL, -1);
        dataKey = intent.getStringExtra(CMVideoPlayerFragment.EXTRA_DATA_KEY);
        if (!TextUtils.isEmpty(dataKey)) {
            videoDataType = parseKey(HomePageDataMgr.fromShortVideoKey(dataKey));
        }
        int wrapperId = intent.getIntExtra(CMVideoPlayerFragment.EXTRA_WRAPPER, 0);
        downloadWrapper = wrapperId != 0 ? VideoListDownloadWrapper.takeWrapper(wrapperId) : null;
        checkInResult = CMVideoPlayerFragment.takePendingCheckInResult();

        VideoDataInfo first = intent.getParcelableExtra(CMVideoPlayerFragment.EXTRA_VIDEO_INFO);
        if (first == null) {
            String vid = intent.getStringExtra(CMVideoPlayerFragment.EXTRA_VID);
            if (TextUtils.isEmpty(vid)) {
                finish();
                return;
            }
            first = new VideoDataInfo((String) null);
            first.vid = vid;
        }
        lastVideoId = first.vid;
        loadVideos(first);

        viewPager = new DirectionalViewPager(this);
        viewPager.setId(View.generateViewId());
        videoPager = viewPager;
        verticalPager = viewPager;
        setContentView(viewPager);
        adapter = new PlayerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                VideoDataInfo info = videos.get(position);
                if (!TextUtils.equals(lastVideoId, info.vid)) {
                    replayCount++;
                }
                lastVideoId = info.vid;
            }
        });
        viewPager.setCurrentItem(currentPage, false);
    }

    private static int parseKey(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The pages are the videos of the list under dataKey, starting at the one that was opened. */
    final void loadVideos(VideoDataInfo first) {
        videos.clear();
        currentPage = 0;
        List<VideoDataInfo> list = TextUtils.isEmpty(dataKey) ? null
                : homePageDataMgr.getAllVideos(HomePageDataMgr.DataType.LIVE_ROOM, dataKey);
        if (list != null) {
            for (VideoDataInfo info : list) {
                if (info != null && !TextUtils.isEmpty(info.vid) && !TextUtils.equals(info.vid, deletedId)) {
                    if (TextUtils.equals(info.vid, first.vid)) {
                        currentPage = videos.size();
                        videos.add(first);
                    } else {
                        videos.add(info);
                    }
                }
            }
        }
        if (videos.isEmpty() || videos.get(currentPage) != first) {
            videos.clear();
            videos.add(first);
            currentPage = 0;
        }
    }

    final void setCurrentFragment(CMVideoPlayerFragment fragment) {
        CMVideoPlayerFragment old = currentFragment;
        currentFragment = fragment;
        playerFragment = fragment;
        if (old != null && old.isAdded()) {
            old.setPlayerState(2);
            old.removeChatFragment();
        }
        fragment.setPlayerState(0);
        fragment.resumeVideo();
        fragment.addChatFragment();
    }

    /** Short videos play one after the other: the next page opens, the last one loops. */
    public final void autoPlayAndLoop() {
        if (viewPager == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        int next = currentPage + 1;
        if (next < adapter.getCount()) {
            viewPager.setCurrentItem(next, true);
        } else if (currentFragment != null) {
            currentFragment.restoreLivePlayer(true);
        }
    }

    /** The list changed (a video was deleted): the pages are rebuilt around the current video. */
    public final void onReplay() {
        if (videos.isEmpty()) {
            return;
        }
        VideoDataInfo current = videos.get(Math.min(currentPage, videos.size() - 1));
        if (TextUtils.equals(current.vid, deletedId)) {
            int index = currentPage + 1 < videos.size() ? currentPage + 1 : currentPage - 1;
            if (index < 0) {
                finish();
                return;
            }
            current = videos.get(index);
        }
        loadVideos(current);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPage, false);
    }

    /** Back to the first page of the list. */
    public final void onFirstLoad() {
        if (viewPager != null && !videos.isEmpty()) {
            currentPage = 0;
            viewPager.setCurrentItem(0, false);
        }
    }

    /** What the room asked the device for (its screen capture, a recharge, a share) comes back to the room. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null && currentFragment.chatFragment != null) {
            currentFragment.chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The audio room's seats ask for the microphone with this activity (code 4): the room gets the answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4 && currentFragment != null && currentFragment.chatFragment != null) {
            currentFragment.chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        pendingDialog = null;
        super.onDestroy();
    }
}
