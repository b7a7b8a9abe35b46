/*
 * Implements a chat input bar that inflates its own layout, binds the text box, send button, photo
 * strip and tool buttons, and sends every button click through a single onClick switch. From there
 * it drives the text, photo, camera, video, hold-to-talk, gift and game panels. Shared state
 * includes audioMode, the @-mention list with its lastText snapshot, the follow-off and blacklist
 * flags, and the lazily created gift and game fragments. Work is pushed out to the host context,
 * which must be a LetterChatAct, and to an ILetterChatKeyboardViewCallBack. The host should set
 * the callback, user info and default keyboard before the user starts typing.
 */
package com.cmcm.letter.view.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.sp.SharedPreferencesStore;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.letter.Gallery.activity.FolderListActivity;
import com.cmcm.letter.Gallery.adapter.ImageRecycleAdapter;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.ImageSelectObservable;
import com.cmcm.letter.Gallery.listener.OnRecyclerViewClickListener;
import com.cmcm.letter.Gallery.utils.PhotoContentObserver;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LogUtils;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.SPHelper;
import com.cmcm.view.SoftKeyBoardListener;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

import org.hybridsquad.android.library.CropHelper;

public class LetterChatKeyboardView extends RelativeLayout implements View.OnClickListener, OnRecyclerViewClickListener {

    /**
     * Handler supplied by the host through setHandler; it is separate from mainHandler, which
     * setup takes from Commons.
     */
    Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private SharedPreferencesStore keyboardPrefs;

    private ILetterChatKeyboardViewCallBack callBack;

    Context context;

    Handler mainHandler;

    private boolean keyboardShown = false;
    private long lastSendTime = -1;
    public LinearLayout chooserGroup;
    ImageView audioButton;
    EmojiconEditText messageEdit;
    private TextView sendView;
    private TextView photoSendView;
    private ImageView photoButton;
    private ImageView videoButton;
    LetterChatAudioSendView audioSendView;

    LinearLayout toolsMenu;
    private ImageView giftButton;
    private ImageView gameButton;
    private LinearLayout giftLayout;
    public View chooseGiftView;

    char atSeparator = '\u2005';
    private LetterChatChooseGiftFragment giftFragment;

    public View gameMatchView;
    private GameMatchFragment gameFragment;

