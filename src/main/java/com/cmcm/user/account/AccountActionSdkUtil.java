/*
 * Static helpers that send account-related HTTP requests through HttpManager and derive account
 * data. Anchor-info queries all end in QueryAnchorInfoMessage. syncCurrentAccount and
 * updateAccountStats use that query to fetch the current user's server copy and swap it into
 * AccountManager only when the user id still matches, keeping the local login type and validity.
 * The remaining helpers build the game-list page URL and pick a likely login email from the
 * device's accounts.
 */
package com.cmcm.user.account;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.BackgroundThread;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.util.CloudConfigDefine;

public class AccountActionSdkUtil {
    /**
     * Wraps the follow data and callback in a FollowRequest and sends it, so the outcome reaches
     * the caller only through cb.
     */
    public static void sendFollowCommon(FollowCommonManager.FollowCommon followCommon, AsyncActionCallback cb) {
        FollowRequest request = new FollowRequest(followCommon, cb);
        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * Does nothing, and never calls cb, when no user is logged in. Otherwise cb gets the query's
     * result code but a null object, so callers read the refreshed account from AccountManager.
     */
    public static void syncCurrentAccount(final AsyncActionCallback cb, String tag) {
        if (AccountManager.getInstance().isLoggedIn()) {
            queryAnchorInfoById(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object obj) {
                    if (result == 1) {
                        final AccountInfo info = (AccountInfo) obj;
                        // The reply can arrive after the account has changed, so it is applied
                        // only when it belongs to the current user id.
                        if (AccountManager.getInstance().getUserId().equals(info.userId)) {
                            info.loginType.type = AccountManager.getInstance().getCurrentAccount().loginType.type;
                            info.loginType.valid
                                    = AccountManager.getInstance().getCurrentAccount().loginType.valid;
                            AccountManager.getInstance().setCurrentAccount(info);
                        }
                    }
                    if (cb != null) {
                        cb.onResult(result, null);
                    }
                }
            }, tag);
        }
    }

    public static void queryAnchorInfo(String bizUserId, String fbId, AsyncActionCallback cb, String tag) {
        sendAnchorInfoQuery(bizUserId, fbId, cb, tag);
    }

    /**
     * Sends the query with setReportAvailableStat(false) and the caller's tag; queryAnchorInfo and
     * queryAnchorInfoById both end here.
     */
    public static void sendAnchorInfoQuery(String bizUserId, String fbId, AsyncActionCallback cb, String tag) {
        QueryAnchorInfoMessage msg = new QueryAnchorInfoMessage(bizUserId, fbId, cb);
        msg.setReportAvailableStat(false);
        msg.setTag(tag);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * query anchor info
     */
    public static void queryAnchorInfoExtra(String bizUserId, String fbId, String type, AsyncActionCallback cb) {
        // Like sendAnchorInfoQuery, but it also passes the extra type and uses a null tag.
        QueryAnchorInfoMessage msg =
                new QueryAnchorInfoMessage(bizUserId, fbId, type, cb);
        msg.setReportAvailableStat(false);
        msg.setTag(null);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * Uses the cloud-configured game-rank URL, falling back to the portal default when it is
     * empty, then appends area and user id unencoded: area "US" and user "42" give base +
     * "?area=US&userId=42".
     */
    public static String getGameListUrl(String area) {
        String url = CloudConfigDefine.getGameRankListKey();
        if (TextUtils.isEmpty(url)) {
            url = ServerAddressUtils.getPortalBaseUrl() + "/activity/2017/gamelist/index.html";
        }
        url = url + ("?area=" + area) + ("&userId=" + AccountManager.getInstance().getUserId());

        return url;
    }

    /**
     * 更新账号的统计数据
     * score is the new level, kept in createTime like everywhere else.
     */
    public static void updateAccountStats(final int score, final long exp, long startExp,
                                          long nextExp, String levelRight, final String tag) {
        // The update runs only when an account exists and its createTime is below score. A stored
        // 5 with score 6 updates; a score of 5 or lower changes nothing and sends no report or
        // query.
        final AccountInfo info = AccountManager.getInstance().getCurrentAccount();
        if (info != null && info.createTime < score) {
            // The fields are written straight into the shared account object without
            // setCurrentAccount, so nothing is persisted or announced to listeners unless the
            // server reply later replaces the account.
            info.createTime = score;
            info.curExp = exp;
            info.levelStartExp = startExp;
            info.nextExp = nextExp;

            info.levelRight = levelRight;
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    AccountReportUtil.reportLoginLevel(info);
                }
            });

            queryAnchorInfoById(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object obj) {
                    // On success the server copy replaces the current account, keeping the local
                    // login type and validity, if it is still the same user.
                    if (result == 1) {
                        AccountInfo info = (AccountInfo) obj;
                        AccountInfo current = AccountManager.getInstance().getCurrentAccount();
                        if (current != null && TextUtils.equals(current.userId, info.userId)) {
                            info.loginType.type = current.loginType.type;
                            info.loginType.valid = current.loginType.valid;
                            AccountManager.getInstance().setCurrentAccount(info);
                        }
                    }
                }
            }, tag);
        }
    }

    /**
     * Collects the names of the device accounts and returns the best valid email, lowercased:
     * first gmail.com, else first hotmail.com, else first yahoo.com, else the last other valid
     * one, or "" when none qualifies.
     */
    public static String getLoginEmail(Context context) {
        Account[] accounts = getDeviceAccounts(context);
        String email = "";
        String[] possibleEmails = null;
        if (accounts != null) {
            possibleEmails = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                possibleEmails[i] = accounts[i].name;
            }
        }

        String emailSearch = "";
        String emailHotmail = "";
        String emailYahoo = "";
        String emailOther = "";
        if (possibleEmails != null) {
            for (String em : possibleEmails) {
                if (TextUtils.isEmpty(em)) {
                    continue;
                }
                if (isValidEmail(em)) {
                    em = em.toLowerCase();
                    if (TextUtils.isEmpty(emailSearch) && -1 != em.lastIndexOf("@gmail.com")) {
                        emailSearch = em;
                    } else if (TextUtils.isEmpty(emailHotmail) && -1 != em.lastIndexOf("@hotmail.com")) {
                        emailHotmail = em;
                    } else if (TextUtils.isEmpty(emailYahoo) && -1 != em.lastIndexOf("@yahoo.com")) {
                        emailYahoo = em;
                    } else {
                        emailOther = em;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(emailSearch)) {
            email = emailSearch;
        } else if (!TextUtils.isEmpty(emailHotmail)) {
            email = emailHotmail;
        } else if (!TextUtils.isEmpty(emailYahoo)) {
            email = emailYahoo;
        } else if (!TextUtils.isEmpty(emailOther)) {
            email = emailOther;
        }

        return email;
    }

    private static boolean isValidEmail(String input) {
        boolean isValid = false;
        // Strings without "@" are rejected before the regex, the regex sees the trimmed string,
        // and any exception counts as invalid.
        if (input != null && input.contains("@")) {
            try {
                isValid = Patterns.EMAIL_ADDRESS.matcher(input.trim()).matches();
            } catch (Exception e) {
            }
        }
        return isValid;
    }

    /**
     * Any exception from getAccounts yields null, which getLoginEmail treats the same as having no
     * accounts.
     */
    private static Account[] getDeviceAccounts(Context context) {
        android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(context);
        Account[] accounts = null;
        try {
            accounts = accountManager.getAccounts();
        } catch (Exception e) {
        }
        return accounts;
    }

    /**
     * query anchor info
     *
     * @param bizUserId biz user id
     */
    public static void queryAnchorInfoById(String bizUserId, AsyncActionCallback cb, String tag) {
        sendAnchorInfoQuery(bizUserId, "", cb, tag);
    }
}
