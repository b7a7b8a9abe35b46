package com.cmcm.user.bag;

// The "my bag" screen (menus by product type, product list, use/unuse/renew effects, fans cards).

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.dialog.ProductInfoDialog;
import com.cmcm.user.bag.message.BagProductListMessage;
import com.cmcm.user.bag.message.ChoseEffectMessage;
import com.cmcm.user.bag.message.DelayEffectMessage;
import com.cmcm.user.bag.message.UnChoseEffectMessage;
import com.cmcm.user.bag.model.BagProduct;
import com.cmcm.user.dialog.CashDialog;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.fanscard.bean.FansCardInfo;
import com.cmcm.user.fanscard.message.FansCardUseMessage;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;
import com.cmcm.BloodEyeApplication;
import android.content.DialogInterface;
import com.cm.common.run.MainThreadHandler;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2ClearCacheTask;
import android.widget.Toast;
import com.cm.common.util.ToastUtils;
import com.cmcm.user.fanscard.util.FansCardUtil;
import com.ralviria.recordlib.service.util.LogHelper;

public class MyBagActivity extends BaseActivity {
    private static final String EXTRA_MENU = "extra_menu";
    public static final int MENU_ALL = 0;

    public Context context;
    public final AtomicBoolean pollingEnabled = new AtomicBoolean(false);
    public final CashHelper cashHelper = new CashHelper();
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private ArrayList<BagProduct> allProducts = new ArrayList<>();
    private int currentMenu = MENU_ALL;
    private MyBagAdapter bagAdapter;
    private MenuAdapter menuAdapter;
    private ProductInfoDialog infoDialog;
    private CashDialog cashDialog;

