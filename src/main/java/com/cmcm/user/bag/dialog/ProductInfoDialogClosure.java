package com.cmcm.user.bag.dialog;

import com.cmcm.user.bag.model.BagProduct;

/**
 * Runnable that refreshes the dialog's countdown label for a product, for posting to the dialog's
 * handler.
 */
public final class ProductInfoDialogClosure implements Runnable {
    final ProductInfoDialog dialog;
    final BagProduct product;

    public ProductInfoDialogClosure(ProductInfoDialog dialog, BagProduct product) {
        this.dialog = dialog;
        this.product = product;
    }

    @Override
    public final void run() {
        ProductInfoDialog.access$5000(dialog, product);
    }
}
