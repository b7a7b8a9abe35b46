/*
 * Keeps one round's game details and its sent and received counts for the audio-stroke report;
 * BaseDoodlePadDataMgr writes the package-private fields directly, and the static helpers compare
 * a drawing uid with the signed-in user's id.
 */
package com.cmcm.game.drawinggame;

import android.text.TextUtils;

import com.cmcm.game.drawinggame.bean.DrawingGameProgressInfo;
import com.cmcm.user.account.AccountManager;

public class DoodleInfoCStatistics  {

    String roomId;// 房间ID
    String gameId;// 当期进行的Game ID
    int syncType;// 同步方式
    String word;// 词
    String wordCategory;// 词类型
    DrawingGameProgressInfo progressInfo;
    boolean isVoiceCalling;// 是否通话中
    int sendCount;// 发送的消息数
    int receiveCount;// 收到的消息数

    /**
     * Adds a whole batch at once, because an incremental upload can carry several strokes.
     */
    public final void addSendCount(int sendCount) {
        this.sendCount += sendCount;
    }

    public final void addReceiveCount() {
        this.receiveCount++;
    }

    /**
     * 角色信息,1：判断是否自己 自己｜不为自己
     *
     * @param drawingUid 画板主人Uid
     * @return 自己为1，否则为2
     */
    public static int getUserRole(String drawingUid) {
        return TextUtils.equals(AccountManager.getInstance().getUserId(), drawingUid) ? 1 : 2;
    }

    /**
     * 通话对手Uid
     *
     * @param drawingUid
     * @return 自己是画板主人时为空，否则为自己的Uid
     */
    public static String getOpponentUid(String drawingUid) {
        String myUid = AccountManager.getInstance().getUserId();
        return TextUtils.equals(myUid, drawingUid) ? "" : myUid;
    }

}
