/*
 * Login button tile that inflates item_login and fills its icon, label, optional text colour and
 * background from a LoginConfig. setData must be called after construction, and a null config
 * leaves the view unchanged.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.user.login.model.LoginConfig;
import com.live.royal.R;

/**
 * 登入按鈕View控制元件
 */

public class LoginItemView extends FrameLayout {
    private Context context;
    private ImageView iconView;
    private TextView textView;

    public LoginItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_login, this);
        initView();
    }

    private void initView() {
        iconView = findViewById(R.id.icon_login);
        textView = findViewById(R.id.text_login);
    }

    public void setData(LoginConfig data) {
        if (data == null) {
            return;
        }
        if (iconView != null) {
            iconView.setImageResource(data.bigIcon);
        }
        if (textView != null) {
            textView.setText(data.name);
            // An empty colour string keeps the layout's colour. A non-empty one must be in a form
            // Color.parseColor accepts, or it throws IllegalArgumentException.
            if (!TextUtils.isEmpty(data.textColor)) {
                textView.setTextColor(Color.parseColor(data.textColor));
            }
        }
        // Applied even when the child lookups found nothing, since it sets this view's own
        // background.
        setBackgroundResource(data.background);
    }
}
