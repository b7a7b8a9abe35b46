package com.cmcm.user.account;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.adapter.FollowItemValue;

/**
 * Base for async callbacks that need the FollowItemValue given at construction when their result
 * arrives; subclasses supply onResult.
 */
public abstract class ListAsyncActionCallback implements AsyncActionCallback {
    public FollowItemValue itemValue;

    public ListAsyncActionCallback(FollowItemValue value) {
        this.itemValue = value;
    }
}
