/*
 * Shows a row of MAX_SCREENSHOT_NUM screenshot thumbnails under a SeekBar. Colored effect
 * rectangles and an optional reverse overlay are added over the row, and the SeekBar is raised
 * above them after each addition. setScreenShotList samples the given paths into screenShotPaths,
 * a list the nested ScreenShotAdapter shares by reference. It then sizes the row, the SeekBar and
 * its thumb from the screen width according to seekBarType. addSeparator turns a SoundEffectSec
 * into a rectangle, either computing its size and position from the thumb and durationMs or
 * reusing values stored in it earlier, so setSeekBarType and setDurationMs must be called before
 * the methods that read them.
 */
package com.cmcm.shortvideo.view.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.model.base.SoundEffectSec;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A {@link SeekBar} laid over a strip of screenshots, with colored sections for sound effects and an optional
 * reverse overlay.
 */
public class SoundEffectBar extends FrameLayout {

    private final static String CLASS_NAME = SoundEffectBar.class.getName();

    /**
     * Number of thumbnails the row holds after setScreenShotList; it is also the divisor that
     * gives each thumbnail's width.
     */
    private static final int MAX_SCREENSHOT_NUM = 10;

    //--定义各个image
    private SeekBar seekBar;
    private RecyclerView screenShotList;
    ImageView reverseView;

    private Context context;
    private ScreenShotAdapter screenShotAdapter;//截图列表适配器

    /**
     * Picks the layout branch in setScreenShotList; any value other than 1 or 2 leaves item width
     * and height at 0 and the thumb unchanged, so set it before that call.
     */
    private int seekBarType = 1;//1: seekBar用于视频录制, 2: seekBar用于动画相册提取封面图片
    /**
     * Full length of the bar in milliseconds; addSeparator divides by it to turn an effect's
     * duration into pixels.
     */
    private long durationMs = 10 * 1000;//10 secs

    /**
     * Holds one rectangle per addSeparator call, in the order they were added.
     */
    public List<ImageView> separatorViews = new ArrayList<>();// 分割点
    /**
     * This is the same list object the adapter reads, so refilling it and then notifying the
     * adapter is how the row's contents change; getScreenShotPaths hands out this live list.
     */
    private List<String> screenShotPaths = new ArrayList<>();//截图路径列表

