package com.cmcm.user.anchor.level;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.live.royal.R;

final class AnchorApplyActRemarkLengthWatcher implements TextWatcher {
    final AnchorApplyAct activity;
    final EditText text;

    AnchorApplyActRemarkLengthWatcher(AnchorApplyAct activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // This only warns at 1000 or more characters; it does not truncate the text. The toast
        // repeats on every edit past the limit.
        if (this.text.getText().toString().length() >= 1000) {
            ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.bulletin_input_max_len, new Object[]{Integer.valueOf(1000)}), 0);
        }
    }
}
