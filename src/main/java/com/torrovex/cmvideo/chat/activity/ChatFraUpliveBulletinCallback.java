package com.torrovex.cmvideo.chat.activity;

import android.view.View;

import com.torrovex.cmvideo.chat.bulletin.BulletinInfo;
import com.torrovex.cmvideo.chat.bulletin.BulletinShopInfo;
import com.torrovex.cmvideo.chat.bulletin.BulletinUnableInfo;
import com.torrovex.cmvideo.chat.bulletin.view.BulletinBoardFragment;

final class ChatFraUpliveBulletinCallback implements BulletinBoardFragment.BulletinCallback {
    final ChatFraUplive outer;

    ChatFraUpliveBulletinCallback(ChatFraUplive fragment) {
        outer = fragment;
    }

    @Override
    public final void onItemClick(final View view) {
        ChatFraUplive.closeBulletinPanel(outer);
        // The pass rect is set at once so touches over the bulletin reach it during the delay.
        outer.touchPassLayout.setPassRect(outer.bulletinView.getRectForPass());
        // The 300 ms delay defers handling the clicked item; the view tag is read only when the
        // runnable runs.
        outer.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Object tag = view.getTag();
                // Tags of other types fall through with no action.
                if ((tag instanceof BulletinInfo.BulletinRes)) {
                    BulletinInfo.BulletinRes res = (BulletinInfo.BulletinRes) view.getTag();
                    BulletinInfo info = new BulletinInfo();
                    info.bulletinRes = res;
                    info.content = res.hintContent;
                    info.xPixel = ((int) outer.bulletinView.getX());
                    // updatePercent is called after each pixel coordinate so both percentages
                    // follow the current position.
                    info.updatePercent();
                    info.yPixel = ((int) outer.bulletinView.getY());
                    info.updatePercent();
                    ChatFraUplive.closeMenuPanel(outer);
                    ChatFraUplive.placeBulletin(outer, info);
                } else if ((tag instanceof BulletinShopInfo)) {
                    ChatFraUplive.openBulletinShopFor(outer, (BulletinShopInfo) tag);
                } else if ((tag instanceof BulletinUnableInfo)) {
                    ChatFraUplive.notifyBulletinUnavailable(outer);
                }
            }
        }, 300);
    }

    @Override
    public final void onDismissed() {
        // Null check guards a dismissal after the bulletin view is gone.
        if (outer.bulletinView != null) {
            outer.bulletinView.setVisibility(View.GONE);
        }
    }
}
