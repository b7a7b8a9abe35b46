package com.cmcm.letter.view.adapter;

import android.view.View;

import com.cmcm.letter.view.BO.MyFamInfo;

/**
 * Whole-row click on a recommended group; forwards its group to the callback if one is set.
 */
class MyFamAdapter$4 implements View.OnClickListener {
    final MyFamAdapter this$0;
    final MyFamInfo val$myFamInfo;

    MyFamAdapter$4(MyFamAdapter myFamAdapter, MyFamInfo myFamInfo) {
        this.this$0 = myFamAdapter;
        this.val$myFamInfo = myFamInfo;
    }

    @Override
    public void onClick(View view) {
        if (this.this$0.callback != null) {
            this.this$0.callback.onRecommendClick(this.val$myFamInfo.group);
        }
    }
}
