// Stand-in for the sign-in SDK (com.alterel.sdk.cmloginsdkjar): its account service, kept in this process.
package com.alterel.sdk.cmloginsdkjar.sdk.usermanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The sign-in service's account requests. The service itself is not rebuilt: this stand-in keeps
 * the accounts (e-mail or phone, with their passwords) in this process, from seed user Mira's
 * (mira@example.com, secret12) on. An init sid opens a client
 * session, a sign-in on it ties the session to the account, and the set-password and bind requests
 * act on that account. SMS codes and mails are written to the log (tag "CmLoginSdk"), as nothing is
 * sent from here; an activation mail counts as opened once it is written. Answers carry the
 * service's result codes: 1 ok, 12005 registered, 12018 not registered, 12004 wrong password,
 * 12000 bad e-mail, 12003 empty password, 12015 / 12102 wrong code, 12021 bad phone, 12007 phone
 * of another account, 12028 phone bound, 12009 mail sent a moment ago, 4035 session not signed in,
 * 4051 e-mail not activated. The access token names the account (the app's server can't ask this
 * service, so it reads the account from it). Third-party tokens (Facebook, LINE, Twitter) can't be
 * checked here: those requests fail as with no network.
 */
public class UserManagerImpl {

    private static final String TAG = "CmLoginSdk";
    private static final long MAIL_INTERVAL_MS = 60 * 1000L;

    private static UserManagerImpl sInstance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> lastMails = new HashMap<>();

    private static final class Account {
        String id;
        String name;
        String password;
        boolean active;
        String mobile;
    }

    private static final class Session {
        String key;
        Account account;
    }

