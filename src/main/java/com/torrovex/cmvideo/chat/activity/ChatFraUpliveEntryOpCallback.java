package com.torrovex.cmvideo.chat.activity;

import com.cm.util.PostALGDataUtil;
import com.cmcm.util.FlavorUtils;
import com.torrovex.cmvideo.chat.manager.entry.IEntryManager;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;

/**
 * Bridges entry manager ids to owner panels, with function-activity reports and display rules per
 * entry id.
 */
final class ChatFraUpliveEntryOpCallback implements IEntryManager.OpCallback {
    final ChatFraUplive owner;

    ChatFraUpliveEntryOpCallback(ChatFraUplive chatFraUplive) {
        this.owner = chatFraUplive;
    }

    /**
     * Ids with no case, such as 3 and 15, do nothing when shown.
     */
    @Override
    public final void onEntryShown(int entryId) {
        switch (entryId) {
            case 1:
                this.owner.toolPanelHelper.open();
                PostALGDataUtil.postFunctionActive(1610);
                break;
            case 2:
                ChatFraUplive.openBulletinPanel(this.owner);
                PostALGDataUtil.postFunctionActive(161001);
                return;
            case 4:
                this.owner.showMorePanel();
                PostALGDataUtil.postFunctionActive(161004);
                return;
            case 5:
                this.owner.showFilterPanel();
                PostALGDataUtil.postFunctionActive(161005);
                return;
            case 6:
                ChatFraUplive.openGameChooser(this.owner);
                PostALGDataUtil.postFunctionActive(161002);
                return;
            case 7:
                PostALGDataUtil.postFunctionActive(1614);
                ChatFraUplive.openFlavorPanel(this.owner);
                return;
            case 8:
                PostALGDataUtil.postFunctionActive(1612);
                this.owner.showShareEntry(false);
                return;
            case 9:
                ChatFraUplive.openRecordPanel(this.owner);
                PostALGDataUtil.postFunctionActive(1613);
                return;
            case 10:
                // Entry 10 is a toggle: it flips the feature on here only if it is off, and off on
                // hide only if it is on.
                if (!this.owner.featureToggled) {
                    this.owner.toggleFeature();
                    PostALGDataUtil.postFunctionActive(1615);
                    return;
                }
                return;
            case 11:
                PostALGDataUtil.postFunctionActive(1611);
                ChatFraUplive.openActivityPanel(this.owner, true);
                return;
            case 12:
                this.owner.setSideEntryVisible(true);
                return;
            case 13:
                ChatFraUplive.openVcallPanel(this.owner);
                PostALGDataUtil.postFunctionActive(161007);
                return;
            case 14:
                PostALGDataUtil.postFunctionActive(1616);
                this.owner.startEatGame();
                return;
            case 16:
                ChatFraUplive.openGameEntry(this.owner);
                return;
            case 17:
                this.owner.setVcallInviteVisible(true);
                return;
            case 18:
                // Entry 18 reports the forbidden-entry click before showing it.
                LiveBottomEntryLayout.trackForbiddenClick("", 8, 2, "");
                this.owner.setForbiddenEntryVisible(true);
                return;
            default:
                break;
        }
    }

    @Override
    public final void onEntryHidden(int entryId) {
        // Entries 4, 6, 13, 14 and 16 have no hide action.
        switch (entryId) {
            case 1:
                this.owner.toolPanelHelper.close();
                return;
            case 2:
                ChatFraUplive.closeBulletinPanel(this.owner);
                return;
            case 5:
                this.owner.hideFilterPanel();
                return;
            case 7:
                this.owner.hideFlavorPanel();
                return;
            case 8:
                ChatFraUplive.hideShareEntryFromEntry(this.owner);
                return;
            case 9:
                ChatFraUplive.closeRecordPanel(this.owner);
                return;
            case 10:
                if (this.owner.featureToggled) {
                    this.owner.toggleFeature();
                    return;
                }
                return;
            case 11:
                ChatFraUplive.closeActivityPanel(this.owner);
                return;
            case 12:
                this.owner.setSideEntryVisible(false);
                return;
            case 17:
                this.owner.setVcallInviteVisible(false);
                return;
            case 18:
                this.owner.setForbiddenEntryVisible(false);
                return;
            default:
                break;
        }
    }

    @Override
    public final boolean canShow(int entryId) {
        switch (entryId) {
            case 1:
                return !this.owner.toolPanelHelper.isDisabled();
            case 2:
                // Entry 2 needs a provider with at least one option.
                return (this.owner.optionProvider == null || this.owner.optionProvider.getOptions().size() == 0) ? false : true;
            case 6:
                return ChatFraUplive.checkCanShowGameChooser(this.owner);
            case 7:
                return this.owner.streamType == 0 && FlavorUtils.isFeatureEnabled(this.owner.activity);
            case 8:
                return !this.owner.isAudioLive() && this.owner.liveShareEnabled;
            case 10:
                return !this.owner.isInInteraction();
            case 11:
                // Entry 11 needs unlocked entries and activity info.
                return (this.owner.entryLocked || this.owner.activityEntryInfo == null) ? false : true;
            case 12:
                return this.owner.sideEntryEnabled;
            case 13:
                return !this.owner.isInInteraction();
            case 14:
                // The eat game entry needs the availability flag, a config, no running PK and no
                // interaction.
                return (this.owner.eatGameAvailable.get() && this.owner.eatGameConfig != null && (this.owner.pkController == null || !this.owner.pkController.isInPk())) && !this.owner.isInInteraction();
            case 16:
                if (this.owner.eatGameConfig != null) {
                    return this.owner.canShowGameEntry();
                }
                return false;
            case 17:
                // Entry 17 reports an invite exposure whenever it is checked and allowed, so each
                // refresh can report again.
                if (this.owner.isSevenVcall() && this.owner.vcallInviteHelper != null) {
                    InviteVcallReport.reportVideoInvite(this.owner.videoDataInfo, 1, 0);
                }
                return (!this.owner.isSevenVcall() || this.owner.vcallInviteHelper == null) ? false : true;
            // Ids with no rule can always show.
            default:
                return true;
        }
    }

    @Override
    public final boolean canDisplay(int entryId) {
        // Without a filter every entry may display.
        if (this.owner.entryFilter == null) {
            return true;
        }
        return this.owner.entryFilter.isEntryAllowed(entryId);
    }
}
