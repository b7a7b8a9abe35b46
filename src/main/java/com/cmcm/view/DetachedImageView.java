/*
 * An ImageView that sets itself VISIBLE whenever it is detached from its window, so a view hidden
 * while attached shows again if it is reattached. The shorter constructors chain to the full one
 * with null attributes and style 0.
 */
package com.cmcm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DetachedImageView extends ImageView {

  public DetachedImageView(Context context) {
    this(context, null);
  }

  public DetachedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DetachedImageView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setVisibility(View.VISIBLE);

  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }
}
