/*
 * Shows a first-time guide for a level, with an image and text taken from the templet's cached
 * resources. The buttons differ by role: audience users see OK and ignore, and hosts see a single
 * got-it button. Each call to dismiss stores guideLevel for this user, role and icon path through
 * ServiceConfigManager. LevelTempletDialogManager.shouldShowGuide compares against that value, so
 * the same level is not offered again. Only the audience OK button hands a result value,
 * guideLevel, to dismissWithResult. The background fades in when the dialog shows.
 */
package com.cmcm.game.leveltemplet.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.GlobalEnv;
import com.cmcm.game.GameBaseDialog;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

/**
 * 用于显示首次引导提示的对话框。
 */
public class LevelTempletGuideDialog extends GameBaseDialog implements DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * Key under which the seen level is stored; it is the iconDir passed to showGuide.
     */
    private String iconPath;
    private String templetId;
    private boolean isHost;
    /**
     * Appended to the text key, so level 2 for audience reads "audienceFirstGuide2"; it is also
     * the value stored on dismissal.
     */
    private int guideLevel;
    private View rootView;
    private ImageView icon;
    private TextView contentView;
    private TextView okButton;
    private TextView ignoreButton;
    private TextView gotItButton;

    private LevelTempletGuideDialog(Context context, int theme) {
        super(context, theme);
    }

    public LevelTempletGuideDialog(
        Context context, boolean isHost, int guideLevel, String iconPath, String templetId) {
        this(context, R.style.christmasRewardDialog);
        this.isHost = isHost;
        this.guideLevel = guideLevel;
        this.templetId = templetId;
        this.iconPath = iconPath;
        // Registered here so onShow runs the background fade.
        setOnShowListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.dialog_christmas_guide);
        rootView = findViewById(R.id.dialog_root);
        icon = (ImageView) findViewById(R.id.guide_icon);
        contentView = (TextView) findViewById(R.id.guide_content);
        okButton = (TextView) findViewById(R.id.guide_ok);
        ignoreButton = (TextView) findViewById(R.id.guide_ignore);
        gotItButton = (TextView) findViewById(R.id.guide_got_it);

        // The image name depends only on role, not on level.
        String iconName = (isHost ? "hostFirstGuideImg" : "audienceFirstGuideImg") + ".png";
        LevelTempletSrcManager.getInstance().setImageFromCache(icon, templetId, iconName, -1);

        String tipKey = (isHost ? "hostFirstGuide" : "audienceFirstGuide") + guideLevel;
        String guideContent = LevelTempletSrcManager.getInstance().getStringForLocale(tipKey, GlobalEnv.getIsoCountryCode());
        contentView.setText(guideContent);
        // The OK and ignore labels use audience keys and the got-it label a host key, matching the
        // buttons each role sees below.
        okButton.setText(LevelTempletSrcManager.getInstance().getStringForLocale("audienceFirstOK", GlobalEnv.getIsoCountryCode()));
        ignoreButton.setText(LevelTempletSrcManager.getInstance().getStringForLocale("audienceFirstCancel", GlobalEnv.getIsoCountryCode()));
        gotItButton.setText(LevelTempletSrcManager.getInstance().getStringForLocale("hostFirstOK", GlobalEnv.getIsoCountryCode()));

        okButton.setVisibility(isHost ? View.GONE : View.VISIBLE);
        ignoreButton.setVisibility(isHost ? View.GONE : View.VISIBLE);
        gotItButton.setVisibility(isHost ? View.VISIBLE : View.GONE);

        okButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        gotItButton.setOnClickListener(this);

        Window window = LevelTempletGuideDialog.this.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = DimenUtils.getScreenWidth();
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after every dismiss(), including ignore and got-it, so closing the guide through
        // dismiss marks the level as seen.
        ServiceConfigManager.getInstance(getContext()).setKeyedInt(AccountManager.getInstance().getUserId(), isHost, guideLevel,
            iconPath);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.guide_ok) {
            // Stores the level before handing guideLevel to dismissWithResult.
            ServiceConfigManager.getInstance(getContext()).setKeyedInt(
                    AccountManager.getInstance().getUserId(), isHost, guideLevel, iconPath);

            dismissWithResult(guideLevel);
        } else if (id == R.id.guide_ignore) {
            // Ignore and got-it both close through dismiss, which stores the level, and give no
            // result value.
            dismiss();
        } else if (id == R.id.guide_got_it) {
            dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Alpha goes from 0 to 179 out of 255, about 70 percent opacity, over 700 ms.
        ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 179);

        alphaAnimator.setDuration(700);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int a = (Integer) valueAnimator.getAnimatedValue();
                // Recolours the root's background on each frame, so only its opacity changes.
                rootView.setBackgroundColor(Color.argb(a, 11, 0, 24));
            }
        });
        alphaAnimator.start();
    }
}
