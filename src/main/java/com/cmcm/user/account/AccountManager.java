/*
 * Process-wide holder of the current account, created eagerly as a singleton. Construction
 * restores the last logged-in account from ConfigManager, or else installs a copy of a generated
 * guest account with login type 100. setCurrentAccount is the single write path: it merges or
 * replaces the account, saves it or clears the saved keys for guests, and notifies listeners when
 * the user id, face or nickname changed. The single-field setters mutate the shared object and
 * route it back through setCurrentAccount, while the optional info is changed under the instance
 * lock.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.login.presenter.ILoginRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountManager {
    /**
     * Set here when the constructor restores a saved account; volatile so any thread sees the
     * latest value.
     */
    public static volatile long lastLoginTime;
    public static volatile long lastSyncTime;
    public static volatile long lastLogoutTime;
    private static final String TAG = "AccountManager";
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static AccountManager instance = new AccountManager();
    public AccountInfo currentAccount;
    /**
     * Copy-on-write, so notifyListeners can iterate while listeners are added or removed, even
     * from inside a callback.
     */
    private List<StatusChangeListener> listeners = new CopyOnWriteArrayList<StatusChangeListener>();
    /**
     * Template for the logged-out state; the constructor and resetAccount install copies of it.
     */
    private AccountInfo guestInfo;
    public int loginStatus;
    public int shareRewardStatus;
    public boolean changed;
    public boolean chestRainEnabled;
    /** The user closed the particle chest from the web page. */
    public boolean particleChestClosed;
    public AccountInfoOptional optionalInfo;

    private AccountManager() {
        this.loginStatus = 2;
        this.guestInfo = new AccountInfo();
        this.guestInfo.loginType.type = 100;
        this.guestInfo.nickname = "";
        // The guest id is "ab__", the current millis, "_" and the device id, so it differs per
        // device and per process start.
        this.guestInfo.userId = "ab__" + System.currentTimeMillis() + "_"
                + ApplicationDelegate.getCommonInfo().getDeviceId();
        this.guestInfo.face = "";
        ILoginRunner.LOGIN_TYPE lastLoginType = ILoginRunner.LOGIN_TYPE.parse(ConfigManager.getInstance()
                .getString("acc_login_type", ""));
        AccountInfo info = null;
        // The raw account JSON is read only when a saved login type parses, and a restored account
        // takes that login type.
        if (lastLoginType != null) {
            AccountInfo lastAccountInfo = AccountInfo.fromJsonData(
                    ConfigManager.getInstance().getString("acc_login_info_raw", ""), 1);
            if (lastAccountInfo != null) {
                info = lastAccountInfo;
                info.loginType = lastLoginType;
            }
        }
        this.currentAccount = info;
        // With nothing to restore, the account falls back to a guest copy and lastLoginTime is
        // left unchanged.
        if (this.currentAccount == null) {
            this.currentAccount = this.guestInfo.copy();
        } else {
            lastLoginTime = System.currentTimeMillis();
        }
        this.optionalInfo = new AccountInfoOptional();
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Chooses one of three cases by the incoming hasPendingFlag and rank. A flagged update with
     * nonzero rank is merged into the existing object. An unflagged one with nonzero rank,
     * replacing a flagged current account, takes over but inherits the old extra fields. Anything
     * else, null included, replaces outright. Rank is then zeroed, the result saved or cleared,
     * and listeners notified against the earlier snapshot.
     */
    public final synchronized void setCurrentAccount(AccountInfo accountInfo) {
        AccountInfo oldAccount = null;
        if (this.currentAccount != null) {
            // A copy is needed because the merge branch mutates the current object in place, and
            // compareAndNotify needs the values from before.
            oldAccount = this.currentAccount.copy();
        }
        if (accountInfo != null && accountInfo.hasPendingFlag && accountInfo.rank != 0) {
            AccountInfo currentAccountInfo = this.currentAccount;
            // With no current account the merge copies nothing and the account stays null.
            if (!(accountInfo == null || currentAccountInfo == null)) {
                currentAccountInfo.userId = accountInfo.userId;
                currentAccountInfo.nickname = accountInfo.nickname;
                currentAccountInfo.sex = accountInfo.sex;
                currentAccountInfo.followerCount = accountInfo.followerCount;
                currentAccountInfo.followingCount = accountInfo.followingCount;
                currentAccountInfo.replayCount = accountInfo.replayCount;
                currentAccountInfo.face = accountInfo.face;
                currentAccountInfo.bigFace = accountInfo.bigFace;
                currentAccountInfo.isVerified = accountInfo.isVerified;
                currentAccountInfo.verifiedInfo = accountInfo.verifiedInfo;
                currentAccountInfo.followNum = accountInfo.followNum;
                currentAccountInfo.accessToken = accountInfo.accessToken;
                currentAccountInfo.curExp = accountInfo.curExp;
                currentAccountInfo.isBindThird = accountInfo.isBindThird;
                currentAccountInfo.isVip = accountInfo.isVip;
                currentAccountInfo.anchorLevel = accountInfo.anchorLevel;
                currentAccountInfo.anchorLevelName = accountInfo.anchorLevelName;
                currentAccountInfo.wornBadge = accountInfo.wornBadge;
                copyExtraFields(currentAccountInfo, accountInfo);
            }
        } else if (accountInfo != null && !accountInfo.hasPendingFlag && this.currentAccount != null &&
                this.currentAccount.hasPendingFlag && accountInfo.rank != 0) {
            this.currentAccount = accountInfo;
            // copyExtraFields also carries hasPendingFlag, so here the new account comes out with
            // hasPendingFlag true.
            copyExtraFields(this.currentAccount, oldAccount);
        } else {
            this.currentAccount = accountInfo;
        }
        if (this.currentAccount != null) {
            // With rank at 0, a repeated call with the same object no longer meets the rank != 0
            // tests and takes the plain-replace branch.
            this.currentAccount.rank = 0;
        }
        // Guests (type 100) and null clear all four saved keys, so a restart restores nothing.
        // Real logins save the type, nickname, face and full JSON.
        if (this.currentAccount == null || this.currentAccount.loginType.type == 100) {
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_type", "");
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_head", "");
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_head_url", "");
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_info_raw", "");
        } else {
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_type", "" + this.currentAccount.loginType.type);
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_head", this.currentAccount.nickname);
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_head_url", this.currentAccount.face);
            ConfigManager.getInstance();
            ConfigManager.putString("acc_login_info_raw", this.currentAccount.toJsonString());
        }
        compareAndNotify(oldAccount, this.currentAccount);
    }

    /**
     * Copies only when both sides are non-null, and lists are shared by reference, not duplicated.
     */
    private static void copyExtraFields(AccountInfo dest, AccountInfo src) {
        if (src != null) {
            if (dest != null) {
                dest.posters = src.posters;
                dest.interests = src.interests;
                dest.workList = src.workList;
                dest.schoolList = src.schoolList;
                dest.showDistance = src.showDistance;
                dest.showInterest = src.showInterest;
                dest.showBirthday = src.showBirthday;
                dest.showSchool = src.showSchool;
                dest.showWork = src.showWork;
                dest.work = src.work;
                dest.school = src.school;
                dest.shortId = src.shortId;
                dest.age = src.age;
                dest.hasPendingFlag = src.hasPendingFlag;
                dest.city = src.city;
                dest.district = src.district;
                dest.latitude = src.latitude;
                dest.longitude = src.longitude;
                dest.showInvite = src.showInvite;
                dest.oldBri = src.oldBri;
                dest.tags = src.tags;
                dest.isShow = src.isShow;
                dest.deeplinkInvite = src.deeplinkInvite;
            }
        }
    }

    /**
     * Clearing the field first makes the snapshot inside setCurrentAccount null, so that call
     * clears the saved keys and notifies type 1. Exceptions are printed, and a fresh guest copy is
     * then set directly, without saving or a second notification.
     */
    public final synchronized void resetAccount() {
        this.currentAccount = null;
        try {
            this.setCurrentAccount(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.currentAccount = this.guestInfo.copy();
    }

    public final boolean isLoggedIn() {
        // Type 100 is the guest type given to guestInfo, and a null account also counts as logged
        // out.
        if (this.currentAccount == null || this.currentAccount.loginType.type == 100) {
            return false;
        }
        return true;
    }

    /**
     * Reads under the lock but returns the shared object, so a caller's changes to it are live
     * before any setCurrentAccount call.
     */
    public final AccountInfo getCurrentAccount() {
        AccountInfo accountInfo;
        synchronized (this) {
            accountInfo = this.currentAccount;
        }
        return accountInfo;
    }

    public final String getUserId() {
        // Falls back to the guest id when the current id is empty, and returns "" rather than
        // null.
        String userId = this.currentAccount == null ? null : this.currentAccount.userId;
        if (TextUtils.isEmpty(userId) && this.guestInfo != null) {
            userId = this.guestInfo.userId;
        }
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    /**
     * Like the single-field setters below, this edits the shared account and re-saves it through
     * setCurrentAccount; listeners hear only of id, face or nickname changes, which these setters
     * do not touch.
     */
    public final void setMessageCount(int count) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.msgNum = count;
        setCurrentAccount(accountInfo);
    }

    public final void setStatusFlag(int statusFlag) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.statusFlag = statusFlag;
        setCurrentAccount(accountInfo);
    }

    public final AccountInfoOptional getOptionalInfo() {
        AccountInfoOptional peekOptionalInfo;
        synchronized (this) {
            peekOptionalInfo = this.optionalInfo;
        }
        return peekOptionalInfo;
    }

    public final void setRechargeStatus(int rechargeStatus) {
        synchronized (this) {
            this.optionalInfo.rechargeStatus = rechargeStatus;
        }
        // A status of 0 also saves recharge_record as true in ServiceConfigManager.
        if (rechargeStatus == 0) {
            ServiceConfigManager.getInstance(ApplicationDelegate.getApplication()).saveBoolean("recharge_record",
                    true);
        }
    }

    public final void setOptionalTimestamp(long timeStamp) {
        synchronized (this) {
            this.optionalInfo.timestamp = timeStamp;
        }
    }

    public final void setBalance(double balance) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.currency = balance;
        setCurrentAccount(accountInfo);
    }

    public final void setScore(int score) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.curExp = score;
        setCurrentAccount(accountInfo);
    }

    public final void updateGold(int gold) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.gold = gold;
        setCurrentAccount(accountInfo);
    }

    /** Sets the star balance that star gifts are paid from. */
    public final void updateStar(int star) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.star = star;
        setCurrentAccount(accountInfo);
    }

    /** Raises the current account's exp by a reward. */
    public final void addExp(int exp) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.curExp += exp;
        setCurrentAccount(accountInfo);
    }

    /** Raises the coin (gold) balance by a reward. */
    public final void addCoins(int coins) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.gold += coins;
        setCurrentAccount(accountInfo);
    }

    /** Raises the diamond balance (currency) by a reward. */
    public final void addDiamonds(double diamonds) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.currency += diamonds;
        setCurrentAccount(accountInfo);
    }

    /** The query H5 pages take for the current user: its uid and the common area and language. */
    public final String getH5UrlSuffix() {
        // For user "42" this gives "?uid=42&" followed by UserUtils.getCommonParams().
        return "?uid=" + getUserId() + "&" + com.cmcm.util.UserUtils.getCommonParams();
    }

    public final void setBagTipCount(int count) {
        synchronized (this) {
            this.optionalInfo.count = count;
        }
    }

    public final void setAdState(int adState) {
        AccountInfo accountInfo = getCurrentAccount();
        accountInfo.anchorLevel = adState;
        setCurrentAccount(accountInfo);
    }

    public static void init() {
    }

    /**
     * Called after a user's info was parsed from the server; records when the account was last
     * synced.
     */
    public static void onUserInfoParsed() {
        lastSyncTime = System.currentTimeMillis();
    }

    private void compareAndNotify(AccountInfo oldAccount, AccountInfo newAccount) {
        // A missing old or new account counts as an identity change, type 1.
        if (oldAccount == null || newAccount == null) {
            notifyListeners(1);
            return;
        }
        // Only the first difference is reported, in the order id (1), face (2), nickname (3): the
        // same id with a new face and a new nickname sends only 2.
        if (!oldAccount.userId.equals(newAccount.userId)) {
            notifyListeners(1);
        } else if (!oldAccount.face.equals(newAccount.face)) {
            notifyListeners(2);
        } else if (!TextUtils.equals(oldAccount.nickname, newAccount.nickname)) {
            notifyListeners(3);
        }
    }

    private void notifyListeners(int type) {
        if (this.listeners != null) {
            for (StatusChangeListener listener : this.listeners) {
                listener.onStatusChanged(type);
            }
        }
    }

    /**
     * Null is ignored and duplicates are not checked, so a listener added twice fires twice per
     * change.
     */
    public final void addStatusListener(StatusChangeListener listener) {
        if (listener != null) {
            if (this.listeners == null) {
                this.listeners = new ArrayList();
            }
            this.listeners.add(listener);
        }
    }

    public final void removeStatusListener(StatusChangeListener listener) {
        if (listener != null && this.listeners != null) {
            // List.remove drops one occurrence, so a listener added twice stays registered once.
            this.listeners.remove(listener);
        }
    }

    public interface StatusChangeListener {
        void onStatusChanged(int type);
    }

    public class GENDER_DEFINE {
    }
}