    public final void refreshPhotos() {
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    public TextView getSendView() {
        return sendView;
    }

    // 切回文字输入时：有文字才显示发送键，并收起按住说话
    public final void refreshSendState() {
        if (messageEdit.getText().toString().length() > 0)
            sendView.setVisibility(View.VISIBLE);
        audioSendView.setVisibility(View.GONE);
    }

    /**
     * Only records the state reported by the SoftKeyBoardListener registered in bindViews; the
     * callback is notified there, not here.
     */
    private void setShowKeyboard(boolean showkeyboard) {
        if (keyboardShown != showkeyboard) {
            keyboardShown = showkeyboard;
        }
    }

    @Override
    public void onClick(View v) {
        // Operator precedence makes this (isFollowOff and not the gift button) or isBlack, so
        // under follow-off the gift button still works, while a blacklisted chat sends every click
        // to onReplay.
        if (isFollowOff && v.getId() != R.id.iv_gift || isBlack) {
            ((LetterChatAct) context).onReplay();
            return;
        }
        // The gift button skips the canSend quota check as well; every other button stops here
        // with a 1000 ms toast.
        if (!(v.getId() == R.id.iv_gift) && !canSend()) {
            CustomToast.showText(context, context.getString(R.string.letter_chat_tip_too_many), 1000);
            return;
        }


        switch (v.getId()) {
            case R.id.tv_photo_send:
                if (((LetterChatAct) context).checkFirstTypeRestricted()) {
                    break;
                }
                // Both send paths (photos and text) check isSendBlocked after the restriction
                // check and hand off to onFallback without sending.
                if (isSendBlocked()) {
                    ((LetterChatAct) context).onFallback();
                    return;
                }
                // true sends selectedList; the adapter selection is then cleared and the label
                // reset to the plain send text.
                sendSelectedImages(true);

                if (photoAdapter != null) {
                    photoAdapter.clearSelected();
                    photoSendView.setText(getResources().getString(R.string.letter_chat_send));
                }

                break;
            case R.id.tv_photo:
                if (((LetterChatAct) context).checkFirstTypeRestricted()) {
                    break;
                }

                // Opens the folder browser with the current shared selection, capped at
                // maxSelectCount (9), and clears the strip's own selection label.
                FolderListActivity.launch((Activity) context, (ArrayList<ImageFolderBean>) ImageSelectObservable.getInstance().selectedList, LetterChatKeyboardView.maxSelectCount);

                if (photoAdapter != null) {
                    photoAdapter.clearSelected();
                    photoSendView.setText(getResources().getString(R.string.letter_chat_send));
                }
                break;
            case R.id.tv_camera:
                if (((LetterChatAct) context).checkFirstTypeRestricted()) {
                    break;
                }

                ((LetterChatAct) context).c().a("", "ChatPhotoCropper");
                Intent intent = CropHelper.b(((LetterChatAct) context).c());

                // A null intent means no capture could be prepared, so the user gets a try-later
                // toast posted to the main handler; otherwise the launch asks for camera
                // permissions with request code 128.
                if (intent != null) {
                    PermissionUtil.startActivityForResultWithPermissions((LetterChatAct) context, intent, PermissionUtil.CAMERA_PERMISSIONS, 128);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, context.getString(R.string.try_later), Toast.LENGTH_SHORT);
                        }
                    });
                }
                break;

            case R.id.iv_video:
                if (((LetterChatAct) context).checkFirstTypeRestricted()) {
                    break;
                } else if (callBack != null && callBack.isVideoUnavailable()) {
                    ToastUtils.showResId(
                            BloodEyeApplication.getInstance(), R.string.upgrade_frature_unavailable, Toast.LENGTH_SHORT);
                    break;
                }

                // Panels are collapsed before the recorder is launched so the bar is closed when
                // the user returns.
                chooserGroup.setVisibility(View.GONE);
                ((LetterChatAct) context).hideInputPanels(true);
                ShortVideoRecorderActivity.launchRecorder((LetterChatAct) context, 205, 2);
                break;
            case R.id.iv_photo:
                if (((LetterChatAct) context).checkFirstTypeRestricted()) {
                    break;
                }

                //toggle photo selection list
                toggleChooser();

                ((LetterChatAct) context).hideInputPanels(true);
                hideGameMatch();
                break;
            case R.id.toolbox_btn_send:
                if (isSendBlocked()) {
                    ((LetterChatAct) context).onFallback();
                    return;
                }
                Editable content = messageEdit.getText();

                // Content that is all whitespace is neither sent nor cleared, but the keyboard
                // state is still saved.
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.toString().trim())) {
                    if (callBack != null) {
                        // Throttle: the gap is truncated to whole seconds, so 999 ms after the
                        // last send gives 0 and is refused, while 1500 ms gives 1 and goes
                        // through; a refused send keeps the text and skips saveKeyboardState.
                        if (lastSendTime != -1) {
                            long currTime = System.currentTimeMillis();
                            long dif = (currTime - lastSendTime) / 1000L;
                            if (dif < 1L) {
                                ToastUtils.show(context, context.getString(R.string.send_repeat_tip), Toast.LENGTH_SHORT);
                                break;
                            }
                        }
                        // The message type depends on onClose(): 1 sends type 1, 4 sends type
                        // 1048577, and any other value sends nothing, though the box is still
                        // cleared below.
                        if (((LetterChatAct) context).onClose() == 1) {
                            callBack.onMessageSent(content.toString(), 1);
                        } else if (((LetterChatAct) context).onClose() == 4) {
                            callBack.onMessageSent(content.toString(), 1048577);
                        }

                    }
                    lastSendTime = System.currentTimeMillis();
                    messageEdit.setText("");
                }
                saveKeyboardState();
                break;
            case R.id.iv_gift:
                chooseGiftView.setVisibility(View.VISIBLE);
                toolsMenu.setVisibility(View.GONE);
                chooserGroup.setVisibility(View.GONE);
                gameMatchView.setVisibility(GONE);
                ((LetterChatAct) context).hideInputPanels(false);
                // The gift fragment is created and attached only once; later clicks just show its
                // container again. commitAllowingStateLoss lets the commit go through even after
                // the activity state has been saved.
                if(giftFragment == null) {
                    giftFragment = new LetterChatChooseGiftFragment();
                    giftFragment.setChatData(null, userInfo, callBack);
                    giftFragment.rechargeType = 21;
                    giftFragment.sendSource = 3;
                    ((FragmentActivity) context).
                            getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.ll_choose_gift, giftFragment).
                            commitAllowingStateLoss();
                }

                // The gift panel exposure report is sent only when user info has been set.
                if (userInfo != null)
                    GiftSendReport.INSTANCE.report(30, -1, 3, 1, "", "", -1, "", "-1", -1,
                            "", "", userInfo.userId, -1L, userInfo.verifyType, userInfo.level, "", "",-1,2);

                break;

            case R.id.iv_audio:
                // Entering audio mode is subject to the first-type restriction check, but leaving
                // it never is, so the user can always return to text input.
                if (!audioMode) {
                    if (((LetterChatAct) context).checkFirstTypeRestricted()) {
                        break;
                    }
                    audioMode = true;
                    chooserGroup.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.GONE);
                    sendView.setVisibility(View.GONE);
                    audioSendView.setVisibility(View.VISIBLE);
                    ((LetterChatAct) context).hideInputPanels(true);
                    audioButton.setImageResource(R.drawable.chat_add_keybord);
                } else {
                    audioMode = false;
                    chooserGroup.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.VISIBLE);
                    // When going back to text, the send button only comes back if text is still
                    // present, which matches refreshSendState.
                    if (messageEdit.getText().toString().length() > 0)
                        sendView.setVisibility(View.VISIBLE);
                    audioSendView.setVisibility(View.GONE);
                    ((LetterChatAct) context).hideInputPanels(true);
                    audioButton.setImageResource(R.drawable.chat_add_audio);
                }

                // The chosen mode is persisted per user so setDefaultKeyboard can restore it the
                // next time the chat is opened.
                saveKeyboardState();
                break;
            case R.id.iv_game:
                if (((LetterChatAct) context).checkFirstTypeRestricted()) {
                    break;
                }
                // The click is reported before the panel is toggled, whichever way it goes.
                GameMatchReporter.report((byte) 9, 1, "0");
                if (gameMatchView.getVisibility() == VISIBLE) {
                    hideGameMatch();
                } else {
                    showGameMatch();
                }
                break;
        }
    }

    /**
     * Cap on how many images can be picked, shared by the folder activity and the inline photo
     * adapter.
     */
    private static int maxSelectCount = 9;

    PhotoContentObserver photoObserver;

    ///flag 是不是点击发送按钮发送图片
    public final void sendSelectedImages(boolean flag) {
        // false sends pendingList instead. In both cases only pendingList is cleared afterwards,
        // so clearing selectedList is left to the caller, as the tv_photo_send case does through
        // the adapter.
        for (ImageFolderBean bean : flag ? ImageSelectObservable.getInstance().selectedList : ImageSelectObservable.getInstance().pendingList) {
            ((LetterChatAct) context).sendPictureUri(Uri.parse("file://" + bean.path));
        }

        ImageSelectObservable.getInstance().pendingList.clear();
    }

    /**
     * toggle photo picker board
     */
    public final void toggleChooser() {
        // When the picker is opened, the chat list is scrolled to its first item and the photo
        // strip is redrawn to pick up any changes to the shared photo list.
        if (chooserGroup.getVisibility() == View.VISIBLE) {
            chooserGroup.setVisibility(View.GONE);
        } else {
            chooserGroup.setVisibility(View.VISIBLE);
            if (((LetterChatAct) context).adapter != null) {
                ((LetterChatAct) context).adapter.scrollToFirst();
            }
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    private ImageRecycleAdapter photoAdapter;

    @Override
    public final void onItemClick(int imageCount) {
        // The label counts the adapter's selectedBeans, not the imageCount argument.
        photoSendView.setText(getResources().getString(R.string.letter_chat_send_format, photoAdapter.selectedBeans.size()));
    }

    public class AtData {
        public AtData(String nickname, String userId) {
            this.nickname = nickname;
            this.userId = userId;
        }

        public String nickname;
        public String userId;

        @Override
        public boolean equals(final Object obj) {
            AtData at = (AtData) obj;
            return userId.equals(at.userId);
        }
    }

    private String lastText = "";

    List<AtData> atList = new ArrayList<AtData>();

    public List getAtList() {
        List uids = new ArrayList();

        for (int i = 0; i < atList.size(); i++) {
            if (!atList.get(i).userId.equals("-1")
                    && !uids.contains(atList.get(i).userId)) {
                if (messageEdit.getText().toString()
                        .contains("@" + atList.get(i).nickname + atSeparator)) {
                    uids.add(atList.get(i).userId);
                }
            }
        }

        return uids;
    }

    /**
     * Works through AtData.equals, so only the "-1" id matters; the localized nickname is just a
     * placeholder.
     */
    public final boolean hasAtAll() {
        return atList.contains(new AtData(context.getString(R.string.all), "-1"));
    }


    boolean audioMode = false;

    public LetterChatAudioSendView getLetterChatAudioSendView() {
        return audioSendView;
    }

    public void setAudioViewMoveListener(
            LetterChatAudioSendView.AudioViewMoveListener listener) {
        audioSendView.setAudioViewMoveListener(listener);
    }

    /**
     * Must run before saveKeyboardState does anything, because keyboardPrefs is created only here.
     * The key is "live_keyboard" plus the user id, for example "live_keyboard123", so each chat
     * partner remembers its own mode.
     */
    public void setDefaultKeyboard(UserInfo userInfo) {
        keyboardPrefs = SharedPreferencesStore.getInstance(getContext(), prefKey);
        keyboardPrefKeyName = prefKey;
        if (userInfo != null) {
            keyboardPrefKeyName += userInfo.userId;
        }

        // Only a saved stateActive (1) switches to audio mode; a missing value reads as
        // stateDefault and leaves text input as it is.
        if (SPHelper.getIntValue(keyboardPrefs, keyboardPrefKeyName, stateDefault) == stateActive) {
            audioMode = true;
            chooserGroup.setVisibility(View.GONE);
            showToolsMenu();
            messageEdit.setVisibility(View.GONE);
            sendView.setVisibility(View.GONE);
            audioSendView.setVisibility(View.VISIBLE);
            ((LetterChatAct) context).hideInputPanels(true);
            audioButton.setImageResource(R.drawable.chat_add_keybord);
        }
    }

    private final String prefKey = "live_keyboard";

    private final int stateDefault = 0;
    private final int stateActive = 1;
    private String keyboardPrefKeyName = prefKey;

    /**
     * Writes stateActive or stateDefault under the per-user key, so the mode last used is what
     * setDefaultKeyboard restores.
     */
    final void saveKeyboardState() {
        if (keyboardPrefs != null) {
            if (audioMode) {
                SPHelper.setIntValue(keyboardPrefKeyName, stateActive);
            } else {
                SPHelper.setIntValue(keyboardPrefKeyName, stateDefault);
            }
        }
    }

    /**
     * Every constructor funnels into setup, so the view behaves the same whether it is built in
     * code or inflated from XML.
     */
    public LetterChatKeyboardView(Context context) {
        super(context);
        setup(context);
    }

    public LetterChatKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public LetterChatKeyboardView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LetterChatKeyboardView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    /**
     * The layout is added before bindViews runs so that findViewById can resolve the child views;
     * the width fills the parent and the height wraps the content.
     */
    private void setup(Context context) {
        this.context = context;
        mainHandler = Commons.getHandler(this.context);


        View view = View.inflate(this.context, R.layout.letter_chat_tool_box,
                null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, params);

        bindViews();
    }

    public void setILetterChatKeyboardViewCallBack(ILetterChatKeyboardViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Only the value 1 turns follow-off on; any other value clears it.
     */
    public void setFollowoff(int css) {
        if (css == 1) {
            isFollowOff = true;
        } else {
            isFollowOff = false;
        }
    }

    /**
     * Only the value 1 marks the chat as blacklisted; any other value clears it.
     */
    public void setIsBlack(int isBlack) {
        if (isBlack == 1) {
            this.isBlack = true;
        } else {
            this.isBlack = false;
        }
    }

    private boolean isFollowOff = false;
    private boolean isBlack = false;

    /**
     * An account for which isSerOn() is true is never blocked; any other account is blocked only
     * while the dispatcher reports rate limiting.
     */
    public static boolean isSendBlocked() {
        if (AccountManager.getInstance().getCurrentAccount().isSerOn())
            return false;

        return LetterDispatcher.getInstance().isSendRateLimited();
    }

    /**
     * Delegates to the host activity's quota check, which onClick and the text box touch handler
     * both consult.
     */
    public final boolean canSend() {
        return (((LetterChatAct) context).canSendMessage(false));
    }

    public final void showToolsMenu() {
        chooseGiftView.setVisibility(View.GONE);
        toolsMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Opening the game panel hides the gift and photo panels. The fragment gets the callBack held
     * at first creation, so a callback set later does not reach it.
     */
    final void showGameMatch() {
        gameMatchView.setVisibility(View.VISIBLE);
        chooseGiftView.setVisibility(View.GONE);
        chooserGroup.setVisibility(View.GONE);
        ((LetterChatAct) context).hideInputPanels(false);

        if (gameFragment == null) {
            gameFragment = new GameMatchFragment();
            gameFragment.callBack = callBack;
            ((FragmentActivity) context).
                    getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.game_match, gameFragment).
                    commitAllowingStateLoss();
        }
    }

    public final void hideGameMatch() {
        gameMatchView.setVisibility(View.GONE);
    }

    private void bindViews() {
        photoButton = findViewById(R.id.iv_photo);
        videoButton = findViewById(R.id.iv_video);
        audioButton = findViewById(R.id.iv_audio);
        giftButton = findViewById(R.id.iv_gift);

        // The game row is hidden when the cloud config has H5 games off; setUserInfo can also hide
        // it.
        if (!CloudConfigDefine.isMessageH5GameOn()) {
            findViewById(R.id.ll_game).setVisibility(GONE);
        }

        gameButton = findViewById(R.id.iv_game);

        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);

        toolsMenu = (LinearLayout) findViewById(R.id.ll_tools_menue);
        chooseGiftView = findViewById(R.id.fl_choose_gift);
        giftLayout = (LinearLayout) findViewById(R.id.ll_gift);
        gameMatchView = findViewById(R.id.game_match);

        chooserGroup = (LinearLayout) findViewById(R.id.ll_chooser_group);
        //message view
        sendView = findViewById(R.id.toolbox_btn_send);
        sendView.setOnClickListener(this);

        photoSendView = findViewById(R.id.tv_photo_send);
        photoSendView.setOnClickListener(this);

        messageEdit = findViewById(R.id.toolbox_et_message);
        messageEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true swallows the touch, and together with setFocusable(false) this
                // keeps the soft keyboard from opening; a blocked chat also wipes any text.
                if (isFollowOff || isBlack) {
                    ((LetterChatAct) context).onReplay();
                    messageEdit.setText("");
                    ((LetterChatAct) context).hideInputPanels(true);
                    messageEdit.setFocusable(false);
                    return true;
                }
                // Focusability is switched back on here because the blocked branches turn it off,
                // and returning false lets the EditText handle the tap as usual.
                if (canSend()) {
                    chooserGroup.setVisibility(View.GONE);
                    gameMatchView.setVisibility(GONE);
                    messageEdit.setFocusableInTouchMode(true);
                    messageEdit.requestFocus();
                    return false;
                } else {
                    CustomToast.showText(context, context.getString(R.string.letter_chat_tip_too_many), 1000);
                    messageEdit.setText("");
                    ((LetterChatAct) context).hideInputPanels(true);
                    messageEdit.setFocusable(false);
                    return true;
                }
            }
        });
        messageEdit.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (dest != null) {
                    // oldLength is the text that will remain after the replaced span is removed.
                    // Replacing 3 characters in a 495-character text gives 492, so inserting 8
                    // characters reaches 500 and both shows the toast and cuts the input.
                    int oldLength = dest.length() - (dend - dstart);
                    int newLength = end - start;
                    new StringBuilder("source = ").append(source.toString()).append(" dest = ")
                            .append(dest.toString());
                    LogUtils.log();
                    // the message is limited to 500 characters
                    if ((oldLength + newLength) >= 500) {
                        ToastUtils.show(context, context.getString(R.string.chat_msg_max_len, 500), 0);
                        // The cut keeps the combined text at exactly 500 characters: with 490
                        // already present, only the first 10 characters of the new input are kept.
                        // The cut measures from start, and the span dest[dstart, dend) being
                        // replaced does not count towards the limit.
                        source = source.toString().substring(start, start + 500 - oldLength);
                    }
                }
                return source;
            }
        }});

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ((lastText.length() - 1) == s.length() && lastText.charAt(messageEdit.getSelectionStart()) == atSeparator) {
                    //@A B (at B) 间 用 atSeparator 分隔，光标默认在 "@B" + atSeparator 后，使用 del 时整体删除 "@B"
                    lastText = s.toString();

                    String temEdit = messageEdit.getText().toString();

                    int index = -1;
                    for (int i = 0; i < atList.size(); i++) {
                        // Among all known nicknames, the one whose "@" occurs last before the
                        // cursor decides which mention gets removed.
                        int tmp = temEdit.substring(0, messageEdit.getSelectionStart()).lastIndexOf("@" + atList.get(i).nickname);
                        if (tmp != -1 && tmp > index) {
                            index = tmp;
                        }
                    }

                    if (index >= 0) {
                        String pendingName = temEdit.substring(index + 1, messageEdit.getSelectionStart());
                        if (pendingName.length() > 0) {
                            for (int i = 0; i < atList.size(); i++) {
                                if (atList.get(i).nickname.equals(pendingName)) {
                                    atList.remove(i);
                                    break;
                                }
                            }

                            messageEdit.getText().delete(messageEdit.getSelectionStart() - pendingName.length() - 1, messageEdit.getSelectionStart());

                            messageEdit.requestFocus();
                        }
                    }
                } else {
                    // Typing a single '@' just before the cursor asks the host to pick a user to
                    // mention.
                    if ((lastText.length() + 1) == s.length() && messageEdit.getSelectionStart() > 0 && s.toString().charAt(messageEdit.getSelectionStart() - 1) == '@') {
                        callBack.onAtRequested();
                    }
                    lastText = s.toString();
                }

                // The send button is only shown and enabled when the box has text; an empty box
                // also shows the photo and video buttons again.
                boolean enable = false;
                Editable editable = messageEdit.getEditableText();
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    enable = true;
                    sendView.setVisibility(VISIBLE);
                } else {
                    sendView.setVisibility(GONE);
                    photoButton.setVisibility(VISIBLE);
                    videoButton.setVisibility(VISIBLE);
                }
                sendView.setBackgroundResource(enable ? R.drawable.letter_chat_send_bg_send : R.drawable.letter_chat_send_bg_common);
                sendView.setTextColor(Color.parseColor(enable ? "#ffffffff" : "#7B7B7B"));
                sendView.setEnabled(enable);
            }
        });

