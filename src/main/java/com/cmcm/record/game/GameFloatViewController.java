/*
 * Runs a draggable floating chat window over the game: it shows the room's message list with an
 * input box, a send button and a collapse/expand toggle. Typed text goes out as a plain String
 * event on the default EventBus, and incoming messages come in through addMessage. The public
 * layoutParams is never assigned in this class, so the caller must set it, and add rootView to
 * windowManager, before any toggle, drag or input touch. Collapsed, the window is not focusable
 * and the list is short; expanded, the input row shows and the window can take the keyboard. Drags
 * move the window by a third of the finger's travel, and a release near the start counts as a
 * click.
 */
package com.cmcm.record.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMessageListController;
import com.torrovex.cmvideo.chat.util.ChatInfocUtil;
import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.MessageContent;

public class GameFloatViewController implements View.OnClickListener, View.OnTouchListener {

    /**
     * Starts true, matching the collapsed look the layout is assumed to open with; onClick,
     * collapse() and both touch handlers branch on it.
     */
    private boolean collapsed = true;
    private String roomId;
    private Context context;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    private LowMemImageView toggleButton;
    public View rootView;
    private View listLayout;
    private ChatMsgRelativeLayout chatLayout;
    protected ChatMessageListController chatListController;
    private View inputArea;
    private EditText emojiInput;
    private TextView sendButton;
    /**
     * Expanded list height in pixels, fixed once in the constructor; the collapsed height is set
     * separately in collapse().
     */
    private int listHeight;

