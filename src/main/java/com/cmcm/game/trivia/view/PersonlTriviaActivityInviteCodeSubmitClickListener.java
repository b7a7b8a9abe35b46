package com.cmcm.game.trivia.view;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Submit listener for the invite code typed into the invitation dialog.
 */
class PersonlTriviaActivityInviteCodeSubmitClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickStaticPart;
    final PersonlTriviaActivity activity;
    final EditText editText;

    static {
        Factory factory = new Factory("PersonlTriviaActivity.java", PersonlTriviaActivityInviteCodeSubmitClickListener.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.game.trivia.view.PersonlTriviaActivity$14",
                        "android.view.View", "v", "", "void"), 992);
    }

    PersonlTriviaActivityInviteCodeSubmitClickListener(PersonlTriviaActivity activity, EditText editText) {
        super();
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
            try {
                // Read at click time, so it picks up the text as it is now rather than at
                // construction.
                String s = this.editText.getText().toString();
                // An empty field is ignored. The click is still logged by the finally block.
                if (!TextUtils.isEmpty(s)) {
                    // The keyboard is hidden only while the dialog exists, because its decor view
                    // supplies the window token.
                    if (this.activity.invitationDialog != null) {
                        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.invitationDialog.getWindow().peekDecorView().getWindowToken(), 0);
                    }
                    // Passes the non-empty code on to the activity.
                    PersonlTriviaActivity.sendInviteCode(this.activity, s);
                }
            } finally {
                // Logs the click whether or not the code was submitted.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
