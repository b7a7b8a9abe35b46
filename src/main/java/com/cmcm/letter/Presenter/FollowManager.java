/*
 * Singleton that pulls the current user's following list from the server in batches, has each
 * non-empty batch stored in the local database by a queued job, and then reads pages of that data
 * back to a caller. startQuery sets state 2 and sends the first request. Each reply reaches the
 * main-thread handler, which saves the server's "from" cursor and stores the batch. It then asks
 * for the next batch, or ends the query when the request failed, the cursor is "0" or the batch is
 * empty. At the end the state becomes 3, or 1 if requestRefresh was called meanwhile, and if
 * callback is set, loadPage is run with the public page and pageSize fields. reset and
 * requestRefresh let a later startQuery run again.
 */
package com.cmcm.letter.Presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataControllerUsersPageReceiver;
import com.cmcm.letter.data.DataExchangeUtil;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.FollowingMemberGetMessage;
import com.cmcm.user.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class FollowManager {
    /**
     * Batch size sent with every server request; it is separate from pageSize, which only sizes
     * the database reads.
     */
    private static int defaultPageSize = 30;
    /**
     * One-based page number: loadPage turns page 3 with pageSize 20 into offset 40. Callers set
     * page and pageSize before the query ends, because the handler reads them then.
     */
    public int page;
    public int pageSize;

    public interface QueryFollowCallBack {
        void onFollowResult(int result, List<UserInfo> followers);
    }

    /**
     * When non-null, the handler calls loadPage with this callback as soon as a query ends,
     * successful or not.
     */
    public QueryFollowCallBack callback;
    public int state = 1; //1-空闲, 2-查询中, 3-查询完成
    /**
     * Set by requestRefresh while a query runs. The handler clears it and finishes in state 1
     * instead of 3, so the next startQuery is not blocked.
     */
    private boolean refreshPending = false;

    static final class SingletonHolder {
        private static final FollowManager instance = new FollowManager();
    }

    private int spareCounter = 1;
    /**
     * Holds the paging cursor in its from field. It is null until startQuery, replaced by every
     * server reply, and nulled again by reset.
     */
    private FollowingMemberGetMessage.TimeUserBo timeUserBo;

    /**
     * Bound to the main looper, so state changes and callbacks happen on the main thread whatever
     * thread delivers the network result.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 carries the request's result code. Any code other than 1, or a missing
                    // payload, ends the query without retrying.
                    if (msg.obj == null || msg.arg1 != 1) {
                        if (refreshPending) {
                            FollowManager.this.state = 1;
                            refreshPending = false;
                        } else {
                            FollowManager.this.state = 3;
                        }
                        if (callback != null) {
                            loadPage(page, pageSize, callback);
                        }
                        return;
                    }
                    // The reply becomes the new cursor, so the next requestFollowing sends the
                    // from value the server just returned.
                    timeUserBo = (FollowingMemberGetMessage.TimeUserBo) msg.obj;
                    // A returned cursor of "0" means no further batches. Such a reply is not
                    // stored, and the query ends below.
                    if (!timeUserBo.from.equals("0")) {
                        // Persisted so that a startQuery with no cursor in memory, such as after a
                        // restart, resumes from this point.
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("query_following_type", timeUserBo.from);
                        ArrayList<UserInfo> users = (ArrayList<UserInfo>) timeUserBo.users;
                        if (users != null && users.size() > 0) {
                            //获取到了要放在db
                            DataController controller = DataController.getInstance();
                            Intent intent = new Intent();
                            // Request type 50 is the store request used for batches. loadPage uses
                            // type 51 for reads.
                            intent.putExtra("request_type", 50);
                            intent.putExtra("request_param", DataExchangeUtil.storeList(users));
                            DataOperJobService.enqueue(controller.context, intent);

                            // Fetches the next batch while the state stays 2. The loop stops only
                            // on a failure, a "0" cursor or an empty batch.
                            requestFollowing();
                            return;
                        }
                    }


                    // Reached when the cursor is "0" or the batch is empty. This is the same
                    // ending as the failure path.
                    if (refreshPending) {
                        FollowManager.this.state = 1;
                        refreshPending = false;
                    } else {
                        FollowManager.this.state = 3;
                    }
                    if (callback != null) {
                        loadPage(page, pageSize, callback);
                    }
                    return;

                default:
                    break;
            }
        }
    };

    private FollowManager() {
    }

    public static FollowManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Ignored while a query is running (state 2). From state 1 or 3 it starts again from the
     * current cursor.
     */
    public final void startQuery() {
        if (this.state == 2) {
            return;
        }

        // With no cursor in memory, it restores the persisted one, defaulting to "0". The first
        // request is still sent with "0"; only a reply carrying "0" stops the loop.
        if (this.timeUserBo == null) {
            this.timeUserBo = new FollowingMemberGetMessage.TimeUserBo();
            this.timeUserBo.from = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("query_following_type", "0");
        }
        this.state = 2;
        requestFollowing();
    }

    /**
     * Packs the result into a message with what 1, arg1 as the result code and obj as the reply,
     * then hands it to the handler.
     */
    private void requestFollowing() {
        GroupPresenter.getInstance();
        GroupPresenter.getFollowingMembers(AccountManager.getInstance().getUserId(), this.timeUserBo.from, defaultPageSize, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object data) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = result;
                msg.obj = data;
                FollowManager.this.handler.sendMessage(msg);
            }
        });
    }

    /**
     * Reads one page from the database through the job service. The callback always receives
     * result 3, with the user list, which may be null.
     */
    public final void loadPage(final int page, final int pageSize, final QueryFollowCallBack callback) {
        DataController controller = DataController.getInstance();
        int offset = (page - 1) * pageSize;
        DataController.DataControllCb resultCallback = new DataController.DataControllCb() {
            @Override
            public final void onUsersLoaded(int requestPageSize, int requestOffset, ArrayList<UserInfo> users) {
                super.onUsersLoaded(requestPageSize, requestOffset, users);
                if (users != null) {
                    new StringBuilder("query from db size=").append(users.size());
                }
                callback.onFollowResult(3, users);
            }
        };
        Intent intent = new Intent();
        intent.putExtra("request_page", pageSize);
        intent.putExtra("request_offset", offset);
        intent.putExtra("result_call_back", new DataControllerUsersPageReceiver(controller, resultCallback, pageSize, offset));
        intent.putExtra("request_type", 51);
        DataOperJobService.enqueue(controller.context, intent);
    }

    /**
     * Returns to idle and sets the cursor back to "0" in both memory and persisted config, so the
     * next startQuery starts over from the first batch.
     */
    public final void reset() {
        this.state = 1;
        this.timeUserBo = null;
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("query_following_type", "0");
    }

    /**
     * After a finished query, refreshing only re-enables startQuery. In state 1 or 2 it sets the
     * flag, which takes effect when the next query ends.
     */
    public final void requestRefresh() {
        if (this.state == 3) {
            // 查询已结束, 直接回到空闲状态
            this.state = 1;
        } else {
            // 查询过程中请求刷新, 结果返回时处理
            this.refreshPending = true;
        }
    }
}
