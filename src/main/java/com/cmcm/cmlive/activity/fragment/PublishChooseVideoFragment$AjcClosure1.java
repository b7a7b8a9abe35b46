package com.cmcm.cmlive.activity.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure for onCreateView; the state array holds the fragment, the inflater and the
 * container, in that order.
 */
public class PublishChooseVideoFragment$AjcClosure1
  extends AroundClosure
{
  public PublishChooseVideoFragment$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  @Override
  public final Object run(Object[] params)
  {
    Object[] arrayOfObject = this.state;
    return PublishChooseVideoFragment.inflateView((PublishChooseVideoFragment)arrayOfObject[0], (LayoutInflater)arrayOfObject[1], (ViewGroup)arrayOfObject[2]);
  }
}
