/*
 * Sets a render bean's display height from keyframed scale values in a shared AnimationConfig. It
 * follows the same steps as AlphaModifier but uses the bean's scale start and end times. Progress
 * in seconds selects either a linearly interpolated value between surrounding keyframes or, when
 * stepped, the next keyframe's value. The height becomes that value times the bean's target
 * height.
 */
package com.cmcm.game.animation.modifier;

import android.view.animation.LinearInterpolator;

import com.cmcm.game.animation.AnimationConfig;
import com.cmcm.game.animation.renderer.BaseRenderBean;

import java.util.ArrayList;
import java.util.List;

public class ScaleModifier implements BaseModifier {

    private AnimationConfig config;

    public ScaleModifier(AnimationConfig config) {
        this.config = config;
    }

    @Override
    public final void apply(BaseRenderBean renderBean, long elapsedTimeMillis) {
        // Skips when there are no values, before the scale start time, after the scale end time
        // unless looping, or when the duration is zero or negative.
        if (this.config == null // 没有动画配置，跳过
                || this.config.values == null || this.config.values.size() == 0
                || (!this.config.loop && (elapsedTimeMillis > renderBean.getScaleEndTime())) // 完全结束
                || (elapsedTimeMillis < renderBean.getScaleStartTime())// 未开始
                ||this.config.duration<=0) {
            // 关键帧未初始化，跳过
            return;
        }

        float tweenDuration = this.config.duration;
        float tweenProgress = 0;
        List<Float> tweenValues = this.config.values;
        // Missing fractions are spread evenly and stored back into the shared config, so later
        // calls reuse them: 3 values give 0, 0.5 and 1, and a single value gives 0.
        if (this.config.keyFractions == null || this.config.keyFractions.size() == 0) {
            this.config.keyFractions = new ArrayList<>();
            for(int i=0;i<this.config.values.size();i++){
                this.config.keyFractions.add(this.config.values.size() > 1 ? 1.0f*i/(this.config.values.size()-1) : 0f);
            }
        }

        // Example: scale start 0 and elapsed 2500 give 2.5 s. With duration 1 and loop on, that
        // wraps to 0.5.
        float curProgress = ((float) elapsedTimeMillis - renderBean.getScaleStartTime()) / 1000;
        float f = curProgress;
        if (f > tweenDuration && this.config.loop) {
            f %= tweenDuration;
        }
        tweenProgress = f;

        if(!this.config.stepped){
            // 线性计算
            int i;
            // 未找到更大的关键帧时以首帧为起点
            int baseIndex = 0;
            float f1Frame ;
            float f2Frame;
            float f1Value;
            float f2Value;
            float value = 0;
            float delta;
            f1Frame =  this.config.keyFractions.get(0)*tweenDuration;
            f2Frame = this.config.keyFractions.get(this.config.keyFractions.size()-1)*tweenDuration;
            f1Value = tweenValues.get(0);
            f2Value = tweenValues.get(tweenValues.size()-1);
            for(i=0;i<this.config.keyFractions.size();i++){
                Float fraction =   this.config.keyFractions.get(i);
                float keyProgress = fraction*tweenDuration;
                // Picks the first keyframe at or after the progress. At index 0 both ends match,
                // and the method returns below without touching the height.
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
                    baseIndex = i>1?i-1:0;
                    break;
                }
            }
            delta = (f2Value - f1Value);
            if (f2Frame == f1Frame) {
                return;
            }
            // Example: values 1 and 1.5, fractions 0 and 1, duration 1, progress 0.25 give tFrame
            // 0.25 and value 1.125, so the height is 1.125 times the target height.
            float tFrame = 1.0f * (tweenProgress - f1Frame) / Math.abs(f2Frame - f1Frame);
            LinearInterpolator interpolator = new LinearInterpolator();
            tFrame = interpolator.getInterpolation(tFrame);
            value = tweenValues.get(baseIndex) + delta * tFrame;
            renderBean.setDisplayHeight((value * renderBean.getTargetHeight()));
        }
        else{

            //步长计算
            for (int i=0; i<this.config.keyFractions.size(); i++) {
                Float fraction =  this.config.keyFractions.get(i);
                // Takes the first strictly later keyframe. Unlike the alpha path, the value is not
                // truncated, and past the last keyframe the height is left as it was.
                if(fraction*tweenDuration>tweenProgress){
                    float value = tweenValues.get(i);
                    renderBean.setDisplayHeight((value * renderBean.getTargetHeight()));
                    return;
                }
            }
        }

    }

}
