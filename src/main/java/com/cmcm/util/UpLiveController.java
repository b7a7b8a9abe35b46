/*
 * Records when each of six numbered stages happens and reports them as offsets from construction
 * time. Callers call markStage with 1 to 6, and stage 6 sends all offsets, the base time and the
 * stage-6 time through AccountReportUtil.reportBroadcastPush. roomType, roomId and role are sent
 * at that point, so they must be set before stage 6.
 */
package com.cmcm.util;

import com.cmcm.user.account.AccountReportUtil;

public class UpLiveController {
    public int roomType;
    public String roomId;
    public int role;
    private long baseTime;
    private long startTime; // 1
    private long stage2Time; // 2
    private long stage3Time; // 3
    private long stage4Time; // 4
    private long stage5Time; // 5
    private long stage6Time; // 6
    public UpLiveController() {
        // Every stage offset is measured from this moment; an unmarked stage stays 0 and is sent
        // as minus the base time.
        baseTime=System.currentTimeMillis();
    }
    public final void markStage(int i) {
        switch (i) {
            case 1:
                startTime =System.currentTimeMillis();
                return;
            case 2:
                stage2Time= System.currentTimeMillis();
                return;
            case 3:
                stage3Time= System.currentTimeMillis();
                return;
            case 4:
                stage4Time= System.currentTimeMillis();
                return;
            case 5:
                stage5Time= System.currentTimeMillis();
                return;
            case 6:
                stage6Time= System.currentTimeMillis();
                // Marking stage 6 again reports again with the new end time; numbers outside 1 to
                // 6 are ignored.
                reportDurations();
                break;
            default:
                return;
        }

    }
    private void reportDurations() {
        AccountReportUtil.reportBroadcastPush(roomType,roomId,role,startTime-baseTime,stage2Time-baseTime,stage3Time-baseTime,stage4Time-baseTime,stage5Time-baseTime,stage6Time-baseTime,baseTime,stage6Time);
    }
}
