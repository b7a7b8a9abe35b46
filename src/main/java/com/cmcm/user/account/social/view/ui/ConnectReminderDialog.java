/*
 * Shows a reminder dialog asking the user to connect social accounts, and decides through
 * shouldShow whether that reminder is needed. shouldShow compares the current login type with the
 * locally cached social bindings and keeps no state of its own. Once the dialog is shown, an
 * outside touch does not close it. The connect button opens SnsConnectActivity and the close image
 * only dismisses, and both clear UserUtils.allowDevMode. Each click is reported to the click
 * aspect after it is handled.
 */
package com.cmcm.user.account.social.view.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.SnsBindPresenter;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.account.social.view.activity.SnsConnectActivity;
import com.cmcm.util.UserUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ConnectReminderDialog extends MemoryDialog implements View.OnClickListener {
    /**
     * Describes the onClick execution for the click aspect; it is built once in the static block
     * and shared by every join point this class creates.
     */
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;

    static {
        Factory factory = new Factory("ConnectReminderDialog.java", ConnectReminderDialog.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.social.view.ui.ConnectReminderDialog",
                        "android.view.View", "v", "", "void"), 64);
    }

    public ConnectReminderDialog(Context context) {
        super(context, R.style.christmasRewardDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain close_img, dis_text and button, because the lookups below are
        // used with no null checks.
        setContentView(R.layout.dialog_connect_reminder);
        ImageView close = (ImageView) findViewById(R.id.close_img);
        TextView dis = (TextView) findViewById(R.id.dis_text);
        TextView btn = (TextView) findViewById(R.id.button);
        // The content string is parsed as HTML, so markup inside the resource shows as formatting
        // rather than as literal tags.
        dis.setText(Html.fromHtml(getContext().getString(R.string.connect_remind_dialog_content)));
        setCanceledOnTouchOutside(false);
        close.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // A fresh join point carries this dialog and the clicked view. It is created before
            // the switch so that the finally block always has it to report.
            JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.button:
                        SnsConnectActivity.launch(getContext());
                        // Both exits clear allowDevMode before dismissing, so the flag ends up
                        // false whichever control closes the dialog.
                        UserUtils.allowDevMode = false;
                        dismiss();
                        break;
                    case R.id.close_img:
                        UserUtils.allowDevMode = false;
                        dismiss();
                        break;
                    default:
                        break;
                }
            } finally {
                // Runs even when launching or dismissing throws, so every click is reported.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable t) {
            // Rethrows whatever the handler or the aspect threw, unchanged; sneakyThrow lets a
            // checked type leave onClick, which cannot declare it.
            throw sneakyThrow(t);
        }
    }

    //是否显示
    public static boolean shouldShow() {
        // Returns false when the account used to log in is already bound, or when phone and email
        // are both bound; otherwise it returns true. Example: with an email login (type 104) and
        // only phone bound, OEmail is true, bindedEmail is false and bindedPhone is true, so no
        // rule matches and the reminder shows.
        boolean OPhone = false;
        boolean bindedPhone = false;
        boolean OEmail = false;
        boolean bindedEmail = false;

        ArrayList<SnsAccountBO> sns = SnsBindPresenter.getInstance().getLocalSnsAccounts();
        if (AccountManager.getInstance().getCurrentAccount().loginType.type == 108) {//当前是手机登录
            OPhone = true;
        }
        if (AccountManager.getInstance().getCurrentAccount().loginType.type == 104) {//当前是email登录
            OEmail = true;
        }
        // Only entries whose bindStatus equals "1" count as bound; a missing account list is not
        // guarded and would throw here.
        for (int i=0; i<sns.size(); i++) {
            if (sns.get(i).snsName.equals(SocialConst.SnsName.Phone.displayName) && sns.get(i).bindStatus.equals("1")) {
                bindedPhone = true;
            }
            if (sns.get(i).snsName.equals(SocialConst.SnsName.Email.displayName) && sns.get(i).bindStatus.equals("1")) {
                bindedEmail = true;
            }
        }
        if (OPhone && bindedPhone) {
            return false;
        }
        if (OEmail && bindedEmail) {
            return false;
        }
        if (bindedPhone && bindedEmail) {
            return false;
        }
        return true;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
