/*
 * Notice dialog that, when created, shows an avatar, the level as text and an optional
 * description, all taken from its fields.
 */
package com.cmcm.user.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MemoryDialog;

/**
 * Des: 等级提示窗口
 */
public class LevelUpNoticeDialog extends MemoryDialog {
    /**
     * 头像框
     */
    private RoundImageView avatarView;
    /**
     * 描述
     */
    private TextView descText;

    /**
     * 等级文字显示
     */
    private TextView valueText;
    private String avatarUrl;
    private int level;
    private String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_levelup_notice);
        avatarView = (RoundImageView) findViewById(R.id.levelup_head);
        descText = (TextView) findViewById(R.id.levelup_des);
        valueText = (TextView) findViewById(R.id.levelup_value);
        // Loading is skipped when the URL is null or empty, which TextUtils.isEmpty treats alike;
        // otherwise default_icon is passed along with it.
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.loadImage(avatarUrl, R.drawable.default_icon);
        }
        valueText.setText(ApplicationDelegate.getContext().getString(R.string.level_info, String.valueOf(level)));
        // With no description, the text view keeps its layout content and level_up_notice is not
        // formatted.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        descText.setText(ApplicationDelegate.getContext().getString(R.string.level_up_notice, description));
    }

    protected LevelUpNoticeDialog() {
        super(null);
    }
}
