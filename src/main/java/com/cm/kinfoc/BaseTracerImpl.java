package com.cm.kinfoc;

import com.cm.kinfoc.base.InfocServerControllerBase;

/**
 * A record for the infoc reporter: once the server controller answers, report() hands it to
 * KInfocClientAssist, to be sent at once when forced, otherwise cached for the next batch.
 */
public class BaseTracerImpl extends BaseTracer {

    public BaseTracerImpl(String tableName) {
        super(tableName);
    }

    @Override
    protected void send(String tableName, String dataString) {
        InfocServerControllerBase controller = InfocServerControllerBase.getInstance();
        if (controller == null) {
            return;
        }
        KInfocClientAssist assist = KInfocClientAssist.getInstance();
        controller.requestControllerType(forceReport
                ? new ResultCallbackFour(assist, tableName, dataString)
                : new ResultCallbackOne(assist, tableName, dataString));
    }
}
