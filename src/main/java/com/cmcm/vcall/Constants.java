package com.cmcm.vcall;

import java.util.Arrays;
import java.util.List;

/**
 * The call solutions (link modes) this client can join. 1 is
 * the older interact link (the only mode that still posts InteractMsgContent); the flags are the
 * solution ids ZegoLive.getSolutionId reports per room type.
 */
public class Constants {

    private static final List<Integer> INTERACT_TYPES = Arrays.asList(1, 0x10000, 0x20000, 0x200000, 0x400000);

    public static List<Integer> getInteractTypes() {
        return INTERACT_TYPES;
    }

    public static boolean isValidFlag(int mode) {
        return INTERACT_TYPES.contains(mode);
    }
}
