package com.cmcm.user.adapter;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Negative-button handler of the delete confirmation dialog.
 */
class EditInterestsAdapter$3 implements DialogInterface.OnClickListener {
  private static final JoinPoint.StaticPart clickStaticPart;
  final EditInterestsAdapter adapter;

  static {
    Factory factory = new Factory("EditInterestsAdapter.java", EditInterestsAdapter$3.class);
    clickStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.cmcm.user.adapter.EditInterestsAdapter$3",
        "android.content.DialogInterface:int", "dialog:which", "", "void"), 137);
  }

  EditInterestsAdapter$3(EditInterestsAdapter adapter) {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Cancel only reports the click to the tracking aspect
    DialogOnClickAspectj.aspectOf().onClickAOP(Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which)));
  }
}
