package com.torrovex.cmvideo.chat.messagestream;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.cmcm.livesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatMessageListConfigTest {

    private static JoinChatroomMsgContent join(String extra) throws Exception {
        String json = "{\"logo\":\"l\",\"name\":\"n\",\"uid\":\"u\"" + extra + "}";
        return new JoinChatroomMsgContent(json.getBytes("UTF-8"));
    }

    private static ChatMessageUIBean bean(String extra) throws Exception {
        return ChatMessageListConfig.toUIBean(join(extra));
    }

    @Test
    public void joinMessagesTakeTheirStyleFromTypeNearbyFlagAndSenderRank() throws Exception {
        ChatMessageUIBean fansCount = bean(",\"type\":1,\"is_nearby\":1");
        assertEquals(ChatMessageUIBean.MSG_TYPE_JOIN, fansCount.viewType);
        assertEquals(ChatMessageUIBean.JoinCategory.FANS_COUNT, fansCount.category);
        assertEquals(ChatMessageUIBean.JoinCategory.NEARBY,
                bean(",\"is_nearby\":1,\"commonData\":\"{\\\"rewardRight\\\":\\\"1\\\",\\\"guardType\\\":2}\"").category);

        // sender rank: super guardian, noble (second prerogative flag), fan level, plain
        assertEquals(ChatMessageUIBean.JoinCategory.GUARDIN,
                bean(",\"commonData\":\"{\\\"rewardRight\\\":\\\"1\\\",\\\"guardType\\\":2}\"").category);
        assertEquals(ChatMessageUIBean.JoinCategory.GUARDIN,
                bean(",\"commonData\":\"{\\\"prerogative\\\":\\\"01\\\"}\"").category);
        assertEquals(ChatMessageUIBean.JoinCategory.FANS,
                bean(",\"commonData\":\"{\\\"prerogative\\\":\\\"10\\\",\\\"fanLevel\\\":3}\"").category);
        // without prerogative or reward rights the fan level counts for nothing
        assertEquals(ChatMessageUIBean.JoinCategory.MANAGER,
                bean(",\"commonData\":\"{\\\"fanLevel\\\":3}\"").category);
    }

    @Test
    public void onlyTheTwoJoinEffectsGetTheirOwnBackground() throws Exception {
        assertEquals(R.drawable.bg_bag_joinstyle5,
                ChatMessageListConfig.getBackgroundResource(bean(",\"joinEffectNew\":2010")));
        assertEquals(R.drawable.bg_bag_joinstyle20,
                ChatMessageListConfig.getBackgroundResource(bean(",\"joinEffectNew\":2020")));
        assertEquals(R.drawable.bg_message_list_normal,
                ChatMessageListConfig.getBackgroundResource(bean(",\"joinEffectNew\":2030")));
        assertEquals(ChatMessageUIBean.MSG_TYPE_COMMON, ChatMessageListConfig.toUIBean(null).viewType);
    }
}
