/*
 * Lets the user pick female, male or neither with two toggle labels and an icon that shows the
 * current choice. The checked state of each label lives in its view tag as a STATUS value. The
 * click listeners read that tag to decide what to select, setGender writes it, and getGender reads
 * it back. Tapping a checked label clears the choice to SECRET, and tapping an unchecked one
 * selects it. setGender redraws both labels and the icon in the colours of the current style and
 * then notifies the listener.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;

public class GenderSelectLayout extends LinearLayout {

    public interface OnClickGenderListener {
        void onGenderChanged();
    }

    public enum GENDER {
        MALE,
        FEMALE,
        SECRET
    }


    private ImageView genderImage;
    private TextView femaleView;
    private TextView maleView;
    private OnClickGenderListener genderListener;
    public enum STYLE {
        WHITE,
        GRAY
    }

    /**
     * Chooses which normal-state drawables and colours setStyle and setGender use. The checked
     * label looks the same in both styles.
     */
    private STYLE style = STYLE.GRAY;

    public GenderSelectLayout(Context context) {
        this(context, null);
    }

    public GenderSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated without a parent, so the MATCH_PARENT by WRAP_CONTENT size is set by hand
        // before addView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_gender, null);
        genderImage = (ImageView) view.findViewById(R.id.img_gender);
        genderImage.setImageResource(R.drawable.sign_gender_secret);
        femaleView = (TextView) view.findViewById(R.id.txt_female);
        femaleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
        femaleView.setTextColor(getResources().getColor(R.color.B3B4B3));
        // Both labels start UNCHECKED, so getGender returns SECRET until a choice is made.
        femaleView.setTag(STATUS.UNCHECKED);
        maleView = (TextView) view.findViewById(R.id.txt_male);
        maleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
        maleView.setTextColor(getResources().getColor(R.color.B3B4B3));
        maleView.setTag(STATUS.UNCHECKED);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view);

        femaleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already checked female label clears the choice to SECRET, and a tap
                // on an unchecked one selects FEMALE.
                if(femaleView.getTag() != null && femaleView.getTag() instanceof STATUS && femaleView.getTag() == STATUS.CHECKED){
                    setGender(GENDER.SECRET);
                }else{
                    setGender(GENDER.FEMALE);
                }
            }
        });
        maleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(maleView.getTag() != null && maleView.getTag() instanceof STATUS && maleView.getTag() == STATUS.CHECKED){
                    setGender(GENDER.SECRET);
                }else{
                    setGender(GENDER.MALE);
                }
            }
        });
    }

    /**
     * Repaints both labels in the normal look and shows the secret icon, but leaves the tags as
     * they are. getGender can therefore still return an earlier choice while neither label looks
     * checked.
     */
    public void setStyle(STYLE style){
        this.style = style;
        if(style == STYLE.WHITE){
            genderImage.setImageResource(R.drawable.sign_gender_secret_white);
            femaleView.setBackgroundResource(R.drawable.bg_txt_gender_normal_white);
            femaleView.setTextColor(getResources().getColor(R.color.white));
            maleView.setBackgroundResource(R.drawable.bg_txt_gender_normal_white);
            maleView.setTextColor(getResources().getColor(R.color.white));
        }else if (style == STYLE.GRAY){
            genderImage.setImageResource(R.drawable.sign_gender_secret);
            femaleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
            femaleView.setTextColor(getResources().getColor(R.color.B3B4B3));
            maleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
            maleView.setTextColor(getResources().getColor(R.color.B3B4B3));
        }
    }

    public GENDER getGender(){
        // Female is checked first. Any tag that is null or not STATUS.CHECKED counts as unchecked,
        // which leads to SECRET.
        if(femaleView.getTag() != null && femaleView.getTag() instanceof STATUS && femaleView.getTag() == STATUS.CHECKED){
            return GENDER.FEMALE;
        }else if(maleView.getTag() != null && maleView.getTag() instanceof STATUS && maleView.getTag() == STATUS.CHECKED){
            return GENDER.MALE;
        }else{
            return GENDER.SECRET;
        }
    }

    /**
     * Each branch marks the chosen label CHECKED and the other UNCHECKED, so at most one label is
     * ever checked. A null gender matches no branch, but the listener below is still called.
     */
    public void setGender(GENDER gender){
        if (gender == GENDER.MALE) {
            maleView.setBackgroundResource(R.drawable.bg_txt_gender_checked);
            maleView.setTextColor(getResources().getColor(R.color.ff42ff));
            maleView.setTag(STATUS.CHECKED);
            if(style == STYLE.WHITE) {
                genderImage.setImageResource(R.drawable.sign_gender_male_white);
                femaleView.setBackgroundResource(R.drawable.bg_txt_gender_normal_white);
                femaleView.setTextColor(getResources().getColor(R.color.white));
            }else if(style == STYLE.GRAY){
                genderImage.setImageResource(R.drawable.sign_gender_male);
                femaleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
                femaleView.setTextColor(getResources().getColor(R.color.B3B4B3));
            }
            femaleView.setTag(STATUS.UNCHECKED);
        } else if (gender == GENDER.FEMALE) {
            femaleView.setBackgroundResource(R.drawable.bg_txt_gender_checked);
            femaleView.setTextColor(getResources().getColor(R.color.ff42ff));
            femaleView.setTag(STATUS.CHECKED);
            if(style == STYLE.WHITE){
                genderImage.setImageResource(R.drawable.sign_gender_female_white);
                maleView.setBackgroundResource(R.drawable.bg_txt_gender_normal_white);
                maleView.setTextColor(getResources().getColor(R.color.white));
            }else if(style == STYLE.GRAY){
                genderImage.setImageResource(R.drawable.sign_gender_female);
                maleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
                maleView.setTextColor(getResources().getColor(R.color.B3B4B3));
            }
            maleView.setTag(STATUS.UNCHECKED);
        } else if(gender == GENDER.SECRET) {
            if(style == STYLE.WHITE) {
                genderImage.setImageResource(R.drawable.sign_gender_secret_white);
                maleView.setBackgroundResource(R.drawable.bg_txt_gender_normal_white);
                maleView.setTextColor(getResources().getColor(R.color.white));
                femaleView.setBackgroundResource(R.drawable.bg_txt_gender_normal_white);
                femaleView.setTextColor(getResources().getColor(R.color.white));
            }else if(style == STYLE.GRAY){
                genderImage.setImageResource(R.drawable.sign_gender_secret);
                maleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
                maleView.setTextColor(getResources().getColor(R.color.B3B4B3));
                femaleView.setBackgroundResource(R.drawable.bg_txt_gender_normal);
                femaleView.setTextColor(getResources().getColor(R.color.B3B4B3));
            }
            maleView.setTag(STATUS.UNCHECKED);
            femaleView.setTag(STATUS.UNCHECKED);
        }

        // Called on every setGender call, including one from a click that keeps the same value, so
        // the listener cannot assume the value has changed.
        if (genderListener != null) {
            genderListener.onGenderChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The two values stored as view tags on the labels, read by getGender and the click listeners.
     */
    public enum STATUS{
        CHECKED,
        UNCHECKED
    }
    /**
     * Holds one listener, and a new call replaces the previous one.
     */
    public void setOnGenderClickListener(OnClickGenderListener genderListener) {
        this.genderListener = genderListener;
    }
}
