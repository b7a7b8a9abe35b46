/*
 * Queues anchor level-up events and shows them one at a time in an AnchorLevelUpDialog.
 * showLevelUp hands each item to a TopFansMgr built on the caller's Handler, and animListener,
 * installed as that manager's listener, handles whatever data onTrigger receives. A level-up item
 * is rendered into the dialog's views (header image, border, avatar, level text and privilege
 * grid), and the queue is resumed only when that dialog is dismissed. Any other item resumes the
 * queue at once.
 */
package com.cmcm.user.anchor.level;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.util.TopFansMgr;

import java.util.ArrayList;

/**
 * 管理主播升级Dialog
 */
public class AnchorLevelDialogManager {

    /**
     * Must be an Activity for any dialog to appear; onTrigger checks this and also skips
     * activities that are finishing or destroyed.
     */
    private Context context;

    private Handler handler;

    private View.OnClickListener clickListener;

    /**
     * Non-null from the moment a level-up dialog is built until its dismiss listener clears it.
     */
    public AnchorLevelUpDialog levelUpDialog;

    public TopFansMgr topFansMgr;

    public AnchorLevelDialogManager(Context context, Handler handler,
                                    View.OnClickListener clickListener) {
        this.context = context;
        this.handler = handler;
        this.clickListener = clickListener;
        // animListener is already assigned at this point even though it is declared below, because
        // Java runs field initializers before the constructor body; the listener handed to
        // TopFansMgr is therefore never null.
        this.topFansMgr = new TopFansMgr(this.handler);
        this.topFansMgr.listener = animListener;
    }

