package com.cmcm.user.bag;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.bag.model.BagProduct;
import com.live.royal.R;

/**
 * Click handler for bag items. Products that pass the activity's check are acted on directly;
 * every other product only gets a toast picked by its type.
 */
final class MyBagActivityClosure implements MyBagAdapter.MyBagClickItemListener {
    final MyBagActivity activity;

    MyBagActivityClosure(MyBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final BagProduct product) {
        // A null product ignores the click, so no toast appears.
        if (product == null) {
            return;
        }
        final int type = product.type;
        if (activity.canOperate(product)) {
            activity.showProductInfo(product);
        } else {
            String tipsString = "";
            // Types without a case, including new ones, fall to the "unknown type" tip.
            switch (type) {
                case 0:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 13:
                case 16:
                case 22:
                case 24:
                case 25:
                    tipsString = BloodEyeApplication.getInstance().getString(R.string.bagproduct_click_tip);
                    break;
                case 18:
                    tipsString = BloodEyeApplication.getInstance().getString(R.string.bagproduct_fragment_tip);
                    break;
                default:
                    tipsString = BloodEyeApplication.getInstance().getString(R.string.bagproduct_typename_unknow);
                    break;
            }
            MyBagActivity.showToastMessage(tipsString);
        }
    }
}
