package com.cmcm.cmlive.activity;

import android.view.View;

import com.cmcm.homepage.util.RatingReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.RatingDialog;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens the rating dialog from the settings entry and reports the rating.
 */
class SettingActRatingClickListener implements View.OnClickListener
{
    private static final JoinPoint.StaticPart onClickStaticPart;
    final SettingAct activity;

    static {
        Factory factory;
        onClickStaticPart = (factory = new Factory("SettingAct.java", SettingActRatingClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$10", "android.view.View", "v", "",
                "void"), 284);
    }

    SettingActRatingClickListener(SettingAct activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View p1)
    {
        // The inner finally makes sure the click is always passed to the analytics aspect, even
        // when the handler throws.
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, p1);
            try {
                RatingDialog dialog = null;
                dialog = new RatingDialog(SettingActRatingClickListener.this.activity, true, 1);

                dialog.show();
                RatingReport.reportRating(1, 1, 0
                        , AccountManager.getInstance().getUserId());
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // sneakyThrow rethrows checked throwables unchanged, so they are not wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The unchecked cast lets a checked exception escape without being declared. The return type
     * only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
