/*
 * Sends task-consume and banner-list requests through HttpManager and turns the replies into
 * EventBus events. consumeTask lowers the local remaining count of the task on success and posts a
 * TaskConsumeResult tagged with the tid and the caller's hashcode. requestBanners lets only one
 * request run at a time through an atomic flag. It caches non-empty banner data in a file and in
 * BannerManager, then passes it to a main-looper handler that posts it and preloads each banner
 * URL.
 */
package com.torrovex.tasksystem;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.io.FileUtils;
import com.cm.common.webview.CMWebViewPreLoad;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.live.utils.ServerAddressUtils;
import com.torrovex.cmvideo.chat.request.result.AccessTokenResult;
import com.torrovex.db.DBInstanceController;
import com.torrovex.db.auto_genx.TaskList;
import com.torrovex.tasksystem.banner.BannerData;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.torrovex.tasksystem.banner.BannerManager;
import com.torrovex.tasksystem.requst.RequestBannerTask;
import com.torrovex.tasksystem.requst.RequestConsumeTask;
import com.torrovex.tasksystem.result.TaskConsumeResult;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskRequestManager {

    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * The handler is bound to the main looper, so the event post and the webview preloading run on
     * the main thread whatever thread the HTTP callback used.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 comes from requestBanners, which sends it only with parsed data
                    // holding at least one item.
                    BannerData data = (BannerData) msg.obj;
                    EventBus.getDefault().post(data);
                    if (data != null) {
                        if (data.data != null && data.data.size() > 0) {
                            for (BannerItemData item : data.data) {
                                if (item != null)
                                    CMWebViewPreLoad.getInstance().preloadUrl(item.url);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static TaskRequestManager getInstance() {
        return RequestManagerHolder.instance;
    }

    /**
     * The holder class creates the instance lazily on first getInstance, and the JVM's class
     * initialization makes that thread-safe.
     */
    private static final class RequestManagerHolder {
        private static TaskRequestManager instance = new TaskRequestManager();
    }

    private TaskRequestManager() {
    }

    static String getTaskListUrl() {
        // Each URL is the API base plus a fixed path, for example <base>/task/taskToList.
        return ServerAddressUtils.getApiBaseUrl() + "/task/" + "taskToList";
    }

    private static String getTaskWorksUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/task/" + "getTaskWorks";
    }

    private static String getBannerListUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/banner/" + "bannerToList";
    }

    public final boolean consumeTask(final String uid, final String tid, final int hashcode, String tag) {
        RequestConsumeTask task = new RequestConsumeTask(getTaskWorksUrl(),
                uid, tid, new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
                if (status == 1) {
                    String audienceCount = (String) result;
                    if (!TextUtils.isEmpty(audienceCount)) {
                        BaseTracer tracer = DualTracerImpl.create("kewl__180010");
                        // The tid must be numeric here, since Integer.parseInt throws
                        // NumberFormatException otherwise.
                        tracer.put("tag", Integer.parseInt(tid));
                        tracer.report();
                        TaskConsumeResult data;
                        data = TaskConsumeResult.parse(audienceCount);
                        if (data != null)
                            AccessTokenResult.checkToken(data.status);
                        if (data != null && data.isSuccess()) {
                            List<TaskList> list = DBInstanceController.getTaskListDb().getTasksByTid(tid);
                            // update db info
                            if (list != null && list.size() > 0) {
                                TaskList list1 = list.get(0);
                                // Only the first matching row is changed. Its count drops by one,
                                // for example param1 3 becomes 2, and the row is written back.
                                list1.setParam1(list1.getParam1() - 1);
                                DBInstanceController.getTaskListDb().replaceTask(list1);
                            }
                            data.setTid(tid);
                        } else {
                            // A failed parse or an unsuccessful reply is replaced by an error
                            // result with an empty Data and the tid. That lets it pass the post
                            // check below.
                            data = new TaskConsumeResult();
                            data.setError();
                            data.setTid(tid);
                            data.data = new TaskConsumeResult.Data();
                        }
                        // The caller's hashcode is carried in the event so a listener can match
                        // the reply to its own request.
                        data.setHashcode(hashcode);
                        TaskLog.log();
                        // An error result is only posted if it has data and a tid.
                        if (data != null && data.data != null && !TextUtils.isEmpty(data.tid)) {
                            EventBus.getDefault().post(data);
                        }
                    }
                } else {
                    // A failed request status also produces an error event carrying the tid and
                    // hashcode.
                    TaskConsumeResult data = new TaskConsumeResult();
                    data.setError();
                    data.setTid(tid);
                    data.data = new TaskConsumeResult.Data();
                    data.setHashcode(hashcode);
                    TaskLog.log();
                    if (data != null && data.data != null && !TextUtils.isEmpty(data.tid)) {
                        EventBus.getDefault().post(data);
                    }
                }
            }
        });
        task.setTag(tag);
        task.setCanBatch(true);
        HttpManager.getInstance().send(task);
        // The method returns true once the request is queued; the outcome arrives only as an
        // EventBus event.
        return true;
    }

    /**
     * 请求导播条列表
     */

    public final boolean requestBanners() {

        // A second call while a request is in flight returns false and sends nothing.
        if (!requesting.compareAndSet(false, true)) {
            return false;
        }

        RequestBannerTask task = new RequestBannerTask(getBannerListUrl(), new AsyncActionCallback() {
            @Override
            public void onResult(int status, Object result) {
                if (status == 1) {
                    String audienceCount = (String) result;
                    if (!TextUtils.isEmpty(audienceCount)) {
                        BannerData data = BannerData.parse(audienceCount);
                        if (data != null && data.data != null && data.data.size() > 0) {
                            BannerManager mgr = BannerManager.getInstance();
                            // The file and BannerManager are updated only for a non-empty banner
                            // list; otherwise the earlier cache stays.
                            FileUtils.writeFile(audienceCount, mgr.getBannerDataPath());
                            if (!TextUtils.isEmpty(audienceCount)) {
                                mgr.bannerData = BannerData.parse(audienceCount);
                            }
                            handler.obtainMessage(1, data).sendToTarget();
                        }
                    }
                }
                // The in-flight flag is cleared in every callback outcome, so the next
                // requestBanners call can send again.
                requesting.compareAndSet(true, false);
            }
        });
        task.setCanBatch(true);
        HttpManager.getInstance().send(task);
        return true;
    }

}
