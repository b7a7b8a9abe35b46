/*
 * Lets AspectJ around advice proceed to view inflation by unpacking a fragment, inflater and
 * parent from stored arguments and calling the static inflateView.
 */
package com.torrovex.cmvideo.chat.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class ChatFraShortVideo$AjcClosure1 extends AroundClosure {
    public ChatFraShortVideo$AjcClosure1(Object[] args) {
        super(args);
    }

    public final Object run(Object[] args) {
        Object[] objArr = this.a;
        // Casts rely on fixed positions 0, 1 and 2, so arguments stored in another order throw
        // ClassCastException.
        ChatFraShortVideo fragment = (ChatFraShortVideo) objArr[0];
        LayoutInflater layoutInflater = (LayoutInflater) objArr[1];
        ViewGroup viewGroup = (ViewGroup) objArr[2];
        return ChatFraShortVideo.inflateView(fragment, layoutInflater, viewGroup);
    }
}
