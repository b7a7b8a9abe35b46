/*
 * Shows a reward notice whose text, gift image and height depend on rewardType, with a coin amount
 * taken from cloud config and an OK button that closes it. A rewardType of 0 gives the no-value
 * text, hides the image and uses the shorter height. Any other value shows the reward text, the
 * image and the taller height.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.util.CloudConfigDefine;
import com.ixvatra.security.util.MemoryDialog;

public class ReceiveGiftDialog extends MemoryDialog {
    private TextView okButton;
    private TextView contentView;
    private View giftImage;
    private TextView coinValue;
    /**
     * Must be set before the dialog is first shown, since onCreate reads it once to pick the
     * texts, the image visibility and the height.
     */
    int rewardType;
    ClickBtnListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_receive);
        coinValue = (TextView) findViewById(R.id.coin_value);
        // Prefixes the configured amount with a plus sign, so a config of 50 shows "+50".
        coinValue.setText("+"+ String.valueOf(CloudConfigDefine.getInvitationGiftCard()));
        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener){
                    ClickBtnListener clickListener = listener;
                }
                dismiss();
            }
        });
        okButton.setText(getContext().getString(rewardType == 0 ? R.string.receive_btn_got_it : R.string.receive_btn_reward));
        giftImage = findViewById(R.id.gift_img);
        giftImage.setVisibility(rewardType == 0 ? View.GONE : View.VISIBLE);
        contentView = (TextView) findViewById(R.id.content);
        contentView.setText(getContext().getString(rewardType == 0 ? R.string.receive_content_no_value : R.string.receive_content));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.receive_dialog_width);
        // The height resource follows the same rewardType test, so the no-coin layout gets its own
        // shorter height.
        lp.height = getContext().getResources().getDimensionPixelSize(rewardType == 0 ? R.dimen.receive_dialog_no_coin_height : R.dimen.receive_dialog_height);
        dialogWindow.setAttributes(lp);
    }

    public interface ClickBtnListener{
    }

    protected ReceiveGiftDialog(Context context) {
        super(context);
    }
}
