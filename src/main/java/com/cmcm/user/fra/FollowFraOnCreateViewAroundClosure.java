/*
 * Wraps a deferred FollowFra.onCreateView call for AspectJ around advice: state holds the
 * fragment, inflater, container and saved bundle in that order, and run invokes it with them.
 */
package com.cmcm.user.fra;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

public class FollowFraOnCreateViewAroundClosure extends AroundClosure {
    public FollowFraOnCreateViewAroundClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public final Object run(Object[] args) {
        return ((FollowFra) this.state[0]).onCreateView((LayoutInflater) this.state[1], (ViewGroup) this.state[2], (android.os.Bundle) this.state[3]);
    }
}
