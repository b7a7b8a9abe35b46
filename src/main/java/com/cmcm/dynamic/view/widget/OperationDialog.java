/*
 * Bottom-anchored, full-width sheet of reply, delete and cancel actions for one comment. Type 1
 * hides reply and type 2 hides delete; any other type shows both. The constructor builds the
 * dialog and shows it itself when the activity is not finishing, so callers only construct it.
 * Reply and delete pass the comment to the callback if one is set, and every action then
 * dismisses.
 */
package com.cmcm.dynamic.view.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class OperationDialog extends MemoryDialog implements View.OnClickListener {

    private TextView replyView = null;
    private TextView deleteView = null;
    private TextView cancelView = null;
    private int type= 2;
    private CommentBO comment = null;
    private Callback callback = null;
    private BaseActivity activity = null;

    public interface Callback {
        void onReply(CommentBO comment);
        void onDelete(CommentBO comment);
    }

    public OperationDialog(BaseActivity activity, int type, CommentBO comment, Callback callback) {
        super(activity, R.style.PhoneEmailDialog);
        this.activity = activity;
        this.type = type;
        this.comment = comment;
        this.callback = callback;
        this.setCancelable(false);
        // The title feature has to be requested before setContentView, as Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_comment_operation);
        setCanceledOnTouchOutside(true);

        // Bottom gravity with zero offsets and MATCH_PARENT width pins the sheet to the bottom
        // edge across the full width.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        replyView = (TextView)findViewById(R.id.txt_reply);
        replyView.setOnClickListener(this);
        deleteView = (TextView)findViewById(R.id.txt_delete);
        deleteView.setOnClickListener(this);
        cancelView = (TextView)findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(this);

        if(type == 1){
            replyView.setVisibility(View.GONE);
        }else if(type == 2){
            deleteView.setVisibility(View.GONE);
        }

        // Shown only while the activity exists and is not finishing; otherwise the dialog is built
        // but never shown.
        if(this.activity != null && !this.activity.isFinishing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id, so only the three action views trigger behaviour.
        int id = v.getId();
        if(id == R.id.txt_reply){
            if(callback != null){
                callback.onReply(comment);
            }
            dismiss();
        }else if(id == R.id.txt_delete){
            if(callback != null){
                callback.onDelete(comment);
            }
            dismiss();
        }else if(id == R.id.txt_cancel){
            dismiss();
        }
    }
}
