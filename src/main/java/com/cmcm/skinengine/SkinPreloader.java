/*
 * Warms the image loader for a fixed list of home-scene skin images. Each URL is built from the
 * cached "home_page_style" entity and requested with no callback. If SkinManager's cache does not
 * yet hold that entity, every URL is empty and nothing is requested.
 */
package com.cmcm.skinengine;

import android.text.TextUtils;

import com.cmcm.live.utils.ImageUtils;

public class SkinPreloader {


    private String[] preloadImageNames = new String[]{
            "lm_skin_top_bar_bg_1556191163",
            "icon_home_live_1556183531",
            "ic_new_social_select_1555933825",
            "ic_new_social_normal_1555933812",
            "ic_new_msg_select_1555933798",
            "ic_new_msg_normal_1555933783",
            "ic_new_me_select_1555933769",
            "ic_new_me_normal_1555933722",
            "ic_new_home_select_1555924441",
            "ic_new_home_normal_1555923777",
            "home_search_icon_1556184825",
            "home_ranking_icon_1556184883",
            "lm_skin_home_bottom_follow_normal",
            "lm_skin_home_bottom_follow_select"
    };

    public SkinPreloader() {
    }


    public final void preload() {

        for (String preloadImageName : preloadImageNames) {
            // Passing null as the entity makes getImageUrl look the entity up in the cache on each
            // iteration.
            String imageUrl = SkinManager.getInstance().getImageUrl("home_page_style", null, preloadImageName);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtils.loadImageDefault(imageUrl, (ImageUtils.LoadImageCallback) null);
            }
        }

    }
}
