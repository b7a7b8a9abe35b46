package com.cmcm.user.topic.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure: a() unpacks the argument array in the order onCreateView builds it (fragment,
 * inflater, container) and then calls createView.
 */
public class TopicDetailVideoListFragment$AjcClosure1 extends AroundClosure {
    public TopicDetailVideoListFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] args) {
        args = this.state;
        TopicDetailVideoListFragment fragment = (TopicDetailVideoListFragment) args[0];
        LayoutInflater layoutInflater = (LayoutInflater) args[1];
        ViewGroup viewGroup = (ViewGroup) args[2];
        return TopicDetailVideoListFragment.createView(fragment, layoutInflater, viewGroup);
    }
}
