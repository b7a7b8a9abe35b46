/*
 * Maps a numeric login-type id to a LoginConfig holding its small and large drawable resources,
 * display name, background and optional text color. Each supported id fills the fields of a
 * LoginConfig.Builder, and those values are then passed to the LoginConfig constructor. Ids
 * outside the seven listed cases return null, and the callers shown check for null and skip such
 * ids.
 */
package com.cmcm.user.login.model;

import com.live.royal.R;

/**
 * 登录配置工厂类
 */
public class LoginConfigFactory {
    /**
     * 根据登录类型创建一个config，未知类型返回 null
     * @param id   登录类型
     */
    public static LoginConfig create(int id) {
        LoginConfig.Builder builder = new LoginConfig.Builder();
        // Each case sets type to the id it matched, so a returned config's type always equals the
        // requested id.
        switch (id) {
            case 104:
                builder.type = 104;
                builder.smallIcon = R.drawable.login_icon_small_phone;
                builder.bigIcon = R.drawable.login_icon_big_phone;
                builder.name = "PHONE";
                builder.background = R.drawable.bg_new_user_phone_login_btn;
                break;
            case 101:
                builder.type = 101;
                builder.smallIcon = R.drawable.login_icon_small_facebook;
                builder.bigIcon = R.drawable.login_icon_big_facebook;
                builder.name = "FACEBOOK";
                builder.background = R.drawable.bg_new_user_fb_login_btn;
                break;
            case 102:
                builder.type = 102;
                builder.smallIcon = R.drawable.ic_google_small_white;
                builder.bigIcon = R.drawable.login_icon_big_google;
                builder.name = "GOOGLE";
                // Only this case sets textColor; every other case passes whatever value the
                // builder holds by default.
                builder.textColor = "#333333";
                builder.background = R.drawable.bg_new_user_google_login_btn;
                break;
            case 103:
                builder.type = 103;
                builder.smallIcon = R.drawable.login_icon_small_twitter;
                builder.bigIcon = R.drawable.login_icon_big_twitter;
                builder.name = "TWITTER";
                builder.background = R.drawable.bg_new_user_twitter_login_btn;
                break;
            case 105:
                builder.type = 105;
                builder.smallIcon = R.drawable.login_icon_small_instagram;
                builder.bigIcon = R.drawable.login_icon_big_instagram;
                builder.name = "INSTAGRAM";
                builder.background = R.drawable.bg_new_user_instagram_login_btn;
                break;
            case 108:
                builder.type = 108;
                builder.smallIcon = R.drawable.login_icon_small_email;
                builder.bigIcon = R.drawable.login_icon_big_email;
                builder.name = "E-MAIL";
                builder.background = R.drawable.bg_new_user_email_login_btn;
                break;
            case 110:
                builder.type = 110;
                builder.smallIcon = R.drawable.login_icon_small_line;
                builder.bigIcon = R.drawable.login_icon_big_line;
                builder.name = "LINE";
                builder.background = R.drawable.bg_new_user_line_login_btn;
                break;
            default:
                return null;
        }
        // The builder serves only as a set of fields here, and their values are handed to the
        // constructor directly instead of through a build method.
        return new LoginConfig(builder.type, builder.smallIcon, builder.bigIcon, builder.name, builder.textColor, builder.background);
    }
}
