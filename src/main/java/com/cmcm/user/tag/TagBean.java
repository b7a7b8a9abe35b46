/*
 * Position of one hashtag inside a text; both indices are inclusive, and -1 means unset.
 */
package com.cmcm.user.tag;

public class TagBean {

    public int start = -1;
    public int end = -1;
    public String tagName;
}
