/*
 * Shows tasks in a recycler view, fetching them over HTTP on each resume (except for source 2) and
 * on refresh. For source 3 it also fetches check-in status separately. The task response and the
 * status reply race each other. Both apply their changes through mainHandler, and the checkInReady
 * and checkInStatus fields decide which of them puts the check-in entry at the head of tasks. The
 * check-in state also drives an optional red-dot listener. View creation and check-ins are each
 * reported to a tracer.
 */
package com.cmcm.user.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.market.fragment.ActivityFragmentBase;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.CheckInPresenterStatusCallback;
import com.cmcm.user.checkin.presenter.bo.CheckInBO;
import com.cmcm.user.checkin.presenter.bo.StatusBO;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.task.adapter.TaskAdapter;
import com.cmcm.user.task.message.TaskListMessage;
import com.torrovex.cmvideo.chat.activity.CMRecyclerView;

import java.util.ArrayList;

public class TaskListFragment extends BaseFra {
    public ActivityFragmentBase.OnSetReddotVisibilityListener reddotListener;
    /**
     * Replaced on every status arrival, even with null.
     */
    SparseArray<String> checkInDescs;
    /**
     * Null until the first status arrives. A signStatus of 0 makes the red dot visible, and a
     * check-in sets it to 1.
     */
    StatusBO checkInStatus;
    /**
     * A new list is made at the start of each load; the response and CheckInStatusRunnable both
     * write into it.
     */
    ArrayList<TaskInfoNew> tasks;
    TaskAdapter adapter;
    /**
     * Value 3 turns on check-in, a transparent background and the country gate; value 2 stops
     * onResume from loading.
     */
    int source;
    protected int reddotValue;

    private Activity activity;
    private String userId;
    /**
     * True from the start of a request until its result is handled, so overlapping loads are
     * dropped.
     */
    private boolean loading;
    private View rootView;
    private CMRecyclerView recyclerView;
    private PopupWindow popupWindow;
    private ProgressBar progressBar;
    private View networkErrView;
    private int from;

    private boolean loaded = false;

    /**
     * Stops a second status request while one is pending; CheckInStatusListener clears it when the
     * reply arrives.
     */
    boolean checkInRequested = false;
    /**
     * Set once the task list has been built in the UI runnable; after that, each status arrival
     * inserts its own check-in entry.
     */
    boolean checkInReady = false;

    /**
     * Always returns false, and the shown caller ignores the result.
     */
    static boolean clearCheckInRequested(TaskListFragment fragment) {
        fragment.checkInRequested = false;
        return false;
    }

    /**
     * Nothing happens until both a listener and a status exist; the dot is visible exactly when
     * signStatus is 0.
     */
    static void updateReddotVisibility(TaskListFragment fragment) {
        ActivityFragmentBase.OnSetReddotVisibilityListener listener = fragment.reddotListener;
        if (listener != null) {
            StatusBO status = fragment.checkInStatus;
            if (status != null) {
                listener.onReddotVisibilityChanged(status.signStatus == 0, fragment.reddotValue);
            }
        }
    }