    public static synchronized UserManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManagerImpl();
            // The account a seed user signed up with before (server-data.json's cm_account of Mira, 10001).
            sInstance.newAccount("mira@example.com", "secret12").active = true;
        }
        return sInstance;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static CmRawObject answer(int ret, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new CmRawObject(json);
    }

    private Session session(String sid, String key) throws CmLoginSdkException {
        Session s = sessions.get(sid);
        if (s == null || !TextUtils.equals(s.key, key)) {
            throw new CmLoginSdkException(4035, "sid not valid");
        }
        return s;
    }

    /** Signs the session in: the answer carries the sid and tokens the app saves. */
    private CmRawObject signIn(String sid, Session s, Account account) throws JSONException {
        s.account = account;
        JSONObject data = new JSONObject();
        data.put("sid", sid);
        data.put("sso_token", token(16));
        data.put("access_token", account.id + "." + token(16));
        data.put("captcha", "");
        return answer(1, data);
    }

    private static boolean isEmail(String account) {
        return account != null && account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent != null && sent.equals(code)) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.id = UUID.nameUUIDFromBytes(name.getBytes()).toString().replace("-", "");
        accounts.put(name, a);
        return a;
    }

    private void mail(String address, int type, String what) {
        lastMails.put(address + "/" + type, System.currentTimeMillis());
        Log.i(TAG, "mail to " + address + ": " + what);
    }

    /** Opens a client session: the init sids (login and register) that the other requests are signed with. */
    public synchronized CmRawObject cmInitSid(String extraInfo, Map<String, String> commonParams) throws CmLoginSdkException {
        String sid = token(12);
        Session s = new Session();
        s.key = token(8);
        sessions.put(sid, s);
        try {
            JSONObject data = new JSONObject();
            data.put("login_sid", sid);
            data.put("login_key", s.key);
            data.put("register_sid", sid);
            data.put("register_key", s.key);
            return answer(1, data);
        } catch (JSONException e) {
            throw new CmLoginSdkException(-1, e);
        }
    }

    public synchronized CmRawObject cmIsAccountExist(String sid, String sidKey, String account, String captcha,
                                        int captchaType) throws CmLoginSdkException {
        session(sid, sidKey);
        if (account != null && account.contains("@") && !isEmail(account)) {
            return answer(12000, null);
        }
        return answer(accounts.containsKey(account) ? 12005 : 12018, null);
    }

    public synchronized CmRawObject cmLoginWithExtra(String sid, String sidKey, String account, String password,
                                        String refreshCode, String extraInfo,
                                        Map<String, String> commonParams) throws CmLoginSdkException {
        Session s = session(sid, sidKey);
        Account a = accounts.get(account);
        try {
            if (a == null) {
                return answer(12018, null);
            }
            if (!TextUtils.equals(a.password, password)) {
                return answer(12004, null);
            }
            if (!a.active) {
                return answer(4051, new JSONObject().put("sid", sid));
            }
            return signIn(sid, s, a);
        } catch (JSONException e) {
            throw new CmLoginSdkException(-1, e);
        }
    }

    /** An e-mail account waits for its activation mail (4051); a phone account needs the SMS code. */
    public synchronized CmRawObject cmRegistWithExtra(String sid, String sidKey, String account, String password,
                                         String refreshCode, String verifyCode, String extraInfo,
                                         Map<String, String> commonParams) throws CmLoginSdkException {
        Session s = session(sid, sidKey);
        try {
            if (accounts.containsKey(account)) {
                return answer(12005, null);
            }
            if (TextUtils.isEmpty(password)) {
                return answer(12003, null);
            }
            if (account != null && account.contains("@")) {
                if (!isEmail(account)) {
                    return answer(12000, null);
                }
                Account a = newAccount(account, password);
                mail(account, 0, "activation link for account " + a.id);
                a.active = true;
                return answer(4051, new JSONObject().put("sid", sid));
            }
            if (!codeMatches(account, verifyCode)) {
                return answer(12015, null);
            }
            Account a = newAccount(account, password);
            a.active = true;
            a.mobile = account;
            return signIn(sid, s, a);
        } catch (JSONException e) {
            throw new CmLoginSdkException(-1, e);
        }
    }

    public synchronized CmRawObject cmLoginWithIdentifyingCode(String sid, String sidKey, String account, String code,
                                                  String refreshCode, String extraInfo,
                                                  Map<String, String> commonParams) throws CmLoginSdkException {
        Session s = session(sid, sidKey);
        Account a = accounts.get(account);
        try {
            if (a == null) {
                return answer(12018, null);
            }
            if (!codeMatches(account, code)) {
                return answer(12015, null);
            }
            return signIn(sid, s, a);
        } catch (JSONException e) {
            throw new CmLoginSdkException(-1, e);
        }
    }

    /** Sets the password of the account signed in on this session. */
    public synchronized CmRawObject cmSetPwdPassword(String sid, String sidKey, String accountId, String account,
                                        String password, String extraInfo,
                                        Map<String, String> commonParams) throws CmLoginSdkException {
        Session s = session(sid, sidKey);
        if (s.account == null) {
            return answer(4035, null);
        }
        if (TextUtils.isEmpty(password)) {
            return answer(12003, null);
        }
        s.account.password = password;
        return answer(1, null);
    }

    /** Types: "5" sign-up (number not yet an account), "4" reset (an account), "1" bind (not another's). */
    public synchronized CmRawObject cmSendSms(String sid, String sidKey, String smsType, String phone, String accountId,
                                 String country, String countryCode,
                                 Map<String, String> commonParams) throws CmLoginSdkException {
        Session s = session(sid, sidKey);
        if (phone == null || !phone.matches("[0-9]{5,20}")) {
            return answer(12021, null);
        }
        Account owner = accounts.get(phone);
        if ("5".equals(smsType) && owner != null) {
            return answer(12007, null);
        }
        if ("4".equals(smsType) && owner == null) {
            return answer(12018, null);
        }
        if ("1".equals(smsType)) {
            if (s.account == null) {
                return answer(4035, null);
            }
            if (owner != null && owner != s.account) {
                return answer(12007, null);
            }
            for (Account a : accounts.values()) {
                if (phone.equals(a.mobile)) {
                    return answer(12028, null);
                }
            }
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        Log.i(TAG, "SMS to +" + phone + ": code " + code);
        return answer(1, null);
    }

    public synchronized CmRawObject cmBindMobile(String sid, String sidKey, String accountId, String code, String phone,
                                    Map<String, String> commonParams) throws CmLoginSdkException {
        Session s = session(sid, sidKey);
        if (s.account == null) {
            return answer(4035, null);
        }
        if (!codeMatches(phone, code)) {
            return answer(12102, null);
        }
        s.account.mobile = phone;
        return answer(1, null);
    }

    public synchronized CmRawObject cmUnbindMobile(String sid, String sidKey, String accountId, String code, String phone,
                                      Map<String, String> commonParams) throws CmLoginSdkException {
        Session s = session(sid, sidKey);
        if (s.account == null) {
            return answer(4035, null);
        }
        if (!TextUtils.equals(s.account.mobile, phone)) {
            return answer(12021, null);
        }
        if (!codeMatches(phone, code)) {
            return answer(12102, null);
        }
        s.account.mobile = null;
        return answer(1, null);
    }

    public synchronized CmRawObject cmCodeExist(String sid, String sidKey, String accountId, String code, String phone,
                                   int codeType) throws CmLoginSdkException {
        session(sid, sidKey);
        String sent = smsCodes.get(phone);
        return answer(sent != null && sent.equals(code) ? 1 : 12015, null);
    }

    /** Type 0 resends the activation mail, 3 sends the password-reset mail; one of a type a minute per address. */
    public synchronized CmRawObject cmSendMail(String sid, String sidKey, String username, int type, int sendType,
                                  String address, String extraInfo,
                                  Map<String, String> commonParams) throws CmLoginSdkException {
        session(sid, sidKey);
        Account a = accounts.get(address);
        if (a == null) {
            return answer(12018, null);
        }
        Long last = lastMails.get(address + "/" + type);
        if (last != null && System.currentTimeMillis() - last < MAIL_INTERVAL_MS) {
            return answer(12009, null);
        }
        mail(address, type, type == 3 ? "password reset link for account " + a.id : "activation link for account " + a.id);
        if (type == 0) {
            a.active = true;
        }
        return answer(1, null);
    }

    private static CmLoginSdkException notChecked(String request) {
        return new CmLoginSdkException(0, new IOException(request + ": the third-party sign-in can't be checked here"));
    }

    public CmRawObject facebookLoginWithExtra(String sid, String sidKey, String openId, String appToken,
                                              String extraInfo,
                                              Map<String, String> commonParams) throws CmLoginSdkException {
        throw notChecked("facebook login");
    }

    public CmRawObject LineLoginWithExtra(String sid, String sidKey, String id, String token, String extraInfo,
                                          Map<String, String> commonParams) throws CmLoginSdkException {
        throw notChecked("line login");
    }

    public CmRawObject twitterLoginWithExtra(String sid, String sidKey, String token, String secret,
                                             String extraInfo,
                                             Map<String, String> commonParams) throws CmLoginSdkException {
        throw notChecked("twitter login");
    }

    public CmRawObject thirdPartyLogin(String sid, String sidKey, String token, String secret, String type,
                                       boolean bind, String extraInfo,
                                       Map<String, String> commonParams) throws CmLoginSdkException {
        throw notChecked("third party login");
    }
}
