package com.cmcm.user.bag;

import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.fanscard.bean.FansCardInfo;
import com.cmcm.user.fanscard.message.FansCardUseMessage;
import com.cmcm.user.fanscard.util.FansCardUtil;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

/**
 * Result callback for using a fans card. It carries the card id, the card info and the use type
 * for feedback and reporting.
 */
final class MyBagActivityClosure6 implements AsyncActionCallback {
    final MyBagActivity activity;
    final String cardId;
    final FansCardInfo info;
    final int useType;

    MyBagActivityClosure6(MyBagActivity activity, String cardId, FansCardInfo info, int useType) {
        this.activity = activity;
        this.cardId = cardId;
        this.info = info;
        this.useType = useType;
    }

    @Override
    public void onResult(final int result, final Object objParam) {
        activity.mainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // The callback can land after the screen has closed. Skipping it then avoids
                // touching a dead activity.
                if(activity.isFinishing() || activity.isDestroyed()){
                    return;
                }
                activity.hideLoading();
                if(result == 1 && objParam != null && objParam instanceof FansCardUseMessage.Result) {
                    FansCardUseMessage.Result r = (FansCardUseMessage.Result)objParam;
                    // Only codes 1 to 4 get handling. Code 1 shows a toast and passes cardId to
                    // the activity, 2 and 3 each pass info to their own activity handler, 4 shows
                    // an error toast, and any other code is only logged and reported.
                    switch (r.result) {
                        case 1:
                            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.fans_card_use_success, Toast.LENGTH_SHORT);
                            activity.onFansCardUsed(cardId);
                            break;
                        case 2:
                            activity.confirmFansCard(info);
                            break;
                        case 3:
                            activity.showFansCardTips(info);
                            break;
                        case 4:
                            ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.fans_card_use_error, Toast.LENGTH_SHORT);
                            break;
                        default:
                            break;
                    }
                    LogHelper.d("MyBagActivity", "useFansCard onResult cardId = "
                            + cardId + ", useType = " + useType + ", useResult = " + r.result);

                    // Every parsed response is reported, whatever its code. Use type 1 reports
                    // action 25, and any other use type reports 29. info must not be null at this
                    // point.
                    FansCardUtil.reportCardAction(2,
                            useType == 1 ? 25 : 29,
                            info.cardId, info.level, r.result);
                } else {
                    // 失败
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_network_error, Toast.LENGTH_SHORT);
                    LogHelper.d("MyBagActivity", "useFansCard onResult failed cardId = "
                            + cardId + ", useType = " + useType + ", result = " + result + ", objParam = " + objParam);
                }
            }
        });
    }
}
