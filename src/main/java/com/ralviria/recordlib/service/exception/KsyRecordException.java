/*
 * Checked exception for the record library; the three constructors pass a message, a cause, or
 * both straight to Exception.
 */
package com.ralviria.recordlib.service.exception;

public class KsyRecordException extends Exception {

    private static final long serialVersionUID = -2503345001841814995L;

    public KsyRecordException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public KsyRecordException(String msg) {
        super(msg);
    }

    public KsyRecordException(Throwable throwable) {
        super(throwable);
    }
}
