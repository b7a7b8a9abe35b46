package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

public class UserShareDialog$CreateViewClosure extends AroundClosure {
  public UserShareDialog$CreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public final Object a() {
    Object[] args = this.a;
    return UserShareDialog.buildDialogView((UserShareDialog) args[0], (LayoutInflater) args[1]);
  }
}
