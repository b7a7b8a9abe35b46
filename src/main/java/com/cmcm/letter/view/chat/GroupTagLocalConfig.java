/*
 * Builds, once, a two-level list of group tags: top tags with ids from topTagIds, each with child
 * tags whose names come from string-array resources and whose ids come from the matching int
 * arrays. The list lives in the static expandableInfos and is filled when the lazily created
 * singleton is constructed. getInstance must therefore have run before getTagName can find
 * anything, and getTagName then searches that list by id.
 */
package com.cmcm.letter.view.chat;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.view.BO.GroupTagInfo;
import com.cmcm.livesdk.R;

import java.util.ArrayList;
import java.util.List;

public class GroupTagLocalConfig {
    public final static int[] topTagIds = {100, 200, 300, 400, 500, 600, 700};
    public final static int[] makeFriendsIds = {101, 102, 103, 104, 105, 106, 107, 108};
    public final static int[] livingIds = {201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214};
    public final static int[] interestsIds = {301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312};
    public final static int[] funsIds = {401, 402, 403, 404, 405, 406, 407, 408};
    public final static int[] sportsIds = {501, 502, 503, 504, 505, 506, 507, 508};
    public final static int[] outdoorIds = {601, 602, 603, 604, 605, 606, 607};
    public final static int[] industriesIds = {701, 702, 703, 704, 705, 706, 707, 708, 709, 710};
    /**
     * Filled only by loadTags during singleton construction and never cleared; before getInstance
     * runs it is empty.
     */
    public static List<GroupTagExpandableInfo> expandableInfos = new ArrayList<>();

    /**
     * The holder class defers creating the instance until InnerClass is first used, and JVM class
     * initialisation runs that creation once even when several threads call this together.
     */
    public static GroupTagLocalConfig getInstance()  {
        return GroupTagLocalConfig.InnerClass.instance;
    }

    public static class InnerClass {
        public static GroupTagLocalConfig instance = new GroupTagLocalConfig();
    }

    private GroupTagLocalConfig() {
        loadTags();
    }

    private static void loadTags() {
        // Every resource is read through ApplicationDelegate's context, so that context must exist
        // when the singleton is first created.
        String[] topTagsArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name);
        String[] makeFriendsArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name_make_friends_array);
        String[] livingsArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name_living_array);
        String[] interestsArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name_interests_array);
        String[] funsArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name_funs_array);
        String[] sportsArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name_sports_array);
        String[] outdoorArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name_outdoor_array);
        String[] industriesArray = ApplicationDelegate.getContext().getResources().getStringArray(R.array.group_tags_name_industries_array);

        // The top-level resource array drives the loop and pairs its i-th name with topTagIds[i];
        // topTagIds has 7 entries, so a longer array would throw ArrayIndexOutOfBoundsException.
        int len = topTagsArray.length;
        for (int i = 0; i < len; i++) {
            GroupTagExpandableInfo expandableInfo = new GroupTagExpandableInfo();
            GroupTagInfo tagInfo = new GroupTagInfo();
            tagInfo.tagId = topTagIds[i];
            tagInfo.tagName = topTagsArray[i];
            expandableInfo.tagInfo = tagInfo;

            // Position in the top array picks the child set: index 0 gets the make-friends names
            // with ids 101 to 108, index 1 the living names with 201 to 214, and so on up to index
            // 6 with 701 to 710; any other index leaves children null.
            switch (i) {
                case 0: {
                    expandableInfo.children = buildTagInfos(makeFriendsArray, makeFriendsIds);
                    break;
                }
                case 1: {
                    expandableInfo.children = buildTagInfos(livingsArray, livingIds);
                    break;
                }
                case 2: {
                    expandableInfo.children = buildTagInfos(interestsArray, interestsIds);
                    break;
                }
                case 3: {
                    expandableInfo.children = buildTagInfos(funsArray, funsIds);
                    break;
                }
                case 4: {
                    expandableInfo.children = buildTagInfos(sportsArray, sportsIds);
                    break;
                }
                case 5: {
                    expandableInfo.children = buildTagInfos(outdoorArray, outdoorIds);
                    break;
                }
                case 6: {
                    expandableInfo.children = buildTagInfos(industriesArray, industriesIds);
                    break;
                }
            }
            expandableInfos.add(expandableInfo);
        }
    }

    /**
     * Pairs names and ids by index and takes the count from the names array, so each ids array
     * must be at least as long as its names array; a null argument gives an empty list.
     */
    private static List<GroupTagInfo> buildTagInfos(String[] tagsName, int[] tagsIds) {
        List<GroupTagInfo> tagInfos = new ArrayList<>();
        if (tagsName != null && tagsIds != null) {
            for (int i = 0; i < tagsName.length; i++) {
                GroupTagInfo tagInfo = new GroupTagInfo();
                tagInfo.tagId = tagsIds[i];
                tagInfo.tagName = tagsName[i];
                tagInfos.add(tagInfo);
            }
        }
        return tagInfos;
    }

    /**
     * Walks the top tags in order, checks each parent before its children, and returns the first
     * name whose id matches; for 203 it returns the third entry of the living array. An unknown
     * id, or a call before the list is loaded, returns an empty string.
     */
    public static String getTagName(int tagId) {
        for (GroupTagExpandableInfo expandableInfo : expandableInfos) {
            if (expandableInfo.tagInfo.tagId == tagId) {
                return expandableInfo.tagInfo.tagName;
            }

            if (expandableInfo.children != null) {
                for (GroupTagInfo tagInfo: expandableInfo.children) {
                    if (tagInfo.tagId == tagId) {
                        return tagInfo.tagName;
                    }
                }
            }
        }
        return "";
    }

    /**
     * One top tag with its children; children stays null only for a top tag whose index has no
     * case in loadTags.
     */
    public static class GroupTagExpandableInfo {
        public GroupTagInfo tagInfo;
        public List<GroupTagInfo> children;
    }
}
