/*
 * Abstract AsyncActionCallback with no members of its own; subclasses implement everything.
 */
package com.cmcm.user.account;

import com.cm.common.common.AsyncActionCallback;

public abstract class RankingListfollowCallback implements AsyncActionCallback {}
