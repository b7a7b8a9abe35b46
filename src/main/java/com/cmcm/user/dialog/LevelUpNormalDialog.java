/*
 * Shows a level-up dialog built entirely in onCreate from the current account. It reads level and
 * experience figures from AccountManager, fills the level labels and icon, and draws a progress
 * bar from the experience gained within the level divided by the level's span. The close button is
 * the only control and just dismisses.
 */
package com.cmcm.user.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.LevelActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.LevelView;
import com.cmcm.view.ServerFrescoImage;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

/**
 * Des: 升级弹窗
 */
public class LevelUpNormalDialog extends MemoryDialog {
    /*
    * 级别区间的开始包括等级
    * */
    private long levelParam;
    /*
    * 当前等级的经验值
    * */
    private long levelExp;
    /*
    * 升到下一级所需要的经验值
    * */
    private long levelTotalExp;
    /**
     * Level number shown in every label and used to pick the icon.
     */
    private long userLevel;
    /**
     * Current experience, passed with the level start to LevelActivity.expProgressed.
     */
    private long expBase;
    /**
     * Next-level experience, passed with the level start to LevelActivity.getExpRange.
     */
    private long expLimit;
    private ServerFrescoImage avatarImage;
    private TextView levelNumText;
    private TextView titleText;
    private TextView levelText;
    private TextView startText;
    private TextView endText;
    private TextView descText;
    private LevelView levelView;
    /**
     * Number formatted into the description line.
     */
    private int expValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_levelup_normal);
        ((ImageView) findViewById(R.id.levelup_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        avatarImage = (ServerFrescoImage) findViewById(R.id.levelIv);
        levelNumText = (TextView) findViewById(R.id.levelNumTv);
        titleText = (TextView) findViewById(R.id.levelup_title);
        levelText = (TextView) findViewById(R.id.levelup_level);
        startText = (TextView) findViewById(R.id.levelup_start);
        endText = (TextView) findViewById(R.id.levelup_end);
        levelView = (LevelView) findViewById(R.id.levelup_view);
        descText = (TextView) findViewById(R.id.levelup_des);


        // Values are read once, when the dialog is created, so later account changes are not
        // reflected while it stays open.
        userLevel = AccountManager.getInstance().getCurrentAccount().createTime;
        expBase = AccountManager.getInstance().getCurrentAccount().curExp;
        expLimit = AccountManager.getInstance().getCurrentAccount().nextExp;
        levelParam = AccountManager.getInstance().getCurrentAccount().levelStartExp;
        levelExp = LevelActivity.expProgressed(expBase, levelParam);
        levelTotalExp = LevelActivity.getExpRange(expLimit, levelParam);


        avatarImage.displayImage(AccountInfo.getLevelIcon(userLevel), 3);
        levelNumText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info, String.valueOf(userLevel)));
        titleText.setText(BloodEyeApplication.getInstance().getString(R.string.level_up_title));
        levelText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info, String.valueOf(userLevel)));
        startText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info, String.valueOf(userLevel)));
        // Level 100 and above gets no next-level label; below that, the label shows the following
        // level, e.g. 42 gives 43.
        if (userLevel >= 100) {
            endText.setText("");
        } else {
            endText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info, String.valueOf(userLevel + 1)));
        }
        // Example: 30 of 120 gives 0.25. A zero span gives 0 instead of the Infinity or NaN that
        // float division would produce.
        float progressPercent = levelTotalExp != 0 ? levelExp * 1.0f / levelTotalExp : 0;
        levelView.setProgress(progressPercent);
        descText.setText(BloodEyeApplication.getInstance().getString(R.string.level_up_exp_info, expValue + ""));
    }

    protected LevelUpNormalDialog() {
        super(null);
    }
}
