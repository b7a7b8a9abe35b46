package com.cmcm.user.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may stand at any depth inside it (each in a row with its icon, for
 * instance): checking one unchecks the others, and the listener gets the id of the checked one.
 */
public class ExtendedRadioGroup extends LinearLayout {
    private OnCheckedChangeListener listener;
    private boolean updating;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(int checkedId);
    }

    public ExtendedRadioGroup(Context context) {
        super(context);
    }

    public ExtendedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons(this);
    }

    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (!isChecked || updating) {
                            return;
                        }
                        updating = true;
                        uncheckOthers(ExtendedRadioGroup.this, button);
                        updating = false;
                        if (listener != null) {
                            listener.onCheckedChanged(button.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    private static void uncheckOthers(ViewGroup group, CompoundButton checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }
}
