/*
 * A modal dialog that shows the outcome of a chest snatch: onCreate inflates the layout, caches
 * the result views and wires the close, OK and "more" controls to onClick. onShow then picks one
 * of two view states from snatchResult.grabType, the empty-chest state for 0 and the coin-reward
 * state for 1. In the reward state it also pushes the remaining gold to the account and notifies
 * chestResultListener.
 */
package com.torrovex.cmvideo.chat;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;

public class ChestResultDialog extends MemoryDialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, View.OnClickListener {

    public interface IChestResultDialogInterface {

    }

    private ImageView luckIcon;
    private TextView resultDesc;
    private ImageView resultIcon;
    private ImageView emptyChestIcon;
    private TextView coinText;
    private TextView plusText;
    private ChestManager.SnatchResult snatchResult;
    private ChestManager.OnChestResultListener chestResultListener;

    protected ChestResultDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields are looked up inside chest_result_layout, so the layout must hold every
        // id used here, or the later setVisibility calls will throw.
        setContentView(R.layout.dialog_chest_result);
        RelativeLayout relativeLayout = findViewById(R.id.chest_result_layout);

        luckIcon = relativeLayout.findViewById(R.id.luck_icon_iv);
        resultDesc = relativeLayout.findViewById(R.id.result_des_tv);
        resultIcon = relativeLayout.findViewById(R.id.result_iv);
        emptyChestIcon = relativeLayout.findViewById(R.id.empty_chest_iv);
        coinText = relativeLayout.findViewById(R.id.result_coin_tv);
        plusText = relativeLayout.findViewById(R.id.result_plus_tv);

        TextView okText = relativeLayout.findViewById(R.id.ok_tv);
        okText.setOnClickListener(this);
        TextView moreText = relativeLayout.findViewById(R.id.more_tv);
        // Setting the underline flag on the Paint replaces its existing flags, and anti-aliasing
        // is then switched back on.
        moreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moreText.getPaint().setAntiAlias(true);
        moreText.setOnClickListener(this);

        ((ImageView) relativeLayout.findViewById(R.id.close_iv)).setOnClickListener(this);
        // Gravity and animation are set on the window after setContentView, so that they apply to
        // the created dialog.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.anchor_dialog_anim);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three controls only dismiss the dialog; "more" takes a branch of its own but does
        // the same thing.
        if (id == R.id.close_iv || id == R.id.ok_tv) {
            dismiss();
        } else if (id == R.id.more_tv) {
            dismiss();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // snatchResult must be non-null here. A grabType other than 0 or 1 leaves every view as
        // the layout defined it.
        if (snatchResult.grabType == 0) {
            luckIcon.setVisibility(View.GONE);
            String result = ApplicationDelegate.getContext().getResources().getString(R.string.snatch_fail);
            resultDesc.setText(result);
            resultIcon.setVisibility(View.GONE);
            coinText.setVisibility(View.GONE);
            plusText.setVisibility(View.GONE);
            emptyChestIcon.setVisibility(View.VISIBLE);
        } else if (snatchResult.grabType == 1) {
            luckIcon.setVisibility(View.VISIBLE);
            String result = ApplicationDelegate.getContext().getResources().getString(R.string.snatch_success, snatchResult.gold);
            resultDesc.setText(result);
            resultIcon.setImageResource(R.drawable.task_coins);
            resultIcon.setVisibility(View.VISIBLE);
            coinText.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the amount into text, so a gold value of 50
            // shows as "50".
            coinText.setText(snatchResult.gold + "");
            plusText.setVisibility(View.VISIBLE);
            emptyChestIcon.setVisibility(View.GONE);

            // The account balance is updated only on success, with remainGold rather than gold,
            // and before the optional listener is notified.
            AccountManager.getInstance().updateGold(snatchResult.remainGold);
            if (chestResultListener != null) {
                chestResultListener.onChestResult();
            }
        }
    }
}
