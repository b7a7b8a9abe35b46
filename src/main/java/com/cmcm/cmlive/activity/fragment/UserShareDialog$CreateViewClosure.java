package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

public class UserShareDialog$CreateViewClosure extends AroundClosure {
  public UserShareDialog$CreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public final Object run(Object[] params) {
    Object[] args = this.state;
    return UserShareDialog.buildDialogView((UserShareDialog) args[0], (LayoutInflater) args[1]);
  }
}
