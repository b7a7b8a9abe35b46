package com.cmcm.notification;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class NotificationFollowFra$AjcClosure1 extends AroundClosure {
    public NotificationFollowFra$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        // state follows the order built in onCreateView: fragment, inflater, container, bundle,
        // join point.
        Object[] state = this.state;
        NotificationFollowFra notificationFollowFra = (NotificationFollowFra) state[0];
        LayoutInflater layoutInflater = (LayoutInflater) state[1];
        ViewGroup viewGroup = (ViewGroup) state[2];
        // The bundle is not passed on; createContentView does not use it.
        return NotificationFollowFra.createContentView(notificationFollowFra, layoutInflater, viewGroup);
    }
}
