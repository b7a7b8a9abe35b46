/*
 * Shows one feature tag as an image with a description. On click, it opens the screen matching the
 * tag's type and posts a function-activity code. Each click is wrapped in an AspectJ join point,
 * and the finally block hands it to the click-tracking aspect even when onClick returns early.
 * Clicks are dropped when there is no tag, or when Commons.checkValue returns true for the stored
 * last click time.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.PlaygroundActivity;
import com.cmcm.homepage.bo.FeatureTagBo;
import com.cmcm.homepage.view.card.activity.GenderVideoListActivity;
import com.cmcm.homepage.view.card.activity.TalentVideoListActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.record.game.GameVideoListActivity;
import com.cmcm.user.QuizbizIconClickEvent;
import com.cmcm.user.VideoShortActivity;
import com.cmcm.user.global.view.GlobalListNewActivity;
import com.cmcm.view.FrescoImageWarpper;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FeatureTagItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Static description of the onClick execution. It is built once in the static block and used
     * to create a join point for each click.
     */
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;

    private Context context;

    public FrescoImageWarpper tagImage;

    public TextView tagDesc;

    /**
     * Assigned by the caller. While it is null, clicks do nothing.
     */
    public FeatureTagBo tagBo;
    /**
     * 上次点击时间
     */
    protected long lastClickTime;

    static {
        Factory factory = new Factory("FeatureTagItemView.java", FeatureTagItemView.class);
        // The signature strings describe public void onClick(View v) on this class, so the aspect
        // sees the join point as that method.
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.view.FeatureTagItemView", "android.view.View", "v", "", "void"),
                74);
    }

    public FeatureTagItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_feature_tag_item, this);
        tagImage = (FrescoImageWarpper) findViewById(R.id.tag_img);
        tagDesc = (TextView) findViewById(R.id.tag_desc);

        // The view listens to its own clicks, so a tap anywhere in the inflated layout reaches
        // onClick unless a child consumes it.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Created before the try so that the finally block can always pass it to the aspect.
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, v);
        try {
            if (v == null) {
                return;
            }

            if (tagBo == null) {
                return;
            }

            if (Commons.checkValue(lastClickTime)) {
                return;
            }

            // The time is stamped before dispatch, so the next click is checked against this one
            // even if launching fails.
            lastClickTime = System.currentTimeMillis();

            // Types 1 to 7 each open an activity and post their own code. Type 9 only posts a
            // QuizbizIconClickEvent and reports no code. Type 8 and any other value fall to
            // default and do nothing.
            switch (tagBo.type) {
                case 1:
                    VideoShortActivity.launchVideoShortFromPage(context);
                    PostALGDataUtil.postFunctionActive(16);
                    break;
                case 2:
                    GlobalListNewActivity.launchAtPageOne(context, System.currentTimeMillis());
                    PostALGDataUtil.postFunctionActive(143);
                    break;
                case 3:
                    // 游戏
                    GameVideoListActivity.startWithPage(context, 5, (byte) 1);
                    PostALGDataUtil.postFunctionActive(12);
                    break;
                case 4:
                    // 才艺
                    TalentVideoListActivity.startAtSecondPage(context);
                    PostALGDataUtil.postFunctionActive(13);
                    break;
                case 5:
                    // Types 5 and 6 open the same list activity; they differ only in the 25 or 26
                    // argument and the reported code.
                    GenderVideoListActivity.startWithLiveView(context, 25);
                    PostALGDataUtil.postFunctionActive(15);
                    break;
                case 6:
                    GenderVideoListActivity.startWithLiveView(context, 26);
                    PostALGDataUtil.postFunctionActive(14);
                    break;
                case 7:
                    PlaygroundActivity.startAtPageOne(context);
                    PostALGDataUtil.postFunctionActive(147);
                    break;
                case 9:
                    EventBus.getDefault().post(new QuizbizIconClickEvent());
                    break;
                default:
                    break;
            }
        } finally {
            // click tracking
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }
}
