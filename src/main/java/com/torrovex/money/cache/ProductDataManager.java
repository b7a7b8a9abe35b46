/*
 * Holds one process-wide ProductInfo, reached through getInstance. The nested holder creates the
 * instance when getInstance first reads it. setProductInfo accepts null and replaces the stored
 * value.
 */
package com.torrovex.money.cache;

import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.money.util.ProductInfo;

public class ProductDataManager {
    public ProductInfo productInfo;

    public void setProductInfo(ProductInfo productInfo) {
        // The logged count stays 0 when the info or its commodity list is null.
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder("[Recharge] cache: setProductInfo , commodity size=");
        if (productInfo != null) {
            if (productInfo.commodities != null) {
                i = productInfo.commodities.size();
            }
        }
        KewlLiveLogger.log(stringBuilder.append(i).toString());
        this.productInfo = productInfo;
    }

    private ProductDataManager() {
    }

    public static ProductDataManager getInstance() {
        return InstanceHolder.instance;
    }

    static final class InstanceHolder {
        private static ProductDataManager instance = new ProductDataManager();
    }
}
