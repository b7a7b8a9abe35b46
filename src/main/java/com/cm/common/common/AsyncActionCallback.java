/*
 * Callback with one method taking an int result code and an untyped object.
 */
package com.cm.common.common;

public interface AsyncActionCallback {

    public void onResult(int ret, Object object);
}
