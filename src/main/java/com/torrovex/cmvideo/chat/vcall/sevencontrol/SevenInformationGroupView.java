/*
 * Renders one audience seat card in a seven-seat room: the user's name, a diamond count with up to
 * three ranking avatars, a member count, mute and talking indicators, a countdown, and, in voice
 * mode, a head image over a blurred copy of it. The owning screen first sets identity and mode
 * with setUid, setIsHost, setVoiceMode and setPostion, then pushes content through setHeadIcon,
 * updateUnion, setAudioShow and setTalking. setHeadIcon and updateAudioState read uid and
 * voiceMode, so these need to be set before those calls. Clicks, and touch-ups on the overlay,
 * become OnModelClickListener callbacks that carry the seat position.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.emoji.view.EmojiTextView;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

import java.util.List;

/**
 * 七人房间信息卡片
 */
public class SevenInformationGroupView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout nameLayout;
    // 用户名
    private EmojiTextView nameText;
    private View rootView;

    private RoundImageView top3Image;
    private RoundImageView top2Image;
    private RoundImageView top1Image;

    private View diamondLayout;
    private TextView diamondText;
    private LowMemImageView noUserImage = null;
    private FrameLayout talkControlTag;

    // 观众房间人数
    private TextView numText = null;

    // 静音显示
    private LowMemImageView audioImage = null;
    /**
     * Public flag that is flipped by toggleVoiceClose, overwritten by setVoiceClose and reset to
     * false when setUnionShown(false) hides the card; inside this class only toggleVoiceClose
     * reads it.
     */
    public boolean voiceClose = false;
    private boolean isHost = false;
    private OnModelClickListener modelClickListener;
    /**
     * Limits the "hasTalking" log to the first time this card instance starts talking; it is never
     * reset, so reusing the card for another user does not log again.
     */
    private boolean hasTalkingLogged = false;
    /**
     * Compared with the signed-in account id to decide whether the card shows the current user;
     * setHeadIcon calls uid.equals, so it must not be null when that branch is reached.
     */
    private String uid = "";

    private FrameLayout headLayout;
    private LowMemImageView headBlurImage;
    private RoundImageView headImage;
    /**
     * Incremented by each setHeadIcon call and captured by its image callbacks. For example, call
     * A takes token 1 and call B takes token 2; when A's image arrives late it sees 1 != 2 and is
     * dropped, so B's user keeps their own head.
     */
    private int headLoadToken = 0;
    private FrameLayout touchView = null;
    /**
     * Bound to the main looper. It is cleared with a null token, which removes every pending
     * callback and message, in setControlShow, in toggleVoiceClose for host or self, and on
     * detach.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seat index passed unchanged to every OnModelClickListener callback, so the listener can tell
     * which card was tapped.
     */
    private int position = 0;

    private TextView countdownText = null;

    public boolean muteViewEnable = true;

    private MyRippleView rippleView;

    /**
     * Inflates the audience layout into this FrameLayout and caches its children. Taps on the
     * name, ranking avatars, empty-slot image, diamond row, root and head all go to onClick. The
     * head layout starts GONE until setHeadIcon chooses a mode.
     */
    public SevenInformationGroupView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_seven_audience_information_group, this);
        rootView = findViewById(R.id.vcall_union_root_view);
        nameText = (EmojiTextView)findViewById(R.id.vcall_union_name);
        top3Image = (RoundImageView)findViewById(R.id.vcall_union_top3);
        top2Image = (RoundImageView)findViewById(R.id.vcall_union_top2);
        top1Image = (RoundImageView)findViewById(R.id.vcall_union_top1);
        diamondLayout = findViewById(R.id.vcall_union_diamond_ly);
        diamondText = (TextView)findViewById(R.id.vcall_union_diamond);
        nameLayout = (LinearLayout)findViewById(R.id.seven_audience_name_lin);
        numText = (TextView)findViewById(R.id.num_tv);

        audioImage = (LowMemImageView)findViewById(R.id.audio_image);
        touchView = (FrameLayout) findViewById(R.id.tounch_view);
        countdownText = (TextView) findViewById(R.id.audio_inorder_cutdown);
        talkControlTag = (FrameLayout) findViewById(R.id.talk_control_tag);
        // Raw touches on the overlay go to onTouch, which can ask the listener to intercept the
        // ACTION_UP.
        touchView.setOnTouchListener(this);

        noUserImage = (LowMemImageView)findViewById(R.id.image_nouser);

        nameText.setOnClickListener(this);
        top1Image.setOnClickListener(this);
        top2Image.setOnClickListener(this);
        top3Image.setOnClickListener(this);
        noUserImage.setOnClickListener(this);
        diamondLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);

        headLayout = (FrameLayout) findViewById(R.id.fl_head);
        headBlurImage = (LowMemImageView) findViewById(R.id.iv_head_blur);
        headImage = (RoundImageView) findViewById(R.id.iv_head);
        headLayout.setOnClickListener(this);
        headLayout.setVisibility(GONE);

        rippleView = (MyRippleView) findViewById(R.id.view_ripple);
    }

    /**
     * 显示倒计时
     * @param show 是否显示倒计时
     * @param time 倒计时毫秒数
     */
    public final void showCountdown(boolean show, long time) {
        // The time is in milliseconds and is shown in whole seconds by integer division: 65,900 ms
        // becomes 65 before formatting. With show true but time <= 0 the view is hidden and the
        // old text is kept; show false also clears the text.
        if (show) {
            if (time > 0) {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(MyCountDownTimer.formatSeconds((int)(time / 1000)));
            } else {
                countdownText.setVisibility(View.GONE);
            }
        } else {
            countdownText.setText("");
            countdownText.setVisibility(View.GONE);
        }
    }

    public final void hideHead() {
        headLayout.setVisibility(GONE);
    }

    /**
     * 用户的头像处理
     * @param headUrl 头像地址
     */
    public void setHeadIcon(String headUrl) {
        // Taken before the branch, so even a call that only hides the head outdates any load still
        // in flight.
        final int loadToken = ++headLoadToken;
        // Three cases. With voice mode on and VCallUser.needRefresh set, the full head is loaded
        // and shown over a blurred copy. With voice mode on, no refresh, and the card showing the
        // signed-in user, only the backdrop image is shown and the sharp head is hidden. In every
        // other case the head layout is hidden.
        if (voiceMode && VCallUser.needRefresh) {
            headLayout.setVisibility(VISIBLE);
            CommonsSDK.loadImageDefault(headUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String s, View view, Bitmap bitmap) {
                    // The callback may run after the card has been reused for another user. A
                    // result from an earlier request is ignored.
                    if (loadToken != headLoadToken) {
                        return;
                    }
                    headBlurImage.setVisibility(VISIBLE);
                    headImage.setVisibility(VISIBLE);
                    headBlurImage.setImageBitmap(DimenUtils.blurBitmap(bitmap));
                    headImage.setImageBitmap(bitmap);
                }
                @Override
                public void onLoadFailed(String s, View view, FailReason failReason) {
                    if (loadToken != headLoadToken) {
                        return;
                    }
                    // On failure the default chat head drawable is used. It is cast to
                    // BitmapDrawable so it can be blurred and shown just like a loaded bitmap.
                    BitmapDrawable bd = (BitmapDrawable) (ApplicationDelegate.c().getResources().getDrawable(R.drawable.chat_msg_head_default));
                    Bitmap bitmap  = bd.getBitmap();
                    headBlurImage.setVisibility(VISIBLE);
                    headImage.setVisibility(VISIBLE);
                    headBlurImage.setImageBitmap(DimenUtils.blurBitmap(bitmap));
                    headImage.setImageBitmap(bitmap);
                }
            });
        } else if (voiceMode && !VCallUser.needRefresh && uid.equals(AccountManager.getInstance().getUserId())) {
            headLayout.setVisibility(VISIBLE);
            headImage.setVisibility(GONE);
            headBlurImage.setVisibility(VISIBLE);
            headBlurImage.b(headUrl, R.drawable.default_icon);
        } else {
            headLayout.setVisibility(GONE);
            headImage.setVisibility(GONE);
        }
    }

    /**
     * 设置默认图
     * @param num
     */
    public void setDefImage(int num) {
        rootView.setBackgroundResource(num);
    }

    /**
     * 某一个房间人数变化通知
     * @param num
     */
    public void setNum(int num) {
        // Shows the count as a plain decimal string; any int, negative or zero included, is
        // written as is.
        numText.setText(String.valueOf(num));
    }

    public void setNumShow(boolean show) {
        numText.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean audioShow;
    private boolean talking;

    /**
     * 是否展示禁麦图标
     * @param show
     */
    public void setAudioShow(boolean show) {
        audioShow = show;
        updateAudioState();
    }

    /**
     * 是否展示正在说话的图标
     * @param show
     */
    public void setTalking(boolean show) {
        // Acts only when the state changes. Repeated true calls therefore do not call
        // rippleView.start() again or re-run the layout, and the log check runs only on a
        // false-to-true change.
        if (talking != show) {
            talking = show;
            updateAudioState();

            // 日志统计，只记录一次
            if (show && !hasTalkingLogged) {
                KewlLiveLogger.log("SevenGroupView", "hasTalking");
                hasTalkingLogged = true;
            }
        }
    }

    /**
     * Sets the indicators in a fixed order of priority. Mute wins and shows the mute icon. If not
     * muted and talking in voice mode with needRefresh set, only the ripple is shown. If not muted
     * and talking while the card shows the signed-in user, the audio icon is shown. Otherwise both
     * are hidden and the ripple is stopped. Example: muted false, talking true, voiceMode false,
     * uid equal to the account id gives the audio icon with no ripple.
     */
    private void updateAudioState() {
        if (audioShow) {
            audioImage.setImageResource(R.drawable.icon_seven_mute);
            audioImage.setVisibility(View.VISIBLE);
            // 隐藏正在说话图标
            rippleView.setVisibility(GONE);
        } else { // 不是禁麦
            if (talking && voiceMode && VCallUser.needRefresh) {
                // 仅头像模式时显示说话
                audioImage.setVisibility(View.GONE);
                rippleView.setVisibility(VISIBLE);
                rippleView.start();
            } else if (talking && AccountManager.getInstance().getUserId().equals(uid)) {
                audioImage.setImageResource(R.drawable.nine_vcall_audio);
                audioImage.setVisibility(View.VISIBLE);
                // 隐藏正在说话图标
                rippleView.setVisibility(GONE);
            } else {
                audioImage.setVisibility(View.GONE);
                rippleView.setVisibility(GONE);
                // The ripple is stopped with stop() as well as hidden, so its animation does not keep
                // running while the view is GONE.
                rippleView.stop();
            }
        }
    }

    /**
     * 用户名
     * @param name
     */
    public void setUserName(String name) {
        // A null name is ignored, so the earlier name stays on screen.
        if (name != null) {
            nameText.setText(name);
        }
    }

    /**
     * 取得用户名
     * @return
     */
    public String getUserName() {
        // Returns an empty string when the view holds no text; otherwise the CharSequence is cast
        // to String.
        CharSequence tmp = nameText.getText();
        if (tmp == null) {
            return "";
        }
        return (String) tmp;
    }

    /**
     * 昵称、排名头像是否展示
     */
    public final void setUnionShown(boolean show) {
        // Hiding the card also removes the root click listener. onClick checks the name's
        // visibility as well, so root and head taps do nothing while the name is GONE.
        if (show) {
            rootView.setOnClickListener(this);
        } else {
            rootView.setOnClickListener(null);
        }

        setMuteViewEnable(true);
        nameLayout.setVisibility(show ? VISIBLE : GONE);
        nameText.setVisibility(show ? VISIBLE : GONE);
        diamondLayout.setVisibility(show ? VISIBLE : GONE);
        // Ranking avatars are cleared only when hiding; showing leaves them to updateUnion, which
        // sets their visibility from the list.
        if (!show) {
            top1Image.setVisibility(GONE);
            top2Image.setVisibility(GONE);
            top3Image.setVisibility(GONE);
            voiceClose = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }



    /**
     * 更新钻石、排行榜
     * @param diamond
     * @param headList
     */
    public final void updateUnion(long diamond, List<String> headList, boolean animation) {
        top3Image = (RoundImageView)findViewById(R.id.vcall_union_top3);
        top2Image = (RoundImageView)findViewById(R.id.vcall_union_top2);
        top1Image = (RoundImageView)findViewById(R.id.vcall_union_top1);

        // The long count is cast to int before formatting, so values beyond int range wrap around.
        diamondText.setText(UserUtils.formatCount((int) diamond));

        // The list size picks how many avatars are visible. Null or empty shows none, 1 shows
        // top1, 2 shows top1 and top2, and 3 or more shows all three. For a list of five, entries
        // 0–2 are used and the rest are ignored. Each visible avatar gets a 1-pixel white border.
        if (headList == null || headList.isEmpty()) {
            top1Image.setVisibility(GONE);
            top2Image.setVisibility(GONE);
            top3Image.setVisibility(GONE);
        } else if (headList.size() == 1) {
            top1Image.setVisibility(VISIBLE);
            top2Image.setVisibility(GONE);
            top3Image.setVisibility(GONE);

            top1Image.b(headList.get(0), R.drawable.default_icon);
            top1Image.setBorder(1, Color.parseColor("#FFFFFFFF"));
        } else if (headList.size() == 2) {
            top1Image.setVisibility(VISIBLE);
            top2Image.setVisibility(VISIBLE);
            top3Image.setVisibility(GONE);

            top1Image.b(headList.get(0), R.drawable.default_icon);
            top1Image.setBorder(1, Color.parseColor("#FFFFFFFF"));
            top2Image.b(headList.get(1), R.drawable.default_icon);
            top2Image.setBorder(1, Color.parseColor("#FFFFFFFF"));
        } else if (headList.size() > 2) {
            top1Image.setVisibility(VISIBLE);
            top2Image.setVisibility(VISIBLE);
            top3Image.setVisibility(VISIBLE);

            top1Image.b(headList.get(0), R.drawable.default_icon);
            top1Image.setBorder(1, Color.parseColor("#FFFFFFFF"));
            top2Image.b(headList.get(1), R.drawable.default_icon);
            top2Image.setBorder(1, Color.parseColor("#FFFFFFFF"));
            top3Image.b(headList.get(2), R.drawable.default_icon);
            top3Image.setBorder(1, Color.parseColor("#FFFFFFFF"));
        }

        // Makes the diamond row flash. It fades to transparent over 100 ms and holds there through
        // fillAfter; the end callback then fades it back in over another 100 ms without fillAfter.
        // Both start callbacks also make the whole card VISIBLE.
        if (animation) {
            final View textView = diamondLayout;
            textView.setVisibility(VISIBLE);
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            //设置动画执行的时间
            alphaAnim.setDuration(100);
            alphaAnim.setFillAfter(true);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    textView.setVisibility(VISIBLE);
                    AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                    //设置动画执行的时间
                    alphaAnim.setDuration(100);
                    alphaAnim.setFillAfter(false);
                    alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setVisibility(VISIBLE);
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    //执行动画
                    textView.clearAnimation();
                    textView.setAnimation(alphaAnim);
                    alphaAnim.startNow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            //执行动画
            textView.clearAnimation();
            textView.setAnimation(alphaAnim);
            alphaAnim.startNow();
        }

    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setControlShow(boolean show) {
        // The show argument is not read; the call only drops pending handler work.
        handler.removeCallbacksAndMessages(null);
    }

    public void setMuteViewEnable(boolean enable) {
        this.muteViewEnable = enable;
    }

    public final void toggleVoiceClose() {
        voiceClose = !voiceClose;
        // The flag always flips, but pending handler work is cleared only for the host or for the
        // card showing the signed-in user; the uid check here ignores case.
        if (isHost || AccountManager.getInstance().getUserId().equalsIgnoreCase(uid)) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private long lastClickTime;

    @Override
    public void onClick(View view) {
        // Root and head taps are dropped while the name is hidden, when no listener is set, or
        // when CommonsSDK.isRecentTime reports the last accepted tap as recent. Otherwise the host
        // or the signed-in user's own card gets onSelfHeadClick, and any other card gets
        // onOtherHeadClick.
        if (view == rootView || view == headLayout) {
            if (nameText.getVisibility() != VISIBLE) {
                // 房间还未展示，不上麦，不查看
                return;
            }
            if (modelClickListener == null) {
                return;
            }
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (isHost || AccountManager.getInstance().getUserId().equalsIgnoreCase(uid)) {
                modelClickListener.onSelfHeadClick(getPostion());
            } else {
                // 查看他人
                modelClickListener.onOtherHeadClick(getPostion());
            }
        } else if (view == nameText) {
            if (modelClickListener != null) {
                modelClickListener.onNameClick(getPostion());
            }
        } else if (view == top1Image || view == top2Image || view == top3Image || view == diamondLayout) {
            // Avatar and diamond taps reach the listener only when the diamond text is non-empty
            // and not exactly "0", so a card with no diamonds opens nothing.
            CharSequence diamond = diamondText.getText();
            if (!TextUtils.isEmpty(diamond)) {
                boolean isZero = TextUtils.equals(diamond, "0");
                if (!isZero) {
                    if (modelClickListener != null) {
                        modelClickListener.onDiamondClick(getPostion());
                    }
                }
            }
        } else if (view == noUserImage) {
            if (modelClickListener != null) {
                modelClickListener.onEmptySlotClick(getPostion());
            }
        }
    }

    public void setOnModelClickListener(OnModelClickListener l) {
        modelClickListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_UP the listener is asked first, and if it returns false the event is reported
        // as not handled. Every other action, and an ACTION_UP the listener accepts, goes to this
        // FrameLayout's own onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (modelClickListener != null && !modelClickListener.onTouchIntercept(event)) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnModelClickListener {
        /**
         * 点击自己的用户头像框的事件
         * @param pos 用户位置
         */
        void onSelfHeadClick(int pos);

        /**
         * 点击他人的头像框事件
         * @param pos 用户位置
         */
        void onOtherHeadClick(int pos);

        /**
         * 点击用户名称的回调
         * @param pos 用户位置
         */
        void onNameClick(int pos);

        /**
         * 点击钻石以及榜一图标的回调
         * @param pos 用户位置
         */
        void onDiamondClick(int pos);

        /**
         * 点击空房间的回调
         * @param pos 空房间位置
         */
        void onEmptySlotClick(int pos);

        /**
         * Called only for ACTION_UP from the overlay; returning false makes onTouch return false.
         */
        boolean onTouchIntercept(MotionEvent event);
    }

    /**
     * Read by setHeadIcon and updateAudioState; it has no effect on its own until one of those
     * runs again.
     */
    private boolean voiceMode;
    public void setVoiceMode(boolean voiceMode) {
        this.voiceMode = voiceMode;
    }

    public void setImageNoUserRes(int res) {
        noUserImage.setImageResource(res);
    }

    public void setImageNoUserVis(boolean show) {
        noUserImage.setVisibility(show ? VISIBLE : GONE);
    }



    public void setTalkControlTag(boolean show) {
        talkControlTag.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public int getPostion() {
        return position;
    }

    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }

    public void setPostion(int position) {
        this.position = position;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending work on the shared main-thread handler once the card leaves the
        // window.
        handler.removeCallbacksAndMessages(null);
    }
}
