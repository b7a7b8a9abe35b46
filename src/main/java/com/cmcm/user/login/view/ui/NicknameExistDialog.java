/*
 * A dialog that builds, sizes and shows itself inside its constructor and offers two choices when
 * a nickname is already taken. The current account is read once at construction and handed to the
 * listener when the user keeps the allocated nickname. The edit button calls onFirstLoad instead.
 * Both handlers only forward to the listener, which may be null, in which case clicks do nothing.
 */
package com.cmcm.user.login.view.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

public class NicknameExistDialog extends MemoryDialog {
    private Context context = null;
    private AccountInfo accountInfo = null;
    private OnNicknameDialogListener listener = null;

    public NicknameExistDialog(Context context, OnNicknameDialogListener listener) {
        super(context);
        this.context = context;
        // This snapshot is taken once, so the listener gets the account as it was when the dialog
        // was built, not when the button is pressed.
        this.accountInfo = AccountManager.getInstance().getCurrentAccount();
        this.listener = listener;
        // Android requires window features to be requested before setContentView, otherwise it
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nickname_exist);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_dialog_email_reset_password);
        // The size is given in dp and converted by DimenUtils before it is written into the window
        // attributes.
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = DimenUtils.dpToPx(224.0F);
        // Changes to the params object take effect only once they are passed back through
        // setAttributes.
        window.setAttributes(params);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_use_allocated_nickname:
                        if (NicknameExistDialog.this.listener != null) {
                            NicknameExistDialog.this.listener.onUseAllocatedNickname(accountInfo);
                        }
                        break;
                    case R.id.btn_edit_nickname:
                        if (NicknameExistDialog.this.listener != null) {
                            NicknameExistDialog.this.listener.onFirstLoad();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        Button buttonUseAllocatedNickname = (Button) findViewById(R.id.btn_use_allocated_nickname);
        buttonUseAllocatedNickname.setOnClickListener(clickListener);
        Button buttonEditNickname = (Button) findViewById(R.id.btn_edit_nickname);
        buttonEditNickname.setOnClickListener(clickListener);
        // The dialog shows itself only when the context is an Activity that is not finishing. With
        // any other context the caller has to call show.
        if (context != null && context instanceof  Activity) {
            if (!((Activity)context).isFinishing()) {
                if (!isShowing()) {
                    show();
                }
            }
        }
    }

    public interface OnNicknameDialogListener {
        void onUseAllocatedNickname(AccountInfo accountInfo);
        void onFirstLoad();
    }
}
