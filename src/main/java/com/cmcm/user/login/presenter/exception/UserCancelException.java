/*
 * Checked exception carrying, as its message, the reason a user cancelled an action such as a
 * third-party login.
 */
package com.cmcm.user.login.presenter.exception;

/**
 * 用户取消异常，比如第三方登录取消之类的
 *
 */
public class UserCancelException extends Exception {
    public UserCancelException(String reason) {
        super(reason);
    }
}
