package com.torrovex.cmvideo.chat.util;

/**
 * View 接口基类，用于实现 MVP 模式。
 */
public interface BaseView<T> {
    /**
     * Injects the presenter this view talks to.
     */
    void setPresenter(T presenter);
}
