package com.cmcm.cmlive.activity.fragment;

import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.live.royal.R;

final class PublishShortVideoFragmentGenFileListener implements ShortVideoGenerateManager.OnGenFileListener {
    final PublishShortVideoFragment fragment;

    PublishShortVideoFragmentGenFileListener(PublishShortVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFileGenerateFailed(ShortVideoGenerateManager.GenerateTask task, int result, String msg) {
        // Errors from tasks other than the fragment's current generateTask are ignored, so a
        // replaced task cannot dismiss loading or show a toast.
        if (task == this.fragment.generateTask) {
            this.fragment.dismissLoadingDialog();
            // Loading is dismissed before this check, but the toast is skipped when the activity
            // is gone, destroyed or finishing.
            if (this.fragment.getActivity() == null || this.fragment.getActivity().isDestroyed() || this.fragment.getActivity().isFinishing()) {
                return;
            }
            this.fragment.getActivity();
            VideoEditActivity.showToastMessage(this.fragment.getString(R.string.gen_file_error));
        }
    }

    @Override
    public final void onFileGenerated(ShortVideoGenerateManager.GenerateTask task) {
    }
}
