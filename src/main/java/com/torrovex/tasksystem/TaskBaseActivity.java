/*
 * Base for task screens. It registers each activity on the default EventBus between onCreate and
 * onDestroy and handles TaskConsumeResult events. Only a successful result whose hashcode equals
 * this activity's hashCode is acted on. For tid 1 with a gold reward it shows a coin animation,
 * reports an event and refreshes the task list. For tid 6 it posts a ShareVideoMsgContent for the
 * current account. After any gold reward it syncs the account. onClose is then called for every
 * result, including ones that were not acted on.
 */
package com.torrovex.tasksystem;

import android.os.Bundle;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.msgcontent.ShareVideoMsgContent;
import com.torrovex.tasksystem.result.TaskConsumeResult;

import de.greenrobot.event.EventBus;

public class TaskBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * result.data must be non-null, because it is read before the success check. result.tid must
     * be a decimal integer, otherwise parseInt throws. A result from another activity still
     * triggers onClose.
     */
    public void onEventMainThread(TaskConsumeResult result) {
        boolean ret = result.data.gold > 0;
        if (result.isSuccess() && result.hashcode == hashCode()) {
            TaskLog.log();
            TaskConsumeResult.Data data = result.data;
            int tid = Integer.parseInt(result.tid);
            if (tid == 1) {
                if (ret) {
                    TaskDialogCoinAnimation tcB = new TaskDialogCoinAnimation(this);
                    tcB.coinCount = data.gold;
                    tcB.setRewardCoin(data.gold);
                    tcB.show();
                    BaseTracer baseTracer = new BaseTracerImpl("kewl__180008");
                    baseTracer.set("tag", tid);
                    baseTracer.report();
                    TaskManager.getInstance().requestTaskList();
                }
            } else if (tid == 6) {
                AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                ShareVideoMsgContent gold = new ShareVideoMsgContent(accountInfo.face, accountInfo.nickname, accountInfo.userId, data.gold + "");
                gold.setIsMine(true);
                EventBus.getDefault().post(gold);
            }
            if (ret) {
                AccountActionSdkUtil.syncCurrentAccount((AsyncActionCallback) null, (String) null);
            }
        }
        onClose();

    }

    /**
     * Hook that subclasses override; TaskActivity uses it to reload task states.
     */
    public void onClose() {

    }

}
