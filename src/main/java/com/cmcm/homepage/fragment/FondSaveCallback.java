/*
 * Handles the save response by showing a GuidFondEndDialog with the outcome, running the work as a
 * task posted to the fragment's handler. Success needs result code 1, a non-null payload and a
 * JSON status of 200; only then is the overlay animated out and the fragment removed before the
 * dialog shows true. Every other path shows the dialog with false and leaves the fragment in
 * place.
 */
package com.cmcm.homepage.fragment;

import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.dialog.GuidFondEndDialog;

import org.json.JSONObject;

final class FondSaveCallback implements AsyncActionCallback {
    final FondGuideFragment fragment;
    FondSaveCallback(FondGuideFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onResult(final int status,final Object object) {
        fragment.mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!fragment.isActivityAlive()) {
                    return;
                }

                // The dialog is created before the outcome is known; the branches below only pick
                // the argument to show.
                final GuidFondEndDialog dialog = new GuidFondEndDialog(fragment.getActivity());

                if (status == 1 && object != null) {
                    try {
                        // optInt returns 0 when status is missing or not numeric, which takes the
                        // failure branch.
                        int code = new JSONObject(object.toString()).optInt("status");
                        // Only status 200 counts as success; any other code hides the progress
                        // bar and shows the failure dialog.
                        if (code == 200) {
                            fragment.progressBar.setVisibility(View.GONE);

                            fragment.animateRootVisibility(false);
                            if (fragment.getFragmentManager() != null) {

                                fragment.getFragmentManager()
                                        .beginTransaction()
                                        .remove(fragment)
                                        .commitAllowingStateLoss();
                            }

                            dialog.show(true);
                        } else {
                            fragment.progressBar.setVisibility(View.GONE);
                            dialog.show(false);
                        }
                    }catch (Exception e) {
                        fragment.progressBar.setVisibility(View.GONE);
                        dialog.show(false);
                        e.printStackTrace();
                    }
                }else {
                    // Reached when the result code is not 1 or the payload is null.
                    dialog.show(false);
                }
            }
        });
    }
}
