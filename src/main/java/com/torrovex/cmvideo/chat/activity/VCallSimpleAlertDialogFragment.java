/*
 * Shows an in-call alert panel whose layout holds two alternative containers. One has an image,
 * text and up to two buttons; the other has a host avatar, nickname, tags, secondary text and left
 * and right buttons. onViewCreated looks up the views and wires each button to forward its clicks
 * to a replaceable listener field. showAlert and showAlertWithTwoButtons fill the first container
 * and hide the second, and setPanelVisible slides the whole panel in or out. The content methods
 * only take effect after onViewCreated; before that every view reference is null and each step is
 * skipped.
 */
package com.torrovex.cmvideo.chat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.livesdk.R;

public class VCallSimpleAlertDialogFragment extends Fragment {

    /**
     * <pre>
     * 显示以下类型的界面：
     * 1. 左图标+右边说明文字/单个按钮，按钮在下方
     * 2. 左图标+右边说明文字，右上角一个小文字按钮
     * 3. 上下结构带头像和等级
     * </pre>
     *
     */

    AsyncCircleImageView hostFace;
    /**
     * These host-style views are package-private, and no method in this class fills them.
     */
    ImageView hostVipTag;
    TextView hostNick;
    ImageView hostLevel;
    TextView subText;
    TextView rightButton;
    TextView leftButton;

    private View rootView;
    private TextView dialogText;
    private ImageView dialogImage;
    private Button confirmButton;
    private TextView smallButton;
    /**
     * Only one of these two containers is meant to be visible at a time; showAlertWithTwoButtons
     * shows the first one and hides the second.
     */
    ViewGroup containerStyle1;
    ViewGroup containerStyle2;

    /**
     * Read at click time, so a null value makes the click do nothing. showAlertWithTwoButtons sets
     * these together with the button text.
     */
    private View.OnClickListener confirmListener = null;
    private View.OnClickListener smallListener = null;

    /**
     * Used the same way by the second container's buttons. This class never assigns them, so they
     * stay null unless other code sets them.
     */
    View.OnClickListener rightListener = null;
    View.OnClickListener leftListener = null;

    /**
     * Holds the last state requested through setPanelVisible. It starts false, so the panel counts
     * as hidden and a first call with false does nothing.
     */
    boolean visible = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_vcall_simple_alert, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept for setPanelVisible, which animates this root and returns early while it is null.
        rootView = view;

        // 阻止事件穿透
        view.setOnTouchListener(new View.OnTouchListener() {
            // Children receive each touch first, so the buttons still get their clicks; only
            // touches that no child handles reach this listener.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        containerStyle1 = (ViewGroup)view.findViewById(R.id.style_1);
        dialogText = (TextView)view.findViewById(R.id.dlg_text);
        dialogImage = (ImageView)view.findViewById(R.id.dlg_img);
        confirmButton = (Button)view.findViewById(R.id.dlg_btn);
		// Each button gets one fixed listener that calls whatever the field holds at that moment,
		// so a later alert only needs to replace the field.
		confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        smallButton = (TextView)view.findViewById(R.id.dlg_small_btn);
        smallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smallListener != null) {
                    smallListener.onClick(v);
                }
            }
        });

        containerStyle2 = (ViewGroup)view.findViewById(R.id.style_2);
        hostFace = (AsyncCircleImageView)view.findViewById(R.id.host_face);
        hostVipTag = (ImageView)view.findViewById(R.id.host_vtag);
        hostNick = (TextView)view.findViewById(R.id.host_nick);
        hostLevel = (ImageView)view.findViewById(R.id.host_level);
        subText = (TextView)view.findViewById(R.id.dlg_text2);
        rightButton = (TextView)view.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
        leftButton = (TextView)view.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
    }

    /**
     * The single-button form: passing null as the small-button text hides that button and clears
     * its listener.
     */
    public final void showAlert(String text, int imageResId, String buttonText, View.OnClickListener listener) {
        showAlertWithTwoButtons(text, imageResId, buttonText, listener, null, null);
    }

    public final void showAlertWithTwoButtons(String text, int imageResId, String bigBtnText, View.OnClickListener bigBtnListener,
                                           String smallBtnText, View.OnClickListener smallBtnListener) {
        // Switches to the first container; the host container is only hidden, and its contents
        // stay as they were.
        if (containerStyle1 != null) {
            containerStyle1.setVisibility(View.VISIBLE);
        }
        if (containerStyle2 != null) {
            containerStyle2.setVisibility(View.GONE);
        }
        if (dialogText != null) {
            dialogText.setText(text);
        }
        if (dialogImage != null) {
            // A resource id of 0 hides the image instead of loading it.
            if (imageResId != 0) {
                dialogImage.setVisibility(View.VISIBLE);
                dialogImage.setImageResource(imageResId);
            } else {
                dialogImage.setVisibility(View.GONE);
            }
        }
        if (confirmButton != null) {
            // Empty or null text hides the button and drops its listener, so no handler from an
            // earlier alert is kept.
            if (TextUtils.isEmpty(bigBtnText)) {
                confirmButton.setText("");
                confirmListener = null;
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setText(bigBtnText);
                confirmListener = bigBtnListener;
                confirmButton.setVisibility(View.VISIBLE);
            }
        }

        if (smallButton != null) {
            if (TextUtils.isEmpty(smallBtnText)) {
                smallButton.setText("");
                smallListener = null;
                smallButton.setVisibility(View.GONE);
            } else {
                smallButton.setText(smallBtnText);
                smallListener = smallBtnListener;
                smallButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setPanelVisible(boolean visible) {
        // A call with the state already requested is ignored, so a running animation is not
        // restarted. Before the view exists, the call returns without updating visible.
        if (visible == this.visible || rootView == null) {
            return;
        }
        this.visible = visible;
        Animation anim;
        if (visible) {
            // The panel is made visible before the slide-in so the animation can be seen. On hide,
            // GONE is set only when the animation ends, so the slide-out stays visible.
            rootView.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_show);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (rootView != null) {
                        rootView.setVisibility(View.VISIBLE);
                        // Focus moves to the panel only after the slide-in has finished.
                        rootView.requestFocus();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            anim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_hide);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        rootView.startAnimation(anim);
    }
}
