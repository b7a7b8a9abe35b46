package com.cmcm.letter.view.chat;

import android.app.Activity;
import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.report.GroupReport;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.request.param.SnatchBonusMessage;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * Grabs the red packet named in the message content and shows the result dialog.
 */
class LetterChatAdapterRedPacketClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final LetterChatAdapter adapter;
    final LetterChatInfo info;

    static {
        Factory factory = new Factory("LetterChatAdapter.java", LetterChatAdapterRedPacketClickListener.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.chat.LetterChatAdapter$19", "android.view.View", "v",
                "", "void"), 1409);
    }

    LetterChatAdapterRedPacketClickListener(LetterChatAdapter letterChatAdapter, LetterChatInfo letterChatInfo) {
        this.adapter = letterChatAdapter;
        this.info = letterChatInfo;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                // The packet id is parsed from the message text; the same id is stored on the bean
                // and put into the result.
                String bonusId = MessageTools.parseRedpktId(this.info.content);
                ChestManager.ChestItemBean bean = new ChestManager.ChestItemBean();
                bean.bonusId = bonusId;
                bean.userNickname = this.info.uname;
                bean.userId = this.info.sid;
                // The response may arrive after the screen is closed, so the activity state is
                // checked before any dialog work.
                SnatchBonusMessage snatchMessage = new SnatchBonusMessage(bonusId, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int errCode, Object response) {
                        // The cast assumes the adapter's context is an Activity; any other context
                        // throws ClassCastException here.
                        Activity fragmentActivity = (Activity) LetterChatAdapterRedPacketClickListener.this.adapter.context;
                        if (!fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed()) {
                            // Starts as a failed result with grab type 0, which is what the dialog
                            // gets on any error or non-200 status.
                            ChestManager.SnatchResult result = new ChestManager.SnatchResult();
                            result.success = false;
                            result.grabType = 0;
                            // Only code 1 carries a JSON body; any other code keeps the failed
                            // result.
                            if (errCode == 1) {
                                try {
                                    JSONObject json = (JSONObject) response;
                                    // A status other than 200 leaves success false, and a missing
                                    // or non-JSON data field is caught below with the default
                                    // result kept.
                                    if (json.getInt("status") == 200) {
                                        JSONObject dataObj = (JSONObject) json.get("data");
                                        result.success = true;
                                        result.grabType = dataObj.optInt("grabType");
                                        result.gold = dataObj.optInt("gold");
                                        result.remainGold = dataObj.optInt("remainGold");
                                        // Sponsor fields stay at their defaults when sponsor_info
                                        // is absent.
                                        JSONObject sponsorInfo = dataObj.optJSONObject("sponsor_info");
                                        if (sponsorInfo != null) {
                                            result.sponsorUid = sponsorInfo.optInt("uid");
                                            result.sponsorFace = sponsorInfo.optString("face");
                                            result.sponsorNickname = sponsorInfo.optString("nickname");
                                            result.sponsorLink = sponsorInfo.optString("link");
                                        }
                                        result.link = dataObj.optString("link");
                                        result.success = true;
                                        result.bonusId = bonusId;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Dialog work is posted to the handler's thread, since the response
                            // callback can come from another thread.
                            LetterChatAdapterRedPacketClickListener.this.adapter.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // Skips creating a second dialog while one is still showing,
                                    // so quick repeated taps open only one.
                                    if (LetterChatAdapterRedPacketClickListener.this.adapter.bonusDialog == null || !LetterChatAdapterRedPacketClickListener.this.adapter.bonusDialog.isShowing()) {
                                        LetterChatAdapterRedPacketClickListener.this.adapter.bonusDialog = BonusReceiveTaskDialog.createWithCallbacks(LetterChatAdapterRedPacketClickListener.this.adapter.context, null, null);
                                        // Grab type 2 shows a link instead of the grab result.
                                        if (result.grabType == 2) {
                                            LetterChatAdapterRedPacketClickListener.this.adapter.bonusDialog.showWebPage(result.link, result.bonusId);
                                        } else {
                                            LetterChatAdapterRedPacketClickListener.this.adapter.bonusDialog.showChestResult(result, bean, true, "");
                                        }
                                        // The grabbed gold is passed twice to the report.
                                        GroupReport.reportFamilyChat(LetterChatAdapterRedPacketClickListener.this.adapter.getChatId(), LetterChatAdapterRedPacketClickListener.this.adapter.chatTitle, LetterChatAdapter.getPeerUserType(LetterChatAdapterRedPacketClickListener.this.adapter), 5, 2, result.gold, result.gold);
                                        LetterChatAdapterRedPacketClickListener.this.adapter.bonusDialog.show();
                                    }
                                }
                            }, 0L);
                        }
                    }
                });
                // getInstance is called before the static send, likely to make sure the manager
                // exists first.
                HttpManager.getInstance();
                HttpManager.send(snatchMessage);
            } finally {
                // Reports the click to the analytics aspect.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
