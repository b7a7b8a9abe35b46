/*
 * Custom frame view for one seat in a group audio call. It inflates the user cell layout and
 * exposes setters for the user's name and avatar, gift selection, mute badge and speaking ripple.
 * Taps on the name or the call area go to an OnModelClickListener, with one shared timestamp used
 * to drop repeated taps. The speaking ripple depends on both the talking and the mute state:
 * setTalking reads the mute flag, but setMute does not touch the ripple. A main-looper handler is
 * cleared when the view leaves its window.
 */
package com.cmcm.live.audio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.emoji.view.EmojiTextView;

public class AudioVcallGroupView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private RoundImageView headIcon = null;
    private EmojiTextView userNameView;
    private OnModelClickListener modelClickListener;
    /**
     * Shared by both clickable targets, so a tap on the name briefly blocks a tap on the call
     * area, and the reverse.
     */
    private long lastClickTime;
    private LowMemImageView giftSelectView = null;
    private FrameLayout muteIcon;
    private ViewGroup animHeadGroup;
    private MyRippleView rippleView;
    private boolean talking;
    /**
     * Bound to the main looper. Its pending callbacks are all removed in onDetachedFromWindow.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean mute = false;
    private GroupAudioUser userData;
    private View userVcallView;
    private boolean host = true;

    public interface OnModelClickListener {
        void onNameClick();

        void onVcallClick();
    }

    public AudioVcallGroupView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AudioVcallGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioVcallGroupView(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout with this view as the parent, so the layout's views become children
        // of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.audio_live_user_view, this);
        this.userVcallView = findViewById(R.id.user_vcall_view);
        this.userNameView = ((EmojiTextView) findViewById(R.id.user_name));
        this.muteIcon = ((FrameLayout) findViewById(R.id.iv_mute_icon));
        // The mute badge starts hidden and appears only after setMute(true).
        this.muteIcon.setVisibility(View.GONE);
        giftSelectView = ((LowMemImageView) findViewById(R.id.gift_select));
        headIcon = ((RoundImageView) findViewById(R.id.vcall_small_mask_head_icon));
        animHeadGroup = ((ViewGroup) findViewById(R.id.anim_head_viewgroup));
        userNameView.setOnClickListener(this);
        this.userVcallView.setOnClickListener(this);
        rippleView = (MyRippleView) findViewById(R.id.anim_view);
    }

    public void setGiftSelect(boolean isSelect) {
        giftSelectView.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }

    public ViewGroup getAnimHeadViewGroup() {
        return animHeadGroup;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN. While a listener is set, the down event is not
        // consumed here.
        if (event.getAction() == 0 && modelClickListener != null) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The argument must be non-null, since its fields are read directly. The head icon is made
     * visible and the face URL is loaded with the default icon as a placeholder.
     */
    public void setUserData(GroupAudioUser userData) {
        this.userData = userData;
        setUserName(userData.nickname);
        String iconUrl = userData.face;
        headIcon.setVisibility(View.VISIBLE);
        this.headIcon.loadImage(iconUrl, R.drawable.default_icon);
    }

    public void setUserName(String name) {
        userNameView.setText(name);
    }

    public String getUserName() {
        CharSequence text = userNameView.getText();
        // Returns "" when the text view holds no text.
        return text == null ? "" : (String) text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIsHost(boolean isHost) {
        host = isHost;
    }

    /**
     * Does nothing when the state is unchanged. The ripple starts only when talking and not muted,
     * so setTalking(true) while muted stops it. Because setMute never starts or stops the ripple,
     * muting in mid-speech leaves it running until talking changes.
     */
    public void setTalking(boolean isTalking) {
        if (talking != isTalking) {
            talking = isTalking;
            if (talking && !mute) {
                rippleView.setVisibility(View.VISIBLE);
                rippleView.start();
                return;
            }
            rippleView.stop();
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mute) {
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            muteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_vcall_view) {
            // Debounce check: a tap soon after the previous accepted tap is dropped, and
            // lastClickTime is not updated.
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (modelClickListener != null) {
                modelClickListener.onVcallClick();
            }
        } else if (id == R.id.user_name) {
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (modelClickListener != null) {
                modelClickListener.onNameClick();
            }
        } else {
            int i = R.id.vcall_union_diamond_ly;
        }
    }

    public void setOnModelClickListener(OnModelClickListener onModelClickListener) {
        modelClickListener = onModelClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every pending callback and message, so nothing queued on the handler runs after
        // the view leaves its window.
        handler.removeCallbacksAndMessages(null);
    }
}
