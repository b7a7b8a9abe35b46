/*
 * Shows a centered popup describing one bag product: its icon, name, description, countdown and a
 * single action button whose label and enabled state come from a numeric button state. bind stores
 * the product, the shared loading flag and the click listener, and computes that state.
 * refreshViews then paints the views; it runs on show and whenever updateProduct accepts new data.
 * Views exist only after onCreate, so refreshViews returns early before then and onShow paints the
 * first frame. The action button passes the state to the listener through the view's tag and then
 * dismisses the dialog, as the close and cancel buttons do.
 */
package com.cmcm.user.bag.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.bag.model.BagProduct;
import com.cmcm.util.DrawableUtils;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProductInfoDialog extends MemoryDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    private View topView;
    private LowMemImageView iconView;
    private ImageView tailView;
    private TextView contentView, nameView, countDownView, button, cancelButton;
    /**
     * Replaced on every bind and read by onClick and refreshViews; the listener receives whatever
     * product is bound at tap time.
     */
    public BagProduct product;
    /**
     * Shared flag supplied by the caller; while it reads true the button state is 1 (loading,
     * disabled). It must be non-null once bind runs, because the state computation calls get() on
     * it.
     */
    private AtomicBoolean loading;
    /**
     * Holds one of the values applyLtrLayout returns; it picks the button text and enabled flag in
     * refreshViews and is handed to the listener as the button's tag.
     */
    private int buttonState;
    private BtnClickListener clickListener;
    /**
     * Created in onCreate, so it is null until the dialog has first been created.
     */
    public Handler handler;

    // Lets CountDownRefreshRunnable refresh the countdown label.
    static void refreshCountDown(ProductInfoDialog dialog, BagProduct product) {
        dialog.updateCountDown(product);
    }

    private ProductInfoDialog(Context context) {
        super(context, R.style.christmasResultDialog);
    }

    /**
     * The private constructor and this factory make every instance dismissible by an outside touch
     * and titleless. The title feature is requested here because Android accepts
     * requestWindowFeature only before setContentView, which runs later in onCreate.
     */
    public static ProductInfoDialog bindDialogManager(Context context) {
        ProductInfoDialog dialog = new ProductInfoDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_info);

        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is 80% of the screen width, truncated to an int: a 1080 px wide screen gives 864
        // px.
        lp.width = (int) (DimenUtils.getScreenWidth() * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setWindowAnimations(R.style.anchor_dialog_anim);
        win.setAttributes(lp);

        setOnShowListener(this);
        handler = new Handler();

        ImageView close = findViewById(R.id.bag_info_close);
        topView = findViewById(R.id.bag_info_top);
        iconView = findViewById(R.id.bag_info_icon);
        tailView = findViewById(R.id.bag_info_tail);
        contentView = findViewById(R.id.bag_info_content);
        nameView = findViewById(R.id.bag_info_name);
        countDownView = findViewById(R.id.bag_info_count_down);
        button = findViewById(R.id.bag_info_btn);
        cancelButton = findViewById(R.id.bag_cancle_btn);
        close.setOnClickListener(this);
        button.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bag_info_close:
            case R.id.bag_cancle_btn:
                ProductInfoDialog.this.dismiss();
                break;
            case R.id.bag_info_btn:
                // Without a listener the tap only dismisses. The tag carries buttonState, so the
                // listener can tell a use (2) from an unuse (3) on the same view.
                if (clickListener != null) {
                    view.setTag(buttonState);
                    clickListener.onButtonClick(view, product);
                }
                ProductInfoDialog.this.dismiss();
                break;
        }
    }

    /**
     * Order matters: product and loading are assigned before applyLtrLayout runs, because it reads
     * both. Nothing is redrawn here; callers follow with refreshViews or rely on onShow.
     */
    public final void bind(BagProduct product, AtomicBoolean loading, BtnClickListener clickListener) {
        this.product = product;
        this.loading = loading;
        this.buttonState = applyLtrLayout();
        this.clickListener = clickListener;
    }

    /**
     * Ignored when either product is null. With the same key, the new product replaces the shown
     * one. With a different key but the same type, the shown product is kept and only the loading
     * flag and button state are recomputed. With a different type nothing changes. Both accepted
     * cases repaint immediately.
     */
    public final void updateProduct(BagProduct p, AtomicBoolean isLoading) {
        if (p == null || this.product == null) {
            return;
        }

        boolean isSame = TextUtils.equals(p.getKey(), this.product.getKey());
        if (isSame) {
            bind(p, isLoading, clickListener);
            refreshViews();
            return;
        }

        if (this.product.type != p.type) {
            return;
        }

        bind(this.product, isLoading, clickListener);
        refreshViews();

    }

    /**
     * Null-checks countDownView, so it is harmless before onCreate. The label hides when
     * product.isEnabled() is false, and its visibility is left unchanged when product is null.
     */
    private void updateCountDown(BagProduct product) {
        if (countDownView != null) {
            countDownView.setText(BagProduct.getCountdownText(product));
        }

        if (product != null && countDownView != null) {
            countDownView.setVisibility(product.isEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps the bound state to a button state, and the first match wins. Loading or no product
     * gives 1. Type 16 gives 8 when level is 9800, otherwise 7. A permanent product gives 3 if
     * pending, otherwise 2. A valid one gives 6 or 4 depending on isNonNegative(expireFlag).
     * Anything else falls back to 3 or 2 by pending. Example: type 16 with level 9800 gets 8,
     * shown as bagproduct_btn_goto and enabled.
     */
    private int applyLtrLayout() {
        if (loading.get()) {
            return 1;
        }

        BagProduct product = this.product;
        if (product == null) {
            return 1;
        }

        if (product.type == 16) {
            return product.level == 9800 ? 8 : 7;
        }

        if (product.isPermanent()) {
            return product.isPending() ? 3 : 2;
        }

        if (product.isValid()) {
            return BagProduct.isNonNegative(product.expireFlag) ? 6 : 4;
        }

        return product.isPending() ? 3 : 2;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        refreshViews();
    }

    /**
     * Needs onCreate to have bound the views (button doubles as that check) and a bound product.
     * Button width and text color are reset at the top of every pass because the type 26 branch
     * narrows the button and recolors the text, and those changes would otherwise carry over to
     * the next product shown.
     */
    private void refreshViews() {
        if (button == null || product == null) {
            return;
        }

        final int type = product.type;

        iconView.displayImage(product.icon, 0);
        button.getLayoutParams().width = DimenUtils.dp2px(214.0f);

        contentView.setTextColor(0xcc333333);
        if (product.isValid()) {
            BagProduct.isNonNegative(product.expireFlag);
        }
        contentView.setText(product.desc);

        // Highlight types get a per-type header background; every other product gets a background
        // chosen by validity. The tail view is hidden in both branches.
        if (BagProduct.isHighlightType(type)) {
            switch (type) {
                case 10:
                    topView.setBackgroundResource(R.drawable.bag_hide_dialog_bg);
                    break;
                case 5:
                    if (product.level == 8020) {
                        topView.setBackgroundResource(R.drawable.bag_recharge_first_dialog_bg);
                    } else {
                        topView.setBackgroundResource(R.drawable.bag_recharge_dialog_bg);
                    }
                    break;
                case 26:
                    // Type 26 paints its header from product.extra, which the list parser fills
                    // from ext.bgColor without a leading '#': an extra of "ff7385ff" becomes
                    // "#ff7385ff", and an empty one falls back to the built-in color. The 8dp
                    // radius goes to the first two corner arguments and 0 to the other two. This
                    // branch also shows the cancel button and sets both buttons to 105dp.
                    float radius = DimenUtils.dp2px(8f);
                    int color = Color.parseColor(TextUtils.isEmpty(product.extra) ? "#ff7385FF" : ("#" + product.extra));
                    Drawable background = DrawableUtils.createCornerSolidDrawable(radius, radius, 0.0f, 0.0f, color);
                    topView.setBackground(background);
                    contentView.setTextColor(0xffff2266);
                    contentView.setText(R.string.planet_info_warning);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.getLayoutParams().width = DimenUtils.dp2px(105.0f);
                    button.getLayoutParams().width = DimenUtils.dp2px(105.0f);
                    break;
                case 21:
                    topView.setBackgroundResource(R.drawable.bag_recharge_dialog_bg);
                    break;
                default:
                    topView.setBackgroundResource(R.drawable.bag_exp_dialog_bg);
                    break;
            }

            tailView.setVisibility(View.GONE);
        } else {
            if (product.isValid()) {
                topView.setBackgroundResource(R.drawable.bag_info_valid_bg);
            } else {
                topView.setBackgroundResource(R.drawable.bag_info_bg);
            }
            tailView.setVisibility(View.GONE);
        }

        nameView.setText(product.name);

        // Countdown text and visibility go through updateCountDown, the same path
        // CountDownRefreshRunnable uses.
        updateCountDown(product);

        button.setVisibility(View.VISIBLE);
        // Each state sets the label and the enabled flag together; states 1, 4 and 5 disable the
        // button.
        switch (buttonState) {
            case 1:
                button.setText(R.string.bagproduct_btn_loading);
                button.setEnabled(false);
                break;
            case 2:
                button.setText(R.string.bagproduct_btn_use);
                button.setEnabled(true);
                break;
            case 3:
                button.setText(R.string.bagproduct_btn_unuse);
                button.setEnabled(true);
                break;
            case 4:
                button.setText(R.string.bagproduct_btn_overtiem);
                button.setEnabled(false);
                break;
            case 5:
                button.setText(R.string.bagproduct_btn_useing);
                button.setEnabled(false);
                break;
            case 6:
                button.setText(R.string.bagproduct_btn_delay);
                button.setEnabled(true);
                break;
            case 7:
                button.setText(R.string.levelup_dia1_bottom_ok);
                button.setEnabled(true);
                break;
            case 8:
                button.setText(R.string.bagproduct_btn_goto);
                button.setEnabled(true);
                break;
        }
    }

    /**
     * Receives the tapped button, whose tag holds the Integer button state, and the product bound
     * at tap time.
     */
    public interface BtnClickListener {
        void onButtonClick(View view, BagProduct bagProduct);
    }

    /**
     * Captures a dialog and a product at construction, so later binds do not change which product
     * it renders. When run it refreshes only the countdown label and touches no other view.
     */
    public static final class CountDownRefreshRunnable implements Runnable {
        final ProductInfoDialog dialog;
        final BagProduct product;

        public CountDownRefreshRunnable(ProductInfoDialog dialog, BagProduct product) {
            this.dialog = dialog;
            this.product = product;
        }

        @Override
        public final void run() {
            ProductInfoDialog.refreshCountDown(dialog, product);
        }
    }
}
