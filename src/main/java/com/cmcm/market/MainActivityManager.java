/*
 * Wraps each market-activity server request. Every public request method builds a message object
 * around an anonymous callback, hands it to the shared HttpManager and returns at once, so results
 * reach the caller only through the CommonActivityListerner. Each callback treats result code 1
 * with a payload of the expected type as success, and sends anything else to onFailure. The two
 * gift-receiving calls also require the payload's own status to be 1, and the time-limited one
 * first pushes the returned gold into AccountManager. Two date checks compare today against dates
 * stored in ServiceConfigManager to decide whether a page should be shown again.
 */
package com.cmcm.market;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.market.model.ActivitiesStatesMessage;
import com.cmcm.market.model.AnchorExcitationInfoMessage;
import com.cmcm.market.model.AnchorGetCouponMessage;
import com.cmcm.market.model.AnchorGetRewardMessage;
import com.cmcm.market.model.DailyConsumerInfoMessage;
import com.cmcm.market.model.ReceiveDailyGiftsMessage;
import com.cmcm.market.model.ReceiveTimeLimitGiftsMessage;
import com.cmcm.market.model.TimeLimitGiftsInfoMessage;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.LogUtils;

import java.util.Calendar;
import java.util.List;

public class MainActivityManager {

    /**
     * Tag built from the class's simple name, so it follows any rename of the class.
     */
    public static final String TAG = MainActivityManager.class.getSimpleName();
    /**
     * Requests the state list of all activities. The payload only has to be a List; its elements
     * are cast to ActivitiesStatesMessage.Result without their type being checked here.
     */
    public static void getActivitiesStates(final CommonActivityListerner<List<ActivitiesStatesMessage.Result>> listener) {
        ActivitiesStatesMessage message = new ActivitiesStatesMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                new StringBuilder("on server result, result:").append(i).append(", objParam:").append(o);
                LogUtils.log();
                // Success needs both result code 1 and a List payload; a null payload or any other
                // code falls through to onFailure below.
                if (i == 1 && o != null && o instanceof List) {
                    List<ActivitiesStatesMessage.Result> list = (List<ActivitiesStatesMessage.Result>) o;
                    // A null listener is allowed, and the response is then dropped without notice.
                    if (listener != null) {
                        listener.onSuccess(list);
                    }
                    // Returning here keeps a success from also reporting failure.
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * Fetches consumption info for one activity. The user is fixed by reading the id from
     * AccountManager at call time rather than taking it as a parameter.
     */
    public static void getDailyConsumerInfo(String activityId, final CommonActivityListerner<DailyConsumerInfoMessage.Result> listener) {
        DailyConsumerInfoMessage message = new DailyConsumerInfoMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                new StringBuilder("on server result, result:").append(i).append(", objParam:").append(o);
                LogUtils.log();
                if (i == 1 && o != null && o instanceof DailyConsumerInfoMessage.Result) {
                    DailyConsumerInfoMessage.Result result = (DailyConsumerInfoMessage.Result) o;
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }, activityId, AccountManager.getInstance().getUserId());
        HttpManager.getInstance().send(message);
    }

    /**
     * Queries the time-limited gift info for an activity and template, with the same success rule:
     * code 1 plus a TimeLimitGiftsInfoMessage.Result payload.
     */
    public static void getTimeLimitGiftsInfo(String activityId, String templateId, final CommonActivityListerner<TimeLimitGiftsInfoMessage.Result> listener) {
        TimeLimitGiftsInfoMessage message = new TimeLimitGiftsInfoMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                new StringBuilder("on server result, result:").append(i).append(", objParam:").append(o);
                LogUtils.log();
                if (i == 1 && o != null && o instanceof TimeLimitGiftsInfoMessage.Result) {
                    TimeLimitGiftsInfoMessage.Result result = (TimeLimitGiftsInfoMessage.Result) o;
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }, activityId, templateId);
        HttpManager.getInstance().send(message);
    }

