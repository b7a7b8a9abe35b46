package com.alterel.sdk.cmloginsdkjar;

/**
 * A login request that failed, with the result code of the login server or of the client.
 */
public class CmLoginSdkException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionRet;

    public CmLoginSdkException(int exceptionRet, String message) {
        super(message);
        this.exceptionRet = exceptionRet;
    }

    public CmLoginSdkException(int exceptionRet, Throwable cause) {
        super(cause);
        this.exceptionRet = exceptionRet;
    }

    public int getExceptionRet() {
        return exceptionRet;
    }
}
