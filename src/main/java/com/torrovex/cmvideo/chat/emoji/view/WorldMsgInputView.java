/*
 * A frame layout that inflates a text input with a send button and passes the typed text to a
 * listener. The keyboard's send action and a tap on the button take the same path: the text goes
 * through MsgInputFragment.cleanText and then to onMessageSend, and nothing happens if no listener
 * is set. The input is not cleared here; callers use setText or getEditText for that.
 */
package com.torrovex.cmvideo.chat.emoji.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.emoji.MsgInputFragment;

public class WorldMsgInputView extends FrameLayout implements View.OnClickListener {
    private TextView sendButton;
    private EditText inputArea;
    private WorldMsgListener msgListener;

    public WorldMsgInputView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public WorldMsgInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WorldMsgInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi
    public WorldMsgInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Every constructor calls this after super, so the child views exist before any setter runs;
     * inflating with this as root attaches the layout's children directly to this frame layout,
     * using the context from ApplicationDelegate.c() rather than the constructor's.
     */
    private void initViews() {
        LayoutInflater.from(ApplicationDelegate.c()).inflate(R.layout.input_worldmsg_item, this);
        inputArea = (EditText) findViewById(R.id.input_area);
        sendButton = (TextView) findViewById(R.id.send_button);
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's send action sends; every other action falls through.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (msgListener != null) {
                        msgListener.onMessageSend(MsgInputFragment.cleanText(inputArea.getText().toString()));
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false;
            }
        };
        inputArea.setOnEditorActionListener(onEditorActionListener);
        // Focus is requested at build time so the input area holds focus once shown.
        inputArea.requestFocus();
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_button) {
            if (msgListener != null) {
                msgListener.onMessageSend(MsgInputFragment.cleanText(inputArea.getText().toString()));
            }
        }
    }

    /**
     * May be replaced or set to null at any time; both send paths read it at the moment of the
     * event.
     */
    public void setMsgListener(WorldMsgListener msgListener) {
        this.msgListener = msgListener;
    }

    /**
     * Does nothing if the input view was not found in the inflated layout.
     */
    public void setText(String content) {
        if (inputArea != null) {
            inputArea.setText(content);
        }
    }

    public EditText getEditText() {
        return inputArea;
    }

    public interface WorldMsgListener {
        void onMessageSend(String content);
    }

}
