/*
 * Runs a chat input bar: a text box that sends either plain chat or danmaku messages, a danmaku
 * switch, share controls and a separate world-message input. Hosts hook in through the public
 * listener fields and attachSdk, which has to run before the view is created so its input-layout
 * flag is read. The inputState field, changed only through setInputState, ties the parts together:
 * entering input requests the soft keyboard and shows the send button, while going idle hides both
 * and resets worldMode. The danmaku flag, the switch level from switchListener and the equipped
 * effect id together choose the hint, the text colour and the background drawables.
 */
package com.torrovex.cmvideo.chat.emoji;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.DirectionalViewPager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.activity.CustomFrameLayout;
import com.torrovex.cmvideo.chat.activity.ShareUVAnimation;
import com.torrovex.cmvideo.chat.emoji.view.WorldMsgInputView;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;

public class MsgInputFragment extends BaseFra implements View.OnClickListener {
    // input states
    private static final int STATE_IDLE = 0;
    private static final int STATE_INPUT = 1;

    /**
     * Values held in orientationState. Entering input can reveal the send button only in portrait.
     */
    private static final int portraitMode = 1;
    private static final int landscapeMode = 0;

    private View inputLayout;
    private View inputArea;
    public EditText editText;
    private TextView sendButton;
    private CheckBox danmakuSwitch;
    private TextView.OnEditorActionListener editorActionListener;
    private int inputState = STATE_IDLE;

    private ImageView shareCommand;
    private ImageView leafImage;

    /**
     * Decides which send listener runs and whether the danmaku hint and backgrounds apply.
     * toggleDanmaku flips it and restyles the views; writing it directly changes nothing on screen
     * until refresh or a state change.
     */
    public boolean danmakuEnabled = false;
    private CustomFrameLayout resizeLayout;

    private View inputAreaLayout;

    private ChatFraSdk chatSdk;
    /**
     * Time of the last accepted danmaku switch click, used by the 500 ms debounce in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Read once, in onViewCreated. It is set by attachSdk, so with the default false the input
     * layout is hidden.
     */
    private boolean showInputLayout;
    private WorldMsgInputView worldMsgInput;
    /**
     * 输入框的模式，1：世界消息
     */
    public int worldMode = 0;

    /**
     * 随屏幕方向变化，决定发送按钮是否显示
     */
    private int orientationState = portraitMode;

    /**
     * Written only on the way to idle, after inputState has already become idle.
     */
    public int lastInputState = 0;

    /**
     * Kept so setDanmakuSwitchVisible can be called before the view exists; onViewCreated applies
     * it again.
     */
    boolean checkboxVisible = true;
    private TextView shareNum;
    private TextView shareAniNum;
    private View shareAniBg;

    /**
     * Implemented by the host: onDanmakuToggled hears each toggle, and getSwitchLevel is read each
     * time the hint or danmaku background is rebuilt.
     */
    public interface DanmakuSwitchListener {
        public void onDanmakuToggled(boolean on);

        /**
         * 当前弹幕类型，175、176 为活动弹幕，大于 0 时免费
         */
        public int getSwitchLevel();
    }

    /**
     * 下面的输入层发出发送普通消息的时候回调;
     */
    public View.OnClickListener normalSendListener;

    /**
     * 下面的输入层发出发送弹幕消息的时候回调;
     */
    public View.OnClickListener danmakuSendListener;

    /**
     * 下面的输入层发送世界消息监听器
     */
    public WorldMsgInputView.WorldMsgListener worldMsgListener;

    /**
     * 弹幕开关回调
     */
    public DanmakuSwitchListener switchListener;

    /**
     * Told when the keyboard is raised or dropped, as seen from the resize of the attached layout.
     */
    public IKeyboardManager.OnLiveKeyboardListener keyboardListener;

    /**
     * 是否隐藏分享按钮和数量等
     */
    public boolean hideShare;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.emoj_input_view_constraint, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        leafImage = (ImageView) view.findViewById(R.id.emoji_think_leaf);
        // ImageView.setAlpha(int) takes 0 to 255, so 20 leaves the leaf nearly transparent.
        leafImage.setAlpha(20);

