/*
 * Drives the first-recharge promotion inside a chat room. It reads feature switches at
 * construction, shows a purchase dialog whose content is fetched over HTTP, sends a one-time guide
 * message into the chat, limits a gift banner to once per clock hour, and runs a castle countdown
 * on a corner entry. Network results are re-posted through the shared handler before they touch
 * dialogs, views or fields. The last recharge data fetched successfully is kept in
 * firstRechargeBo, so showResultDialog can reuse what showFirstRechargeDialog loaded. Entry
 * visibility is recomputed through the EntryManager after icon, timer and castle-state changes.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.app.Activity;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.game.vidcon.ActivityCountDownView;
import com.cmcm.homepage.bo.FirstRechargeBo;
import com.cmcm.homepage.dialog.FirstRechargeDialog;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.UserOptionalMessage;
import com.cmcm.user.account.AccountInfoOptional;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.CountDownTimerUtil;
import com.cmcm.util.LogUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.gift_v2.view.FirstRechargeResultDialog;
import com.torrovex.cmvideo.chat.manager.entry.ConfigEntry;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;
import com.torrovex.cmvideo.chat.msgcontent.GuideChargeMsgContent;

import io.rong.imlib.model.MessageContent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首充在聊天室的管理器，负责显示不同广告条幅
 * 包括三个部分：聊天室中的消息、聊天室顶部角落的icon以及需要弹出的dialog
 */
public class FirstRechargeManager {

    /**
     * Resolved once, when the class is initialized, from the application context.
     * setPriceHighlight searches the formatted message for this exact text.
     */
    public static final String firstRechargePrice = ApplicationDelegate.getContext().getString(R.string.firstrecharge_price);
    public Activity activity;
    public EntryManager entryManager;
    public DialogOperationListener operationListener;
    public CountDownTimerUtil progressTimer;
    public CountDownTimerUtil castleTimer;
    public IGiftComBo giftCombo;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the manager. HTTP callbacks post through it before touching dialogs or views.
     */
    public Handler handler = new Handler();
    public FirstRechargeDialog rechargeDialog;
    public boolean cloudEnabled;
    public boolean tipsEnabled = false;
    public boolean dialogEnabled = false;
    public String liveId = "";
    public String hostId = "";
    public String sourceType;
    /**
     * Cached by fetchCastleInfo from the castle entry's view and written every second by the
     * castle timer. It stays null if that entry or its view is absent.
     */
    TextView castleCountView;
    /**
     * Cleared at the start of each showFirstRechargeDialog and set only from a successful fetch
     * result. showResultDialog reads it.
     */
    private FirstRechargeBo firstRechargeBo;
    /**
     * Set by sendGuideChargeMessage and never reset in this class, so the guide message goes out
     * at most once per manager instance.
     */
    private boolean guideSent = false;

    public FirstRechargeManager(Activity act, EntryManager entryManager) {
        this.activity = act;
        this.entryManager = entryManager;
        // Both switches default to true when the service config holds no value, which overrides
        // the false field initializers.
        tipsEnabled = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .getBoolean("firstcharge_tips_show", true);
        dialogEnabled = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .getBoolean("firstcharge_dialog_show", true);
        // cloudEnabled is the switch that gates sendGuideChargeMessage.
        cloudEnabled = CloudConfigDefine.isFirstChargeOpen();
    }

    /**
     * Builds the first-recharge text from the price string and the account's firstTotalGold, then
     * colors both numbers. indexOf finds the first occurrence of each. The spans are applied and
     * the text is set only when both indexes are greater than zero; otherwise the TextView keeps
     * its previous text.
     */
    public static void setPriceHighlight(TextView content) {

        String balance = String.valueOf(AccountManager.getInstance().getOptionalInfo().firstTotalGold);
        String price = FirstRechargeManager.firstRechargePrice;

        String contentStr = ApplicationDelegate.getContext().getString(R.string.first_recharge_content, price, balance);
        int priceStart = contentStr.indexOf(price);
        int balanceStart = contentStr.indexOf(balance);

        if (priceStart > 0 && balanceStart > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(contentStr);
            // The span end is exclusive, so start plus length colors exactly the matched number.
            builder.setSpan(new ForegroundColorSpan(0xfffff806), priceStart, priceStart + price.length(), 18);
            builder.setSpan(new ForegroundColorSpan(0xfffff806), balanceStart, balanceStart + balance.length(), 18);
            content.setText(builder);
        }
    }

