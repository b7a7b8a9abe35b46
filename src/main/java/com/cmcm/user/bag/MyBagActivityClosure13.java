package com.cmcm.user.bag;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.bag.message.UnChoseEffectMessage;
import com.cmcm.user.bag.model.BagProduct;
import com.live.royal.R;

/**
 * Result callback for the un-choose-effect request. It uses the same main-thread posting and
 * re-lookup by key as the use flow.
 */
final class MyBagActivityClosure13 implements AsyncActionCallback {
    final MyBagActivity activity;
    final int type;
    final String key;

    MyBagActivityClosure13(MyBagActivity activity, int type, String key) {
        this.activity = activity;
        this.type = type;
        this.key = key;
    }

    @Override
    public void onResult(final int result, final Object object) {
        activity.handler.post(new Runnable() {

            @Override
            public void run() {
                activity.onRequestDone(type);
                BagProduct product = activity.findProduct(key);
                if (result == 1 && object != null && object instanceof UnChoseEffectMessage.Result) {
                    // On success the product's state is set to 0.
                    activity.setProductStatus(product, 0);
                    MyBagActivity.showToastRes(R.string.bagproduct_unuse_succ);
                } else {
                    activity.restoreProduct(product, type);
                    MyBagActivity.showToastRes(R.string.bagproduct_unuse_fail);
                }
            }
        });
    }
}
