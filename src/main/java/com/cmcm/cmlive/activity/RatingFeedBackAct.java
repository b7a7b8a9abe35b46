/*
 * Runs a feedback form where the user types a detail message, capped at maxDetailLength
 * characters, and an optional email. The submit button is enabled only while the detail text is
 * non-empty. On submit, a non-empty email must pass UserUtils.isValidEmail. The form is then sent
 * as an AccountActionUtil.PostUserAppealInfo through HttpManager, together with the rating count
 * taken from the launch intent. The request's result is handled on the main thread: success
 * finishes the screen, failure re-enables submit. A tap outside the focused EditText hides the
 * soft keyboard.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

public class RatingFeedBackAct extends BaseActivity {

    /**
     * Extra key shared by start(), which writes the rating count, and onCreate, which reads it
     * back with a default of 0.
     */
    private static String ratingCountKey = "RATING_COUNT";

    private LinearLayout leftArea;
    private TextView titleText;

    private TextView currentCountView;
    private TextView totalCountView;

    private EditText detailInput;
    private EditText emailInput;

    private TextView submitButton;

    private TextView titleLeftView;
    private TextView titleRightView;

    private ProgressBar progressBar;

    /**
     * Sent twice in the request, once as a decimal string and once as an int.
     */
    private int ratingCount;
    private int maxDetailLength = 500;

    /**
     * Kept current by detailWatcher, and read by contentChangeListener to decide whether submit is
     * enabled.
     */
    private String detailText;
    private String emailText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rating_feedback);

        // A launch without this extra, for example one that does not go through start(), yields 0.
        ratingCount = getIntent().getIntExtra(ratingCountKey, 0);

        leftArea = (LinearLayout) findViewById(R.id.left_area);
        titleText = (TextView) findViewById(R.id.title_text);
        currentCountView = (TextView) findViewById(R.id.current_count);
        totalCountView = (TextView) findViewById(R.id.total_count);

        detailInput = (EditText) findViewById(R.id.rating_detail);
        emailInput = (EditText) findViewById(R.id.rating_email);
        submitButton = (TextView) findViewById(R.id.rating_submit);

        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleRightView = (TextView) findViewById(R.id.title_right);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        leftArea.setOnClickListener(view -> this.onLeftAreaClick(view));
        titleText.setText(R.string.personal_feedback_title);
        titleLeftView.setVisibility(View.GONE);
        titleRightView.setVisibility(View.GONE);

        submitButton.setOnClickListener(view -> this.onSubmitClick(view));

        // Both watchers are field initializers, so they already exist when onCreate registers
        // them.
        detailInput.addTextChangedListener(detailWatcher);
        emailInput.addTextChangedListener(emailWatcher);
    }

    private TextWatcher detailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Stored before any trimming below, so for a moment this can hold over-limit text; the
            // nested pass caused by setText then overwrites it with the trimmed text.
            detailText = charSequence.toString();
            contentChangeListener.updateSubmitState();

            int overflow = charSequence.length() - maxDetailLength;
            // Text longer than maxDetailLength (500) means the last edit went over the limit;
            // the excess is removed from the end of the inserted characters and the caret is
            // placed where the removal happened.
            if (overflow > 0) {
                // Drop the characters inserted past the length limit
                int insertEnd = i + i3;
                // Example: 498 characters plus a paste of 5 at i=10 (i3=5) gives length 503 and
                // overflow 3. insertEnd is 15 and removeStart is max(10,12)=12, so characters
                // 12..15 are deleted, leaving 500 and placing the caret at 12. Math.max stops the
                // cut from reaching text that was there before the insertion.
                int removeStart = Math.max(i, insertEnd - overflow);
                Editable editable = detailInput.getText();
                editable.delete(removeStart, insertEnd);
                // Setting the text notifies this watcher again; that pass sees at most
                // maxDetailLength characters, so it only refreshes detailText and the submit
                // state.
                detailInput.setText(editable);
                // Fetched again after setText so that the length and selection are measured on the
                // text the view now holds.
                editable = detailInput.getText();

                int len = editable.length();

                // Clamped so the caret position can never exceed the current text length.
                detailInput.setSelection(Math.min(removeStart, len));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // The email does not affect whether submit is enabled; only detailText decides that,
            // so this call just re-applies the detail rule.
            contentChangeListener.updateSubmitState();
            emailText = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void onLeftAreaClick(View view) {
        finish();
    }

    private void onSubmitClick(View view) {
        // Read straight from the field so validation uses the current content rather than the
        // watcher's copy.
        emailText = emailInput.getText().toString();

        // Check email text
        if (TextUtils.isEmpty(emailText) == false) {
            // An empty email is accepted and sent as is. A non-empty one that fails validation
            // shows a toast and returns without sending.
            if (UserUtils.isValidEmail(emailText) == false) {
                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.account_password_layout_error_account, Toast.LENGTH_SHORT);
                return;
            }
        }

        submitFeedback();
    }

    /**
     * Showing the progress bar and disabling submit blocks a second send while one request is
     * still pending; only the failure path turns the button back on.
     */
    private void submitFeedback() {
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);

        int ratingIndex = ratingCount;

        // Constructor arguments in order: email, detail text, rating as a string, current user id,
        // rating as an int.
        AccountActionUtil.PostUserAppealInfo info = new AccountActionUtil.PostUserAppealInfo(new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object resultObj) {
                // Posts to the main thread because the views below are changed from inside the
                // request callback.
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Success requires both code 1 and a non-null result; any other
                        // combination counts as failure.
                        if (code == 1 && resultObj != null) {
                            ToastUtils.showResId(BloodEyeApplication.getInstance(),
                                    R.string.rating_feedback_success, Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            submitButton.setEnabled(true);
                            ToastUtils.showResId(BloodEyeApplication.getInstance(),
                                    R.string.err_feedback_msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }, emailText, detailText, "" + ratingIndex,
                AccountManager.getInstance().getUserId(), ratingIndex);

        HttpManager.getInstance();
        HttpManager.send(info);
    }

    /**
     * A null context starts nothing. When the context is not an Activity and
     * OSVersionUtils.requiresNewTaskFlag() returns true, FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void start(Context context, int ratingCount) {
        if (context != null) {
            Intent intent = new Intent(context, RatingFeedBackAct.class);
            boolean isActivity = context instanceof Activity;
            if (!isActivity && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(ratingCountKey, ratingCount);
            context.startActivity(intent);
        }
    }

    /**
     * On ACTION_DOWN the touch is checked against the window bounds of the focused EditText.
     * Example: an EditText at (40,200) with size 300x80 spans up to x=340 and y=280, so a touch at
     * (50,250) keeps the keyboard and one at (50,300) hides it. The comparisons are strict, so a
     * touch exactly on an edge counts as outside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            boolean isShouldHideInput = false;

            // focus is on EditText, and click on other place,
            // we should hide InputMethod
            if (v != null && v instanceof EditText) {
                // get EditText's location
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0];
                int top = l[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                if (ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom) {
                    isShouldHideInput = false;
                } else {
                    isShouldHideInput = true;
                }
            }
            if (isShouldHideInput) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Events other than ACTION_DOWN skip super.dispatchTouchEvent: the window's views get them
        // first, and onTouchEvent runs only when no view handled them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Submit is enabled exactly when detailText is non-null and non-empty; whitespace-only text
     * still counts as content.
     */
    private ContentChangeListener contentChangeListener = new ContentChangeListener() {
        @Override
        public void updateSubmitState() {
            if (detailText != null && detailText.length() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    interface ContentChangeListener {
        void updateSubmitState();
    }
}
