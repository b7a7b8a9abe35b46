package com.cmcm.homepage.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr.DataType;
import com.cmcm.util.CommonInfoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomePageDataMgrTest {

    private static VideoDataInfo video(String vid) {
        VideoDataInfo info = new VideoDataInfo("{}");
        info.vid = vid;
        info.userId = "owner-" + vid;
        return info;
    }

    @Test
    public void feedVideosKeepOnePositionEachAndShiftWhenOneIsRemoved() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());
        HomePageDataMgr mgr = HomePageDataMgr.getInstance();
        String key = "feed-test";

        assertEquals(0, mgr.findVideoPosition(DataType.HOME_PAGE, key, video("a")));
        assertEquals(1, mgr.findVideoPosition(DataType.HOME_PAGE, key, video("b")));
        assertEquals(2, mgr.findVideoPosition(DataType.LIVE_ROOM, key, video("c")));
        assertEquals(0, mgr.findVideoPosition(DataType.HOME_PAGE, key, video("a")));
        assertEquals(-1, mgr.findVideoPosition(DataType.HOME_PAGE, key, null));
        assertEquals("b", mgr.getVideoInfo(DataType.HOME_PAGE, key, 1).vid);
        // three video cards and the end marker
        assertEquals(4, mgr.getDataCount(key));

        mgr.removeVideoById(key, "a");
        assertEquals(3, mgr.getDataCount(key));
        assertEquals(0, mgr.findLiveVideoPosition(key, video("b")));
        assertEquals(1, mgr.findLiveVideoPosition(key, video("c")));
        assertEquals("b", mgr.getVideoInfo(DataType.LIVE_ROOM, key, 0).vid);
    }
}