    public GameFloatViewController(Context context, String roomId, boolean isLiveMemOptimizeOpen) {
        this.context = context;
        this.roomId = roomId;

        if (isLiveMemOptimizeOpen) {
            // Screen width minus two fixed margins, capped at the default height. Example: if
            // width is 720 and the dpToPx calls return 142, 56 and 448, then 720-142-56=522, which
            // is above 448, so 448 is used.
            listHeight = context.getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(71) - DimenUtils.dpToPx(28);
            if (listHeight > DimenUtils.dpToPx(224)) {
                listHeight = DimenUtils.dpToPx(224);
            }
        } else {
            listHeight = DimenUtils.dpToPx(224);
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rootView = View.inflate(this.context, R.layout.float_game_video_list, null);
        listLayout = rootView.findViewById(R.id.ll_list_layout);
        chatLayout = (ChatMsgRelativeLayout) rootView.findViewById(R.id.chat_fra_scroll);
        chatLayout.setCallBack(new ChatMsgRelativeLayout.TouchCallBack() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While collapsed, touches on the message list drive the window drag and are
                // reported handled; once expanded it returns false and leaves them to the list.
                if (collapsed) {
                    GameFloatViewController.this.onTouch(v, event);
                    return true;
                }
                return false;
            }
        });
        // The cast requires the Context given to the constructor to be an Activity, otherwise it
        // throws ClassCastException.
        chatListController = new ChatMessageListController((Activity) this.context);
        chatListController.setHostInfo(true, roomId);
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        // Assumes an account is logged in; a null current account would throw here.
        chatListController.hostUid = accountInfo.userId;
        chatListController.initView(chatLayout);
        chatListController.minMessageCount = 0;
        inputArea = rootView.findViewById(R.id.input_area);
        emojiInput = (EditText) rootView.findViewById(R.id.emoji_input_view);
        emojiInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before the keyboard opens, the window is moved to y=0 so it is at a known
                // position. Returning false lets the EditText still handle the touch itself, for
                // example placing the cursor.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    layoutParams.y = 0;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        emojiInput.requestFocus();
                        // Any failure while focusing or showing the keyboard is only printed, so
                        // the touch still goes on.
                        inputMethodManager.showSoftInput(emojiInput, InputMethodManager.SHOW_FORCED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        emojiInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, not only a send key, tries to send; an empty input is
                // ignored inside sendMessage.
                sendMessage();
                return false;
            }
        });
        sendButton = (TextView) rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        toggleButton = (LowMemImageView) rootView.findViewById(R.id.iv_down_up);
        toggleButton.setOnClickListener(this);
        // This touch listener always returns true, so the button's own click never fires; clicks
        // reach onClick only through performClick in onTouch.
        toggleButton.setOnTouchListener(this);
    }

    public final void addMessage(MessageContent messageContent) {
        // Bonus messages are dropped and never reach the list.
        if (messageContent instanceof BonusMsgContent) {
            return;
        }
        chatListController.addMessage(messageContent);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendMessage();
        } else if (v == toggleButton) {
            // Each branch only changes state and layoutParams; the removeView/addView pair below
            // is what makes the window manager apply them.
            if (!collapsed) {
                collapse();
            } else {
                collapsed = false;
                toggleButton.showResource(R.drawable.game_popup_browser_up);
                inputArea.setVisibility(View.VISIBLE);
                setListHeight(listHeight);
                // Assigning replaces all earlier flags. Clearing FLAG_NOT_FOCUSABLE lets the
                // window take keyboard focus, and touches outside it still pass to the windows
                // behind.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            // Removing and re-adding applies the new flags and height. removeView requires
            // rootView to be currently attached to this windowManager.
            windowManager.removeView(rootView);
            windowManager.addView(rootView, layoutParams);
        }
    }

    /**
     * Public callers must apply the changed layoutParams to the window themselves; unlike onClick,
     * this method never updates the window.
     */
    public final void collapse() {
        collapsed = true;
        toggleButton.showResource(R.drawable.game_popup_browser_down);
        inputArea.setVisibility(View.GONE);
        setListHeight(DimenUtils.dpToPx(54f));
        // Not focusable, so the keyboard cannot target the window while it is collapsed.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void setListHeight(int height) {
        // Relies on chatLayout already having layout params from its parent in the inflated
        // layout.
        ViewGroup.LayoutParams layoutParams = chatLayout.getLayoutParams();
        layoutParams.height = height;
        chatLayout.setLayoutParams(layoutParams);
    }

    private void sendMessage() {
        // String.trim only strips characters up to U+0020, so a full-width space at either end
        // survives it. The Japan branch below removes those with replaceAll and then runs the text
        // through StringUtil.filterText.
        String msg = emojiInput.getText().toString().trim();
        if (GlobalEnv.isJapan(GlobalEnv.getIsoCountryCode())) {
            msg = msg.replaceAll("　", "");
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            msg = StringUtil.filterText(msg);
        }
        // Empty input returns before the field is cleared, so nothing is posted and no event is
        // reported.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String chatMsg = msg;
        emojiInput.setText("");
        // Subscribers receive the text by its String type on the default bus. The input is cleared
        // first, so a resend needs new text.
        EventBus.getDefault().post(chatMsg);
        ChatInfocUtil.reportChatEvent(roomId, 0);
    }

    /**
     * touchStartX and touchStartY are view-relative finger coordinates at ACTION_DOWN. initialX
     * and initialY are the window position before the drag. hasMoved is 0 until the first move of
     * a gesture, then 1.
     */
    float touchStartX, touchStartY;
    int initialX, initialY;
    int hasMoved = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        // Until a move happens, every event re-reads the window position, so initialX and initialY
        // hold where the window was just before the first ACTION_MOVE.
        if (hasMoved == 0) {
            initialX = layoutParams.x;
            initialY = layoutParams.y;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartX = x;
            touchStartY = y;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The change is measured from the down point and divided by 3. Example: a finger 30 px
            // right of touchStartX adds 10 to x on that event. Integer division drops changes
            // under 3 px.
            layoutParams.x += ((int) (x - touchStartX)) / 3;
            layoutParams.y += ((int) (y - touchStartY)) / 3;
            hasMoved = 1;
            windowManager.updateViewLayout(rootView, layoutParams);
        } else if (action == MotionEvent.ACTION_UP) {
            int fx = layoutParams.x;
            int fy = layoutParams.y;
            // treat a release close to the start position as a click
            if (Math.abs(initialX - fx) <= 20 && Math.abs(initialY - fy) <= 20) {
                v.performClick();
                hasMoved = 0;
            } else {
                hasMoved = 0;
            }
        }
        // The whole gesture is always consumed, which is why clicks must be raised by hand above.
        return true;
    }
}