    // what 1: one second of countdown for the limited products; it goes on while any is left
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            boolean counting = false;
            for (BagProduct product : allProducts) {
                if (product.remainingSeconds > 0) {
                    product.remainingSeconds--;
                    counting = product.remainingSeconds > 0 || counting;
                }
            }
            if (bagAdapter != null) {
                bagAdapter.notifyDataSetChanged();
            }
            if (counting && !isFinishing()) {
                sendEmptyMessageDelayed(1, 1000);
            } else {
                pollingEnabled.set(false);
            }
        }
    };

    public static void launch(Context context) {
        startWithMenu(context, MENU_ALL);
    }

    public static void launchWithType(Context context, int productType) {
        startWithMenu(context, toMenuType(productType));
    }

    public static void startWithMenu(Context context, int menuType) {
        Intent intent = new Intent(context, MyBagActivity.class);
        intent.putExtra(EXTRA_MENU, menuType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // the menus are the product types; every type has its own menu
    public static int toMenuType(int productType) {
        return productType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        currentMenu = getIntent().getIntExtra(EXTRA_MENU, MENU_ALL);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView menuView = new RecyclerView(this);
        menuView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new MenuAdapter(new MenuItemClickListener(this));
        menuView.setAdapter(menuAdapter);
        root.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(44.0f)));
        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        bagAdapter = new MyBagAdapter(this, new ProductClickListener(this));
        listView.setAdapter(bagAdapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(root);
        EventBus.getDefault().register(this);
        loadProducts();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        pollingEnabled.set(false);
        super.onDestroy();
    }

    private void loadProducts() {
        showLoading();
        HttpManager.getInstance().send(new BagProductListMessage(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object object) {
                if (result == 1 && object instanceof BagProductListMessage.Result) {
                    final BagProductListMessage.Result listResult = (BagProductListMessage.Result) object;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            allProducts = listResult.products != null ? listResult.products : new ArrayList<BagProduct>();
                            handler.post(new ShowProductsRunnable(MyBagActivity.this, true));
                            if (pollingEnabled.compareAndSet(false, true)) {
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }));
    }

    public void selectMenu(int menuType) {
        currentMenu = menuType;
        showProducts(allProducts);
    }

    ArrayList<BagProduct> getProducts() {
        return allProducts;
    }

    // shows the products of the current menu, and one menu entry per product type
    void showProducts(ArrayList<BagProduct> products) {
        allProducts = products;
        ArrayList<BagProduct> menus = new ArrayList<>();
        ArrayList<BagProduct> shown = new ArrayList<>();
        for (BagProduct product : products) {
            boolean known = false;
            for (BagProduct menu : menus) {
                known = known || menu.type == product.type;
            }
            if (!known) {
                menus.add(product);
            }
            if (currentMenu == MENU_ALL || toMenuType(product.type) == currentMenu) {
                shown.add(product);
            }
        }
        menuAdapter.setMenus(menus, currentMenu);
        bagAdapter.setProducts(shown);
    }

    BagProduct findProduct(String key) {
        for (BagProduct product : allProducts) {
            if (TextUtils.equals(product.getKey(), key)) {
                return product;
            }
        }
        return null;
    }

    void removeProduct(BagProduct product) {
        allProducts.remove(product);
        showProducts(allProducts);
        updateInfoDialog(product);
    }

    // a product used and kept (a frame, a car) is worn now; the one worn of its type before is taken off, as the server does
    void wearProduct(String key, int type) {
        BagProduct product = findProduct(key);
        if (product != null && product.type == type) {
            for (BagProduct other : allProducts) {
                if (other.type == type && other.isPending()) {
                    other.validState = 0;
                }
            }
            product.validState = 1;
            showProducts(allProducts);
            updateInfoDialog(product);
        }
    }

    // the product's state of use ("chosen": 0 not worn, 1 worn, 2 run out), which the row and the dialog show
    void setProductStatus(BagProduct product, int status) {
        if (product == null) {
            return;
        }
        product.validState = status;
        showProducts(allProducts);
        updateInfoDialog(product);
    }

    // a failed request leaves the product as it was; the list and dialog show it again
    void restoreProduct(BagProduct product, int type) {
        if (product == null || product.type != type) {
            return;
        }
        showProducts(allProducts);
        updateInfoDialog(product);
    }

    void onRequestDone(int type) {
        loading.set(false);
    }

    private void updateInfoDialog(BagProduct product) {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.updateProduct(product, loading);
        }
    }

    // products that have a detail dialog: the enabled ones that are not of a silent type
    boolean canOperate(BagProduct product) {
        return product.isEnabled() && !BagProduct.isSilentType(product.type);
    }

    void showProductInfo(BagProduct product) {
        if (product.type == 26) {
            showCashDialog(product);
            return;
        }
        infoDialog = ProductInfoDialog.bindDialogManager(this);
        infoDialog.bind(product, loading, new InfoDialogButtonListener(this));
        infoDialog.setOnDismissListener(new InfoDialogDismissListener(this));
        infoDialog.show();
    }

    void onInfoDialogDismissed() {
        infoDialog = null;
    }

    // buttonType is the state ProductInfoDialog gave its button: 2 use, 3 unuse, 6 renew, 8 go to the market
    void onProductButton(int buttonType, BagProduct product) {
        if (product == null || !loading.compareAndSet(false, true)) {
            return;
        }
        String key = product.getKey();
        switch (buttonType) {
            case 2:
                HttpManager.getInstance().send(new ChoseEffectMessage(product.code, new UseEffectCallback(this, product.type, key)));
                break;
            case 3:
                HttpManager.getInstance().send(new UnChoseEffectMessage(product.code, new UnuseEffectCallback(this, product.type, key)));
                break;
            case 6:
                HttpManager.getInstance().send(new DelayEffectMessage(product.code, new MyBagActivityClosure14(this, product.type, key)));
                break;
            case 8:
                loading.set(false);
                com.cmcm.market.MarketActivity.Companion.start(this);
                break;
            default:
                loading.set(false);
                break;
        }
    }

    private void showCashDialog(BagProduct product) {
        cashDialog = new CashDialog(this);
        cashDialog.callBack = new MyBagActivityClosure15(this);
        cashDialog.inflateContent(R.layout.dialog_bag_coupon);
        ((TextView) cashDialog.findDialogView(R.id.cash_title)).setText(product.desc);
        cashDialog.showDialog();
    }

    void onCashDialogDismissed() {
        cashDialog = null;
    }

    /** A coupon is spent at recharge: confirming the cash dialog opens the recharge page. */
    public final class CashHelper {
        public void onCashConfirmed() {
            if (cashDialog != null) {
                cashDialog.dismissDialog();
            }
            RechargActivity.startRechargeForSource(MyBagActivity.this, -1, 7, 901, null);
        }
    }

    // posted by the fans card rows of MyBagAdapter when "use" is pressed
    public void onEventMainThread(FansCardInfo info) {
        useFansCard(info, 1);
    }

    void useFansCard(FansCardInfo info, int useType) {
        showLoading();
        HttpManager.getInstance().send(new FansCardUseMessage(info.cardId, useType, new FansCardUseCallback(this, info.cardId, info, useType)));
    }

    void onFansCardUsed(String cardId) {
        for (BagProduct product : new ArrayList<>(allProducts)) {
            if (product.fansCardInfo != null && TextUtils.equals(product.fansCardInfo.cardId, cardId)) {
                allProducts.remove(product);
            }
        }
        showProducts(allProducts);
    }

    void confirmFansCard(FansCardInfo info) {
        DialogUtils.showFansCardConfirmDialog(this, 1, new FansCardConfirmCallback(this, info));
    }

    void showFansCardTips(FansCardInfo info) {
        DialogUtils.showFansCardUsingTipsDialog(this, new FansCardTipsCallback(this, info));
    }

    /** Horizontal menu of product types. */
    public static class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public interface MenuClickItemListener {
            void onItemClick(BagProduct product);
        }

        private final MenuClickItemListener listener;
        private ArrayList<BagProduct> menus = new ArrayList<>();
        private int selectedMenu;

        MenuAdapter(MenuClickItemListener listener) {
            this.listener = listener;
        }

        final void setMenus(ArrayList<BagProduct> menus, int selectedMenu) {
            this.menus = menus;
            this.selectedMenu = selectedMenu;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            int padding = DimenUtils.dpToPx(12.0f);
            view.setPadding(padding, 0, padding, 0);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BagProduct product = menus.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(product.name);
            view.setTextColor(toMenuType(product.type) == selectedMenu ? Color.BLACK : Color.GRAY);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(product);
                }
            });
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }
    }

    /**
     * Click handler for bag items. Products that pass the activity's check are acted on directly;
     * every other product only gets a toast picked by its type.
     */
    static final class ProductClickListener implements MyBagAdapter.MyBagClickItemListener {
        final MyBagActivity activity;

        ProductClickListener(MyBagActivity activity) {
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

    /**
     * Routes a product-info dialog button press to the activity together with that button's type.
     */
    static final class InfoDialogButtonListener implements ProductInfoDialog.BtnClickListener {
        final MyBagActivity activity;

        InfoDialogButtonListener(MyBagActivity activity) {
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

    /**
     * Hands the dialog-dismiss event straight to the activity.
     */
    static final class InfoDialogDismissListener implements DialogInterface.OnDismissListener {
        final MyBagActivity activity;

        InfoDialogDismissListener(MyBagActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            activity.onInfoDialogDismissed();
        }
    }

    /**
     * Result callback for the use/choose-effect request on the product stored under key.
     */
    static final class UseEffectCallback implements AsyncActionCallback {
        final MyBagActivity activity;
        final int type;
        final String key;

        UseEffectCallback(MyBagActivity activity, int type, String key) {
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
                                MainThreadHandler.post(new GiftsListManagerV2ClearCacheTask(manager));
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

    /**
     * Result callback for the un-choose-effect request. It uses the same main-thread posting and
     * re-lookup by key as the use flow.
     */
    static final class UnuseEffectCallback implements AsyncActionCallback {
        final MyBagActivity activity;
        final int type;
        final String key;

        UnuseEffectCallback(MyBagActivity activity, int type, String key) {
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

    /**
     * Deferred task that, when reload is set, applies the activity's product data to the list and
     * clears the bag tip count.
     */
    static final class ShowProductsRunnable implements Runnable {
        final MyBagActivity activity;
        final boolean reload;
        final boolean force;

        ShowProductsRunnable(MyBagActivity activity, boolean reload) {
            this.activity = activity;
            this.reload = reload;
            // force is always true, so the only condition that matters in run is reload.
            this.force = true;
        }

        @Override
        public void run() {
            if (reload && force) {
                activity.showProducts(activity.getProducts());
                AccountManager.getInstance().setBagTipCount(0);
            }
        }
    }

    /**
     * Result callback for using a fans card. It carries the card id, the card info and the use type
     * for feedback and reporting.
     */
    static final class FansCardUseCallback implements AsyncActionCallback {
        final MyBagActivity activity;
        final String cardId;
        final FansCardInfo info;
        final int useType;

        FansCardUseCallback(MyBagActivity activity, String cardId, FansCardInfo info, int useType) {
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

    /**
     * Callback that receives result codes 1, 2 or 5 for a fans card. Code 1 passes the card to the
     * activity with argument 2, while 2 and 5 are only reported.
     */
    static final class FansCardConfirmCallback implements AsyncActionCallback {
        final MyBagActivity activity;
        final FansCardInfo info;

        FansCardConfirmCallback(MyBagActivity activity, FansCardInfo info) {
            this.activity = activity;
            this.info = info;
        }

        @Override
        public void onResult(int result, Object objParam) {
            // Result codes other than 1, 2 and 5 are ignored.
            if(result == 1){
                activity.useFansCard(info, 2);
            } else if(result == 2) {
                FansCardUtil.reportCardAction(2, 31,
                        info.cardId, info.level, 0);
            } else if(result == 5) {
                FansCardUtil.reportCardAction(2, 30,
                        info.cardId, info.level, 0);
            }
        }
    }

    /**
     * Reports action 32 only when the result is 1 and info is present. Every other case is silently
     * dropped.
     */
    static final class FansCardTipsCallback implements AsyncActionCallback {
        final MyBagActivity activity;
        final FansCardInfo info;

        FansCardTipsCallback(MyBagActivity activity, FansCardInfo info) {
            this.activity = activity;
            this.info = info;
        }

        @Override
        public void onResult(int result, Object objParam) {
            if(result == 1 && info != null){
                FansCardUtil.reportCardAction(2, 32,
                        info.cardId, info.level, 0);
            }
        }
    }

    /**
     * Menu click handler that switches the activity to the menu matching the product's type.
     */
    static final class MenuItemClickListener implements MenuAdapter.MenuClickItemListener {
        final MyBagActivity activity;

        MenuItemClickListener(MyBagActivity activity) {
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
}
