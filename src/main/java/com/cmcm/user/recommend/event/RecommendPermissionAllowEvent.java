package com.cmcm.user.recommend.event;

/**
 * Empty marker type: carries no data, only its type is meaningful to subscribers.
 */
public class RecommendPermissionAllowEvent {
}
