/*
 * Shows the result of a recharge: a plus-signed gold amount from the purchased Commodity and two
 * buttons that both close it. Instances come only from create, which attaches the commodity and
 * leaves the dialog cancelable. onCreate then reads the commodity to fill in the amount.
 */
package com.cmcm.cmlive.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.torrovex.money.util.Commodity;

/**
 * 充值的结果回调页面
 */
public class RechargeResultDialog extends Dialog implements View.OnClickListener {

    private ImageView resultImage;
    private TextView resultValue;
    private Commodity commodity;
    private RechargeResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static RechargeResultDialog create(Commodity commodity, Context context){
        RechargeResultDialog dialog = new RechargeResultDialog(context, R.style.christmasResultDialog);
        dialog.commodity = commodity;
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_result);
        Window window = getWindow();
        if (window != null) {
            // Forces left-to-right layout on the whole dialog, whatever the locale's direction.
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        resultImage = (ImageView) findViewById(R.id.result_image);
        resultValue = (TextView)findViewById(R.id.result_value);

        // A null commodity shows +0. Otherwise gold must hold a decimal integer string; for
        // example "100" shows +100.
        int value = commodity != null ? Integer.parseInt(commodity.gold) : 0;

        resultValue.setText("+"+String.valueOf(value));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share one action, so either one simply dismisses the dialog.
        switch (id){
            case R.id.btn_close:
            case R.id.btn_ok:
                dismiss();
                break;
        }
    }
}
