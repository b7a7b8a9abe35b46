package com.cmcm.user.adapter;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Positive-button handler of the delete confirmation dialog; it keeps the tag captured when the
 * cancel icon was clicked.
 */
class EditInterestsAdapter$4 implements DialogInterface.OnClickListener {
  private static final JoinPoint.StaticPart clickStaticPart;
  final EditInterestsAdapter adapter;
  final String tag;

  static {
    Factory factory = new Factory("EditInterestsAdapter.java", EditInterestsAdapter$4.class);
    clickStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditInterestsAdapter$4",
        "android.content.DialogInterface:int", "dialog:which", "", "void"), 142);
  }

  EditInterestsAdapter$4(EditInterestsAdapter adapter, String tag) {
    this.adapter = adapter;
    this.tag = tag;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    JoinPoint point = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
    try {
      // The tag is removed from the adapter first, so the listener sees the list already without
      // it.
      adapter.removeTag(tag);
      // A missing listener is allowed; the tag is still removed locally.
      if (adapter.listener != null) {
        adapter.listener.onTagDeleted(tag);
      }
    } finally {
      // Runs in finally so the click is reported even if removal or the listener throws.
      DialogOnClickAspectj.aspectOf().onClickAOP(point);
    }
  }
}
