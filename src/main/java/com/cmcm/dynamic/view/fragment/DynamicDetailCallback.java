/*
 * Host callbacks for the comment and like pager: page changes, scrolling, input bar position, list
 * reset, input requests and readiness.
 */
package com.cmcm.dynamic.view.fragment;

/**
 * 评论和赞详情页的回调
 */
public interface DynamicDetailCallback {

    /**
     * Tab页切换
     */
    void onPageChanged(int index);

    /**
     * ViewPager滑动
     */
    void onScrolled();

    void onScrollPosition(int inputBarPos, int listViewHeight);

    /**
     * 重置列表位置
     */
    void onScrollReset();

    void onInputRequested();

    void onDetailReady();

}
