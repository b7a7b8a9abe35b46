/*
 * Placeholder fragment that inflates an empty layout and logs its creation, visibility changes and
 * destruction with its hash code, so single instances can be told apart in the log.
 */
package com.cmcm.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livesdk.R;
import com.cmcm.user.fra.BaseFra;
import com.ralviria.recordlib.service.util.LogHelper;

public class EmptyFragment extends BaseFra {

    /**
     * The reason is only written to the log and never stored, so every instance is the same.
     */
    public static EmptyFragment newInstance(int reason) {
        LogHelper.d("EmptyFragment", "getInstance, reason = " + reason);
        EmptyFragment ef = new EmptyFragment();
        return ef;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogHelper.d("EmptyFragment", "onCreate, savedInstanceState = " + savedInstanceState + ", hash = " + hashCode());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates a fresh view on every call and replaces rootView.
        rootView = inflater.inflate(R.layout.fra_empty, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        LogHelper.d("EmptyFragment", "onDestroy " + ", hash = " + hashCode());
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logged after the base class has applied the hint.
        LogHelper.d("EmptyFragment", "setUserVisibleHint, isVisibleToUser = " + isVisibleToUser + ", hash = " + hashCode());
    }
}
