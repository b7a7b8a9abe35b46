/*
 * Shows the outcome of a grab from a RewardResult: an image chosen by reward type, then either a
 * success view with "+grabValue" or a fail view with a no-reward image. Types 1 to 4 choose the
 * exp, checkin exp, coin or diamond image. grabType chooses the view: 1 succeeds, while 0 and 2
 * fail. Either button or cancelling closes it, and the window is sized to its content width and a
 * fixed height.
 */
package com.cmcm.game.leveltemplet.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.GlobalEnv;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.TempletGrabRewardMessage;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.livesdk.R;
import com.cmcm.view.ServerImageView;

/**
 * 用于显示开完礼品后的礼品结果。
 */
public class LevelTempletResultDialog extends GameBaseDialog implements View.OnClickListener {
    /**
     * Set once in the constructor; if it is null, only the window is sized.
     */
    private TempletGrabRewardMessage.RewardResult result;
    private View luckIcon;

    private ImageView resultImage;
    /**
     * Holds the gained amount as "+" followed by grabValue.
     */
    private TextView resultValue2;
    private TextView resultContent;

    /**
     * Shown instead of resultImage when nothing was won.
     */
    private ServerImageView noValueImage;

    private LevelTempletResultDialog(Context context, int theme) {
        super(context, theme);
    }

    public LevelTempletResultDialog(TempletGrabRewardMessage.RewardResult result, Context context) {
        this(context, R.style.christmasResultDialog);
        this.result = result;
        // Lets the back key close the dialog.
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_christmas_result);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        resultImage = (ImageView) findViewById(R.id.result_image);
        resultValue2 = (TextView) findViewById(R.id.result_value);
        noValueImage = (ServerImageView) findViewById(R.id.result_novalue_image);
        resultContent = (TextView) findViewById(R.id.result_content);
        luckIcon = findViewById(R.id.luck_icon);
        if (result != null) {
            // First pass picks images only: grabType 1 sets resultImage, and grabType 0 or 2 sets
            // noValueImage, leaving visibility to the second switch. Type 3 uses the templet
            // no-reward drawable, types 1, 2 and 4 the planet one, and a type outside 1 to 4 sets
            // no image.
            switch (result.type) {
                case 1:
                    switch (result.grabType) {
                        case 1:
                            resultImage.setImageResource(R.drawable.leveltemplet_reward_exp);
                            break;
                        case 2:
                            noValueImage.setImageResource(R.drawable.planet_step_one_no_result);
                            break;
                        case 0:
                            noValueImage.setImageResource(R.drawable.planet_step_one_no_result);
                            break;
                    }
                    break;
                case 2:
                    switch (result.grabType) {
                        case 1:
                            resultImage.setImageResource(R.drawable.checkin_exp);
                            break;
                        case 2:
                            noValueImage.setImageResource(R.drawable.planet_step_one_no_result);
                            break;
                        case 0:
                            noValueImage.setImageResource(R.drawable.planet_step_one_no_result);
                            break;
                    }
                    break;
                case 3:
                    switch (result.grabType) {
                        case 1:
                            resultImage.setImageResource(R.drawable.com_coin);
                            break;
                        case 2:
                            noValueImage.setImageResource(R.drawable.templet_step_one_no_result);
                            break;
                        case 0:
                            noValueImage.setImageResource(R.drawable.templet_step_one_no_result);
                            break;
                    }
                    break;
                case 4:
                    switch (result.grabType) {
                        case 1:
                            resultImage.setImageResource(R.drawable.leveltemplet_reward_diamond);
                            break;
                        case 2:
                            noValueImage.setImageResource(R.drawable.planet_step_one_no_result);
                            break;
                        case 0:
                            noValueImage.setImageResource(R.drawable.planet_step_one_no_result);
                            break;
                    }
                    break;
            }

            // Second pass sets visibility and text. For example, grabType 1 with grabValue 50
            // shows the success image, "+50" and the "chestSuccess" text; a grabType outside 0 to
            // 2 leaves every view as the layout has it.
            switch (result.grabType) {
                case 0:
                case 2:
                    // A miss from LevelTempletAwardDialog has grabType 0 and lands here with the
                    // "chestFail" text.
                    noValueImage.setVisibility(View.VISIBLE);
                    String fail = LevelTempletSrcManager.getInstance().getStringForLocale("chestFail", GlobalEnv.getIsoCountryCode());
                    resultContent.setText(fail);
                    resultImage.setVisibility(View.GONE);
                    resultValue2.setVisibility(View.GONE);
                    luckIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    noValueImage.setVisibility(View.GONE);
                    luckIcon.setVisibility(View.VISIBLE);
                    resultImage.setVisibility(View.VISIBLE);
                    resultValue2.setVisibility(View.VISIBLE);
                    resultValue2.setText("+" + result.grabValue);
                    String success = LevelTempletSrcManager.getInstance().getStringForLocale("chestSuccess", GlobalEnv.getIsoCountryCode());
                    resultContent.setText(success);
                    break;
            }
        }
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Width follows the content, while height is the fixed result_dialog_height dimension.
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = getContext().getResources().getDimensionPixelSize(R.dimen.result_dialog_height);
        window.setAttributes(p);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons close the dialog the same way and give no result value.
        if (id == R.id.btn_close || id == R.id.btn_ok) {
            dismiss();
        }
    }
}
