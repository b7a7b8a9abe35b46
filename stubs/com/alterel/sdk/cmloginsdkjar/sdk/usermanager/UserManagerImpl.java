// Stand-in for the sign-in SDK (com.alterel.sdk.cmloginsdkjar): its account requests, which all fail as with no network.
package com.alterel.sdk.cmloginsdkjar.sdk.usermanager;

import android.content.Context;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;

import java.io.IOException;
import java.util.Map;

/**
 * The sign-in service's account requests. No server is reachable from this stand-in: every
 * request fails with a CmLoginSdkException (no server result code, an IOException as cause), which
 * the callers turn into a failed result for their callbacks. It signs no one in.
 */
public class UserManagerImpl {

    private static UserManagerImpl sInstance;

    public static synchronized UserManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManagerImpl();
        }
        return sInstance;
    }

    private static CmLoginSdkException noNetwork(String request) {
        return new CmLoginSdkException(0, new IOException(request + ": no network, the sign-in service is not reachable"));
    }

    /** Asks for the init sids (login and register) that the other requests are signed with. */
    public CmRawObject cmInitSid(String extraInfo, Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("init sid");
    }

    public CmRawObject cmIsAccountExist(String sid, String sidKey, String account, String captcha,
                                        int captchaType) throws CmLoginSdkException {
        throw noNetwork("account exist");
    }

    public CmRawObject cmLoginWithExtra(String sid, String sidKey, String account, String password,
                                        String refreshCode, String extraInfo,
                                        Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("login");
    }

    public CmRawObject cmRegistWithExtra(String sid, String sidKey, String account, String password,
                                         String refreshCode, String verifyCode, String extraInfo,
                                         Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("register");
    }

    public CmRawObject cmLoginWithIdentifyingCode(String sid, String sidKey, String account, String code,
                                                  String refreshCode, String extraInfo,
                                                  Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("code login");
    }

    public CmRawObject cmSetPwdPassword(String sid, String sidKey, String accountId, String account,
                                        String password, String extraInfo,
                                        Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("set password");
    }

    public CmRawObject cmSendSms(String sid, String sidKey, String smsType, String phone, String accountId,
                                 String country, String countryCode,
                                 Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("send sms");
    }

    public CmRawObject cmBindMobile(String sid, String sidKey, String accountId, String code, String phone,
                                    Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("bind mobile");
    }

    public CmRawObject cmUnbindMobile(String sid, String sidKey, String accountId, String code, String phone,
                                      Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("unbind mobile");
    }

    public CmRawObject cmCodeExist(String sid, String sidKey, String accountId, String code, String phone,
                                   int codeType) throws CmLoginSdkException {
        throw noNetwork("check code");
    }

    public CmRawObject cmSendMail(String sid, String sidKey, String username, int type, int sendType,
                                  String address, String extraInfo,
                                  Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("send mail");
    }

    public CmRawObject facebookLoginWithExtra(String sid, String sidKey, String openId, String appToken,
                                              String extraInfo,
                                              Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("facebook login");
    }

    public CmRawObject LineLoginWithExtra(String sid, String sidKey, String id, String token, String extraInfo,
                                          Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("line login");
    }

    public CmRawObject twitterLoginWithExtra(String sid, String sidKey, String token, String secret,
                                             String extraInfo,
                                             Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("twitter login");
    }

    public CmRawObject thirdPartyLogin(String sid, String sidKey, String token, String secret, String type,
                                       boolean bind, String extraInfo,
                                       Map<String, String> commonParams) throws CmLoginSdkException {
        throw noNetwork("third party login");
    }
}
