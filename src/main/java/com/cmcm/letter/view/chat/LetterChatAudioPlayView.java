/*
 * Shows one voice message as a chat bubble. A styled attribute picks the right-side or left-side
 * layout, and bindData then fills it from a LetterChatInfo: it sets the bubble width from the clip
 * length, picks the background and crown icon from crownType, and starts or stops the play
 * animation. bindData relies on the child views that initView looks up, so it can only run after
 * construction. Animation changes are posted to the view's Handler, and onDetachedFromWindow stops
 * whichever AnimationDrawable is current.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.Gallery.listener.OnRecyclerViewClickListener;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterDispatcher;
import com.live.royal.R;

public class LetterChatAudioPlayView extends RelativeLayout implements View.OnClickListener,OnRecyclerViewClickListener {

    /**
     * 语音小红点
     */
    private TextView redDotView;
    /**
     * 语音时长
     */
    private TextView timeView;
    /**
     * 语音背框
     */
    private RelativeLayout audioBox;
    /**
     * 语音播放动画
     */
    private ImageView animView;
    /**
     * 发送失败图标
     */
    private ImageView failView;
    /**
     * 气泡图标
     */
    private ImageView bubbleIcon;
    /**
     * 动画
     */
    private AnimationDrawable animDrawable;
    /**
     * 上下文
     */
    private Context context;

    /**
     * Parsed from chatInfo.extra1 on every bindData call; supplies duration, path and the status
     * that drives the red dot.
     */
    private MessageTools.VoiceMsg voiceMsg;
    /**
     * 最大宽度
     */
    private int maxWidth = 0;
    /**
     * 最小宽度
     */
    private int minWidth = 0;
    /**
     * 0右，1左
     */
    private int viewType;

    /**
     * Treated as seconds: bindData multiplies it by 1000 and divides by 60000 to place it within a
     * one-minute span.
     */
    private int duration;
    /**
     * 语音地址
     */
    private String voicePath;

    /**
     * Records the playing flag last passed to updatePlayAnimation.
     */
    private boolean isPlaying = false;

    private LetterChatInfo chatInfo;

    public LetterChatAudioPlayView(Context context) {
        super(context);
        initView(context, null);
    }

    public LetterChatAudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LetterChatAudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.LetterChatAudioPlayView);
            // Index 0 is the first attribute of the LetterChatAudioPlayView styleable; when it is
            // absent the default 0 selects the right-side layout.
            viewType = typeArray.getInt(0, 0);
            typeArray.recycle();
        } else {
            viewType = 0;
        }

        this.context = context;

        View childView = null;

        if (viewType == 0) {
            childView = View.inflate(this.context, R.layout.letter_chat_view_right_audio, null);
        } else {
            childView = View.inflate(this.context, R.layout.letter_chat_view_left_audio, null);
        }

        // The inflated layout fills the width and wraps its height, so the bubble's own width is
        // set later through audioBox.
        addView(childView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        findViews();
    }

    private void findViews() {
        // Only the left layout is looked up for a red dot, so redDotView stays null when viewType
        // is 0, and bindData checks viewType before touching it.
        if (viewType == 1) {
            redDotView = (TextView) findViewById(R.id.tv_audio_red_dot);
        }
        timeView = (TextView) findViewById(R.id.tv_audio_time);
        audioBox = (RelativeLayout) findViewById(R.id.rl_audio_box);
        animView = (ImageView) findViewById(R.id.iv_audio_anim);
        failView = (ImageView) findViewById(R.id.chat_item_fail);
        bubbleIcon = (ImageView) findViewById(R.id.chat_item_inbubble_ico);
        // Starts as the static background from the layout; the cast throws ClassCastException if
        // that background is not an AnimationDrawable.
        animDrawable = (AnimationDrawable) animView.getBackground();
    }



    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(int position) {

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so
     * posted animation changes run on that thread.
     */
    final Handler handler = new Handler();

    /**
     *
     * @param crownType    5000、5001 为带皇冠的气泡样式
     */
    public final void bindData(LetterChatInfo chatInfo,boolean isPlaying,int crownType) {
        MessageTools.VoiceMsg voiceMsg = MessageTools.parseVoiceMsg(chatInfo.extra1);
        this.chatInfo = chatInfo;
        this.voiceMsg = voiceMsg;
        duration = this.voiceMsg.duration;
        voicePath = this.voiceMsg.path;
        timeView.setText(duration + "\"");
        // Computed once per instance, on the first bind. Example: a 1080 px wide screen gives
        // maxWidth 648 and minWidth 194.
        if (maxWidth == 0) {
            WindowManager windowManager = (WindowManager)
                    BloodEyeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            maxWidth = (int) (outMetrics.widthPixels * 0.6f);
            minWidth = (int) (maxWidth * 0.3f);
        }
        ViewGroup.LayoutParams lp = audioBox.getLayoutParams();
        // Width grows linearly from minWidth at 0 s to maxWidth at 60 s, using integer math. With
        // 648/194, a 30 s clip gives 454*30000/60000 + 194 = 421; clips of 60 s or more are held
        // at 648.
        lp.width = Math.min(maxWidth, (maxWidth - minWidth) * duration * 1000 / 60000 + minWidth);
        audioBox.setLayoutParams(lp);
        updatePlayAnimation(isPlaying,crownType);
        // Status 0 shows the red dot, and only on left-side bubbles.
        if (this.voiceMsg.status == 0 && viewType == 1) {
            redDotView.setVisibility(VISIBLE);
        } else if(viewType == 1){
            redDotView.setVisibility(GONE);
        }

        if(viewType == 0){
            // Right-side bubbles use the crown background for 5000; for 5001 they need
            // isSelfGroup(chatInfo.rid) to be true as well, and otherwise fall back to the plain
            // selector.
            if(crownType == 5000){
                audioBox.setBackgroundResource(R.drawable.chat_msg_bubble_bg);
                bubbleIcon.setVisibility(VISIBLE);
                bubbleIcon.setImageResource(R.drawable.chat_bubble_crown_right_ico);
            }else if(crownType == 5001 && chatInfo!=null && LetterDispatcher.getInstance().isSelfGroup(chatInfo.rid)){
                audioBox.setBackgroundResource(R.drawable.chat_msg_bubble_top_bg);
                bubbleIcon.setVisibility(VISIBLE);
                bubbleIcon.setImageResource(R.drawable.crown_right);
            }else{
                audioBox.setBackgroundResource(R.drawable.bg_letterchat_audio_right_selector);
                bubbleIcon.setVisibility(GONE);
            }
        }else{
            if(crownType == 5000){
                audioBox.setBackgroundResource(R.drawable.chat_msg_bubble_bg);
                bubbleIcon.setVisibility(VISIBLE);
                bubbleIcon.setImageResource(R.drawable.chat_bubble_crown_left_ico);
            }else if(crownType == 5001){
                audioBox.setBackgroundResource(R.drawable.chat_msg_bubble_top_bg);
                bubbleIcon.setVisibility(VISIBLE);
                bubbleIcon.setImageResource(R.drawable.crown_left);
            }else{
                audioBox.setBackgroundResource(R.drawable.bg_letterchat_audio_left_selector);
                bubbleIcon.setVisibility(GONE);
            }
        }

    }

    /**
     * Each play request loads a fresh AnimationDrawable for the side and crown style and starts
     * it. A stop request rewinds the current drawable to frame 0 and then replaces it with the
     * matching static first-frame icon. The white variants on the left go with the crownType 5000
     * bubble.
     */
    private void updatePlayAnimation(final boolean playing,final int crownType) {
        if (this.isPlaying != playing) {
            this.isPlaying = playing;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    if (viewType == 0) {
                        animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_right_play_animlist);
                    } else if (crownType == 5000) {
                        animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_left_play_animlist_white);
                    } else{
                        animDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_left_play_animlist);
                    }

                    animView.setBackground(animDrawable);
                    animDrawable.start();
                } else {
                    // animDrawable is either the layout's original background or the drawable from
                    // the last play request, and whichever it is gets stopped.
                    if (animDrawable != null) {
                        animDrawable.stop();
                        animDrawable.selectDrawable(0);
                    }
                    if (viewType == 0) {
                        animView.setBackgroundResource(R.mipmap.message_voice_me_1);
                    } else {
                        if(crownType == 5000) {
                            animView.setBackgroundResource(R.mipmap.message_voice_others_white_1);
                        }else{
                            animView.setBackgroundResource(R.mipmap.message_voice_others_1);
                        }
                    }
                }
            }
        });
    }

    public ImageView getImageFail(){
        return failView;
    }

    public RelativeLayout getAudioBox() {
        return audioBox;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the running animation once the view leaves the window.
        if (animDrawable != null) {
            animDrawable.stop();
        }
    }

}
