/*
 * Abstract confirmation dialog with a title and cancel and delete buttons, sized to 288x180dp on a
 * white rounded-rectangle background. Subclasses supply the texts through bindViews, which
 * onCreate calls after the views are found. Delete calls the optional clickListener and then
 * dismisses. Cancel only dismisses.
 */
package com.cmcm.letter.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.RoundRectShape;
import com.ixvatra.security.util.MemoryDialog;

public abstract class ConfirmDialog extends MemoryDialog implements android.view.View.OnClickListener {
   /**
    * Optional; when null, delete still dismisses the dialog but notifies nothing.
    */
   public OnComponentClickListener clickListener;
   private TextView cancelBtn;
   private TextView deleteBtn;
   private TextView titleTv;

   public ConfirmDialog(Context context) {
      this(context, R.style.BlacklistDialog);
   }

   private ConfirmDialog(Context context, int theme) {
      super(context, theme);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.dialog_blacklist_delete);
      this.cancelBtn = (TextView)this.findViewById(R.id.cancelBtn);
      this.cancelBtn.setOnClickListener(this);
      this.deleteBtn = (TextView)this.findViewById(R.id.deleteBtn);
      this.deleteBtn.setOnClickListener(this);
      this.titleTv = (TextView)this.findViewById(R.id.titleTv);
      // The container's background is replaced by an opaque white shape from the project's
      // RoundRectShape.
      this.findViewById(R.id.dialogContainer).setBackgroundDrawable(new ShapeDrawable(new RoundRectShape(-1, Color.parseColor("#FFFFFFFF"), DimenUtils.dpToPx(10.0F))));
      this.setCancelable(true);
      this.setCanceledOnTouchOutside(true);
      Window window = this.getWindow();
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = DimenUtils.dpToPx(288.0F);
      params.height = DimenUtils.dpToPx(180.0F);
      window.setAttributes(params);
      // Called last, so subclasses receive views that are already found and wired to this click
      // handler.
      this.bindViews(this.cancelBtn, this.deleteBtn, this.titleTv);
   }

   /**
    * Lets subclasses set text or styling on the three views; runs once per onCreate.
    */
   public abstract void bindViews(TextView cancelView, TextView deleteView, TextView titleView);

   @Override
   public void onClick(View view) {
      int id = view.getId();
      // Ids other than the two buttons return early and leave the dialog open.
      if (id != R.id.cancelBtn) {
         if (id != R.id.deleteBtn) {
            return;
         }
         if (this.clickListener != null) {
            // The listener runs before dismiss, while the dialog is still showing.
            this.clickListener.onConfirm();
         }
      }

      // Reached by both cancel and delete, so either button closes the dialog.
      this.dismiss();
   }

   public interface OnComponentClickListener {
      void onConfirm();
   }
}
