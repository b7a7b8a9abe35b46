/*
 * Shows the detail page for one level right. start() packs the level, right id and got flag into
 * the intent, and loadPageFrom reads them back in onCreate. The right id then picks the title,
 * requirement, description texts, optional images and contact line. Description strings come from
 * two parallel ten-entry arrays, where -1 means no text. The got flag switches between the got
 * panel and a button that opens a random live room from the home page cache or, failing that, the
 * go-live screen.
 */
package com.cmcm.user.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.LevelActivity;

import java.util.ArrayList;
import java.util.Random;

public class LevelRightDetailActivity extends BaseActivity implements View.OnClickListener {
    private int levelValue = 0;
    private int rightId = 0;
    private boolean isGot = false;

    private ImageView imgLeft;
    private TextView titleLeft;
    private TextView detailTitle;
    private TextView detailTip;
    private TextView detailName;
    private TextView detailDesMore;
    private ViewGroup detailImageLayout;
    private ImageView detailImageBg;
    private ImageView detailImageIcon;
    private TextView detailTel;
    private ViewGroup levelRaiseLayout;
    private TextView levelRaiseText;
    private ViewGroup detailGotLayout;

    /**
     * Indexed by rightId together with moreDescResIds, so both must keep the same order and
     * length; -1 marks a right with no text of this kind.
     */
    private int[] descResIds = new int[] {
            R.string.level_right_lv1_01_des,
            -1,

            R.string.level_right_lv4_02_des,
            R.string.level_right_lv5_02_des,

            R.string.level_right_lv30_01_des,
            R.string.level_right_lv30_02_des,

            R.string.level_right_lv80_01_des,
            R.string.level_right_lv80_02_des,

            R.string.level_right_lv100_01_des,
            R.string.level_right_lv100_02_des,
    };

    private int[] moreDescResIds = new int[] {
            R.string.level_right_lv1_01_des_more,
            R.string.level_right_lv3_01_des,

            R.string.level_right_lv4_02_des_more,
            -1,

            -1,
            -1,

            R.string.level_right_lv80_01_des_more,
            -1,

            R.string.level_right_lv100_01_des_more,
            -1,
    };

    /**
     * Both image arrays are empty as declared, so the bgResIds length check in onCreate fails for
     * every rightId and the image area is hidden.
     */
    private int[] bgResIds = new int[0];

    private int[] iconResIds = new int[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level_detail);

        imgLeft = (ImageView)findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        titleLeft = (TextView)findViewById(R.id.title_left);
        detailTitle = (TextView)findViewById(R.id.detail_title);
        detailTip = (TextView)findViewById(R.id.detail_tip);
        detailName = (TextView)findViewById(R.id.detail_name);
        detailDesMore = (TextView)findViewById(R.id.detail_desmore);
        detailImageLayout = (ViewGroup)findViewById(R.id.detail_image_layout);
        detailImageBg = (ImageView)findViewById(R.id.detail_image_bg);
        detailImageIcon = (ImageView)findViewById(R.id.detail_image_icon);
        detailTel = (TextView)findViewById(R.id.detail_tel);
        detailGotLayout = (ViewGroup)findViewById(R.id.detail_got_layout);

        levelRaiseLayout = (ViewGroup) findViewById(R.id.level_raise_layout);
        levelRaiseText = (TextView) findViewById(R.id.levelRaise);
        levelRaiseText.setOnClickListener(this);

        // Must run before the lines below, which index arrays with rightId; with no extras rightId
        // stays 0, and a value outside 0..9 throws at the ten-entry description arrays if not
        // earlier.
        loadPageFrom();

