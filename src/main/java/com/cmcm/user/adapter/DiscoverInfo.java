/*
 * Holds two empty nested static classes with no fields or methods.
 */
package com.cmcm.user.adapter;

public class DiscoverInfo {

    public static class DiscoverTopicData {
    }

    public static class DiscoverTopRank {
    }
}
