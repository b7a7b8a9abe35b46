package com.cmcm.util;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.GlobalEnv;
import com.cmcm.homepage.fragment.VideoGirlFragment;
import com.cmcm.livesdk.R;
import com.cmcm.record.game.GameVideoListFragment;
import com.cmcm.user.EmptyFragment;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.VideoListFragment;
import com.cmcm.user.VideoNewFra;
import com.cmcm.user.VideoNearbyFra;
import com.cmcm.user.VideoShortFra;
import com.cmcm.user.World.VideoWorldFra;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the home page, their order (the server's "order_of_navigation", a
 * comma-separated list of tab numbers, else the default) and the fragment of each.
 */
public class HomeTabLayoutUtil {

    public enum TabType {
        TAB_FOLLOW("1", R.string.anchor_follow),
        TAB_FEATURE("2", R.string.home_title_feature_str),
        TAB_NEARBY("3", R.string.home_tab_title_nearby),
        TAB_SHORT_VIDEO("4", R.string.home_tab_title_short_video),
        TAB_GAME("5", R.string.search_title_game_topics),
        TAB_NEW("6", R.string.home_tab_title_new),
        TAB_WORLD("7", R.string.home_tab_title_world),
        TAB_GIRL("8", R.string.girl);

        public final String code;
        public final String title;

        TabType(String code, int titleRes) {
            this.code = code;
            this.title = ApplicationDelegate.getContext().getString(titleRes);
        }
    }

    /** Users of the social regions (the United States) get the social follow page. */
    public static boolean isSocialUser() {
        return GlobalEnv.isUnitedStates(AccountManager.getInstance().getCurrentAccount().countryCode);
    }

    public static boolean isValidTabNumber(int number) {
        return fromCode(String.valueOf(number)) != null;
    }

    private static TabType fromCode(String code) {
        for (TabType type : TabType.values()) {
            if (TextUtils.equals(type.code, code)) {
                return type;
            }
        }
        return null;
    }

    /** The tabs in the server's order; unknown numbers are skipped, an empty result gives the default. */
    public static List<TabType> getTabTitleList() {
        List<TabType> tabs = new ArrayList<TabType>();
        String order = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("order_of_navigation", "");
        LogHelper.d("HomeTabLayoutUtil", "getTabTitleList order = " + order);
        if (!TextUtils.isEmpty(order)) {
            for (String s : order.split(",")) {
                TabType type = fromCode(s.trim());
                if (type != null && !tabs.contains(type)) {
                    tabs.add(type);
                }
            }
        }
        if (tabs.isEmpty()) {
            tabs.add(TabType.TAB_FOLLOW);
            tabs.add(TabType.TAB_FEATURE);
            tabs.add(TabType.TAB_NEARBY);
            tabs.add(TabType.TAB_SHORT_VIDEO);
            tabs.add(TabType.TAB_GAME);
        }
        return tabs;
    }

    /** The position of the tab in the list, -1 when it is not there. */
    public static int getTabIndex(List<TabType> tabs, TabType type) {
        if (tabs == null || type == null) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) != null && TextUtils.equals(tabs.get(i).code, type.code)) {
                return i;
            }
        }
        return -1;
    }

    /** A new fragment for the tab at the position; EmptyFragment when out of range. */
    public static Fragment getFragment(int position, List<TabType> tabs) {
        if (tabs == null || position < 0 || position >= tabs.size()) {
            return EmptyFragment.newInstance(1);
        }
        switch (tabs.get(position)) {
            case TAB_FOLLOW:
                return new VideoFollowFra();
            case TAB_FEATURE:
                return new VideoListFragment();
            case TAB_NEARBY:
                return new VideoNearbyFra();
            case TAB_SHORT_VIDEO:
                return new VideoShortFra();
            case TAB_GAME:
                return new GameVideoListFragment();
            case TAB_NEW:
                return new VideoNewFra();
            case TAB_WORLD:
                return new VideoWorldFra();
            case TAB_GIRL:
                return new VideoGirlFragment();
            default:
                return EmptyFragment.newInstance(2);
        }
    }
}
