package com.cmcm.user.anchor.level;

import android.view.View;
import android.widget.ImageView;

import com.cmcm.live.utils.Commons;
import com.cmcm.view.RoundRectImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class AnchorApplyActDeleteVideoClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart joinPoint;
    final AnchorApplyAct activity;
    final RoundRectImageView coverView;
    final ImageView deleteButton;
    final ImageView hintView;

    static {
        Factory factory = new Factory("AnchorApplyAct.java", AnchorApplyActDeleteVideoClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.anchor.level.AnchorApplyAct$8", "android.view.View", "v", "", "void"), 409);
    }

    AnchorApplyActDeleteVideoClickListener(AnchorApplyAct anchorApplyAct, ImageView imageView, ImageView imageView2, RoundRectImageView roundRectImageView) {
        this.activity = anchorApplyAct;
        this.deleteButton = imageView;
        this.hintView = imageView2;
        this.coverView = roundRectImageView;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
            try {
                // Throttled by the shared elapsedTime like the other buttons.
                if (!Commons.checkValue(this.activity.elapsedTime)) {
                    this.activity.elapsedTime = System.currentTimeMillis();
                    // 8 is View.GONE; the delete button's listener is also cleared so it cannot
                    // fire again while hidden.
                    this.deleteButton.setVisibility(View.GONE);
                    this.deleteButton.setOnClickListener(null);
                    this.hintView.setVisibility(View.GONE);
                    this.coverView.setImageResource(R.drawable.ic_add);
                    // An empty URL re-enables the recorder button, which launches only when
                    // talentVideoUrl is empty.
                    this.activity.talentVideoUrl = "";
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable th) {
            throw rethrow$(th);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }
}
