/*
 * Shows the email binding award dialog, whose single button only dismisses it. onCreate sets the
 * layout and attaches an anonymous listener. That listener builds its own join point description
 * when it is created, and it reports each click to the click aspect after dismissing, even if
 * dismissing throws. Any throwable is rethrown unchecked, so onClick keeps its plain signature.
 */
package com.cmcm.user.account.social.view.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EmailBindAwardDialog extends MemoryDialog {
    public EmailBindAwardDialog(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_email_bind_award);
        // The layout's button id is the only control wired here; the lookup result is used with no
        // null check.
        TextView mCloseBtn = (TextView) findViewById(R.id.button);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            // Built once per listener instance, and so once each time this dialog's onCreate runs.
            private final JoinPoint.StaticPart onClickStaticPart = createOnClickStaticPart();

            private JoinPoint.StaticPart createOnClickStaticPart() {
                Factory factory = new Factory("EmailBindAwardDialog.java", getClass());
                return factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.social.view.ui.EmailBindAwardDialog$1",
                                "android.view.View", "v", "", "void"), 36);
            }

            @Override
            public void onClick(View v) {
                try {
                    JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
                    try {
                        dismiss();
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            // Rethrows any throwable without declaring it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }
}
