/*
 * Hosts a short-video screen. Two static launchers build an intent with a page-from code. onCreate
 * wires a record button, a back arrow and the title bar, then attaches one list fragment.
 * loadPageFrom runs on create and on each new intent, and the resulting pageFrom decides in
 * onBackPressed whether a video list screen opens before this one finishes. Activity results are
 * passed on to the fragment.
 */
package com.cmcm.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.live.royal.R;

public class VideoShortActivity extends BaseActivity {

    private ImageView recordButton;

    private VideoShortFra videoShortFragment;

    /**
     * Does nothing for a null context; otherwise the caller's page code goes into
     * createIntentWithPageFrom.
     */
    public static void launchVideoShort(Context context, byte pageFrom) {
        if (context == null) return;
        Intent intent = createIntentWithPageFrom(context, VideoShortActivity.class, pageFrom);
        context.startActivity(intent);
    }

    /**
     * Always uses page code 6 and adds lm_view_start_page as 1. With code 6, onBackPressed does
     * not open the video list, since only codes 5 and 2 do.
     */
    public static void launchVideoShortFromPage(Context activity) {
        if (activity == null) return;
        Intent intent = createIntentWithPageFrom(activity, VideoShortActivity.class, (byte) 6);
        intent.putExtra("lm_view_start_page", (byte) 1);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_short_2);
        loadPageFrom();
        recordButton = (ImageView) findViewById(R.id.video_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortVideoRecorderActivity.launchRecorderWithFrom(VideoShortActivity.this, 1, 2, null);
                BaseTracer baseTracer = new BaseTracerImpl("kewl_videolist_action");
                baseTracer.set("action", 2);
                baseTracer.report();
                PostALGDataUtil.postFunctionActive(3101);
                SensorsTracerUtils.trackAccountReport((short) 2, (byte) 32, (byte) 11, "", (byte) 0, "");
            }
        });
        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.home_tab_title_short_video);
        TextView titleLeft = (TextView) findViewById(R.id.title_left);
        titleLeft.setVisibility(View.GONE);
        TextView titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setVisibility(View.GONE);

        // Looks up the fragment by tag first, so after recreation the one restored by the fragment
        // manager is reused instead of a second one being added. commitAllowingStateLoss lets the
        // add go through even after state has been saved.
        videoShortFragment = (VideoShortFra) getSupportFragmentManager().findFragmentByTag("mVideoShortFra");
        if (videoShortFragment == null) {
            videoShortFragment = new VideoShortFra();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.content, videoShortFragment, "mVideoShortFra").commitAllowingStateLoss();
        }
        SensorsTracerUtils.trackAccountReport((short) 1, (byte) 32, (byte) 11, "", (byte) 0, "");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces what getIntent returns, so later reads see this launch rather than
        // the first one.
        setIntent(intent);
        loadPageFrom();
    }

    @Override
    public void onBackPressed() {
        // For codes 5 and 2, the video list opens with source 4 before this screen finishes. In
        // every case, action 1 is logged after super.onBackPressed.
        if (pageFrom == 5 || pageFrom == 2) {
            VideoListActivity.openWithSource(this, 4);
        }
        super.onBackPressed();
        BaseTracer baseTracer = new BaseTracerImpl("kewl_videolist_action");
        baseTracer.set("action", 1);
        baseTracer.report();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearFrescoMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result so the fragment sees results of activities it started.
        if (videoShortFragment != null) {
            videoShortFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
