/*
 * A RelativeLayout whose onFinishInflate only calls through, adding no behavior.
 */
package com.cmcm.view;

import android.widget.RelativeLayout;

public class CircularLoadingLayout extends RelativeLayout {

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
  }

  protected CircularLoadingLayout() {
    super(null);
  }

}
