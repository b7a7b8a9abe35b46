/*
 * A modal dialog that shows why an account is forbidden and offers close, OK and appeal buttons.
 * The public constructor stores the reason, display type and code, and casts the context to the
 * host Activity. onCreate inflates the layout, routes all three buttons to one shared click
 * listener, and picks which views to show from the type and the code. Close and OK dismiss the
 * dialog and, for some codes, also finish the host activity. Appeal only dismisses the dialog.
 */
package com.cmcm.user.login.view.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class NewForbidDialog extends MemoryDialog{
     private ImageView closeImage;
     private TextView numberText;
     private TextView reasonText;
     private TextView appealButton;
     private TextView okButton;
     private String reason;
     private String extraInfo;
     private Type dialogType;
     private Activity activity;
     // Codes 2 and 3 close the hosting activity when the dialog is confirmed; code 3 hides the appeal button.
     private int forbidCode;

    /**
     * Picks the layout variant: FROM_NORMAL shows the reason text and can show the appeal button,
     * and FROM_APPEALED shows only the number text.
     */
    public enum Type{
        FROM_NORMAL,
        FROM_APPEALED
    }

    /**
     * Sets defaults that the public constructor then overwrites with the caller's values.
     */
    private NewForbidDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context,themeResId);
        reason = "";
        dialogType = Type.FROM_NORMAL;
    }

    public NewForbidDialog(@NonNull Context context,String reason,Type type,String extraInfo,int code) {
        this(context, R.style.christmasRewardDialog);
        this.reason = reason;
        this.dialogType = type;
        this.extraInfo = extraInfo;
        // The context must be an Activity, since any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity)context;
        this.forbidCode = code;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_forbid);
        // With cancel disabled, the back key cannot close the dialog, so the buttons are the only
        // way out and the activity-finishing rule always gets a chance to run.
        setCancelable(false);
        closeImage = (ImageView)findViewById(R.id.appeal_close_img);
        numberText = (TextView)findViewById(R.id.appeal_number_text);
        reasonText = (TextView)findViewById(R.id.appeal_forbid_reason);
        appealButton = (TextView)findViewById(R.id.appeal_button);
        okButton = (TextView)findViewById(R.id.ok_button);
        closeImage.setOnClickListener(clickListener);
        appealButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        reasonText.setText(reason);

        switch (dialogType){
            case FROM_NORMAL:
                numberText.setVisibility(View.GONE);
                reasonText.setVisibility(View.VISIBLE);
                appealButton.setVisibility(View.VISIBLE);
                break;
            case FROM_APPEALED:
                numberText.setVisibility(View.VISIBLE);
                reasonText.setVisibility(View.GONE);
                appealButton.setVisibility(View.GONE);
                break;
        }

        // Runs after the switch and has the final say on the appeal button. For example, a
        // FROM_NORMAL dialog with code 3 shows the reason but hides the appeal button.
        if(forbidCode == 3 || dialogType == Type.FROM_APPEALED){
            appealButton.setVisibility(View.GONE);
        }else{
            appealButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.appeal_close_img || id == R.id.ok_button){
                // The dialog is dismissed before the activity finishes, so its window is not left
                // attached to an activity being torn down.
                dismiss();
                if(forbidCode == 3 || forbidCode == 2){
                    // The isFinishing check keeps finish from being called on an activity that is
                    // already closing.
                    if(activity != null && !activity.isFinishing()){
                        activity.finish();
                    }
                }
            }else if(id == R.id.appeal_button){
                // Appeal never finishes the activity, whatever the code.
                dismiss();
            }
        }
    };
}
