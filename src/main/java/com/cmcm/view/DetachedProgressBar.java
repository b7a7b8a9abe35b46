/*
 * An ImageView that sets itself GONE whenever it is detached from its window.
 */
package com.cmcm.view;

import android.view.View;
import android.widget.ImageView;

/**
 * @Description 移除视图自动隐藏
 */

public class DetachedProgressBar extends ImageView {

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setVisibility(View.GONE);

  }

  protected DetachedProgressBar() {
    super(null);
  }
}
