package com.cmcm.user.task;

/**
 * Plain data holder for one grid task; the fields are read directly by TaskGridAdapter.
 */
public class TaskInfo {
    int taskId;              // 任务ID
    String taskName;         // 任务名称
    String coinNum;          // 任务奖励币数

    int imageRes;            // 任务图片
    int backgroundRes;       // 任务背景样式 R.drawable
}
