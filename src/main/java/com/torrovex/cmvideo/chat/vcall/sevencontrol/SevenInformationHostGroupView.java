/*
 * Renders the host seat card in a seven-seat room: the name, a diamond count, mute and talking
 * indicators, and, in voice mode, a head image over a blurred copy. The owner sets voiceMode and
 * isHost first, then calls loadHeadIcon, setDiamond, setAudioShow and setTalking, because the head
 * and indicator logic read those flags. Taps on the root and the name go to OnModelClickListener,
 * and all tappable parts share one debounce timestamp. Touches on the overlay are offered to
 * onTouchIntercept on ACTION_DOWN.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.emoji.view.EmojiTextView;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

public class SevenInformationHostGroupView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private View rootView;
    private EmojiTextView nameText;
    private View diamondLayout;
    private TextView diamondText;
    private ImageView audioImage;

    private boolean hasTalkingLogged = false;

    /**
     * Defaults to true, so unless setIsHost(false) is called, talking shows the audio icon outside
     * the voice-mode ripple case.
     */
    private boolean isHost = true;
    private OnModelClickListener modelClickListener;

    private RoundImageView headImage;
    /**
     * In this layout this image holds the blurred copy of the head behind the round headImage.
     */
    LowMemImageView noCameraImage = null;

    private FrameLayout touchView = null;
    /**
     * Nothing in this class posts to it; it is cleared on detach.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MyRippleView rippleView;

    public SevenInformationHostGroupView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_seven_host_information_group, this);
        rootView = findViewById(R.id.vcall_union_root_view);
        nameText = (EmojiTextView) findViewById(R.id.vcall_union_name);
        diamondText = (TextView) findViewById(R.id.vcall_union_diamond);
        diamondLayout = findViewById(R.id.vcall_union_diamond_ly);
        noCameraImage = (LowMemImageView) findViewById(R.id.nocamera_image);
        audioImage = (LowMemImageView) findViewById(R.id.audio_image);

        nameText.setOnClickListener(this);
        diamondLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
        headImage = (RoundImageView) findViewById(R.id.iv_head);

        touchView = (FrameLayout) findViewById(R.id.tounch_view);
        touchView.setOnTouchListener(this);

        rippleView = (MyRippleView) findViewById(R.id.view_ripple);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Unlike the audience card, the listener is asked on ACTION_DOWN. Returning false there
        // tells Android the gesture was not handled, so this view gets no later events from that
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (modelClickListener != null && !modelClickListener.onTouchIntercept(event)) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 加载头像
     * @param headUrl
     */
    public final void loadHeadIcon(String headUrl) {
        // In voice mode with needRefresh, the blurred backdrop is shown at once, and the head plus
        // its blurred copy are filled in when the load ends. On failure the default chat head
        // drawable is used. Otherwise both images are hidden.
        if (voiceMode && VCallUser.needRefresh) {
            noCameraImage.setVisibility(VISIBLE);
            CommonsSDK.loadImageDefault(headUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String s, View view, Bitmap bitmap) {
                    noCameraImage.setImageBitmap(DimenUtils.blurBitmap(bitmap));
                    headImage.setVisibility(VISIBLE);
                    headImage.setImageBitmap(bitmap);
                }
                @Override
                public void onLoadFailed(String s, View view, FailReason failReason) {
                    BitmapDrawable bd = (BitmapDrawable) (ApplicationDelegate.c().getResources().getDrawable(R.drawable.chat_msg_head_default));
                    Bitmap bitmap  = bd.getBitmap();
                    noCameraImage.setImageBitmap(DimenUtils.blurBitmap(bitmap));
                    headImage.setVisibility(VISIBLE);
                    headImage.setImageBitmap(bitmap);
                }
            });
        } else {
            noCameraImage.setVisibility(GONE);
            headImage.setVisibility(GONE);
        }
    }

    /**
     * 更新用户名称
     *
     * @param name
     */
    public void setUserName(String name) {
        // Unlike the audience card, the name is not checked for null, so null is passed straight
        // to setText.
        nameText.setText(name);
    }

    public String getUserName() {
        CharSequence tmp = nameText.getText();
        if (tmp == null) {
            return "";
        }
        return (String) tmp;
    }

    /**
     * 设置钻石
     *
     * @param diamond
     */
    public void setDiamond(String diamond) {
        // The string must be a decimal int: "1500" is parsed to 1500 and then formatted.
        // Non-numeric text, a null string, or a value beyond int range makes Integer.parseInt
        // throw NumberFormatException.
        diamondText.setText(UserUtils.formatCount(Integer.parseInt(diamond)));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    private boolean audioShow;
    private boolean talking;
    public void setAudioShow(boolean show) {
        audioShow = show;
        updateAudioState();
    }

    /**
     * Acts only on a change of state. The first switch to talking logs once per instance, then the
     * indicators are recomputed.
     */
    public void setTalking(boolean show) {
        if (talking != show) {
            talking = show;

            // 日志统计，只记录一次
            if (show && !hasTalkingLogged) {
                KewlLiveLogger.log("SevenHostGroupView", "hasTalking");
                hasTalkingLogged = true;
            }

            updateAudioState();
        }
    }

    /**
     * Uses the same priority as the audience card: mute, then the voice-mode ripple, then the
     * audio icon. Here the audio icon depends on isHost instead of a uid match.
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
            } else if (talking && isHost) {
                audioImage.setImageResource(R.drawable.nine_vcall_audio);
                audioImage.setVisibility(View.VISIBLE);
                // 隐藏正在说话图标
                rippleView.setVisibility(GONE);
            } else {
                audioImage.setVisibility(View.GONE);
                rippleView.stop();
                rippleView.setVisibility(GONE);
            }
        }
    }

    /**
     * Shared by root, name and diamond taps, so a tap on one inside the CommonsSDK.isRecentTime
     * window after another accepted tap is dropped.
     */
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
            if (modelClickListener != null) {
                modelClickListener.onRootClick();
            }
        } else if (view == nameText) {
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
            if (modelClickListener != null) {
                modelClickListener.onNameClick();
            }
        } else if (view == diamondLayout) {
            // A diamond tap calls no listener, but it still updates lastClickTime, which can
            // swallow a root or name tap that follows quickly.
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
            CharSequence diamond = diamondText.getText();
            if (!TextUtils.isEmpty(diamond)) {
                TextUtils.equals(diamond, "0");
            }
        }
    }

    public void setOnModelClickListener(OnModelClickListener l) {
        modelClickListener = l;
    }

    /**
     * The host card reports only root and name taps plus the touch-intercept query; unlike the
     * audience card, no seat position is passed.
     */
    public interface OnModelClickListener {

        void onRootClick();

        void onNameClick();

        boolean onTouchIntercept(MotionEvent event);
    }

    private boolean voiceMode;

    public void setVoiceMode(boolean voiceMode) {
        this.voiceMode = voiceMode;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every pending callback and message on the main-thread handler when the card is
        // detached.
        handler.removeCallbacksAndMessages(null);
    }

}
