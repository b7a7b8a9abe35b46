package com.cmcm.util;

import com.cm.common.util.IKewlLogger;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

/**
 * The app's log sink for the common library, writing through KewlLiveLogger.
 */
public class KewlLoggerImpl implements IKewlLogger {
    private static final KewlLoggerImpl INSTANCE = new KewlLoggerImpl();

    public static KewlLoggerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(String message) {
        KewlLiveLogger.log(message);
    }
}
