package com.cmcm.widget.banner;

/**
 * banner item that provides a url
 */

public interface IBanner {
    /**
     * Each banner item supplies its URL through this single method.
     */
    String getUrl();
}
