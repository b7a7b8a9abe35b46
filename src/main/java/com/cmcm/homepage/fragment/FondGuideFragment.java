/*
 * A full-screen, two-page guide overlay: page 1 shows a grid of broadcaster items to pick from,
 * page 2 shows tags, and the final button sends both choices with FondSaveMessage. onViewCreated
 * inflates both pages from one layout, configures each through GuideHolder by page number, and
 * sends a FondListMessage; FondListResultTask parses that result into broadcastItems and tags.
 * Selection changes arrive through itemClickListener and tagCallback, which change the shared
 * lists in place and call updateNextButton to restyle that page's button. Skip and next on page 1
 * run a 400 ms slide to page 2 through SlideAnimatorUpdateListener and FondTransitionListener, and
 * both are ignored until dataLoaded is set by the list result.
 */
package com.cmcm.homepage.fragment;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.adapter.FondGuidListAdapter;
import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.homepage.message.FondListMessage;
import com.cmcm.homepage.message.FondSaveMessage;
import com.cmcm.homepage.util.FondUtils;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.hostTag.FlowHostTagOneLayout;
import com.cmcm.user.hostTag.HostTagView;
import com.cmcm.user.hostTag.modle.TagModel;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class FondGuideFragment extends BaseFra {
    /**
     * Static description of onCreateView, built once in the static block and combined with the
     * call's arguments by Factory.makeJP on each call.
     */
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_JOIN_POINT;
    private View rootView;
    FondGuidListAdapter listAdapter;
    /**
     * Set to true by FondListResultTask when a result with code 1 and a payload arrives; the skip
     * and next clicks return early while it is false.
     */
    boolean dataLoaded = false;
    /**
     * One FondBo per broadcaster, each holding its broadcaster at broadcasts index 0; the adapter
     * gets a shallow copy of this list, so both lists share the same FondBo objects.
     */
    ArrayList<FondBo> broadcastItems;
    /**
     * Every tag from the list response, in response order; tagCallback flips their selected flags
     * in place and indexes into this list by position.
     */
    ArrayList<TagModel> tags;

    FrameLayout broadcasterLayout;
    FrameLayout tagLayout;
    /**
     * Holders for the two pages: broadcastPage is bound as page 1, tagPage as page 2.
     */
    GuideHolder broadcastPage;
    GuideHolder tagPage;
    ProgressBar progressBar;

    static {
        Factory factory = new Factory("FondGuideFragment.java", FondGuideFragment.class);
        ON_CREATE_VIEW_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.homepage.fragment.FondGuideFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 165);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Inflation does not run directly: FragmentAspectj receives a closure whose run calls
            // inflateRootView, and whatever the aspect returns is cast to the View this method
            // returns.
            JoinPoint joinPoint = Factory.makeJP(ON_CREATE_VIEW_JOIN_POINT, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new InflateRootViewClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static final View inflateRootView(FondGuideFragment fragment) {
        // Inflated without a parent. The field must be set here because onViewCreated looks up its
        // children through rootView rather than through its view argument.
        fragment.rootView = View.inflate(fragment.getActivity(), R.layout.fra_guid_fond, null);
        // Consumes every touch, so taps on empty parts of the overlay do not reach whatever lies
        // beneath it.
        fragment.rootView.setOnTouchListener(new ConsumeTouchListener(fragment));
        // Starts the show animation; visibility and focusability are only applied when it ends.
        fragment.animateRootVisibility(true);

        return fragment.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        broadcasterLayout = (FrameLayout)rootView.findViewById(R.id.layout_broadcaster);
        tagLayout = (FrameLayout) rootView.findViewById(R.id.layout_tag);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        // Both pages inflate the same layout; bind then hides the parts that do not belong to its
        // page number.
        View broadcastPageView = View.inflate(getContext(), R.layout.view_guid_fond, null);
        View tagPageView = View.inflate(getContext(), R.layout.view_guid_fond, null);
        broadcasterLayout.addView(broadcastPageView);
        tagLayout.addView(tagPageView);

        broadcastPage = new GuideHolder();
        tagPage = new GuideHolder();

        broadcastPage.bind(broadcastPageView, 1);
        tagPage.bind(tagPageView, 2);

        // The lists and adapter must exist before the request is sent, because FondListResultTask
        // appends to them and fills selectedTags with the tags that arrive already selected.
        broadcastItems = new ArrayList<>();
        tags = new ArrayList<>();
        selectedTags = new ArrayList<>();
        listAdapter = new FondGuidListAdapter(getContext());
        // The tag page stays hidden until FondTransitionListener shows it when the slide starts.
        tagLayout.setVisibility(View.GONE);

        FondListMessage message = new FondListMessage(new FondListCallback(this));
        HttpManager.getInstance().send(message);

        // Reported once per view creation. Skip, close, next, complete and the transition start
        // each report a different argument triple.
        FondUtils.reportTagPage(1, 1, 1);
    }

    /**
     * View references for one guide page; bind fills them from a page's view and configures them
     * for page 1 or page 2.
     */
    final class GuideHolder {
        public FrameLayout container;
        public LinearLayout skipLayout;
        public FrameLayout closeLayout;
        public TextView titleView;
        public TextView descView;
        public RecyclerView broadcastList;
        public HostTagView tagView;
        public FlowHostTagOneLayout  tagContent;
        public TextView nextButton;
        public ImageView animationView;
        /**
         * page is expected to be 1 or 2; any other value gets only the shared setup, with no
         * page-specific texts or hidden parts.
         */
        void bind(View rootView, int page) {
            container = (FrameLayout) rootView;
            skipLayout = (LinearLayout)rootView.findViewById(R.id.skip_layout);
            closeLayout = (FrameLayout) rootView.findViewById(R.id.close_layout);
            titleView = (TextView)rootView.findViewById(R.id.title_tv);
            descView = (TextView)rootView.findViewById(R.id.dis_tv);
            broadcastList = (RecyclerView) rootView.findViewById(R.id.fond_broadcast_list);
            tagContent = (FlowHostTagOneLayout) rootView.findViewById(R.id.tag_content);
            nextButton = (TextView) rootView.findViewById(R.id.next_button);
            animationView = (ImageView) rootView.findViewById(R.id.fond_animation);

            // Each holder gets its own HostTagView wired to tagCallback, and tag clicks always act
            // on the fragment's tags list and on tagPage.
            tagView = new HostTagView();
            tagView.tagStyle = 16;
            tagView.allTagsCallBack = tagCallback;
            // Starts with the same inactive styling updateNextButton uses when nothing is
            // selected. setOnClickListener below still makes the view clickable, so early taps
            // reach onClick, which checks dataLoaded.
            nextButton.setTextColor(Color.parseColor("#4DFFFFFF"));

            nextButton.setBackground(BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.bg_fond_guid_next));

            // The tag page has no skip, title, broadcaster list or like animation, only the close
            // control and the tag area.
            if (page == 2) {
                skipLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);

                broadcastList.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);

                descView.setText(R.string.fond_guid_oprition_guid2);

                nextButton.setText(R.string.fond_guid_complete);

            }else if (page == 1) {
                // The broadcaster page has no close control or tag area; leaving it goes through
                // skip or next.
                closeLayout.setVisibility(View.GONE);
                tagContent.setVisibility(View.GONE);

                nextButton.setText(R.string.fond_guid_next);

                titleView.setText(R.string.fond_guid_title);
                descView.setText(R.string.fond_guid_oprition_guid1);
            }

            nextButton.setOnClickListener(clickListener);
            // The page number is stored as an Integer tag; onClick and updateNextButton read it
            // back to tell the pages apart, so their checks must match the values used here.
            nextButton.setTag(page);
            // All three controls share clickListener, which dispatches on the view id.
            skipLayout.setOnClickListener(clickListener);
            closeLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Handles skip, close and next for both pages. Each call is wrapped so that
     * ViewOnClickListenerAspectj sees the click however the switch exits.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private final JoinPoint.StaticPart clickJoinPoint;

        // The join point is built for this listener's own class
        {
            Factory factory = new Factory("FondGuideFragment.java", getClass());
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.homepage.fragment.FondGuideFragment$1", "android.view.View",
                    "v", "", "void"), 80);
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                try {
                    switch (v.getId()) {
                        case R.id.skip_layout: {
                            // Skipping before the list has loaded would slide to an empty tag
                            // page, so the click is dropped.
                            if (!dataLoaded) {
                                return;
                            }

                            // The width is read at click time. As the value falls from 1 to 0 over
                            // 400 ms, tagLayout moves from +width to 0 and broadcasterLayout from
                            // 0 to -width.
                            int width = broadcasterLayout.getWidth();
                            ValueAnimator transitionAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                            transitionAnimator.setDuration(400);
                            transitionAnimator.addUpdateListener(new SlideAnimatorUpdateListener(FondGuideFragment.this, width));
                            transitionAnimator.addListener(new FondTransitionListener(FondGuideFragment.this));
                            transitionAnimator.start();

                            FondUtils.reportTagPage(1, 1, 3);

                        }
                        break;
                        case R.id.close_layout: {
                            // Closing starts the hide animation and removes the fragment at once.
                            // commitAllowingStateLoss lets the removal go through even after the
                            // host's state has been saved, where a plain commit would throw.
                            animateRootVisibility(false);

                            if (getFragmentManager() != null) {

                                getFragmentManager()
                                        .beginTransaction()
                                        .remove(FondGuideFragment.this)
                                        .commitAllowingStateLoss();
                            }

                            FondUtils.reportTagPage(1, 2, 3);
                        }
                        break;
                        case R.id.next_button: {
                            if (!dataLoaded) {
                                return;
                            }

                            // The cast unboxes the Integer that bind stored as the tag.
                            int page = (int) v.getTag();
                            // Next on page 1 runs the same slide as skip and differs only in the
                            // reported arguments.
                            if (page == 1) {
                                int width = broadcasterLayout.getWidth();
                                ValueAnimator transitionAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                                transitionAnimator.setDuration(400);
                                transitionAnimator.addUpdateListener(new SlideAnimatorUpdateListener(FondGuideFragment.this, width));
                                transitionAnimator.addListener(new FondTransitionListener(FondGuideFragment.this));
                                transitionAnimator.start();

                                FondUtils.reportTagPage(1, 1, 2);

                            } else if (page == 2) {
                                // The progress bar stays visible until FondSaveCallback hides it.
                                progressBar.setVisibility(View.VISIBLE);
                                String broadcasterIds = FondUtils.buildBroadcastIds(broadcastItems);
                                // This local String shadows the tags field; it is built from
                                // selectedTags only.
                                String tags = FondUtils.buildTagNames(selectedTags);
                                FondSaveMessage message = new FondSaveMessage(new FondSaveCallback(FondGuideFragment.this), broadcasterIds, tags);
                                HttpManager.getInstance().send(message);

                                FondUtils.reportTagResult(1, broadcasterIds, tags);
                                FondUtils.reportTagPage(1, 2, 2);
                            }

                        }
                        break;

                    }
                } finally {
                    // Runs in finally so the click aspect is notified on every path, including the
                    // early returns while data is not loaded.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    };

    /**
     * Tags currently selected, capped at 10 by tagCallback. FondListResultTask seeds it with the
     * tags that arrive already selected, and it has to stay in step with the selected flags in
     * tags.
     */
    ArrayList<TagModel> selectedTags;
    private HostTagView.HostTagAllListCallBack tagCallback = new HostTagView.HostTagAllListCallBack() {
        @Override
        public final void onTagClick(int idx) {
            // idx is a position in the fragment's tags list, in the order FondListResultTask added
            // them.
            TagModel item = tags.get(idx);
            // Deselecting removes the tag from selectedTags before its flag is cleared below.
            if (item.selected) {
                if (selectedTags.contains(item)) {
                    selectedTags.remove(item);
                }
            }else {
                // Example: with 10 tags already selected, tapping an unselected one shows the
                // toast and returns before the flag flips, so nothing changes.
                if (selectedTags.size() >= 10) {
                    ToastUtils.showResId(BloodEyeApplication.getInstance().getApplicationContext(), R.string.fond_select_limit, Toast.LENGTH_SHORT);
                    return;
                }
                selectedTags.add(item);
            }

            // The flag flips only after selectedTags has been updated, and then every tag is
            // redrawn with setTags so the new state shows.
            item.selected = !item.selected;
            tagPage.tagView.setTags(tags, tagPage.tagContent, getContext());

            updateNextButton(tagPage.nextButton);

        }
    };

    // FondGuidListAdapter.ItemClick
    FondGuidListAdapter.ItemClick itemClickListener = new FondGuidListAdapter.ItemClick() {
        @Override
        public final void onItemClick(FondBroadcastBo follow, int pos) {

            if (broadcastItems == null) {
                return;
            }

            if (follow == null) {
                return;
            }

            // The clicked item's status decides the animation: the like animation plays only when
            // it reports 1.
            int status = follow.access_select_status(0, 1);
            if (status == 1) {
                FondUtils.playLikeAnimation(broadcastPage.animationView);
            }

            //将选中状态的数据 关注那个 对象 放入到 数据源
            broadcastItems.get(pos).broadcasts.set(0, follow);

            // The button is restyled from the updated data before the adapter gets the fragment's
            // own list back with setData.
            updateNextButton(broadcastPage.nextButton);

            listAdapter.setData(broadcastItems);

        }
    };

    /**
     * Recomputes whether the button's page has any selection and applies one of four stylings. The
     * page comes from the Integer tag set by bind. On page 1 a null broadcastItems returns without
     * restyling.
     */
    void updateNextButton(TextView button) {
        int page = (Integer)button.getTag();
        boolean selected = false;

        if (page == 1) {
            if (broadcastItems == null) {
                return;
            }

            // Page 1 counts as selected when any entry's first broadcast has status 1. Null
            // entries and entries without broadcasts are skipped, and the scan stops at the first
            // match.
            for (int i = 0; i < broadcastItems.size(); i++) {
                FondBo bo = broadcastItems.get(i);
                if (bo == null || bo.broadcasts == null) {
                    continue;
                }
                FondBroadcastBo broadcastBo = bo.broadcasts.get(0);
                if (broadcastBo.access_select_status(0, 1) == 1) {
                    selected = true;
                    break;
                }
            }
        }else if (page == 2) {
            // Page 2 reads the selected flags in tags rather than selectedTags; tagCallback keeps
            // the two in step.
            if (tags != null) {
                for (int i = 0;i < tags.size(); i++) {
                    TagModel item = tags.get(i);
                    if (item.selected) {
                        selected = true;
                        break;
                    }
                }
            }
        }

        // Selected: clickable, opaque white text, bg_badge_dress_red. Not selected: not clickable,
        // dim translucent text, bg_fond_guid_next. Page 1 always shows the next label and page 2
        // the complete label.
        if (selected && page == 1) {
            button.setClickable(true);
            button.setText(R.string.fond_guid_next);
            button.setTextColor(Color.parseColor("#FFFFFFFF"));
            button.setBackground(BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.bg_badge_dress_red));
        }else if (!selected && page == 1) {
            button.setClickable(false);
            button.setText(R.string.fond_guid_next);
            button.setTextColor(Color.parseColor("#4DFFFFFF"));
            button.setBackground(BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.bg_fond_guid_next));
        }else if (selected && page == 2) {
            button.setClickable(true);
            button.setText(R.string.fond_guid_complete);
            button.setTextColor(Color.parseColor("#FFFFFFFF"));
            button.setBackground(BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.bg_badge_dress_red));
        }else if (!selected && page == 2){
            button.setClickable(false);
            button.setText(R.string.fond_guid_complete);
            button.setTextColor(Color.parseColor("#4DFFFFFF"));
            button.setBackground(BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.bg_fond_guid_next));
        }

    }

    /**
     * Plays the show or hide animation on rootView. Visibility and focusability change only in
     * onAnimationEnd, so during a hide the overlay stays visible and keeps consuming touches until
     * the animation ends.
     */
    void animateRootVisibility(boolean visibility) {
        Animation animation = null;
        if (visibility) {
            animation = AnimationUtils.loadAnimation(
                    BloodEyeApplication.getInstance(), R.anim.chat_giftbar_show);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.VISIBLE);
                    rootView.setFocusable(true);
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(
                    BloodEyeApplication.getInstance(), R.anim.chat_giftbar_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.GONE);
                    rootView.setFocusable(false);
                }
            });
        }
        if (animation != null) {
            rootView.startAnimation(animation);
        }
    }

    @Override
    public void onDestroy() {
        // Uses the views and adapter created in onViewCreated, so that method must have run before
        // this one.
        super.onDestroy();

        broadcasterLayout.setVisibility(View.GONE);
        tagLayout.setVisibility(View.GONE);

        // The adapter's likeIcons list may be null and is cleared only when present.
        if (listAdapter.likeIcons != null) {
            listAdapter.likeIcons.clear();
        }
    }

    // Rethrows throwables from the aspect calls unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and disappears under erasure, so no ClassCastException occurs
        // and checked throwables pass without being wrapped. The RuntimeException return type lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Closure handed to FragmentAspectj; when the aspect proceeds, run inflates and returns the
     * fragment's root view.
     */
    public static class InflateRootViewClosure extends AroundClosure {
        public InflateRootViewClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] params) {
            // state[0] is the fragment, placed first in the array built in onCreateView; the
            // params argument is not read.
            FondGuideFragment fragment = (FondGuideFragment) state[0];
            return FondGuideFragment.inflateRootView(fragment);
        }
    }
}
