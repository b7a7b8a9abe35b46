/*
 * Holds three ordered lists of login options, grouped by how they are displayed, and supplies a
 * fallback set. getChannel returns the channel from LoginCheckHelper's last stored result when any
 * of its lists is non-empty. Otherwise it builds a fresh channel from fixed default ids through
 * LoginConfigFactory, skipping any id the factory rejects.
 */
package com.cmcm.user.login.model;

import java.util.ArrayList;

/**
 * Channel，集合
 */
public class LoginChannel {
    /**
     * 大按钮列表
     */
    public ArrayList<LoginConfig> bigButtons = new ArrayList<>();
    /**
     * 小按钮列表
     */
    public ArrayList<LoginConfig> smallButtons = new ArrayList<>();
    /**
     * 隐藏按钮列表
     */
    public ArrayList<LoginConfig> hiddenButtons = new ArrayList<>();

    /**
     * 获取登录列表，如果接口没有返回内容，返回默认按钮
     */
    public static LoginChannel getChannel() {
        LoginCheckHelper helper = LoginCheckHelper.getInstance();
        LoginChannel channel = null;
        boolean hasChannel = false;
        if (helper.result != null) {
            channel = helper.result.channel;
        }

        if (channel != null) {
            // A channel with all three lists empty counts as missing, so a reply listing no known
            // ids still falls back to the defaults.
            hasChannel = !channel.bigButtons.isEmpty()
                    || !channel.smallButtons.isEmpty()
                    || !channel.hiddenButtons.isEmpty();
        }

        if (hasChannel) {
            return channel;
        }

        // 默认按钮
        int defaultBigButtons[] = {104, 101};
        int defaultSmallButtons[] = {102, 103};
        int defaultHiddenButtons[] = {108};

        // A new instance is built on every fallback call and is not stored in the helper.
        channel = new LoginChannel();
        for (int i = 0; i < defaultBigButtons.length; ++i) {
            LoginConfig config = LoginConfigFactory.create(defaultBigButtons[i]);
            if (config != null) {
                channel.bigButtons.add(config);
            }
        }
        for (int i = 0; i < defaultSmallButtons.length; ++i) {
            LoginConfig config = LoginConfigFactory.create(defaultSmallButtons[i]);
            if (config != null) {
                channel.smallButtons.add(config);
            }
        }
        for (int i = 0; i < defaultHiddenButtons.length; ++i) {
            LoginConfig config = LoginConfigFactory.create(defaultHiddenButtons[i]);
            if (config != null) {
                channel.hiddenButtons.add(config);
            }
        }
        return channel;
    }
}
