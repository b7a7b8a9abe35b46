/*
 * Sends analytics events for video-call rooms: joins and starts, quits, paid orders, stream
 * disconnects, and end-of-session push and pull stream quality. Each public method builds a tracer
 * for a named event, passes values under fixed keys and calls report() once. The join and start
 * variants all go through reportBeamStatistics. reportPullStreams walks the per-remote-stream map
 * of a pull record and calls reportBeamDownline once per remote stream, using the static
 * rolePending flag to decide which entry keeps role 2.
 */
package com.cmcm.vcall;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.model.processor.CpuInfo;
import com.ralviria.recordlib.service.model.processor.VcallReportDataForOther;
import com.ralviria.recordlib.service.model.processor.VcallReportPullData;
import com.ralviria.recordlib.service.model.processor.VcallReportPushData;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VCallReporter {

    /**
     * Set during one reportPullStreams pass once the first remote entry has kept role 2, so later
     * entries in the same pass get their role overwritten. It is cleared when the loop ends.
     */
    private static boolean rolePending = false;

    /**
     * 加入直播间统计
     */
    private static void reportBeamStatistics(boolean kid, boolean isBroadcaster, String liveId, int roomType,
                                             int sdkType, boolean is_license, String errcode) {
        // Booleans are sent as 1 for true and 2 for false; e.g. a broadcaster who is not a kid
        // sends isbroadcaster 1 and kid 2. errcode is null for plain joins, and it carries the
        // error for reportBroadcasterStart and reportBeamJoinWithError.
        final BaseTracer tracer = DualTracerImpl.create("kewl_beam_statistics")
                .b("userid2", AccountManager.getInstance().getUserId())
                .b("liveid2", liveId);
        tracer.a("isbroadcaster", isBroadcaster ? 1 : 2);
        tracer.a("type2", roomType);
        tracer.a("kid", kid ? 1 : 2);
        tracer.a("sdk_type", sdkType);
        tracer.a("isthird", is_license ? 1 : 2);
        tracer.b("errcode1", errcode).report();
    }

    /**
     * 主播直播间结束后上报，观众合流上报
     *
     * @param pullData    所有副画面流信息
     */

    public static void reportPullStreams(VcallReportPullData pullData, int sdkType, boolean isBroadcaster) {
        // A null record sends nothing.
        if (pullData == null) {
            return;
        }
        ConcurrentHashMap<String, VcallReportDataForOther> map = pullData.getOtherReportMap();
        // With no remote streams, one downline event is still sent with an empty key, and
        // reportBeamDownline falls back to a new VcallReportDataForOther if no entry exists for
        // that key.
        if (map.size() == 0) {
            reportBeamDownline("", pullData, sdkType);
        }else {
            for (Map.Entry<String, VcallReportDataForOther> entry : map.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    // Entries whose beam user id matches the current user, ignoring case, are the
                    // user's own stream and are not reported.
                    if (!AccountManager.getInstance().getUserId().equalsIgnoreCase(entry.getValue().getBeamUserID())) {
                        // The first reported entry, in the map's iteration order, keeps role 2 if
                        // the record had it, so only that event carries the role-2 timing fields.
                        // Every other entry overwrites the record's role with 1 for a broadcaster
                        // or 0 otherwise. Example: role 2 with three remote entries gives one
                        // event with role 2 and two with role 1 or 0. The changed role stays on
                        // the record after this call.
                        if (!rolePending && pullData.getRole() == 2){
                            rolePending = true;
                        }else {
                            pullData.setRole(isBroadcaster ? 1 : 0);
                        }
                        reportBeamDownline(entry.getKey(),pullData, sdkType);
                    }
                }
            }
            // Reset so the next call starts fresh; the empty-map branch never sets it.
            rolePending = false;
        }
    }

    /**
     * 主播直播间结束后上报，观众合流上报
     * @param pullData    观众数据
     */

    public static void reportBeamDownline(String otherKey, VcallReportPullData pullData, int sdkType) {
        if (pullData == null) {
            return;
        }
        // Starts from an empty info object so the per-stream getters below can be called even when
        // the key has no entry, such as the empty key from reportPullStreams.
        VcallReportDataForOther otherInfo = new VcallReportDataForOther();
        if (pullData.getOtherInfoForKey(otherKey) != null){
            otherInfo = pullData.getOtherInfoForKey(otherKey);
        }
        StringBuilder stringBuilder = new StringBuilder("reportUserLeave: ");
        stringBuilder.append(pullData.getPlayDra())
                .append("  isok:  ").append(pullData.isPlayOK());
        // 2 when playback succeeded, 1 otherwise; sent only for role 2.
        int firstFrameStatus = pullData.isPlayOK() ? 2 : 1;
        final BaseTracer tracer = DualTracerImpl.b("lm_beam_downline")
                .b("userid2", AccountManager.getInstance().getUserId());
        tracer.a("sdk_type", sdkType);
        BaseTracer roomTracer = tracer.a("end_time", System.currentTimeMillis());  // 退出房间时间
        roomTracer.a("room_type", pullData.getRoomType());
        BaseTracer roleTracer = roomTracer.b("roomid", pullData.getRoomID());
        roleTracer.a("role", pullData.getRole());
        // The session timings and stream counts below are sent only when the role is 2, and as 0
        // for every other role.
        BaseTracer timeTracer = roleTracer.b("vid", pullData.getVideoID())
                .a("first_frame_time", pullData.getRole() == 2? pullData.getFirstFrameTime(): 0L) //进入房间到观众画面显示时间
                .a("host_frame_time", pullData.getRole() == 2? pullData.getHostFrameTime() : 0L) //进入房间到主播画面显示时间
                .a("sdk_init_time", pullData.getRole() == 2? pullData.getSdkInitTime() : 0L) //从 join-Room 到 SDK 初始化完成的时间
                .a("login_room_time", pullData.getRole() == 2? pullData.getLoginRoomTime() : 0L);
        timeTracer.a("room_stream_count", pullData.getRole() == 2? pullData.getRoomStreamCount() : 0);  // 房间总路数(包含自己)
        timeTracer.a("pulled_stream_count", pullData.getRole() == 2? pullData.getPulledStreamCount() : 0); // 已经拉到的流数量，包含自己
        BaseTracer netTracer = timeTracer.b("my_streamid", pullData.getStreamID());
        netTracer.a("net_type", pullData.getNetType());
        netTracer.a("stream_source", pullData.getStreamSource());
        netTracer.a("errtype", pullData.getEnterType());
        BaseTracer statusTracer = netTracer.b("errmsg", pullData.getErrmsg());
        statusTracer.a("first_frame_status", pullData.getRole() == 2? firstFrameStatus : 0);
        // stay_duration follows the same role-2 rule. The fields after it come from the
        // per-remote-stream info, not from the record.
        BaseTracer otherTracer = statusTracer.a("stay_duration", pullData.getRole() == 2? pullData.getPlayDra() : 0L)
                .a("start_time", otherInfo.getFirstFreamTS()) //拉流成功时间
                .b("beam_userid", otherInfo.getBeamUserID()) //主播 id
                .a("average_fps", otherInfo.getAverageFps())
                .b("stream_id", otherInfo.getStreamID());
        otherTracer.a("gear1_fps_count", otherInfo.getGear1FpsCount()); //挡位 1 档帧率的次数
        otherTracer.a("gear2_fps_count", otherInfo.getGear2FpsCount()); //挡位 2 档帧率的次数
        otherTracer.a("gear3_fps_count", otherInfo.getGear3FpsCount()); //挡位 3 档帧率的次数
        otherTracer.a("gear4_fps_count", otherInfo.getGear4FpsCount()); //挡位 4 档帧率的次数
        otherTracer.a("gear5_fps_count", otherInfo.getGear5FpsCount()); //挡位 5 档帧率的次数
        otherTracer.a("gear1_interval_count", otherInfo.getGear1IntervalCount()); //挡位 1 档帧时间戳间隔的次数
        otherTracer.a("gear2_interval_count", otherInfo.getGear2IntervalCount()); //挡位 2 档帧时间戳间隔的次数
        otherTracer.a("gear3_interval_count", otherInfo.getGear3IntervalCount()); //挡位 3 档帧时间戳间隔的次数
        otherTracer.a("gear4_interval_count", otherInfo.getGear4IntervalCount()); //挡位 4 档帧时间戳间隔的次数
        otherTracer.a("gear5_interval_count", otherInfo.getGear5IntervalCount()); //挡位 5 档帧时间戳间隔的次数
        BaseTracer lostTracer = otherTracer.a("stream_frame_time", otherInfo.getFirstFrameTime()); //主播画面时间
        lostTracer.a("pull_pkt_lost_rate0", otherInfo.getPullPktLostRate0());
        lostTracer.a("pull_pkt_lost_rate1", otherInfo.getPullPktLostRate1());
        lostTracer.a("pull_pkt_lost_rate2", otherInfo.getPullPktLostRate2());
        lostTracer.a("pull_pkt_lost_rate3", otherInfo.getPullPktLostRate3());
        String audioBitrateAvg = "0";
        String videoBitrateAvg;
        // Average pull video bitrate is the running total divided by the sample count, sent as the
        // text of a double: a total of 3000 over 4 samples gives "750.0". A zero count sends "0"
        // instead of dividing.
        if (otherInfo.getTotalNum() != 0) {
            double videoBitrateTotal = otherInfo.getPullVideobitrateTotal();
            double totalNum = otherInfo.getTotalNum();
            videoBitrateAvg = "" + videoBitrateTotal / totalNum;
        } else {
            videoBitrateAvg = "0";
        }
        // Min and max are turned into strings by concatenating with an empty string, to match the
        // string average.
        BaseTracer videoTracer = lostTracer.b("pull_video_bitrate_avg", videoBitrateAvg)
                .b("pull_video_bitrate_min", otherInfo.getPullVideoBitrateMin() + "")
                .b("pull_video_bitrate_max", otherInfo.getPullVideoBitrateMax() + "");
        // Same averaging for audio; audioBitrateAvg keeps its initial "0" when the count is zero.
        if (otherInfo.getTotalNum() != 0) {
            double audioBitrateTotal = otherInfo.getPullAudiobitrateTotal();
            double totalNum = otherInfo.getTotalNum();
            audioBitrateAvg = "" + audioBitrateTotal / totalNum;
        }
        BaseTracer audioTracer = videoTracer.b("pull_audio_bitrate_avg", audioBitrateAvg)
                .b("pull_audio_bitrate_min", otherInfo.getPullAudioBitrateMin() + "")
                .b("pull_audio_bitrate_max", otherInfo.getPullAudioBitrateMax() + "");
        // Unlike the 1/2 flags in reportBeamStatistics, isgame is 1 or 0.
        audioTracer.a("isgame", pullData.isDrawStart()?1:0);
        audioTracer.report();
    }

    /**
     * 主播直播间结束后上报，主播自己合流上报
     * @param pushData    推流数据
     */

    public static void reportBeamUpline(VcallReportPushData pushData) {
        if (pushData == null) {
            return;
        }
        // Duration is end minus start and is sent as 0 when negative; e.g. start 1500 and end 1000
        // sends 0.
        long duration = pushData.getEndTime() - pushData.getStartTime();
        // No user id is attached to this event, unlike lm_beam_downline. The cpu field comes from
        // CpuInfo's hardware string.
        final BaseTracer tracer = DualTracerImpl.b("lm_beam_upline");
        tracer.a("sdk_type", pushData.getSdkType());
        BaseTracer roomTracer = tracer.a("start_time", pushData.getStartTime())
                .a("end_time", pushData.getEndTime())
                .b("stream_id", pushData.getStreamID())
                .b("vid", pushData.getVideoID());
        roomTracer.a("room_type", pushData.getRoomType());
        BaseTracer rateTracer = roomTracer.b("roomid", pushData.getRoomID());
        rateTracer.a("role", pushData.getRole());
        rateTracer.a("push_pkt_lost_rate0", pushData.getPushPktLostRate0());
        rateTracer.a("push_pkt_lost_rate1", pushData.getPushPktLostRate1());
        rateTracer.a("push_pkt_lost_rate2", pushData.getPushPktLostRate2());
        rateTracer.a("push_pkt_lost_rate3", pushData.getPushPktLostRate3());
        rateTracer.a("sys_output_frame_rate", pushData.getSysOutputFrameRate());
        rateTracer.a("push_frame_rate0", pushData.getPushFrameRate0());
        rateTracer.a("push_frame_rate1", pushData.getPushFrameRate1());
        rateTracer.a("push_frame_rate2", pushData.getPushFrameRate2());
        rateTracer.a("push_frame_rate3", pushData.getPushFrameRate3());
        rateTracer.a("push_frame_rate4", pushData.getPushFrameRate4());
        BaseTracer bitrateTracer = rateTracer.a("push_video_bitrate_avg", pushData.getPush_video_bitrate_avg())
                .a("push_video_bitrate_min", pushData.getPush_video_bitrate_min())
                .a("push_video_bitrate_max", pushData.getPush_video_bitrate_max())
                .a("push_audio_bitrate_avg", pushData.getPush_audio_bitrate_avg())
                .a("push_audio_bitrate_min", pushData.getPush_audio_bitrate_min())
                .a("push_audio_bitrate_max", pushData.getPush_audio_bitrate_max())
                .b("push_video_resolution", pushData.getPush_video_resolution())
                .b("push_video_mix_resolution", pushData.getPush_video_mix_resolution())
                .a("push_video_mix_bitrate", pushData.getPush_video_mix_bitrate())
                .b("cpu", CpuInfo.getInstance().getHardware())
                .a("duration", duration < 0 ? 0L : duration);
        bitrateTracer.a("push_min_bitrate", pushData.getPush_min_bitrate());
        bitrateTracer.report();
    }

    /**
     * 主播加入直播间
     */
    public static void reportBroadcastJoin(boolean kid, String liveId, int roomType, int sdkType, boolean is_license) {
        // Broadcaster join, with no error code.
        reportBeamStatistics(kid, true, liveId, roomType, sdkType, is_license, null);
    }

    /**
     * Broadcaster start report. kid and the license flag are sent as false (2), and the error code
     * is passed through.
     */
    public static void reportBroadcasterStart(String liveId, int roomType, int sdkType, String errcode) {
        reportBeamStatistics(false, true, liveId, roomType, sdkType, false, errcode);
    }

    /**
     * 观众加入直播间
     */
    public static void reportViewerJoin(boolean kid, String liveId, int roomType, int sdkType, boolean is_license) {
        reportBeamStatistics(kid, false, liveId, roomType, sdkType, is_license, null);
    }

    /**
     * 观众加入直播间（带错误码）
     */
    public static void reportBeamJoinWithError(boolean kid, String liveId, int roomType, int sdkType, boolean is_license, String errcode) {
        reportBeamStatistics(kid, false, liveId, roomType, sdkType, is_license, errcode);
    }

    /**
     * 退出直播间
     */
    public static void reportRoomQuit(String userId, String liveId, int roomType, int sdkType,
                                      int reason, int errorType) {
        // Uses BaseTracerImpl rather than DualTracerImpl. String.valueOf turns a null userId or
        // liveId into the text "null" instead of failing.
        final BaseTracer tracer = new BaseTracerImpl("kewl_liveroom_quit")
                .b("userid2", String.valueOf(userId)).b("liveid2", String.valueOf(liveId));
        tracer.a("room_type", roomType);
        tracer.a("sdk_type", sdkType);
        tracer.a("reason", reason);
        tracer.a("error_type", errorType);
        tracer.report();
    }

    /**
     * Paid-order event in a live room. The keys do not match the parameters: pattern carries
     * orderUseId, logs carries isAssign, modern giftGold, times second, times2 charge, number
     * orderSeq, value orderState and pattern2 payType. kid is fixed at 1.
     */
    public static void reportMliveRoomOrder(String liveId, int roomType, int orderUseId, int isAssign,
                                            long giftGold, long second, long charge, int orderSeq,
                                            int orderState, int payType) {
        AccountInfo info = AccountManager.getInstance().getCurrentAccount();
        // level carries the current account's createTime, or 0 when there is no current account.
        final long level = info != null ? info.createTime : 0L;
        final BaseTracer tracer = new DualTracerImpl("kewl_mliveroom_order")
                .b("userid2", AccountManager.getInstance().getUserId())
                .b("liveid2", liveId);
        tracer.a("kid", 1);
        BaseTracer levelTracer = tracer.a("level", level);
        levelTracer.a("types", roomType);
        levelTracer.a("pattern", orderUseId);
        levelTracer.a("logs", isAssign);
        BaseTracer orderTracer = levelTracer.a("modern", giftGold).a("times", second).a("times2", charge);
        orderTracer.a("number", orderSeq);
        orderTracer.a("value", orderState);
        orderTracer.a("pattern2", payType);
        orderTracer.report();
    }

    /**
     * Writes the same values to the debug log first, then sends them; role and report_source are
     * fixed at 0.
     */
    public static void reportStreamDisconnect(String videoID, String roomId,
                                              int sdktype, int errorCode, String errorMsg) {
        StringBuilder stringBuilder = new StringBuilder("role : 0, vid : ");
        stringBuilder.append(videoID).append(", sdk_type : ");
        stringBuilder.append(sdktype).append(", room_id : ");
        stringBuilder.append(roomId).append(", error_code : ");
        stringBuilder.append(errorCode).append(", error_msg : ");
        stringBuilder.append(errorMsg);
        LogHelper.d("lm_sdk_stream_disconnect", stringBuilder.toString());
        final BaseTracer tracer = DualTracerImpl.b("lm_sdk_stream_disconnect");
        tracer.a("role", 0);
        BaseTracer vidTracer = tracer.b("vid", videoID);
        vidTracer.a("sdk_type", sdktype);
        BaseTracer roomTracer = vidTracer.b("room_id", roomId);
        roomTracer.a("error_code", errorCode);
        BaseTracer errorTracer = roomTracer.b("error_msg", errorMsg);
        errorTracer.a("report_source", 0);
        errorTracer.report();
    }
}
