/*
 * Defines show, hide, visibility and selection hooks for a gift panel, typed to one kind of gift.
 */
package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

public interface IGiftFragmentOperation<T extends IGiftComBo> {
    void show();

    void dismiss();

    boolean isShowing();

    void onGiftSelected(T gift);

    int getOfficialId();
}