        danmakuSwitch = (CheckBox) view.findViewById(R.id.danmaku_switch_checkbox);
        danmakuSwitch.setOnClickListener(this);
        // Applies a visibility chosen before the view existed.
        setDanmakuSwitchVisible(checkboxVisible);
        shareNum = (TextView) view.findViewById(R.id.share_num);
        shareNum.setText(ShareUVAnimation.formatCount(0));

        shareAniNum = (TextView) view.findViewById(R.id.share_ani_num);
        // The animated share count and its background start fully transparent.
        shareAniNum.setAlpha(0f);

        shareAniBg = view.findViewById(R.id.share_ani_bg);
        shareAniBg.setAlpha(0f);

        shareCommand = (ImageView) view.findViewById(R.id.chat_share_command);
        // Share controls start invisible, or gone when hideShare is set.
        updateShareVisibility();
        shareCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chatSdk stays null until attachSdk runs, so taps before then do nothing.
                if (chatSdk != null) {
                    chatSdk.toggleShare();
                }
            }
        });

        inputAreaLayout = view.findViewById(R.id.emoji_input_area_layout);

        editText = (EditText) view.findViewById(R.id.emoji_input_view);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press on the text box enters the input state, which requests the keyboard.
                // Returning false keeps the EditText's own touch handling, such as focus and
                // cursor placement.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    DirectionalViewPager.class.getSimpleName();
                    new StringBuilder("onTouch ==  ").append(System.currentTimeMillis());
                    setInputState(STATE_INPUT);
                }
                return false;
            }
        });

        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action is handled. Plain mode clears the text after
                // sending. Danmaku mode keeps it unless the cleaned text is empty, so a box
                // holding only spaces and line breaks is cleared while "hi" stays.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!danmakuEnabled && normalSendListener != null) {
                        normalSendListener.onClick(sendButton);
                        editText.setText("");
                        setInputState(STATE_IDLE);
                    }

                    if (danmakuEnabled && danmakuSendListener != null) {
                        danmakuSendListener.onClick(sendButton);
                        setInputState(STATE_IDLE);
                    }
                    if (TextUtils.isEmpty(getInputText())) {
                        editText.setText("");
                    }

                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        };

        editText.setOnEditorActionListener(editorActionListener);

        editText.requestFocus();

        sendButton = (TextView) view.findViewById(R.id.send_button);

        sendButton.setOnClickListener(this);

        inputLayout = view.findViewById(R.id.emoji_input_view_layout);

        inputState = STATE_IDLE;
        // Relies on attachSdk having set showInputLayout beforehand.
        if (!showInputLayout) {
            setInputLayoutVisibility(View.GONE);
        }

        inputArea = view.findViewById(R.id.input_area);

        worldMsgInput = (WorldMsgInputView) view.findViewById(R.id.worldmsg_input);
        // Passes world messages on to the public listener and then drops back to idle, which also
        // sets worldMode back to 0.
        worldMsgInput.setMsgListener(new WorldMsgInputView.WorldMsgListener() {
            @Override
            public void onMessageSend(String msg) {
                if (worldMsgListener != null) {
                    worldMsgListener.onMessageSend(msg);
                }

                setInputState(STATE_IDLE);
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Needs onViewCreated to have run, because the share views are used directly. Landscape
        // hides every share control. Portrait restores them through updateShareVisibility, which
        // leaves them invisible rather than visible. orientationState also decides whether the
        // send button can appear.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationState = landscapeMode;
            shareCommand.setVisibility(View.GONE);
            shareNum.setVisibility(View.GONE);
            shareAniNum.setVisibility(View.GONE);
            shareAniBg.setVisibility(View.GONE);
        } else {
            orientationState = portraitMode;
            updateShareVisibility();
        }
    }

    /**
     * layout must not be null, since its resize listener is set at once. Call this before
     * onViewCreated so showInputLayout takes effect.
     */
    public final void attachSdk(ChatFraSdk chatSdk, CustomFrameLayout layout, boolean showInputLayout) {
        this.chatSdk = chatSdk;
        this.resizeLayout = layout;
        this.showInputLayout = showInputLayout;
        resizeLayout.setOnResizeListener(new CustomFrameLayout.OnResizeListener() {
            @Override
            public void onResize(int oldSize, int newSize) {
                // getActivity is null once detached, and the checks below then skip the activity
                // update. A layout that grows means the keyboard closed, one that shrinks means it
                // opened, and equal sizes do nothing. Each change goes both to the current
                // fragment of a CMVideoPlayerActivity host and to keyboardListener.
                FragmentActivity context = getActivity();
                // 尺寸变大，说明键盘收起了
                if (oldSize < newSize) {
                    if (context != null && context instanceof CMVideoPlayerActivity) {
                        ((CMVideoPlayerActivity) context).currentFragment.setKeyboardShown(false);
                    }
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardHide();
                    }
                }
                if (oldSize > newSize) {
                    // 尺寸变小，说明键盘弹起了
                    if (context != null && context instanceof CMVideoPlayerActivity) {
                        ((CMVideoPlayerActivity) context).currentFragment.setKeyboardShown(true);
                    }
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardShow();
                    }
                    int state = inputState;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.danmaku_switch_checkbox) {
            // Drops switch clicks that come within 500 ms of the last accepted one. lastClickTime
            // moves only on accepted clicks, so after one accepted at 1000 ms, clicks at 1300 and
            // 1450 are dropped and one at 1500 passes, since 500 is not below 500.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            toggleDanmaku();
            return;
        } else if (id == R.id.send_button) {
            // In danmaku mode the bar goes idle, hiding the keyboard, before the danmaku listener
            // runs.
            if (danmakuEnabled && inputState != STATE_IDLE) {
                setInputState(STATE_IDLE);
            }

            if (!danmakuEnabled && normalSendListener != null) {
                normalSendListener.onClick(sendButton);
            }
            if (danmakuEnabled && danmakuSendListener != null) {
                danmakuSendListener.onClick(sendButton);
            }
            // A danmaku text that is not empty stays in the box after sending. Every other case
            // clears it, plain sends included.
            if (danmakuEnabled && !TextUtils.isEmpty(getInputText())) {
                return;
            }
            editText.setText("");
            return;
        }
    }

    /**
     * Does nothing unless the fragment is added. switchListener hears the new value before the
     * views are restyled. chatSdk is told danmaku became visible only when it is turned on while
     * idle.
     */
    public final void toggleDanmaku() {
        if (isAdded()) {
            danmakuEnabled = !danmakuEnabled;
            if (switchListener != null) {
                switchListener.onDanmakuToggled(danmakuEnabled);
            }

            if (danmakuEnabled) {
                updateDanmakuBackground();
                if (inputState == STATE_IDLE && chatSdk != null) {
                    chatSdk.onDanmakuVisibilityChanged(true);
                }
                updateHint();

            } else {
                danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_off);
                updateHint();
                inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg);
                leafImage.setVisibility(View.GONE);
            }
        }
    }

    private String getDanmakuHint() {
        // Fills the paid hint with the danmakuGold value from GiftsListManagerV2.
        return getString(R.string.danmaku_hint, GiftsListManagerV2.getInstance().danmakuGold);
    }

    /**
     * Picks the switch icon and input background in priority order: a switch level of 175 or 176
     * first, then the equipped effect of type "1", then the account's VIP flag, then the danmaku
     * type derived from the account's levelRight. For example, level 0 with effect 3030 picks the
     * lv100 background. An effect id that matches none of the listed ones, on an account that is
     * not VIP and whose derived type is 3020, picks the lv9 background. Every branch hides the
     * leaf.
     */
    private void updateDanmakuBackground() {
        // A missing listener counts as level 0 and falls through to the effect checks.
        int level = switchListener == null ? 0 : switchListener.getSwitchLevel();
        // 特殊活动处理
        if (level == 175 || level == 176) {
            if (level == 175) {
                danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
                leafImage.setVisibility(View.GONE);
                inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_valentine1_danmaku);
            } else if (level == 176) {
                danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
                leafImage.setVisibility(View.GONE);
                inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_valentine2_danmaku);
            }
            return ;
        }

        // Effect 3003 shares its icon and background with the VIP-account branch, and effects 0
        // and 3010 get the default danmaku background.
        int effectId = EffectListManager.getInstance().getEffectByType("1");
        if (effectId == 3003) {
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_vip_danmaku);
            danmakuSwitch.setButtonDrawable(R.drawable.vip_live_input_barrage_open);
            leafImage.setVisibility(View.GONE);
            return;
        } else if (effectId == 3020) {
            danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
            leafImage.setVisibility(View.GONE);
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_lv9_danmaku);
            return;
        } else if (effectId == 3030) {
            danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
            leafImage.setVisibility(View.GONE);
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_lv100_danmaku);
            return;
        } else if (effectId == 3050) {
            danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
            leafImage.setVisibility(View.GONE);
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_lv115_danmaku);
            return;
        } else if (effectId == 3040) {
            danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
            leafImage.setVisibility(View.GONE);
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_fans_danmaku);
            return;
        } else if (effectId == 0 || effectId == 3010) {
            danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
            leafImage.setVisibility(View.GONE);
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_danmaku);
            return;
        } else if (AccountManager.getInstance().getCurrentAccount().isVip()) {
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_vip_danmaku);
            danmakuSwitch.setButtonDrawable(R.drawable.vip_live_input_barrage_open);
            leafImage.setVisibility(View.GONE);
            return;
        } else {
            // 其他等级，取我的弹幕等级
            int myDanmuLevel = DanmakuManager.getUserDanmakuType(AccountManager.getInstance().getCurrentAccount().levelRight);  // 当前登录用户的弹幕等级
            if (myDanmuLevel == 3020) {  // lv9 弹幕
                danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
                leafImage.setVisibility(View.GONE);
                inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_lv9_danmaku);
            } else {
                danmakuSwitch.setButtonDrawable(R.drawable.live_chat_horn_on);
                leafImage.setVisibility(View.GONE);
                inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg_danmaku);
            }
        }
    }

    /**
     * Resets the colour to white on each call, so the colour set for effect 3030 does not linger
     * after the mode or effect changes. In danmaku mode a switch level above 0 shows the free hint
     * and any other level shows the priced hint, so levels 175 and 176 also get the free hint.
     */
    private void updateHint() {
        editText.setTextColor(Color.WHITE);
        if (!danmakuEnabled) {
            editText.setHint(R.string.chat_hint);
        } else {
            int level = switchListener == null ? 0 : switchListener.getSwitchLevel();
            // 特殊活动处理
            if (level == 175 || level == 176) {
                editText.setTextColor(Color.WHITE);
            } else {
                int effectId = EffectListManager.getInstance().getEffectByType("1");
                if (effectId == 3030) {
                    // Opaque ARGB colour for effect 3030 text, applied only when the level is
                    // neither 175 nor 176.
                    editText.setTextColor(0xFFFFE570);
                }
            }
            if (level > 0) {
                editText.setHint(R.string.danmaku_hint_free);
            } else {
                editText.setHint(getDanmakuHint());
            }
        }

    }

    /**
     * Asking for the current state again returns at once, so the keyboard calls and view changes
     * run only on a real transition.
     */
    public final void setInputState(int state) {
        if (inputState == state) {
            return;
        }

        switch (state) {
            case STATE_INPUT: {
                // If getActivity returns null, the failure is only logged, and the state and view
                // changes below still happen.
                try {
                    FragmentActivity activity = getActivity();
                    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    updateHint();
                    // With worldMode 1, focus and the keyboard go to the world-message box, which
                    // then replaces the normal input area.
                    if (worldMode == 1 && worldMsgInput != null) {
                        worldMsgInput.getEditText().requestFocus();
                        manager.showSoftInput(worldMsgInput.getEditText(), InputMethodManager.SHOW_FORCED);
                    } else {
                        editText.requestFocus();
                        manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                inputState = STATE_INPUT;
                if (worldMode == 1) {
                    // 世界消息
                    if (inputArea != null) inputArea.setVisibility(View.GONE);
                    if (worldMsgInput != null) worldMsgInput.setVisibility(View.VISIBLE);
                } else {
                    if (inputArea != null) inputArea.setVisibility(View.VISIBLE);
                    if (worldMsgInput != null) worldMsgInput.setVisibility(View.GONE);

                    if (danmakuEnabled) {
                        updateDanmakuBackground();
                    } else {
                        inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg);
                    }
                    if (shareCommand.getVisibility() == View.VISIBLE && !hideShare) {
                        shareCommand.setVisibility(View.GONE);
                        shareNum.setVisibility(View.GONE);
                        shareAniNum.setVisibility(View.GONE);
                        shareAniBg.setVisibility(View.GONE);
                    }
                    // 输入状态，显示发送按钮
                    if (sendButton.getVisibility() == View.GONE && orientationState == portraitMode) {
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case STATE_IDLE: {
                try {
                    FragmentActivity activity = getActivity();
                    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    updateHint();
                    manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Leaving input always ends world mode, so the next entry uses the normal box
                // unless worldMode is set to 1 again first.
                worldMode = 0;
                inputState = STATE_IDLE;
                if (danmakuEnabled) {
                    updateDanmakuBackground();
                } else {
                    inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg);
                }
                if (shareCommand.getVisibility() == View.GONE && !hideShare) {
                    shareCommand.setVisibility(View.GONE);
                    shareNum.setVisibility(View.GONE);
                    shareAniNum.setVisibility(View.GONE);
                    shareAniBg.setVisibility(View.GONE);
                }
                // 默认状态，隐藏发送按钮
                if (sendButton.getVisibility() == View.VISIBLE) {
                    sendButton.setVisibility(View.GONE);
                }

                lastInputState = inputState;
                return;
            }
            default:
                return;
        }
    }

    /**
     * 根据hideShare字段，更新分享按钮和分数的显示与否
     */
    private void updateShareVisibility() {
        // hideShare is read on each call, so after changing it, call refresh or rotate to portrait
        // to apply it.
        if (hideShare) {
            shareCommand.setVisibility(View.GONE);
            shareNum.setVisibility(View.GONE);
            shareAniNum.setVisibility(View.GONE);
            shareAniBg.setVisibility(View.GONE);
        } else {
            shareCommand.setVisibility(View.INVISIBLE);
            shareNum.setVisibility(View.INVISIBLE);
            shareAniNum.setVisibility(View.INVISIBLE);
            shareAniBg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获得当前输入层的已输入内容，去除了'\n'并trim()一下
     */
    public final String getInputText() {
        // Returns "" when the fragment is not added or the text box is missing. Otherwise line
        // breaks are removed and the ends trimmed, so " hi", a line break and "there " together
        // give "hithere".
        if (isAdded()) {
            if (editText != null) {
                String text = editText.getText().toString();
                if (!hideShare && !TextUtils.isEmpty(text)) {
                    return cleanText(text);
                }
                return cleanText(text);
            }
        }
        return "";
    }

    public static String cleanText(String text) {
        // Null passes through unchanged. Line breaks are removed before trimming, so words on
        // either side of an inner line break join without a space.
        return (null == text) ? text : text.replace("\n", "").trim();
    }

    public final void setInputLayoutVisibility(int visibility) {
        if (inputLayout != null) {
            inputLayout.setVisibility(visibility);
        }
    }

    public final void setInputText(String value) {
        if (editText == null || value == null) {
            return;
        }
        editText.setText(value);
        // Puts the cursor after the new text. A null value is ignored rather than clearing the
        // box.
        editText.setSelection(value.length());
    }

    public final void setWorldMsgText(String msg) {
        if (worldMsgInput != null) {
            worldMsgInput.setText(msg);
        }
    }

    /**
     * 返回当前是否处于输入状态
     */
    public final boolean isInputActive() {
        return inputState != STATE_IDLE;
    }

    /**
     * Clears the typed text and returns the input layer to the idle state.
     */
    public final void reset() {
        // The clear needs only the text box, but the move to idle waits until the fragment is
        // added.
        setInputText("");
        if (isAdded() && editText != null) {
            setInputState(STATE_IDLE);
        }
    }

    /**
     * Re-applies the hint, the input background and the share controls for the current state.
     */
    public final void refresh() {
        // Needed after hideShare, danmakuEnabled or the switch level changes, because setting
        // those alone does not restyle the views.
        if (!isAdded() || editText == null) {
            return;
        }
        updateHint();
        if (danmakuEnabled) {
            updateDanmakuBackground();
        } else {
            inputAreaLayout.setBackgroundResource(R.drawable.chat_edittext_bg);
        }
        updateShareVisibility();
    }

    /**
     * 设置弹幕按钮是否显示;
     */
    public final void setDanmakuSwitchVisible(boolean visible) {
        // Stored first so onViewCreated can apply it when this runs before the view exists.
        checkboxVisible = visible;

        if (danmakuSwitch != null) {
            danmakuSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // The 6 dp left margin is set whether the switch is shown or not, but only when the text
        // box's layout params are RelativeLayout ones.
        if (editText != null && editText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) editText.getLayoutParams()).leftMargin = DimenUtils.dpToPx(6.0F);
        }
    }
}
