/*
 * Shows a level-up reward dialog whose content is built once, in onCreate, from the LevelUpMsgBean
 * in data, so data must be set before the dialog is first shown. onCreate looks up the views and
 * then takes one of three paths: a welcome layout for level 1, a single-reward panel, or rows of
 * current and locked next rights. It then sets the bottom button text by level. The button
 * dismisses the dialog and passes the level to actionListener. addRightItems fills a row
 * container, setLevelContainerVisible toggles the level header pair, and the window is stretched
 * to screen width and full height.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.activity.LevelUpMsgBean;

import java.util.ArrayList;

public class LevelUpDialog1 extends MemoryDialog {
    /**
     * Read only in onCreate and in the button click; when it is null the layout is shown with no
     * views bound or filled.
     */
    LevelUpMsgBean data;
    /**
     * Optional; when it is null the bottom button only dismisses the dialog.
     */
    DialogActionInterF actionListener;
    private TextView levelNumText;
    private TextView levelText;
    private LinearLayout levelupLayout;
    private FrameLayout levelContainer;
    private LinearLayout rightLayout;
    private TextView gotoButton;
    private TextView perenceText;
    private LinearLayout nextLevelupContainer;
    private LinearLayout nextRightLayout;
    private FrameLayout onlyOneRightLayout;
    private TextView onlyOneDesText;
    private TextView goldNumText;
    private TextView onlyOneGoldAddText;
    private LowMemImageView onlyOneGoldImage;
    /**
     * Display modes for the reward area, compared against showType in onCreate. typeEmpty hides
     * every reward area, typeGold, typeCurrent and typeNext use the single-item panel, and
     * typeList fills the row containers.
     */
    private int typeNone = 0;
    private int typeEmpty = 1;
    private int typeGold = 2;
    private int typeCurrent = 3;
    private int typeNext = 4;
    private int typeList = 5;

    /**
     * Private, so instances come only from bindDialogManager.
     */
    private LevelUpDialog1(@NonNull Context context) {
        super(context, R.style.christmasRewardDialog);

    }

    /**
     * Factory that makes the dialog dismiss on an outside tap; the caller must assign data and,
     * optionally, actionListener before showing it.
     */
    public static LevelUpDialog1 bindDialogManager(Context context) {
        LevelUpDialog1 dialog = new LevelUpDialog1(context);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_levelup_reward1);
        // Views are looked up only when data exists; every later use of these fields is also
        // guarded by data != null, so they stay null otherwise.
        if (data != null) {
            levelNumText = (TextView) this.findViewById(R.id.levelNumTv);
            levelText = (TextView) this.findViewById(R.id.levelup_level);
            levelupLayout = (LinearLayout) this.findViewById(R.id.levelup_layout);
            nextLevelupContainer = (LinearLayout) this.findViewById(R.id.nextlevelup_container);
            rightLayout = (LinearLayout) this.findViewById(R.id.levelup_right);
            nextRightLayout = (LinearLayout) this.findViewById(R.id.nextlevelup_right);
            levelContainer = (FrameLayout) this.findViewById(R.id.levelContainer2);
            gotoButton = (TextView) this.findViewById(R.id.goto_button);
            perenceText = (TextView) this.findViewById(R.id.levelup_perence);
            onlyOneRightLayout = (FrameLayout) this.findViewById(R.id.levelup_onlyone_right);
            onlyOneDesText = (TextView) this.findViewById(R.id.levelup_onlyone_des);
            onlyOneGoldAddText = (TextView) this.findViewById(R.id.levelup_onlyone_gold_add);
            onlyOneGoldImage = (LowMemImageView) this.findViewById(R.id.levelup_onlyone_gold_img);
            goldNumText = (TextView) this.findViewById(R.id.levelup_gold_num);
        }
        if (data != null) {
            // The level line is filled and all three reward areas start hidden; the branches below
            // reopen only what they need.
            levelText.setText((ApplicationDelegate.getContext().getString(R.string.levelup_dia0_up_des, String.valueOf(data.level))));
            levelupLayout.setVisibility(View.GONE);
            nextLevelupContainer.setVisibility(View.GONE);
            onlyOneRightLayout.setVisibility(View.GONE);
            if (data != null) {
                // The percentile line appears only from level 10 with a positive exceedRate. For
                // example, level 12 with exceedRate 35 shows "35%", while level 9 hides the line
                // whatever the rate.
                if (data.level >= 10 && data.exceedRate > 0) {
                    perenceText.setVisibility(View.VISIBLE);
                    perenceText.setText(ApplicationDelegate.getContext().getString(R.string.levelup_dia1_perence, data.exceedRate+"%"));
                } else {
                    perenceText.setVisibility(View.GONE);
                }
                // Level 1 path: setLevelContainerVisible(true) is immediately overridden, so the
                // header and level text end up hidden. The welcome text and coin count go into the
                // single-item panel.
                if (data.level == 1) {
                    setLevelContainerVisible(true);
                    levelNumText.setText(R.string.levelup_dia1_title_welcome);
                    levelContainer.setVisibility(View.GONE);
                    levelText.setVisibility(View.GONE);
                    levelupLayout.setVisibility(View.GONE);
                    nextLevelupContainer.setVisibility(View.GONE);
                    onlyOneRightLayout.setVisibility(View.VISIBLE);
                    onlyOneDesText.setVisibility(View.VISIBLE);
                    onlyOneGoldImage.setImageResource(R.drawable.com_coin);
                    onlyOneDesText.setText(ApplicationDelegate.getContext().getString(R.string.levelup_dia1_welcome_des, data.coinGet + ""));
                    goldNumText.setText(data.coinGet + "");
                } else {
                    levelNumText.setText(ApplicationDelegate.getContext().getString(R.string.levelup_dia_title));
                    // For levels above 1, the level header is hidden when coins are awarded and
                    // shown when none are.
                    if (data.coinGet > 0) {
                        setLevelContainerVisible(false);
                    } else {
                        setLevelContainerVisible(true);
                    }
                    int showType = typeEmpty;
                    if (data != null) {
                        // rightCount counts one for coins plus the sizes of both right lists. For
                        // example, coinGet 50 with 2 current and 1 next right gives 4, which
                        // selects typeList.
                        int rightCount = 0;
                        if (data != null) {
                            if (data.coinGet > 0) {
                                rightCount = 1;
                            }

                            if (data.currentRights != null && data.currentRights.size() > 0) {
                                rightCount += data.currentRights.size();
                            }

                            if (data.nextRights != null && data.nextRights.size() > 0) {
                                rightCount += data.nextRights.size();
                            }
                        }

                        // With exactly one reward, coins select typeGold, while a single current
                        // or next right selects typeList and is drawn in the row containers.
                        if (rightCount == 1) {
                            if (data.coinGet > 0) {
                                showType = typeGold;
                            } else if (data.currentRights != null && data.currentRights.size() == 1) {
                                showType = typeList;
                            } else if (data.nextRights != null && data.nextRights.size() == 1) {
                                showType = typeList;
                            } else {
                                showType = typeEmpty;
                            }
                        } else if (rightCount > 0) {
                            showType = typeList;
                        } else {
                            showType = typeEmpty;
                        }
                    }
                    // typeEmpty applies when nothing is awarded, for example coinGet 0 with both
                    // lists null or empty.
                    if (showType == typeEmpty) {
                        levelupLayout.setVisibility(View.GONE);
                        nextLevelupContainer.setVisibility(View.GONE);
                        onlyOneRightLayout.setVisibility(View.GONE);
                    } else if (showType == typeGold || showType == typeCurrent || showType == typeNext) {
                        levelupLayout.setVisibility(View.GONE);
                        nextLevelupContainer.setVisibility(View.GONE);
                        onlyOneRightLayout.setVisibility(View.VISIBLE);
                        if (showType == typeGold) {
                            onlyOneDesText.setText(ApplicationDelegate.getContext().getString(R.string.levelup_newuser_guid_havegold_des, data.coinGet + ""));
                            goldNumText.setText(data.coinGet + "");
                            onlyOneGoldImage.setImageResource(R.drawable.com_coin);

                        } else if (showType == typeCurrent || showType == typeNext) {
                            // The single-right panel hides the coin count and plus text and takes
                            // the first entry of the matching list. A next right first loads its
                            // image and then has it replaced by the lock drawable.
                            LevelUpMsgBean.LevelRightBean right = null;
                            goldNumText.setVisibility(View.GONE);
                            onlyOneGoldAddText.setVisibility(View.GONE);
                            if (showType == typeCurrent) {
                                if (data.currentRights != null) {
                                    right = data.currentRights.get(0);
                                    onlyOneDesText.setText(R.string.leveup_dia1_getcurrent_right);
                                }
                            } else if (showType == typeNext) {
                                if (data.nextRights != null) {
                                    right = data.nextRights.get(0);
                                    onlyOneDesText.setText(R.string.leveup_dia1_get_right);
                                }
                            }
                            // The image and name are set only when dialogImg is non-empty.
                            // Exceptions are printed so the dialog still opens with the
                            // description text alone.
                            if (right != null && !TextUtils.isEmpty(right.dialogImg)) {
                                try {
                                    onlyOneGoldImage.loadImage(right.dialogImg, R.drawable.gift);
                                    if (showType == typeNext) {
                                        onlyOneGoldImage.setImageResource(R.drawable.level_up_right_lock);
                                    }
                                    TextView rightDesText = (TextView) onlyOneRightLayout.findViewById(R.id.levelup_onlyone_right_des);
                                    rightDesText.setVisibility(View.VISIBLE);
                                    rightDesText.setText(right.name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // List mode. When coins are awarded, a gold row goes into rightLayout in
                        // place of the current rights, which are then not drawn, and next rights
                        // follow locked. Without coins, each non-empty list fills its own
                        // container, with current rights unlocked and next rights locked.
                        ArrayList<LevelUpMsgBean.LevelRightBean> currentRights = data.currentRights;
                        ArrayList<LevelUpMsgBean.LevelRightBean> nextRights = data.nextRights;
                        if (data.coinGet > 0) {
                            LinearLayout viewContainer = rightLayout;
                            if (data != null) {
                                View levelView = View.inflate(ApplicationDelegate.getContext().getApplicationContext(), R.layout.level_up_right_gold_item, null);
                                TextView goldNumText1 = (TextView) levelView.findViewById(R.id.gold_num);
                                goldNumText1.setText(data.coinGet + "");
                                viewContainer.addView(levelView);
                            }

                            levelupLayout.setVisibility(View.VISIBLE);
                            if (nextRights != null && nextRights.size() > 0) {
                                nextLevelupContainer.setVisibility(View.VISIBLE);
                                addRightItems(nextRightLayout, nextRights, true);
                            }

                        } else {
                            if (currentRights != null && currentRights.size() > 0) {
                                levelupLayout.setVisibility(View.VISIBLE);
                                addRightItems(rightLayout, currentRights, false);
                            }

                            if (nextRights != null && nextRights.size() > 0) {
                                nextLevelupContainer.setVisibility(View.VISIBLE);
                                addRightItems(nextRightLayout, nextRights, true);
                            }

                        }
                    }
                }
            }
            // Button label by level: 1 gives the send-gift text, 2 and 4 continue, 3, 5 and 9
            // check, and every other level OK.
            if (data != null) {
                if (data.level == 1) {
                    gotoButton.setText(R.string.levelup_dia1_bottom_sendgift);
                } else if (data.level == 2 || data.level == 4) {
                    gotoButton.setText(R.string.levelup_dia1_bottom_continue);
                } else if (data.level == 3 || data.level == 5 || data.level == 9) {
                    gotoButton.setText(R.string.levelup_dia1_bottom_check);
                } else {
                    gotoButton.setText(R.string.levelup_dia1_bottom_ok);
                }
                // The dialog is dismissed before the callback runs, and the callback receives
                // data.level.
                gotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (actionListener != null) {
                            actionListener.onLevelAction(data.level);
                        }

                    }
                });
            }
        }
        // Runs even when data is null; the height of -1 is MATCH_PARENT, so the window fills the
        // screen height.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DimenUtils.getScreenWidth();
        params.height = -1;
        window.setAttributes(params);

    }

    /**
     * Inflates one level_up_right_item per entry with weight 1f, so the rows share the container
     * evenly along its orientation, and shows the lock icon when lock is true. Entries that are
     * null or have an empty dialogImg are still added, but without an icon or name. A null or
     * empty list hides the container instead.
     */
    private void addRightItems(LinearLayout containerLayout,
                               ArrayList<LevelUpMsgBean.LevelRightBean> rightList, boolean lock) {
        if (rightList != null && rightList.size() > 0) {
            for (int i = 0; i < rightList.size(); i++) {
                View levelView = View.inflate(ApplicationDelegate.getContext().getApplicationContext(), R.layout.level_up_right_item, null);
                LowMemImageView rightIconImage = (LowMemImageView) levelView.findViewById(R.id.right_icon);
                TextView rightText = (TextView) levelView.findViewById(R.id.right_tv);
                ImageView lockImage = (ImageView) levelView.findViewById(R.id.level_up_item_lock);
                LinearLayout.LayoutParams itemlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                levelView.setLayoutParams(itemlp);
                containerLayout.addView(levelView);
                if (lock) {
                    lockImage.setVisibility(View.VISIBLE);
                } else {
                    lockImage.setVisibility(View.GONE);
                }
                LevelUpMsgBean.LevelRightBean rightItem = rightList.get(i);
                if (rightItem != null && !TextUtils.isEmpty(rightItem.dialogImg)) {
                    StringBuilder b = new StringBuilder();
                    b.append("当前等级是 + ");
                    b.append(data.level);
                    b.append("此等级特权的第");
                    b.append(i);
                    b.append("个特权， type = ");
                    b.append(rightItem.type);
                    b.append("  effect = ");
                    b.append(rightItem.effect);
                    rightIconImage.loadImage(rightItem.dialogImg, R.drawable.gift);
                    rightText.setText(rightItem.name);
                }
            }

        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the header container and the level text in the same visibility state.
     */
    private void setLevelContainerVisible(boolean visible) {
        if (visible) {
            levelContainer.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.VISIBLE);
        } else {
            levelContainer.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);
        }
    }

    /**
     * Callback fired by the bottom button with the level the dialog showed.
     */
    public interface DialogActionInterF {
        void onLevelAction(int level);
    }
}