        titleLeft.setText(LevelActivity.levelNameIds[rightId]);
        detailTip.setText(getString(R.string.level_right_got, "" + LevelActivity.levelRequirements[rightId]));
        detailName.setText(LevelActivity.levelNameIds[rightId]);
        if (moreDescResIds[rightId] == -1 && descResIds[rightId] == -1) {
            detailDesMore.setVisibility(View.GONE);
        } else {
            detailDesMore.setVisibility(View.VISIBLE);

            // Worked cases: rightId 0 has both strings and shows desc, newline, more; rightId 1
            // shows only the more text; rightId 4 shows its desc followed by a trailing newline.
            StringBuilder descBuilder = new StringBuilder();
            if (descResIds[rightId] != -1) {
                descBuilder.append(getString(descResIds[rightId]));
                descBuilder.append("\n");
            }
            if (moreDescResIds[rightId] != -1) {
                descBuilder.append(getString(moreDescResIds[rightId]));
            }

            detailDesMore.setText(descBuilder.toString());
        }

        // Image resources may be missing for a right; hide the image area then
        if (rightId < bgResIds.length && bgResIds[rightId] != -1) {
            detailImageLayout.setVisibility(View.VISIBLE);

            BitmapFactory.Options option = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating the bitmap.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(this.getResources(), bgResIds[rightId], option);
            int bgWidth = option.outWidth;
            // Scales every image so the background spans the screen width minus 20dp: with a width
            // of 1080, dpToPx(20) of 60 and a 510-wide background, ratio is 1020 / 510 = 2.0;
            // multiplying by 1.0f keeps the division in float.
            float ratio = (DimenUtils.getScreenWidth() - DimenUtils.dpToPx(20.0F)) / (bgWidth * 1.0f);

            // Cases decide whether the icon shows and where it sits; ids with a background but no
            // case here, such as 6, 8 and 9, fall to default and hide the area, and cases that set
            // the icon also need an iconResIds entry at the same index.
            switch (rightId) {
                case 0:
                case 1: {
                    detailImageIcon.setVisibility(View.VISIBLE);
                    detailImageBg.setVisibility(View.VISIBLE);
                    detailImageIcon.setImageResource(iconResIds[rightId]);
                    detailImageBg.setImageResource(bgResIds[rightId]);
                    setImageLayout(detailImageIcon, iconResIds[rightId], ratio, 0, 0);
                    setImageLayout(detailImageBg, bgResIds[rightId], ratio, 0, 0);
                }
                break;

                case 2:
                case 4: {
                    detailImageIcon.setVisibility(View.VISIBLE);
                    detailImageBg.setVisibility(View.VISIBLE);
                    detailImageIcon.setImageResource(iconResIds[rightId]);
                    detailImageBg.setImageResource(bgResIds[rightId]);
                    setImageLayout(detailImageIcon, iconResIds[rightId], ratio, 0, DimenUtils.dpToPx(25.0F));
                    setImageLayout(detailImageBg, bgResIds[rightId], ratio, 0, 0);
                }
                break;

                case 3:
                case 5: {
                    detailImageIcon.setVisibility(View.GONE);
                    detailImageBg.setVisibility(View.VISIBLE);
                    detailImageBg.setImageResource(bgResIds[rightId]);
                    setImageLayout(detailImageBg, bgResIds[rightId], ratio, 0, 0);
                }
                break;

                case 7: {
                    detailImageIcon.setVisibility(View.VISIBLE);
                    detailImageBg.setVisibility(View.VISIBLE);
                    detailImageIcon.setImageResource(iconResIds[rightId]);
                    detailImageBg.setImageResource(bgResIds[rightId]);
                    // Subtracts half of 80dp scaled by ratio, then 16dp, from the screen centre:
                    // with width 1080, ratio 2.0 and dpToPx giving three pixels per dp this is 540
                    // - 240 - 48 = 252.
                    int startPos = (int) (DimenUtils.getScreenWidth() / 2 - DimenUtils.dpToPx(80.0F) * ratio / 2 - DimenUtils.dpToPx(16.0F));
                    setImageLayout(detailImageIcon, iconResIds[rightId], ratio, startPos, DimenUtils.getScreenHeight() / 2);
                    setImageLayout(detailImageBg, bgResIds[rightId], ratio, 0, 0);
                }
                break;
                default: {
                    detailImageLayout.setVisibility(View.GONE);
                }
                break;
            }
        } else {
            detailImageLayout.setVisibility(View.GONE);
        }

