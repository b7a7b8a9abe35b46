/*
 * Builds a centered, title-less, cancelable dialog 288 dp wide that announces a family level. The
 * constructor fills the badge, the level title and one or two privilege rows from
 * FamilyPrivilegeConfig, then reports a click event with the group id and level. show() opens the
 * dialog only if it is not already showing. The view button reports, calls the callback and
 * dismisses; the close button reports and dismisses. The level must be at least 1, since 0 or
 * below makes the config lookups throw.
 */
package com.cmcm.letter.view.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.report.GroupReport;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

public class FamilyUpgradeDialog implements View.OnClickListener {
    private MemoryDialog dialog;
    private CallBack callBack;
    private View viewButton;
    private View closeView;
    private ServerImageView badgeImage;
    private TextView levelText;
    private View secondPrivilegeLayout;
    private View separatorLine;
    private TextView privilegeText1;
    private TextView privilegeText2;
    private ImageView privilegeIcon1;
    private ImageView privilegeIcon2;
    private int level;
    private String groupId;

    public FamilyUpgradeDialog(Context context, String groupId, int level, CallBack callBack) {
        this.callBack = callBack;
        this.groupId = groupId;
        this.level = level;
        dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        // Requested before setContentView, which Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_family_upgrade);
        dialog.setCancelable(true);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        attr.x = 0;
        attr.y = 0;
        attr.width = DimenUtils.dpToPx(288f);
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        viewButton = dialog.findViewById(R.id.txt_view);
        closeView = dialog.findViewById(R.id.img_close);
        badgeImage = (ServerImageView) dialog.findViewById(R.id.img_badge);
        levelText = (TextView) dialog.findViewById(R.id.txt_fam_level);
        secondPrivilegeLayout = dialog.findViewById(R.id.layout_2);
        separatorLine = dialog.findViewById(R.id.line);
        privilegeText1 = (TextView) dialog.findViewById(R.id.txt_1);
        privilegeText2 = (TextView) dialog.findViewById(R.id.txt_2);
        privilegeIcon1 = (ImageView) dialog.findViewById(R.id.img_1);
        privilegeIcon2 = (ImageView) dialog.findViewById(R.id.img_2);
        viewButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // The badge is loaded by file name through loadImageTag, not by resource id as in
        // FamilyBadgeView.
        badgeImage.loadImageTag(FamilyPrivilegeConfig.getLevelIconName(level));
        levelText.setText(FamilyPrivilegeConfig.getLevelTitle(level));
        int[] texts = FamilyPrivilegeConfig.getPrivilegeTexts(level);
        // The text and icon rows have the same length, so entries 0 and 1 match across both.
        int[] icons = FamilyPrivilegeConfig.getPrivilegeIcons(level);
        privilegeText1.setText(texts[0]);
        privilegeIcon1.setImageResource(icons[0]);
        // Only the level 5 row has one entry; GONE hides the second row and the separator and
        // frees their space.
        if (texts.length == 1) {
            secondPrivilegeLayout.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);
        } else {
            privilegeText2.setText(texts[1]);
            privilegeIcon2.setImageResource(icons[1]);
        }
        // The level goes in the slot where FamilyGuideDialog passes its report type.
        GroupReport.reportFamilyClick(groupId, level, 6, 1);
    }

    public final void show() {
        // Guards against showing twice; a second call while the dialog is open does nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_view:
                // Reports before calling back, so the event is sent even if the callback throws.
                GroupReport.reportFamilyClick(groupId, level, 7, 2);
                callBack.onViewClicked();
                dialog.dismiss();
                break;
            case R.id.img_close:
                GroupReport.reportFamilyClick(groupId, level, 8, 2);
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
