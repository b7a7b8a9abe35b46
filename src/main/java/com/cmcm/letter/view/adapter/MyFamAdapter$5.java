package com.cmcm.letter.view.adapter;

import android.view.View;

import com.cmcm.letter.view.BO.MyFamInfo;

/**
 * Join-button click on a recommended group; forwards its group to the callback if one is set.
 */
class MyFamAdapter$5 implements View.OnClickListener {
    final MyFamAdapter this$0;
    final MyFamInfo val$myFamInfo;

    MyFamAdapter$5(MyFamAdapter myFamAdapter, MyFamInfo myFamInfo) {
        this.this$0 = myFamAdapter;
        this.val$myFamInfo = myFamInfo;
    }

    @Override
    public void onClick(View view) {
        if (this.this$0.callback != null) {
            this.this$0.callback.onJoinClick(this.val$myFamInfo.group);
        }
    }
}
