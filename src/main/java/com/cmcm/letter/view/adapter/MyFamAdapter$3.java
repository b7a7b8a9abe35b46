package com.cmcm.letter.view.adapter;

import android.view.View;

import com.cmcm.letter.view.BO.MyFamInfo;

/**
 * Expand-button click; passes the whole MyFamInfo, not just its group, to the callback if one is
 * set.
 */
class MyFamAdapter$3 implements View.OnClickListener {
    final MyFamAdapter this$0;
    final MyFamInfo val$myFamInfo;

    MyFamAdapter$3(MyFamAdapter myFamAdapter, MyFamInfo myFamInfo) {
        this.this$0 = myFamAdapter;
        this.val$myFamInfo = myFamInfo;
    }

    @Override
    public void onClick(View view) {
        if (this.this$0.callback != null) {
            this.this$0.callback.onExpandClick(this.val$myFamInfo);
        }
    }
}
