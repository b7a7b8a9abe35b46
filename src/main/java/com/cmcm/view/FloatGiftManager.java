/*
 * Holds a Context, a container ViewGroup, a Random, a counter and a list of weak references to
 * ImageViews; the constructor only stores the context and container. The weak references do not
 * keep those views alive.
 */
package com.cmcm.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class FloatGiftManager {

  private Random random = new Random();
  private Context context = null;
  private ViewGroup container = null;
  private int count =0;
  private ArrayList<WeakReference<ImageView>> giftViews =  new ArrayList<>();


  public FloatGiftManager(Context context, ViewGroup container) {
    this.context = context;
    this.container = container;
  }
}