    /**
     * Unlike the other requests here, this one passes its ids before the callback and does not log
     * the server result.
     */
    public static void getAnchorExcitationInfo(String actId, String templateId, final CommonActivityListerner<AnchorExcitationInfoMessage.Result> listener) {
        AnchorExcitationInfoMessage message = new AnchorExcitationInfoMessage(actId, templateId, new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                if (i == 1 && o != null && o instanceof AnchorExcitationInfoMessage.Result) {
                    AnchorExcitationInfoMessage.Result result = (AnchorExcitationInfoMessage.Result) o;
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * Claims the daily gift, with three outcomes. Code 1 with status 1 gives onSuccess. Code 1
     * with any other status gives onFailure, and the payload is not passed on. Any other code or
     * payload type also gives onFailure.
     */
    public static void receiveDailyGifts(String activityId, String templateId, final CommonActivityListerner<ReceiveDailyGiftsMessage.Result> listener) {
        ReceiveDailyGiftsMessage message = new ReceiveDailyGiftsMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                new StringBuilder("on server result, result:").append(i).append(", objParam:").append(o);
                LogUtils.log();
                if (i == 1 && o != null && o instanceof ReceiveDailyGiftsMessage.Result) {
                    ReceiveDailyGiftsMessage.Result result = (ReceiveDailyGiftsMessage.Result) o;
                    // getStatus is read as a field here, and 1 is the only accepted value.
                    if (result.getStatus == 1) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }, activityId, templateId);
        HttpManager.getInstance().send(message);
    }

    /**
     * Claims a time-limited gift, identified by sendGiftId, within the activity.
     */
    public static void receiveTimeLimitGifts(String activityId, String sendGiftId, final CommonActivityListerner<ReceiveTimeLimitGiftsMessage.Result> listener) {
        ReceiveTimeLimitGiftsMessage message = new ReceiveTimeLimitGiftsMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                new StringBuilder("on server result, result:").append(i).append(", objParam:").append(o);
                LogUtils.log();
                if (i == 1 && o != null && o instanceof ReceiveTimeLimitGiftsMessage.Result) {
                    ReceiveTimeLimitGiftsMessage.Result result = (ReceiveTimeLimitGiftsMessage.Result) o;
                    // The gold balance is updated before the status check. A response with a
                    // status other than 1 still sets the local gold to result.gold.
                    AccountManager.getInstance().updateGold(result.gold);
                    if (result.status == 1) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }, activityId, sendGiftId);
        HttpManager.getInstance().send(message);
    }

    /**
     * couponType goes to the message unchanged; this layer puts no range on it.
     */
    public static void getAnchorCoupon(String activityId, int couponType, final CommonActivityListerner<AnchorGetCouponMessage.Result> listener) {
        AnchorGetCouponMessage message = new AnchorGetCouponMessage(activityId, couponType, new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                new StringBuilder("on server result, result:").append(i).append(", objParam:").append(o);
                LogUtils.log();
                if (i == 1 && o != null && o instanceof AnchorGetCouponMessage.Result) {
                    AnchorGetCouponMessage.Result result = (AnchorGetCouponMessage.Result) o;
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * Claims the anchor reward for an activity and template, reporting through the listener with
     * the usual code-1 success rule.
     */
    public static void getAnchorReward(String actId, String templateId, final CommonActivityListerner<AnchorGetRewardMessage.Result> listener) {
        AnchorGetRewardMessage getRewardMessage = new AnchorGetRewardMessage(actId, templateId, new AsyncActionCallback() {
            @Override
            public void onResult(int i, Object o) {
                new StringBuilder("on server result, result:").append(i).append(", objParam:").append(o);
                LogUtils.log();
                if (i == 1 && o != null && o instanceof AnchorGetRewardMessage.Result) {
                    AnchorGetRewardMessage.Result result = (AnchorGetRewardMessage.Result) o;
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        HttpManager.getInstance().send(getRewardMessage);
    }


    /**
     * Returns true whenever today's key differs from the stored "latest_time_limit_show_date"
     * value. This method only reads that value, so it keeps returning true until some other code
     * stores today's key.
     */
    public static boolean shouldShowTimeLimitGifts() {
        final Calendar calendar = Calendar.getInstance();
        // The key is the year followed directly by the day of year (1 to 366), taken from the
        // device's default calendar and time zone, so it changes at local midnight.
        String today = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR);
        if (!today.equals(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                .getString("latest_time_limit_show_date", ""))) {
            return true;
        }
        return false;
    }

    /**
     * Same check as shouldShowTimeLimitGifts but against "latest_check_in_show_date", so check-in
     * and time-limited gifts are tracked separately each day.
     */
    public static boolean shouldShowCheckIn() {
        final Calendar calendar = Calendar.getInstance();
        String today = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR);
        if (!today.equals(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                .getString("latest_check_in_show_date", ""))) {
            return true;
        }
        return false;
    }

}
