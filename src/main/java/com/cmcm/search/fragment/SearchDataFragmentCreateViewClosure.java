package com.cmcm.search.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Aspect closure wrapping onCreateView. Its argument array must follow the order built in
 * SearchDataFragment.onCreateView.
 */
public class SearchDataFragmentCreateViewClosure extends AroundClosure {
    public SearchDataFragmentCreateViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public final Object run(Object[] params) {
        // Index 3 holds the saved state and index 4 the join point; the body needs neither.
        Object[] args = this.state;
        SearchDataFragment searchDataFragment = (SearchDataFragment) args[0];
        LayoutInflater inflater = (LayoutInflater) args[1];
        ViewGroup container = (ViewGroup) args[2];

        return SearchDataFragment.createContentView(searchDataFragment,inflater,container);
    }
}
