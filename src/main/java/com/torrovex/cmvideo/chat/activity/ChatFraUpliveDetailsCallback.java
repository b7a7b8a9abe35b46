package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.livedetails.UpLiveDetailsDialog;
import com.torrovex.cmvideo.chat.livedetails.UpLiveDetailsGifterInfo;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

final class ChatFraUpliveDetailsCallback implements UpLiveDetailsDialog.UpLiveDetailsCallBack {
    final ChatFraUplive outer;

    ChatFraUpliveDetailsCallback(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onGifterClick(UpLiveDetailsGifterInfo info) {
        // A null gifter is ignored instead of opening a card.
        if (info != null) {
            HeadIcon icon = new HeadIcon(info.uid, info.nickname, info.avatarUrl, null, 2, 0);
            // Case-insensitive uid match decides whether the card is shown as the viewer's own.
            boolean isSelf = info.uid.equalsIgnoreCase(AccountManager.getInstance().getUserId());
            outer.showUserCard(icon, isSelf);
        }
    }

    @Override
    public final void onTitleSubmit(String title, boolean changed) {
        // Unchanged titles skip the activity update and reporting.
        if (changed) {
            // Only an UpLiveActivity host carries the title, so other hosts drop the change.
            if ((outer.hostActivity == null) || (!(outer.hostActivity instanceof UpLiveActivity))) {
                return;
            }
            UpLiveActivity activity = (UpLiveActivity) outer.hostActivity;
            // The title is set before reportVideoStat so the report sees the new value.
            activity.liveTitle = title;

            activity.reportVideoStat();
            outer.liveSession.titleReporter.access_title(title, 2);
            outer.liveSession.onTitleChanged();
        }
    }
}
