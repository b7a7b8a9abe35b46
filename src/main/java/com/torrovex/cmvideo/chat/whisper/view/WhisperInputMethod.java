/*
 * Provides the bottom input bar of a whisper (private letter) chat screen, where the user either
 * types a text message or opens a gift panel. Touches, edits, clicks and keyboard events are
 * checked against the presenter's rules, then turned into a BaseMsg and handed to the
 * OnInputListener through sendMessageToBaseAdapter. A shared state field records whether the soft
 * keyboard (0), the gift panel (1) or nothing (-1) is active; the entry button, resetPanel and the
 * keyboard-hidden callback all read and change it. setPresenter and setParentFra must be called
 * before the gift panel or a send is used, because those paths read presenter and parentFragment.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.view.BO.ChatInfo;
import com.cmcm.letter.view.chat.LetterChatChooseGiftFragment;
import com.cmcm.letter.view.chat.LetterChatKeyboardView;
import com.cmcm.letter.view.chat.LetterChatMessageHandler;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.LogUtils;
import com.cmcm.util.UaHelper;
import com.cmcm.view.SoftKeyBoardListener;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;
import com.torrovex.cmvideo.chat.whisper.util.WhisperUtil;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import com.live.royal.R;

/**
 * Hosts the inflated input layout and swaps a gift icon and a keyboard icon in the entry container
 * so that container always shows the opposite of the current mode.
 */
public class WhisperInputMethod extends FrameLayout {
    WhisperContracts.ChatPresenter presenter;
    EditText inputField;
    LinearLayout coinHintLayout;
    /**
     * Kept for toasts, string lookups and the Activity cast used by the keyboard listener and the
     * keyboard-hiding fallback.
     */
    Context context;

    private WhisperContracts.OnInputListener inputListener;
    private TextView sendButton;
    private BaseFra parentFragment;
    /**
     * Only -1, 0 and 1 are assigned; isPanelOpen treats any value of 0 or more as open.
     */
    private int state = -1;
    /**
     * A single instance is reused so removeCallbacks can cancel a show that is still pending.
     */
    private ShowKeyboardTask showKeyboardTask = new ShowKeyboardTask();
    private AccountInfo accountInfo;
    private ImageView giftIcon, keyboardIcon;
    private FrameLayout entryContainer, panelContainer;
    /**
     * Created lazily on the first toggleGiftFragment call and set back to null when removed, so
     * each reopen builds a fresh fragment with the current videoInfo.
     */
    LetterChatChooseGiftFragment giftFragment;
    private VideoDataInfo videoInfo;

