/*
 * Keeps the local table of bound social and phone accounts in step with the server. fetchBindInfo,
 * reportBind and editBind each send one message through HttpManager and report 3 to the caller
 * straight away. On a successful reply each passes the JSON to parseBindResult, which merges the
 * returned accounts into DBSnsAcManager and answers with every row of the table. syncSnsAccounts
 * rebuilds the table from six seed rows, fetches the server state and may report the current login
 * account as a bind. parseBindInfo parses the same reply shape without touching the database.
 */
package com.cmcm.user.account.social.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.model.db.DBSnsAcManager;
import com.cmcm.user.account.social.model.db.DBSnsAcPo;
import com.cmcm.user.account.social.model.network.SnsBindModel;
import com.cmcm.user.account.social.presenter.util.BeanUtil;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.presenter.util.TransferUtil;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.cmcm.user.recommend.model.ContactsManager;
import com.torrovex.db.DBInstanceController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsBindPresenter {
    private SnsBindPresenter() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    static final class SingletonHolder {
        private static final SnsBindPresenter INSTANCE = new SnsBindPresenter();
    }

    public static SnsBindPresenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Requests the server's bind list for accountInfo. On code 1 the reply string goes through
     * parseBindResult, so the local table is updated as a side effect; any other code reports 2.
     */
    public final void fetchBindInfo(@NonNull final AccountInfo accountInfo, @NonNull
    final AsyncActionCallback callback) {

        if (null == accountInfo) {
            new NullPointerException("null pointer");
        }

        SnsBindModel.SnsGetMsg msg = new SnsBindModel.SnsGetMsg(accountInfo, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object obj) {
                if (1 == code) {
                    parseBindResult((String) obj, callback);
                } else {
                    callback.onResult(2, null);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(msg);
        // Reported right after the message is handed to HttpManager.
        callback.onResult(3, null);
    }

    /**
     * Posts snsAccountInfo as a bind for accountInfo. On success, the login type of accountInfo,
     * not of the bound account, picks the kid for reportConnected: type 103 logs kid 1, and types
     * outside 101-105 log nothing. The reply is then merged through parseBindResult.
     */
    public final void reportBind(@NonNull final AccountInfo accountInfo, @NonNull final SnsAccountBO snsAccountInfo,
            @NonNull final AsyncActionCallback callback) {

        if (null == accountInfo
                || null == snsAccountInfo
                || null == callback) {
            new NullPointerException("null pointer");
        }

        SnsBindModel.SnsReportMsg msg = new SnsBindModel.SnsReportMsg(
                accountInfo, snsAccountInfo, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object obj) {
                if (1 == code) {
                    switch (accountInfo.loginType.type) {

                        case 101:
                            IBindPresenter.reportConnected(4, 1);
                            break;
                        case 102:
                            IBindPresenter.reportConnected(2, 1);
                            break;
                        case 103:
                            IBindPresenter.reportConnected(1, 1);
                            break;
                        case 104:
                            IBindPresenter.reportConnected(5, 1);
                            break;
                        case 105:
                            IBindPresenter.reportConnected(3, 1);
                            break;
                        default:
                            break;
                    }
                    parseBindResult((String) obj, callback);
                } else {
                    callback.onResult(2, null);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(msg);
        callback.onResult(3, null);
    }

    /**
     * Changes the isShow flag or the status of an existing bind on the server; the local table
     * changes only through parseBindResult on code 1.
     */
    public final void editBind(@NonNull final String isShow, @NonNull final String status,
                          @NonNull final SnsAccountBO snsAccountInfo,
                          @NonNull final AsyncActionCallback callback) {

        if (null == snsAccountInfo
                || null == callback) {
            new NullPointerException("null pointer");
        }

        SnsBindModel.SnsEditMsg msg = new SnsBindModel.SnsEditMsg(
                isShow, status, snsAccountInfo, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object obj) {
                if (1 == code) {
                    parseBindResult((String) obj, callback);
                } else {
                    callback.onResult(2, null);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(msg);
        callback.onResult(3, null);
    }

    /**
     * Builds one SnsAccountBO per stored row, in queryAll order; the last constructor argument is
     * always "" here. Returns an empty list when the query yields null.
     */
    public static ArrayList<SnsAccountBO> getLocalSnsAccounts() {
        ArrayList<DBSnsAcPo> pos = DBInstanceController.getSnsAcManager().queryAll();
        ArrayList<SnsAccountBO> bos = new ArrayList<>();
        if (pos != null) {
            for (int i = 0; i < pos.size(); i++) {
                SnsAccountBO accountBO = new SnsAccountBO(pos.get(i).getSnsName(),
                        pos.get(i).getUid(),
                        pos.get(i).getSnsUid(),
                        pos.get(i).getUserName(),
                        pos.get(i).getSnsLink(),
                        pos.get(i).getSnsAccessToken(),
                        pos.get(i).getBindStatus(),
                        pos.get(i).getIsPublic(),
                        "");
                bos.add(accountBO);
            }
        }
        return bos;
    }

    /**
     * Decides from stored rows with bindStatus "1". With login type 108 it returns true exactly
     * when the phone is unbound; otherwise it returns false only when both phone and email are
     * bound. For example, type 102 with the phone bound and email unbound gives true.
     */
    public static boolean shouldShowBindPrompt() {
        SnsBindPresenter presenter = SnsBindPresenter.getInstance();
        ArrayList<SnsAccountBO> accountBOs = presenter.getLocalSnsAccounts();
        boolean isThirdPartyLogin;
        {
            isThirdPartyLogin = AccountManager.getInstance().getCurrentAccount().loginType.type == 108;
        }

        boolean phoneBind = false;
        boolean emailBind = false;
        for (int i = 0; i < accountBOs.size(); ++i) {
            SnsAccountBO info = accountBOs.get(i);
            if (info.snsName.equals(SocialConst.SnsName.Phone.displayName) && info.bindStatus.equals("1")) {
                phoneBind = true;
            }
            if (info.snsName.equals(SocialConst.SnsName.Email.displayName) && info.bindStatus.equals("1")) {
                emailBind = true;
            }
        }

        if (isThirdPartyLogin && phoneBind) {
            return false;
        } else if (isThirdPartyLogin && (!phoneBind || !emailBind)) {
            return true;
        } else if (!isThirdPartyLogin && phoneBind && emailBind) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Carries no data, so receivers can react only to its type.
     */
    public static class RefreshDataEvent {
    }

    /**
     * Static entry point used by SnsBindPresenterBindInfoCallback to reach the private parser.
     */
    static void parseBindInfoReply(String obj, AsyncActionCallback callback) {
        parseBindInfo(obj, callback);
    }

    /**
     * Parses the same reply shape as parseBindResult but only builds SnsAccountBOs. It does no
     * database writes and no phone merge, and it does not assign isPublic or isRealMobile. A
     * missing "data" or "bindInfo" throws JSONException and reports 2, and an empty array also
     * reports 2.
     */
    private static void parseBindInfo(final String obj, final AsyncActionCallback callback) {
        try {
            List<SnsAccountBO> bos = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(obj);
            JSONObject data = jsonObj.getJSONObject("data");
            JSONArray array = data.getJSONArray("bindInfo");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject info = array.getJSONObject(i);
                    String uid = info.optString("uid");
                    String snsUid = info.optString("bind_uid");
                    String userName = info.optString("bind_uname");
                    String snsLink = info.optString("bind_url");
                    String snsName = info.optString("bind_type");
                    String bindStatus = info.optString("bind_status");
                    String accessToken = info.optString("bind_token");
                    String isShow = info.optString("isshow");

                    SnsAccountBO bo = new SnsAccountBO();
                    bo.uid = uid;
                    bo.snsUid = snsUid;
                    bo.userName = userName;
                    bo.snsLink = snsLink;
                    bo.snsName = TransferUtil.getSnsNameByCode(snsName);
                    bo.bindStatus = bindStatus;
                    bo.snsAccessToken = accessToken;
                    bo.isShow = isShow;
                    bos.add(bo);
                }
                if (bos.size() != 0) {
                    callback.onResult(1, bos);
                } else {
                    callback.onResult(2, null);
                }
            } else {
                //返回结果为空
                callback.onResult(2, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(2, null);
        }
    }

    /**
     * Set from data.level on each successful parseBindResult, with optInt giving 0 when the key is
     * absent. Because the presenter is a singleton, it keeps the last value across all calls.
     */
    public int level;

    /**
     * Merges a successful server reply into the local table, then reads the whole table back and
     * reports code 1 with those rows. The result therefore includes rows the reply did not
     * mention. data.bindInfo must be an array, otherwise JSONException reports 2.
     */
    private void parseBindResult(final String obj, final AsyncActionCallback callback) {
        try {
            List<SnsAccountBO> returnedAccounts = new ArrayList<>();

            JSONObject jsonObj = new JSONObject(obj);
            JSONObject data = jsonObj.getJSONObject("data");
            JSONArray array = data.getJSONArray("bindInfo");
            for (int i = 0; i < array.length(); i++) {
                JSONObject info = array.getJSONObject(i);
                String uid = info.optString("uid");
                String snsUid = info.optString("bind_uid");
                String userName = info.optString("bind_uname");
                String snsLink = info.optString("bind_url");
                String snsName = info.optString("bind_type");
                String bindStatus = info.optString("bind_status");
                String accessToken = info.optString("bind_token");
                String isShow = info.optString("isshow");
                int isRealMobile = info.optInt("is_real_mobile");

                SnsAccountBO bo = new SnsAccountBO();
                bo.uid = uid;
                bo.snsUid = snsUid;
                bo.userName = userName;
                bo.snsLink = snsLink;
                // bind_type holds a code; TransferUtil turns it into the display name that the
                // phone checks and the six-name filter below compare against.
                bo.snsName = TransferUtil.getSnsNameByCode(snsName);
                bo.bindStatus = bindStatus;
                bo.snsAccessToken = accessToken;
                bo.isShow = isShow;
                // isPublic copies isshow; no separate public flag is read from the reply.
                bo.isPublic = isShow;
                bo.isRealMobile = isRealMobile;
                returnedAccounts.add(bo);
            }

            JSONObject dataObject = jsonObj.optJSONObject("data");
            if (dataObject != null) {
                // Same "data" object read above, which is already known to exist when this line
                // runs.
                level = dataObject.optInt("level");
            }

            SnsAccountBO realPhoneBO = null;
            SnsAccountBO fakePhoneBO = null;
            // If the reply holds several phone entries, the last real one and the last fake one
            // are the ones kept in these variables.
            for (int i = 0; i < returnedAccounts.size(); i++) {
                SnsAccountBO snsAccountBO = returnedAccounts.get(i);
                if (TextUtils.equals(SocialConst.SnsName.Phone.displayName, snsAccountBO.snsName)) {

                    if (snsAccountBO.isRealMobile == 1) {
                        realPhoneBO = snsAccountBO;
                    } else {
                        fakePhoneBO = snsAccountBO;
                    }
                }
            }

            // 本地实现merge逻辑

            if (realPhoneBO != null) {
                // 实际bo, 需要丢弃fake的phone bo
                if (fakePhoneBO != null) {
                    // A real phone bind drops the fake one from the list, so it is never written
                    // to the table.
                    returnedAccounts.remove(fakePhoneBO);
                }
            } else {
                // 没有实际bo, fake合法
                if (fakePhoneBO != null) {
                    // With no real phone, the fake entry is kept but stored with bindStatus "3".
                    // shouldShowBindPrompt counts only "1" as bound, so it treats this phone as
                    // unbound.
                    fakePhoneBO.bindStatus = "3";
                }
            }


            List<String> validSnsNames = new ArrayList<>();
            // SocialConst indexes 0 to 5 give the six names that may be stored; accounts with any
            // other name stay in the reply list but are never written.
            for (int i = 0; i < 6; i++) {
                validSnsNames.add(SocialConst.getSnsNameByIndex(i));
            }

            for (int i = 0; i < returnedAccounts.size(); i++) {
                SnsAccountBO snsAccountBO = returnedAccounts.get(i);
                // 只处理我们定义的六个bo,其它渠道的不入库
                if (validSnsNames.contains(snsAccountBO.snsName)) {
                    // 跟数据库merge
                    DBSnsAcManager dbManager = DBInstanceController.getSnsAcManager();
                    dbManager.update(BeanUtil.convertToPo(snsAccountBO));
                }
            }

            // 获取db entry列表，转化为返回值
            ArrayList<SnsAccountBO> resultAccounts = new ArrayList<>();
            // The result is read back from the database, not from the reply. A null query result
            // still reports code 1 with an empty list.
            ArrayList<DBSnsAcPo> pos = DBInstanceController.getSnsAcManager().queryAll();
            if (pos != null) {
                for (int i = 0; i < pos.size(); i++) {
                    resultAccounts.add(BeanUtil.convertToBo(pos.get(i)));
                }
            }
            callback.onResult(1, resultAccounts);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(2, null);
        }

    }

    /**
     * Resets the local table and refills it from the server. It deletes every row, seeds the six
     * names with the current userId and empty fields, then calls fetchBindInfo, whose success path
     * merges the server's binds into the table. A current account is needed for the seed rows.
     */
    public final void syncSnsAccounts() {

        // 清理db
        DBSnsAcManager dbManager = DBInstanceController.getSnsAcManager();
        ArrayList<DBSnsAcPo> pos = dbManager.queryAll();
        if (pos != null) {
            for (int i = 0; i < pos.size(); i++) {
                dbManager.delete(pos.get(i));
            }
        }

        // 重写db, 补全六条数据
        ArrayList<DBSnsAcPo> list = dbManager.queryAll();
        // Seeding runs only when the table is empty or the query returns null, the same rule
        // ensureDefaultAccounts uses.
        if (list == null || list.size() == 0) {
            String uid = AccountManager.getInstance().getCurrentAccount().userId;
            for (int i = 0; i < 6; i++) {
                dbManager.save(new DBSnsAcPo(SocialConst.getSnsNameByIndex(i), uid, "", "", "", "", "", ""));
            }
        }

        // Copied before the fetch; the callback later reads its login type, country code and
        // mobile.
        final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount().copy();
        fetchBindInfo(accountInfo,
                new AsyncActionCallback() {
                    public void onResult(final int code, final Object obj) {
                        // Only code 1 is handled; code 3, sent right after the request, and code 2
                        // do nothing.
                        switch (code) {
                            case 1: {
                                List<SnsAccountBO> bos;
                                String snsName;
                                if (obj instanceof List) {
                                    bos = (List) obj;
                                    // The login type number becomes a string and then a display
                                    // name, so the loop looks for the bind of the platform used to
                                    // log in.
                                    String accountType = "" + accountInfo.loginType.type;
                                    snsName = TransferUtil.getSnsNameByCode(accountType);
                                } else {
                                    break;
                                }
                                for (SnsAccountBO bo : bos) {
                                    if (bo.snsName.equals(snsName)) {
                                        // For a phone login, the bind is rebuilt from the
                                        // account's formatted phone and the login access token and
                                        // stored in AbstractLoginRunner.sSnsAccount. An email
                                        // login clears that field. For any other platform, the
                                        // value already held there is reused unchanged.
                                        if (snsName.equals(SocialConst.SnsName.Phone.displayName)) {
                                            SnsAccountBO newBO = new SnsAccountBO();
                                            newBO.snsName = SocialConst.SnsName.Phone.displayName;
                                            newBO.snsUid = ContactsManager.formatPhone(accountInfo.countryCode, accountInfo.mobile);
                                            newBO.userName = ContactsManager.formatPhone(accountInfo.countryCode, accountInfo.mobile);
                                            newBO.snsAccessToken = LoginDataHelper.getInstance().getLoginInfo().accessToken;
                                            AbstractLoginRunner.sSnsAccount = newBO;
                                        } else if (snsName.equals(SocialConst.SnsName.Email.displayName)) {
                                            AbstractLoginRunner.sSnsAccount = null;
                                        }
                                        if (AbstractLoginRunner.sSnsAccount != null) {
                                            try {
                                                // Inside reportBind, the reply still goes through
                                                // parseBindResult, so the table is merged again even
                                                // though this callback ignores every code. A
                                                // NullPointerException from a null current account
                                                // is caught here.
                                                reportBind(AccountManager.getInstance().getCurrentAccount().copy(),
                                                        AbstractLoginRunner.sSnsAccount,
                                                        new AsyncActionCallback() {
                                                            @Override
                                                            public void onResult(int code, Object object) {

                                                            }
                                                        });
                                            } catch (NullPointerException exception) {
                                                exception.printStackTrace();
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Seeds the six default rows for the current userId only when the table is empty or the query
     * returns null; existing rows are left as they are.
     */
    public static void ensureDefaultAccounts() {
        DBSnsAcManager dbManager = DBInstanceController.getSnsAcManager();
        ArrayList<DBSnsAcPo> list = dbManager.queryAll();
        if (list == null || list.size() == 0) {
            String uid = AccountManager.getInstance().getCurrentAccount().userId;
            for (int i = 0; i < 6; i++) {
                dbManager.save(new DBSnsAcPo(SocialConst.getSnsNameByIndex(i), uid, "", "", "", "", "", ""));
            }

        }
    }
}
