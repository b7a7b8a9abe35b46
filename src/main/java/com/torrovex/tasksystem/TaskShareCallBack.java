/*
 * Holds an activity and a share type for a share callback that implements ILiveShareCallBack. The
 * share type starts at 0 until the constructor sets it.
 */
package com.torrovex.tasksystem;

import android.app.Activity;

import com.cmcm.cmlive.activity.fragment.ShareBaseFragment;

public class TaskShareCallBack implements ShareBaseFragment.ILiveShareCallBack {

    private Activity activity;
    private int shareType = 0;

    public TaskShareCallBack(Activity activity,int shareType){
        this.activity = activity;
        this.shareType = shareType;
    }

}
