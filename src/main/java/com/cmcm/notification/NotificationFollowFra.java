/*
 * Shows the signed-in user's follow list 20 rows per page, with a switch on each row that adds or
 * removes that user's id from a comma-separated notification blacklist kept in per-account shared
 * preferences. The fragment requests a page through AccountActionUtil.queryFollowList. The
 * callback posts message 201 to the fragment's handler, which resets the rows on page 1 and
 * appends the new page to NotificationAdapter. The adapter reads the stored blacklist when it is
 * built and again whenever a PushInfo event arrives over EventBus, and it rewrites the stored list
 * on each toggle. The adapter is registered with EventBus while the view exists; onDestroyView
 * unregisters it and reports which kinds of toggles happened.
 */
package com.cmcm.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.crash.SharePreferenceUtil;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.PushTipManager;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.view.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 通知中心：关注列表的推送开关
 */
public class NotificationFollowFra extends BaseFra implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Join point descriptors built once in the static block; onCreateView and onResume pass them
     * to Factory.makeJP so the analytics aspects receive each intercepted call.
     */
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart ON_RESUME_PART;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View progressView;
    private NotificationAdapter adapter;
    /**
     * Applies each page result: hides the spinner, calls refreshListView.i(), and appends the list
     * only when the result is 1 and the list is non-null. Any other result leaves the current rows
     * untouched.
     */
    private android.os.Handler handler = new android.os.Handler() {
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 201) {
                progressView.setVisibility(View.GONE);
                refreshListView.i();

                int result = message.arg1;
                // Example: a failed load of page 3 sets page back to 2, so the next pull-up asks
                // for page 3 again. A failed page 1 keeps page at 1.
                if (result != 1 && page > 1) {
                    // A failed pull-up steps the page back so the same page is requested again.
                    page--;
                }
                if (result == 1) {
                    List<AnchorFriend> friends = (List<AnchorFriend>) message.obj;
                    if (friends != null) {
                        // On page 1 the old rows are cleared before counting, so a pull-down
                        // replaces the list instead of duplicating it, and count below is then the
                        // new page's size alone.
                        if (page == 1) {
                            if (adapter.friends != null) {
                                adapter.friends.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // count includes rows already shown, so the empty tip appears only when
                        // both the shown list and the new page are empty. For example, 0 new rows
                        // on page 3 with 40 rows shown keeps the tip hidden.
                        int count = friends.size() + adapter.getCount();
                        if (count == 0) {
                            noTipView.setVisibility(View.VISIBLE);
                            noTipView.setText(R.string.following_no_tip_my);
                        } else {
                            noTipView.setVisibility(View.INVISIBLE);
                        }
                        adapter.friends.addAll(friends);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    /**
     * 1-based page of the last request: set to 1 on first view creation and on pull-down, and
     * increased on pull-up.
     */
    private int page;
    /**
     * Fixed size sent with every page query.
     */
    private int pageSize = 20;
    private String userId;
    private View rootView;
    private TextView noTipView;
    /**
     * Optional count listener copied into the adapter only when the view is first built, so it
     * must be assigned before the first onCreateView to reach the adapter.
     */
    FollowPushCallBack followPushCallBack;
    /**
     * Empty implementation installed on the host activity when that activity is a
     * LivingNotificationSettingAct.
     */
    LivingNotificationSettingAct.AllPushCallBack allPushCallBack = new LivingNotificationSettingAct.AllPushCallBack() {
    };

    static {
        // Runs once at class load, so each call only has to bind the target and arguments to these
        // static parts.
        Factory factory = new Factory("NotificationFollowFra.java", NotificationFollowFra.class);
        ON_CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.notification.NotificationFollowFra",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 108);
        ON_RESUME_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.notification.NotificationFollowFra", "", "", "", "void"), 153);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private static String tag = "jdoe";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account id is captured once, and every page query made by this fragment uses it.
        userId = AccountManager.getInstance().getUserId();
    }

    // onCreateView 经切面包装后执行的实际逻辑
    static final View createContentView(NotificationFollowFra fra, LayoutInflater inflater, ViewGroup container) {
        // The view is built and the first page requested only once per fragment instance. A
        // recreated view reuses rootView and only re-registers the adapter with EventBus, because
        // onDestroyView unregistered it.
        if (fra.rootView == null) {
            fra.rootView = inflater.inflate(R.layout.fra_notification_followers, container, false);

            fra.refreshListView = (PullToRefreshListView) fra.rootView.findViewById(R.id.followers_list);
            // Mode BOTH enables pull-down and pull-up, which arrive at onPullDownToRefresh (reload
            // page 1) and onPullUpToRefresh (next page).
            fra.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            fra.refreshListView.setOnRefreshListener(fra);
            fra.refreshListView.requestDisallowInterceptTouchEvent(true);
            // The adapter constructor loads the stored blacklist and registers the adapter with
            // EventBus.
            fra.adapter = new NotificationAdapter(fra.activity);
            if (fra.followPushCallBack != null) {
                fra.adapter.callBack = fra.followPushCallBack;
            }
            fra.listView = fra.refreshListView.getRefreshableView();
            fra.listView.setAdapter(fra.adapter);

            fra.progressView = fra.rootView.findViewById(R.id.progress_wait);
            fra.noTipView = (TextView) fra.rootView.findViewById(R.id.no_tip);
            if (fra.activity != null && fra.activity instanceof LivingNotificationSettingAct) {
                ((LivingNotificationSettingAct) fra.activity).allPushCallBack = fra.allPushCallBack;
            }
            // The spinner stays visible until the handler receives the first result.
            fra.progressView.setVisibility(View.VISIBLE);
            fra.page = 1;
            fra.loadPage(fra.page);
        } else if (fra.adapter != null && !EventBus.getDefault().isRegistered(fra.adapter)) {
            EventBus.getDefault().register(fra.adapter);
        }
        return fra.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real view creation runs inside a closure, so FragmentAspectj's around advice decides
        // when it executes. The args order must match what OnCreateViewAroundClosure.run reads.
        try {
            JoinPoint point = Factory.makeJP(ON_CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new OnCreateViewAroundClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // Rethrows whatever the advice threw without wrapping it, through the generic cast in
            // sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(ON_RESUME_PART, this, this);
            // The aspect's onResumeMethod runs in finally, so it is reported even when
            // super.onResume throws.
            try {
                super.onResume();
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private void loadPage(int page) {
        // The callback does no UI work itself. It forwards the result code and payload as message
        // 201, and the handler applies them to the views.
        AccountActionUtil.queryFollowList(2, userId, page, pageSize,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int result, Object object) {
                        Message message = handler.obtainMessage(201);
                        message.arg1 = result;
                        message.obj = object;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Because the type parameter is erased at runtime, a checked Throwable can be thrown here
     * without a throws clause. The RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * the followers adapter.
     */
    public static class NotificationAdapter extends BaseAdapter implements View.OnClickListener {
        private static final JoinPoint.StaticPart ON_CLICK_PART;
        private Context context;
        private FollowPushCallBack callBack;
        /**
         * Rows in display order. The field is package-visible so the fragment's handler can clear
         * and append to it directly.
         */
        List<AnchorFriend> friends = new ArrayList<>();
        private SharedPreferencesStore preferencesStore;
        /**
         * Ids the user switched on (unblockedIds) or off (blockedIds) during this view's life.
         * onDestroyView reads both lists to choose the reported action and then clears them.
         */
        private ArrayList<String> unblockedIds = new ArrayList<>();
        private ArrayList<String> blockedIds = new ArrayList<>();
        /**
         * In-memory copy of the stored blacklist. getView and toggleSwitch read it under a lock on
         * the list itself to decide each switch's state.
         */
        private ArrayList<String> blacklist;
        private List<String> allIds;

        static {
            Factory factory = new Factory("NotificationFollowFra.java", NotificationAdapter.class);
            ON_CLICK_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.notification.NotificationFollowFra$NotificationAdapter",
                            "android.view.View", "v", "", "void"), 364);
        }

        public NotificationAdapter(Context mContext) {
            context = mContext;
            // The preferences name ends with the current user id, so each account keeps its own
            // blacklist.
            preferencesStore = SharedPreferencesStore.getInstance(mContext, "notifi_mamager_sp_name" + AccountManager.getInstance().getUserId());
            String spIds = preferencesStore.getString("notifi_blacklist", "");
            // The stored value is ids each followed by a comma. split drops trailing empty pieces,
            // so 'a,b,' gives [a, b]. An empty string splits to one empty element, which the
            // isEmpty check on mIds[0] treats as no ids.
            String[] mIds = spIds.split(",");
            blacklist = new ArrayList<>();
            blacklist.clear();
            allIds = new ArrayList<>();
            if (mIds != null && mIds.length > 0) {
                if (!TextUtils.isEmpty(mIds[0])) {
                    for (int j = 0; j < mIds.length; j++) {
                        blacklist.add(mIds[j]);
                    }
                }
            }
            // Without this registration onEventMainThread never runs. It pairs with the unregister
            // in onDestroyView and the re-register in createContentView.
            EventBus.getDefault().register(this);
            BloodEyeApplication shortVideo = BloodEyeApplication.getInstance();
            // Shows the failure toast as soon as the adapter is built if no network is available.
            if (!NetworkUtil.isNetworkAvailable(shortVideo.getApplicationContext())) {
                ToastUtils.showResId(shortVideo.getApplicationContext(), R.string.operate_failed, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public int getCount() {
            return friends != null ? friends.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The id comes from the user id's hash, so two different users can share an id when
            // their hashes collide.
            return friends.get(id).accountInfo.userId.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            AnchorFriend follow = friends.get(position);
            ViewHolder holder;
            View view;
            // Rows are inflated once and then recycled. The holder caches the child views, and the
            // adapter itself listens for clicks on both the row root and the switch.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.notification_follow_item, null);
                holder = new ViewHolder();
                holder.listItemRoot = view.findViewById(R.id.list_item_root);
                holder.listItemRoot.setOnClickListener(this);
                holder.userImage = (RoundImageView) view.findViewById(R.id.user_image);
                holder.userInfo = view.findViewById(R.id.user_info);
                holder.userName = (TextView) view.findViewById(R.id.user_name);
                holder.followersCount = (TextView) view.findViewById(R.id.user_followers);
                holder.praiseCount = (TextView) view.findViewById(R.id.user_praise);
                holder.followLayout = view.findViewById(R.id.notifi_follow_ll);
                holder.switchView = (ImageView) view.findViewById(R.id.notifi_switch);
                holder.switchView.setOnClickListener(this);
                holder.divider = view.findViewById(R.id.item_divider);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            if (holder != null) {
                if (follow != null) {
                    holder.userImage.setVirefiedType(follow.accountInfo.isVerified);
                    holder.userImage.displayImage(follow.accountInfo.face, R.drawable.default_icon);
                    // Each tag holds the user id, so onClick and toggleSwitch can tell which user
                    // a tapped view belongs to without a position.
                    holder.userImage.setTag(follow.accountInfo.userId);
                    holder.listItemRoot.setTag(follow.accountInfo.userId);
                    holder.switchView.setTag(follow.accountInfo.userId);
                    holder.userName.setText(follow.accountInfo.nickname);
                    holder.praiseCount.setText(follow.accountInfo.praise);
                    boolean isBlock = false;
                    holder.followersCount.setText(follow.accountInfo.followerCount + "");
                    if (blacklist != null) {
                        synchronized (blacklist) {
                            isBlock = blacklist.contains(follow.accountInfo.userId);
                        }
                    }
                    // The switch shows check_on when the user is not in the blacklist.
                    setSwitchImage(holder.switchView, !isBlock);

                    // The divider is hidden only under the last row. Recycled views need the
                    // explicit VISIBLE branch to undo a hide from an earlier use.
                    if (position == friends.size() - 1) {
                        holder.divider.setVisibility(View.INVISIBLE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            // A row tap opens that user's page through AnchorAct with the tagged id, and a switch
            // tap flips pushes. The click aspect is notified in finally, after the click has been
            // handled.
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
                try {
                    int id = v.getId();
                    if (id == R.id.list_item_root) {
                        if (v != null) {
                            Object obj = v.getTag();
                            if (obj != null) {
                                AnchorAct.startWithVideo(context, obj + "", null, 0, true);
                            }
                        }
                    } else if (id == R.id.notifi_switch) {
                        if (v instanceof ImageView) {
                            ImageView imageView = (ImageView) v;
                            toggleSwitch(imageView);
                        }
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        private void toggleSwitch(ImageView imageView) {
            // The state is read from the blacklist, not from the image, and the new image is the
            // inverse of that state: an id found in the blacklist (isBlock true) gets check_on.
            String curID = (String) imageView.getTag();
            boolean isBlock = false;
            if (blacklist != null) {
                synchronized (blacklist) {
                    isBlock = blacklist.contains(curID);
                }
            }
            setSwitchImage(imageView, isBlock);
            BaseTracer tracer = new BaseTracerImpl("kewl_40028");
            // kid is 1 when pushes are turned back on and 2 when they are turned off.
            tracer.put("kid", isBlock ? 1 : 2);
            tracer.put("source", 3);
            tracer.report();
            if (!TextUtils.isEmpty(curID)) {
                // Unblocking removes the id from memory and from storage (type 2). Blocking adds
                // the id in memory, then merges the whole in-memory list into storage (type 1 with
                // an empty id).
                if (isBlock) {
                    if (blacklist != null && blacklist.size() > 0) {
                        synchronized (blacklist) {
                            blacklist.remove(curID);
                        }
                        updateBlacklist(2, curID);
                    }
                    // Adding an id that is already present removes it instead, so two unblocks of
                    // the same id in one view life cancel out.
                    if (unblockedIds.contains(curID)) {
                        unblockedIds.remove(curID);
                    } else {
                        unblockedIds.add(curID);
                    }
                } else {

                    if (blacklist == null) {
                        blacklist = new ArrayList<>();
                    }
                    synchronized (blacklist) {
                        blacklist.add(curID);
                    }
                    updateBlacklist(1, "");
                    if (blockedIds.contains(curID)) {
                        blockedIds.remove(curID);
                    } else {
                        blockedIds.add(curID);
                    }
                }
            }
            if (isBlock) {
                if (callBack != null) {
                    callBack.onCountChanged(allIds.size());
                }
            }
            if (!isBlock) {
                if (callBack != null) {
                    callBack.onCountChanged(allIds.size());
                }
            }
        }

        /**
         * isPush true shows check_on. Callers pass the negation of blacklisted.
         */
        private static void setSwitchImage(ImageView imageView, boolean isPush) {
            int imageId = isPush ? R.drawable.check_on : R.drawable.check_off;
            imageView.setImageResource(imageId);
        }

        /*
       type:1, 新增屏蔽id，或屏蔽所有
       type:2，移除一个 id
       type:3，屏蔽全部 id
    */
        private void updateBlacklist(int type, @Nullable String id) {
            // Starts from the stored string rather than the in-memory list and writes back a
            // rebuilt string with a comma after each id. For example, {a, b} becomes 'a,b,', in
            // HashSet iteration order.
            String spIds = preferencesStore.getString("notifi_blacklist", "");
            String[] mIds = spIds.split(",");
            List<String> unique = new ArrayList<>();
            unique.clear();
            if (mIds != null && mIds.length > 0) {
                if (!TextUtils.isEmpty(mIds[0])) {
                    for (int j = 0; j < mIds.length; j++) {
                        unique.add(mIds[j]);
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            // The set removes duplicates between stored and added ids for types 1 and 3. Type 2
            // iterates the unique list instead, which keeps the stored order.
            HashSet<String> hashSet = new HashSet<>(unique);
            if (1 == type) {
                // A non-empty id merges only that id, while an empty id merges the whole in-memory
                // blacklist, which is how toggleSwitch and onEventMainThread call it. Example:
                // stored 'a,' with blacklist [a, c] writes a and c once each.
                if (!id.isEmpty()) {
                    hashSet.add(id);
                } else {
                    hashSet.addAll(blacklist);
                }
                if (hashSet.size() > 0) {
                    for (String ids : hashSet) {
                        sb.append(ids + ",");
                    }
                }
            } else if (2 == type) {
                // When id is empty nothing is appended, so an empty string is stored.
                if (!id.isEmpty()) {
                    // Keeps every stored uid except an exact match of id; the "-1" marker is
                    // dropped too.
                    for (String ids : unique) {
                        if (!ids.equals(id) && !ids.equals("-1")) {
                            sb.append(ids + ",");
                        }
                    }
                }
            } else if (3 == type) {
                // Replaces storage and memory alike with allIds plus the -1 marker; a later type 2
                // call strips that marker.
                if (allIds != null) {
                    hashSet.clear();
                    hashSet.addAll(allIds);
                    hashSet.add("-1");
                    if (hashSet.size() > 0) {
                        synchronized (hashSet) {
                            for (String ids : hashSet) {
                                sb.append(ids + ",");
                            }
                        }
                    }
                    blacklist.clear();
                    blacklist.addAll(hashSet);
                }
            }
            new StringBuilder("重置禁止推送用户2 ").append(sb.toString());
            SharedPreferences.Editor editor = preferencesStore.preferences.edit()
                    .putString("notifi_blacklist", sb.toString());
            // applyOrCommit persists the edit under the same key that getString reads in the
            // constructor, in onEventMainThread and at the start of this method.
            SharePreferenceUtil.applyOrCommit(editor);
        }

        /**
         * 收到push状态
         *
         * @param pushInfo
         */
        public void onEventMainThread(PushInfo pushInfo) {
            // EventBus delivers this on the main thread by its method-name convention. It reloads
            // the blacklist from storage, applies the event's user id in the same two ways
            // toggleSwitch does, then redraws every row so the switches match.
            String spIds = preferencesStore.getString("notifi_blacklist", "");
            String[] mIds = spIds.split(",");//add blacklist
            blacklist = new ArrayList<>();
            blacklist.clear();
            if (mIds != null && mIds.length > 0) {
                if (!TextUtils.isEmpty(mIds[0])) {
                    for (int j = 0; j < mIds.length; j++) {
                        blacklist.add(mIds[j]);
                    }
                }
            }
            if (pushInfo.blocked) {//屏蔽
                blacklist.add(pushInfo.userId);
                updateBlacklist(1, "");
                callBack.onCountChanged(allIds.size());
            } else {// 不屏蔽
                blacklist.remove(pushInfo.userId);
                updateBlacklist(2, pushInfo.userId);
                if (callBack != null) {
                    callBack.onCountChanged(allIds.size());
                }
            }
            notifyDataSetChanged();
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Cached child views of one row, stored as that row view's tag.
         */
        public static class ViewHolder {
            View listItemRoot;
            RoundImageView userImage;
            View userInfo;
            TextView userName;
            TextView followersCount;
            TextView praiseCount;
            View followLayout;
            ImageView switchView;
            View divider;
        }
    }

    /**
     * EventBus payload that sets whether one user's pushes are blocked. blocked defaults to true,
     * so a sender must set it to false to unblock.
     */
    public static class PushInfo {
        String userId;
        public boolean blocked = true;

        public PushInfo(String userId) {
            this.userId = userId;
        }
    }

    public interface QueryAllFollowCB {
    }

    /**
     * Receives the count the adapter passes after each toggle or push event.
     */
    public interface FollowPushCallBack {
        void onCountChanged(int count);
    }

    public interface RefreshTouchCallBack {
    }

    @Override
    public void onDestroyView() {
        // Action codes: 3 when both kinds of toggle happened, 2 for blocks only, 1 for unblocks
        // only. 999 means nothing changed, so no report is sent. The lists are cleared after
        // reporting so a recreated view starts empty.
        super.onDestroyView();
        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);
        }
        int action;
        if (adapter.unblockedIds.size() > 0 && adapter.blockedIds.size() > 0) {
            action = 3;
        } else if (adapter.blockedIds.size() > 0) {
            action = 2;
        } else if (adapter.unblockedIds.size() > 0) {
            action = 1;
        } else {
            action = 999;
        }
        if (action != 999) {

            PushTipManager.reportSrEvent(3, 2,
                    999, 999, 999, 999, 999, action);
            adapter.unblockedIds.clear();
            adapter.blockedIds.clear();
        }
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase base) {
        // Pull-down always restarts at page 1. The old rows stay visible until the result arrives
        // and the handler clears them.
        page = 1;
        loadPage(page);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase base) {
        // The page advances before the request; the handler steps it back if the request fails.
        page++;
        loadPage(page);
    }

    /**
     * Carries onCreateView's arguments into the aspect. When the advice proceeds, run unpacks them
     * and calls createContentView.
     */
    public static class OnCreateViewAroundClosure extends AroundClosure {
        public OnCreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // state follows the order built in onCreateView: fragment, inflater, container, bundle,
            // join point.
            Object[] state = this.state;
            NotificationFollowFra notificationFollowFra = (NotificationFollowFra) state[0];
            LayoutInflater layoutInflater = (LayoutInflater) state[1];
            ViewGroup viewGroup = (ViewGroup) state[2];
            return NotificationFollowFra.createContentView(notificationFollowFra, layoutInflater, viewGroup);
        }
    }
}
