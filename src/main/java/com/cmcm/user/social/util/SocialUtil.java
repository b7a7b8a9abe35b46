/*
 * Decides which social tabs are shown, in what order, and which fragment each tab gets.
 * getTabTypeList reads a comma-separated list of tab numbers from service config and maps the
 * known ones to tab types in that order. If the config value is empty, or building the list
 * throws, it falls back to a default list based on the current account's country. containsTab and
 * getFragment both key on the same "31" to "34" tab numbers the enum holds.
 */
package com.cmcm.user.social.util;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.GlobalEnv;
import com.cmcm.livesdk.R;
import com.cmcm.user.AudioListFragment;
import com.cmcm.user.EmptyFragment;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.social.fragment.MultiBeamListFra;
import com.cmcm.user.social.fragment.PKVideoListFra;
import com.cmcm.user.social.fragment.SubSocialFragment;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SocialUtil {

    /**
     * Titles are read from string resources once, when the class is first initialized, so the
     * application context must be available by then; the enum constants below take these fields as
     * their titles.
     */
    public static final String socialTabTitle = ApplicationDelegate.getContext().getString(R.string.social_title);

    public static final String pkTabTitle = ApplicationDelegate.getContext().getString(R.string.social_title_item_pk);

    public static final String beamTabTitle = ApplicationDelegate.getContext().getString(R.string.social_title_item_beam);

    public static final String audioTabTitle = ApplicationDelegate.getContext().getString(R.string.audio_tab_title);

    /**
     * tabNumber is the string that appears in the config order and that getFragment switches on;
     * isSocialTabNumber checks the same numbers as an int range.
     */
    public enum SocialTabType {

        TAB_SOCIAL("31", socialTabTitle),
        TAB_PK("32", pkTabTitle),
        TAB_BEAM("33", beamTabTitle),
        TAB_AUDIO("34", audioTabTitle),;

        String tabNumber;
        public String title;

        SocialTabType(String tabNumber, String title) {
            this.tabNumber = tabNumber;
            this.title = title;
        }
    }

    public static List<SocialTabType> getTabTypeList() {
        List<SocialTabType> socialTabTypes = new ArrayList<>();
        // A missing key yields "" and so the default list; for example "33,31" gives [TAB_BEAM,
        // TAB_SOCIAL], while entries that match no case exactly, such as "35" or " 32" with a
        // space, are skipped and a repeated number is added twice.
        String socialOrder = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("order_of_social", "");
        LogHelper.d("SocialUtil", "getTabTitleList socialOrder = " + socialOrder);
        if (!TextUtils.isEmpty(socialOrder)) {
            try {
                String[] split = socialOrder.split(",");
                for (String s : split) {
                    switch (s) {
                        case "31":
                            socialTabTypes.add(SocialTabType.TAB_SOCIAL);
                            break;
                        case "33":
                            socialTabTypes.add(SocialTabType.TAB_BEAM);
                            break;
                        case "32":
                            socialTabTypes.add(SocialTabType.TAB_PK);
                            break;
                        case "34":
                            socialTabTypes.add(SocialTabType.TAB_AUDIO);
                            break;
                    }
                }
                // A non-empty config is returned as built, even when no entry matched and the list
                // is empty.
                return socialTabTypes;
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.d("SocialUtil", "getTabTitleList Exception = " + e);
            }
        }
        // The default always starts with TAB_SOCIAL and never includes TAB_AUDIO; PK and Beam are
        // added only for the listed country groups, with Middle East accounts getting Beam before
        // PK and the rest PK before Beam.
        List<SocialTabType> allSocialTabTypes = new ArrayList<>();
        allSocialTabTypes.add(SocialTabType.TAB_SOCIAL);
        String countryCode = AccountManager.getInstance().getCurrentAccount().countryCode;
        if (GlobalEnv.isUnitedStates(countryCode) || GlobalEnv.isMiddleEastCountry(countryCode) || GlobalEnv.isAnglophoneCountry(countryCode) || GlobalEnv.isGermany(countryCode)) {
            if (GlobalEnv.isMiddleEastCountry(AccountManager.getInstance().getCurrentAccount().countryCode)) {
                allSocialTabTypes.add(SocialTabType.TAB_BEAM);
                allSocialTabTypes.add(SocialTabType.TAB_PK);
            } else {
                allSocialTabTypes.add(SocialTabType.TAB_PK);
                allSocialTabTypes.add(SocialTabType.TAB_BEAM);
            }
        }
        return allSocialTabTypes;
    }

    /** 是否包含tab */
    public static boolean containsTab(String tab) {
        if (TextUtils.isEmpty(tab)) {
            return false;
        }
        // The list is rebuilt and the config reread on every call, so a tab counts as present only
        // if the current order contains it; for example "34" is false under the default list.
        List<SocialTabType> socialTabTypes = getTabTypeList();
        for (int i = 0; i < socialTabTypes.size(); i++) {
            SocialTabType socialTabType = socialTabTypes.get(i);
            if (socialTabType != null && TextUtils.equals(socialTabType.tabNumber, tab)) {
                return true;
            }
        }
        return false;
    }

    public static Fragment getFragment(int position, List<SocialTabType> tabTitleList) {
        LogHelper.d("SocialUtil", "getFragment, position = " + position + ", tabTitleList = " + tabTitleList);
        // A null list or a position outside 0 to size-1 gives EmptyFragment.newInstance(1), while
        // an unmatched tab number gives newInstance(2).
        if (tabTitleList == null || position < 0 || position > tabTitleList.size() - 1) {
            return EmptyFragment.newInstance(1);
        }
        String tabNumber = tabTitleList.get(position).tabNumber;
        switch (tabNumber) {
            case "31":
                return new SubSocialFragment();
            case "32":
                return new PKVideoListFra();
            case "33":
                return new MultiBeamListFra();
            case "34":
                return new AudioListFragment();
            default:
                LogHelper.d("SocialUtil", "getFragment not find, tabNumber = " + tabNumber);
                return EmptyFragment.newInstance(2);
        }
    }

    /**
     * The check is purely numeric, 31 to 34 inclusive, and does not consult the configured order.
     */
    public static boolean isSocialTabNumber(int tabNumber) {
        return tabNumber >= 31 && tabNumber <= 34;
    }
}
