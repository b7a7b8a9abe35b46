package com.cmcm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.airbnb.lottie.LottieComposition;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.VideoDownloader;
import com.live.royal.host.AppHost;
import com.ralviria.recordlib.service.glrecoder.CameraFilterTools;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.AppServer;

/** The assets the jobs open, and the background work of the start: the cloud config and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class StartAssetsTest {

    @Test
    public void theCameraFiltersReadEachToneCurveTheyName() {
        new CameraFilterTools(720, 1280);
        // A missing curve is logged by GLToneCurveUtils, one the parser can't read by the filter.
        assertTrue(ShadowLog.getLogsForTag("GLToneCurveUtils").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GPUImageToneCurveFilter").isEmpty());
    }

    @Test
    public void theTriviaAnimationsUnpackFromTheAssetsAndLoadAsLottie() throws Exception {
        for (String name : new String[]{"trivia_begin_json.json", "trivia_success.json", "no_winner.json"}) {
            VideoDownloader.getInstance().startDownload(name);
            InputStream stream = VideoDownloader.openCachedStream(name);
            assertNotNull(name, stream);
            AtomicReference<LottieComposition> loaded = new AtomicReference<>();
            LottieComposition.Factory.fromInputStream(stream, loaded::set);
            for (int i = 0; i < 100 && loaded.get() == null; i++) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(name, loaded.get());
            assertEquals(1, loaded.get().getLayers().size());
        }
    }

    @Test
    public void theCloudConfigOfTheServerIsReadAtStart() {
        SignInSteps.device();
        SignInSteps.startAndAgree();
        assertEquals(3, CloudConfigDefine.getInboxLevel());
        // The next start, with the agreement given, fetches the server's config.
        AppHost.start();
        for (int i = 0; i < 20 && CloudConfigDefine.getInboxLevel() == 3; i++) {
            AppHost.settle();
        }
        assertEquals(1, CloudConfigDefine.getInboxLevel());
    }

    /** The reports of the path the server stand-in kept, waiting up to 30 s of app time (under load they come late). */
    public static int reports(String path) throws Exception {
        int count = 0;
        for (int wait = 0; wait < 30 && count == 0; wait++) {
            AppHost.settle();
            JSONArray all = AppServer.get().state().list("reports");
            for (int i = 0; i < all.length(); i++) {
                count += all.getJSONObject(i).getString("path").equals(path) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void aCrashIsReportedToTheServer() throws Exception {
        AppHost.start();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        assertEquals(1, reports("/api/index"));
        assertEquals(1, reports("/dump/publicnet/querydumpkey.php"));
    }
}
