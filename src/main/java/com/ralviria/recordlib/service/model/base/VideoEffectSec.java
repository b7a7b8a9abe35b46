/*
 * Data record for a video effect section: start time, duration and effect type, which defaults to
 * NONE.
 */
package com.ralviria.recordlib.service.model.base;

public class VideoEffectSec {
    public long startTsMs;
    public long duration;
    public EffectType videoEffectEnum = EffectType.NONE;//特效类型

    enum EffectType{
        NONE,
        REPEAT,//重复
        SLOW,//慢动作
        REVERSE,//倒放
    }
}
