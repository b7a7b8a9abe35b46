/*
 * Turns RongIM message contents into ChatMessageUIBean descriptors and turns those descriptors
 * into a background drawable, text color and padding for the chat message list. toUIBean picks a
 * view type and, for join-type rows, a category from the user level or message fields plus an
 * optional entrance effect. getBackgroundResource, getColor3 and getPadding then read only those
 * bean fields, so a bean can be styled without the original message. The default and guide helpers
 * build a throwaway bean of a fixed type and run it through the same lookups, and getColorByStyle
 * is a separate style-index lookup.
 */
package com.torrovex.cmvideo.chat.messagestream;

import android.graphics.Rect;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.pkgame.message.PKMsgPlayAgainContent;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.share.ShareContentMessage;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AdminForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ForbidSpeakMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuideChargeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuidePKMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuideSendGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuideSpeakMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.NewUserJoinMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ShareVideoMsgContent;
import com.calvatra.immsgmodel.BaseContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;

import io.rong.imlib.model.MessageContent;

public class ChatMessageListConfig {


    /**
     * Branches are checked in order and the first match wins; null content or an unlisted type
     * falls through to MSG_TYPE_COMMON, since instanceof is false for both.
     */
    public static ChatMessageUIBean toUIBean(MessageContent content) {
        if (content instanceof AnnounceMsgContent) {
            return new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_ANNOUNCE);
        } else if (content instanceof AdminForbidMsgContent
                || content instanceof ForbidSpeakMsgContent
                || content instanceof GlobalForbidMsgContent) {
            return new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_FORBID_MINE);
        } else if (content instanceof GuidePKMsgContent
                || content instanceof PKMsgPlayAgainContent
                || content instanceof GuideChargeMsgContent
                || content instanceof ShareContentMessage
                || content instanceof ActressAskFollowerMsgContent
                || content instanceof ShareVideoMsgContent && ((ShareVideoMsgContent) content)
                .getIsGuideButton() || content instanceof GuideSpeakMsgContent
                || content instanceof GuideSendGiftMsgContent) {
            return new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_GUIDE);
        } else if (content instanceof ChatMsgContent
                || content instanceof NewUserJoinMsgContent) {
            // Plain chat and new-user messages share the join view type; users without a special
            // level keep the NORMAL category.
            ChatMessageUIBean chatMessageUIBean = new ChatMessageUIBean(
                    ChatMessageUIBean.MSG_TYPE_JOIN);
            chatMessageUIBean.category = resolveJoinType(((BaseContent) content),
                    ChatMessageUIBean.JoinCategory.NORMAL);
            return chatMessageUIBean;
        } else if (content instanceof GiftMsgContent
                || content instanceof StarMsgContent) {
            // Gift and star messages use the same view type but fall back to MANAGER instead of
            // NORMAL.
            ChatMessageUIBean chatMessageUIBean = new ChatMessageUIBean(
                    ChatMessageUIBean.MSG_TYPE_JOIN);
            chatMessageUIBean.category = resolveJoinType(((BaseContent) content),
                    ChatMessageUIBean.JoinCategory.MANAGER);
            return chatMessageUIBean;
        } else if (content instanceof JoinChatroomMsgContent) {
            ChatMessageUIBean chatMessageUIBean = new ChatMessageUIBean(
                    ChatMessageUIBean.MSG_TYPE_JOIN);
            JoinChatroomMsgContent joinChatroomMsgContent = (JoinChatroomMsgContent) content;
            // Message type 1 takes priority over the nearby flag, which in turn takes priority
            // over the sender's level.
            if (joinChatroomMsgContent.getMessageType() == 1) {
                chatMessageUIBean.category = ChatMessageUIBean.JoinCategory.FANS_COUNT;
            } else if (joinChatroomMsgContent.is_nearby == 1) {
                chatMessageUIBean.category = ChatMessageUIBean.JoinCategory.NEARBY;
            } else {
                chatMessageUIBean.category = resolveJoinType(((BaseContent) content),
                        ChatMessageUIBean.JoinCategory.MANAGER);
            }

            // Only these two effect codes select an effect; any other value leaves effect at
            // Effect.NULL, so the row keeps the normal join background.
            if (joinChatroomMsgContent.getJoinEffect() == 2010) {
                chatMessageUIBean.effect = ChatMessageUIBean.Effect.ORIGINAL_MYSTERY;
            } else if (joinChatroomMsgContent.getJoinEffect() == 2020) {
                chatMessageUIBean.effect = ChatMessageUIBean.Effect.POWER_TYCOON;
            }
            return chatMessageUIBean;
        } else {
            return new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_COMMON);
        }
    }

    /**
     * Maps the level stored in the message's common data to a category: 1, 4 and 11 give GUARDIN
     * and 10 gives FANS. Any other level returns the fallback, so level 3 with NORMAL yields
     * NORMAL.
     */
    private static int resolveJoinType(BaseContent baseMsg, int normal) {
        int levelType = AccountInfo.getUserLevelFromData(baseMsg.getCommonData());
        if (levelType == 1 || levelType == 4) {
            return ChatMessageUIBean.JoinCategory.GUARDIN;
        } else if (levelType == 10) {
            return ChatMessageUIBean.JoinCategory.FANS;
        } else if (levelType == 11) {
            return ChatMessageUIBean.JoinCategory.GUARDIN;
        }
        return normal;
    }

    /**
     * Only join rows look at effect, so a join bean with POWER_TYCOON gets bg_bag_joinstyle20,
     * while forbid, announce and common rows all get the normal background.
     */
    public static int getBackgroundResource(ChatMessageUIBean config) {
        if (config.viewType == ChatMessageUIBean.MSG_TYPE_GUIDE) {
            return R.drawable.bg_message_list_guide;
        } else if (config.viewType == ChatMessageUIBean.MSG_TYPE_JOIN) {
            switch (config.effect) {
                case ChatMessageUIBean.Effect.ORIGINAL_MYSTERY:
                    return R.drawable.bg_bag_joinstyle5;
                case ChatMessageUIBean.Effect.POWER_TYCOON:
                    return R.drawable.bg_bag_joinstyle20;
                default:
                    return R.drawable.bg_message_list_normal;
            }
        } else {
            return R.drawable.bg_message_list_normal;
        }
    }

    /**
     * Each call resolves the color through the application's resources. Beans from toUIBean always
     * carry a named category, so the default branch is reached only by a join bean built directly,
     * whose category is still 0.
     */
    public static int getColor3(ChatMessageUIBean config) {
        if (config.viewType == ChatMessageUIBean.MSG_TYPE_GUIDE) {
            return ApplicationDelegate.getApplication().getResources()
                    .getColor(R.color.color_chat_message_list_guide);
        } else if (config.viewType == ChatMessageUIBean.MSG_TYPE_FORBID_MINE) {
            return ApplicationDelegate.getApplication().getResources()
                    .getColor(R.color.color_chat_message_list_forbid);
        } else if (config.viewType == ChatMessageUIBean.MSG_TYPE_ANNOUNCE) {
            return ApplicationDelegate.getApplication().getResources()
                    .getColor(R.color.color_chat_message_list_office);
        } else if (config.viewType == ChatMessageUIBean.MSG_TYPE_JOIN) {
            switch (config.category) {
                case ChatMessageUIBean.JoinCategory.MANAGER:
                    return ApplicationDelegate.getApplication().getResources()
                            .getColor(R.color.color_chat_message_list_function);
                case ChatMessageUIBean.JoinCategory.GUARDIN:
                    return ApplicationDelegate.getApplication().getResources()
                            .getColor(R.color.color_chat_message_list_guardin);
                case ChatMessageUIBean.JoinCategory.FANS:
                    return ApplicationDelegate.getApplication().getResources()
                            .getColor(R.color.fans_msg_color);
                case ChatMessageUIBean.JoinCategory.FANS_COUNT:
                    return ApplicationDelegate.getApplication().getResources().getColor(R.color.white);
                case ChatMessageUIBean.JoinCategory.NEARBY:
                    return ApplicationDelegate.getApplication().getResources()
                            .getColor(R.color.join_msg_neaby_color);
                // NORMAL join rows reuse the guide message color.
                case ChatMessageUIBean.JoinCategory.NORMAL:
                    return ApplicationDelegate.getApplication().getResources()
                            .getColor(R.color.color_chat_message_list_guide);
                default:
                    return ApplicationDelegate.getApplication().getResources()
                            .getColor(R.color.color_chat_message_list_function);
            }

        } else {
            return ApplicationDelegate.getApplication().getResources()
                    .getColor(R.color.color_chat_message_list_function);
        }
    }

    /**
     * A common bean gives the normal background; getDefaultColor likewise yields the function
     * color.
     */
    public static int getDefaultBackgroundResource() {
        return getBackgroundResource(new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_COMMON));
    }

    public static int getDefaultColor() {
        return getColor3(new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_COMMON));
    }

    public static int getGuideBackgroundResource() {
        return getBackgroundResource(new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_GUIDE));
    }

    public static int getGuideColor() {
        return getColor3(new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_GUIDE));
    }

    /**
     * The Rect is left, top, right, bottom: guide rows get 8 dp sides and 6 dp top and bottom, and
     * every other type gets 6 dp and 3 dp.
     */
    public static Rect getPadding(ChatMessageUIBean config) {
        if (config.viewType == ChatMessageUIBean.MSG_TYPE_GUIDE) {
            return new Rect(DimenUtils.dpToPx(8.0F), DimenUtils.dpToPx(6.0F), DimenUtils.dpToPx(8.0F),
                    DimenUtils.dpToPx(6.0F));
        }
        return new Rect(DimenUtils.dpToPx(6.0F), DimenUtils.dpToPx(3.0F), DimenUtils.dpToPx(6.0F),
                DimenUtils.dpToPx(3.0F));
    }

    public static Rect getDefaultPadding() {
        return getPadding(new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_COMMON));
    }

    /**
     * Returns the ARGB color for the given style index.
     */
    public static int getColorByStyle(int style) {
        // Any style outside 0 to 2, including negatives, gets the last color.
        switch (style) {
            case 0:
                return 0xFFFFE065;
            case 1:
                return 0xFF90CCFF;
            case 2:
                return 0xFFF6B88D;
            default:
                return 0xFFDEDEDE;
        }
    }
}
