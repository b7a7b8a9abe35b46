/*
 * Shows the templet's information panel: a title, an image and text from the cached resources,
 * plus detail and rank buttons that open web pages. Callers get an instance from bindDialogManager
 * and set the public fields before showing it. roomId and userId are appended to the page
 * addresses, iconPath selects the image folder, and hideExtras hides both buttons. Text and
 * visibility are applied in onShow, so they follow the fields as they are at each show.
 */
package com.cmcm.game.leveltemplet.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.GlobalEnv;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class LevelTempletInfoDialog extends MemoryDialog implements DialogInterface.OnShowListener, View.OnClickListener {
    private TextView titleView;
    private ImageView iconView;
    private TextView contentView;
    private TextView detailButton;
    private TextView rankButton;

    /**
     * Receives the built address; when it is null, the buttons only close the dialog.
     */
    public OpenH5BtnCallBack openH5Callback;
    /**
     * Read in onShow; when true, the detail and rank buttons are gone.
     */
    public boolean hideExtras;

    public int infoId;
    public int infoType;
    public int infoLevel;
    public String roomId;
    public String userId;
    /**
     * Passed as the folder argument when loading "infoImg.png".
     */
    public String iconPath;

    private LevelTempletInfoDialog(Context context) {
        super(context, R.style.christmasResultDialog);
    }

    /**
     * Creates the dialog, allows closing by touching outside and removes the title bar;
     * requestWindowFeature must come before setContentView, which runs later in onCreate.
     */
    public static LevelTempletInfoDialog bindDialogManager(final Context context) {
        LevelTempletInfoDialog dialog = new LevelTempletInfoDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_leveltemplet_info);

        // Set in onCreate so that onShow fills views that already exist.
        setOnShowListener(this);

        ImageView close = (ImageView) findViewById(R.id.info_close);
        titleView = (TextView) findViewById(R.id.info_title);
        iconView = (ImageView) findViewById(R.id.info_icon);
        contentView = (TextView) findViewById(R.id.info_content);
        detailButton = (TextView) findViewById(R.id.info_detail);
        rankButton = (TextView) findViewById(R.id.info_rank);
        // Underlines the rank label and anti-aliases its drawn text.
        rankButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rankButton.getPaint().setAntiAlias(true);

        close.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.info_detail) {
            String detailUrl = LevelTempletSrcManager.getInstance().getString("detailH5");
            // The base address comes from the "detailH5" string, and CommonsSDK.appendLiveParams
            // adds roomId and userId.
            detailUrl = CommonsSDK.appendLiveParams(detailUrl, roomId, userId);
            if (openH5Callback != null) {
                openH5Callback.onButtonClick(detailUrl);
            }
        } else if (id == R.id.info_rank) {
            String rankUrl = LevelTempletSrcManager.getInstance().getString("rankH5");
            rankUrl = CommonsSDK.appendLiveParams(rankUrl, roomId, userId);
            if (openH5Callback != null) {
                openH5Callback.onButtonClick(rankUrl);
            }
        } else if (id != R.id.info_close) {
            return;
        }
        dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        String title = LevelTempletSrcManager.getInstance().getStringForLocale("infoTitle", GlobalEnv.getIsoCountryCode());
        titleView.setText(title);
        LevelTempletSrcManager.getInstance().setImageFromCache(iconView, iconPath, "infoImg.png", -1);

        String content = LevelTempletSrcManager.getInstance().getStringForLocale("infoContent", GlobalEnv.getIsoCountryCode());
        contentView.setText(content);

        String detail = LevelTempletSrcManager.getInstance().getStringForLocale("gotoDetail", GlobalEnv.getIsoCountryCode());
        detailButton.setText(detail);

        String rank = LevelTempletSrcManager.getInstance().getStringForLocale("gotoRank", GlobalEnv.getIsoCountryCode());
        rankButton.setText(rank);

        // Sets both states, so a reused dialog reflects the current hideExtras.
        if (hideExtras) {
            detailButton.setVisibility(View.GONE);
            rankButton.setVisibility(View.GONE);
        } else {
            detailButton.setVisibility(View.VISIBLE);
            rankButton.setVisibility(View.VISIBLE);
        }
    }
}