// For Monitor Key Board Stats
        SoftKeyBoardListener.create((Activity) context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                setShowKeyboard(true);

                // The keyboard listener forwards both events to the callback, which is optional
                // here.
                if (callBack != null){
                    callBack.onKeyboardToggled(true);
                }
            }

            @Override
            public void onKeyboardHidden() {
                setShowKeyboard(false);

                if (callBack != null){
                    callBack.onKeyboardToggled(false);
                }
            }
        });

        audioSendView = (LetterChatAudioSendView) findViewById(R.id.toolbox_audio);
        RecyclerView lvPhotoFolder = findViewById(R.id.lv_photo_folder);
        // Horizontal thumbnail strip with auto-measure off and a fixed size, backed by the shared
        // photo list and capped at maxSelectCount.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mLayoutManager.setAutoMeasureEnabled(false);
        lvPhotoFolder.setLayoutManager(mLayoutManager);
        lvPhotoFolder.setItemAnimator(new DefaultItemAnimator());
        lvPhotoFolder.setHasFixedSize(true);

        findViewById(R.id.tv_photo).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        photoAdapter = new ImageRecycleAdapter(context, ImageSelectObservable.getInstance().photoList, LetterChatKeyboardView.maxSelectCount);
        photoAdapter.setItemClickListener(this);
        lvPhotoFolder.setAdapter(photoAdapter);
    }

    private UserInfo userInfo;

    /**
     * userInfo must not be null because userType is read straight away; any type other than 1
     * hides both the gift and game entries.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo.userType != 1) {
            giftLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_game).setVisibility(View.GONE);
        }
    }

    /**
     * The host implements this to receive sends, mention requests, keyboard visibility changes and
     * the game chosen in GameMatchFragment; the gift fragment also gets it through setChatData.
     */
    public interface ILetterChatKeyboardViewCallBack {

        /**
         * Called with the chosen gift and a result callback for the send outcome.
         */
        void onGiftSent(GiftV2 gift, LetterChatMessageHandler.ISendMsgResultCallback callback);

        void onAtRequested();

        /**
         * message is the raw text, and type is the value picked in onClick from the host's
         * onClose() result.
         */
        void onMessageSent(Object message, int type);
        /**视频功能是否不可用*/
        boolean isVideoUnavailable();

        /**软键盘显示或隐藏时的回调 */
        void onKeyboardToggled(boolean isShow);

        /**
         * Receives the game the user picked in the game match panel.
         */
        void onGameSelected(GameBean game);
    }

}
