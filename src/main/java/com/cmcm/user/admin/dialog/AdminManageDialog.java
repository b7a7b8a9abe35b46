/*
 * Shows a bottom-anchored, full-width action sheet of moderation buttons and forwards each tap to
 * one OnComponentClickListener. The constructor stores a TYPE and the current admin, blocked and
 * broadcast-blocked flags. onCreate then inflates the layout, wires every button to this class and
 * picks labels from those flags. In ANCHOR mode every button is shown with labels that toggle on
 * the flags; in ADMIN mode the admin and broadcast-block buttons and both separator lines are
 * hidden. Every tap dismisses the dialog before the matching callback runs.
 */
package com.cmcm.user.admin.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class AdminManageDialog extends MemoryDialog implements View.OnClickListener {
    private TextView adminButton = null;
    private TextView blockButton = null;
    private TextView cancelButton = null;
    private TextView forbidButton = null;
    private TextView reportButton = null;
    private View line1 = null;
    private View line2 = null;

    private boolean isAdmin   = false;
    private boolean isBlocked = false;
    private boolean isBroadcastBlocked = false;

    /**
     * Selects which buttons onCreate shows.
     */
    private TYPE    type = TYPE.ANCHOR;
    /**
     * May be null, in which case taps only dismiss the dialog.
     */
    private OnComponentClickListener clickListener = null;

    public enum TYPE {
        ANCHOR,
        ADMIN,
    }

    public interface OnComponentClickListener {
        void onAdminClick();

        void onBlockClick();

        void onForbidClick();

        void onReportClick();

        void onCancelClick();
    }

    /**
     * Private so callers must go through the full constructor, which applies the AdminManageDialog
     * style.
     */
    private AdminManageDialog(Context ctx, int themeId) {
        super(ctx, themeId);
    }

    public AdminManageDialog(Context ctx, TYPE type, boolean isAdmin, boolean isBlocked, boolean isBroadcastBlocked, OnComponentClickListener clickListener) {
        this(ctx, R.style.AdminManageDialog);
        this.type = type;
        this.isAdmin = isAdmin;
        this.isBlocked = isBlocked;
        this.isBroadcastBlocked = isBroadcastBlocked;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The views can only be looked up after setContentView has inflated the layout.
        setContentView(R.layout.dialog_admin_manage);
        adminButton = (TextView)findViewById(R.id.admin_btn);
        adminButton.setOnClickListener(this);

        blockButton = (TextView)findViewById(R.id.block_btn);
        blockButton.setOnClickListener(this);

        forbidButton = (TextView)findViewById(R.id.forbid_btn);
        forbidButton.setOnClickListener(this);

        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);

        reportButton = (TextView)findViewById(R.id.report_btn);
        reportButton.setOnClickListener(this);

        cancelButton = (TextView)findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        View container = findViewById(R.id.dialogContainer);
        container.setBackgroundColor(Color.TRANSPARENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The window is pinned to the bottom and spans the full width, while its height follows
        // the content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
        switch (this.type) {
            case ANCHOR: {
                adminButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.VISIBLE);
                // Each label offers the opposite of the current flag: an existing admin sees the
                // cancel text and a non-admin the set text, and the broadcast-block and block
                // buttons follow the same rule.
                if (this.isAdmin) {
                    adminButton.setText(R.string.admin_manage_dialog_cancel);
                } else {
                    adminButton.setText(R.string.admin_manage_dialog_set);
                }
                if (this.isBroadcastBlocked) {
                    blockButton.setText(R.string.admin_manage_dialog_broadcast_unblock);
                } else {
                    blockButton.setText(R.string.admin_manage_dialog_broadcast_block);
                }
                if (this.isBlocked) {
                    forbidButton.setText(R.string.admin_manage_dialog_un_block);
                } else {
                    forbidButton.setText(R.string.admin_manage_dialog_block);
                }
            }
            break;

            // show none admin manage button
            case ADMIN: {
                adminButton.setVisibility(View.GONE);
                blockButton.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                // The block toggle stays available in ADMIN mode and follows the same label rule
                // as in ANCHOR mode.
                if (this.isBlocked) {
                    forbidButton.setText(R.string.admin_manage_dialog_un_block);
                } else {
                    forbidButton.setText(R.string.admin_manage_dialog_block);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog on every button, even when no listener is set or the
        // id matches none.
        this.dismiss();
        int id = v.getId();
        if (id == R.id.admin_btn) {
            if (null != clickListener) {
                clickListener.onAdminClick();
            }
        } else if (id == R.id.block_btn) {
            if (null != clickListener) {
                clickListener.onBlockClick();
            }
        } else if (id == R.id.forbid_btn) {
            if (null != clickListener) {
                clickListener.onForbidClick();
            }
        } else if (id == R.id.report_btn) {
            if (null != clickListener) {
                clickListener.onReportClick();
            }
        } else if (id == R.id.cancel_btn) {
            if (null != clickListener) {
                clickListener.onCancelClick();
            }
        }
    }
}
