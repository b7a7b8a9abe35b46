/*
 * Base for the anchor profile dialogs: it declares the dialog roles, button kinds and listener
 * interfaces, plus default builder methods that only return the protected dialog field. This class
 * never assigns that field, so callers get whatever a subclass stored there, or null. showDialog
 * goes through showDialogInternal to createDialog and returns the field, not createDialog's
 * result, so an override of createDialog must store its dialog in the field for showDialog to
 * return it. The lifecycle and setter methods are empty hooks.
 */
package com.cmcm.user.dialog;

import android.app.Dialog;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.account.AccountInfo;
import com.ixvatra.security.util.MemoryDialog;

public class AnchorBaseDialog {
    /**
     * Shared return value of every builder method; null until a subclass sets it.
     */
    protected MemoryDialog dialog;
    public boolean followed = false;
    public boolean reported;


    public enum AnchorDialogType {
        BOZHU,      // owner
        AUDIENCE,   // audience
        ME,         // it is myself
        ADMIN,      // admin
        UNKNOWN,
    }

    public enum AnchorButtonType {
        FOLLOW,
        BAN,
        PROFILE
    }

    public interface DismissListener {
        /**当弹窗dismiss时调用*/
        void onDismiss();
    }

    public interface Callback {
        String getTargetId();

        /**
         * Receives the dialog's role together with the button that was pressed.
         */
        void onButtonClick(AnchorDialogType dialogType, AnchorButtonType buttonType);

        void onDialogClosed();
    }

    public interface OnAnchorDialogListener {
        boolean onAccountChecked(AccountInfo accountInfo);
    }

    public interface OnReportListener {
        String getReportText(String adminId);
    }

    public interface FollowStatusCallback {
        void onFollowChanged(String targetId, boolean followed);
    }

    /**
     * Ignores every argument here and returns the field unchanged.
     */
    public Dialog buildDialog(AnchorDialogQueryManager dialogQueryManager, String userId, String userName, String userAvatar, boolean isRealUser, Callback callback, VideoDataInfo videoDataInfo, AccountInfo accountInfo, int versionType, boolean isGuide, OnAnchorDialogListener onAdminListener) {
        return dialog;
    }

    public Dialog showDialog(AnchorDialogQueryManager dialogQueryManager, String userId, String userName, String avatar, String level, String access, boolean isAdmin, boolean isBlocked) {
        return showDialogInternal(dialogQueryManager, userId, userName, avatar, level, access, isAdmin, isBlocked);
    }

    public Dialog showDialogInternal(AnchorDialogQueryManager dialogQueryManager, String userId, String userName, String avatar, String level, String access, boolean isAdmin, boolean isBlocked) {
        // Passes isAdmin in the isFromPublicChat slot and isBlocked in the isRealUser slot, with
        // isJoin false, an empty source, fromLive false and no listener.
        createDialog(dialogQueryManager, userId, userName, avatar, level, access, isAdmin, isBlocked, false, "", false, null);
        return dialog;
    }

    public Dialog createDialog(AnchorDialogQueryManager dialogQueryManager, String userId, String userName, String avatar, String level, String access, boolean isFromPublicChat, boolean isRealUser, boolean isJoin, String source, boolean fromLive, OnAnchorDialogListener listener) {
        return dialog;
    }

    public Dialog createSimpleDialog(AnchorDialogQueryManager accountInfoQueryManager, String userId, String source, String avatar, String level, String forbidden, String blockState) {
        return dialog;
    }

    public Dialog createFollowDialog(AnchorDialogQueryManager queryManager, String targetId, FollowStatusCallback callback) {
        return dialog;
    }

    public Dialog createOwnerDialog(AnchorDialogQueryManager queryManager, String targetId, String targetName, String targetAvatar, boolean hasForbid, boolean selfForbid, boolean blockState, OnAnchorDialogListener listener) {
        return dialog;
    }

    public void dismiss() {
    }

    public void onHide() {

    }

    public void onShow3() {

    }

    public void onDestroy() {

    }

    public void setOnReportListener(OnReportListener listener) {

    }

    public void setDialogType(int newType) {
    }

    public void setFollowStatusCallback(FollowStatusCallback callback) {

    }

    public void setDismissListener(DismissListener listener) {

    }

}
