/*
 * Declares the listener contract through which keyboard managers report soft-keyboard show and
 * hide changes.
 */
package com.torrovex.cmvideo.chat.manager.keyboard;

public interface IKeyboardManager {
    /**
     * Live软键盘状态回调接口
     */
    public interface OnLiveKeyboardListener {
        /**
         * 弹出
         */
        void onKeyboardShow();

        /**
         * 关闭
         */
        void onKeyboardHide();
    }
}
