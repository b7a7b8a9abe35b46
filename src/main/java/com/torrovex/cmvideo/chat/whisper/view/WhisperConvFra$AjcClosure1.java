package com.torrovex.cmvideo.chat.whisper.view;

import android.view.LayoutInflater;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure whose a() builds the conversation view once the surrounding advice lets it
 * proceed.
 */
public class WhisperConvFra$AjcClosure1
  extends AroundClosure
{
  public WhisperConvFra$AjcClosure1(Object[] paramArrayOfObject)
  {
    super(paramArrayOfObject);
  }
  
  @Override
  public final Object run(Object[] args)
  {
    // Slot 0 holds the fragment and slot 1 the inflater, matching the array built in onCreateView.
    return WhisperConvFra.createContentView((WhisperConvFra)this.state[0], (LayoutInflater)this.state[1]);
  }
}
