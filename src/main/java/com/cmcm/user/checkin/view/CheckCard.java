/*
 * A day card for a check-in strip that inflates a large or small layout, shows the day number and
 * experience text, and restyles itself through setState. The XML constructor reads number and
 * type, inflates, then applies the starting state 5. The single-argument constructor only
 * inflates, and since type stays 0 it gets the small layout. setState uses the previous state to
 * decide whether days 3 and 7 show two counter-rotating light images. Those images are driven by
 * one AnimatorSet that is replaced on each start and cancelled on detach.
 */
package com.cmcm.user.checkin.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.ServerFrescoImage;

public class CheckCard extends FrameLayout {

    private TypedArray ta;
    private Context context;

    /**
     * Day shown on the card, 1 by default from XML; only 3 and 7 get the remote image and the
     * light effect.
     */
    private int number;
    /**
     * 11 picks layout_check_card; any other value picks the small layout.
     */
    private int type;

    private TextView expText;
    private ImageView giftImage;

    private FrameLayout bgLayout;
    private LinearLayout expLayout;

    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator scaleXAnimator;

    private ObjectAnimator scaleY2Animator;
    private ObjectAnimator scaleX2Animator;



    private ServerFrescoImage frescoImage;

    private TextView numberText;
    private FrameLayout nextLayout;

    private ImageView lightImage;
    private ImageView light2Image;
    private ImageView okImage;

    private ObjectAnimator rotateAnimator;
    private ObjectAnimator reverseRotateAnimator;

    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Starts at 5, so the first setState sees 5 as the previous state.
     */
    private int state = 5;

    public CheckCard(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CheckCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The TypedArray is kept in a field and recycled once both values are read. type must be
        // read before initViews, because it picks the layout.
        ta = context.obtainStyledAttributes(attrs, R.styleable.CheckCard);
        number = ta.getInt(R.styleable.CheckCard_number, 1);
        type = ta.getInt(R.styleable.CheckCard_type, 11);
        ta.recycle();

        initViews();

        numberText.setText(number + "");

        if (number == 3 || number == 7){
            frescoImage.loadWithRetry("checkin_day3.webp",3);
        }

        giftImage.setVisibility(GONE);
        expLayout.setVisibility(VISIBLE);

        // State 5 gives the future background with the next marker and tick hidden, and never
        // shows lights.
        setState(state);
    }

    public void setExpNumber(String number) {

        expText.setText(number);
    }

    /**
     * Later code uses these children without null checks, so both layouts must contain every id
     * looked up here.
     */
    private void initViews() {
        if (type == 11) {
            LayoutInflater.from(context).inflate(R.layout.layout_check_card, this);
        }else {
            LayoutInflater.from(context).inflate(R.layout.layout_check_card_small, this);
        }
        expText = (TextView)findViewById(R.id.check_card_exp);
        giftImage = (ImageView)findViewById(R.id.check_card_gift);
        bgLayout = (FrameLayout)findViewById(R.id.check_card_bg);
        expLayout = (LinearLayout)findViewById(R.id.check_card_exp_ll);
        numberText = (TextView)findViewById(R.id.check_card_number);
        nextLayout = (FrameLayout)findViewById(R.id.check_card_next);
        lightImage = (ImageView)findViewById(R.id.check_card_light);
        light2Image = (ImageView)findViewById(R.id.check_card_light2);
        okImage = (ImageView)findViewById(R.id.check_card_ok);

        frescoImage = (ServerFrescoImage)findViewById(R.id.imageView);
    }

