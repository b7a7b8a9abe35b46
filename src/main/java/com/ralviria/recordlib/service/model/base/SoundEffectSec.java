/*
 * Plain data record for one sound effect section: timing, audio path, a value, layout and colour,
 * with a field-by-field copy.
 */
package com.ralviria.recordlib.service.model.base;

public class SoundEffectSec {
    public long startTsMs;
    public long duration;
    public String wavLocalPath = "";
    public float percentage;//数值
    public boolean isGlobalBgm;//是否是全局背景音乐
    public int width;
    public int height;
    public int leftMargin;
    public int bgColor;//背景色

    /**
     * The path String is shared, but strings are immutable, so the two objects stay independent.
     */
    public SoundEffectSec copy() {
        SoundEffectSec sec = new SoundEffectSec();
        sec.isGlobalBgm = this.isGlobalBgm;
        sec.startTsMs = this.startTsMs;
        sec.duration = this.duration;
        sec.wavLocalPath = this.wavLocalPath;
        sec.percentage = this.percentage;
        sec.width = this.width;
        sec.height = this.height;
        sec.leftMargin = this.leftMargin;
        sec.bgColor  =this.bgColor;
        return sec;
    }

}
