/*
 * Shows third-party sign-in options. At first only the title area is clickable; tapping it hides
 * the title, reveals the login row and notifies the listener. Each of the three icons forwards its
 * click to the matching listener method. With no listener set, the title tap still switches the
 * views and icon taps do nothing.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.live.royal.R;

public class ThirdLoginLayout extends FrameLayout implements OnClickListener {

    private View titleLayout;
    private View loginLayout;
    private View facebookIcon;
    private View twitterIcon;
    private View instagramIcon;

    /**
     * Optional; each callback is guarded by a null check.
     */
    private OnLoginListener loginListener;

    public ThirdLoginLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ThirdLoginLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThirdLoginLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by every constructor; the layout is inflated into this frame before the child
     * lookups.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_third_login, this);
        titleLayout = findViewById(R.id.title_layout);
        loginLayout = findViewById(R.id.login_layout);
        facebookIcon = findViewById(R.id.login_facebook_icon);
        twitterIcon = findViewById(R.id.login_twitter_icon);
        instagramIcon = findViewById(R.id.login_ig_icon);

        // The login row itself gets no listener, only its icons and the title.
        titleLayout.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        instagramIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout:
                // The switch is one-way: no code here shows the title again.
                titleLayout.setVisibility(GONE);
                loginLayout.setVisibility(VISIBLE);
                if (null != loginListener) {
                    loginListener.onTitleClick();
                }
                break;

            case R.id.login_facebook_icon:
                if (null != loginListener) {
                    loginListener.onFacebookClick();
                }
                break;

            case R.id.login_twitter_icon:
                if (null != loginListener) {
                    loginListener.onTwitterClick();
                }
                break;

            case R.id.login_ig_icon:
                if (null != loginListener) {
                    loginListener.onInstagramClick();
                }

                break;
        }
    }

    /**
     * Passing null is allowed and turns all notifications off.
     */
    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public interface OnLoginListener {
        void onFacebookClick();
        void onTwitterClick();
        void onInstagramClick();
        void onTitleClick();
    }
}
