/*
 * Shows the outcome of a mall purchase in a dialog as wide as the screen. A caller builds it
 * through createDialog with the bought item id, a result type and an optional listener. onCreate
 * then fills the layout and picks the icon, title, text and buttons from that type. onClick
 * handles the buttons: the close icon just dismisses, and the confirm button starts recharge for
 * type 2 or notifies the listener for type 1. The view button starts MyBagActivity with the item
 * id and reports the click, and every button path dismisses the dialog.
 */
package com.cmcm.market.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.market.infoc.MallCenterReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.MyBagActivity;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

/**
 * 购买结果提示页弹窗
 */

public class BuyResultDialog extends GameBaseDialog implements View.OnClickListener {
    //购买的物品id
    private int itemId;
    //购买结果类型，1成功，2余额不足引导充值，3超过购买限制，4库存不足
    private int resultType;
    //显示结果的背景
    private View resultContainer;
    //标题文字
    private TextView titleText;
    //显示结果的字
    private TextView contentText;
    //右侧按钮
    private TextView viewButton;
    //左侧按钮
    private TextView okButton;
    //显示结果图标
    private LowMemImageView headImage;
    /**
     * Kept only to start the recharge screen, and checked for destruction before that use.
     */
    private Activity activity;

    /**
     * Called only for result type 1; it may be null, and each use checks it.
     */
    public OnSuccessClickListener successListener;

    /**
     * Private, so instances come only from createDialog, which also turns on cancel by outside
     * touch.
     */
    private BuyResultDialog(Context context) {
        super(context, R.style.mallDialog);
    }

    private BuyResultDialog(Activity activity, int item_id, int type, OnSuccessClickListener listener) {
        this(activity);
        this.activity = activity;
        itemId = item_id;
        resultType = type;
        successListener = listener;
    }

    /**
     * Builds and configures the dialog but does not show it, so the caller must still call show().
     */
    public static BuyResultDialog createDialog(Activity activity, int item_id, int type, OnSuccessClickListener listener) {
        BuyResultDialog dialog = new BuyResultDialog(activity,item_id,type,listener);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be looked up before the type branch below, because that branch writes to
        // all of them.
        setContentView(R.layout.dialog_market_buy_result);
        resultContainer = findViewById(R.id.result_container);
        ((LowMemImageView)findViewById(R.id.close_iv)).setOnClickListener(this);
        headImage = findViewById(R.id.head_iv);
        titleText = findViewById(R.id.title);
        contentText = findViewById(R.id.result_content);
        viewButton = findViewById(R.id.result_view);
        viewButton.setOnClickListener(this);
        okButton = findViewById(R.id.result_ok);
        okButton.setOnClickListener(this);
        //初始化结果
        if (resultType == 1){
            headImage.setImageResource(R.drawable.submit_success);
            titleText.setText(BloodEyeApplication.getInstance().getString(R.string.market_buy_title_succ));
            contentText.setText(BloodEyeApplication.getInstance().getString(R.string.market_buy_content_succ));
            viewButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            viewButton.setText(R.string.market_buy_btn_more);
            okButton.setText(R.string.market_buy_btn_ok);
        } else {
            headImage.setImageResource(R.drawable.market_buy_fail);
            titleText.setText(BloodEyeApplication.getInstance().getString(R.string.market_buy_title_faile));
            okButton.setVisibility(View.VISIBLE);
            viewButton.setVisibility(View.GONE);
            okButton.setText(R.string.market_buy_btn_ok);
            // The cast requires the confirm button's parent in the layout to be a LinearLayout.
            // Every margin, including start and end, is zeroed now that the view button is gone.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            // Type 2 relabels the confirm button for recharge, and onClick checks the same type to
            // actually start recharge.
            if (resultType == 2) {
                contentText.setText(BloodEyeApplication.getInstance().getString(R.string.market_buy_content_money));
                okButton.setText(R.string.market_buy_btn_recharge);
            } else if (resultType == 3){
                contentText.setText(BloodEyeApplication.getInstance().getString(R.string.market_buy_content_limit));
            } else if (resultType == 4){
                contentText.setText(BloodEyeApplication.getInstance().getString(R.string.market_buy_content_out));
            } else {
                contentText.setText(BloodEyeApplication.getInstance().getString(R.string.mall_buy_fail));
            }
        }

        // Runs after setContentView. It sets the window width to the screen width from DimenUtils
        // and its height to match the parent.
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = DimenUtils.getScreenWidth();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_iv) {
            dismiss();
        }else if (id == R.id.result_ok){
            // Recharge starts only for type 2 and only while the saved activity is not destroyed.
            // The arguments are passed as they stand, and the click is reported with 8.
            if (resultType == 2&&activity!=null&&!activity.isDestroyed()){
                RechargActivity.startRechargeForSource(activity,1001,8,203,null);
                MallCenterReport.reportClick(8);
            }
            // Success callbacks run before dismiss, so the listener sees the dialog still open.
            if (resultType == 1&&successListener!=null){
                successListener.onOkClick();
            }
            dismiss();
        }else if (id == R.id.result_view){

            // Uses the dialog's own context, not the saved activity. The view button is visible
            // only for type 1, yet this path does not check the type before opening the bag.
            Context context = getContext();
            AccountManager.getInstance().getCurrentAccount();
            MyBagActivity.startWithMenu(context, itemId);
            if (resultType == 1&&successListener!=null){
                successListener.onViewMoreClick();
            }
            dismiss();
            // The click report with 7 is sent after dismiss, not before.
            MallCenterReport.reportClick(7);
        }
    }


    /**
     * Each callback fires only after a type 1 result: onViewMoreClick from the view button and
     * onOkClick from the confirm button.
     */
    public interface OnSuccessClickListener{

        void onViewMoreClick();

        void onOkClick();
    }

}
