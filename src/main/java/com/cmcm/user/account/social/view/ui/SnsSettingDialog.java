/*
 * Shows a full-width dialog on the bottom edge with actions for one linked social account:
 * disconnect it, switch whether it is public, or cancel. The constructor stores its arguments and
 * sets up the window. It then wires one shared click listener to all three rows, decides which
 * rows are visible, and shows itself at once if the context is an Activity that is not finishing.
 * Disconnect goes through the given bind presenter, which is then released, and reports an event
 * keyed by the presenter's concrete class. The privacy switch goes through the SnsBindPresenter
 * singleton.
 */
package com.cmcm.user.account.social.view.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.facebook.FacebookBindPresenter;
import com.cmcm.user.account.social.presenter.instagram.InstagramBindPresenter;
import com.cmcm.user.account.social.presenter.phone.PhoneBindPresenter;
import com.cmcm.user.account.social.presenter.twitter.TwitterBindPresenter;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.presenter.util.TransferUtil;
import com.cmcm.user.account.social.presenter.youtube.YoutubeBindPresenter;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

public class SnsSettingDialog extends MemoryDialog {

    private Context context = null;
    private SnsAccountBO accountBO = null;
    private IBindPresenter bindPresenter = null;
    private AsyncActionCallback callback = null;
    private ViewGroup disconnectLayout = null;
    private ViewGroup privateLayout = null;
    private ViewGroup selectCancelLayout = null;
    private TextView privateText = null;
    /**
     * When true, the disconnect row is set to GONE whatever the current login type is.
     */
    private boolean hideDisconnect;

    public SnsSettingDialog(Context context, SnsAccountBO accountBO, IBindPresenter bindPresenter, AsyncActionCallback callback, boolean hideDisconnect) {
        super(context, R.style.PhoneEmailDialog);

        // If any of these is null, the constructor returns before any layout or listener is set,
        // so the dialog is never shown and its fields stay null.
        if (context == null || accountBO == null || bindPresenter == null) {
            return;
        }

        this.context = context;
        this.accountBO = accountBO;
        this.bindPresenter = bindPresenter;
        this.callback = callback;
        this.hideDisconnect = hideDisconnect;

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sns_setting);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with zero offsets and MATCH_PARENT width makes the dialog a full-width
        // sheet on the bottom edge, and its height follows the layout content.
        window.setGravity(Gravity.BOTTOM);

        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                int id = view.getId();
                if (id == R.id.layout_disconnect) {
                    if (null != bindPresenter) {
                        // The unbind result is reported through the caller's callback, and release
                        // runs right after the call without waiting for that result.
                        bindPresenter.unbind(accountBO, callback);
                        bindPresenter.release();
                        // report which sns type was disconnected
                        if (bindPresenter instanceof TwitterBindPresenter) {
                            // The first argument is 1 to 5 depending on the presenter class, and
                            // the second is 2 in every branch. A presenter of any other class
                            // reports nothing.
                            IBindPresenter.reportConnected(1, 2);
                        } else if (bindPresenter instanceof YoutubeBindPresenter) {
                            IBindPresenter.reportConnected(2, 2);
                        } else if (bindPresenter instanceof InstagramBindPresenter) {
                            IBindPresenter.reportConnected(3, 2);
                        } else if (bindPresenter instanceof FacebookBindPresenter) {
                            IBindPresenter.reportConnected(4, 2);
                        } else if (bindPresenter instanceof PhoneBindPresenter) {
                            IBindPresenter.reportConnected(5, 2);
                        }
                    }

                    // Dismiss runs only when the host is an Activity that is not finishing and the
                    // dialog is still showing. With a non-Activity context the dialog stays open.
                    if (context != null && context instanceof Activity
                            && !((Activity) context).isFinishing()) {
                        if (isShowing()) {
                            dismiss();
                        }
                    }

                } else if (id == R.id.layout_private) {
                    // An isPublic of "1" sends "2" to editBind, and any other value sends "1", so
                    // each tap asks for the opposite state. The current bindStatus is passed
                    // through unchanged.
                    if (accountBO.isPublic.equals("1")) {
                        SnsBindPresenter.getInstance().editBind("2", accountBO.bindStatus,
                                accountBO, callback);
                    } else {
                        privateText.setText(R.string.set_as_public);
                        SnsBindPresenter.getInstance().editBind("1", accountBO.bindStatus,
                                accountBO, callback);
                    }
                    if (context != null && context instanceof Activity
                            && !((Activity) context).isFinishing()) {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                } else if (id == R.id.layout_select_cancel) {
                    if (context != null && context instanceof Activity
                            && !((Activity) context).isFinishing()) {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }

            }
        };
        disconnectLayout = (ViewGroup) findViewById(R.id.layout_disconnect);
        disconnectLayout.setOnClickListener(clickListener);
        // The row is GONE when hideDisconnect is set. It is VISIBLE when the login type is 108, or
        // when the account's snsName differs from the name TransferUtil maps the login type to.
        // When the names match, the row keeps its visibility from the layout file.
        if (hideDisconnect) {
            disconnectLayout.setVisibility(View.GONE);
        } else if (AccountManager.getInstance().getCurrentAccount().loginType.type != 108) {
            // The login type is concatenated onto an empty string because getSnsNameByCode takes
            // its code as a string.
            String thisSns = TransferUtil.getSnsNameByCode(""
                    + AccountManager.getInstance().getCurrentAccount().loginType.type);
            if(!accountBO.snsName.equals(thisSns)){
                disconnectLayout.setVisibility(View.VISIBLE);
            }
        } else {
            disconnectLayout.setVisibility(View.VISIBLE);
        }

        privateLayout = (ViewGroup) findViewById(R.id.layout_private);
        privateLayout.setOnClickListener(clickListener);
        privateText = (TextView) findViewById(R.id.txt_private);

        // Phone and email accounts never get the privacy row set visible. For any other account,
        // the label offers the opposite of the current isPublic state.
        if (!accountBO.snsName.equals(SocialConst.SnsName.Phone.displayName) && !accountBO.snsName.equals(SocialConst.SnsName.Email.displayName)) {
            privateLayout.setVisibility(View.VISIBLE);
            if (accountBO.isPublic.equals("1")) {
                privateText.setText(R.string.set_as_only_you_can_see);
            } else {
                privateText.setText(R.string.set_as_public);
            }
        }
        selectCancelLayout = (ViewGroup) findViewById(R.id.layout_select_cancel);
        selectCancelLayout.setOnClickListener(clickListener);

        // The dialog shows itself at the end of construction, so callers only need to construct
        // it, and the isShowing check stops a second show.
        if (context != null && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            if (!isShowing()) {
                show();
            }
        }

    }
}
