/*
 * Wraps the EditText inflated from view_bulletin_edit and reports its text to one EditCallBack. A
 * watcher caps the text at 32 characters, shows a toast when it trims, and forwards every change
 * through onTextChanged. Pressing the Done action hides the keyboard, calls onSubmit and then
 * reset. reset hides the view, drops the callback, clears the text and hides the keyboard, so
 * setEditCallBack must be called again before the next use.
 */
package com.torrovex.cmvideo.chat.bulletin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;

public class BulletinEditView extends FrameLayout {

    // 展示编辑Bulletin的一个view

    public EditText editText;

    private static String TAG = "com.torrovex.cmvideo.chat.bulletin.view.BulletinEditView";

    private EditCallBack callback;

    public BulletinEditView(Context context) {
        super(context);
        init(context);
    }

    public BulletinEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BulletinEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public final void reset() {
        hide();
        // Dropping the callback before the text is emptied keeps the watcher from reporting the
        // cleared text.
        callback = null;
        editText.setText("");
        hideKeyboard();
    }

    private void hide() {
        if (getVisibility() == GONE) {
            return;
        }

        setVisibility(GONE);
    }

    /**
     * INVISIBLE also counts as not showing.
     */
    public final boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public final void hideKeyboard() {
        // Any failure from the input method service is printed and ignored.
        try {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bulletin_edit, this);
        editText = (EditText) findViewById(R.id.edit);
        editText.addTextChangedListener(textWatcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false lets the editor's default handling
                // of the action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        hideKeyboard();
                        if (callback != null) {
                            callback.onSubmit();
                        }
                        reset();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    public interface EditCallBack {
        void onSubmit();

        void onTextChanged(String text);
    }

    public void setText(String text) {
        editText.setText(text);
        // For non-empty text, the caret moves to the end.
        if (!text.isEmpty()) {
            editText.setSelection(text.length());
        }
    }

    /**
     * Field initializers run before a constructor's body, so this watcher already exists when init
     * registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int editStart = editText.getSelectionStart();
            int editEnd = editText.getSelectionEnd();
            // 限制住字符
            if (editStart > 32 || (editStart > 0 && s.length() > 32)) { // 超出长度
                Editable editable = editText.getText();
                // 截取新字符串
                if (editStart > 0 && editEnd > 0) {
                    editable.delete(editStart - 1, editEnd);
                }
                // Writing the trimmed text back fires this watcher again, and the caret is then
                // moved to the end.
                editText.setText(editable);
                editText.setSelection(editable.length());
                ToastUtils.show(ApplicationDelegate.getContext().getApplicationContext(),
                        ApplicationDelegate.getContext().getString(R.string.bulletin_input_max_len, 32),
                        Toast.LENGTH_SHORT);
            }
            // The callback gets the text after any trimming.
            if (callback != null) {
                callback.onTextChanged(editText.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void setEditCallBack(EditCallBack callback) {
        this.callback = callback;
    }
}
