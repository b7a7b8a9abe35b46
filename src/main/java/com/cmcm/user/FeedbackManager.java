/*
 * Private constructor, volatile static instance field, empty nested FeedbackInfo class.
 */
package com.cmcm.user;

public class FeedbackManager {
    public static class FeedbackInfo {

    }

    private static volatile FeedbackManager instance;

    private FeedbackManager() {
    }

}
