package com.cmcm.user.login.presenter.util;

import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.GuestLoginRunner;
import com.cmcm.user.login.presenter.email.EmailLoginRunner;
import com.cmcm.user.login.presenter.facebook.FacebookLoginRunner;
import com.cmcm.user.login.presenter.google.GoogleLoginRunner;
import com.cmcm.user.login.presenter.instagram.InstagramLoginRunner;
import com.cmcm.user.login.presenter.line.LineLoginRunner;
import com.cmcm.user.login.presenter.phone.PhoneLoginRunner;
import com.cmcm.user.login.presenter.twitter.TwitterLoginRunner;

/**
 * Creates the runner of a login type: 100 guest, 101 Facebook, 102 Google, 103 Twitter, 104
 * phone login, 105 Instagram, 106 phone register, 107 phone verification code, 108 e-mail login,
 * 109 e-mail register, 110 LINE. A type without a runner gives null.
 */
public class LoginRunnerGenerator {
    public static AbstractLoginRunner generate(int loginType) {
        switch (loginType) {
            case 100:
                return new GuestLoginRunner();
            case 101:
                return new FacebookLoginRunner();
            case 102:
                return new GoogleLoginRunner();
            case 103:
                return new TwitterLoginRunner();
            case 104:
                return new PhoneLoginRunner(PhoneLoginRunner.PHONE_TYPE.LOGIN);
            case 105:
                return new InstagramLoginRunner();
            case 106:
                return new PhoneLoginRunner(PhoneLoginRunner.PHONE_TYPE.REGISTER);
            case 107:
                return new PhoneLoginRunner(PhoneLoginRunner.PHONE_TYPE.VERIFICATION_CODE);
            case 108:
                return new EmailLoginRunner(EmailLoginRunner.EMAIL_TYPE.LOGIN);
            case 109:
                return new EmailLoginRunner(EmailLoginRunner.EMAIL_TYPE.REGISTER);
            case 110:
                return new LineLoginRunner();
            default:
                return null;
        }
    }
}
