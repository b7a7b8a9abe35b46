/*
 * Shows a screen where the user picks one tag for a group from an expandable two-level list and
 * saves the choice to the server. onCreate asks GroupPresenter for the tag tree, and its callback
 * posts message 202 to the handler, which marks the group's current tags and builds the adapter. A
 * child click in the adapter toggles that tag and reports the selection through IGroupTagCallBack.
 * The activity then sends an update whose result comes back as message 201, and the screen closes
 * on that result. finish reports whether the first tag changed and returns the group to the
 * caller.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.GroupTagInfo;
import com.cmcm.letter.view.chat.GroupTagLocalConfig;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GroupTagAct extends BaseActivity implements View.OnClickListener {
    /**
     * Join point description for this activity's onClick, built once and passed to the
     * click-tracking aspect on every click.
     */
    private static final JoinPoint.StaticPart ON_CLICK_PART;

    static {
        Factory factory = new Factory("GroupTagAct.java", GroupTagAct.class);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupTagAct", "android.view.View", "v", "",
                        "void"), 288);
    }

    /**
     * Starts the screen only when the activity, the group, its user info and a non-empty nickname
     * are all present; otherwise nothing happens. The caller receives the result under request
     * code 14.
     */
    public static void open(Activity activity, GroupDetailBo groupDetailBo) {
        if (activity != null && groupDetailBo != null && groupDetailBo.userInfo != null &&
                !TextUtils.isEmpty(groupDetailBo.userInfo.userNickName)) {
            Intent intent = new Intent(activity, GroupTagAct.class);
            intent.putExtra("group_info", groupDetailBo);
            activity.startActivityForResult(intent, 14, null);
        }
    }

    private ExpandableListView listView;
    private View progressView;
    private GroupTagExpandableAdapter adapter;

    private GroupDetailBo groupDetail;

    private boolean isPaused = false;
    private List<GroupTagLocalConfig.GroupTagExpandableInfo> localTags = null;
    private List<GroupTagInfo> savedTags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true from creation until the first onResume sets it to false.
        this.isPaused = true;
        setContentView(R.layout.act_group_tag);
        // The group passed by open; later steps read and replace its tags list in place.
        this.groupDetail = (GroupDetailBo) getIntent().getParcelableExtra("group_info");
        findViewById(com.vk.sdk.R.id.title);
        findViewById(R.id.left_area).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.title_text).setVisibility(View.GONE);
        TextView leftTitle = (TextView) findViewById(R.id.title_left);
        leftTitle.setText(R.string.action_group_tag);
        leftTitle.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_right)).setVisibility(View.GONE);
        findViewById(R.id.root).setClickable(false);
        this.listView = (ExpandableListView) findViewById(R.id.group_tag_list);
        this.listView.setChildIndicator(null);
        this.progressView = findViewById(R.id.progress_wait);
        // The spinner stays visible until the handler processes message 202, whether or not the
        // load succeeded.
        this.progressView.setVisibility(View.VISIBLE);
        GroupPresenter.getInstance();
        // The callback may run off the main thread, so it only forwards the result to the handler.
        // It skips the post if the activity is already destroyed.
        GroupPresenter.getGroupTags(new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object obj) {
                if (!GroupTagAct.this.destroyed) {
                    Message msg = GroupTagAct.this.handler.obtainMessage(202);
                    msg.arg1 = resultCode;
                    msg.obj = obj;
                    GroupTagAct.this.handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // The group is returned under "group" with whatever tags it holds now; after a failed
        // update those are the restored previous tags.
        Intent intent = new Intent();
        intent.putExtra("group", this.groupDetail);
        List<GroupTagInfo> srcLst = this.groupDetail.tags;
        boolean isUpdated;
        // Starts as updated unless both the saved and current tag lists are empty. For example,
        // savedTags null and tags [5] give true here.
        if ((this.savedTags == null || this.savedTags.isEmpty()) && (srcLst == null || srcLst.isEmpty())) {
            isUpdated = false;
        } else {
            isUpdated = true;
        }
        // When both lists are non-empty, an equal first tagId means no change. After a failed
        // update the tags were restored to savedTags, so the ids match and the event reports 2.
        if (!(this.savedTags == null || this.savedTags.isEmpty() || srcLst == null || srcLst.isEmpty())) {
            GroupTagInfo savedTag = this.savedTags.get(0);
            GroupTagInfo newTag = srcLst.get(0);
            if (savedTag.tagId == newTag.tagId) {
                isUpdated = false;
            }
        }
        // Reported as 1 when the tag changed and 2 when it did not.
        byte b = (byte) (isUpdated ? 1 : 2);
        new BaseTracerImpl("kewl_fam010").set("kid", (short) b).report();
        // -1 is Activity.RESULT_OK, so the caller always gets OK with the group attached.
        setResult(-1, intent);
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created with the no-argument constructor, so messages run on the thread that built the
     * activity, normally the main thread. All UI updates from the two server callbacks go through
     * here.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checked again here because the activity can be destroyed between the post and the
            // handling.
            if (!GroupTagAct.this.destroyed) {
                // 201: result of the tag update request
                if (msg.what == 201) {
                    // Any result code other than 1 counts as failure. The group's tags go back to
                    // the list saved before the request, and an error toast is shown.
                    if (msg.arg1 != 1) {
                        GroupTagAct.this.groupDetail.tags = GroupTagAct.this.savedTags;
                        ToastUtils.showResId(GroupTagAct.this, R.string.group_tag_update_fail, 1);
                    }
                    GroupTagAct.this.hideLoading();
                    GroupTagAct.this.progressView.setVisibility(View.GONE);
                    // The screen closes after every update attempt, successful or not, so one tap
                    // on a tag ends the screen.
                    GroupTagAct.this.onBackPressed();
                // 202: result of loading the tag list
                } else if (msg.what == 202) {
                    // Only a success code with a List payload builds the list; otherwise the
                    // loading views are hidden and no adapter is set.
                    if (!(msg.arg1 != 1 || msg.obj == null || !(msg.obj instanceof List))) {
                        GroupTagAct.this.localTags = (List) msg.obj;
                        GroupTagLocalConfig.getInstance();
                        // Also stored in GroupTagLocalConfig's static field, so other code reading
                        // it sees this same list and its enabled flags.
                        GroupTagLocalConfig.expandableInfos = GroupTagAct.this.localTags;
                        if (!(GroupTagAct.this.groupDetail == null || GroupTagAct.this.groupDetail.tags == null)) {
                            // Marks the group's current tags as enabled before the adapter first
                            // draws, so check icons and the expanded group match the saved state.
                            GroupTagAct.syncSelection(GroupTagAct.this.localTags, GroupTagAct.this.groupDetail.tags);
                        }
                        GroupTagAct.this.adapter = new GroupTagExpandableAdapter(GroupTagAct.this, GroupTagAct.this.groupDetail, GroupTagAct.this.localTags);
                        // Wired before setAdapter so the first click already reaches
                        // onSelectionChanged.
                        GroupTagAct.this.adapter.callBack = GroupTagAct.this.callback;
                        GroupTagAct.this.listView.setAdapter(GroupTagAct.this.adapter);
                        if (GroupTagAct.this.localTags != null) {
                            // Expand the first group that holds a selected tag
                            int i = 0;
                            while (i < GroupTagAct.this.localTags.size()) {
                                GroupTagLocalConfig.GroupTagExpandableInfo item = GroupTagAct.this.localTags.get(i);
                                // A group's tagInfo is enabled only when one of its children is
                                // selected, as set by syncSelection. The loop stops at the first
                                // such group, and no group is expanded if none matches.
                                if (item.tagInfo == null || !item.tagInfo.enabled) {
                                    i++;
                                } else {
                                    GroupTagAct.this.listView.expandGroup(i);
                                    break;
                                }
                            }
                        }
                    }
                    GroupTagAct.this.hideLoading();
                    GroupTagAct.this.progressView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Receives the adapter's selection after each tag click and decides whether a server update is
     * needed.
     */
    private GroupTagExpandableAdapter.IGroupTagCallBack callback = new GroupTagExpandableAdapter.IGroupTagCallBack() {
        @Override
        public final void onSelectionChanged(List<GroupTagInfo> selectItems) {
            List<GroupTagInfo> srcLst = GroupTagAct.this.groupDetail.tags;
            // Does nothing when both the current tags and the new selection are empty.
            if ((srcLst != null && srcLst.size() != 0) || (selectItems != null && selectItems.size() != 0)) {
                // Nothing to update when the selection equals the current tags
                if (srcLst != null && selectItems != null && srcLst.size() > 0 && srcLst.size() == selectItems.size()) {
                    boolean isTagEqual = true;
                    // Compares tagIds position by position. For example, current [7] and selection
                    // [7] return early, while [7] against [9] goes on to update.
                    for (int i = 0; i < srcLst.size(); i++) {
                        if (srcLst.get(i).tagId != selectItems.get(i).tagId) {
                            isTagEqual = false;
                            break;
                        }
                    }
                    if (isTagEqual) {
                        return;
                    }
                }
                GroupTagAct.this.showLoading();
                // The previous tags are kept so a failed update can restore them and finish can
                // compare first ids. The group is changed before the request so updateGroupInfo
                // sends the new tags.
                GroupTagAct.this.savedTags = GroupTagAct.this.groupDetail.tags;
                GroupTagAct.this.groupDetail.tags = selectItems;
                GroupPresenter.getInstance();
                GroupPresenter.updateGroupInfo(GroupTagAct.this.groupDetail, null, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultCode, Object obj) {
                        if (!GroupTagAct.this.destroyed) {
                            // Message 201 carries the update result code to the handler.
                            Message msg = GroupTagAct.this.handler.obtainMessage(201);
                            msg.arg1 = resultCode;
                            msg.obj = obj;
                            GroupTagAct.this.handler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    };

    /**
     * Has no behaviour of its own; it only hands the click to the tracking aspect.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        } catch (Throwable thrown) {
            // Passes any Throwable from the aspect on unchanged, including checked ones, without
            // declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Marks every child tag contained in the given selection and flags a group
     * as selected when any of its children is selected.
     */
    public static void syncSelection(List<GroupTagLocalConfig.GroupTagExpandableInfo> srcGroupLstAfterFilter, List<GroupTagInfo> expandableLst) {
        // For each group, a child is enabled exactly when its tagId appears in the given list, and
        // the group is enabled when any child is. For example, group A with children 1 and 2,
        // group B with child 3, and list [2] leave only child 2 and group A enabled. Null for
        // either argument changes nothing.
        if (srcGroupLstAfterFilter != null && expandableLst != null) {
            for (GroupTagLocalConfig.GroupTagExpandableInfo item : srcGroupLstAfterFilter) {
                List<GroupTagInfo> children = item.children;
                GroupTagInfo groupTag = item.tagInfo;
                boolean enable = false;
                if (children != null) {
                    for (GroupTagInfo tag : children) {
                        boolean found = false;
                        if (!(tag == null || expandableLst == null)) {
                            for (GroupTagInfo expandItem : expandableLst) {
                                if (expandItem.tagId == tag.tagId) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        tag.enabled = found;
                        // Groups with a null children list end with enable still false.
                        enable |= tag.enabled;
                    }
                }
                groupTag.enabled = enable;
            }
        }
    }

    /**
     * Walks the groups in order and each group's children in order, gathering every enabled child.
     * Returns a new list, which is empty rather than null for null input or no selection.
     */
    public static List<GroupTagInfo> collectSelected(List<GroupTagLocalConfig.GroupTagExpandableInfo> src) {
        List<GroupTagInfo> tmpLst = new ArrayList<>();
        if (src != null) {
            for (GroupTagLocalConfig.GroupTagExpandableInfo item : src) {
                List<GroupTagInfo> children = item.children;
                if (children != null) {
                    for (GroupTagInfo child : children) {
                        if (child.enabled) {
                            tmpLst.add(child);
                        }
                    }
                }
            }
        }
        return tmpLst;
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown from a method that declares
     * none. The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Back button handler that closes the screen through the activity's finish, so the result and
     * tracking in finish also run on back.
     */
    static class BackClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart ON_CLICK_PART;

        static {
            Factory factory = new Factory("GroupTagAct.java", BackClickListener.class);
            ON_CLICK_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupTagAct$1", "android.view.View", "v", "",
                            "void"), 84);
        }

        final GroupTagAct activity;

        BackClickListener(GroupTagAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
                try {
                    // finish runs first, and the aspect call sits in finally so tracking happens
                    // even if finish throws.
                    activity.finish();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    /**
     * Caches child views per row in a SparseArray stored as the row view's tag, so recycled rows
     * skip repeated findViewById calls.
     */
    public static class ViewHolder {
        public static <T extends View> T findCachedView(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            // The first lookup on a fresh row installs the cache; it assumes nothing else has set
            // that row's tag.
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            // A cached null is returned as a miss, so an id absent from the row is searched again
            // on each call.
            if (childView != null) {
                return (T) childView;
            }
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
            return (T) childView;
        }
    }

    /**
     * Two-level adapter over the shared tag tree: each group's tagInfo is its header, and children
     * are the tags the user picks from. Selection lives in each GroupTagInfo's enabled flag, which
     * the rows read when drawn.
     */
    public static class GroupTagExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
        private static final JoinPoint.StaticPart ON_CLICK_PART;
        /**
         * Set by the activity; may be null, in which case clicks still toggle tags but nothing is
         * reported.
         */
        public IGroupTagCallBack callBack;
        private List<GroupTagLocalConfig.GroupTagExpandableInfo> groups;
        private Context mContext;
        private GroupDetailBo mGroupDetail;

        public interface IGroupTagCallBack {
            void onSelectionChanged(List<GroupTagInfo> list);
        }

        static {
            Factory factory = new Factory("GroupTagAct.java", GroupTagExpandableAdapter.class);
            ON_CLICK_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupTagAct$GroupTagExpandableAdapter", "android.view.View", "v", "", "void"), 460);
        }

        public GroupTagExpandableAdapter(Context context, GroupDetailBo groupDetail, List<GroupTagLocalConfig.GroupTagExpandableInfo> groups) {
            this.mContext = context;
            this.mGroupDetail = groupDetail;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            // A null tag list shows as an empty list rather than failing.
            if (this.groups != null) {
                return this.groups.size();
            }
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GroupTagLocalConfig.GroupTagExpandableInfo item = this.groups.get(groupPosition);
            // A group with null children reports zero rows, so getChildView is never called for
            // it.
            if (item != null && item.children != null) {
                return item.children.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            GroupTagLocalConfig.GroupTagExpandableInfo item = this.groups.get(groupPosition);
            if (item == null || item.children == null) {
                return null;
            }
            return item.children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            GroupTagLocalConfig.GroupTagExpandableInfo item = this.groups.get(groupPosition);
            if (item == null || item.tagInfo == null || TextUtils.isEmpty(item.tagInfo.tagName)) {
                return this.groups.get(groupPosition).tagInfo.hashCode();
            }
            return item.tagInfo.tagName.hashCode();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            GroupTagInfo childItem = this.groups.get(groupPosition).children.get(childPosition);
            if (childItem == null || TextUtils.isEmpty(childItem.tagName)) {
                // Rows with no name share the id 0; names with equal hashes also share an id,
                // which hasStableIds false tolerates.
                return 0;
            }
            return childItem.tagName.hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.group_tag_item_parent, null);
            }
            GroupTagLocalConfig.GroupTagExpandableInfo groupInfo = this.groups.get(groupPosition);
            ((TextView) ViewHolder.findCachedView(convertView, R.id.group_tag_parent_name)).setText(groupInfo.tagInfo.tagName);
            ImageView icon = (ImageView) ViewHolder.findCachedView(convertView, R.id.group_tag_parent_icon);
            if (icon != null) {
                // Arrow points up while the group is expanded and down while it is collapsed.
                icon.setImageResource(isExpanded ? R.drawable.group_tag_up : R.drawable.group_tag_down);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.group_tag_item_child, null);
            }
            GroupTagInfo item = this.groups.get(groupPosition).children.get(childPosition);
            ((TextView) ViewHolder.findCachedView(convertView, R.id.group_tag_child_name)).setText(item.tagName);
            // The row keeps its GroupTagInfo as its tag so onClick can find which tag was tapped.
            ViewHolder.findCachedView(convertView, R.id.group_tag_child_root).setTag(item);
            ViewHolder.findCachedView(convertView, R.id.group_tag_child_root).setOnClickListener(this);
            ((ImageView) ViewHolder.findCachedView(convertView, R.id.group_tag_child_icon)).setVisibility(item.enabled ? View.VISIBLE : View.GONE);
            ViewHolder.findCachedView(convertView, R.id.group_tag_child_divider).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable through the list, so taps reach the click listener set
            // on each row's root view.
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
                try {
                    // Only clicks on a child row's root view are handled; other views just pass
                    // through to tracking.
                    if (v.getId() == R.id.group_tag_child_root) {
                        Object obj = v.getTag();
                        if (obj != null && (obj instanceof GroupTagInfo)) {
                            GroupTagInfo tag = (GroupTagInfo) obj;
                            if (tag != null) {
                                // Toggles the tapped tag. Turning it on runs syncSelection with
                                // only this tag, which clears every other tag and leaves at most
                                // one selected. Turning it off leaves the other flags as they
                                // were.
                                tag.enabled = !tag.enabled;
                                if (tag.enabled) {
                                    // Only the clicked tag stays selected
                                    List<GroupTagInfo> items = new ArrayList<>();
                                    items.add(tag);
                                    GroupTagAct.syncSelection(this.groups, items);
                                }
                            }
                            // The selection is gathered after the flags change, so the callback
                            // gets the new state, for example [tag] after enabling or an empty
                            // list after disabling the only selected tag.
                            List<GroupTagInfo> selected = GroupTagAct.collectSelected(this.groups);
                            if (this.callBack != null) {
                                this.callBack.onSelectionChanged(selected);
                            }
                        }
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }
}
