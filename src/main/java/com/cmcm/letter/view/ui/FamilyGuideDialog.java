/*
 * Wraps a centered, title-less, cancelable dialog 288 dp wide that shows a badge image from a URL
 * and three buttons. Each button reports a click through GroupReport with the group id and report
 * type, then dismisses the dialog; only the view button also calls the callback. The class has no
 * show method, so callers show the dialog through the public dialog field.
 */
package com.cmcm.letter.view.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.report.GroupReport;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

public class FamilyGuideDialog implements View.OnClickListener {
    public MemoryDialog dialog;
    private CallBack callBack;
    private View confirmView;
    private View viewButton;
    private View closeView;
    private LowMemImageView badgeImage;
    private String groupId;
    private int reportType;

    public FamilyGuideDialog(Context context, String badgeUrl, String groupId, int reportType, CallBack callBack) {
        this.callBack = callBack;
        this.groupId = groupId;
        this.reportType = reportType;
        dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_family_guide);
        dialog.setCancelable(true);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        attr.x = 0;
        attr.y = 0;
        // The width is fixed at 288 dp converted to pixels, and the height wraps the content.
        attr.width = DimenUtils.dpToPx(288f);
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        // These lookups work only after setContentView has inflated the layout.
        confirmView = dialog.findViewById(R.id.txt_ok);
        viewButton = dialog.findViewById(R.id.txt_view);
        closeView = dialog.findViewById(R.id.img_close);
        confirmView.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        badgeImage = (LowMemImageView) dialog.findViewById(R.id.img_badge);
        badgeImage.displayImage(badgeUrl, 0);

        // Reported when the object is built, whether or not the dialog is later shown.
        GroupReport.reportFamilyClick(groupId, reportType, 2, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_view:
                // Runs before the report and dismiss, so callBack must be non-null for this
                // button.
                callBack.onViewClicked();
                GroupReport.reportFamilyClick(groupId, reportType, 4, 2);
                dialog.dismiss();
                break;
            case R.id.txt_ok:
                GroupReport.reportFamilyClick(groupId, reportType, 3, 2);
                dialog.dismiss();
                break;
            case R.id.img_close:
                GroupReport.reportFamilyClick(groupId, reportType, 5, 2);
                dialog.dismiss();
                break;
            default:
        }
    }

    public final boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public interface CallBack {
        void onViewClicked();
    }
}
