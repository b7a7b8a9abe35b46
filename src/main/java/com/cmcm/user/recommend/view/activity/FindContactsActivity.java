/*
 * Shows a list built from the phone's contacts: first the contacts the server recommends to
 * follow, then contacts to invite, loaded 30 at a time. onCreate starts a progress animation. If a
 * sync is due, it uploads the contacts JSON on a background thread; otherwise, or when the upload
 * ends, onReplay2 fetches the recommendations. handleRecommendContactsOnUI fills the first section
 * and then asks loadInviteContacts for the first invite page, and pulling the list loads later
 * pages. Both sections are appended to contactList, which the adapter displays. onStop caches the
 * recommendations, and onDestroy sends analytics, stops the timer and unregisters from EventBus.
 */
package com.cmcm.user.recommend.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.run.MainThreadHandler;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.recommend.model.ContactsManager;
import com.cmcm.user.recommend.model.RecommendMsg;
import com.cmcm.user.recommend.presenter.BO.RecContactBO;
import com.cmcm.user.recommend.presenter.RecommendPresenter;
import com.cmcm.user.recommend.presenter.RecommendPresenterUploadContactsCallback;
import com.cmcm.user.recommend.view.adapter.ContactsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import android.view.View;

/**
 * The code here adds to contactList only inside runnables posted through MainThreadHandler, so the
 * adapter's backing list is changed on the main thread.
 */