    private TopFansMgr.OnTriggerAnimListener animListener =
            new TopFansMgr.OnTriggerAnimListener() {
                @Override
                public void onTrigger(Object data) {
                    if (data instanceof AnchorLevelUpData) {
                        if (context != null && context instanceof Activity) {
                            Activity activity = (Activity) context;
                            // When the context is not an Activity, or the activity is finishing or
                            // destroyed, no dialog is built, and this branch does not call resume.
                            if (!activity.isDestroyed() && !activity.isFinishing()) {
                                // 播放
                                levelUpDialog = AnchorLevelUpDialog.bindDialogManager(context);
                                AnchorLevelUpDialog upDialog = levelUpDialog;
                                upDialog.levelUpData = (AnchorLevelUpData) data;
                                int starLevel = upDialog.levelUpData.star;
                                int level = upDialog.levelUpData.level;
                                // starUp 0 is the plain level-up case, with no header shine and a
                                // text that carries only the level; otherwise the header shine is
                                // chosen by level and the text also carries the star count.
                                if (upDialog.levelUpData.starUp == 0) {
                                    upDialog.headBg.setImageResource(0);
                                    // Anchors reaching level 2 or 3 get fixed texts and button
                                    // labels instead of the formatted message, and level 2 also
                                    // reports a function-active event.
                                    if (upDialog.isAnchor && level == 2) {
                                        upDialog.levelUpDesc.setText(R.string.anchor_level_update_2);
                                        upDialog.okButton.setText(R.string.anchor_level_check);
                                        PostALGDataUtil.postFunctionActive(1622);
                                    } else if (upDialog.isAnchor && level == 3) {
                                        upDialog.levelUpDesc.setText(R.string.anchor_level_update_3);
                                        upDialog.okButton.setText(R.string.anchor_level_start);
                                    } else {
                                        upDialog.levelUpDesc.setText(ApplicationDelegate.getContext()
                                                .getString(R.string.anchor_level_level_upgrade, String.valueOf(level)));
                                        upDialog.okButton.setText(R.string.ok);
                                    }
                                } else {
                                    String shineImage = AnchorLevelCommon.getShineImage(level);
                                    // An empty shine name (any level below 10) clears the header
                                    // image instead of loading a file.
                                    if (TextUtils.isEmpty(shineImage)) {
                                        upDialog.headBg.setImageResource(0);
                                    } else {
                                        upDialog.headBg.loadImageTag(shineImage);
                                    }
                                    if (upDialog.isAnchor && level == 2) {
                                        upDialog.levelUpDesc.setText(R.string.anchor_level_update_2);
                                        upDialog.okButton.setText(R.string.anchor_level_check);
                                        PostALGDataUtil.postFunctionActive(1622);
                                    } else if (upDialog.isAnchor && level == 3) {
                                        upDialog.levelUpDesc.setText(R.string.anchor_level_update_3);
                                        upDialog.okButton.setText(R.string.anchor_level_start);
                                    } else {
                                        upDialog.levelUpDesc.setText(ApplicationDelegate.getContext()
                                                .getString(R.string.anchor_level_level_star_upgrade, String.valueOf(level),
                                                        String.valueOf(starLevel)));
                                        upDialog.okButton.setText(R.string.ok);
                                    }
                                }
                                // Level 0 has no border file, so the border view is hidden
                                // instead; for example, level 15 loads the silver border.
                                String borderImage = AnchorLevelCommon.getBorderImage(level);
                                if (!TextUtils.isEmpty(borderImage)) {
                                    upDialog.levelBorder.loadImageTag(borderImage);
                                } else {
                                    upDialog.levelBorder.setVisibility(View.GONE);
                                }
                                upDialog.headIcon.loadImage(AccountManager.getInstance().getCurrentAccount().face,
                                        R.drawable.default_icon);
                                // For example, level 7 is shown as "BLv.7".
                                upDialog.levelText.setText("BLv.".concat(String.valueOf(level)));

                                // 只保留有图片的特权
                                ArrayList<AnchorLevelUpData.AnchorPrivInfo> privInfos = null;
                                // privInfos stays null when the data has no privileges; entries
                                // whose type has no drawable are dropped, so no slot is filled
                                // with a privilege that lacks an icon.
                                if (upDialog.levelUpData != null && upDialog.levelUpData.privs != null
                                        && upDialog.levelUpData.privs.size() != 0) {
                                    privInfos = new ArrayList<>();
                                    for (int i = 0; i < upDialog.levelUpData.privs.size(); i++) {
                                        AnchorLevelUpData.AnchorPrivInfo info = upDialog.levelUpData.privs.get(i);
                                        if (info != null && AnchorLevelCommon.hasPrivilege(info.type)) {
                                            privInfos.add(info);
                                        }
                                    }
                                }
                                if (privInfos != null && privInfos.size() != 0) {
                                    // Slot i shows the i-th kept privilege, and kept privileges
                                    // beyond privItems.size() are not shown. Unused slots are GONE
                                    // when fewer than four privileges were kept and INVISIBLE
                                    // (keeping their space) otherwise. For example, with 2 kept,
                                    // slots 0–1 show and the rest collapse.
                                    for (int i = 0; i < upDialog.privItems.size(); i++) {
                                        AnchorLevelPrivView privView = upDialog.privItems.get(i);
                                        if (privView != null) {
                                            if (i < privInfos.size()) {
                                                AnchorLevelUpData.AnchorPrivInfo info = privInfos.get(i);
                                                if (info != null && AnchorLevelCommon.hasPrivilege(info.type)) {
                                                    privView.setVisibility(View.VISIBLE);
                                                    int drawableRes = AnchorLevelCommon.getPrivDrawableRes(info.type);
                                                    int stringRes = AnchorLevelCommon.getPrivStringRes(info.type);
                                                    // Icon and text are set independently, each only
                                                    // when its view exists and its resource id is not
                                                    // -1.
                                                    if (privView.icon != null && drawableRes != -1) {
                                                        privView.icon.showResource(drawableRes);
                                                    }
                                                    if (privView.text != null && stringRes != -1) {
                                                        privView.text.setText(stringRes);
                                                    }
                                                }
                                            } else if (privInfos.size() < 4) {
                                                privView.setVisibility(View.GONE);
                                            } else {
                                                privView.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                    // priItem2Container is shown only when at least four
                                    // privileges were kept; for example, 3 kept privileges hide
                                    // it.
                                    if (privInfos.size() < 4) {
                                        upDialog.priItem2Container.setVisibility(View.GONE);
                                    } else {
                                        upDialog.priItem2Container.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // With no displayable privilege, the whole privilege area is
                                    // hidden.
                                    upDialog.privContainer.setVisibility(View.GONE);
                                }
                                // Queues message 1 on the dialog's dismissHandler to arrive 3000
                                // ms later.
                                upDialog.dismissHandler.sendEmptyMessageDelayed(1, 3000L);
                                //监听关闭,再继续处理队列中的消息
                                levelUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The reference is dropped before resuming, so
                                        // levelUpDialog no longer points at a dismissed dialog.
                                        levelUpDialog = null;
                                        if (topFansMgr != null) {
                                            topFansMgr.resume();
                                        }
                                    }
                                });
                                // The OK listener is the clickListener given to the constructor,
                                // so the caller decides what OK does.
                                levelUpDialog.okClickListener = clickListener;
                            }
                        }
                    } else {
                        //不是升级,继续播其他
                        if (topFansMgr != null) {
                            // Items that are not level-ups produce no dialog, so the queue is
                            // resumed immediately instead of waiting for a dismissal.
                            topFansMgr.resume();
                        }
                    }
                }
            };

    // 处理升级消息
    public final void showLevelUp(AnchorLevelUpData data) {
        // Enqueues rather than showing directly, so display order and pacing are left to
        // topFansMgr; the item is dropped if topFansMgr is null.
        if (topFansMgr != null) {
            topFansMgr.enqueue(data);
        }
    }

}