    public WhisperInputMethod(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public WhisperInputMethod(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WhisperInputMethod(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setParentFra(BaseFra parentFra) {
        this.parentFragment = parentFra;
    }

    /**
     * Runs after field initializers, so keyboardCallBack already exists when the gift fragment
     * later needs it; the gift icon goes in first, so the entry starts in gift mode with state -1.
     */
    private void initView(Context context) {

        setClickable(true);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_whisper_input, this);
        inputField = findViewById(R.id.edit_input);
        sendButton = findViewById(R.id.txt_send);
        coinHintLayout = findViewById(R.id.layout_coin_hint);
        entryContainer = findViewById(R.id.container_func_entry0);
        panelContainer = findViewById(R.id.container_func_panel);
        giftIcon = new ImageView(context);
        giftIcon.setImageResource(R.drawable.gift);
        keyboardIcon = new ImageView(context);
        keyboardIcon.setImageResource(R.drawable.keyboard);
        entryContainer.addView(giftIcon, 0);

       // The account is read once here. Later coin checks on send call getCurrentAccount again,
       // and the gift preview reloads it before reading gold.
       loadAccountInfo();
        bindListeners();
    }

    private void loadAccountInfo() {
        accountInfo = AccountManager.getInstance().getCurrentAccount();
    }

    /**
     * Wires the field, send button, entry button and keyboard listener; every handler reads
     * presenter at event time, so setting the presenter after construction is enough.
     */
    private void bindListeners() {
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                return false;
            }
        });
        inputField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When either presenter check passes, the touch is consumed, the keyboard is
                // closed and the field is made unfocusable. The field becomes focusable again on a
                // later touch that passes both checks.
                if (presenter != null && presenter.isTrusted()) {
                    CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.letter_chat_tip_rejected), 1000);

                    toggleKeyboard(false);
                    inputField.setFocusable(false);

                    if (presenter != null) {

                        // The role argument is 1 when the presenter reports an anchor and 2
                        // otherwise; missing anchor account or video info is sent as an empty
                        // string.
                        WhisperUtil.reportFunctionClick(3, 23,
                                presenter.isAnchor() ? 1 : 2,
                                presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                                AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");

                    }

                    return true;
                } else if (presenter != null && presenter.canSendLetter()) {
                    CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.letter_chat_tip_too_many), 1000);

                    toggleKeyboard(false);
                    inputField.setFocusable(false);

                    if (presenter != null) {

                        WhisperUtil.reportFunctionClick(3, 23,
                                presenter.isAnchor() ? 1 : 2,
                                presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                                AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");

                    }

                    return true;
                }

                // Re-enabling touch-mode focus undoes the earlier setFocusable(false);
                // switchToKeyboard(false) swaps the entry back to the gift icon and closes the
                // gift panel without posting the show task, and returning false lets the field
                // handle the touch itself.
                inputField.setFocusableInTouchMode(true);
                switchToKeyboard(false);
                return false;
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state depends on the raw text, not the trimmed text, so "   " enables
                // Send, and the click handler then refuses it with send_content_empty.
                if (TextUtils.isEmpty(inputField.getText().toString())) {
                    sendButton.setEnabled(false);
                    // With an empty field the coin hint shows only while the presenter allows a
                    // greeting; any typed character hides it.
                    if (presenter != null && presenter.canSendGreeting()) {
                        coinHintLayout.setVisibility(View.VISIBLE);
                    } else {
                        coinHintLayout.setVisibility(View.GONE);
                    }
                } else {
                    sendButton.setEnabled(true);
                    coinHintLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputField.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only sourceLength + destLength is compared, so the cap covers the whole field.
                // Example: 490 chars present and 20 pasted gives 510, so the toast shows and only
                // the first 10 pasted chars are kept.
                if (dest != null) {
                    int destLength = dest.length();
                    int sourceLength = source.length();
                    new StringBuilder("source = ").append(source.toString()).append(" dest = ").append(dest.toString());
                    LogUtils.log();
                    // When the total is exactly 500, the source is kept whole and no toast
                    // shows.
                    if (sourceLength + destLength > 500) {
                        ToastUtils.show(context, context.getString(R.string.chat_msg_max_len, 500), 0);
                        source = source.toString().substring(0, 500 - destLength);
                    }
                }
                return source;
            }
        }});


        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty after trim, sensitive words, send frequency,
                // too-many, rejected, then coins; the first to match shows its toast and nothing
                // is sent.
                String message = inputField.getText().toString();

                if (TextUtils.isEmpty(message.trim())) {
                    ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.send_content_empty), Toast.LENGTH_SHORT);

                } else if (WordChecker.getInstance().checkText(message, "")) {
                    ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.sensitive_word_tip), Toast.LENGTH_SHORT);
                } else if (!presenter.isSelfChat() && LetterChatKeyboardView.isSendBlocked()) {
                    ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.letter_chat_tip_too_frequently), Toast.LENGTH_SHORT);
                } else {
                    // The UaHelper send hook runs only after every refusal check has passed.
                    if (presenter != null && presenter.canSendLetter()) {
                        CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.letter_chat_tip_too_many), 1000);
                        return;
                    }

                    ChatInfo chatInfo = presenter.getChatInfo();

                    // A chat whose msgCount is exactly 1 is refused with the rejected tip.
                    if (chatInfo != null && chatInfo.msgCount == 1) {
                        ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.letter_chat_tip_rejected), 0);
                        return;
                    }

                    // A greeting needs at least 20 gold from the freshly read account. Example:
                    // gold 19 shows gift_no_souch_money and returns, while gold 20 sends.
                    if (presenter.canSendGreeting() && AccountManager.getInstance().getCurrentAccount().gold < 20) {
                        CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.gift_no_souch_money), 1000);
                        return;
                    }

                    int type = 1;
                    BloodEyeApplication.getInstance().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onPrivateLetterSent();
                    // Type 1 makes sendMessageToBaseAdapter copy the string into the message
                    // content; the field is cleared only on this path, so refused text stays for
                    // editing.
                    sendMessageToBaseAdapter(type, message);
                    inputField.setText("");
                }
            }
        });

        // The entry's first child tells which mode to switch to: the gift icon opens the gift
        // panel, the keyboard icon returns to typing.
        entryContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entryContainer.getChildCount() <= 0) {
                    return;
                }
                View entryView = entryContainer.getChildAt(0);
                if (entryView == giftIcon) {

                    // State is set to 1 before the keyboard is hidden, so the keyboard-hidden
                    // callback, which only resets state 0, leaves the gift panel marked open.
                    state = 1;
                    entryContainer.removeAllViews();
                    entryContainer.addView(keyboardIcon, 0);

                    //关闭键盘
                    toggleKeyboard(false);
                    //显示礼物界面
                    toggleGiftFragment(true);
                    if (presenter != null) {

                        WhisperUtil.reportFunctionClick(3, 41,
                                presenter.isAnchor() ? 1 : 2,
                                presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                                AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");

                        if (presenter.getAnchorAccount() != null && presenter.getVideoInfo() != null) {

                            GiftSendReport giftSendReport = GiftSendReport.INSTANCE;
                            GiftSendReport.report(30, -1, 2, 1, "", "", -1, "", "-1", -1, "", presenter.getVideoInfo().vid, presenter.getAnchorAccount().userId, presenter.getAnchorAccount().anchorLevel, presenter.getAnchorAccount().isVerified, presenter.getAnchorAccount().createTime, presenter.getAnchorAccount().area, "", -1, 2);

                        }

                    }

                } else if (entryView == keyboardIcon) {
                    // Same steps as switchToKeyboard(true): restore the gift icon, remove the gift
                    // panel, post the keyboard, then report by coin hint visibility.
                    state = 0;
                    entryContainer.removeAllViews();
                    entryContainer.addView(giftIcon, 0);
                    //隐藏礼物界面,并显示键盘
                    boolean toggleKeyboard = true;
                    toggleGiftFragment(false);
                    if (toggleKeyboard) {
                        toggleKeyboard(true);
                    }

                    //统计键盘上礼物和输入框输入
                    if (coinHintLayout.getVisibility() == View.VISIBLE) {
                        if (presenter != null) {
                            WhisperUtil.reportFunctionClick(3, 21,
                                    presenter.isAnchor() ? 1 : 2,
                                    presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                                    AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");
                        }
                    } else {
                        if (presenter != null) {
                            WhisperUtil.reportFunctionClick(3, 22,
                                    presenter.isAnchor() ? 1 : 2,
                                    presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                                    AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");
                        }
                    }
                }
            }
        });

        // Registered only when the context is an Activity; otherwise state 0 is not reset when the
        // keyboard closes on its own.
        if (context != null && context instanceof Activity) {
            SoftKeyBoardListener.create((Activity) context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void onKeyboardShown(int height) {
                }

                @Override
                public void onKeyboardHidden() {
                    // Only keyboard mode goes back to -1, so a keyboard closing while the gift
                    // panel is up does not clear state 1.
                    if (state == 0) {
                        state = -1;
                    }
                }
            });
        }

    }

    // Switches the entry button back to the gift icon, closes the gift panel and reports the input state
    private void switchToKeyboard(boolean showKeyboard) {
        state = 0;
        entryContainer.removeAllViews();
        entryContainer.addView(giftIcon, 0);
        toggleGiftFragment(false);
        if (showKeyboard) {
            toggleKeyboard(true);
        }

        // Reports code 21 when the coin hint is visible and 22 otherwise, the same split the entry
        // button uses.
        if (coinHintLayout.getVisibility() == View.VISIBLE) {
            if (presenter != null) {
                WhisperUtil.reportFunctionClick(3, 21,
                        presenter.isAnchor() ? 1 : 2,
                        presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                        AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");
            }
        } else {
            if (presenter != null) {
                WhisperUtil.reportFunctionClick(3, 22,
                        presenter.isAnchor() ? 1 : 2,
                        presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                        AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");
            }
        }
    }

    public void setOnInputListener(WhisperContracts.OnInputListener callback) {
        inputListener = callback;
    }

    /**
     * Resets the hint to say_something; GreetingHintRunnable may later clear or restore it.
     */
    public void setPresenter(WhisperContracts.ChatPresenter presenter) {
        this.presenter = presenter;
        inputField.setHint(R.string.say_something);
    }

    public int getState() {
        return state;
    }

    /**
     * In state 0 only the keyboard needs hiding since the gift icon is already shown; in state 1
     * the icon is swapped back and the fragment removed; with state -1 nothing happens.
     */
    public final void resetPanel() {
        if (isPanelOpen()) {
            switch (state) {
                case 0:
                    toggleKeyboard(false);
                    state = -1;
                    break;
                case 1:
                    entryContainer.removeAllViews();
                    entryContainer.addView(giftIcon, 0);
                    toggleGiftFragment(false);
                    state = -1;
                    break;
            }
        }
    }

    public final boolean isPanelOpen() {
        return state >= 0;
    }

    /**
     * Dereferences presenter without a check, so setPresenter must come first; a null user returns
     * before any fragment is created or removed.
     */
    private void toggleGiftFragment(boolean show) {

        UserInfo user = presenter.getUser();
        if(user == null) return;

        if (giftFragment == null) {
            giftFragment = new LetterChatChooseGiftFragment();
            giftFragment.setChatData(videoInfo, user, keyboardCallBack);
            giftFragment.rechargeType = 11;
        }

        // When the parent fragment is missing, detached or its activity gone, nothing is
        // committed, and on a hide giftFragment is also not set to null.
        if (parentFragment == null || !parentFragment.isAdded() || !parentFragment.isActivityAlive()) {
            return;
        }

        FragmentTransaction transaction = parentFragment.getChildFragmentManager().beginTransaction();
        if (show) {
            transaction.replace(R.id.container_func_panel, giftFragment);
        } else {
            transaction.remove(giftFragment);
            // Dropping the reference means the next show builds a new fragment with the current
            // videoInfo and user, since setVideoInfo does not reach an existing one.
            giftFragment = null;
        }
        // commitAllowingStateLoss lets the transaction go through even after the parent's state
        // has been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Passed to the gift fragment; only onMessageSent and onGiftSent act, the other callbacks are
     * empty and isVideoUnavailable always returns false.
     */
    private LetterChatKeyboardView.ILetterChatKeyboardViewCallBack keyboardCallBack = new LetterChatKeyboardView.ILetterChatKeyboardViewCallBack() {
        @Override
        public void onMessageSent(Object messageInfo, int targetId) {
            BloodEyeApplication.getInstance().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onPrivateLetterSent();
        }

        @Override
        public boolean isVideoUnavailable() {
            return false;
        }

        @Override
        public void onGiftSent(GiftV2 gift, LetterChatMessageHandler.ISendMsgResultCallback callBack) {

            // Shows the gift locally as a type 24 message and stores callBack so
            // SendResultRunnable can report the final result to it.
            sendMessageToBaseAdapter(24, gift);
            sendResultCallback = callBack;
            BloodEyeApplication.getInstance().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onPrivateLetterSent();

        }

        @Override
        public void onGameSelected(GameBean gameBean) {

        }

        @Override
        public void onAtRequested() {

        }

        @Override
        public void onKeyboardToggled(boolean showKeyboard) {

        }


    };

    /**
     * Holds the callback from the most recent onGiftSent; each new gift replaces it.
     */
    LetterChatMessageHandler.ISendMsgResultCallback sendResultCallback;

    /**
     * Does nothing without an inputListener, and builds no message when the presenter has no user;
     * otherwise the message type picks how content is filled.
     */
    private void sendMessageToBaseAdapter(int msgType, Object content) {

        if(inputListener != null) {

            UserInfo user = presenter.getUser();
            ChatInfo chatInfo = presenter.getChatInfo();
            BaseMsg sentMessage;
            if (user == null) {
                sentMessage = null;
            } else {
                sentMessage = LetterUtil.createLetterMsg(msgType, user);
                if(msgType == 24) {
                    // A gift message's visible content is the bracketed gift_sent string, not the
                    // gift name, with gift details carried in extra.
                    sentMessage.content = "["+getResources().getString(R.string.gift_sent)+"]";
                    if(content != null && content instanceof GiftV2) {
                        GiftV2 gift = (GiftV2) content;
                        // 预览的gift，给extra赋值
                        MessageTools.ChatGiftMsg chatGiftMsg = new MessageTools.ChatGiftMsg();

                        // Reloads the account so restCoin shows the gold at send time, not the
                        // value read in initView.
                        loadAccountInfo();
                        if (accountInfo != null) {
                            chatGiftMsg.restCoin = accountInfo.gold;
                        }
                        // Expiry is 86400000 ms (24 hours) after the message's localTime, as a
                        // decimal string; localTime 1000 gives "86401000".
                        chatGiftMsg.expire = (sentMessage.localTime + 86400000L) + "";
                        chatGiftMsg.addExg = String.valueOf(gift.gold);
                        chatGiftMsg.giftInfo = new MessageTools.ChatGiftMsg.GiftInfo();
                        chatGiftMsg.giftInfo.giftId = gift.id;
                        chatGiftMsg.giftInfo.giftName = gift.name;
                        chatGiftMsg.giftInfo.gold = String.valueOf(gift.gold);
                        chatGiftMsg.giftInfo.animationType = gift.animationType;
                        chatGiftMsg.giftInfo.img = gift.img;
                        chatGiftMsg.giftInfo.giftImage = gift.giftImage;

                        sentMessage.extra = MessageTools.buildChatGiftExtra(chatGiftMsg, sentMessage);
                    }


                    if (presenter != null) {
                        WhisperUtil.reportFunctionClick(3, 42,
                                presenter.isAnchor() ? 1 : 2,
                                presenter.getAnchorAccount() != null ? presenter.getAnchorAccount().userId : "",
                                AccountManager.getInstance().getUserId(),presenter.getVideoInfo() != null ? presenter.getVideoInfo().vid : "");
                    }

                }else if(msgType == 1 && content != null && content instanceof String){
                    sentMessage.content = (String) content;
                }
                // offOn copies the chat's msgCount at send time.
                if (chatInfo != null) {
                    // 赋值下 offon
                    sentMessage.offOn = chatInfo.msgCount;
                }
            }

            if(sentMessage != null) {
                inputListener.onSendMessage(sentMessage);
            }
        }
    }



    /**
     * Showing is delayed 200 ms on the view's handler; getHandler is null while the view is
     * detached, so show then does nothing.
     */
    public final void toggleKeyboard(boolean show) {
        Handler handler = getHandler();
        if (show) {
            if (handler != null) {
                handler.postDelayed(showKeyboardTask, 200);
            }
        } else {
            if (handler != null) {
                // Cancelling first keeps a pending show from reopening the keyboard right after it
                // was hidden.
                handler.removeCallbacks(showKeyboardTask);
            }
            boolean successful = false;
            // 首先尝试使用 Context 去关闭键盘
            if (inputField != null) {
                InputMethodManager imm = (InputMethodManager)
                        BloodEyeApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    successful = imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                }
            }

            // 如果不成功,尝试使用 activity 去关闭键盘
            if (context != null && context instanceof Activity) {
                // hideSoftInputFromWindow returns false when nothing was hidden through the
                // field's token, so the Activity's focused view is tried next.
                if(!successful){
                    View view = ((Activity) context).getCurrentFocus();
                    if(view != null){
                        InputMethodManager imm = (InputMethodManager)
                                BloodEyeApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            }



        }
    }

    /**
     * Focuses the field before forcing the soft input open so the keyboard attaches to it.
     */
    final class ShowKeyboardTask implements Runnable {
        @Override
        public final void run() {
            inputField.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    BloodEyeApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
        }
    }

    public void setVideoInfo(VideoDataInfo currentVideoInfo) {
        videoInfo = currentVideoInfo;
    }

    /**
     * Carries a send result and, when run, passes content to onSuccess or onFailure of the
     * callback last stored by onGiftSent; run needs that callback to be set.
     */
    static final class SendResultRunnable implements Runnable {
        final WhisperInputMethod inputMethod;
        final boolean success;
        final Object content;

        SendResultRunnable(WhisperInputMethod target, boolean success, Object content) {
            this.inputMethod = target;
            this.success = success;
            this.content = content;
        }

        @Override
        public final void run() {
            if (this.success) {
                this.inputMethod.sendResultCallback.onSuccess(this.content);
            } else {
                this.inputMethod.sendResultCallback.onFailure(this.content);
            }

        }
    }

    /**
     * Syncs the greeting hint with the presenter: when a greeting is allowed the coin hint shows
     * for an empty field and the text hint is cleared, otherwise the coin hint hides and
     * say_something returns.
     */
    static final class GreetingHintRunnable implements Runnable {
        final WhisperInputMethod inputMethod;

        GreetingHintRunnable(WhisperInputMethod target) {
            this.inputMethod = target;
        }

        @Override
        public final void run() {
            if (this.inputMethod.presenter.canSendGreeting()) {
                if (TextUtils.isEmpty(this.inputMethod.inputField.getText().toString())) {
                    this.inputMethod.coinHintLayout.setVisibility(View.VISIBLE);
                }

                this.inputMethod.inputField.setHint("");
            } else {
                if (this.inputMethod.coinHintLayout.getVisibility() == View.VISIBLE) {
                    this.inputMethod.coinHintLayout.setVisibility(View.GONE);
                }

                this.inputMethod.inputField.setHint(BloodEyeApplication.getInstance().getString(R.string.say_something));
            }

        }
    }
}
