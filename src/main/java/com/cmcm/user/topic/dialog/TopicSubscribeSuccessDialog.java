/*
 * Dialog that confirms a topic subscription, shown as a white card with rounded corners, 288dp
 * wide. Both the close icon and the success text dismiss it, and it can also be cancelled with
 * back or by touching outside. Each click is wrapped in an AspectJ join point so that the
 * analytics aspect records every click, even when handling it throws.
 */
package com.cmcm.user.topic.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.RoundRectShape;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TopicSubscribeSuccessDialog extends MemoryDialog implements View.OnClickListener {

    // onClick 的切入点，用于点击埋点
    private static final JoinPoint.StaticPart onClickJoinPoint;
    private TextView successView;
    private ImageView closeView;

    static {
        // The static join-point descriptor for onClick is built once per class and reused by every
        // click.
        Factory factory = new Factory("TopicSubscribeSuccessDialog.java", TopicSubscribeSuccessDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.topic.dialog.TopicSubscribeSuccessDialog",
                        "android.view.View", "v", "", "void"), 66);
    }

    public TopicSubscribeSuccessDialog(@NonNull Context context) {
        super(context, R.style.ContactDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscribe_topic_success);
        closeView = (ImageView) findViewById(R.id.dialog_close_iv);
        closeView.setOnClickListener(this);
        successView = (TextView) findViewById(R.id.subscribe_success_tv);
        successView.setOnClickListener(this);

        // The card background has a 10dp corner radius, and both colors given to the shape are
        // white.
        View container = findViewById(R.id.dialog_container);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(Color.WHITE, Color
                .parseColor("#FFFFFFFF"), DimenUtils.dpToPx(10.0F)));
        container.setBackgroundDrawable(shapeDrawable);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The window size is set after setContentView, so the dialog is 288dp wide and as tall as
        // its content.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DimenUtils.dpToPx(288.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        try {
            // A fresh join point is made for each click, with this dialog as both this and target
            // and the clicked view as the argument.
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.dialog_close_iv:
                        dismiss();
                        break;
                    case R.id.subscribe_success_tv:
                        dismiss();
                        break;
                    default:
                        break;
                }
            } finally {
                // Because this runs in the finally block, the click is reported to analytics even
                // if the switch throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is rethrown unchanged; the throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // 不声明地重新抛出异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves without being
        // wrapped or declared.
        throw (T) thrown;
    }
}
