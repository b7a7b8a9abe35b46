/*
 * Drives the two-step invite UI for a video call: a list dialog for picking users, then an editor
 * dialog for the message, after which the invite is sent through CalvaTraClient. The int state
 * records where the flow is (0 idle, 1 list shown, 2 editor open, 3 editor cancelled), and every
 * callback and public method checks and moves it. The three uid sets are static, so all managers
 * share them until reset clears them. Reports go to InviteVcallReport when the list opens, when
 * the editor opens and when the invite is sent.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.invite;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.CalvaTraClient;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.VcallInviteAdapter;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.VcallInviteDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.ui.VcallInviteEditDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VcallInviteManager {
    /**
     * Private and static; filled only through addInvited and emptied by reset.
     */
    private static Set<String> invitedUids = new HashSet<>();
    /**
     * The sizes of this set and selectedFans are reported as persons2 and persons1 when the editor
     * opens and when the invite is sent.
     */
    public static Set<String> selectedUids = new HashSet<>();
    public static Set<String> selectedFans = new HashSet<>();
    public int inviteType;
    public int count;
    private boolean showPending;
    private Context context;
    private FragmentManager fragmentManager;
    public VideoDataInfo videoInfo;
    VcallInviteDialog inviteDialog;
    private VcallInviteEditDialog editDialog; // 邀请信息界面
    private int position;
    int state = 0; //0:默认状态 1:邀请好友列表页面 2:打开编辑框以后 3:关闭编辑框以后

    /**
     * The users given to the last editor; reused when state 3 reopens the editor and sent by
     * onInvited.
     */
    private List<VcallInviteAdapter.User> selectedUsers = new ArrayList<>();

    public VcallInviteManager(Context context , VideoDataInfo videoDataInfo, FragmentManager fragmentManager) {
        this.context = context;
        this.videoInfo = videoDataInfo;
        this.fragmentManager = fragmentManager;
    }

    public final void showInviteDialog() {
        // After a cancel the list is not rebuilt: the editor reopens with the saved users and tab.
        if (state == 3){ // 已经关闭过邀请信息编辑界面
            showEditDialog(selectedUsers, position);
        } else {
            inviteDialog = VcallInviteDialog.newInstance(context, videoInfo, inviteType, new VcallInviteDialog.OnDialogCallBack() {
                @Override
                public void onInviteFinished(List<VcallInviteAdapter.User> users, int tab) {
                    // Saved so a later reopen from state 3 shows the same tab.
                    position = tab;
                    showEditDialog(users, tab);
                }

                @Override
                public void onDismissed() {
                    state = 0;
                }
            });
            inviteDialog.show(fragmentManager, "VcallInviteDialog");
            state = 1;
        }
        // Reported on both branches, with pagetype 1 and action 1.
        InviteVcallReport.reportVideoInvite(videoInfo, 1, 1);
    }

    private void showEditDialog(final List<VcallInviteAdapter.User> users, int tab) {
        // A call while the editor is visible does nothing and leaves state unchanged.
        if (editDialog != null && editDialog.isVisible()) {
            return;
        }
        state = 2;
        // Reported with action 0 and an empty message, so letters_type comes out as 2.
        InviteVcallReport.reportVideoInviteMessage(videoInfo, selectedFans.size(),selectedUids.size(),0, "");
        selectedUsers = users;
        editDialog = VcallInviteEditDialog.newInstance(videoInfo.vid, context, users, tab, new VcallInviteEditDialog.OnDialogCallBack() {
            @Override
            public void onClose() {
                // Only in state 2 does closing bring the list back and return to state 1; after
                // onCancel has set state 3 the list is left alone.
                if (inviteDialog != null && inviteDialog.getDialog() != null && state ==2) {
                    inviteDialog.getDialog().show();
                    state = 1;
                }
            }

            @Override
            public void onCancel() {
                // State 3 makes the next showInviteDialog reopen this editor and lets hideDialogs
                // dismiss the list.
                state = 3;
            }

            @Override
            public void onInvited(String msg) {
                if (inviteDialog != null && inviteDialog.getFragmentManager() != null) {
                    inviteDialog.dismiss();
                    inviteDialog = null;
                }
                InviteVcallReport.reportVideoInviteMessage(videoInfo, selectedFans.size(),selectedUids.size(), 1, msg);
                // selectedUsers is the list handed to this editor, so the users sent are the ones
                // that were edited.
                CalvaTraClient.getInstance().liveInterface.sendVcallInvite(selectedUsers, msg);
                state = 0;
            }
        });
        editDialog.show(fragmentManager,"VcallInviteEditDialog");
    }

    public final void dismissDialog(boolean keep) {
        // Acts only in state 1 with a visible list; with keep true nothing changes.
        if (state == 1 && inviteDialog != null && inviteDialog.isVisible()) {
            if (!keep) {
                inviteDialog.dismiss();
                inviteDialog = null;
                state = 0;
            }
        }
    }

    /**
     * Shows again the list window that hideDialogs hid in state 2; while the room is paused
     * (state saved) this waits for onResume.
     */
    public final void showInvite(boolean paused) {
        if (paused) {
            showPending = true;
            return;
        }
        showPending = false;
        // Restores the window only in state 2, where hideDialogs hid it instead of dismissing it.
        if (editDialog != null && inviteDialog != null && inviteDialog.getDialog() != null && state == 2) {
            inviteDialog.getDialog().show();
        }
    }

    public final void onResume() {
        if (showPending) {
            showInvite(false);
        }
    }

    public final void hideDialogs() {
        // In state 3 the list is dismissed and the flow returns to 0; in state 2 its window is
        // only hidden so showInvite can bring it back.
        if (editDialog!=null && inviteDialog != null && state == 3) {
            inviteDialog.dismiss();
            inviteDialog = null;
            state = 0;
        } else if (editDialog!=null && inviteDialog != null && state == 2) {
            inviteDialog.getDialog().hide();
        }
    }

    public final void reset(boolean keep) {
        // The sets are cleared whatever keep is; dialogs are dismissed only when keep is false and
        // they are still attached, and state is not touched.
        invitedUids.clear();
        selectedUids.clear();
        selectedFans.clear();
        if (inviteDialog != null && !keep && inviteDialog.isAdded() && inviteDialog.getFragmentManager() != null) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }
        if (editDialog != null && !keep && editDialog.isAdded() && editDialog.getFragmentManager() != null) {
            editDialog.dismiss();
            editDialog = null;
        }
    }

    public static boolean isInvited(String uid) {
        return invitedUids.contains(uid);
    }

    public static void addInvited(String uid) {
        invitedUids.add(uid);
    }
}
