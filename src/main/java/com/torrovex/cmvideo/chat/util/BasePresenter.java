/*
 * Generic MVP presenter contract: attachView binds a view of type T and detachView unbinds it.
 */
package com.torrovex.cmvideo.chat.util;

/**
 * Presenter 基类
 *
 */
public interface BasePresenter<T> {

    void attachView(T view);

    void detachView();
}
