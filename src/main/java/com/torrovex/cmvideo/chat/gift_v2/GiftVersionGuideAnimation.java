/*
 * Plays a two-stage guide for the gift panel as a chain of seven view animations. The caller
 * starts it with startGiftAnim. Each time any of the animations ends, onAnimationEnd reveals the
 * next view and starts its animation. All seven animations share this one listener and the step
 * counter, so the order depends on each end callback arriving once and in turn. The constructor
 * also sizes the guide gift view to one gift cell from GiftUtils.getGiftSize and indents the first
 * arrow by two thirds of that cell's width.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

/**
 * 新版礼物的引导动画
 */
public class GiftVersionGuideAnimation implements Animation.AnimationListener {

    private View guide1Gift;//选择礼物
    public Animation guide1FadeAnim;
    private View guide1Arrow;
    public Animation guide1ArrowAnim;
    private View guide1Text;
    public Animation guide1TextAnim;

    private View guide2GradeBtn;
    public Animation guide2BtnAnim;
    private View guide2GradePopup;
    public Animation guide2PopupAnim;
    private View guide2Arrow;
    public Animation guide2ArrowAnim;
    private View guide2Text;
    public Animation guide2TextAnim;

    //显示阶段，每个动画执行完毕，step会+1
    private int step = 1;

    /**
     * guide1Arrow and guide1Gift must be found and must carry LinearLayout.LayoutParams, or the
     * lookups and casts at the end of the constructor fail.
     */
    public GiftVersionGuideAnimation(View guideView) {
        //guide_1 和 guide_2 分别对应引导的两个阶段
        guide1Text = guideView.findViewById(R.id.guide_1_tv);
        guide1Arrow = guideView.findViewById(R.id.guide_1_arrow);
        guide1Gift = guideView.findViewById(R.id.guide_1_gift);

        guide2Text = guideView.findViewById(R.id.guide_2_tv);
        guide2Arrow = guideView.findViewById(R.id.guide_2_arrow);
        guide2GradePopup = guideView.findViewById(R.id.guide_2_grade_popup);
        guide2GradeBtn = guideView.findViewById(R.id.guide_2_grade_btn);

        guide1FadeAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.gift_guide_alpha);
        guide1ArrowAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.gift_guide_arrow);
        guide1TextAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.gift_guide_text);
        guide1FadeAnim.setAnimationListener(this);
        guide1ArrowAnim.setAnimationListener(this);
        guide1TextAnim.setAnimationListener(this);

        // These load the same alpha resource as guide1FadeAnim but are separate instances, so each
        // keeps its own running state and can signal the listener in turn.
        guide2BtnAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.gift_guide_alpha);
        guide2PopupAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.gift_guide_alpha);
        guide2ArrowAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.gift_guide_arrow);
        guide2TextAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.gift_guide_text);
        guide2BtnAnim.setAnimationListener(this);
        guide2PopupAnim.setAnimationListener(this);
        guide2ArrowAnim.setAnimationListener(this);
        guide2TextAnim.setAnimationListener(this);


        int[] giftSize = GiftUtils.getGiftSize();

        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) guide1Arrow.getLayoutParams();
        // Example: a 270 px cell gives a 180 px start margin.
        arrowParams.setMarginStart(giftSize[0] * 2 / 3);


        LinearLayout.LayoutParams giftParams = (LinearLayout.LayoutParams) guide1Gift.getLayoutParams();
        giftParams.width = giftSize[0];
        giftParams.height = giftSize[1];
    }

    /**
     * Only the first animation starts here; the other six follow from onAnimationEnd. step is
     * never reset, so after a full run a second call shows only the fading gift.
     */
    public final void startGiftAnim() {
        guide1Gift.setVisibility(View.VISIBLE);
        guide1Gift.setAnimation(guide1FadeAnim);
        guide1FadeAnim.start();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // After the seventh animation ends, step 7 falls through to default and becomes 8. Any
        // later end callback returns here without starting anything.
        if (step > 7) {
            return;
        }
        switch (step) {
            case 1:
                guide1Arrow.setVisibility(View.VISIBLE);
                guide1Arrow.setAnimation(guide1ArrowAnim);
                guide1ArrowAnim.start();
                break;
            case 2:
                guide1Text.setVisibility(View.VISIBLE);
                guide1Text.setAnimation(guide1TextAnim);
                guide1TextAnim.start();
                break;
            case 3:
                guide2GradeBtn.setVisibility(View.VISIBLE);
                guide2GradeBtn.setAnimation(guide2BtnAnim);
                guide2BtnAnim.start();
                break;
            case 4:
                guide2GradePopup.setVisibility(View.VISIBLE);
                guide2GradePopup.setAnimation(guide2PopupAnim);
                guide2PopupAnim.start();
                break;
            case 5:
                guide2Arrow.setVisibility(View.VISIBLE);
                guide2Arrow.setAnimation(guide2ArrowAnim);
                guide2ArrowAnim.start();
                break;
            case 6:
                guide2Text.setVisibility(View.VISIBLE);
                guide2Text.setAnimation(guide2TextAnim);
                guide2TextAnim.start();
                break;
            default:
                break;
        }
        step++;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
