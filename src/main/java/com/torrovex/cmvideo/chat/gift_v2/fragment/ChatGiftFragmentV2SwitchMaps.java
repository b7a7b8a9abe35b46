/*
 * Holds two lookup tables, built once in a static initializer, used when switching on these
 * values. One maps button states to case numbers 1 to 4. The other maps CommonsSDK.GiftType
 * constants to case numbers 1 and 2.
 */
package com.torrovex.cmvideo.chat.gift_v2.fragment;

import com.cmcm.live.utils.CommonsSDK;

final class ChatGiftFragmentV2SwitchMaps
{
    /**
     * Sized by ButtonState.all().length and indexed by the state value minus one. For example,
     * STATE_GRADE stores 4 at index STATE_GRADE - 1.
     */
    static final int[] giftTypeOrdinals = new int[ChatGiftFragmentV2.ButtonState.all().length];
    static final int[] $SwitchMap$com$cmcm$live$utils$CommonsSDK$GiftType;

    static
    {
        try {
            // Each assignment has its own try, so a NoSuchFieldError leaves that slot at 0 and the
            // remaining slots are still filled.
            giftTypeOrdinals[ChatGiftFragmentV2.ButtonState.STATE_HIDDEN - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            giftTypeOrdinals[ChatGiftFragmentV2.ButtonState.STATE_SEND_DISABLED - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            giftTypeOrdinals[ChatGiftFragmentV2.ButtonState.STATE_SEND_ENABLED - 1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            giftTypeOrdinals[ChatGiftFragmentV2.ButtonState.STATE_GRADE - 1] = 4;
        } catch (NoSuchFieldError e) {}
        // Indexed by GiftType.ordinal(). VCALL maps to 1 and PKGAME to 2, and every other gift
        // type reads 0.
        $SwitchMap$com$cmcm$live$utils$CommonsSDK$GiftType = new int[CommonsSDK.GiftType.values().length];
        try {
            $SwitchMap$com$cmcm$live$utils$CommonsSDK$GiftType[CommonsSDK.GiftType.VCALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$cmcm$live$utils$CommonsSDK$GiftType[CommonsSDK.GiftType.PKGAME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