    public void setState(int newState) {
        boolean show = false;

        // the light effect depends on the previous state
        if(newState != 1 && newState != 5) {

            // Example: day 7 moving from 5 to 2 shows the lights; moving on from 2 to 4 hides
            // them, since 2 is not a qualifying previous state; a move into 1 or 5 never shows
            // them.
            if(state == 5 && (number == 3 || number == 7)) {
                show = true;
            } else if(state == 4 && (number == 3 || number == 7)) {
                show = true;
            } else if(state == 3 && (number == 3 || number == 7)) {
                show = true;
            }

        }

        if(show) {
            lightImage.setVisibility(VISIBLE);
            light2Image.setVisibility(VISIBLE);
            // Built once and reused; each rotation swings through 0, 45, 0, -45 and 0 degrees
            // forever, with the two images turning opposite ways.
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofFloat(lightImage,"rotation",0.0F,45F,0.0F,-45F,0F);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

                rotateAnimator.setDuration(10000 / 2);
            }
            if(reverseRotateAnimator == null) {
                reverseRotateAnimator = ObjectAnimator.ofFloat(light2Image,"rotation",0.0F,-45F,0.0F,45F,0F);
                reverseRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

                reverseRotateAnimator.setDuration(10000 / 2);
            }

            if (scaleYAnimator == null) {
                // Equal start and end values just hold the lights stretched 1.7 high and 1.3 wide
                // while the set runs.
                scaleYAnimator = ObjectAnimator.ofFloat(lightImage,"scaleY",1.7F,1.7F);
            }

            if (scaleXAnimator == null) {
                scaleXAnimator = ObjectAnimator.ofFloat(lightImage,"scaleX",1.3F,1.3F);
            }

            if (scaleY2Animator == null) {
                scaleY2Animator = ObjectAnimator.ofFloat(light2Image,"scaleY",1.7F,1.7F);
            }

            if (scaleX2Animator == null) {
                scaleX2Animator = ObjectAnimator.ofFloat(light2Image,"scaleX",1.3F,1.3F);
            }

            // Cancelling the old set first stops two sets from driving the same reused animators.
            AnimatorSet newAnimatorSet = new AnimatorSet();
            if(animatorSet != null) {
                animatorSet.cancel();
            }
            animatorSet = newAnimatorSet;
            animatorSet.playTogether(rotateAnimator, reverseRotateAnimator, scaleYAnimator, scaleXAnimator, scaleY2Animator, scaleX2Animator);
            // The set applies this 5000 ms to every child, overriding their own durations.
            animatorSet.setDuration(10 * 1000 / 2);

            animatorSet.start();
        } else {
            lightImage.setVisibility(GONE);
            light2Image.setVisibility(GONE);
        }
        switch (newState) {
            // State 1 is a completed day: completed background at 0.6 alpha with the tick shown; 2
            // and 3 show the next marker, 4 and 5 hide it, all with the future background.
            case 1:
                bgLayout.setBackgroundResource(R.drawable.checkin_complete);
                nextLayout.setVisibility(INVISIBLE);

                bgLayout.setAlpha(0.6f);
                okImage.setVisibility(VISIBLE);
                break;
            case 2:
                bgLayout.setBackgroundResource(R.drawable.checkin_future);
                nextLayout.setVisibility(VISIBLE);
                bgLayout.setAlpha(1.0f);
                okImage.setVisibility(GONE);
                break;
            case 3:
                bgLayout.setBackgroundResource(R.drawable.checkin_future);
                nextLayout.setVisibility(VISIBLE);
                bgLayout.setAlpha(1.0f);
                okImage.setVisibility(GONE);
                break;
            case 4:
                bgLayout.setBackgroundResource(R.drawable.checkin_future);
                nextLayout.setVisibility(INVISIBLE);
                bgLayout.setAlpha(1.0f);
                okImage.setVisibility(GONE);
                break;
            case 5:
                bgLayout.setBackgroundResource(R.drawable.checkin_future);
                nextLayout.setVisibility(INVISIBLE);
                bgLayout.setAlpha(1.0f);
                okImage.setVisibility(GONE);
                break;
            default:
                break;
        }

        // Stored last, so the light check above compares against the state being left.
        state = newState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the field lets the next light start skip the cancel and build a fresh set.
        if(null != animatorSet) {
            animatorSet.cancel();
            lightImage.setVisibility(GONE);
            light2Image.setVisibility(GONE);
            animatorSet = null;
        }
    }
}
