package com.cmcm.user.bag;

import android.view.View;

import com.cmcm.user.bag.dialog.ProductInfoDialog;
import com.cmcm.user.bag.model.BagProduct;

/**
 * Routes a product-info dialog button press to the activity together with that button's type.
 */
final class MyBagActivityClosure10 implements ProductInfoDialog.BtnClickListener {
    final MyBagActivity activity;

    MyBagActivityClosure10(MyBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(View view, BagProduct product) {
        Object tagObj = view.getTag();
        // Each button's tag must be an Integer. A missing tag throws NullPointerException on
        // unboxing, and any other tag type throws ClassCastException.
        int buttonType = (Integer) tagObj;
        activity.onProductButton(buttonType, product);
    }
}
