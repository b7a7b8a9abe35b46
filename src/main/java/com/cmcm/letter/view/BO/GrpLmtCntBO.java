/*
 * Plain holder for how many groups the user has joined and the most they may join; it has no
 * logic.
 */
package com.cmcm.letter.view.BO;

public class GrpLmtCntBO {

    // 当前已加入群数
    public int currentCount;
    // 最大可加入群数
    public int maxCount;

}
