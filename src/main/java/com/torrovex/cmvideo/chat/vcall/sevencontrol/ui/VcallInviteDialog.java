/*
 * Shows a bottom-anchored dialog whose pager holds three pages (recent, fans, social) for choosing
 * users. The recent and fans pages share one selectedUsers list through their OnSelectCallBack
 * handlers. Each handler also calls markInvited on the other page, keeps the finish button's count
 * and clickability in step, and records uids in VcallInviteManager.selectedFans or selectedUids. A
 * cursor view slides under the tab titles as pages change, and the finish button passes the
 * selection and the last reported count to OnDialogCallBack before hiding the dialog.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.view.adapter.InviteFraListAdapter;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.VcallInviteManager;

import java.util.ArrayList;
import java.util.List;

public class VcallInviteDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances: it rises in onCreate and falls in onDestroy,
     * counting dialogs created and not yet destroyed.
     */
    public static int openCount = 0;
    VcallInviteRecentFra recentFragment;
    VcallInviteFansFra fansFragment;
    private VcallInviteSocialFra socialFragment;
    private InviteFraListAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager pager;
    private View titleLayout;
    private View recentTab, fansTab, socialTab;
    View cursorView;
    TextView recentText;
    private TextView fansText, socialText;
    private View finishLayout;
    TextView finishText;

    private int inviteType;
    private OnDialogCallBack callback;
    private boolean fromLive;
    private Context context;
    VideoDataInfo videoInfo;
    private View rootView;

    /**
     * Users chosen on the recent and fans pages; contains and remove match by uid through
     * User.equals, so a uid is held at most once.
     */
    List<VcallInviteAdapter.User> selectedUsers = new ArrayList<>();

    /**
     * Fields are set directly rather than through arguments, so onCreateView depends on this
     * factory having run: videoInfo and callback are otherwise null. fromLive is always true here.
     */
    public static VcallInviteDialog newInstance(Context context, VideoDataInfo videoInfo, int inviteType, OnDialogCallBack callback) {
        VcallInviteDialog inviteDialog = new VcallInviteDialog();
        inviteDialog.context = context;
        inviteDialog.videoInfo = videoInfo;
        inviteDialog.fromLive = true;
        inviteDialog.inviteType = inviteType;
        inviteDialog.callback = callback;
        return inviteDialog;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.recordShareDialog);
        openCount++;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);

        rootView = inflater.inflate(R.layout.dialog_vcall_invite, container, false);

        // Clearing first makes a repeated onCreateView rebuild the three pages instead of adding
        // to the old ones.
        fragments.clear();
        // Selections on the recent page call markInvited on the fans page and are recorded in
        // VcallInviteManager.selectedFans.
        recentFragment = VcallInviteRecentFra.newInstance(videoInfo.vid, new VcallInviteDialog.OnSelectCallBack() {
            @Override
            public void onUserSelected(VcallInviteAdapter.User user) {
                if (!selectedUsers.contains(user)) {
                    selectedUsers.add(user);
                    fansFragment.markInvited(user.uid);
                }
                // The finish button turns active and shows a count only while at least one user is
                // selected; e.g. two selections give the invite_next text followed by (2).
                finishText.setBackgroundResource(selectedUsers.size() > 0 ? R.drawable.bg_unfollow_guide_new : R.drawable.bg_follow_guide_new);
                finishText.setClickable(selectedUsers.size() > 0);

                if (selectedUsers.size() > 0) {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next) + "(" + selectedUsers.size() + ")");
                } else {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next));
                }

                VcallInviteManager.selectedFans.add(user.uid);
            }

            @Override
            public void onUserDeselected(VcallInviteAdapter.User user) {
                if (selectedUsers.contains(user)) {
                    selectedUsers.remove(user);
                    fansFragment.markInvited(user.uid);
                }
                finishText.setBackgroundResource(selectedUsers.size() > 0 ? R.drawable.bg_unfollow_guide_new : R.drawable.bg_follow_guide_new);
                finishText.setClickable(selectedUsers.size() > 0);
                if (selectedUsers.size() > 0) {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next) + "(" + selectedUsers.size() + ")");
                } else {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next));
                }

                // The uid is dropped from selectedFans if it is there, otherwise from
                // selectedUids, which clears whichever set the selection was recorded in.
                if (VcallInviteManager.selectedFans.contains(user.uid)) {
                    VcallInviteManager.selectedFans.remove(user.uid);
                } else {
                    VcallInviteManager.selectedUids.remove(user.uid);
                }
            }

            @Override
            public void onCountChanged(int count) {
                // The page's reported count is kept apart from selectedUsers and is the value
                // later passed to onInviteFinished.
                selectCount = count;
            }
        });

        // Mirrors the recent handlers, except that a fans-page selection calls markInvited on the
        // recent page and goes into VcallInviteManager.selectedUids.
        fansFragment = VcallInviteFansFra.newInstance(videoInfo.vid, new VcallInviteDialog.OnSelectCallBack() {
            @Override
            public void onUserSelected(VcallInviteAdapter.User user) {

                if (!selectedUsers.contains(user)) {
                    selectedUsers.add(user);
                    recentFragment.markInvited(user.uid);
                }
                finishText.setBackgroundResource(selectedUsers.size() > 0 ? R.drawable.bg_unfollow_guide_new : R.drawable.bg_follow_guide_new);
                finishText.setClickable(selectedUsers.size() > 0);

                if (selectedUsers.size() > 0) {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next) + "(" + selectedUsers.size() + ")");
                } else {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next));
                }

                VcallInviteManager.selectedUids.add(user.uid);
            }

            @Override
            public void onUserDeselected(VcallInviteAdapter.User user) {
                if (selectedUsers.contains(user)) {
                    selectedUsers.remove(user);
                    recentFragment.markInvited(user.uid);
                }
                finishText.setBackgroundResource(selectedUsers.size() > 0 ? R.drawable.bg_unfollow_guide_new : R.drawable.bg_follow_guide_new);
                finishText.setClickable(selectedUsers.size() > 0);
                if (selectedUsers.size() > 0) {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next) + "(" + selectedUsers.size() + ")");
                } else {
                    finishText.setText(ApplicationDelegate.getContext().getString(R.string.invite_next));
                }
                if (VcallInviteManager.selectedFans.contains(user.uid)) {
                    VcallInviteManager.selectedFans.remove(user.uid);
                } else {
                    VcallInviteManager.selectedUids.remove(user.uid);
                }

            }

            @Override
            public void onCountChanged(int count) {
                selectCount = count;
            }
        });

        // The social page gets no select callback, so it adds nothing to selectedUsers.
        socialFragment = VcallInviteSocialFra.newInstance(videoInfo, inviteType, fromLive);

        fragments.add(recentFragment);
        fragments.add(fansFragment);
        fragments.add(socialFragment);
        // The order of fragments fixes the page indices used elsewhere: 0 recent, 1 fans, 2
        // social.
        pagerAdapter = new InviteFraListAdapter(getChildFragmentManager(), fragments);

        Window window = getDialog().getWindow();
        // With a transparent background and no decor padding, the layout fills the window, which
        // sits at the bottom at full width and 384 dp tall.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = DimenUtils.dpToPx(384);
        window.setAttributes(lp);
        // These calls come after the setCanceledOnTouchOutside(false) above, so the dialog ends up
        // closing on back press and on outside touches.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        pager = (ViewPager) rootView.findViewById(R.id.viewpager_content);
        titleLayout = rootView.findViewById(R.id.layout_title);

        recentTab = rootView.findViewById(R.id.layout_recent);
        recentTab.setOnClickListener(this);
        fansTab = rootView.findViewById(R.id.layout_fans);
        fansTab.setOnClickListener(this);
        socialTab = rootView.findViewById(R.id.layout_social);
        socialTab.setOnClickListener(this);
        cursorView = rootView.findViewById(R.id.cursor_switch);

        recentText = (TextView) rootView.findViewById(R.id.txt_recent);
        fansText = (TextView) rootView.findViewById(R.id.txt_fans);
        socialText = (TextView) rootView.findViewById(R.id.txt_social);
        finishText = (TextView) rootView.findViewById(R.id.txt_finish);
        finishText.setOnClickListener(this);
        finishLayout = rootView.findViewById(R.id.layout_finish);
        // The finish button starts inactive until the first selection.
        finishText.setClickable(false);
        finishText.setBackgroundResource(R.drawable.bg_follow_guide_new);

        // position the cursor under the current tab once the title is laid out
        titleLayout.post(new Runnable() {
            @Override
            public void run() {
                // Each of the three tabs is taken as a third of the screen width.
                tabWidth = DimenUtils.getScreenWidth() / 3;

                // The cursor starts under the center of the recent title, 12 dp to the left, and
                // moves one tabWidth per page; e.g. with 1080 px at 3x and the title spanning 60
                // to 300, offset is 180 - 36 = 144, and page 1 gives 144 + 360 = 504.
                int offset = (recentText.getLeft() + recentText.getRight()) / 2 - DimenUtils.dpToPx(12);
                cursorView.setTranslationX(offset + currentPage * tabWidth);
            }
        });

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The cursor slides from its current position by the page difference times
                // tabWidth over 200 ms; going from page 2 to 0 with tabWidth 360 moves it 720 px
                // left.
                previousPage = currentPage;
                currentPage = i;
                if (previousPage != currentPage) {
                    cursorAnimator = ObjectAnimator.ofFloat(
                            cursorView, View.TRANSLATION_X, cursorView.getTranslationX(), cursorView.getTranslationX() + (currentPage - previousPage) * tabWidth);
                    cursorAnimator.setDuration(200);
                    cursorAnimator.start();
                }
                updateTabColors();

                // Pages 0 to 2 are reported as 2 to 4, while the finish button reports 5.
                InviteVcallReport.reportVideoInvite(videoInfo, i + 2, 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Opens on the fans page; currentPage already starts at 1, so the posted cursor placement
        // and the tab colors match it.
        pager.setCurrentItem(1);
        updateTabColors();
        return rootView;
    }

    int selectCount;
    /**
     * Page state shared by the pager listener, the posted cursor runnable and updateTabColors;
     * both pages start at 1 to match setCurrentItem(1), and tabWidth stays 0 until the runnable
     * runs.
     */
    int currentPage = 1;
    int previousPage = 1;
    int tabWidth = 0;
    ObjectAnimator cursorAnimator;

    /**
     * Hides the finish bar on the social page and gives the current tab's title the
     * gender_selected color, the other two color_order_signed.
     */
    final void updateTabColors() {

        finishLayout.setVisibility(currentPage == 2 ? View.GONE : View.VISIBLE);

        if (currentPage == 0) {
            recentText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.gender_selected));
            fansText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
            socialText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
        } else if (currentPage == 1) {
            recentText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
            fansText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.gender_selected));
            socialText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
        } else {
            recentText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
            fansText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.color_order_signed));
            socialText.setTextColor(ApplicationDelegate.getContext().getResources().getColor(R.color.gender_selected));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_recent) {
            // Tab taps are ignored while the cursor animates, since a new animation would start
            // from a mid-slide translation.
            if (cursorAnimator != null && cursorAnimator.isRunning())
                return;
            pager.setCurrentItem(0);
        } else if (id == R.id.layout_fans) {
            if (cursorAnimator != null && cursorAnimator.isRunning())
                return;
            pager.setCurrentItem(1);
        } else if (id == R.id.layout_social) {
            if (cursorAnimator != null && cursorAnimator.isRunning())
                return;
            pager.setCurrentItem(2);
        } else if (id == R.id.txt_finish) {
            // Passes the selectedUsers field itself along with the last count from onCountChanged.
            callback.onInviteFinished(selectedUsers, selectCount);

            InviteVcallReport.reportVideoInvite(videoInfo, 5, 1);
            // hide() only hides the window and does not dismiss it, so onDismiss and
            // callback.onDismissed do not run here.
            getDialog().hide();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback is told before the fragment's own dismiss handling; it must have been set
        // by newInstance.
        callback.onDismissed();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        openCount--;
    }

    public interface OnDialogCallBack {
        void onInviteFinished(List<VcallInviteAdapter.User> users, int count);

        void onDismissed();
    }

    /**
     * Implemented by the dialog for the recent and fans pages, which report selections,
     * deselections and counts through it.
     */
    public interface OnSelectCallBack {
        void onUserSelected(VcallInviteAdapter.User user);

        void onUserDeselected(VcallInviteAdapter.User user);

        void onCountChanged(int count);
    }

}