    /**
     * The argument keys are read back in onViewCreated, which calls getArguments without a null
     * check, so the fragment must be built here.
     */
    public static TaskListFragment newInstance(String userId, int source, int from) {
        TaskListFragment fragment = new TaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putInt("source", source);
        bundle.putInt("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across calls and inflated only once.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fra_task_list, container, false);
            // A root with a click listener is clickable, so taps on empty areas stop here instead
            // of reaching views behind the fragment.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                //consumes clicks on the root view
                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        userId = arg.getString("user_id");
        source = arg.getInt("source");
        from = arg.getInt("from");
        // Act 1 marks that the view was created; day and coins are 0 for this event.
        reportTask(1, from, 0, 0);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_wait);

        networkErrView = rootView.findViewById(R.id.network_err);
        networkErrView.setVisibility(View.INVISIBLE);
        recyclerView = (CMRecyclerView) rootView.findViewById(R.id.rlistview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);  // initialize layout manager for list view
        if (source == 3) {
            recyclerView.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        loaded = true;

        // Requested only for source 3 and only when no request is pending.
        if (!checkInRequested && source == 3) {
            checkInRequested = true;
            CheckInPresenter presenter = CheckInPresenter.getInstance();
            CheckInStatusListener listener = new CheckInStatusListener(this);
            presenter.loadStatus(new CheckInPresenterStatusCallback(presenter, listener));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With source 2 the list is never loaded here; only refresh() loads it.
        if (source != 2) {
            loadTasks();
        }
    }

    public final boolean isAvailable() {
        return true;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void refresh() {
        // Ignored until a view exists. The load itself uses views found in onViewCreated.
        if (rootView != null) {
            loadTasks();
        }
    }

    private void loadTasks() {
        if (loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);

        // The check-in entry from a previous load goes away with the old list; it is added again
        // from checkInStatus when this load's UI runnable runs.
        tasks = new ArrayList<>();
        // A status arriving before the new list is built is left to the load runnable to insert.
        checkInReady = false;

        TaskListMessage message = new TaskListMessage(userId, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object obj) {
                // If the activity is gone, the result is dropped without touching any view.
                if (!isActivityAlive()) {
                    return;
                }
                // Success needs code 1 and a Result object; any other result shows the error view.
                if (code == 1 && obj != null && obj instanceof TaskListMessage.Result) {
                    TaskListMessage.Result result = (TaskListMessage.Result) obj;
                    final ArrayList<TaskInfoNew> taskList = result.taskList;
                    final ArrayList<TaskInfoNew> watchLiveList = result.watchLiveList;
                    final int lightNum = result.taskLightNumber;
                    boolean locationAllowed = true;
                    // For source 3 the entries are added only for a US country code. Otherwise
                    // tasks stays empty apart from a possible check-in entry, but the adapter is
                    // still installed.
                    if (source == 3) {
                        String country = AccountManager.getInstance().getCurrentAccount().countryCode;
                        locationAllowed = GlobalEnv.isUnitedStates(country);
                    }
                    if (locationAllowed) {
                        // Entry order is a fixed header, then the watch-live group, then the
                        // server tasks. For example, 5 server tasks give 7 entries, or 8 once a
                        // check-in entry is put in front.
                        tasks.add(new TaskInfoNew(99, 3, 1, 1, lightNum));
                        tasks.add(new WatchLiveTaskInfo(watchLiveList));
                        tasks.addAll(taskList);
                    }

                    // Posted to mainHandler, which also runs CheckInStatusRunnable, so the two
                    // never interleave and each sees checkInReady as the other left it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (source == 3 && checkInStatus != null) {
                                // The check-in entry goes first only if status came back before
                                // this runnable; otherwise CheckInStatusRunnable inserts it.
                                tasks.add(0, new CheckInTaskInfo(checkInStatus.signStatus == 0, checkInStatus, checkInDescs));
                            }
                            checkInReady = true;
                            // A new adapter is built on every successful load and replaces the
                            // previous one in the recycler view.
                            adapter = new TaskAdapter(activity, tasks, source, mainHandler, checkInCallback);
                            adapter.popClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Context context = ApplicationDelegate.getContext();
                                    LayoutInflater inflater = LayoutInflater.from(context);
                                    View popViewRoot = inflater.inflate(R.layout.task_pop_layout, null);
                                    // The popup is 282dp wide, and its height comes from its
                                    // content.
                                    popupWindow = new PopupWindow(popViewRoot, DimenUtils.dpToPx(282.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                                    popupWindow.setTouchable(true);
                                    popupWindow.setFocusable(true);
                                    popupWindow.setOutsideTouchable(true);
                                    // Setting a background lets outside touches dismiss the popup.
                                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                    if (popViewRoot != null) {
                                        popViewRoot.setLayoutParams(new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        // The content is measured before showing so that its
                                        // height is known for the vertical offset.
                                        popViewRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                                        int desireHeight = popViewRoot.getMeasuredHeight();
                                        // The offsets move the popup's top-left corner from the
                                        // anchor's bottom-left corner. A y offset of -(h + 70dp)
                                        // puts the popup's bottom 70dp above the anchor's bottom.
                                        // At 3x density with h = 300px, that is -(300 + 210) =
                                        // -510px, and the x offset is -390px.
                                        popupWindow.showAsDropDown(view, -DimenUtils.dpToPx(130.0F), -(desireHeight + DimenUtils.dpToPx(70.0F)));
                                    }
                                }
                            };
                            adapter.starChangeListener = new TaskAdapter.OnStarChangeListener() {
                                @Override
                                public void onStarChanged() {
                                    // Any star change redraws every entry.
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            recyclerView.setAdapter(adapter);
                            networkErrView.setVisibility(View.GONE);
                        }
                    });

                    // Cleared here, in the callback, before the posted runnable has run.
                    loading = false;
                    return;
                }

                // On failure the previous adapter, if any, stays in place under the error view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        networkErrView.setVisibility(View.VISIBLE);
                    }
                });
                loading = false;
            }
        });
        message.setTag(getDebugTag());
        HttpManager.getInstance().send(message);
    }

    public final void setReddotVisibilityListener(ActivityFragmentBase.OnSetReddotVisibilityListener listener, int value) {
        reddotListener = listener;
        // Stored only to be passed back with each red-dot change.
        reddotValue = value;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so the popup does not stay on screen once the fragment is no longer
        // in front.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the adapter after a check-in.
     */
    private TaskAdapter.FragmentCallback checkInCallback = new TaskAdapter.FragmentCallback() {
        @Override
        public void onCheckIn(CheckInBO checkInResult) {
            if (checkInResult != null) {
                // Reported as act 2, with the check-in status sent as getcoins. The report is
                // skipped for a null result, but the local status is still updated.
                reportTask(2, from, checkInResult.day, checkInResult.status);
            }
            if(checkInStatus != null) {
                // The status is marked as signed locally so the red dot hides without a new fetch;
                // this does nothing if no status has arrived.
                checkInStatus.signStatus = 1;
                if (reddotListener != null && checkInStatus != null) {
                    reddotListener.onReddotVisibilityChanged(checkInStatus.signStatus == 0, reddotValue);
                }
            }
        }
    };

    /**
     * Each report carries the current user id. from is sent as kid and got as getcoins, and getexp
     * is always 0.
     */
    private static void reportTask(int type, int from, int day, int got) {
        BaseTracer tracer = DualTracerImpl.create("kewl_task_detail").putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("day", day);
        tracer.put("kid", from);
        tracer.put("getcoins", got);
        tracer.put("getexp", 0);
        tracer.put("act", type);
        tracer.report();
    }

    /**
     * Applies a status reply on mainHandler, so it cannot interleave with the task list's UI
     * runnable.
     */
    static final class CheckInStatusRunnable implements Runnable {
        final CheckInStatusListener callback;
        final StatusBO status;
        final SparseArray descs;

        CheckInStatusRunnable(CheckInStatusListener listener, StatusBO statusBO, SparseArray sparseArray) {
            callback = listener;
            status = statusBO;
            descs = sparseArray;
        }

        @Override
        public final void run() {
            // A null status keeps the previous one, while descs is replaced even when it is null.
            if (status != null) {
                callback.fragment.checkInStatus = status;
            }
            callback.fragment.checkInDescs = descs;
            // If the task list is built already, the check-in entry is inserted now, in place of one
            // it was built with; otherwise loadTasks adds it.
            if (callback.fragment.checkInReady && callback.fragment.checkInStatus != null) {
                // The old head entry is removed first, so repeated status arrivals still leave
                // exactly one check-in entry.
                if (!callback.fragment.tasks.isEmpty() && callback.fragment.tasks.get(0) instanceof CheckInTaskInfo) {
                    callback.fragment.tasks.remove(0);
                }
                callback.fragment.tasks.add(0, new CheckInTaskInfo(callback.fragment.checkInStatus.signStatus == 0, callback.fragment.checkInStatus, callback.fragment.checkInDescs));
                // adapter is set here, because checkInReady and adapter are both assigned in one
                // main-thread runnable that finishes before this one runs.
                callback.fragment.adapter.notifyDataSetChanged();
            }
            // The red dot is updated on every arrival, even before the list is built.
            TaskListFragment.updateReddotVisibility(callback.fragment);
        }
    }

    static final class CheckInStatusListener implements CheckInPresenter.OnCheckInListener {
        final TaskListFragment fragment;

        CheckInStatusListener(TaskListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onCheckInData(StatusBO statusBO, final SparseArray<String> descs) {
            // The flag is cleared right after posting, so a later onViewCreated can request again
            // even before the runnable has run.
            fragment.mainHandler.post(new CheckInStatusRunnable(this, statusBO, descs));
            TaskListFragment.clearCheckInRequested(fragment);
        }
    }
}
