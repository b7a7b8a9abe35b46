/*
 * Shows a contribution ranking panel for one user with four tabs, typed 1 to 4, in a ViewPager
 * whose pages are TopContributionFragment instances built by the inner adapter. The factory
 * methods store the user id, name, frame avatar URL, source type and vcall flag as arguments, and
 * onViewCreated reads them back before building the title bar, the tabs and the description row.
 * Only the tab of type 2 shows the description row. Its reward icon comes from the page fragments
 * through rewardListener, which keeps the latest RewardBean; the click handler also reads that
 * bean. setPanelVisible shows or hides the panel and switches controls of the hosting activity off
 * and on.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.livesdk.R;
import com.cmcm.notification.H5DialogFragment;
import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;

public class TopContributionFragmentNew extends BaseFra implements View.OnClickListener {
    TextView leftTitle;
    ArrayList<TabItem> tabs;
    private View descView;
    private String fromUserId;
    private String fromUserName;
    private String frameAvatarUrl;
    private int fromType;
    private boolean isVcall;
    /**
     * Holds the flag from the last setPanelVisible call.
     */
    boolean isShowing;
    private View rootView;
    private TextView typeText;
    private LowMemImageView rewardIcon;
    private Activity activity;
    private MyPagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Type of the selected tab. It starts at 2 because onViewCreated opens index 1, which holds
     * type 2, and onPageSelected updates it after that.
     */
    int currentType = 2;
    private RewardBean reward;
    /**
     * Handed to every page fragment in getItem. Only type 2 reports are kept, and the bean is
     * stored even while another tab is shown, so updateTabView can show its icon when that tab is
     * selected again.
     */
    private OnRewardListener rewardListener = new OnRewardListener() {
        @Override
        public void onReward(int type, RewardBean bean) {
            if(type == 2) {
                TopContributionFragmentNew.this.reward = bean;
                if (currentType == 2 && rewardIcon != null && reward != null) {
                    rewardIcon.displayImage(reward.iconUrl, R.drawable.live_topfans_privilege_ico);
                }
            }
        }
    };

    public TopContributionFragmentNew() {
    }

    /**
     * A fromType of 0 makes setPanelVisible(false) leave the root visible. Unless the host is one
     * of the two known activities, it calls onBackPressed on the host instead.
     */
    public static TopContributionFragmentNew newInstanceDefault(String fromUserId, String fromUserName,
                                                                String frameAvatarUrl, boolean isVcall) {
        return newInstance(fromUserId, fromUserName, frameAvatarUrl, 0, isVcall);
    }

    public static TopContributionFragmentNew newInstance(String fromUserId, String fromUserName,
                                                         String frameAvatarUrl, int fromType, boolean isVcall) {
        TopContributionFragmentNew topContributionFragment = new TopContributionFragmentNew();
        topContributionFragment.fromUserId = fromUserId;
        topContributionFragment.fromUserName = fromUserName;
        topContributionFragment.frameAvatarUrl = frameAvatarUrl;
        topContributionFragment.fromType = fromType;
        topContributionFragment.isVcall = isVcall;
        // The values also go into the arguments, because a fragment the framework recreates keeps
        // only its arguments, not these fields.
        Bundle bundle = new Bundle();
        bundle.putString("fragment_userid", fromUserId);
        bundle.putString("fragment_username", fromUserName);
        bundle.putString("fragment_url", frameAvatarUrl);
        bundle.putInt("fragment_frome_type", fromType);
        bundle.putBoolean("fragment_isvcall", isVcall);
        topContributionFragment.setArguments(bundle);
        return topContributionFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so later onCreateView calls return the same view without
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_top_contribution, container, false);
            // swallow clicks so they don't reach views underneath
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Kept for setPanelVisible, onClick and the adapter's check on the host type.
        activity = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Reads the values back from the arguments, so a recreated instance gets the same values
        // that the factory set.
        Bundle bundle = getArguments();
        fromUserId = bundle.getString("fragment_userid");
        fromUserName = bundle.getString("fragment_username");
        frameAvatarUrl = bundle.getString("fragment_url");
        fromType = bundle.getInt("fragment_frome_type", 0);
        isVcall = bundle.getBoolean("fragment_isvcall");

        rootView.findViewById(R.id.title).setBackgroundResource(R.color.transparent);
        rootView.findViewById(R.id.left_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelVisible(false);
            }
        });
        ((TextView) rootView.findViewById(R.id.title_text)).setVisibility(View.GONE);
        ((ImageView)rootView.findViewById(R.id.img_left)).setImageResource(R.drawable.new_anchor_back_white);
        leftTitle = ((TextView) rootView.findViewById(R.id.title_left));
        if(!TextUtils.isEmpty(fromUserName)) {
            leftTitle.setText(getString(R.string.top_contribution_title, fromUserName));
            leftTitle.setTextColor(Color.WHITE);
        }else {
            leftTitle.setText("");
            // Without a name, the title stays empty until the profile lookup returns a nickname.
            // The result is posted to mainHandler before any view is touched, and isAdded skips
            // the update if the fragment has been removed in the meantime.
            AccountActionUtil.getProfile(fromUserId, 0, new AsyncActionCallback() {
                @Override
                public void onResult(int i, final Object o) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded() && o != null && o instanceof AccountInfo){
                                AccountInfo info = (AccountInfo) o;
                                String from = info.nickname;
                                if (leftTitle != null && !TextUtils.isEmpty(from)) {
                                    leftTitle.setText(getString(R.string.top_contribution_title, from));
                                }
                            }
                        }
                    });
                }
            });
        }
        leftTitle.setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.title_right)).setVisibility(View.GONE);

        // For source types 1 and 2 the back arrow keeps its normal direction instead of mirroring.
        if (fromType == 2 || fromType == 1) {
            ((AutoRtlImageView) rootView.findViewById(R.id.img_left)).setMirrored(false);
        }

        descView = rootView.findViewById(R.id.rl_top_desc);
        descView.setOnClickListener(this);
        typeText = (TextView) rootView.findViewById(R.id.tv_tops_type);
        rewardIcon = (LowMemImageView) rootView.findViewById(R.id.reward_icon);
        viewPager = (ViewPager) rootView.findViewById(R.id.top_view_pager);
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.top_tabs);
        // Shows the panel and switches the host's controls off before the pages load.
        setPanelVisible(true);
        tabs = new ArrayList<>();
        tabs.add(new TabItem(1, ApplicationDelegate.getContext().getString(R.string.randing_list_day_tv_str)));
        tabs.add(new TabItem(2, ApplicationDelegate.getContext().getString(R.string.randing_list_week_tv_str)));
        tabs.add(new TabItem(3, ApplicationDelegate.getContext().getString(R.string.randing_list_total_tv_str)));
        tabs.add(new TabItem(4, ApplicationDelegate.getContext().getString(R.string.task_top_fans)));
        pagerAdapter  = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With four tabs, a limit of 3 keeps every page alive, so switching tabs does not rebuild
        // the ranking fragments.
        viewPager.setOffscreenPageLimit(3);
        // The listener is attached only below, so this jump to the type 2 tab fires no
        // onPageSelected, and updateTabView must be called directly.
        viewPager.setCurrentItem(1);
        updateTabView(tabs.get(1));
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                TabItem item = tabs.get(i);
                currentType = item.type;
                updateTabView(item);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Source type 2 opens index 3, the type 4 tab. This change goes through the listener
        // registered above, so currentType and the description row follow it.
        if (fromType == 2) {
            viewPager.setCurrentItem(3, true);
        }
    }

    /**
     * Type 2 shows the description row and the reward icon; an empty URL keeps the placeholder
     * drawable until a reward arrives. Types 1, 3 and 4 hide the row, and any other type leaves it
     * unchanged.
     */
    private void updateTabView(TabItem item) {
        switch (item.type){
            case 2:
                descView.setVisibility(View.VISIBLE);
                rewardIcon.displayImage(reward != null ? reward.iconUrl : "", R.drawable.live_topfans_privilege_ico);
                typeText.setText(R.string.top_fans_rewards_for_weekly);
                break;
            case 4:
            case 3:
            case 1:
                descView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Showing always makes the root visible, but hiding does so only when fromType is not 0. With
     * a CMVideoPlayerActivity host, its views and scrolling are off while the panel shows, and
     * onPanelClosed runs on hide. With an UpLiveActivity host, chat controls are hidden while the
     * panel shows, and onReplay runs on hide. Example: fromType 0 in any other activity, called
     * with false, leaves the root visible and presses back.
     */
    public final void setPanelVisible(boolean bool) {
        if (rootView != null) {
            if (bool) {
                rootView.setVisibility(View.VISIBLE);
            } else if (fromType != 0) {
                rootView.setVisibility(View.GONE);
            }
        }
        if (activity != null) {
            if (activity instanceof CMVideoPlayerActivity) {
                ((CMVideoPlayerActivity) activity).currentFragment.setViewsEnabled(!bool);
                ((CMVideoPlayerActivity) activity).currentFragment.setScrollEnabled(!bool);
                if (!bool) {
                    ((CMVideoPlayerActivity) activity).currentFragment.onPanelClosed();
                }
            } else if (activity instanceof UpLiveActivity) {
                ((UpLiveActivity) activity).setChatControlsVisible(!bool);
                if (!bool) {
                    ((UpLiveActivity) activity).onReplay();
                }
            } else if (fromType == 0 && !bool) {
                activity.onBackPressed();
            }
        }
        isShowing = bool;
    }

    /**
     * Only the description row reacts. It opens the reward link in an H5 dialog when the activity
     * is still alive, the fragment is visible and the stored reward has a non-empty link;
     * otherwise the click does nothing.
     */
    @Override
    public void onClick(View e) {
        if(e == descView){
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && isVisible()) {
                if(reward != null && !TextUtils.isEmpty(reward.linkUrl)) {
                    H5DialogFragment fragment = new H5DialogFragment();
                    fragment.setUrl(reward.linkUrl);
                    fragment.hideTitle = true;
                    fragment.show4(getChildFragmentManager(), "");
                }
            }
        }
    }

    /**
     * The type is passed to each page fragment and drives updateTabView and currentType.
     */
    static final class TabItem {
        int type;
        String title;
        public TabItem(int type, String title){
            this.type = type;
            this.title = title;
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its tab type, a flag that is true when the host is UpLiveActivity or
            // CMVideoPlayerActivity, and the vcall flag. The reward listener is set right after
            // creation. FragmentPagerAdapter calls getItem only when the child manager holds no
            // page for that position.
            TopContributionFragment fragment = TopContributionFragment.newInstance(
                    fromUserId, fromUserName, frameAvatarUrl, tabs.get(position).type, activity instanceof UpLiveActivity
                            || activity instanceof CMVideoPlayerActivity, isVcall);
            fragment.callback = rewardListener;
            return fragment;
        }
    }

    public static class RewardBean {
        public String iconUrl;
        public String linkUrl;
    }

    /**
     * Implemented by rewardListener, which ignores every type except 2.
     */
    interface OnRewardListener{
        void onReward(int type, RewardBean bean);
    }
}
