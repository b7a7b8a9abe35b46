/*
 * Plain data holder for a recorded video's title, URL and count.
 */
package com.cmcm.user.topic.bean;

public class RecordVideoInfo {

    public String title;
    public String url;
    public int count;
}
