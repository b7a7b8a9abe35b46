/*
 * Opens a cover page in the in-app web activity when the link is clicked. The URL is picked by the
 * current account's language, and a function-use event is posted before the launch. As with the
 * screen's other click listeners, the analytics hook gets the join point in a finally block, so it
 * fires even when URL lookup or launch throws.
 */
package com.cmcm.user.account;

import android.text.TextUtils;
import android.view.View;

import com.cm.util.PostALGDataUtil;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.notification.ActivityAct;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class EditAttribActivityLinkUrlClickListener implements View.OnClickListener {
    // click tracking join point
    private static final JoinPoint.StaticPart staticPart;
    final EditAttribActivity activity;

    static {
        Factory factory;
        staticPart = (factory = new Factory("EditAttribActivity.java", EditAttribActivityLinkUrlClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.EditAttribActivity$10", "android.view.View", "v", "",
                "void"), 568);
    }

    EditAttribActivityLinkUrlClickListener(EditAttribActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(staticPart, this, this, v);
            try {
		String url ;
        // Middle East languages are checked first, then Taiwan; every other language falls back to
        // the US address.
        if(GlobalEnv.isMiddleEastCountry(AccountManager.getInstance().getCurrentAccount().language)){
            url = ServerAddressUtils.getYfCoverSaUrl();
        }else if(GlobalEnv.isTaiwan(AccountManager.getInstance().getCurrentAccount().language)){
            url = ServerAddressUtils.getYfCoverTwUrl();
        }else{
            url = ServerAddressUtils.getYfCoverUsUrl();
        }
        
		// Posted on every click, even when no URL turns out to be available.
		PostALGDataUtil.postFunctionActive(1548);
		// A null or empty URL skips the launch, while the click is still reported below.
		if(!TextUtils.isEmpty(url)){
			ActivityAct.launchWithUrl(activity,url,false);
		}
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Any throwable from the handler or the hook is rethrown unwrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
