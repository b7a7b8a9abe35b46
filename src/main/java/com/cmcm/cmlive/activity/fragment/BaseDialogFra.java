/*
 * Base dialog fragment that supplies a MemoryDialog built with the fragment's theme, plus a
 * main-thread Handler and a contentView field for subclasses. isActive lets subclasses check,
 * before touching UI, that the fragment is added and that its activity is neither finishing nor
 * destroyed.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.cmcm.view.RTLDialogFragment;
import com.ixvatra.security.util.MemoryDialog;

public class BaseDialogFra extends RTLDialogFragment {

    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public View contentView;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MemoryDialog(getActivity(), this.getTheme());
    }

    public boolean isActive() {
        Activity activity = getActivity();
        // All four conditions must hold; a detached fragment or a closing activity gives false.
        if (activity != null && isAdded() && !activity.isFinishing() && !activity.isDestroyed()) {
            return true;
        }
        return false;
    }
}
