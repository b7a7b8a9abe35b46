package com.cmcm.user.bag;

import com.cmcm.user.bag.model.BagProduct;

/**
 * Menu click handler that switches the activity to the menu matching the product's type.
 */
final class MyBagActivityClosure9 implements MyBagActivity.MenuAdapter.MenuClickItemListener {
    final MyBagActivity activity;

    MyBagActivityClosure9(MyBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BagProduct product) {
        // A null product ignores the click.
        if (product == null) {
            return;
        }
        activity.selectMenu(MyBagActivity.toMenuType(product.type));
    }
}
