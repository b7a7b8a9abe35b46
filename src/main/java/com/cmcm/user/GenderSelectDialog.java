/*
 * Bottom-anchored dialog offering three gender filters: all, male and female. The constructor
 * records the initial GENDER. onCreate binds the three rows, applies the optional title to the all
 * row and highlights the initial choice. Each row click highlights that row, reports the choice to
 * listener and dismisses the dialog. genderCode maps a GENDER to the string code "1", "2" or "3".
 */
package com.cmcm.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class GenderSelectDialog extends MemoryDialog implements View.OnClickListener {

    private LinearLayout allLayout;

    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;

    public TextView allGenderText;
    private TextView maleText;
    private TextView femaleText;

    private ImageView maleIcon;
    private ImageView femaleIcon;

    /**
     * Option highlighted when the dialog opens, ALL by default. A null passed to the public
     * constructor makes updateSelection return, so no row is set as selected.
     */
    private GENDER gender = GENDER.ALL;

    public GenderSelectListener listener;
    /**
     * Read only in onCreate, so it must be set before the dialog is first shown; null or empty
     * keeps the layout's own text for the all row.
     */
    public String title;

    public enum GENDER {
        ALL, MALE, FEMALE;
    }

    /**
     * This constructor is private, so every instance gets the AdminManageDialog style through the
     * public constructor.
     */
    private GenderSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public GenderSelectDialog(@NonNull Context context, GENDER g) {
        this(context, R.style.AdminManageDialog);
        this.gender = g;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_gender);

        allLayout = (LinearLayout) this.findViewById(R.id.layout_gender_all);
        allLayout.setOnClickListener(this);

        maleLayout = (LinearLayout) this.findViewById(R.id.layout_gender_male);
        maleLayout.setOnClickListener(this);

        femaleLayout = (LinearLayout) this.findViewById(R.id.layout_gender_female);
        femaleLayout.setOnClickListener(this);

        allGenderText = (TextView) this.findViewById(R.id.tv_gender_all);
        maleText = (TextView) this.findViewById(R.id.tv_gender_male);
        femaleText = (TextView) this.findViewById(R.id.tv_gender_female);

        maleIcon = (ImageView) this.findViewById(R.id.icon_gender_male);
        femaleIcon = (ImageView) this.findViewById(R.id.icon_gender_female);

        if (!TextUtils.isEmpty(title)) {
            allGenderText.setText(title);
        }

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                }
            }
        });

        // Makes the window full width and as tall as its content, pins it to the bottom edge, and
        // uses the live_choice_dialog_anim animations.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.live_choice_dialog_anim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        updateSelection(gender);
    }

    /**
     * Sets the selected state on the layouts, labels and icons so that only the chosen row shows
     * as selected. ALL has no icon, so both icons are cleared for it.
     */
    private void updateSelection(GENDER g) {
        if (g == null) {
            return;
        }

        switch (g) {
        case ALL:
            allLayout.setSelected(true);
            maleLayout.setSelected(false);
            femaleLayout.setSelected(false);

            allGenderText.setSelected(true);
            maleText.setSelected(false);
            femaleText.setSelected(false);

            maleIcon.setSelected(false);
            femaleIcon.setSelected(false);
            break;
        case MALE:
            allLayout.setSelected(false);
            maleLayout.setSelected(true);
            femaleLayout.setSelected(false);

            allGenderText.setSelected(false);
            maleText.setSelected(true);
            femaleText.setSelected(false);

            maleIcon.setSelected(true);
            femaleIcon.setSelected(false);
            break;
        case FEMALE:
            allLayout.setSelected(false);
            maleLayout.setSelected(false);
            femaleLayout.setSelected(true);

            allGenderText.setSelected(false);
            maleText.setSelected(false);
            femaleText.setSelected(true);

            maleIcon.setSelected(false);
            femaleIcon.setSelected(true);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored. For the three rows the order is highlight,
        // notify, dismiss, so the listener runs while the dialog is still showing.
        int vId = v.getId();
        if (vId == R.id.layout_gender_all) {
            updateSelection(GENDER.ALL);
            if (listener != null) {
                listener.onGenderSelected(GENDER.ALL);
            }
            dismiss();
        } else if (vId == R.id.layout_gender_male) {
            updateSelection(GENDER.MALE);
            if (listener != null) {
                listener.onGenderSelected(GENDER.MALE);
            }
            dismiss();
        } else if (vId == R.id.layout_gender_female) {
            updateSelection(GENDER.FEMALE);
            if (listener != null) {
                listener.onGenderSelected(GENDER.FEMALE);
            }
            dismiss();
        }
    }

    /**
     * ALL or null maps to "1", MALE to "2", FEMALE to "3".
     */
    public static String genderCode(GENDER g) {
        if (g == null) {
            return "1";
        }
        switch (g) {
        case MALE:
            return "2";
        case FEMALE:
            return "3";
        case ALL:
        default:
            return "1";
        }
    }

    public interface GenderSelectListener {
        void onGenderSelected(GENDER g);
    }
}
