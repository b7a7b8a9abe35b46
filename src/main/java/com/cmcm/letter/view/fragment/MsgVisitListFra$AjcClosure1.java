package com.cmcm.letter.view.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure the aspect runtime uses to run MsgVisitListFra's view creation.
 */
public class MsgVisitListFra$AjcClosure1
  extends AroundClosure
{
  public MsgVisitListFra$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  @Override
  public final Object run(Object[] args)
  {
    Object[] state = this.state;
    // The arguments sit in a fixed order: fragment, inflater, container.
    return MsgVisitListFra.createView((MsgVisitListFra)state[0], (LayoutInflater)state[1], (ViewGroup)state[2]);
  }
}
