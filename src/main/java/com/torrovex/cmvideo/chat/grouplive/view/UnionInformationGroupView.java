/*
 * Shows a panel with a name, a close button, up to three avatar images and a diamond count, and
 * reports taps to one `OnModelClickListener`. `setRankInfo` fills the count and avatars and can
 * pulse the name and the diamond area. Each tap is mapped to a listener method by view id, and a
 * diamond tap is dropped when the count text is empty or "0". On a touch release, the listener can
 * also stop the panel from handling the touch itself.
 */
package com.torrovex.cmvideo.chat.grouplive.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.emoji.view.EmojiTextView;

import java.util.List;

public class UnionInformationGroupView extends FrameLayout implements View.OnClickListener{
    private View rootView;
    private EmojiTextView nameText;
    private LowMemImageView closeButton;
    private RoundImageView top3Avatar,top2Avatar,top1Avatar;

    private TextView diamondText;
    private View diamondLayout;

    /**
     * With no listener set, taps do nothing and touches go straight to the default handling.
     */
    private OnModelClickListener clickListener;

    public UnionInformationGroupView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_union_information_group,this);
        rootView = findViewById(R.id.vcall_union_root_view);
        nameText = (EmojiTextView) findViewById(R.id.vcall_union_name);
        closeButton = (LowMemImageView) findViewById(R.id.vcall_union_close);
        top3Avatar = (RoundImageView) findViewById(R.id.vcall_union_top3);
        top2Avatar = (RoundImageView) findViewById(R.id.vcall_union_top2);
        top1Avatar = (RoundImageView) findViewById(R.id.vcall_union_top1);

        diamondText = (TextView) findViewById(R.id.vcall_union_diamond);
        diamondLayout = findViewById(R.id.vcall_union_diamond_ly);

        nameText.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        top1Avatar.setOnClickListener(this);
        top2Avatar.setOnClickListener(this);
        top3Avatar.setOnClickListener(this);
        diamondLayout.setOnClickListener(this);

    }

    /**
     * A null name is ignored, so the previous text stays.
     */
    public void setUserName(String name ){
        if(name != null){
            nameText.setText(name);
        }
    }

    public String getUserName(){
        CharSequence sequence = nameText.getText();
        if(sequence == null){
            return "";
        }else{
            // Casts the displayed text straight to `String`.
            return (String) sequence;
        }
    }

    public void setCloseViewShow(boolean show){
        closeButton.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean getCloseViewShow(){
        return  closeButton.getVisibility() == View.VISIBLE? true:false;
    }


    /**
     * Each list entry is passed to `displayImage` as the image for one avatar, in order: entry 0
     * to `top1Avatar`, entry 1 to `top2Avatar` and entry 2 to `top3Avatar`.
     */
    public final void setRankInfo(long diamond,List<String> userIds,boolean pulse){
        top3Avatar = (RoundImageView) findViewById(R.id.vcall_union_top3);
        top2Avatar = (RoundImageView) findViewById(R.id.vcall_union_top2);
        top1Avatar = (RoundImageView) findViewById(R.id.vcall_union_top1);
        // The long count is narrowed to `int` before `UserUtils.formatCount` formats it for
        // display.
        diamondText.setText(UserUtils.formatCount((int)diamond));
        // A null or empty list hides all three avatars.
        if(userIds == null || userIds.isEmpty()){
            top1Avatar.setVisibility(View.GONE);
            top2Avatar.setVisibility(View.GONE);
            top3Avatar.setVisibility(View.GONE);
        }else{
            if(userIds.size() == 1){
                top1Avatar.setVisibility(View.VISIBLE);
                top2Avatar.setVisibility(View.GONE);
                top3Avatar.setVisibility(View.GONE);
                top1Avatar.displayImage(userIds.get(0), R.drawable.default_icon);
                top1Avatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
            }else if(userIds.size() == 2){
                top1Avatar.setVisibility(View.VISIBLE);
                top2Avatar.setVisibility(View.VISIBLE);
                top3Avatar.setVisibility(View.GONE);

                top1Avatar.displayImage(userIds.get(0), R.drawable.default_icon);
                top1Avatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
                top2Avatar.displayImage(userIds.get(1), R.drawable.default_icon);
                top2Avatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
            }else if(userIds.size() > 2){
                top1Avatar.setVisibility(View.VISIBLE);
                top2Avatar.setVisibility(View.VISIBLE);
                top3Avatar.setVisibility(View.VISIBLE);

                top1Avatar.displayImage(userIds.get(0), R.drawable.default_icon);
                top1Avatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
                top2Avatar.displayImage(userIds.get(1), R.drawable.default_icon);
                top2Avatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
                top3Avatar.displayImage(userIds.get(2), R.drawable.default_icon);
                top3Avatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
            }
        }

        // The pulse runs only when asked, so a plain refresh doesn't flash the name and diamond
        // area.
        if(pulse){
            pulseView(nameText);
            pulseView(diamondLayout);
        }

    }




    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vcall_union_name) {
            if(clickListener != null){
                clickListener.onNameClick(this);
            }
        } else if (id == R.id.vcall_union_close) {
            if(clickListener != null){
                clickListener.onCloseClick(this);
            }
        } else if (id == R.id.vcall_union_top1
                || id == R.id.vcall_union_top2
                || id == R.id.vcall_union_top3) {
            if(clickListener != null){
                clickListener.onTopUserClick(this);
            }
        } else if (id == R.id.vcall_union_diamond_ly) {
            CharSequence diamond = diamondText.getText();
            // An empty or "0" count makes the diamond tap do nothing, so the listener never hears
            // of it.
            if(TextUtils.isEmpty(diamond) || TextUtils.equals(diamond, "0")){
                return;
            }
            if(clickListener != null){
                clickListener.onDiamondClick(this);
            }
        }

    }

    /**
     * Fades the view from opaque to clear over 100 ms, then back to opaque over 100 ms.
     */
    private void pulseView(View view) {
        view.setVisibility(VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(1.0F, 0.0F);
        aa.setDuration(100L);
        // `setFillAfter(true)` keeps the view clear after the first fade until the fade-in
        // replaces it; the fade-in uses false, so the view is left with no alpha change
        // afterwards.
        aa.setFillAfter(true);
        final View pulseview = view;
        aa.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // This unqualified `setVisibility` resolves to the enclosing group view, not the
                // pulsed child, so it makes the whole panel visible.
                setVisibility(VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                pulseview.setVisibility(VISIBLE);
                AlphaAnimation aa1 = new AlphaAnimation(0.0F, 1.0F);
                aa1.setDuration(100L);
                aa1.setFillAfter(false);
                aa1.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        setVisibility(VISIBLE);
                    }

                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The finished fade-out is cleared before the fade-in is attached, so the two
                // animations don't stack on the view.
                pulseview.clearAnimation();
                pulseview.setAnimation(aa1);
                aa1.startNow();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        pulseview.clearAnimation();
        pulseview.setAnimation(aa);
        aa.startNow();
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only `ACTION_UP` is checked; if the listener returns false, the event is reported as not
        // handled and skips `super`.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            if(clickListener != null){
                if(!clickListener.onInterceptTouch(ev)){
                    return false;
                }
            }
        }
        return super.onTouchEvent(ev);
    }
    public void setOnModelClickListener(OnModelClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Every click method receives the panel itself, not the tapped child view; `onInterceptTouch`
     * returns false to stop the panel's own handling of a touch release.
     */
    public interface OnModelClickListener {
        public void onNameClick(View v);
        public void onCloseClick(View v);
        public void onDiamondClick(View v);
        public void onTopUserClick(View v);
        public boolean onInterceptTouch(MotionEvent ev);
    }

}
