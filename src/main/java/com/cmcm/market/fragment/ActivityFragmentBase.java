/*
 * Base for mall activity tab fragments. Each subclass names its tab, and a host registers a
 * listener together with a tab index so the fragment can report red-dot visibility for that tab.
 */
package com.cmcm.market.fragment;

import com.cmcm.user.fra.BaseFra;

/**
 * Describe: 商城活动Fragment的基类
 */
public abstract class ActivityFragmentBase extends BaseFra {

    protected String pageTitle;

    /**
     * 小红点所处的tab
     */
    protected int reddotTabIndex;

    /**
     * 小红点状态改变监听器
     */
    public OnSetReddotVisibilityListener reddotListener;

    /**
     * Sets both values together, so later reports carry the index that matches this listener.
     */
    public final void setReddotVisibilityListener(OnSetReddotVisibilityListener listener, int tabIndex) {
        this.reddotListener = listener;
        this.reddotTabIndex = tabIndex;
    }

    /**
     * 获取Fragment的tab名
     */
    public abstract String getTabName();


    public interface OnSetReddotVisibilityListener {
        void onReddotVisibilityChanged(boolean show, int tabIndex);
    }

}
