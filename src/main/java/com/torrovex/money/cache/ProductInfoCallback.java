/*
 * Handles the reply to an asynchronous product request. It stores the reply in the given
 * ProductDataManager only when the code is 1 and the object is a ProductInfo. Any other outcome is
 * only logged and leaves the cache unchanged.
 */
package com.torrovex.money.cache;

import com.cm.common.common.AsyncActionCallback;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.money.util.ProductInfo;

public final class ProductInfoCallback implements AsyncActionCallback {
    final ProductDataManager manager;

    public ProductInfoCallback(ProductDataManager productDataManager) {
        this.manager = productDataManager;
    }

    @Override
    public final void onResult(int errorCodeOrResult, Object resultObject) {
        KewlLiveLogger.log("[Recharge] cache: on request resonse, result=" + errorCodeOrResult + ", objParam=" + resultObject);
        // Both checks are needed, because a code of 1 with a null or other object would otherwise
        // fail the cast below.
        if (errorCodeOrResult != 1 || !(resultObject instanceof ProductInfo)) {
            KewlLiveLogger.log("[Recharge] cache: response faild, do not save");
        } else {
            KewlLiveLogger.log("[Recharge] cache: save to cache");
            this.manager.setProductInfo((ProductInfo) resultObject);
        }
    }
}
