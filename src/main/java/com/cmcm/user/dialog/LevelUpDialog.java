/*
 * Displays a level-up card for the current account: level labels, a progress bar toward the next
 * level, and up to two right items chosen from LevelActivity tables by level. All values are read
 * in onCreate from AccountManager's current account and turned into progress through LevelActivity
 * helpers. The dialog therefore reflects the account as it stands when it is first created.
 */
package com.cmcm.user.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class LevelUpDialog extends MemoryDialog {
  private ServerFrescoImage levelImage;
  private TextView          levelNumText, titleText, levelText, startLevelText, endLevelText,
      descText;
  private LevelView         levelView;

  private ViewGroup         rightItem1;
  private ViewGroup         rightItem2;
  private ImageView         rightIcon1;
  private TextView          rightText1;
  private ImageView         rightIcon2;
  private TextView          rightText2;

  /**
   * Level, experience values and their derived progress are loaded in onCreate, not in the
   * constructor.
   */
  private long              level;
  private long              expValue;
  private long              nextExpValue;
  private long              expBase;
  private long              currentProgress;
  private long              levelTotalExp;

  protected LevelUpDialog() {
    super(null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_levelup_reward);

    ((ImageView) findViewById(R.id.levelup_close)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    levelImage = (ServerFrescoImage) findViewById(R.id.levelIv);
    levelNumText = (TextView) findViewById(R.id.levelNumTv);

    titleText = (TextView) findViewById(R.id.levelup_title);
    levelText = (TextView) findViewById(R.id.levelup_level);
    startLevelText = (TextView) findViewById(R.id.levelup_start);
    endLevelText = (TextView) findViewById(R.id.levelup_end);
    levelView = (LevelView) findViewById(R.id.levelup_view);

    descText = (TextView) findViewById(R.id.levelup_des);

    rightItem1 = (ViewGroup) findViewById(R.id.right1);
    rightItem2 = (ViewGroup) findViewById(R.id.right2);

    rightIcon1 = (ImageView) rightItem1.findViewById(com.vk.sdk.R.id.right_icon);
    rightText1 = (TextView) rightItem1.findViewById(R.id.right_tv);

    rightIcon2 = (ImageView) rightItem2.findViewById(com.vk.sdk.R.id.right_icon);
    rightText2 = (TextView) rightItem2.findViewById(R.id.right_tv);

    // Account info
    level = AccountManager.getInstance().getCurrentAccount().createTime;
    // The level above comes from the account's createTime field; this and the next two values are
    // experience counters of the same account that feed the progress calculation below.
    expValue = AccountManager.getInstance().getCurrentAccount().curExp;
    nextExpValue = AccountManager.getInstance().getCurrentAccount().nextExp;
    expBase = AccountManager.getInstance().getCurrentAccount().levelStartExp;
    // currentProgress and levelTotalExp come from LevelActivity helpers given the current or
    // next-level experience and the level's start experience; their ratio drives the bar.
    currentProgress = LevelActivity.expProgressed(expValue, expBase);
    levelTotalExp = LevelActivity.getExpRange(nextExpValue, expBase);

    levelImage.displayImage(AccountInfo.getLevelIcon(level), 3);
    levelNumText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info,
        String.valueOf(level)));
    titleText.setText(BloodEyeApplication.getInstance().getString(R.string.level_up_title));
    levelText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info,
        String.valueOf(level)));
    startLevelText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info, String
        .valueOf(level)));

    // At level 100 or above the end label is left blank; below that it shows level + 1, for
    // example 41 after level 40.
    if (level >= 100) {
      endLevelText.setText("");
    } else {
      endLevelText.setText(BloodEyeApplication.getInstance().getString(R.string.level_info,
          String.valueOf(level + 1)));
    }

    // 1.0f forces float division, since long division would truncate any partial level to 0; for
    // example, 30 of 120 gives 0.25. A zero range leaves progress at 0 rather than an infinite or
    // NaN value.
    float progress = 0;
    if (levelTotalExp != 0) {
      progress = (1.0f * currentProgress / levelTotalExp);
    }

    levelView.setProgress(progress);

    descText.setText(BloodEyeApplication.getInstance().getString(R.string.level_up_unlock));

    // The level is cast to int for the lookup; each returned index selects both an icon from
    // levelIcons and a name from levelNameIds.
    int[] rightIndexes = LevelActivity.getRightIndexes((int) level);
    if (rightIndexes != null && rightIndexes.length > 0) {
      // Only the first two indexes are shown; any further ones are ignored.
      if (rightIndexes.length >= 2) {
        rightItem1.setVisibility(View.VISIBLE);
        rightItem2.setVisibility(View.VISIBLE);

        rightIcon1.setImageResource(LevelActivity.levelIcons[rightIndexes[0]]);
        rightText1.setText(LevelActivity.levelNameIds[rightIndexes[0]]);

        rightIcon2.setImageResource(LevelActivity.levelIcons[rightIndexes[1]]);
        rightText2.setText(LevelActivity.levelNameIds[rightIndexes[1]]);

      } else if (rightIndexes.length == 1) {
        rightItem1.setVisibility(View.VISIBLE);
        // The second item is hidden explicitly because only one index exists.
        rightItem2.setVisibility(View.GONE);

        rightIcon1.setImageResource(LevelActivity.levelIcons[rightIndexes[0]]);
        rightText1.setText(LevelActivity.levelNameIds[rightIndexes[0]]);

      }
    } else {
      // With no indexes, the unlock description is hidden along with both items.
      descText.setVisibility(View.GONE);
      rightItem1.setVisibility(View.GONE);
      rightItem2.setVisibility(View.GONE);
    }
  }
}
