/*
 * Shows a centered dialog listing the rewards of a first recharge, with one inflated row per gift
 * showing its image and either a count or a duration in days. The rows need both the inflated
 * layout and a recharge object, which can arrive in either order, so onCreate and setRechargeBo
 * both call the same build method. The contentReady flag tells that method whether the views exist
 * yet. Tapping the close or the confirm button dismisses the dialog.
 */
package com.torrovex.cmvideo.chat.gift_v2.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.homepage.bo.FirstRechargeBo;
import com.cmcm.homepage.bo.FirstRechargeGiftBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;
import com.ixvatra.security.util.MemoryDialog;

public class FirstRechargeResultDialog extends MemoryDialog implements View.OnClickListener {

    private LinearLayout giftsContainer;

    private FirstRechargeBo rechargeBo;

    private Context context;

    private View closeButton;
    private View confirmButton;

    /**
     * Set at the end of onCreate; until then giftsContainer is null and row building is skipped.
     */
    private boolean contentReady = false;

    public FirstRechargeResultDialog(Context context) {
        super(context, R.style.TransparentBgDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_recharge_result_dialog);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px screen, and only as
        // much height as its content needs.
        lp.width = (int) (DimenUtils.getScreenWidth() * 0.80f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        window.setAttributes(lp);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.tv_check);
        confirmButton.setOnClickListener(this);

        giftsContainer = (LinearLayout) findViewById(R.id.gifts_container);

        contentReady = true;

        // Covers the case where setRechargeBo was called before the dialog was first created.
        applyLtrLayout();
    }

    public final void setRechargeBo(FirstRechargeBo rechargeBo) {
        this.rechargeBo = rechargeBo;
        applyLtrLayout();
    }

    private void applyLtrLayout() {
        if (rechargeBo == null || !contentReady) return;
        // Clears rows from any earlier call so a later setRechargeBo replaces the list instead of
        // appending to it.
        giftsContainer.removeAllViews();
        if (rechargeBo.gifts != null && !rechargeBo.gifts.isEmpty()) {
            for (FirstRechargeGiftBo gift : rechargeBo.gifts) {
                View giftLayout = LayoutInflater.from(context).inflate(R.layout.first_recharge_gift_layout, giftsContainer, false /* not attach */);
                FrescoImageWarpper giftImg = (FrescoImageWarpper) giftLayout.findViewById(R.id.gift_img);
                final TextView giftDesc = (TextView) giftLayout.findViewById(R.id.gift_desc);
                giftDesc.setTextColor(0xff333333);
                giftImg.displayImage(gift.imageUrl, R.drawable.default_round_img, null);

                // A value of -1 means the field is unset; count wins over duration, and if both
                // are -1 the description text is left as inflated.
                if (gift.count != -1) {
                    giftDesc.setText("x " + gift.count);
                } else if (gift.durationSeconds != -1) {
                    giftDesc.setText(formatDays(gift.durationSeconds));
                }
                giftsContainer.addView(giftLayout);
            }
        }
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }




    /**
     * Converts seconds to whole days, rounding down but never below one, e.g. 200000 s gives 2 and
     * 3600 s gives 1.
     */
    private String formatDays(long duration){
        int days = (int) (duration / (24*60*60));
        if (days <= 0) {
            days = 1;
        }
        return context.getResources().getString(R.string.first_recharge_day, days);
    }
}
