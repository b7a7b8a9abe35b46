/*
 * Plain holder for the user's group-creation quota counts, a label, a limit and a level; it has no
 * logic.
 */
package com.cmcm.letter.view.BO;

public class UserGroupQuota {

    public int maxCount;
    // 已使用数量
    public int usedCount;
    // 已购数量
    public int buyCount;
    // 可创建数量
    public int totalLimit;
    // 免费数量
    public int freeCount;

    // 标签
    public String label;
    // 免费限制
    public int limit;

    public int level = 0;
}
