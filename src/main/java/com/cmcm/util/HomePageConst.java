/*
 * Gathers per-page holder classes as nested static classes under one name; every nested class
 * shown is empty and declares no constants.
 */
package com.cmcm.util;

public class HomePageConst {
	
	//Handler message value
	public static class HandlerMsgValue{
	}

	public static class VideoShortPageConst{
	}

	public static class AnchorPageConst{
	}

	public static class TopicDetailPageConst{
	}
	
	public static class TopicItemListPageConst{
	}

	public static class VideoListPageConst{
	}

    public static class DynamicDetailPageConst{
    }

	public static class ReplayPageConst{
	}

	public static class MyMomentPageConst{
	}

	public static class ShortVideoRecorderPageConst{
	}
}
