/*
 * Satisfies the direct-share base fragment with inert values: layout id, share type and share
 * scene are all 0, getVideoInfo2 returns null, and both share callbacks do nothing.
 */
package com.cmcm.game.match;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.DirectShareUIFragment;

public class GameInviteShareFragment extends DirectShareUIFragment {
  @Override public final int getLayoutId() {
    return 0;
  }

  @Override public final VideoDataInfo getVideoInfo2() {
    return null;
  }

  @Override public final int getShareType() {
    return 0;
  }

  @Override public final int getShareScene() {
    return 0;
  }

  @Override public final void shareToChannel(int channelType) {
  }

  @Override public final void notifyShareChanged(boolean showSharePointer) {
  }
}
