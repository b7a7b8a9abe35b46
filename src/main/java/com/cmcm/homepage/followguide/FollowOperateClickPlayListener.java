/*
 * Ends the click's video dialog when playback completes, is skipped or back is pressed, then drops
 * the stored dialog reference.
 */
package com.cmcm.homepage.followguide;

    /**
     * dialog 视频播放完成或者跳过的回调
     */
    public final class FollowOperateClickPlayListener implements FollowOperateVideoDialog.OnPlayListener {
        final FollowOperateClick click;

        public FollowOperateClickPlayListener(final FollowOperateClick click) {
            this.click = click;
        }

        @Override
        public final void onPlay() {
            // Clearing the reference after dismissing means a repeated callback finds null and
            // does nothing.
            if (click.dialog != null) {
                click.dialog.dismiss();
                FollowOperateClick.clearDialog(click);
            }
        }
    }
