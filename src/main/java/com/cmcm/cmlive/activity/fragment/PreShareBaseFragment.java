/*
 * Shows a row of share-channel icons inside the preparation fragment of the hosting UpLiveActivity
 * and handles a finished share. bindShareIcons builds the channel list in the order shareMgr
 * gives. It marks each channel enabled or not, restores the last saved choice and shows up to
 * three enabled icons. After that, iconClickListener toggles the selection through selectedIconId
 * and selectedIndex. Subclasses assign shareMgr before binding and react through onIconSelected,
 * while share results from the share module flow into onShareComplete.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.AppInstallUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.snsUtils.SnsBaseFragment;
import com.torrovex.tasksystem.TaskManager;
import com.torrovex.tasksystem.TaskRequestManager;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class PreShareBaseFragment extends SnsBaseFragment implements BaseShareModule.IShareResult {

    private static final String TAG = PreShareBaseFragment.class.getName();

    protected BaseShareModule.LiveShareData liveShareData;
    protected VideoDataInfo videoInfo;

    protected ImageView[] iconViews;
    /**
     * Position i in shareResList is bound to the view iconIds[i], and a selected index maps back
     * to its view id through this same array.
     */
    protected final int[] iconIds = new int[] {
            R.id.dlg_uplive_share_first_icon,
            R.id.dlg_uplive_share_second_icon,
            R.id.dlg_uplive_share_third_icon,
            R.id.dlg_uplive_share_fourth_icon,
            R.id.dlg_uplive_share_fifth_icon,
            R.id.dlg_uplive_share_sixth_icon,
            R.id.dlg_uplive_share_seventh_icon,
            R.id.dlg_uplive_share_eighth_icon,
            R.id.dlg_uplive_share_ninth_icon,
    };
    /**
     * Both are -1 when nothing is selected; selectedIndex is a position in shareResList and
     * selectedIconId is the matching view id.
     */
    protected int selectedIconId;
    protected int selectedIndex;
    protected LinkedList<ShareResData> shareResList;

    /**
     * Must be assigned before bindShareIcons, which reads the channel order and badge resources
     * from it.
     */
    public ShareMgr shareMgr = null;
    protected boolean shareDone = false;
    private UpLiveActivity upLiveActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by an UpLiveActivity; the reference is used for toasts,
        // saved config, task calls and removing the preparation fragment.
        upLiveActivity = (UpLiveActivity) getActivity();
        shareResList = new LinkedList<ShareResData>();
        liveShareData = new BaseShareModule.LiveShareData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The delegate is released before the manager that owns it.
        if (shareMgr != null) {
            if (shareMgr != null && shareMgr.shareDelegate != null) {
                shareMgr.shareDelegate.release();
            }
            shareMgr.release();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return 519;
    }

    protected void onIconSelected(int selectedIndex) {
    }

    protected View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Boolean stored by bindShareIcons, so only icons bound there can be
            // clicked; a disabled icon shows an error toast and leaves the current selection as it
            // was.
            boolean enabled = (Boolean) v.getTag();
            if (!enabled) {
                ToastUtils.showResId(upLiveActivity, R.string.share_error, Toast.LENGTH_SHORT);
                return;
            }
            int id = v.getId();
            // Clicking the already selected icon clears the selection, setting both fields to -1.
            if (selectedIconId == id) {
                setSelectedIcon(-1);
                selectedIconId = -1;
                selectedIndex = -1;
                return;
            }
            setSelectedIcon(id);
            selectedIconId = id;
            // Maps the clicked view id back to its slot, in the same order as iconIds.
            if (id == R.id.dlg_uplive_share_first_icon) {
                selectedIndex = 0;
            } else if (id == R.id.dlg_uplive_share_second_icon) {
                selectedIndex = 1;
            } else if (id == R.id.dlg_uplive_share_third_icon) {
                selectedIndex = 2;
            } else if (id == R.id.dlg_uplive_share_fourth_icon) {
                selectedIndex = 3;
            } else if (id == R.id.dlg_uplive_share_fifth_icon) {
                selectedIndex = 4;
            } else if (id == R.id.dlg_uplive_share_sixth_icon) {
                selectedIndex = 5;
            } else if (id == R.id.dlg_uplive_share_seventh_icon) {
                selectedIndex = 6;
            } else if (id == R.id.dlg_uplive_share_eighth_icon) {
                selectedIndex = 7;
            } else if (id == R.id.dlg_uplive_share_ninth_icon) {
                selectedIndex = 8;
            }
        }
    };

    protected final void bindShareIcons(View rootView){
        shareResList.clear();
        HashMap<Integer, ShareResData> map = new HashMap<Integer, ShareResData>();
        // Keys are channel codes. A channel with an empty package name needs no installed app, and
        // one entry carries a second package to check as a backup.
        map.put(100, new ShareResData(100, ""));
        map.put(106, new ShareResData(106, "com.instagram.android"));
        map.put(109, new ShareResData(109, "com.facebook.orca"));
        map.put(111, new ShareResData(111, "com.whatsapp"));
        map.put(108, new ShareResData(108, "kik.android"));
        map.put(107, new ShareResData(107, "com.skype.polaris", "com.skype.raider"));
        map.put(101, new ShareResData(101, ""));
        map.put(110, new ShareResData(110, "com.pinterest"));
        map.put(112, new ShareResData(112, ""));
        map.put(104, new ShareResData(104, "jp.naver.line.android"));

        // The list follows shareMgr's priority order; codes missing from the map are dropped, so
        // the list can be shorter than the priority array.
        int[] channelPriority = shareMgr.getPriorityChannels();
        for (int channel : channelPriority) {
            ShareResData shareData = map.get(channel);

            // This channel takes its enabled state from the delegate's availability check instead
            // of an installed-package check.
            if (channel == 112) {
                if (shareMgr != null && shareMgr.shareDelegate != null) {
                    shareData.enabled = shareMgr.shareDelegate.isAvailable(this);
                } else {
                    shareData.enabled = false;
                }
                shareResList.add(shareData);
            } else {
                if (shareData != null) {
                    // A channel is enabled when it needs no package or when either its main or its
                    // backup package is installed.
                    if (TextUtils.isEmpty(shareData.packageName) || AppInstallUtils.isInstalled(shareData.packageName)
                            || AppInstallUtils.isInstalled(shareData.backupPackageName)) {  // 判断是否安装了分享的APP
                        shareData.enabled = true;
                    } else {
                        shareData.enabled = false;
                    }
                    shareResList.add(shareData);
                }
            }
        }

        int size = shareResList.size();

        // Restores the last saved index, falling back to 0 when it is out of range; for example, a
        // saved 7 with five channels becomes 0, while -1 means no selection.
        selectedIndex = ServiceConfigManager.getInstance(upLiveActivity).getInt("last_share_type", -1);
        if (selectedIndex >= size) {
            selectedIndex = 0;
        }
        if (selectedIndex != -1) {
            selectedIconId = iconIds[selectedIndex];
        } else {
            selectedIconId = -1;
        }

        iconViews = new ImageView[size];
        int[] badgeTypes = shareMgr.getBadgeTypes();
        int count = 0;
        // At most three enabled icons are made visible, counted in list order, and the selected
        // one counts too. For example, with enabled flags T,F,T,T,T and selectedIndex 4, slots 0,
        // 2 and 3 fill the count, so the selection is cleared. Other icons keep the visibility the
        // layout gave them.
        for (int i = 0; i < size; i++) {
            ShareResData shareData = shareResList.get(i);
            iconViews[i] = (ImageView) rootView.findViewById(iconIds[i]);
            iconViews[i].setOnClickListener(iconClickListener);
            iconViews[i].setTag(Boolean.valueOf(shareData.enabled));
            if (shareData.enabled && selectedIndex == i) {
                if (count < 3) {
                    count++;
                    iconViews[i].setVisibility(View.VISIBLE);
                    iconViews[i].setImageResource(badgeTypes[i]);
                    iconViews[i].setSelected(true);
                } else {
                    selectedIndex = -1;
                    selectedIconId = -1;
                }
            } else if (!shareData.enabled && selectedIndex == i) {
                selectedIndex = -1;
                selectedIconId = -1;
                iconViews[i].setVisibility(View.GONE);
            } else {
                if (shareData.enabled && count < 3) {
                    count++;
                    iconViews[i].setVisibility(View.VISIBLE);
                    iconViews[i].setImageResource(badgeTypes[i]);
                    iconViews[i].setSelected(false);
                }
            }
        }
        // Subclasses receive the final selection, which is -1 if it was cleared above.
        onIconSelected(selectedIndex);
    }

    /**
     * Selects only the view whose id matches; passing -1 deselects every icon.
     */
    protected void setSelectedIcon(int id) {
        for (int i = 0; i < iconViews.length; i++) {
            if (iconViews[i].getId() == id) {
                iconViews[i].setSelected(true);
            } else {
                iconViews[i].setSelected(false);
            }
        }
    }

    /**
     * Describes one share channel: its code, the packages whose installation enables it, and the
     * enabled flag later stored as the icon's tag.
     */
    public static class ShareResData {
        public int shareType;
        public String packageName;
        public String backupPackageName;
        public boolean enabled;

        public ShareResData(int shareType, String packageName) {
            // The two-argument form passes an empty backup package name.
            this(shareType, packageName, "");
        }

        public ShareResData(int shareType, String packageName, String backupPackageName) {
            this.shareType = shareType;
            this.packageName = packageName;
            this.backupPackageName = backupPackageName;
        }
    }

    /**
     * A successful result always completes with switchActivity true, so the preparation fragment
     * is removed as well.
     */
    @Override
    public final void onShareResult(boolean success, int shareMode) {
        // copylink 不触发分享完成处理
        if (success && shareMode != 100) {
            onShareComplete(true, true);
        }
    }

    public final void onShareComplete(final boolean shareResult, boolean switchActivity) {

        if (shareResult) {
            TaskManager.getInstance();
            // The task is consumed for the current user id and keyed by the activity's hash code.
            if (TaskManager.isBroadcastEnabled(6)) {
                TaskRequestManager.getInstance().consumeTask(AccountManager.getInstance().getUserId(), "6", upLiveActivity.hashCode(), null);
            }

        }

        // The shared flag is only recorded and the preparation fragment only removed when the
        // share succeeded and a screen switch was requested; otherwise the screen stays.
        if (shareResult && switchActivity) {
            ServiceConfigManager.getInstance(upLiveActivity).saveBoolean("weather_shared", true);
            upLiveActivity.removePrepareFragment();
        }
    }

}