    /**
     * Loads the gift combo image into one entry's icon, using an empty URI when no combo is set.
     * It then recomputes the visibility of the promotion entries through removeEntries. Nothing
     * happens when entryManager is null.
     */
    public final void refreshEntryIcon() {
        if (entryManager != null) {
            // 刷新角标中的图片

            ConfigEntry configEntry;
            FrescoImageWarpper value1View;

            //入口1
            configEntry = entryManager.findEntry(114);
            if (configEntry != null && configEntry.view != null) {
                value1View = (FrescoImageWarpper) configEntry.view.findViewById(R.id.value_1_gold_gift_icon);
                if (value1View != null) {
                    value1View.setImageURI(giftCombo == null ? "" : giftCombo.getImageUrl());
                }

            }

            removeEntries();
        }
    }

    /**
     * Despite its name, it only asks EntryManager to recompute the visibility of three entry ids;
     * whether each one ends up hidden is decided there.
     */
    public final void removeEntries() {
        if (entryManager == null) {
            return;
        }

        entryManager.updateEntryVisibility(113);
        entryManager.updateEntryVisibility(114);
        entryManager.updateEntryVisibility(116);
    }

    /**
     * Replaces any showing dialog with a new one and shows it at once, before its content is
     * requested. The response later either fills the dialog or dismisses it.
     */
    public final void showFirstRechargeDialog(final int source) {
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
        }
        // Clearing this first keeps showResultDialog from reusing data from an earlier dialog if
        // this fetch fails.
        firstRechargeBo = null;
        rechargeDialog = FirstRechargeDialog.create(activity, source, liveId, sourceType);
        // Button clicks are forwarded to operationListener; with no listener set, a click does
        // nothing here.
        rechargeDialog.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    operationListener.onDialogButtonClick();
                }
            }
        };
        rechargeDialog.show();
        // 请求数据
        FirstRechargeDialogMessage msg = new FirstRechargeDialogMessage(new AsyncActionCallback() {
            @Override
            public void onResult(final int result, final Object obj) {
                // The HTTP callback can arrive on another thread, so handling is posted to the
                // manager's handler.
                handler.post(new Runnable() {
                    public void run() {
                        // If the user closed the dialog before the response arrived, the result is
                        // dropped and firstRechargeBo stays null.
                        if (rechargeDialog == null || !rechargeDialog.isShowing()) {
                            return;
                        }
                        // Success needs result code 1 and a FirstRechargeBo payload. Any other
                        // code or payload type dismisses the dialog.
                        if (result == 1 && obj != null && obj instanceof FirstRechargeBo) {
                            // 成功，刷新界面
                            firstRechargeBo = (FirstRechargeBo) obj;
                            rechargeDialog.setRechargeInfo(firstRechargeBo);
                            rechargeDialog.setLoading(false);
                        } else {
                            // 取回数据失败
                            rechargeDialog.dismiss();
                        }
                    }
                });
            }
        });
        HttpManager.getInstance();
        // The request is sent with a callback, so this method returns before any result comes
        // back.
        HttpManager.send(msg);
    }

    /**
     * Shows the post-recharge result dialog, filled with the data from the last successful dialog
     * fetch when there is one; otherwise it is shown without recharge data.
     */
    public final void showResultDialog() {
        FirstRechargeResultDialog rechargeResultDialog = new FirstRechargeResultDialog(activity);
        if (firstRechargeBo != null) {
            rechargeResultDialog.setRechargeBo(firstRechargeBo);
        }
        rechargeResultDialog.show();
    }

    /**
     * True only when the account's optional info exists and reports isEnabled. A null info counts
     * as false.
     */
    public static boolean isFirstRecharge() {
        AccountInfoOptional accountInfoOptional = AccountManager.getInstance().getOptionalInfo();

        if (accountInfoOptional == null) {
            return false;
        } else {
            return accountInfoOptional.isEnabled();
        }
    }

    /**
     * The checks run in order: false while the castle is active, false when no gift combo is set,
     * false when isFirstRecharge is true, and true otherwise.
     */
    public final boolean shouldShowRechargeGuide() {

        if (isCastleActive()) {
            // 城堡功能不展现这个入口
            return false;
        }

        if (giftCombo == null) {
            return false;
        }

        // 已是首充
        if (isFirstRecharge()) {
            return false;
        }

        return true;
    }

    /**
     * Reads hasValidStatus from the cached optional info. fetchCastleInfo writes the status this
     * method reads, so the result after a refresh depends on that write.
     */
    public static boolean isCastleActive() {

        AccountInfoOptional accountInfoOptional = AccountManager.getInstance().getOptionalInfo();

        if (accountInfoOptional == null) {
            return false;
        } else {
            return accountInfoOptional.hasValidStatus();
        }
    }

    /**
     * Requests the account's optional info and writes the castle status into AccountManager. When
     * update is true it also stores the remaining time and restarts the countdown on the castle
     * entry. callBack is then told which castle state the server reported. A failed or malformed
     * response returns silently without calling callBack.
     */
    public final void fetchCastleInfo(final CastleInfoCallBack callBack, final boolean update) {

        AccountManager.getInstance().getUserId();

        AccountInfoOptional.requestOptionalInfo(new AsyncActionCallback() {
            @Override
            public void onResult(int errCode, final Object obj) {

                if (errCode != 1 || obj == null || !(obj instanceof UserOptionalMessage.Result)) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserOptionalMessage.Result result = (UserOptionalMessage.Result) obj;
                        if (result != null) {
                            AccountManager manager = AccountManager.getInstance();
                            int state = result.castleStatus;
                            // The status is written while holding the AccountManager instance's
                            // monitor, so the write is serialized with any code that synchronizes
                            // on that instance.
                            synchronized (manager) {
                                manager.optionalInfo.status = state;
                            }
                            if (update) {
                                AccountManager.getInstance().setOptionalTimestamp(result.castleLastTime);
                            }

                            // This runs after the status write above, so the check reflects the
                            // fresh server state.
                            if (isCastleActive()) {

                                if (entryManager != null) {
                                    ConfigEntry configEntry = entryManager.findEntry(116);
                                    if (configEntry != null && configEntry.view != null) {
                                        View view = configEntry.view;
                                        castleCountView = (TextView) view.findViewById(R.id.castle_count_down);
                                    }
                                }

                                // Without update, any running countdown is left as it is. With
                                // update, the previous timer is cancelled first so that it stops
                                // writing the view.
                                if (update) {
                                    if (castleTimer != null) {
                                        castleTimer.cancel();//cancel 停止计时
                                    }

                                    // castleLastTime is taken as seconds and converted to
                                    // milliseconds, with a one-second tick. For example, 3725
                                    // seconds starts the timer at 3,725,000 ms.
                                    castleTimer = new CountDownTimerUtil(result.castleLastTime * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                            if (castleCountView != null) {
                                                // Splits the remaining milliseconds by subtracting
                                                // each whole unit. For example, 3,725,000 ms gives 1
                                                // hour with 125,000 left, then 2 minutes with 5,000
                                                // left, then 5 seconds.
                                                long hours = millisUntilFinished / (60 * 60 * 1000);
                                                long salary = millisUntilFinished - hours * (60 * 60 * 1000);//余数给分秒
                                                long min = salary / (60 * 1000);
                                                salary = salary - min * (60 * 1000);//余数给秒
                                                long sec = salary / 1000;
                                                castleCountView.setText(ActivityCountDownView.formatTime(hours, min, sec));
                                            }
                                            // Stores the remaining whole seconds on each tick, so
                                            // the saved timestamp follows the countdown.
                                            AccountManager.getInstance().setOptionalTimestamp(millisUntilFinished / 1000);
                                        }

                                        @Override
                                        public void onFinish() {
                                            // At zero the stored time is cleared and entry
                                            // visibility is recomputed.
                                            AccountManager.getInstance().setOptionalTimestamp(0);
                                            removeEntries();
                                            if (countDownListener != null) {
                                                CountDownListener listener = countDownListener;
                                            }
                                        }
                                    };
                                    castleTimer.start();//start 开始计时
                                }

                            }

                            // 刷新角标
                            removeEntries();

                            if (callBack != null) {

                                // Statuses 1 and 2 report started or renewed only when time
                                // remains, and onNoCastle otherwise. Status 3 reports ended
                                // whatever the time. Status -1 and any unlisted value report
                                // onNoCastle.
                                if (result.castleStatus == -1) {
                                    callBack.onNoCastle();
                                } else if (result.castleStatus == 1) {
                                    if (result.castleLastTime > 0) {
                                        callBack.onCastleStarted();
                                    } else {
                                        callBack.onNoCastle();
                                    }
                                } else if (result.castleStatus == 2) {
                                    if (result.castleLastTime > 0) {
                                        callBack.onCastleRenewed();
                                    } else {
                                        callBack.onNoCastle();
                                    }
                                } else if (result.castleStatus == 3) {
                                    callBack.onCastleEnded();
                                } else {
                                    callBack.onNoCastle();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    CountDownListener countDownListener;

    /**
     * Sends the guide-charge message into the chat only when isFirstRecharge is true, the message
     * has not been sent yet, and cloudEnabled is set.
     */
    public final void sendGuideChargeMessage(int source) {

        // 不是首充
        if (!isFirstRecharge()) {
            return;
        }

        // 如果已经发过，不重复发
        if (guideSent) {
            return;
        }

        if (!cloudEnabled) {
            return;
        }

        // The flag is set before sending, so even with no operationListener the message counts as
        // sent and is not retried; the report below still fires.
        guideSent = true;

        if (operationListener != null) {
            GuideChargeMsgContent content = new GuideChargeMsgContent(source);
            operationListener.sendMessage(content);
        }

        // Reports with action 1 and button id 2, using the caller's source.
        FirstRechargeReport.reportMsgAction(this.liveId, source, 1, 2);
    }

    // 礼物条幅是否显示
    public static void updateGiftBannerVisibility(boolean isCommonRoom, GiftBannerInterface callback) {

        // Allows one banner showing per clock hour. The stored and current times are both
        // formatted to the hour in the default time zone and compared as strings. For example,
        // last shown at 14:59 and now 15:01 are different hours, so the banner shows again; 15:10
        // and 15:50 match, so it hides. The stored time changes only when the banner shows, and
        // callback must be non-null.
        long timeC = System.currentTimeMillis();
        long timeS = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong("first_recharge_gift_banner_show", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        String timeSStr = sdf.format(new Date(timeS));
        String currentSStr = sdf.format(new Date(timeC));

        new StringBuilder("timeS:").append(timeSStr).append(", currentS:").append(currentSStr);
        LogUtils.log();

        boolean timeSame = TextUtils.equals(timeSStr, currentSStr);

        new StringBuilder("handleGiftBannerVisibility， isCommonRoom ? ").append(isCommonRoom)
                .append(", isFirstRecharge ? ").append(isFirstRecharge()).append(", sameHour ? ").append(timeSame);
        LogUtils.log();

        // All three conditions must hold: a common room, isFirstRecharge true, and an hour
        // different from the last showing.
        if (isCommonRoom && isFirstRecharge() && !timeSame) {
            callback.onShow();
            // Saves a fresh currentTimeMillis as the new last-shown time.
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("first_recharge_gift_banner_show", System.currentTimeMillis());
        } else {
            callback.onHide();
        }
    }

    /**
     * Each of the four builders formats a different castle web-app path onto the host returned by
     * HostDefine.replaceHost. It then hands that string, with liveId and sourceType, to
     * CommonsSDK.buildUrl.
     */
    public static String buildListUrl(String liveId, String sourceType) {
        String url = String.format("%s/app/castle/dist/#/list?", HostDefine.replaceHost("https://www.streamapp.example"));
        return CommonsSDK.buildUrl(url, liveId, sourceType);
    }

    public static String buildIndexUrl(String liveId, String sourceType) {
        String url = String.format("%s/app/castle/dist/index.html?", HostDefine.replaceHost("https://www.streamapp.example"));
        return CommonsSDK.buildUrl(url, liveId, sourceType);
    }

    public static String buildRelistUrl(String liveId, String sourceType) {
        String url = String.format("%s/app/castle/dist/#/relist?", HostDefine.replaceHost("https://www.streamapp.example"));
        return CommonsSDK.buildUrl(url, liveId, sourceType);
    }

    public static String buildRechargeUrl(String liveId, String sourceType) {
        String url = String.format("%s/app/castle/dist/#/recharge?", HostDefine.replaceHost("https://www.streamapp.example"));
        return CommonsSDK.buildUrl(url, liveId, sourceType);
    }

    /**
     * onDialogButtonClick comes from the recharge dialog's button, onBannerClose from the guide's
     * close handler, and sendMessage from sendGuideChargeMessage.
     */
    public interface DialogOperationListener {
        void onDialogButtonClick();

        void onBannerClose();

        void sendMessage(MessageContent msg);
    }

    /**
     * Exactly one of onShow or onHide is called per updateGiftBannerVisibility call.
     */
    public interface GiftBannerInterface {
        void onShow();

        void onHide();
    }

    /**
     * Exactly one method is called per successful fetchCastleInfo response, chosen from the
     * reported status and the remaining time.
     */
    public interface CastleInfoCallBack {
        void onNoCastle();

        void onCastleStarted();

        void onCastleRenewed();

        void onCastleEnded();
    }

    public interface CountDownListener {
    }
}
