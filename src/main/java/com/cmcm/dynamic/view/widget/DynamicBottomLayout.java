/*
 * Comment input bar: an EditText plus send, praise and share buttons, switching between idle mode
 * (action buttons shown, keyboard hidden) and input mode (buttons hidden, soft keyboard raised).
 * Text changes toggle the send button and cap the text at 140 characters. Sending passes the text
 * through ContentFilter and WordChecker, normalizes its whitespace and hands it, together with
 * replyComment, to the ClickCallback. setInputState compares each request against inputState, so a
 * request for the mode already recorded returns at once.
 */
package com.cmcm.dynamic.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.util.ClickUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.util.ContentFilter;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.PressAlphaImageView;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

public class DynamicBottomLayout extends LinearLayout implements TextWatcher, View.OnClickListener {
    /**
     * Counts edits that went past 140 characters. The limit toast appears only from the fourth
     * such edit on, and nothing in this class resets the count.
     */
    private int overLimitCount;
    /**
     * Read only when returning to idle mode: if true, the praise button stays gone there.
     */
    public boolean hidePraiseButton;

    private Context context = null;
    private Handler handler = null;
    /**
     * 0 is idle and 1 is input mode; setInputState writes 1 for both request 1 and request 2.
     */
    public int inputState = 0;
    public EditText inputEdit = null;
    public TextView sendButton = null;
    public ImageView praiseButton = null;
    public PressAlphaImageView shareButton = null;
    private ClickCallback callback = null;
    /**
     * Passed with the text to onCommentSubmit and set back to null after a non-empty submit.
     */
    public CommentBO replyComment = null;
    /**
     * While this is 2, its initial value, tryShowKeyboard does nothing; when it is 1,
     * showSoftKeyboard follows the keyboard with a dialog.
     */
    public int inputType = 2;
    /**
     * Gate checked only by tryShowKeyboard; direct setInputState calls ignore it.
     */
    private boolean showKeyboard = true;
    private int source = 0;



    /**
     * Remembered so that a return to idle mode restores the share button to the visibility last
     * chosen by setShareBtnShow.
     */
    private boolean shareButtonShown = true;
    public interface ClickCallback {
        void onPraiseClick();
        void onShareClick();
        void onCommentSubmit(String comment, CommentBO replyComment);
        void onInputTouch();
    }

    public DynamicBottomLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DynamicBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DynamicBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Only source 1 changes anything: it gives the field and the bar the short-video backgrounds
     * and translucent white text. Other values are stored but leave the look as it is.
     */
    public void setSource(int src){
        source = src;

        if(source == 1){

            if (inputEdit != null){
                inputEdit.setBackgroundResource(R.drawable.comment_edittext_short_video_bg);
                inputEdit.setHintTextColor(Color.parseColor("#C3FFFFFF"));
                inputEdit.setTextColor(Color.parseColor("#C3FFFFFF"));
            }
            setBackgroundResource(R.drawable.comment_edittext_short_video_parent_bg);

        }
    }

    /**
     * Runs from every constructor after context is stored, because the handler lookup needs it.
     * The layout is inflated into this view, so the findViewById calls below resolve its children.
     */
    private void initView() {
        handler = HandlerUtils.getHandler(context);

        this.setOrientation(HORIZONTAL);
        LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.layout_dynamic_bottom, this);

        inputEdit = (EditText) findViewById(R.id.tv_input);
        sendButton = (TextView) findViewById(R.id.tv_send_button);
        praiseButton = (ImageView) findViewById(R.id.iv_praise);
        shareButton = (PressAlphaImageView) findViewById(R.id.iv_share);

        praiseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        // On finger down the bar enters input mode and notifies onInputTouch. Returning false lets
        // the EditText still handle the touch itself, so focus and cursor placement keep working.
        inputEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setInputState(1);
                    dispatchInputTouch();
                }
                return false;
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A send action on an empty field is consumed without sending. Every other path
                // returns false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    String commentStr = inputEdit.getText().toString();
                    if ((commentStr == null) || (commentStr.length() == 0))
                    {
                        return true;
                    }
                    sendComment();
                }
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        if(s == null){
            return;
        }

        if(s != null && s.length() > 0 ){
            // 8 is View.GONE: the send button appears once there is text and hides again when the
            // field becomes empty.
            if(8 == sendButton.getVisibility()){
                sendButton.setVisibility(VISIBLE);
            }
        } else {
            if(sendButton.getVisibility() == VISIBLE){
                sendButton.setVisibility(GONE);
            }
        }
        // Over 140 characters the text is cut back to its first 140 and the cursor moved to the
        // end; pasting 150 characters, for example, leaves 140.
        if (s != null && s.toString().length() > 140) {
            overLimitCount++;
            if (overLimitCount > 3) {
                ToastUtils.show(context, getResources().getString(R.string.comment_character_limit), Toast.LENGTH_SHORT);
            }
            inputEdit.setText(s.toString().substring(0, 140));
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setCallback(@NonNull ClickCallback callback) {
        this.callback = callback;
    }

    public void setInputTxtHint(String hint){
        inputEdit.setHint(hint);
        inputEdit.performClick();
    }

    public void setInputText(String text){
        inputEdit.setText(text);
        inputEdit.performClick();
    }

    public void setIsShowKeyBoard(boolean isShow) {
        this.showKeyboard = isShow;
    }

    /**
     * Praise clicks are dropped when ClickUtil reports a rapid click; share and send are not
     * throttled.
     */
    @Override
    public void onClick(View v) {
        if (v == praiseButton) {
            if (!ClickUtil.isRapidClick()) {
                if (null != callback) {
                    callback.onPraiseClick();
                }
            }
        } else if (v == shareButton) {
            if (null != callback) {
                callback.onShareClick();
            }
        } else if (v == sendButton) {
            sendComment();
        }
    }

    /**
     * Checks run in order, and each early return keeps the typed text: if the filter should not
     * run, nothing happens; repeated content (markText false) or a bad word shows a long toast.
     * Only after all checks pass is the field cleared. Text that normalizes to empty is cleared
     * without a submit, and the bar stays in input mode.
     */
    private void sendComment() {
        String input = inputEdit.getText().toString();

        if (!ContentFilter.getInstance().shouldRun()) {
            return;
        }
        if (!ContentFilter.getInstance().markText(input)) {
            ToastUtils.show(context,
                    context.getString(R.string.same_content_tip), Toast.LENGTH_LONG);
            return;
        }

        if (WordChecker.getInstance().checkText(input, "")) {
            ToastUtils.show(context,
                    context.getString(R.string.contain_bad_words), Toast.LENGTH_LONG);
            return;
        }

        String input2Send = normalizeText(input);
        inputEdit.setText("");
        if ((input2Send != null) && (input2Send.length() != 0)) {
            setInputState(0);
            if (null != callback) {
                callback.onCommentSubmit(input2Send, replyComment);
            }
            // Resetting the hint and the reply target keeps the next comment from going out as a
            // reply to the same comment.
            inputEdit.setHint(getResources().getString(R.string.comment_hint));
            replyComment = null;
        }
    }

    /**
     * Newlines become spaces, runs of spaces collapse to one, and the ends are trimmed: "  hi\n\n
     * there " becomes "  hi   there ", then " hi there ", then "hi there". Null is returned as is.
     */
    private static String normalizeText(String text) {
        if (text != null) {
            text = text.replace("\n", " ");
            text = text.replaceAll(" +", " ");
            text = text.trim();
        }
        return text;
    }

    /**
     * Request 0 restores idle mode. Request 1 enters input mode at once. Request 2 records input
     * mode immediately but hides the buttons and shows the keyboard only after 500 ms on the
     * handler. Other values change nothing.
     */
    public final synchronized void setInputState(int state) {
        if (inputState == state)
            return;

        switch (state) {
            case 0:
                inputState = 0;
                // Idle mode honours the stored share and praise flags instead of always showing
                // both buttons.
                if (shareButtonShown) {
                    shareButton.setVisibility(VISIBLE);
                } else {
                    shareButton.setVisibility(GONE);
                }
                if (hidePraiseButton) {
                    praiseButton.setVisibility(GONE);
                } else {
                    praiseButton.setVisibility(VISIBLE);
                }

                sendButton.setVisibility(GONE);
                hideSoftKeyboard();
                if (null != callback) {
                }
                break;
            case 1:
                inputState = 1;
                hideActionViews();
                showSoftKeyboard();
                break;
            case 2:
                // Recorded before the delay, so a request of 1 arriving within the 500 ms returns
                // early and tryShowKeyboard sees input mode.
                inputState = 1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideActionViews();
                        showSoftKeyboard();
                    }
                }, 500);
                break;
            default:
                break;
        }
    }

    /**
     * Enters input mode only when showKeyboard is true, inputType is not 2 and the bar is idle.
     * Only a delay of 1 also sends onInputTouch 500 ms later on this view's queue, so the argument
     * acts as a flag rather than a duration.
     */
    public final void tryShowKeyboard(int delay) {
        if (showKeyboard && inputType != 2 && inputState == 0) {
            setInputState(1);
            if (delay == 1) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchInputTouch();
                    }
                }, 500);
            }
        }
    }

    /**
     * Focus is requested before showSoftInput, because the input method shows for the focused
     * view. Any exception from the input method manager is caught and printed, and the method
     * continues.
     */
    private void showSoftKeyboard() {
        inputEdit.performClick();
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputEdit.requestFocus();
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputType == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This cast requires the view's context to be an Activity. The dialog result
                    // returns the bar to idle mode, restoring the action buttons.
                    DialogSdkUtil.createFamilyFrozenDialog((Activity) context, new AsyncActionCallback() {
                        @Override
                        public void onResult(int ret, Object obj) {
                            setInputState(0);
                        }
                    }).show();
                }
            }, 300);
        }
    }

    /**
     * Uses the EditText's window token, so the keyboard is hidden for the window this bar sits in.
     */
    private void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three buttons go GONE first; the send button then returns if the field already holds
     * text, matching the rule in onTextChanged.
     */
    private void hideActionViews() {
        shareButton.setVisibility(GONE);
        praiseButton.setVisibility(GONE);
        sendButton.setVisibility(GONE);

        if(inputEdit.getText().length() > 0 && GONE == sendButton.getVisibility()){
            sendButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies the visibility now and stores it for later returns to idle mode.
     */
    public void setShareBtnShow(boolean show) {
        this.shareButtonShown = show;
        if (show) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
    }

    public final void dispatchInputTouch() {
        if (null != callback) {
            callback.onInputTouch();
        }
    }

    /**
     * Restores the default comment hint, for example after a reply hint was set with
     * setInputTxtHint.
     */
    public final void resetHint() {
        if (null != inputEdit) {
            inputEdit.setHint(getResources().getString(R.string.comment_hint));
        }
    }
}
