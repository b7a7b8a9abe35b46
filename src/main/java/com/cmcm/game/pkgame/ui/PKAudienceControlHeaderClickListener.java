/*
 * Dispatches taps on the PK audience header to actions on the shared PKAudienceControl, branching
 * on the clicked view's id. The actions are head cards for either user, gift panels aimed at
 * either side, rank web pages, top-list dialogs and a first-time send-gift dialog. Each branch
 * reads user, game and callback fields from the control, and most do nothing when a field they
 * need is null. Both top-list branches share one dialog slot on the control, which the dismiss
 * callbacks clear, so only one top-list dialog is open at a time.
 */
package com.cmcm.game.pkgame.ui;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.game.pkgame.PkSupportUtils;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.util.PkgameSendGiftReport;

class PKAudienceControlHeaderClickListener implements View.OnClickListener {
    final PKAudienceControl control;

    PKAudienceControlHeaderClickListener(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View view) {
        HeadIcon headIcon;
        if (view.getId() == R.id.pk_suserinfo_lin) {
            if (this.control.myUser == null) {
                return;
            }
            // Tapping the host info area opens a head card for the control's own user; nothing
            // happens until myUser is set.
            HeadIcon headIcon2 = new HeadIcon(this.control.myUser.uid, this.control.myUser.nickname, this.control.myUser.headUrl, null, 2, 0);
            if (this.control.callBack != null) {
                this.control.callBack.showHeadIcon(headIcon2);
            }
        } else if (view.getId() == R.id.pk_yuserinfo_lin) {
            if (this.control.otherUser == null) {
                return;
            }
            headIcon = new HeadIcon(this.control.otherUser.uid, this.control.otherUser.nickname, this.control.otherUser.headUrl, 1);
            // Opponent cards are marked selected and carry the opponent's video id, unlike the host card.
            headIcon.selected = true;
            headIcon.extraInfo = this.control.otherUser.vid;
            if (this.control.callBack != null) {
                this.control.callBack.showHeadIcon(headIcon);
            }
        } else if (view.getId() == R.id.pk_suserinfo_displayer) {
            if (this.control.callBack != null) {
                PkgameSendGiftReport pkgameSendGiftReport = PkgameSendGiftReport.INSTANCE;
                PkgameSendGiftReport.report(4);
                // The gift target is stored on the control before the panel opens, built with
                // false here and with true in the opponent displayer branch below.
                this.control.giftTarget = this.control.buildGiftTarget(false);
                this.control.callBack.showGiftPanel();
            }
        } else if (view.getId() == R.id.pk_yuserinfo_displayer) {
            // With the support plan on, the opponent displayer shows the opponent's head card
            // instead of the gift panel and returns before the gift path.
            if (PkSupportUtils.isSupportPlan()) {
                if (this.control.otherUser == null) {
                    return;
                }
                headIcon = new HeadIcon(this.control.otherUser.uid, this.control.otherUser.nickname, this.control.otherUser.headUrl, 1);
                headIcon.selected = true;
                headIcon.extraInfo = this.control.otherUser.vid;
                if (this.control.callBack != null) {
                    this.control.callBack.showHeadIcon(headIcon);
                }
                return;
            }
            if (this.control.callBack != null) {
                PkgameSendGiftReport pkgameSendGiftReport2 = PkgameSendGiftReport.INSTANCE;
                PkgameSendGiftReport.report(4);
                this.control.giftTarget = this.control.buildGiftTarget(true);
                this.control.callBack.showGiftPanel();
            }
        } else if (view.getId() == R.id.pk_rank_left || view.getId() == R.id.pk_rank_right) {
            // Rank entries carry their PKGameHostRankContent.Info as the view tag. The page opens
            // only when both url and uid are non-empty, and the uid is appended with '&', e.g. url
            // "p?x=1" and uid "7" give "p?x=1&uid=7".
            Object tag = view.getTag();
            if (tag != null && (tag instanceof PKGameHostRankContent.Info) && this.control.openH5Callback != null) {
                PKGameHostRankContent.Info info = (PKGameHostRankContent.Info) tag;
                if (!TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(info.uid)) {
                    this.control.openH5Callback.onButtonClick(info.url + "&uid=" + info.uid);
                }
            }
        } else if (view.getId() == R.id.layout_audience_first_guide) {
            // The first-time guide opens the same gift panel as the host displayer, but it reports
            // code 2 instead of 4 and sends an extra single-click report.
            if (this.control.callBack != null) {
                PkgameSendGiftReport pkgameSendGiftReport3 = PkgameSendGiftReport.INSTANCE;
                PkgameSendGiftReport.report(2);
                this.control.giftTarget = this.control.buildGiftTarget(false);
                this.control.callBack.showGiftPanel();
                LiveCommonReport.reportSingleClick(16, 1, this.control.vid, 0);
            }
        } else if (view.getId() == R.id.stoplist_top3 || view.getId() == R.id.stoplist_top2 || view.getId() == R.id.stoplist_top1) {
            // The host's top list opens only when no dialog is showing and both myUser and
            // gameInfo are known.
            if (this.control.topListDialog == null && this.control.myUser != null && this.control.gameInfo != null) {
                LiveCommonReport.reportSingleClick(27, 1, this.control.vid, 1);
                this.control.topListDialog = new PKGameTopListDialog(this.control.context, this.control.vid, this.control.gameInfo.gameId, this.control.myUser.uid, new HostTopListDismissCallback(this));
                this.control.topListDialog.showDialog();
            }
        } else if (view.getId() == R.id.ytoplist_top3 || view.getId() == R.id.ytoplist_top2 || view.getId() == R.id.ytoplist_top1) {
            if (this.control.topListDialog == null && this.control.gameInfo != null && this.control.otherUser != null) {
                // The opponent's vid is turned into a string by concatenating it with an empty
                // string, both for the report and for the dialog.
                LiveCommonReport.reportSingleClick(27, 1, "" + this.control.otherUser.vid, 1);
                this.control.topListDialog = new PKGameTopListDialog(this.control.context, "" + this.control.otherUser.vid, this.control.gameInfo.gameId, this.control.otherUser.uid, new OpponentTopListDismissCallback(this));
                this.control.topListDialog.showDialog();
            }
        } else if (view.getId() == R.id.pk_sendgift_fra) {
            // The send-gift dialog is shown only the first time per account
            if (ConfigManager.getInstance().getInt("config_pk_audience_show_sendgiftdialog" + AccountManager.getInstance().getUserId(), 0) == 0) {
                // The flag is written after the first display, so later taps take the showPunishGiftInfo
                // path.
                PKAudienceControl.showFirstPunishGiftDialog(this.control);
                ConfigManager.getInstance();
                ConfigManager.putInt("config_pk_audience_show_sendgiftdialog" + AccountManager.getInstance().getUserId(), 1);
                return;
            }
            PKAudienceControl.showPunishGiftInfo(this.control);
        }
    }
}
