package com.torrovex.cmvideo.chat.gift.bag.first.recharge;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.money.util.Commodity;

/**
 * Shown in the live room after a first recharge: the gold bought and up to two gifts that came
 * with it; the send button takes the viewer to the gift panel.
 */
public class FirstRechargeSuccessDialog extends MemoryDialog implements View.OnClickListener {
    public Commodity commodity;
    public TextView goldNumText;
    public LowMemImageView giftIcon1;
    public TextView giftNum1;
    public View giftItem2;
    public LowMemImageView giftIcon2;
    public TextView giftNum2;
    public OnSendGiftClickListener sendGiftListener;

    public interface OnSendGiftClickListener {
        void onSendGift();
    }

    /**
     * The views are looked up here, before show, because the caller fills them in right after.
     */
    public static FirstRechargeSuccessDialog newInstance(Context context) {
        FirstRechargeSuccessDialog dialog = new FirstRechargeSuccessDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    private FirstRechargeSuccessDialog(Context context) {
        super(context, R.style.TransparentBgDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_recharge_success_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (DimenUtils.getScreenWidth() * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        window.setAttributes(lp);
        goldNumText = (TextView) findViewById(R.id.gold_num);
        giftIcon1 = (LowMemImageView) findViewById(R.id.gift_icon1);
        giftNum1 = (TextView) findViewById(R.id.gift_num1);
        giftItem2 = findViewById(R.id.gift_item2);
        giftIcon2 = (LowMemImageView) findViewById(R.id.gift_icon2);
        giftNum2 = (TextView) findViewById(R.id.gift_num2);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.send_gift_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_gift_btn && sendGiftListener != null) {
            sendGiftListener.onSendGift();
        }
        dismiss();
    }
}
