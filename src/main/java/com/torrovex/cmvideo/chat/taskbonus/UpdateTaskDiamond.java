/*
 * Event holding a diamond count, posted on EventBus by TaskBonusReceiveDialog with reward.num.
 */
package com.torrovex.cmvideo.chat.taskbonus;

public class UpdateTaskDiamond {
    public double diamonds;
    public UpdateTaskDiamond(double diamonds){
        this.diamonds = diamonds;
    }
}
