/*
 * Shows a recharge prize dialog. newInstance builds an untitled dialog with a fixed theme and
 * stores the prize message. onCreate inflates the layout and routes the OK button, close icon and
 * head icon to onClick, where each of them only dismisses the dialog. onShow fills in the gift
 * image and total value once the dialog is on screen, and a touch outside cancels it.
 */
package com.cmcm.game.card.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.game.GameBaseDialog;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;

public class RechagePrizeDialog extends GameBaseDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    private View rootView;
    private LowMemImageView giftImage;
    private TextView valueText;
    private ChargePrizeMsgContent prizeContent;

    private RechagePrizeDialog(Context context,int theme) {
        super(context, theme);
    }

    private RechagePrizeDialog(Context context) {
      this(context,R.style.christmasRewardDialog);
    }

    /**
     * The content is stored before the dialog is shown and is read only in onShow; a null content
     * leaves the image and value views at their layout defaults.
     */
    public static RechagePrizeDialog newInstance(Context context, ChargePrizeMsgContent prizeMsgContent) {
        RechagePrizeDialog mDialog = new RechagePrizeDialog(context);
        // The no-title feature has to be requested here, before onCreate calls setContentView,
        // because Android rejects window features requested after content is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.prizeContent = prizeMsgContent;
        return mDialog;
    }


    @Override
    public void onCreate(Bundle paramBundle) {
        setContentView(R.layout.dialog_recharge_praize);
        rootView = findViewById(R.id.dialog_root);
        giftImage = (LowMemImageView) findViewById(R.id.recharge_image);
        valueText = (TextView) findViewById(R.id.recharge_value);
        TextView okBtn = (TextView)findViewById(R.id.recharge_btn_ok);
        ImageView closeBtn = (ImageView)findViewById(R.id.btn_close);
        okBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        LowMemImageView headIcon = (LowMemImageView) findViewById(R.id.recharge_head_icon);
        headIcon.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        setOnShowListener(this);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recharge_head_icon || id == R.id.recharge_btn_ok || id == R.id.btn_close) {
            dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {

        if (prizeContent == null)
            return;

        // The views are looked up in onCreate, which runs before onShow, so these checks only
        // matter if the layout lacks the ids.
        if (giftImage != null) {
            giftImage.displayImage(prizeContent.getGiftUrl(),R.drawable.gift);
        }
        if (valueText != null) {
            // Concatenating with an empty string always yields a String, so setText treats the
            // value as text whatever type the getter returns.
            valueText.setText(prizeContent.getTotalValue() + "");
        }
    }
}
