/*
 * Shows the live-notification settings screen: a titled page that hosts NotificationFollowFra and
 * keeps a per-account, comma-separated blacklist in SharedPreferences in step with the followed
 * count the fragment reports. onCreate must run before any count arrives, because it opens the
 * account's preference store and wires followCallback into the fragment before adding it. Each
 * reported count is handled on the main thread. There the stored entries are compared with the
 * count to decide whether to call updateNotifySetting, and the list is rewritten with or without
 * the "-1" marker entry. updateNotifySetting maps its flag onto NotifiManagerUtils calls for
 * message type 6 and ignores their results.
 */
package com.cmcm.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.crash.SharePreferenceUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.PushTipManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LivingNotificationSettingAct extends BaseActivity {
    /** Set by the follow list it hosts, so the page can reach the list's all-notifications switch. */
    public AllPushCallBack allPushCallBack;

    public interface AllPushCallBack {
    }

    private ActCustomTitleLayout titleLayout;
    private NotificationFollowFra followFragment;
    private SharedPreferencesStore prefsStore;

    /**
     * Opens the screen from any context; a null context is ignored instead of throwing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = BaseActivity.createIntentWithPageFrom(context, LivingNotificationSettingAct.class, (byte) 0);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification_setting_living);
        this.titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        this.titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.notification_setting_title_living));
        this.titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public final void onComponentClick(byte byId) {
                // 2 is the title bar's back button
                if (byId == 2) {
                    LivingNotificationSettingAct.this.onBackPressed();
                }
            }
        });
        // The store name appends the current user id, so each account keeps its own blacklist; the
        // callback below reads and writes through this field, so it must be set before the
        // fragment is added.
        this.prefsStore = SharedPreferencesStore.getInstance(this, "notifi_mamager_sp_name" + AccountManager.getInstance().getUserId());
        this.followFragment = new NotificationFollowFra();
        // Hooked up before the transaction is committed, so the fragment already has its callback
        // when it starts running.
        this.followFragment.followPushCallBack = this.followCallback;
        // commitAllowingStateLoss does not throw if the activity's state was already saved; the
        // fragment fills R.id.content_layout and is tagged with this class's name.
        getSupportFragmentManager().beginTransaction().add(R.id.content_layout, this.followFragment, "LivingNotificationSettingAct").commitAllowingStateLoss();
        PushTipManager.reportSrEvent(3, 1, 999, 999, 999, 999, 999, 999);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // Reads the stored comma-separated blacklist entries
    private List<String> onClose() {
        // String.split drops trailing empty strings, so a stored "a,b," yields [a, b]; an empty
        // stored value yields one empty string, which the check below turns into an empty list.
        String[] items = this.prefsStore.getString("notifi_blacklist", "").split(",");
        List<String> blacklist = new ArrayList();
        blacklist.clear();
        if (items != null && items.length > 0 && !TextUtils.isEmpty(items[0])) {
            for (String item : items) {
                blacklist.add(item);
            }
        }
        return blacklist;
    }

    /**
     * Receives the follow count and reconciles the blacklist with it. Example: count 3 with stored
     * "a,b,-1," gives [a, b] after dropping "-1"; since 2 < 3 and 2 + 1 == 3,
     * updateNotifySetting(false) runs and "a,b," is stored. Stored "a,b,c," with count 3 gives 3
     * >= 3, so updateNotifySetting(true) runs and "-1" is added to the stored list.
     */
    private NotificationFollowFra.FollowPushCallBack followCallback = new NotificationFollowFra.FollowPushCallBack() {
        @Override
        public final void onCountChanged(final int followCount) {
            // Posted to the main thread, so the preference reads and writes run there whichever
            // thread reports the count.
            MainThreadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    List<String> blacklist = LivingNotificationSettingAct.this.onClose();
                    // The "-1" marker is not a blacklist entry, so it is removed before the size
                    // is compared with the count.
                    blacklist.remove("-1");
                    HashSet set;
                    Iterator it;
                    StringBuilder newBlacklist;
                    SharedPreferences.Editor editor;
                    // blacklist is not changed after this point, so exactly one of this branch and
                    // the >= branch below runs.
                    if (blacklist.size() < followCount) {
                        // The remote setting changes only when the list is exactly one short of
                        // the count; when it is further short, the list is still rewritten but no
                        // call is made.
                        if (blacklist.size() + 1 == followCount) {
                            updateNotifySetting(Boolean.valueOf(false));
                        }
                        // Re-reads the store into a HashSet, which collapses duplicates; the
                        // stored order then follows the set's iteration order, not the original
                        // order.
                        set = new HashSet(LivingNotificationSettingAct.this.onClose());
                        set.remove("-1");
                        newBlacklist = new StringBuilder();
                        if (set.size() > 0) {
                            synchronized (set) {
                                it = set.iterator();
                                while (it.hasNext()) {
                                    String str = (String) it.next();
                                    // Each entry is written with a trailing comma, which the
                                    // reader's split accepts; an empty set stores the empty
                                    // string.
                                    newBlacklist.append(str + ",");
                                }
                            }
                        }
                        editor = LivingNotificationSettingAct.this.prefsStore.preferences.edit();
                        editor.putString("notifi_blacklist", newBlacklist.toString());
                        SharePreferenceUtil.applyOrCommit(editor);
                    }
                    // Also reached with count 0 and an empty list, which stores just "-1,".
                    if (blacklist.size() >= followCount) {
                        updateNotifySetting(Boolean.valueOf(true));
                        set = new HashSet(LivingNotificationSettingAct.this.onClose());
                        set.add("-1");
                        newBlacklist = new StringBuilder();
                        if (set.size() > 0) {
                            synchronized (set) {
                                it = set.iterator();
                                while (it.hasNext()) {
                                    String str = (String) it.next();
                                    newBlacklist.append(str + ",");
                                }
                            }
                        }
                        editor = LivingNotificationSettingAct.this.prefsStore.preferences.edit();
                        editor.putString("notifi_blacklist", newBlacklist.toString());
                        SharePreferenceUtil.applyOrCommit(editor);
                    }
                }
            });
        }
    };

    /**
     * true calls setUserMessageOff and false calls setUserMessageOn, both for type 6 of the
     * current user; the callbacks discard errCode and result, so failures are not surfaced here.
     */
    public final void updateNotifySetting(Boolean on) {
        if (on.booleanValue()) {
            NotifiManagerUtils.setUserMessageOff(AccountManager.getInstance().getUserId(), 6, "", 0, 0, new AsyncActionCallback() {
                @Override
                public final void onResult(int errCode, Object result) {
                }
            });
            return;
        }
        NotifiManagerUtils.setUserMessageOn(AccountManager.getInstance().getUserId(), 6, "", new AsyncActionCallback() {
            @Override
            public final void onResult(int errCode, Object result) {
            }
        });
    }
}
