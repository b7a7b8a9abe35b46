/*
 * Holds a parsed applyList reply: the apply flag, the total count and the applicants.
 */
package com.torrovex.cmvideo.chat.grouplive.message;

import java.util.List;

public class ApplyListData {
    public int isApply;
    public int totalApply;
    public List<GroupLiveApplyOrCancelData.ApplyUserInfo> applyList;
}
