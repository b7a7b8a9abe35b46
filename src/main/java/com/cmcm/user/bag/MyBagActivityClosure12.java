package com.cmcm.user.bag;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.user.bag.message.ChoseEffectMessage;
import com.cmcm.user.bag.model.BagProduct;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2Closure3;
import com.live.royal.R;

/**
 * Result callback for the use/choose-effect request on the product stored under key.
 */
final class MyBagActivityClosure12 implements AsyncActionCallback {
    final MyBagActivity activity;
    final int type;
    final String key;

    MyBagActivityClosure12(MyBagActivity activity, int type, String key) {
        this.activity = activity;
        this.type = type;
        this.key = key;
    }

    @Override
    public void onResult(final int result, final Object object) {
        // The result may arrive off the UI thread, so all list and toast work is posted to the
        // activity's handler.
        activity.handler.post(new Runnable() {
            
            @Override
            public void run() {
                activity.onRequestDone(type);

                // The product is looked up again by key, because the list may have changed while
                // the request was pending. A missing product is neither removed nor worn on success.
                BagProduct product = activity.findProduct(key);
                if (result == 1 && object != null && object instanceof ChoseEffectMessage.Result) {
                    // When quantity is 1 the item is used up and goes through the removal path. Any
                    // other is kept and worn.
                    boolean useAll = (product != null && product.quantity == 1);
                    if (useAll) {
                        activity.removeProduct(product);
                    } else {
                        activity.wearProduct(key, type);
                    }

                    // Type 4 also refreshes the gift list after its toast, and type 26 shows the
                    // coupon message instead of the generic one.
                    switch (type) {
                        case 4:
                            MyBagActivity.showToastRes(R.string.bagproduct_expcard_succ);
                            GiftsListManagerV2 manager = GiftsListManagerV2.getInstance();
                            MainThreadHandler.post(new GiftsListManagerV2Closure3(manager));
                            break;
                        case 26:
                            MyBagActivity.showToastRes(R.string.bagproduct_use_coupon);
                            break;
                        default:
                            MyBagActivity.showToastRes(R.string.bagproduct_use_succ);
                            break;
                    }
                } else {
                    // Any non-1 result or unexpected payload restores the product's state before
                    // the failure toast.
                    activity.restoreProduct(product, type);
                    MyBagActivity.showToastRes(R.string.bagproduct_use_fail);
                }
            }
        });
    }
}
