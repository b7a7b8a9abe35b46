package com.cmcm.cmlive.activity.fragment;

import org.aspectj.runtime.internal.AroundClosure;

public class UserShareFragment$AjcClosure1 extends AroundClosure {
  public UserShareFragment$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public final Object run(Object[] params) {
    UserShareFragment fragment = (UserShareFragment)this.state[0];
    return UserShareFragment.createContentView(fragment);
  }
}