public class FindContactsActivity extends BaseActivity {
    private static final String TAG10 = "com.cmcm.user.recommend.view.activity.FindContactsActivity";
    private ActCustomTitleLayout titleLayout = null;
    private PullToRefreshListView listView = null;
    ViewGroup loadingLayout = null;
    ViewGroup emptyLayout = null;
    ProgressBar loadingBar = null;
    ContactsAdapter adapter = null;
    List<RecContactBO> recommendContacts = null;
    /**
     * Keys of the recommended contacts, built as email plus ContactsManager.formatPhone(nickname,
     * reason). They are used to drop the same people from the invite pages. The map stays null
     * until a non-empty recommendation result arrives, and while it is null no invite entry is
     * filtered.
     */
    Map<String, Integer> contactKeys = null;
    /**
     * Backing list shared with the adapter. It holds both sections in display order, each section
     * led by a header entry whose status is 0.
     */
    List<RecContactBO> contactList = new ArrayList();
    /**
     * Recommended contacts keyed by their name field. This map keeps a repeated name from adding a
     * second row, and follow events look their userId up in it.
     */
    Map<String, RecContactBO> recommendContactMap = new HashMap();
    Timer progressTimer = null;
    /**
     * Offset of the next invite page. It grows by 30 after each fetch: the first call reads at 0,
     * the next at 30.
     */
    private int inviteOffset = 0;
    private int source = 0;
    /**
     * 0 means the first invite page has not been requested, 3 means a fetch is in flight, and 1
     * means the last fetch has finished.
     */
    private int inviteState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        this.titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.phone_contacts));
        // Component id 2 is the back control added by addTitleBack. Other ids are ignored.
        this.titleLayout.setOnComponentClicked(b -> {
            if (b == 2) {
                finishWithBackwardTransition();
            }
        });
        this.listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
            }

            // Pull-to-refresh only loads the next invite page. The call returns at once while a
            // fetch is in flight or before the first page has been requested.
            @Override
            public final void b(PullToRefreshBase<ListView> pullToRefreshBase) {
                FindContactsActivity.this.loadInviteContacts(false, null);
            }
        });
        this.listView.setOnLastItemVisibleListener(() -> {
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }

            @Override
            public final void onScrollStateChanged(AbsListView absListView, int i) {
            }
        });
        this.loadingLayout = (ViewGroup) findViewById(R.id.layout_loading);
        this.loadingBar = (ProgressBar) findViewById(R.id.bar_loading);
        this.emptyLayout = (ViewGroup) findViewById(R.id.layout_empty_contact);
        this.noContactText = (TextView) findViewById(R.id.no_contact_tv);
        this.adapter = new ContactsAdapter(this.contactList, this);
        this.listView.setAdapter(this.adapter);
        // Posted so the progress setup runs after onCreate returns. The loading panel is shown
        // only when the presenter holds no cached recommendations from an earlier visit.
        MainThreadHandler.post(() -> {
            WeakReference<List<RecContactBO>> cached = RecommendPresenter.getInstance().cachedContacts;
            if (cached == null || cached.get() == null || cached.get().isEmpty()) {
                this.loadingLayout.setVisibility(View.VISIBLE);
            }
            // Cancels any timer that is still running before a new one is created, so two timers
            // never advance the same bar.
            onClose();
            this.progressTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public final void run() {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Fake progress: each tick adds 5 below 50, then 2 until 80, and the
                            // bar then holds. From 0, ten ticks reach 50 and fifteen more reach
                            // 80, which is about 2.5 s at one tick per 100 ms.
                            int progress = FindContactsActivity.this.loadingBar.getProgress();
                            if (progress >= 50) {
                                if (progress < 80) {
                                    progress += 2;
                                }
                            } else {
                                progress += 5;
                            }
                            FindContactsActivity.this.loadingBar.setProgress(progress);
                        }
                    });
                }
            };
            // The first tick comes after 50 ms, then one every 100 ms, until onClose cancels the
            // timer.
            this.progressTimer.scheduleAtFixedRate(timerTask, 50L, 100L);
        });
        new StringBuilder("initData: needSyncContacts = ").append(RecommendPresenter.shouldSyncContacts());
        if (RecommendPresenter.shouldSyncContacts()) {
            BackgroundThreadPool.post(new Runnable() {
                @Override
                public final void run() {
                    // The last sync time is stored per user id. A stored 0, or no entry, means no
                    // upload has happened yet, so the whole address book is sent.
                    long timestamp = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLong("contacts_latest_update_timestamp" + AccountManager.getInstance().getUserId(), 0L);
                    final boolean z = timestamp == 0;
                    new StringBuilder("FindContactsActivity :: run() timeStamp: ").append(timestamp).append(" allOrLatest = ").append(z);
                    RecommendPresenter recommendPresenter = RecommendPresenter.getInstance();
                    AsyncActionCallback callback = new AsyncActionCallback() {
                        @Override
                        public final void onResult(final int i, final Object obj) {
                            new StringBuilder("FindContactsActivity :: uploadContacts onResult() params: result = [").append(i).append("], objParam = [").append(obj).append("]");
                            // Result codes handled here: 1 means success, with obj holding the
                            // recommendations or null; 2 means failure; 3 means the request was
                            // sent; 8 means the contacts could not be read. Results 1 with null
                            // obj and 2 both fall back to fetching recommendations directly
                            // through onReplay2.
                            if (i == 1) {
                                new StringBuilder("FindContactsActivity :: uploadContacts onResult() RESULT_OK: result = [").append(i).append("], objParam = [").append(obj).append("]");
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (obj != null) {
                                            FindContactsActivity.this.handleRecommendContactsOnUI(obj);
                                        } else {
                                            FindContactsActivity.this.onReplay2();
                                        }
                                    }
                                });
                            } else if (i == 2) {
                                new StringBuilder("FindContactsActivity :: uploadContacts onResult() RESULT_FAILED: result = [").append(i).append("], objParam = [").append(obj).append("]");
                                MainThreadHandler.post(() -> FindContactsActivity.this.onReplay2());
                            } else if (i == 3) {
                                new StringBuilder("FindContactsActivity :: uploadContacts onResult() RESULT_LOADING: result = [").append(i).append("], objParam = [").append(obj).append("]");
                            } else if (i == 8) {
                                new StringBuilder("FindContactsActivity :: uploadContacts onResult() RESULT_PERMISSION_REFUSE: result = [").append(i).append("], objParam = [").append(obj).append("]");
                                // Read failures are shown as a permission problem: the empty panel
                                // appears with the no-permission text, and no recommendation fetch
                                // follows.
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (FindContactsActivity.this.emptyLayout != null) {
                                            FindContactsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                                        }
                                        if (FindContactsActivity.this.loadingLayout != null) {
                                            FindContactsActivity.this.loadingLayout.setVisibility(View.GONE);
                                        }
                                        if (FindContactsActivity.this.loadingBar != null) {
                                            FindContactsActivity.this.loadingBar.setVisibility(View.GONE);
                                        }
                                        FindContactsActivity.this.noContactText.setText(FindContactsActivity.this.getResources().getString(R.string.no_permission_contacts));
                                    }
                                });
                            }
                        }
                    };
                    new StringBuilder("RecommendPresenter :: uploadContacts() params: sync = [true], allOrLatest = [").append(z).append("], timestamp = [").append(timestamp).append("]");
                    RecommendMsg.UploadContactsMsg msg;
                    try {
                        String contacts;
                        if (z) {
                            contacts = RecommendPresenter.getContactsJson(0L);
                        } else {
                            contacts = RecommendPresenter.getContactsJson(timestamp);
                        }
                        // An empty full upload counts as a failure. An empty incremental upload
                        // only means nothing changed since the timestamp, so it reports success
                        // with no data. Both paths end in onReplay2.
                        if (TextUtils.isEmpty(contacts)) {
                            if (z) {
                                callback.onResult(2, null);
                                return;
                            }
                            callback.onResult(1, null);
                            return;
                        }
                        msg = new RecommendMsg.UploadContactsMsg(contacts, new RecommendPresenterUploadContactsCallback(recommendPresenter, callback));
                    } catch (Exception e) {
                        e.printStackTrace();
                        new StringBuilder("RecommendPresenter :: UploadContactsMsg onResult() RESULT_FAILED: Exception = [").append(e.getMessage()).append("]");
                        callback.onResult(8, null);
                        return;
                    }
                    if (msg != null) {
                        HttpManager.getInstance();
                        HttpManager.send(msg);
                        // Result 3 only means the request was sent. The final outcome comes later
                        // through RecommendPresenterUploadContactsCallback on the same callback.
                        callback.onResult(3, null);
                        return;
                    }
                    callback.onResult(2, null);
                }
            });
        } else {
            onReplay2();
        }
        // Read after the sync work is started. The value is used only in the analytics events from
        // reportFollowSuggest.
        this.source = getIntent().getIntExtra("source", 0);
        reportFollowSuggest(true);
    }

    /**
     * Called on the main thread with the recommendation list. A header entry is added first and
     * then removed again if no new contact follows it. Each contact whose name is not yet in
     * recommendContactMap gets status 1 and is appended. Afterwards the first invite page is
     * requested, and that callback stops the progress timer and shows the empty panel if nothing
     * was added.
     */
    final void handleRecommendContactsOnUI(Object result) {
        this.recommendContacts = (List) result;
        int i = 0;
        final RecContactBO recContactBO = new RecContactBO();
        recContactBO.status = 0;
        recContactBO.source = getString(R.string.friends_on_calvatra);
        this.contactList.add(recContactBO);
        // With no recommendations the loading panel stays visible here; it is hidden later by the
        // invite-page callback.
        if (this.recommendContacts == null || this.recommendContacts.size() == 0) {
            this.contactList.remove(recContactBO);
        } else {
            this.contactKeys = new HashMap();
            for (RecContactBO recContactBO2 : this.recommendContacts) {
                if (!this.recommendContactMap.containsKey(recContactBO2.name)) {
                    recContactBO2.status = 1;
                    this.contactList.add(recContactBO2);
                    this.recommendContactMap.put(recContactBO2.name, recContactBO2);
                    i++;
                }
                // Runs inside the loop, so the header is dropped whenever the contacts checked so
                // far added nothing. Removing an entry that is already gone has no effect.
                if (i == 0) {
                    this.contactList.remove(recContactBO);
                }
                // Every recommended contact, including one skipped as a repeated name, is keyed
                // here, so it will not show up again among the invite entries.
                this.contactKeys.put(recContactBO2.email + ContactsManager.formatPhone(recContactBO2.nickname, recContactBO2.reason), 0);
            }
            // Number of recommended rows added in this call. onDestroy also reports it under
            // "kid".
            this.adapter.lastFollowPosition = i;
            this.loadingLayout.setVisibility(View.GONE);
        }
        new StringBuilder("FindContactsActivity :: handleRecommendContactsOnUI() params: mContactList = [").append(this.contactList.size()).append("]");
        this.adapter.notifyDataSetChanged();
        // true marks this as the first invite request: it adds the invite header and reports back
        // through the callback instead of touching the pull-to-refresh view.
        loadInviteContacts(true, new AsyncActionCallback() {
            @Override
            public final void onResult(int i2, Object obj) {
                new StringBuilder("FindContactsActivity :: getInviteContacts onResult() params: result = [").append(i2).append("], objParam = [").append(obj).append("]");
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        FindContactsActivity.this.onClose();
                        FindContactsActivity.this.loadingLayout.setVisibility(View.GONE);
                        if (FindContactsActivity.this.contactList.size() == 0) {
                            if (FindContactsActivity.this.emptyLayout != null) {
                                FindContactsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                            }
                            if (FindContactsActivity.this.loadingLayout != null) {
                                FindContactsActivity.this.loadingLayout.setVisibility(View.GONE);
                            }
                            if (FindContactsActivity.this.loadingBar != null) {
                                FindContactsActivity.this.loadingBar.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
        // Only a non-empty list is cached, and only through a WeakReference, so the cache may be
        // gone by the time onCreate checks it to decide whether to show the loading panel.
        if (this.recommendContacts != null && this.recommendContacts.size() != 0) {
            final RecommendPresenter recommendPresenter = RecommendPresenter.getInstance();
            final List<RecContactBO> list = this.recommendContacts;
            if (list == null || !(list instanceof List)) {
                throw new IllegalArgumentException("illegal argument");
            }
            recommendPresenter.cachedContacts = new WeakReference<>(list);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter can still be null if onCreate did not get far enough to create it. In that
        // case 0 is reported.
        int i = this.adapter != null ? this.adapter.lastFollowPosition : 0;
        BaseTracer tracer = new BaseTracerImpl("kewl_recon_list_sh");
        tracer.put("kid", i);
        tracer.report();
        reportFollowSuggest(false);
        // Stops the progress timer so its task stops posting updates to the bar.
        onClose();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called by EventBus on the main thread for follow changes. The selection is copied only when
     * the event's userId matches a name key in recommendContactMap, and then the list is redrawn.
     */
    public void onEventMainThread(FollowItemValue followItemValue) {
        if (followItemValue != null && this.recommendContactMap.containsKey(followItemValue.userId)) {
            this.recommendContactMap.get(followItemValue.userId).selected = followItemValue.selected;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the bar and cancels the timer. Because it reads loadingBar, it must run only after
     * onCreate has found the views. It may be called more than once: the timer is cleared to null,
     * so later calls only reset the progress.
     */
    final void onClose() {
        this.loadingBar.setProgress(0);
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer.purge();
            this.progressTimer = null;
        }
    }

    /**
     * Fetches recommendations without uploading first. Result 1 fills the list, 2 shows a
     * connection error toast and the empty panel, and 3 shows the loading panel again. Any other
     * result is ignored.
     */
    final void onReplay2() {
        RecommendPresenter.getInstance().getRecContacts(new AsyncActionCallback() {
            @Override
            public final void onResult(final int i, final Object obj) {
                new StringBuilder("FindContactsActivity :: getRecommendContacts onResult() params: result = [").append(i).append("], objParam = [").append(obj).append("]");
                if (i == 1) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            FindContactsActivity.this.handleRecommendContactsOnUI(obj);
                        }
                    });
                } else if (i == 2) {
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            FindContactsActivity.showToastRes(R.string.connect_failure);
                            if (FindContactsActivity.this.emptyLayout != null) {
                                FindContactsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                            }
                            if (FindContactsActivity.this.loadingLayout != null) {
                                FindContactsActivity.this.loadingLayout.setVisibility(View.GONE);
                            }
                            if (FindContactsActivity.this.loadingBar != null) {
                                FindContactsActivity.this.loadingBar.setVisibility(View.GONE);
                            }
                        }
                    });
                } else if (i == 3) {
                    MainThreadHandler.post(() -> FindContactsActivity.this.loadingLayout.setVisibility(View.VISIBLE));
                }
            }
        });
    }

    /**
     * Assigned in onCreate. Its text is replaced only when the contacts cannot be read (result 8).
     */
    TextView noContactText;

    /**
     * z is true only for the first call from handleRecommendContactsOnUI. The page is read from
     * ContactsManager on a background thread and then appended on the main thread. Entries already
     * present as recommendations are skipped, and the rest get status 2. On a first call the
     * callback receives 1. On later calls listView.i() is called on the pull-to-refresh view
     * instead.
     */
    private void loadInviteContacts(boolean z, final AsyncActionCallback asyncActionCallback) {
        new StringBuilder("FindContactsActivity :: getInviteContacts() params: isFirstInvoke = [").append(z).append("]");
        // Returns early while a fetch is running, and ignores pull requests made before the first
        // page was asked for.
        if (this.inviteState == 3 || (!z && this.inviteState == 0)) {
            return;
        }
        this.inviteState = 3;
        final boolean z2 = z;
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public final void run() {
                final List<RecContactBO> recommendContacts = ContactsManager.getInstance().getRecommendContacts(FindContactsActivity.this.inviteOffset);
                // Advances on the background thread as soon as the read returns, so a page that
                // adds nothing still moves the offset on by 30.
                FindContactsActivity.this.inviteOffset += 30;
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        RecContactBO recContactBO;
                        boolean z3 = false;
                        if (z2) {
                            recContactBO = new RecContactBO();
                            recContactBO.status = 0;
                            recContactBO.source = FindContactsActivity.this.getString(R.string.invite_friends);
                            FindContactsActivity.this.contactList.add(recContactBO);
                        } else {
                            recContactBO = null;
                        }
                        if (recommendContacts == null || recommendContacts.size() == 0) {
                            // On later calls recContactBO is null, so this remove changes nothing
                            // unless the list holds a null entry.
                            FindContactsActivity.this.contactList.remove(recContactBO);
                            if (!z2) {
                                // Only later pages can show the empty panel here. For the first
                                // page that decision is left to the callback passed by
                                // handleRecommendContactsOnUI.
                                if (FindContactsActivity.this.contactList.size() == 0) {
                                    if (FindContactsActivity.this.emptyLayout != null) {
                                        FindContactsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (FindContactsActivity.this.loadingLayout != null) {
                                        FindContactsActivity.this.loadingLayout.setVisibility(View.GONE);
                                    }
                                    if (FindContactsActivity.this.loadingBar != null) {
                                        FindContactsActivity.this.loadingBar.setVisibility(View.GONE);
                                    }
                                }
                                FindContactsActivity.this.listView.i();
                            } else if (asyncActionCallback != null) {
                                asyncActionCallback.onResult(1, null);
                            }
                        } else {
                            Iterator<RecContactBO> it = recommendContacts.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                RecContactBO next = it.next();
                                // With contactKeys still null, every contact in the page is kept.
                                if (FindContactsActivity.this.contactKeys != null && FindContactsActivity.this.contactKeys.containsKey(next.email + ContactsManager.formatPhone(next.nickname, next.reason))) {
                                    continue;
                                } else {
                                    next.status = 2;
                                    FindContactsActivity.this.contactList.add(next);
                                    z3 = true;
                                }
                            }
                            // A first page in which every contact was already recommended leaves
                            // no rows under the invite header, so the header is taken out.
                            if (z2 && !z3 && recContactBO != null) {
                                FindContactsActivity.this.contactList.remove(recContactBO);
                            }
                            if (z3) {
                                if (!z2) {
                                    FindContactsActivity.this.listView.i();
                                } else if (asyncActionCallback != null) {
                                    asyncActionCallback.onResult(1, null);
                                }
                            } else if (!z2) {
                                FindContactsActivity.this.listView.i();
                            } else if (asyncActionCallback != null) {
                                asyncActionCallback.onResult(1, null);
                            }
                        }
                        FindContactsActivity.this.adapter.notifyDataSetChanged();
                        // Marks the fetch as finished so the next pull can start another page.
                        // This is set on both the empty-page and non-empty-page paths.
                        FindContactsActivity.this.inviteState = 1;
                    }
                });
            }
        });
    }

    /**
     * true sends one "actiontype 1" view event. false sends an "actiontype 2" event for follows
     * (action 1) and another for invites (action 2), each only if its count is above zero, with
     * that count as the result. relation is always 2, and source comes from the intent extra.
     */
    private void reportFollowSuggest(boolean z) {
        if (z) {
            BaseTracer tracer = new BaseTracerImpl("kewl_followsuggest_friends").putString("actiontype", "1");
            tracer.put("relation", 2);
            tracer.put("action", 0);
            tracer.put("result", 0);
            tracer.putString("source", "" + this.source).report();
            return;
        }
        // Reads the adapter, so this branch needs the adapter to exist; onCreate creates it before
        // the true call, and the false call comes from onDestroy.
        if (this.adapter.followedIds.size() > 0) {
            BaseTracer tracer2 = new BaseTracerImpl("kewl_followsuggest_friends").putString("actiontype", "2");
            tracer2.put("relation", 2);
            tracer2.put("action", 1);
            tracer2.put("result", this.adapter.followedIds.size());
            tracer2.putString("source", "" + this.source).report();
        }
        if (this.adapter.invitedIds.size() > 0) {
            BaseTracer tracer3 = new BaseTracerImpl("kewl_followsuggest_friends").putString("actiontype", "2");
            tracer3.put("relation", 2);
            tracer3.put("action", 2);
            tracer3.put("result", this.adapter.invitedIds.size());
            tracer3.putString("source", "" + this.source).report();
        }
    }
}
