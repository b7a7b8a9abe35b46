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
        menuAdapter = new MenuAdapter(new MyBagActivityClosure9(this));
        menuView.setAdapter(menuAdapter);
        root.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(44.0f)));
        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        bagAdapter = new MyBagAdapter(this, new MyBagActivityClosure(this));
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
                            handler.post(new MyBagActivityClosure16(MyBagActivity.this, true));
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
        infoDialog.bind(product, loading, new MyBagActivityClosure10(this));
        infoDialog.setOnDismissListener(new MyBagActivityClosure11(this));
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
                HttpManager.getInstance().send(new ChoseEffectMessage(product.code, new MyBagActivityClosure12(this, product.type, key)));
                break;
            case 3:
                HttpManager.getInstance().send(new UnChoseEffectMessage(product.code, new MyBagActivityClosure13(this, product.type, key)));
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
        HttpManager.getInstance().send(new FansCardUseMessage(info.cardId, useType, new MyBagActivityClosure6(this, info.cardId, info, useType)));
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
        DialogUtils.showFansCardConfirmDialog(this, 1, new MyBagActivityClosure7(this, info));
    }

    void showFansCardTips(FansCardInfo info) {
        DialogUtils.showFansCardUsingTipsDialog(this, new MyBagActivityClosure8(this, info));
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
}
