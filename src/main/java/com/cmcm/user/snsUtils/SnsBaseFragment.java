/*
 * Abstract base for social-sharing fragments, whose subclasses supply their layout through
 * getLayoutId. onCreate first issues a "fbsdkInit" call through a new ShareMgr, then runs the
 * parent's onCreate, and then caches the host activity in the inherited activity field.
 */
package com.cmcm.user.snsUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.user.fra.BaseFra;

public abstract class SnsBaseFragment extends BaseFra {
    public static int SNS_TYPE_FIRST = 1;
    public static int SNS_TYPE_SECOND = 2;

    public interface ISNSAskPublishCallback {
        void onAskPublishResult(int i, boolean z);
    }

    public interface ISNSShareDirectCallback {
    }

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle bundle) {
        new ShareMgr(this, 0).dispatchJsCall("fbsdkInit");
        super.onCreate(bundle);
        // This is a cast, so it throws ClassCastException when the fragment is hosted by an
        // activity that is not a BaseActivity.
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }
}
