/*
 * Decides which recharge paths are enabled from one cloud config value, and declares empty hooks
 * that the subclass overrides.
 */
package com.cmcm.user.ad.view.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.cmcm.util.CloudConfigDefine;
import com.cmcm.view.RTLDialogFragment;

public class RechargeBaseDialogFragment extends RTLDialogFragment {
    /**
     * A value of 1 or 3 enables web recharge, 2 or 3 enables native recharge, and 4 enables
     * third-party recharge. So 3 turns on both web and native, while 4 turns on neither of them.
     */
    public static boolean isWebRechargeEnabled() {
        int chatServiceNormal = CloudConfigDefine.getChatServiceNormal();
        return chatServiceNormal == 1 || chatServiceNormal == 3;
    }

    public static boolean isNativeRechargeEnabled(String coinSkuList) {
        // An empty or null SKU list disables native recharge before the config is read.
        if (TextUtils.isEmpty(coinSkuList)) return false;
        int chatServiceNormal = CloudConfigDefine.getChatServiceNormal();
        return chatServiceNormal == 2 || chatServiceNormal == 3;
    }

    public static boolean isThirdPartyRechargeEnabled() {
        return CloudConfigDefine.getChatServiceNormal() == 4;
    }

    public interface OnRechargeResunltListener {
        public void onRechargeResult();
    }

    /**
     * These hooks do nothing here, so callers can invoke them on any subclass without a type
     * check.
     */
    public void setRechargeChannel(short rechargeChannel) {

    }

    public void setRechargeResultListener(OnRechargeResunltListener onRechargeResunltListener) {

    }

    public void resetRechargeView() {

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {

    }
}
