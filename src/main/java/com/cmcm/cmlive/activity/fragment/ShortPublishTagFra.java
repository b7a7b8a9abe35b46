/*
 * Shows a pull-to-refresh list of short-video tags, loads it page by page from the server and
 * reports the tapped tag to a callback. onCreateView hands an aspect a closure that runs
 * createView, which builds the list and its listeners. Pull-down resets pageIndex to 1 and pull-up
 * increments it; both call requestTags, using scene "2" with searchKeyword when isSearch is set
 * and scene "1" with an empty keyword otherwise. The network callback turns each reply into a
 * Message for handler, which merges the tags into tagInfos and the adapter, or steps pageIndex
 * back on a failed or empty page. onDestroy clears and nulls handler, so replies that arrive later
 * are dropped.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.cmlive.activity.adapter.ShortPushTagAdapter;
import com.cmcm.shortvideo.ShortTagListMessage;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.widget.AdapterView;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import org.aspectj.runtime.internal.Conversions;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import android.view.MotionEvent;
import org.aspectj.runtime.internal.AroundClosure;

public class ShortPublishTagFra extends BaseFra implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Built once in the static block and passed into every onCreateView join point, so the aspect
     * can tell which method it is wrapping.
     */
    private static final JoinPoint.StaticPart onCreateViewPart;

    static {
        Factory factory = new Factory("ShortPublishTagFra.java", ShortPublishTagFra.class);
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.ShortPublishTagFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 71);
    }

    private static final String canonicalName = ShortPublishTagFra.class.getCanonicalName();
    /**
     * Set from outside the fragment; both click listeners check it for null before calling it, and
     * a close tap reports a null tag through it.
     */
    TagFraCallBack tagCallBack;
    private View rootView = null;
    /**
     * One-based page number sent with each request; the handler also reads it, and the value 1
     * tells it to replace the list instead of appending to it.
     */
    int pageIndex = 1;
    private int pageSize = 20;
    ShortPushTagAdapter adapter = null;
    /**
     * Kept in step with adapter.tags: both are cleared on page 1 and both skip entries they
     * already contain.
     */
    List<ShortTagListMessage.ShortTagInfo> tagInfos = new ArrayList<>();
    private PullToRefreshListView listView = null;
    /**
     * The codes that requestTags posts and the handler switches on: 1 for a non-empty page, -2 for
     * an empty page, -1 for a failed or unexpected reply.
     */
    private final int whatSuccess = 1;
    private final int whatFailure = -1;
    private final int whatEmpty = -2;
    /**
     * Set from outside the fragment; together with searchKeyword it decides which scene and
     * keyword both refresh directions send.
     */
    boolean isSearch;
    String searchKeyword;

    public static ShortPublishTagFra newInstance() {
        return new ShortPublishTagFra();
    }

    /**
     * Does the real view setup. It is reached only through CreateViewAroundClosure, so the
     * aspect can wrap it.
     */
    static final View createView(ShortPublishTagFra fra, LayoutInflater inflater) {
        fra.rootView = inflater.inflate(R.layout.fra_short_publish_tag, null);
        fra.listView = (PullToRefreshListView) fra.rootView.findViewById(R.id.list_view);
        // BOTH enables pull-down and pull-up; the handler narrows this to PULL_FROM_START once the
        // server reports no further page.
        fra.listView.setMode(PullToRefreshBase.Mode.BOTH);
        fra.listView.setOnRefreshListener(fra);
        fra.listView.setOnItemClickListener(new TagItemClickListener(fra));
        fra.rootView.findViewById(R.id.short_publish_close).setOnClickListener(new CloseClickListener(fra));
        // Returning true from the root's touch listener means taps on empty parts of the panel are
        // handled here and not passed on to views behind the fragment.
        fra.rootView.setOnTouchListener(new ConsumeTouchListener(fra));
        fra.adapter = new ShortPushTagAdapter(fra.getContext());
        fra.listView.setAdapter(fra.adapter);
        // A rebuilt view starts again from the first page. No request is sent here, so the first
        // load must come from a pull or from outside.
        fra.pageIndex = 1;
        return fra.rootView;
    }

    /**
     * Packs this, the inflater, the container, the saved state and the join point into one array,
     * and lets FragmentAspectj run the closure, whose run passes elements 0 and 1 to createView.
     * Any throwable from the aspect is rethrown unchanged.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(onCreateViewPart, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages and nulling handler together make onResult's null check drop
        // any reply that arrives after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        dismissLoadingDialog();
    }

    private ShortTagListMessage tagListMessage;

    /**
     * Sends one page request with the current pageIndex and a pageSize of 20. The callback sorts
     * each reply into a code: action 1 carrying a TagListResult with at least one tag gives 1 with
     * the result attached, action 1 with a null or empty tag list gives -2, and anything else
     * gives -1. For example, action 1 with zero tags posts -2, and the handler then steps back one
     * page.
     */
    final void requestTags(final String scene, final String keyword) {
        // Each call replaces tagListMessage, so the field holds only the most recent request.
        tagListMessage = new ShortTagListMessage(pageIndex, pageSize, scene, keyword, new AsyncActionCallback() {
            @Override
            public final void onResult(int action, Object o) {
                Message msg = new Message();
                if (action == 1 && o != null && o instanceof ShortTagListMessage.TagListResult) {
                    final ShortTagListMessage.TagListResult result = (ShortTagListMessage.TagListResult) o;
                    List<ShortTagListMessage.ShortTagInfo> tagList = result.tags;
                    if (tagList != null && tagList.size() > 0) {
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        msg.what = -2;
                    }
                } else {
                    msg.what = -1;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(tagListMessage);
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 before the request makes the handler clear both lists when the reply
        // arrives.
        pageIndex = 1;
        if (isSearch) {
            requestTags("2", searchKeyword);
        } else {
            requestTags("1", "");
        }

    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number is raised before sending. If the request fails or comes back empty, the
        // handler lowers it again: a failed request for page 3 returns pageIndex to 2, so the next
        // pull-up asks for page 3 once more.
        pageIndex++;
        if (isSearch) {
            requestTags("2", searchKeyword);
        } else {
            requestTags("1", "");
        }
    }

    /**
     * Created when the fragment is constructed, so it runs handleMessage on that thread's looper,
     * whatever thread the network callback used.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final ShortTagListMessage.TagListResult result = (ShortTagListMessage.TagListResult) msg.obj;
                    List<ShortTagListMessage.ShortTagInfo> tagList = result.tags;
                    // On page 1 both lists are emptied before the new tags are added, so a
                    // pull-down replaces the content instead of appending to it.
                    if (pageIndex == 1) {
                        tagInfos.clear();
                        adapter.tags.clear();
                    }
                    if (tagList != null) {
                        for (ShortTagListMessage.ShortTagInfo info : tagList) {
                            // The tag is added only if tagInfos does not already contain it, so a
                            // page that overlaps the previous one adds no repeats.
                            if (!tagInfos.contains(info)) {
                                tagInfos.add(info);
                            }
                        }
                    }
                    if (tagList != null) {
                        for (ShortTagListMessage.ShortTagInfo info : tagList) {
                            if (!adapter.tags.contains(info)) {
                                adapter.tags.add(info);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    listView.i();
                    dismissLoadingDialog();
                    // A hasNext value of zero or less turns off pull-up, so no request is made for
                    // a page past the end.
                    if (result.hasNext <= 0) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // A "hasData" broadcast goes out after every successful page, including later
                    // ones.
                    Intent it = new Intent("hasData");
                    getContext().sendBroadcast(it);
                    // Only a first page scrolls back to the top; appended pages keep the current
                    // scroll position.
                    if (pageIndex == 1 && adapter.getCount() > 0) {
                        ((ListView) listView.getRefreshableView()).setSelection(0);
                    }
                    break;
                case -2:
                case -1:
                    // A failed or empty page is requested again on the next pull-up.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // When the host is a VideoEditActivity, a "finish" broadcast is sent and the
                    // case ends at once, skipping listView.i() and dismissLoadingDialog below.
                    if (activity != null && activity instanceof VideoEditActivity) {
                        Intent finishIntent = new Intent("finish");
                        getContext().sendBroadcast(finishIntent);
                        break;
                    }
                    listView.i();
                    dismissLoadingDialog();
                    break;

                default:
                    break;
            }
        }
    };

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception passes through without a throws clause,
        // and the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public interface TagFraCallBack {
        void onTagSelected(ShortTagListMessage.ShortTagInfo tagInfo);
    }

    /**
     * Runs the tag lookup, then always reports the click to the item-click aspect in finally, even
     * when the lookup throws.
     */
    static class TagItemClickListener implements AdapterView.OnItemClickListener {
        private static final JoinPoint.StaticPart onItemClickPart;
        final ShortPublishTagFra fra;

        static {
            Factory factory = new Factory("ShortPublishTagFra.java", TagItemClickListener.class);
            onItemClickPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onItemClick", "com.cmcm.cmlive.activity.fragment.ShortPublishTagFra$1",
                    "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 100);
        }

        TagItemClickListener(ShortPublishTagFra fra) {
            this.fra = fra;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            try {
                JoinPoint point = Factory.makeJP(onItemClickPart, this, this,
                        new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
                try {
                    if (fra.adapter != null && fra.adapter.getCount() > 0 && fra.tagCallBack != null) {
                        // The list position is shifted down by one before indexing the adapter, so
                        // the row at position 1 is adapter item 0. Nothing is reported if the
                        // adapter is empty or no callback is set.
                        fra.tagCallBack.onTagSelected((ShortTagListMessage.ShortTagInfo) fra.adapter.getItem(position - 1));
                    }
                } finally {
                    AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Reports a null tag to tagCallBack, which is how the callback tells a close apart from a
     * selection; the click aspect is notified in finally.
     */
    static class CloseClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickPart;
        final ShortPublishTagFra fra;

        static {
            Factory factory = new Factory("ShortPublishTagFra.java", CloseClickListener.class);
            onClickPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.ShortPublishTagFra$2", "android.view.View",
                    "v", "", "void"), 108);
        }

        CloseClickListener(ShortPublishTagFra fra) {
            this.fra = fra;
        }

        @Override
        public void onClick(final View v) {
            try {
                JoinPoint point = Factory.makeJP(onClickPart, this, this, v);
                try {
                    ShortPublishTagFra owner = fra;
                    if (owner.tagCallBack != null) {
                        owner.tagCallBack.onTagSelected(null);
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static final class ConsumeTouchListener implements View.OnTouchListener {
        final ShortPublishTagFra fra;

        @Override
        public final boolean onTouch(final View v, final MotionEvent event) {
            /* 消耗触摸事件 */
            return true;
        }

        ConsumeTouchListener(final ShortPublishTagFra fra) {
            this.fra = fra;
        }
    }

    /**
     * run ignores its params and uses the array captured at construction: element 0 is the
     * fragment and element 1 is the inflater.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(final Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] params) {
            final Object[] state = this.state;
            return ShortPublishTagFra.createView((ShortPublishTagFra) state[0], (LayoutInflater) state[1]);
        }
    }
}
