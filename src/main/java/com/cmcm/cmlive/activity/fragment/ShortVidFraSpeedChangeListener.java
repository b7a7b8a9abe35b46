package com.cmcm.cmlive.activity.fragment;

import android.widget.RadioGroup;

import com.ralviria.recordlib.service.model.base.SectionConfig;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.RadioGroupOnCheckedChangeAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Speed selector: each radio id maps to one RecRate, pushed to both the helper and the record
 * client so they agree, and to a speedLevel from 1 (slower) to 5 (faster).
 */
class ShortVidFraSpeedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private static final JoinPoint.StaticPart onCheckedChangedStaticPart;

    final ShortVidFra fragment;

    static {
        Factory factory = new Factory("ShortVidFra.java", ShortVidFraSpeedChangeListener.class);
        onCheckedChangedStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCheckedChanged",
                "com.cmcm.cmlive.activity.fragment.ShortVidFra$5",
                "android.widget.RadioGroup:int", "group:checkedId", "", "void"), 410);
    }

    ShortVidFraSpeedChangeListener(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        try {
            // The join point is built before the switch so the finally block can hand it to the
            // tracking aspect on every exit path.
            JoinPoint point = Factory.makeJP(onCheckedChangedStaticPart, this, this, radioGroup,
                    Conversions.intObject(checkedId));
            try {
                switch (checkedId) {
                    case R.id.rb_slower:
                        this.fragment.mediaRecHelper.setVideoSpeed(SectionConfig.RecRate.LOW_SPEED);
                        this.fragment.recordClient.setShortSpeed(SectionConfig.RecRate.LOW_SPEED.speed);
                        this.fragment.speedLevel = 1;
                        ShortVidFra.reportClick(307);
                        return;
                    case R.id.rb_slow:
                        this.fragment.mediaRecHelper.setVideoSpeed(SectionConfig.RecRate.HALF_SPEED);
                        this.fragment.recordClient.setShortSpeed(SectionConfig.RecRate.HALF_SPEED.speed);
                        this.fragment.speedLevel = 2;
                        ShortVidFra.reportClick(308);
                        return;
                    case R.id.rb_standard:
                        this.fragment.mediaRecHelper.setVideoSpeed(SectionConfig.RecRate.NORMAL_SPEED);
                        this.fragment.recordClient.setShortSpeed(SectionConfig.RecRate.NORMAL_SPEED.speed);
                        this.fragment.speedLevel = 3;
                        ShortVidFra.reportClick(309);
                        return;
                    case R.id.rb_fast:
                        this.fragment.mediaRecHelper.setVideoSpeed(SectionConfig.RecRate.DOUBLE_SPEED);
                        this.fragment.recordClient.setShortSpeed(SectionConfig.RecRate.DOUBLE_SPEED.speed);
                        this.fragment.speedLevel = 4;
                        ShortVidFra.reportClick(310);
                        return;
                    case R.id.rb_faster:
                        this.fragment.mediaRecHelper.setVideoSpeed(SectionConfig.RecRate.THREE_SPEED);
                        this.fragment.recordClient.setShortSpeed(SectionConfig.RecRate.THREE_SPEED.speed);
                        this.fragment.speedLevel = 5;
                        ShortVidFra.reportClick(311);
                        return;
                    // Unknown ids leave speed and speedLevel unchanged but are still tracked by
                    // the finally block.
                    default:
                        return;
                }
            } finally {
                // Tracking advice runs after the handler body, also when it fails
                RadioGroupOnCheckedChangeAspectj.aspectOf().onCheckedChangedAOP(point);
            }
        } catch (Throwable throwable) {
            // Any throwable from the body or the aspect propagates as is rather than wrapped.
            throw rethrowUnchecked(throwable);
        }
    }

    // Passes on exceptions declared by the tracking aspect without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
