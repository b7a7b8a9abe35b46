package com.cmcm.letter.view.adapter;

import android.view.View;

/**
 * Header create button; does nothing while no callback is set.
 */
class MyFamAdapter$1 implements View.OnClickListener {
    final MyFamAdapter this$0;

    MyFamAdapter$1(MyFamAdapter myFamAdapter) {
        this.this$0 = myFamAdapter;
    }

    @Override
    public void onClick(View view) {
        if (this.this$0.callback != null) {
            this.this$0.callback.onCreateClick();
        }
    }
}
