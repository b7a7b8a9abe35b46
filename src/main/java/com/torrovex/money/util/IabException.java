/*
 * Exception that carries an IabResult. The public constructors build that result from a response
 * code and message. The message also becomes the exception's message, with an optional cause.
 */
package com.torrovex.money.util;

public class IabException extends Exception {

    IabResult result;

    private IabException(IabResult result) {
        this(result, (Exception) null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    private IabException(IabResult result, Exception cause) {
        super(result.message, cause);
        this.result = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
}
