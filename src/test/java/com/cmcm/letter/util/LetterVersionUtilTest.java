package com.cmcm.letter.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.letter.view.chat.LetterChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetterVersionUtilTest {

    private static LetterChatInfo row(String sid, int type, int version) {
        LetterChatInfo info = new LetterChatInfo();
        info.sid = sid;
        info.type = type;
        info.version = version;
        return info;
    }

    @Test
    public void chatShowsOnlyKnownSystemSendersTypesAndVersions() {
        assertTrue(LetterVersionUtil.isShowableMessage(row("1", 1, 1)));
        assertTrue(LetterVersionUtil.isShowableMessage(row("790647015033274368", 5, 0)));

        assertFalse(LetterVersionUtil.isShowableMessage(null));
        assertFalse(LetterVersionUtil.isShowableMessage(row("1", 1, 2)));
        assertFalse(LetterVersionUtil.isShowableMessage(row("12345", 1, 1)));
        assertFalse(LetterVersionUtil.isShowableMessage(row("1", 0, 1)));
        assertFalse(LetterVersionUtil.isShowableMessage(row("1", 8, 1)));
    }

    @Test
    public void imageAndTextRowsNeedAParsedPayloadOfAKnownSubtype() {
        LetterChatInfo rect = row("790643910363185152", 6, 1);
        assertFalse(LetterVersionUtil.isShowableMessage(rect));
        rect.rectImageAndText = LetterChatInfo.RectImageAndText.parse("{\"type\":6,\"type_rect_img_text\":{}}");
        assertTrue(LetterVersionUtil.isShowableMessage(rect));
        rect.rectImageAndText.type = 7;
        assertFalse(LetterVersionUtil.isShowableMessage(rect));

        LetterChatInfo round = row("790648249609879552", 7, 1);
        assertFalse(LetterVersionUtil.isShowableMessage(round));
        round.roundImageAndText = LetterChatInfo.RoundImageAndText.parse("{\"type\":3,\"type_round_img_text\":{}}");
        assertTrue(LetterVersionUtil.isShowableMessage(round));
        round.roundImageAndText.type = 4;
        assertFalse(LetterVersionUtil.isShowableMessage(round));
    }
}