    /**
     * Create a new instance of {@link SoundEffectBar}.
     *
     * @param context the context from which this {@link SoundEffectBar} is constructed from
     */
    public SoundEffectBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Create a new instance of {@link SoundEffectBar} with a specified set of attributes.
     *
     * @param context the context from which this {@link SoundEffectBar} is constructed from
     * @param attrs   the attributes specified by a user
     */
    public SoundEffectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SoundEffectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        //--初始化变量
        this.context = context;
        //--inflate layout
        LayoutInflater.from(this.context).inflate(R.layout.merge_sound_effect_bar, this);
        //--init properties
        setMinimumHeight(DimenUtils.dpToPx(50));
        //--get elements
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        screenShotList = (RecyclerView) findViewById(R.id.list_screenshots);
        //--init
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Horizontal, so the thumbnails sit side by side in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        screenShotList.setLayoutManager(layoutManager);
        // The adapter keeps this list reference rather than its own copy, which is what ties it to
        // setScreenShotList.
        screenShotAdapter = new ScreenShotAdapter(context, screenShotPaths);
        screenShotList.setAdapter(screenShotAdapter);
    }
    public void setDurationMs(long durationMs){
        // A zero duration is ignored so that the division in addSeparator keeps a non-zero
        // divisor; the previous value, or the 10 s default, stays in place.
        if (durationMs != 0)
            this.durationMs = durationMs;
    }

    /**
     * 添加分割线
     *
     */
    public final void addSeparators(final List<SoundEffectSec> soundEffectSecs) {
        // Replays sections whose width, height, leftMargin and bgColor were already filled in by
        // an earlier addSeparator call with computeLayout true; the thumb is not read here.
        for (SoundEffectSec soundEffectSec : soundEffectSecs) {
            addSeparator(soundEffectSec, false);
        }
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public RecyclerView getScreenShotList() {
        return screenShotList;
    }

    public void setScreenShotList(List<String> paths) {
        // A null or empty list returns early and leaves the current thumbnails and sizes as they
        // were.
        if(paths == null || paths.size() == 0)
            return;
        //--只分割出MAX_SCREENSHOT_NUM个屏幕截图
        this.screenShotPaths.clear();
        int numImg = paths.size();
        // Sampling step: thumbnail i shows path (int)(i / rate). With 4 paths the rate is 2.5 and
        // the ten picks are indices 0,0,0,1,1,2,2,2,3,3; with 20 paths the rate is 0.5 and every
        // second path is taken.
        float rate = MAX_SCREENSHOT_NUM / (float)numImg;
        String lastPath = null;
        for (int i = 0; i < MAX_SCREENSHOT_NUM; i++) {
            int index = (int)(i / rate);
            if (index < paths.size())
                lastPath = paths.get(index);
            this.screenShotPaths.add(lastPath);
        }
        //--配置screenShotList
        if(this.screenShotPaths != null) {
            int length = this.screenShotPaths.size();
            int itemHeight = 0;
            int itemWidth = 0;
            //--更新布局
            int width = (int) BloodEyeApplication.screenWidth;
            // This view must already have margin layout params from its parent; the available
            // width starts as the screen width minus those margins.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();
            width -= layoutParams.leftMargin;
            width -= layoutParams.rightMargin;
            // In cover mode the 10dp side padding is set first, so the two padding subtractions
            // below include it.
            if (seekBarType == 2) {//封面模式先设置内边距，再按内边距计算宽度
                this.setPaddingRelative(DimenUtils.dpToPx(10), 0, DimenUtils.dpToPx(10), 0);
            }
            width -= this.getPaddingStart();
            width -= this.getPaddingEnd();
            if (seekBarType == 2) {//seekBar用于动画相册提取封面图片
                // Cover mode: the row fills the padded width, each item gets one tenth of it with
                // a 3:4 width-to-height shape, and the SeekBar takes the same height so it lies
                // over the row.
                itemWidth = width/length;
                itemHeight = itemWidth * 4 / 3;
                //--调整截图列表
                FrameLayout.LayoutParams listLayoutParams = (FrameLayout.LayoutParams)screenShotList.getLayoutParams();
                listLayoutParams.height = itemHeight;
                screenShotList.setLayoutParams(listLayoutParams);
                //--调整进度条
                ViewGroup.LayoutParams seekBarLayoutParams = seekBar.getLayoutParams();
                seekBarLayoutParams.height = itemHeight;
                seekBar.setLayoutParams(seekBarLayoutParams);
            } else if (seekBarType == 1) {//seekBar用于视频录制，屏幕左右两侧各留出13点空位
                // Recording mode keeps 13dp free at each end. For example, at 1080 px width, no
                // margins or padding and 3 px per dp, each item is (1080 - 78) / 10 = 100 px wide
                // and 133 px high.
                itemWidth = (width - DimenUtils.dpToPx(26))/length;
                itemHeight = itemWidth * 4/3;
                //--调整截图列表
                FrameLayout.LayoutParams listLayoutParams = (FrameLayout.LayoutParams)screenShotList.getLayoutParams();
                listLayoutParams.height = itemHeight;
                // The list is narrowed by the two reserved gaps and shifted right by 13dp so it
                // sits between them.
                listLayoutParams.width = width - DimenUtils.dpToPx(26);
                listLayoutParams.setMargins(DimenUtils.dpToPx(13), 0, 0, 0);
                listLayoutParams.setMarginStart(DimenUtils.dpToPx(13));
                listLayoutParams.setMarginEnd(0);
                screenShotList.setLayoutParams(listLayoutParams);
                //--调整进度条
                ViewGroup.LayoutParams seekBarLayoutParams = seekBar.getLayoutParams();
                seekBarLayoutParams.height = itemHeight;
                // Here the SeekBar spans the whole screen width while the row is inset by 13dp per
                // side.
                seekBarLayoutParams.width = (int) BloodEyeApplication.screenWidth;
                seekBar.setLayoutParams(seekBarLayoutParams);
            }
            //--设置thumb的size
            Resources resources = this.getResources();
            Drawable thumb = null;
            if(seekBarType == 2) {
                thumb = resources.getDrawable(R.drawable.sound_thumb_cover);
                // The cast requires the thumb drawable to be a GradientDrawable; in cover mode the
                // thumb is sized to exactly one thumbnail.
                GradientDrawable sd = (GradientDrawable)thumb;
                sd.setSize(itemWidth, itemHeight);
                seekBar.setThumb(thumb);
            } else if (seekBarType == 1) {
                thumb = resources.getDrawable(R.drawable.sound_thumb_normal);
                GradientDrawable sd = (GradientDrawable)thumb;
                // In recording mode the thumb is a 7dp wide bar as tall as the row.
                sd.setSize(DimenUtils.dpToPx(7), itemHeight);
                seekBar.setThumb(thumb);
            }
            //--更新一下界面
            screenShotAdapter.itemWidth = itemWidth;
            screenShotAdapter.itemHeight = itemHeight;
            screenShotAdapter.notifyDataSetChanged();
        }
    }

    public List<String> getScreenShotPaths() {
        return this.screenShotPaths;
    }


    public void setSeekBarType(int type) {
        seekBarType = type;
    }
    /**
     * 设置seekBar上的倒序功能选框
     *
     * @param reverse
     */
    public void setReverse(boolean reverse) {
        int width = (int) BloodEyeApplication.screenWidth;
        // The overlay is created on first use and only toggled afterwards; turning reverse off
        // hides it with GONE instead of removing it.
        if(reverse) {
            if(reverseView == null) {
                reverseView = new ImageView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.width = width - DimenUtils.dpToPx(26);
                layoutParams.setMargins(DimenUtils.dpToPx(13), 0, 0, 0);//screenShotList 左右各侧预留13dp区域
                layoutParams.setMarginStart(DimenUtils.dpToPx(13));
                layoutParams.setMarginEnd(0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                reverseView.setLayoutParams(layoutParams);
                reverseView.setBackgroundColor(Color.parseColor("#BB5242FF"));
                addView(reverseView);
                // A newly added child is drawn above the SeekBar, so the SeekBar is raised again
                // to stay on top.
                seekBar.bringToFront();
            } else {
                reverseView.setVisibility(VISIBLE);
            }
        }  else  {
            if(reverseView != null && reverseView.getVisibility() == VISIBLE) {
                reverseView.setVisibility(GONE);
            }
        }
    }

    /**
     * 添加分屏线
     *
     * @param computeLayout 为true时根据当前thumb位置重新计算布局，否则使用soundEffectSec中已有的布局
     */
    public final void addSeparator(SoundEffectSec soundEffectSec, boolean computeLayout) {
        //--准备param
        if(computeLayout) {
            // Content width of this view; an effect's rectangle width is its share of durationMs.
            // For example, w = 1000 px, durationMs = 10000 and duration = 2500 give a 250 px
            // rectangle.
            int w = getWidth()
                    - getPaddingStart()
                    - getPaddingEnd();

            int width = (int) (soundEffectSec.duration * w / durationMs);
            // The height is taken from the row as currently laid out, so it is 0 if the row has
            // not been measured yet.
            int height = screenShotList.getHeight();
            int left = this.seekBar.getThumb().getBounds().left;
            int right = this.seekBar.getThumb().getBounds().right;
            this.seekBar.getPaddingStart();
            this.getPaddingStart();
            // The rectangle starts at the horizontal center of the thumb drawable's bounds, which
            // is where the thumb currently sits.
            int marginLeft = (left + right)/2;
            int color = getRandomColor();
            // The computed layout is written back into soundEffectSec so that addSeparators can
            // later rebuild the same rectangle without the thumb.
            soundEffectSec.width = width;
            soundEffectSec.height = height;
            soundEffectSec.leftMargin = marginLeft;
            soundEffectSec.bgColor = color;
        }
        //--create separator
        ImageView separatorView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = soundEffectSec.width;
        layoutParams.height = soundEffectSec.height;
        layoutParams.setMarginStart(soundEffectSec.leftMargin);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        separatorView.setLayoutParams(layoutParams);
        separatorView.setBackgroundColor(soundEffectSec.bgColor);
        addView(separatorView);
        // Each addition is drawn above the SeekBar, so the SeekBar is raised again after every
        // rectangle.
        seekBar.bringToFront();
        //--add to cache
        separatorViews.add(separatorView);
    }

    //--获取seek的进度百分比
    public float getPercentage() {
        // Fraction of the SeekBar's range, e.g. progress 30 of max 100 gives 0.3; this is float
        // division, so a max of 0 gives NaN or infinity rather than an exception.
        return (float) seekBar.getProgress() / seekBar.getMax() ;
    }
    
    /**
     * Builds an ARGB string with a fixed 7E alpha and three random channels, each 0 to 255 written
     * as two upper-case hex digits (10 becomes "0A"); if parsing throws, the fixed fallback color
     * is returned.
     */
    private int getRandomColor() {
        Random random = new Random();
        String strRand1 = Integer.toHexString(random.nextInt(256)).toUpperCase();
        strRand1 = strRand1.length() == 1 ? "0" + strRand1 : strRand1;
        String strRand2 = Integer.toHexString(random.nextInt(256)).toUpperCase();
        strRand2 = strRand2.length() == 1 ? "0" + strRand2 : strRand2;
        String strRand3 = Integer.toHexString(random.nextInt(256)).toUpperCase();
        strRand3 = strRand3.length() == 1 ? "0" + strRand3 : strRand3;

        String strColor = "#7E" + strRand1 + strRand2 + strRand3;//透明度：约50%
        int randColor = 0x7EFE3F8A;
        try {
            randColor = Color.parseColor(strColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return randColor;
    }

    /**
     * Binds each sampled screenshot path to an item whose size is set from itemWidth and
     * itemHeight.
     */
    static final class ScreenShotAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<String> paths = new ArrayList<>();
        int itemWidth;//item 宽
        int itemHeight;//item高

        public ScreenShotAdapter(Context context, List<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the thumbnail's size comes only from the values the
            // view holder sets.
            View view = LayoutInflater.from(context).inflate(R.layout.item_screenshot, null);
            ScreenShotViewHolder vh = new ScreenShotViewHolder(view);
            return vh;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
            ScreenShotViewHolder holder = (ScreenShotViewHolder) viewHolder;
            String path = paths.get(i);
            // Plain file paths are turned into file:// URIs for the image loader; an entry that is
            // null would throw here.
            if(!path.startsWith("file:/")) {
                path = "file://" + path;
            }
            holder.thumbView.displayImage(path, R.drawable.default_bmp);
        }

        @Override
        public final int getItemCount() {
            // Zero until setScreenShotList fills the shared list, then MAX_SCREENSHOT_NUM.
            return this.paths.size();
        }

        final class ScreenShotViewHolder extends RecyclerView.ViewHolder {
            LowMemImageView thumbView;
            public ScreenShotViewHolder(View view) {
                super(view);
                thumbView = (LowMemImageView) view.findViewById(R.id.img_screenshot);
                // 根据算出的每个item的宽度设置
                final ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                thumbView.setLayoutParams(layoutParams);
            }
        }
    }

}
