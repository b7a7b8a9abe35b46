/*
 * Holds one user's badge summary and two badge lists, filled in when a badge-list response is
 * parsed.
 */
package com.cmcm.user.badge.bo;

import java.util.ArrayList;

public class BadgeInfo {

    public String badgeUrl;
    public String nickname;
    public int badgeCount;

    public ArrayList<BadgeBo> honorList;
    public ArrayList<BadgeBo> activityList;
}
