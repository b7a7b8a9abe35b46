/*
 * Sets a render bean's alpha from keyframes in a shared AnimationConfig. apply turns elapsed
 * milliseconds into seconds since the bean's alpha start time and wraps that by duration when
 * looping. It then either interpolates linearly between the keyframes around the progress or, when
 * stepped, jumps to the next keyframe's value, and scales the result by the bean's scale factor.
 * Keyframe fractions are spread evenly when the config has none.
 */
package com.cmcm.game.animation.modifier;

import android.view.animation.LinearInterpolator;

import com.cmcm.game.animation.AnimationConfig;
import com.cmcm.game.animation.renderer.BaseRenderBean;

import java.util.ArrayList;
import java.util.List;

public class AlphaModifier implements BaseModifier {

    private AnimationConfig config;

    public AlphaModifier(AnimationConfig config) {
        this.config = config;
    }

    @Override
    public final void apply(BaseRenderBean renderBean, long elapsedTimeMillis) {
        // Skips when there are no values, before the bean's alpha start time, after its end time
        // unless looping, or when the duration is zero or negative.
        if (this.config == null // 没有动画配置，跳过
                || this.config.values == null || this.config.values.size() == 0
                || (!this.config.loop && (elapsedTimeMillis > renderBean.getAlphaEndTime())) // 完全结束
                || (elapsedTimeMillis < renderBean.getAlphaStartTime())// 未开始
                ||this.config.duration<=0) {
            // 关键帧未初始化，跳过
            return;
        }

        float tweenDuration = this.config.duration;
        float tweenProgress = 0;
        List<Float> tweenValues = this.config.values;
        if (this.config.keyFractions == null || this.config.keyFractions.size() == 0) {
            // This writes the generated fractions back into the shared config, so later calls
            // reuse them. With values of size 3 the fractions are 0, 0.5 and 1; with size 1 the
            // single fraction is 0.
            this.config.keyFractions = new ArrayList<Float>();
            for(int i=0;i<this.config.values.size();i++){
                this.config.keyFractions.add(this.config.values.size() > 1 ? 1.0f*i/(this.config.values.size()-1) : 0f);
            }
        }

        // Example: start 1000 and elapsed 3500 give 2.5 s. With duration 2 and loop on, that wraps
        // to 0.5; with loop off it stays 2.5. A progress exactly equal to the duration is not
        // wrapped.
        float curProgress = ((float) elapsedTimeMillis - renderBean.getAlphaStartTime()) / 1000;
        float f = curProgress;
        if (f > tweenDuration && this.config.loop) {
            f %= tweenDuration;
        }
        tweenProgress = f;

        if(!this.config.stepped){
            // 线性计算
            int i=0;
            // 未找到更大的关键帧时以首帧为起点
            int baseIndex=0;
            float f1Frame=0,f2Frame=0;
            float f1Value=0,f2Value=0;
            float value=0,delta=0;
            // These first-to-last keyframe defaults remain when no keyframe lies at or after the
            // progress.
            f1Frame =  this.config.keyFractions.get(0)*tweenDuration;
            f2Frame = this.config.keyFractions.get(this.config.keyFractions.size()-1)*tweenDuration;
            f1Value = tweenValues.get(0);
            f2Value = tweenValues.get(tweenValues.size()-1);
            for(i=0;i<this.config.keyFractions.size();i++){
                Float fraction =   this.config.keyFractions.get(i);
                float keyProgress = fraction*tweenDuration;
                // The first keyframe at or after the progress ends the segment. When that is index
                // 0, both ends coincide and the check below returns without setting alpha, e.g. at
                // progress 0 with a first fraction of 0.
                if(keyProgress>=tweenProgress){
                    if(i==0){
                        f1Frame = this.config.keyFractions.get(i)*tweenDuration;
                        f1Value = tweenValues.get(i);
                        f2Frame = f1Frame;
                        f2Value = f1Value;
                    }else{
                        f1Frame = this.config.keyFractions.get(i-1)*tweenDuration;
                        f1Value = tweenValues.get(i-1);
                        f2Frame = this.config.keyFractions.get(i)*tweenDuration;
                        f2Value = tweenValues.get(i);
                    }
                    // This equals i-1 for any i of 1 or more, so the base value is the segment's
                    // start value f1Value.
                    baseIndex = i>1?i-1:0;
                    break;
                }
            }
            delta = (f2Value-f1Value);
            if (f2Frame == f1Frame) {
                return;
            }
            // Example: values 0 and 1, fractions 0 and 1, duration 2, progress 0.5 give segment
            // 0..2, tFrame 0.25 and value 0.25 before scaling. LinearInterpolator returns its
            // input unchanged.
            float tFrame = 1.0f * (tweenProgress-f1Frame) / (f2Frame - f1Frame);
            LinearInterpolator interpolator = new LinearInterpolator();
            tFrame = interpolator.getInterpolation(tFrame);
            value = tweenValues.get(baseIndex)+delta * tFrame;
            float finValue = (value*renderBean.getScaleFactor());
            renderBean.setAlpha(finValue);
            return;
        }
        else{

            // 阶梯计算,取第一个未到达的关键帧的值跳帧
            for (int i=0; i<this.config.keyFractions.size(); i++) {
                Float fraction =  this.config.keyFractions.get(i);
                // The test is strictly greater, so a keyframe exactly at the progress is passed
                // over, and once progress reaches the last keyframe nothing is set.
                if(fraction*tweenDuration>tweenProgress){
                    float value = tweenValues.get(i);
                    // The int cast truncates: 0.5 times a scale factor of 3 gives 1.5, which
                    // becomes 1.
                    float tmpAlpha = (int) (value*renderBean.getScaleFactor());
                    renderBean.setAlpha(tmpAlpha);
                    return;
                }
            }
        }

    }

}