        // Only rights 6 and 8 show contact text, and only once the level reaches 80 or 100
        // respectively; below that the view stays visible with empty text, while every other right
        // hides it.
        if (rightId == 6) {
            if (levelValue >= 80) {
                detailTel.setText("WhatsApp: +00 00000000000\nSkype: vip@vip-support.example");
            } else {
                detailTel.setText("");
            }
        } else if (rightId == 8) {
            if (levelValue >= 100) {
                detailTel.setText("WhatsApp: +00 00000000000\nSkype: vip@vip-support.example");
            } else {
                detailTel.setText("");
            }
        } else {
            detailTel.setVisibility(View.GONE);
        }

        // Exactly one of the two panels is visible: the got panel when isGot is true, the
        // level-raise button otherwise.
        detailGotLayout.setVisibility(isGot ? View.VISIBLE : View.GONE);
        levelRaiseLayout.setVisibility(isGot ? View.GONE : View.VISIBLE);
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            levelValue = intent.getIntExtra("level_value", 0);
            rightId = intent.getIntExtra("level_right_id", 0);
            isGot = intent.getBooleanExtra("level_right_got", false);
        }
        return super.loadPageFrom();
    }

    /**
     * Sizes an image view from its resource's decoded bounds times ratio and sets start and top
     * margins on its existing params; the view's parent must use FrameLayout.LayoutParams or the
     * cast throws.
     */
    private void setImageLayout(ImageView image, int resId, float ratio, int relLeft, int relTop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        int iconWidth = (int) (options.outWidth * ratio);
        int iconHeight = (int) (options.outHeight * ratio);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)image.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeight;
        params.setMarginStart(relLeft);
        params.topMargin = relTop;
    }

    /**
     * A null context returns without starting anything; the extra keys must match those read in
     * loadPageFrom.
     */
    public static void start(Context ctx, int levelValue, int rightId, boolean isGot) {
        if (ctx == null) {
            return;
        }
        Intent intent = BaseActivity.createIntentWithPageFrom(ctx, LevelRightDetailActivity.class, (byte)1);

        intent.putExtra("level_value", levelValue);
        intent.putExtra("level_right_id", rightId);
        intent.putExtra("level_right_got", isGot);

        ctx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_left) {
            finish();
        } else if (id == R.id.levelRaise) {
            HomePageDataMgr.DataType dataType = HomePageDataMgr.DataType.LIVE_ROOM;
            String lang = "1";

            // Scans cached cards 0 to lastIndex - 1 for language "1" and keeps entries with status
            // 0; a null entry is skipped.
            int lastIndex = HomePageDataMgr.getInstance().getLastCardIndex(lang);
            if (lastIndex > 0) {
                ArrayList<VideoDataInfo> liveInfos = new ArrayList<>();
                int i = 0;
                while (i < lastIndex) {
                    VideoDataInfo dataInfo = HomePageDataMgr.getInstance().getVideoInfo(dataType, lang, i);
                    if (dataInfo != null && dataInfo.status == 0) {
                        liveInfos.add(dataInfo);
                    }
                    i ++;
                }

                int liveSize = liveInfos.size();
                if (liveSize > 0) {
                    // Picks one kept room at random: with lastIndex 5 and entries 1 and 3 kept,
                    // liveSize is 2 and nextInt(2) chooses one of them; when none qualify, or
                    // lastIndex is 0 or less, the go-live screen opens instead.
                    VideoDataInfo randomLiveInfo = liveInfos.get(new Random(System.currentTimeMillis()).nextInt(liveSize));
                    if (randomLiveInfo != null) {
                        CMVideoPlayerFragment.launch(this, null, randomLiveInfo, null, null, 38, null, -1, null, null, (byte) 0, (byte) 0);
                    }
                } else {
                    UpLiveActivity.launch(this, 11);
                }
            } else {
                UpLiveActivity.launch(this, 11);
            }
        }
    }
}
