package com.torrovex.cmvideo.chat.whisper.view;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure whose a() runs the real layout inflation once the surrounding advice lets it
 * proceed.
 */
public class WhisperChatFra$AjcClosure1
  extends AroundClosure
{
  public WhisperChatFra$AjcClosure1(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }
  
  @Override
  public final Object run(Object[] args)
  {
    // Slot 0 holds the fragment and slot 1 the inflater, matching how the caller packs its state
    // array.
    return ((WhisperChatFra)this.state[0]).onCreateView((LayoutInflater)this.state[1], null, null);
  }
}
