/*
 * Callback through which WebViewFragment's close() reports a request to close.
 */
package com.cmcm.cmlive.activity.fragment;

public interface WebViewFragmentEventCallback {
    public void onClose();
}
