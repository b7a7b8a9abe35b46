/*
 * Shows a full-screen dialog that cannot be cancelled and lets the viewer open either a chat chest
 * (snatch mode) or a task-bonus box. It sends the matching open request and reports the outcome
 * through IChestDialogInterface once the dialog closes. The dialog must be built by one of the
 * static factories, because they set the mode flag, the data, the Handler and the show and dismiss
 * listeners. onCreate fills the views for the chosen mode and onShow starts the box animation.
 * onClick sends the request and stores the parsed result in a field, and onDismiss passes that
 * field to the callback.
 */
package com.torrovex.cmvideo.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.util.ClickUtil;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.ServerFrescoImage;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.request.param.SnatchBonusMessage;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusDetailMessages;

import org.json.JSONObject;

public class ChestDialog extends MemoryDialog implements
    DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {
  /**
   * Holds the chest picture. In snatch mode it plays the drop, shake and open animations in turn.
   * In task-bonus mode it shows a still closed-box drawable chosen by bonusLevel.
   */
  ServerFrescoImage boxAnimView;
  private AsyncCircleImageView headIcon;
  private FrameLayout chestLayout;
  private ImageView closeView;
  private TextView userNameView;
  private TextView bonusDescView;

  LinearLayout titleLayout;
  Button gainButton;

  /**
   * Data for snatch mode, where it is dereferenced in onCreate and onClick. onCreate writes state
   * 1 into it, which the manager's state machine reads.
   */
  ChestManager.ChestItemBean chestItem;
  /**
   * Supplied by the caller. Every delayed view change and every result store-and-dismiss step is
   * posted here, so the response callbacks never touch views directly.
   */
  Handler handler;
  private VideoDataInfo videoInfo;
  /**
   * Values 1 to 4 pick the box drawable and the title string. Any other value leaves the layout's
   * default image and the plain user name.
   */
  private int bonusLevel;
  private String boxId;
  private boolean autoOpen = false;
  /**
   * Set only by createTaskBonusDialog. It chooses the branch in onCreate, onShow and onClick, and
   * decides which result method onDismiss calls.
   */
  private boolean isTaskBonus = false;

  /**
   * onDismissed is always called before the result method. Exactly one result method follows,
   * depending on the mode.
   */
  public interface IChestDialogInterface {
    public void onSnatchResult(ChestManager.SnatchResult result);
    public void onTaskBonusResult(TaskBonusDetailMessages.TaskBonusRewardMessages result);
    public void onDismissed();
  }

  /**
   * These fields are written by onClick's posted runnables just before dismiss, and cleared by the
   * close icon. onDismiss reports them, so a null result means the user closed the dialog without
   * opening the box.
   */
  ChestManager.SnatchResult snatchResult = null;
  TaskBonusDetailMessages.TaskBonusRewardMessages taskBonusResult = null;

  private IChestDialogInterface listener;

  /**
   * Private, so that every instance goes through a factory that registers the dialog as its own
   * show and dismiss listener.
   */
  private ChestDialog(Context context) {
    super(context, R.style.christmasRewardDialog);
  }

  /**
   * Turns off cancel-by-back and cancel-by-outside-touch. As a result, only the close icon or a
   * finished open request can dismiss the dialog, and onDismiss always finds a result from one of
   * those two paths.
   */
  public static ChestDialog createSnatchDialog(Context context, ChestManager.ChestItemBean chestItem, boolean autoOpen, Handler handler, IChestDialogInterface callback) {
    ChestDialog d = new ChestDialog(context);
    d.chestItem = chestItem;
    d.handler = handler;
    d.listener = callback;
    d.autoOpen = autoOpen;
    d.setOnShowListener(d);
    d.setOnDismissListener(d);
    d.setCanceledOnTouchOutside(false);
    d.setCancelable(false);
    return d;
  }

  /**
   * Leaves chestItem null and sets isTaskBonus. Every later method checks that flag before it
   * touches chestItem.
   */
  public static ChestDialog createTaskBonusDialog(Context context, VideoDataInfo videoInfo, int level, String boxId, boolean autoOpen, Handler handler, IChestDialogInterface callback) {
    ChestDialog d = new ChestDialog(context);
    d.videoInfo = videoInfo;
    d.bonusLevel = level;
    d.boxId = boxId;
    d.handler = handler;
    d.autoOpen = autoOpen;
    d.listener = callback;
    d.isTaskBonus = true;
    d.setOnShowListener(d);
    d.setOnDismissListener(d);
    d.setCanceledOnTouchOutside(false);
    d.setCancelable(false);
    return d;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.chest_view_layout);
    closeView = (ImageView) findViewById(R.id.chest_close_iv);
    titleLayout = (LinearLayout) findViewById(R.id.title_layout);
    headIcon = (AsyncCircleImageView) findViewById(R.id.head_icon);
    userNameView = (TextView) findViewById(R.id.user_name_tv);
    bonusDescView = (TextView) findViewById(R.id.tv_bonus_desc);
    boxAnimView = (ServerFrescoImage) findViewById(R.id.box_anim_view);
    gainButton = (Button) findViewById(R.id.gain_btn);
    chestLayout = (FrameLayout) findViewById(R.id.chest_layout);
    closeView.setOnClickListener(this);
    gainButton.setOnClickListener(this);

    titleLayout.setVisibility(View.GONE);
    gainButton.setVisibility(View.GONE);
    closeView.setVisibility(View.GONE);

    // Sets the window width to the screen width and the height to MATCH_PARENT, so the dialog
    // covers the whole screen.
    Window window = this.getWindow();
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.width = DimenUtils.getScreenWidth();
    wl.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(wl);

    if (!isTaskBonus) {
      // State 1 tells the manager that a dialog now exists for this item. The full cycle is -1
      // idle, 0 taken from the queue, 1 dialog created, 3 result handled.
      chestItem.chestState = 1;
      LogHelper.d("mMessageQueue",
          "[mMessageQueue]--->cleanChestAndNext----[chestState]" + chestItem.chestState);
      userNameView.setText(chestItem.userNickname);
      bonusDescView.setText(chestItem.coinDesc);
    }

    titleLayout.setVisibility(View.VISIBLE);
    gainButton.setVisibility(View.VISIBLE);
    closeView.setVisibility(View.VISIBLE);
    // Fades the title and the gain button in from 20% to full opacity over 200 ms.
    ObjectAnimator appearTitleBar =
        ObjectAnimator.ofFloat(titleLayout, "alpha", 0.2f, 1.0f).setDuration(200);
    ObjectAnimator appearGainButton =
        ObjectAnimator.ofFloat(gainButton, "alpha", 0.2f, 1.0f).setDuration(200);
    AnimatorSet set = new AnimatorSet();
    set.setDuration(200);
    set.playTogether(appearTitleBar, appearGainButton);
    set.start();

    // Task-bonus branch. The level also replaces the plain user name with a level-specific string
    // that contains it. For example, level 3 shows the third closed-box drawable and the
    // task_bonus_golden text.
    if (isTaskBonus && videoInfo != null) {
      headIcon.loadImage(videoInfo.uface, R.drawable.default_icon);
      userNameView.setText(videoInfo.uname);
      if (bonusLevel == 1) { // bronze
        boxAnimView.setImageResource(R.drawable.ic_task_bonus_close_wood);
        userNameView.setText(
            ApplicationDelegate.getContext().getString(R.string.task_bonus_bronze,videoInfo.uname));
      } else if (bonusLevel == 2) { //silver
        boxAnimView.setImageResource(R.drawable.ic_task_bonus_close_copper);
        userNameView.setText(
            ApplicationDelegate.getContext().getString(R.string.task_bonus_silver,videoInfo.uname));
      } else if (bonusLevel == 3) { //gold
        boxAnimView.setImageResource(R.drawable.ic_task_bonus_close_sliver);
        userNameView.setText(
            ApplicationDelegate.getContext().getString(R.string.task_bonus_golden,videoInfo.uname));
      } else if (bonusLevel == 4) { //Diamond
        boxAnimView.setImageResource(R.drawable.ic_task_bonus_close_gold);
        userNameView.setText(
            ApplicationDelegate.getContext().getString(R.string.task_bonus_diamond,videoInfo.uname));
      }
      bonusDescView.setVisibility(View.GONE);

      // The cast requires chestLayout's parent to be a RelativeLayout. Task-bonus boxes use a 132
      // dp square with a 20 dp top margin, while the snatch branch uses 170 dp with no margin.
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) chestLayout.getLayoutParams();
      layoutParams.height = DimenUtils.dp2px(132);
      layoutParams.width = DimenUtils.dp2px(132);
      layoutParams.topMargin = DimenUtils.dp2px(20);
      chestLayout.setLayoutParams(layoutParams);
    } else {
      bonusDescView.setVisibility(View.VISIBLE);
      headIcon.loadImage(chestItem.userLogoUrl, R.drawable.default_icon);

      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) chestLayout.getLayoutParams();
      layoutParams.height = DimenUtils.dp2px(170);
      layoutParams.width = DimenUtils.dp2px(170);
      layoutParams.topMargin = DimenUtils.dp2px(0);
      chestLayout.setLayoutParams(layoutParams);
    }
  }

  /**
   * In task-bonus mode the controls appear at once. In snatch mode the drop animation plays first,
   * and 1000 ms later the controls appear and the shake animation replaces it.
   */
  @Override
  public void onShow(DialogInterface dialogInterface) {
    if (chestItem == null && !isTaskBonus) {
      this.dismiss();
    }

    if (isTaskBonus) {
      if (titleLayout != null) {
        titleLayout.setVisibility(View.VISIBLE);
      }
      if (gainButton != null) {
        gainButton.setVisibility(View.VISIBLE);
        applyLtrLayout();
      }
    } else {
      if (boxAnimView != null) {
        Uri uri =
            ServerFrescoImage.getResUri(R.drawable.leader_board_box_drop_anim);
        boxAnimView.loadUri(uri, null);
        handler.postDelayed(new Runnable() {
          @Override
          public final void run() {
            if (titleLayout != null) {
              titleLayout.setVisibility(View.VISIBLE);
            }
            if (gainButton != null) {
              gainButton.setVisibility(View.VISIBLE);
              applyLtrLayout();
            }
            if (boxAnimView != null) {
              Uri uri =  ServerFrescoImage.getResUri(R.drawable.leader_board_box_shake_anim);
              boxAnimView.loadUri(uri, null);
            }
          }
        }, 1000);
      }
    }
  }

  /**
   * Enables the gain button. It is called only after the button has been made visible.
   */
  final void applyLtrLayout() {
    if (gainButton != null) {
      gainButton.setEnabled(true);
    }
  }

  /**
   * The gain button sends one open request per press, after a rapid-click guard. The close icon
   * clears both results and dismisses, so the listener receives null.
   */
  @Override
  public void onClick(View view) {
    if (view == gainButton) {
      if (ClickUtil.isRapidClick()) {
        return;
      }
      // The open request goes out once; onDismiss makes the button clickable again.
      gainButton.setClickable(false);
      if (isTaskBonus) {
        String uid = AccountManager.getInstance().getUserId();
        LogHelper.d("TaskBonusMessages", "[boxid-open]" + boxId);
        TaskBonusDetailMessages m = new TaskBonusDetailMessages(uid,  videoInfo.vid,
            videoInfo.userId, boxId, new AsyncActionCallback() {
          @Override
          public void onResult(int code, Object obj) {
            // Starts from an empty reward object, so the listener gets a non-null value even when
            // code is not 1 or obj has the wrong type. The store and the dismiss are then posted
            // to the Handler.
            TaskBonusDetailMessages.TaskBonusRewardMessages result = new TaskBonusDetailMessages.TaskBonusRewardMessages();;
            if ((code == 1) && (obj instanceof TaskBonusDetailMessages.TaskBonusRewardMessages)) {
              result = (TaskBonusDetailMessages.TaskBonusRewardMessages) obj;
            }
            final TaskBonusDetailMessages.TaskBonusRewardMessages msgResult = result;
            handler.post(new Runnable() {
              @Override
              public void run() {
              taskBonusResult = msgResult;
              dismiss();
              }
            });
          }
        });
        HttpManager.getInstance();
        HttpManager.send(m);
      } else {
        SnatchBonusMessage m = new SnatchBonusMessage(chestItem.bonusId,
            new AsyncActionCallback() {
              @Override
              public void onResult(int code, Object obj) {
                // Defaults to success false and grabType 0. Only code 1 together with status 200
                // sets success. For example, a response with data {"grabType":1,"gold":50} gives
                // success true, grabType 1, gold 50 and remainGold 0, and leaves the sponsor
                // fields unset. Parse exceptions are printed, and the result is still delivered.
                final ChestManager.SnatchResult result = new ChestManager.SnatchResult();

                result.success = false;
                result.grabType = 0;

                if (code == 1) {
                  try {
                    JSONObject json = (JSONObject) obj;
                    int status = json.getInt("status");
                    if (status == 200) {
                      JSONObject dataObj = (JSONObject) json.get("data");

                      result.success = true;
                      result.grabType = dataObj.optInt("grabType");
                      result.gold = dataObj.optInt("gold");
                      result.remainGold = dataObj.optInt("remainGold");
                      JSONObject sponsorInfo = dataObj.optJSONObject("sponsor_info");
                      if (sponsorInfo != null) {
                        result.sponsorUid = sponsorInfo.optInt("uid");
                        result.sponsorFace = sponsorInfo.optString("face");
                        result.sponsorNickname = sponsorInfo.optString("nickname");
                        result.sponsorLink = sponsorInfo.optString("link");
                      }
                      result.link = dataObj.optString("link");
                      result.sourceType = 0;
                      result.bonusId = chestItem.bonusId;
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                final Handler h = handler;
                // Plays the open animation first. Storing the result and dismissing wait a further
                // 1500 ms, so the animation is seen before the manager gets the result.
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (boxAnimView != null) {
                      Uri uri =
                          ServerFrescoImage.getResUri(R.drawable.leader_board_box_open_anim);
                      boxAnimView.loadUri(uri, null);

                      h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          snatchResult = result;
                          dismiss();
                        }
                      }, 1500);
                    }
                  }
                }, 0);
              }
            });
        HttpManager.getInstance();
        HttpManager.send(m);
      }
    } else if (view == closeView) {
      snatchResult = null;
      taskBonusResult = null;
      this.dismiss();
    }
  }

  /**
   * onDismissed runs first so the manager can release its dialog lock before it handles the
   * result. The gain button is made clickable again here, because onClick disabled it.
   */
  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    if (listener != null) {
      listener.onDismissed();
      if (isTaskBonus) {
        listener.onTaskBonusResult(taskBonusResult);
      } else {
        listener.onSnatchResult(snatchResult);
      }
    }

    gainButton.setClickable(true);
  }
}
