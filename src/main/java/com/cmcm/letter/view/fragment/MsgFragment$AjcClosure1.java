package com.cmcm.letter.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure the aspect runtime uses to run the body of the fragment's view creation.
 */
public class MsgFragment$AjcClosure1
  extends AroundClosure
{
  public MsgFragment$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  @Override
  public final Object run(Object[] args)
  {
    Object[] state = this.state;
    // The arguments sit in a fixed order: fragment, inflater, container.
    return ((MsgFragment)state[0]).onCreateView((LayoutInflater)state[1], (ViewGroup)state[2], null);
  }
}
