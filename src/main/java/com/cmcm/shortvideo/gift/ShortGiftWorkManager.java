/*
 * Runs the short-video gift panel's network work: it sends gifts, loads the top-supporter list and
 * the rank-list total, and turns each async HTTP result into a ShortGiftWorkCallBack call. Every
 * response is first posted to the caller's callbackHandler, and top and rank responses are then
 * passed as Messages to the internal handler, whose what code picks the handlers to run.
 * ShortGiftWorkManagerGiftListCallback fills gifts and then starts the first top and rank
 * requests, so gifts must be loaded before requestTopRank can send anything. After sendGift, a
 * ShortTopRefreshEvent whose timestamp matches lastSendTime refreshes both lists, and topRank and
 * firstLoad persist across responses so each rank toast compares against the previous rank.
 */
package com.cmcm.shortvideo.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.dynamic.model.ShortTopRefreshEvent;
import com.cmcm.shortvideo.gift.Message.ShortGiftRankListMessage;
import com.cmcm.shortvideo.gift.Message.ShortGiftTosInfoMessage;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShortGiftWorkManager {

    /**
     * In every call, result 1 means success and 2 means failure. giftType is 3 for a normal send
     * or 6 when isMaxCount was set.
     */
    public interface ShortGiftWorkCallBack {

        void onGiftListLoaded(int result, List<ShortGiftBean> list);

        void onRankToast(TOAST_TYPE_RANK type, int rank, long costUp);

        void onRankUpdated(int result, int total);

        void onSendResult(int result, int status, int giftType, int packageId);

        void onTopListLoaded(int result, List<ShortGiftTopBean> list, long costUp);
    }

    /**
     * The rank-movement toast that handleRankChange picks by comparing the new rank with topRank.
     */
    public enum TOAST_TYPE_RANK {
        NO_CHANGE,
        UP,
        TO_TOP3,
        TO_TOP1,
        TOP3_NO_CHANGE
    }

    public int sendCount;
    private Context context;
    public ShortGiftWorkCallBack callBack = null;
    public String receiverUid = null;
    public String liveId = null;
    private String anchorId;
    /**
     * Wall-clock time of the last send that passed the self-send and network checks. It must equal
     * ShortTopRefreshEvent.timestamp exactly for a refresh to run.
     */
    private long lastSendTime;
    /**
     * Replaced wholesale by the gift-list callback, and scanned by requestTopRank for a type-3
     * gift.
     */
    public List<ShortGiftBean> gifts = new ArrayList();
    public List<ShortGiftTopBean> topUsers = new ArrayList();
    public List<ShortGiftBean> pendingGifts = new ArrayList();
    public List<ShortGiftBean> specialGifts = new ArrayList();
    /**
     * Last known rank, where smaller is better; -1 or 0 means unknown. handleTopList writes it
     * only while it is unknown, and handleRankChange writes it when the rank improves.
     */
    private int topRank = -1;
    /**
     * The first successful rank-change response takes its own branch, which also shows a toast
     * when the rank is above 3 or unchanged. After that the flag is cleared.
     */
    private boolean firstLoad = true;
    /**
     * Created without an explicit Looper, so it uses the looper of the thread that built the
     * manager. What 1 updates only the top list (initial load), 2 only the rank toast, 3 both
     * (refresh after a send), and 5 the rank total. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ShortGiftWorkManager.this.handleTopList(msg);
                    return;
                case 2:
                    ShortGiftWorkManager.this.handleRankChange(msg);
                    return;
                case 3:
                    // handleTopList runs first and may set an unknown topRank from this same
                    // response. handleRankChange then compares against it: with currentRank 2,
                    // topRank becomes 2 and the toast is TOP3_NO_CHANGE.
                    ShortGiftWorkManager.this.handleTopList(msg);
                    ShortGiftWorkManager.this.handleRankChange(msg);
                    return;
                case 5:
                    ShortGiftWorkManager.this.handleRankList(msg);
                    return;
                case 4:
                default:
                    return;
            }
        }
    };
    /**
     * The caller's handler. Every async result goes through it, and when it is null results are
     * dropped and no callback fires.
     */
    Handler callbackHandler;

    public ShortGiftWorkManager(Handler handler, Context context, String liveId, String receiveId, String vuid, ShortGiftWorkCallBack callBack) {
        this.callbackHandler = handler;
        this.context = context;
        this.liveId = liveId;
        this.receiverUid = receiveId;
        this.callBack = callBack;
        this.sendCount = 0;
        this.anchorId = vuid;
        this.lastSendTime = 0;
        // Registering only when not already registered avoids EventBus rejecting a second
        // registration of the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public final void sendGift(final ShortGiftBean gift, int mCount, final boolean isMaxCount, final int packageId) {
        final String giftId = gift.giftId;
        GiftSendReport giftSendReport = GiftSendReport.INSTANCE;
        // Report code 90 is logged before the self-send and network checks, so rejected attempts
        // are counted too. A gift type of "6" is reported as 2 and anything else as 1.
        GiftSendReport.report(90, -1, 4, 2, "", "", -1, giftId, String.valueOf(gift.price), "6".equals(gift.type) ? 2 : 1, "", this.liveId, this.receiverUid, -1, -1, -1, "", "", -1, 2);
        if (AccountManager.getInstance().getCurrentAccount().userId.equals(this.receiverUid)) {
            ToastUtils.showResId(this.context, R.string.short_gift_send_to_self, 1);
        } else if (!NetworkUtil.isNetworkAvailable(this.context)) {
            ToastUtils.showResId(this.context, R.string.no_net_error, 0);
        } else {
            // Stamped before the request goes out so the ShortTopRefreshEvent tied to this send
            // can be matched in onEventMainThread.
            this.lastSendTime = System.currentTimeMillis();
            // isMaxCount picks "102" instead of "101" for the request, and later makes the
            // callback report gift type 6 and update the star balance instead of gold.
            SendGiftMessageV2 sendGiftMessageV2 = new SendGiftMessageV2(giftId, this.receiverUid, "3", "201", isMaxCount ? "102" : "101", this.anchorId, null, null, new AsyncActionCallback() {
                @Override
                public final void onResult(final int resultCode, final Object data) {
                    if (ShortGiftWorkManager.this.callbackHandler != null) {
                        ShortGiftWorkManager.this.callbackHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (ShortGiftWorkManager.this.callBack != null) {
                                    // resultCode 1 means data is a Result. Status 0 gives
                                    // onSendResult(1, 0, …) with report 91/0. Status 1 gives
                                    // onSendResult(1, 1, …) and stores remainValue: for example,
                                    // with isMaxCount true it calls onSendResult(1, 1, 6,
                                    // packageId) then updateStar. Any other status gives result 2
                                    // with that status.
                                    if (resultCode == 1) {
                                        SendGiftMessageV2.Result result = (SendGiftMessageV2.Result) data;
                                        if (result.status == 0) {
                                            ShortGiftWorkManager.this.callBack.onSendResult(1, 0, !isMaxCount ? 3 : 6, packageId);
                                            // Report failures are swallowed so they cannot disturb
                                            // the callback that has already run.
                                            try {
                                                GiftSendReport giftSendReport = GiftSendReport.INSTANCE;
                                                GiftSendReport.report(91, 0, 4, 2, "", "", -1, giftId, String.valueOf(gift.price), "6".equals(gift.type) ? 2 : 1, "", ShortGiftWorkManager.this.liveId, ShortGiftWorkManager.this.receiverUid, -1, -1, -1, "", "", -1, 2);
                                            } catch (Exception e) {
                                            }
                                        } else if (result.status == 1) {
                                            ShortGiftWorkManager.this.callBack.onSendResult(1, 1, !isMaxCount ? 3 : 6, packageId);
                                            if (isMaxCount) {
                                                AccountManager.getInstance().updateStar(result.remainValue);
                                            } else {
                                                AccountManager.getInstance().updateGold(result.remainValue);
                                            }
                                            try {
                                                GiftSendReport giftSendReport = GiftSendReport.INSTANCE;
                                                GiftSendReport.report(91, -1, 4, 2, "", "", -1, giftId, String.valueOf(gift.price), "6".equals(gift.type) ? 2 : 1, "", ShortGiftWorkManager.this.liveId, ShortGiftWorkManager.this.receiverUid, -1, -1, -1, "", "", -1, 2);
                                            } catch (Exception e2) {
                                            }
                                        } else {
                                            ShortGiftWorkManager.this.callBack.onSendResult(2, result.status, !isMaxCount ? 3 : 6, packageId);
                                        }
                                        // Returning here keeps a server reply out of the
                                        // transport-failure path below, which reports status -1
                                        // and code 93.
                                        return;
                                    }
                                    ShortGiftWorkManager.this.callBack.onSendResult(2, -1, !isMaxCount ? 3 : 6, packageId);
                                    try {
                                        GiftSendReport giftSendReport = GiftSendReport.INSTANCE;
                                        GiftSendReport.report(93, 2, 4, 2, "", "", -1, giftId, String.valueOf(gift.price), "6".equals(gift.type) ? 2 : 1, "", ShortGiftWorkManager.this.liveId, ShortGiftWorkManager.this.receiverUid, -1, -1, -1, "", "", -1, 2);
                                    } catch (Exception e3) {
                                    }
                                }
                            }
                        });
                    }
                }
            }, "");
            HttpManager.getInstance();
            HttpManager.send(sendGiftMessageV2);
        }
    }

    /**
     * EventBus delivers this on the main thread. Only an event whose timestamp equals this
     * manager's latest send triggers a refresh, and what 3 makes the handler update both the top
     * list and the rank toast.
     */
    public void onEventMainThread(ShortTopRefreshEvent event) {
        if (lastSendTime == event.timestamp) {
            requestTopRank(3);
            requestRankList();
        }
    }

    /**
     * Does nothing without a callback. An empty or null gifts list fails at once with
     * onTopListLoaded(2, null, 0) and sends no request. The response comes back to handler with
     * the given what, resultCode in arg1 and the payload in obj.
     */
    final void requestTopRank(final int what) {
        if (this.callBack != null) {
            if (this.gifts == null || this.gifts.size() <= 0) {
                this.callBack.onTopListLoaded(2, null, 0);
                return;
            }
            // Stays empty when no gift has type 3, and is sent that way.
            String fanGiftId = "";
            for (ShortGiftBean shortGiftBean : this.gifts) {
                // toGiftBeans only produces "3" or "6", so this finds the first non-financial
                // gift.
                if (Integer.parseInt(shortGiftBean.type) == 3) {
                    fanGiftId = shortGiftBean.giftId;
                    break;
                }
            }
            ShortGiftTosInfoMessage shortGiftTosInfoMessage = new ShortGiftTosInfoMessage(this.liveId, fanGiftId, this.anchorId, new AsyncActionCallback() {
                @Override
                public final void onResult(final int resultCode, final Object data) {
                    if (ShortGiftWorkManager.this.callbackHandler != null) {
                        ShortGiftWorkManager.this.callbackHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // The second hop moves the result from callbackHandler's thread
                                // into handler, where the what code picks the processing.
                                Message message = new Message();
                                message.what = what;
                                message.obj = data;
                                message.arg1 = resultCode;
                                ShortGiftWorkManager.this.handler.sendMessage(message);
                            }
                        });
                    }
                }
            });
            HttpManager.getInstance();
            HttpManager.send(shortGiftTosInfoMessage);
            return;
        }
    }

    /**
     * Does nothing without a callback. The rank-list response reaches handler as what 5, with
     * resultCode in arg1.
     */
    final void requestRankList() {
        if (this.callBack != null) {
            ShortGiftRankListMessage shortGiftRankListMessage = new ShortGiftRankListMessage(this.anchorId, 1, new AsyncActionCallback() {
                @Override
                public final void onResult(final int resultCode, final Object result) {
                    if (ShortGiftWorkManager.this.callbackHandler != null) {
                        ShortGiftWorkManager.this.callbackHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                Message message = new Message();
                                message.what = 5;
                                message.obj = result;
                                message.arg1 = resultCode;
                                ShortGiftWorkManager.this.handler.sendMessage(message);
                            }
                        });
                    }
                }
            });
            HttpManager.getInstance();
            HttpManager.send(shortGiftRankListMessage);
        }
    }

    // Converts the server gift list into gift beans; used by ShortGiftWorkManagerGiftListCallback.
    static List<ShortGiftBean> toGiftBeans(List list) {
        // A null list gives an empty list, never null. price comes from gold, count from
        // levelRequired, animationUrl from giftImage and groupId from animationType.
        List<ShortGiftBean> beans = new ArrayList<>();
        if (list != null) {
            for (GiftV2 gift : (List<GiftV2>) list) {
                ShortGiftBean shortGiftBean = new ShortGiftBean();
                shortGiftBean.groupId = String.valueOf(gift.animationType);
                shortGiftBean.animationUrl = gift.giftImage;
                shortGiftBean.price = String.valueOf(gift.gold);
                shortGiftBean.giftId = gift.id;
                shortGiftBean.imageUrl = gift.img;
                shortGiftBean.count = String.valueOf(gift.levelRequired);
                shortGiftBean.giftName = gift.name;
                shortGiftBean.type = String.valueOf(gift.isFinanTypeTarget() ? 6 : 3);
                beans.add(shortGiftBean);
            }
        }
        return beans;
    }

    // Loads the top list and the rank list; used by ShortGiftWorkManagerGiftListCallback.
    static void loadTopAndRankLists(ShortGiftWorkManager manager) {
        // What 1 only loads the top list, so the first load shows no rank toast from this request.
        manager.requestTopRank(1);
        manager.requestRankList();
    }

    /**
     * Reports failure (2) when arg1 is not 1 or obj is not a TopRes. An empty costUpThird counts
     * as 0, and an empty currentRank as -1. topRank is set here only while it is still unknown, so
     * later changes come from handleRankChange.
     */
    private void handleTopList(Message msg) {
        if (this.callBack != null) {
            if (msg.arg1 == 1 && msg.obj != null && (msg.obj instanceof ShortGiftTosInfoMessage.TopRes)) {
                ShortGiftTosInfoMessage.TopRes result = (ShortGiftTosInfoMessage.TopRes) msg.obj;
                try {
                    long costUp = Long.parseLong(TextUtils.isEmpty(result.costUpThird) ? "0" : result.costUpThird);
                    this.topUsers = result.list;
                    if (this.topRank <= 0) {
                        this.topRank = Integer.parseInt(TextUtils.isEmpty(result.currentRank) ? "-1" : result.currentRank);
                    }
                    // A response without a list still replaces topUsers with null but is reported
                    // as failure.
                    if (this.topUsers != null) {
                        this.callBack.onTopListLoaded(1, this.topUsers, costUp);
                        return;
                    }
                    this.callBack.onTopListLoaded(2, this.topUsers, costUp);
                    return;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    this.callBack.onTopListLoaded(2, this.topUsers, 0);
                    return;
                }
            }
            this.callBack.onTopListLoaded(2, this.topUsers, 0);
        }
    }

    /**
     * Parses without a try, unlike handleTopList, and treats an empty currentRank as 0. Nothing
     * happens unless arg1 is 1 and obj is a TopRes.
     */
    private void handleRankChange(Message msg) {
        if (msg.arg1 == 1 && msg.obj != null && (msg.obj instanceof ShortGiftTosInfoMessage.TopRes)) {
            ShortGiftTosInfoMessage.TopRes result = (ShortGiftTosInfoMessage.TopRes) msg.obj;
            int rank = Integer.parseInt(TextUtils.isEmpty(result.currentRank) ? "0" : result.currentRank);
            long costUp = Long.parseLong(!TextUtils.isEmpty(result.costUpThird) ? result.costUpThird : "0");
            ShortGiftWorkCallBack callBack = this.callBack;
            if (callBack != null) {
                // First response only. Rank 1 gives TO_TOP1. Ranks 2 to 3 give TOP3_NO_CHANGE when
                // topRank is already that good or better (including unknown -1), otherwise
                // TO_TOP3. Ranks above 3 give NO_CHANGE without refreshing the list. Rank 0 or
                // less does nothing, but firstLoad is still cleared.
                if (this.firstLoad) {
                    if (rank == 1) {
                        this.topRank = rank;
                        this.topUsers = result.list;
                        this.callBack.onRankToast(TOAST_TYPE_RANK.TO_TOP1, this.topRank, costUp);
                        this.callBack.onTopListLoaded(1, this.topUsers, costUp);
                    } else if (1 < rank && rank <= 3) {
                        if (this.topRank <= rank) {
                            this.topRank = rank;
                            this.topUsers = result.list;
                            this.callBack.onRankToast(TOAST_TYPE_RANK.TOP3_NO_CHANGE, this.topRank, costUp);
                            this.callBack.onTopListLoaded(1, this.topUsers, costUp);
                        } else {
                            this.topRank = rank;
                            this.topUsers = result.list;
                            this.callBack.onRankToast(TOAST_TYPE_RANK.TO_TOP3, this.topRank, costUp);
                            this.callBack.onTopListLoaded(1, this.topUsers, costUp);
                        }
                    } else if (rank > 3) {
                        this.topRank = rank;
                        this.callBack.onRankToast(TOAST_TYPE_RANK.NO_CHANGE, this.topRank, costUp);
                    }
                    this.firstLoad = false;
                    return;
                }
                int previousRank = this.topRank;
                // With a known previous rank, an equal or worse rank only refreshes the list:
                // previous 5 and new 7 keep topRank at 5. With an unknown previous rank, only a
                // rank of 0 or less takes this path.
                if (previousRank > 0 ? previousRank <= rank : rank <= 0) {
                    this.topUsers = result.list;
                    this.callBack.onTopListLoaded(1, this.topUsers, costUp);
                    return;
                }
                // Reached only when the rank improved on the previous one or there was none. For
                // example, previous 5 and new 2 gives TO_TOP3, and new 1 gives TO_TOP1.
                if (rank == 1) {
                    this.topRank = rank;
                    this.topUsers = result.list;
                    this.callBack.onRankToast(TOAST_TYPE_RANK.TO_TOP1, this.topRank, costUp);
                    this.callBack.onTopListLoaded(1, this.topUsers, costUp);
                    return;
                }
                if (rank <= 3) {
                    this.topRank = rank;
                    this.topUsers = result.list;
                    this.callBack.onRankToast(TOAST_TYPE_RANK.TO_TOP3, this.topRank, costUp);
                    this.callBack.onTopListLoaded(1, this.topUsers, costUp);
                    return;
                }
                // Improvement that stays outside the top 3, for example from 9 to 6: topRank is
                // updated and UP is shown, but the list is not refreshed.
                if ((previousRank <= 0 || previousRank > rank) && rank > 3) {
                    this.topRank = rank;
                    callBack.onRankToast(TOAST_TYPE_RANK.UP, this.topRank, costUp);
                }
            }
        }
    }

    /**
     * Success passes result2.total through as onRankUpdated(1, total). Any failed or mistyped
     * response gives onRankUpdated(2, 0).
     */
    private void handleRankList(Message msg) {
        if (this.callBack != null) {
            if (msg.arg1 == 1 && msg.obj != null && (msg.obj instanceof ShortGiftRankListMessage.RankListResult)) {
                ShortGiftRankListMessage.RankListResult result2 = (ShortGiftRankListMessage.RankListResult) msg.obj;
                try {
                    int total = result2.total;
                    this.callBack.onRankUpdated(1, total);
                    return;
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                    this.callBack.onRankUpdated(2, 0);
                    return;
                }
            }
            this.callBack.onRankUpdated(2, 0);
        }
    }
}
