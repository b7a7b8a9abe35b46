package com.cmcm.user.anchor.level;

import android.view.View;
import android.widget.EditText;

import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.tortatra.propertydynimic.PropertyObjectFactory;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

class AnchorApplyActSubmitClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart joinPoint;
    final AnchorApplyAct activity;
    final ApplyContactView contactView;
    final ApplyInfoView infoView;
    final EditText remarkEdit;

    static {
        Factory factory = new Factory("AnchorApplyAct.java", AnchorApplyActSubmitClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.anchor.level.AnchorApplyAct$5", "android.view.View", "v", "", "void"), 262);
    }

    AnchorApplyActSubmitClickListener(AnchorApplyAct anchorApplyAct, ApplyInfoView applyInfoView, ApplyContactView applyContactView, EditText editText) {
        this.activity = anchorApplyAct;
        this.infoView = applyInfoView;
        this.contactView = applyContactView;
        this.remarkEdit = editText;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(joinPoint, this, this, view);
            try {
                // Throttled by the shared elapsedTime; a rejected click neither builds nor submits
                // anything.
                if (!Commons.checkValue(this.activity.elapsedTime)) {
                    this.activity.elapsedTime = System.currentTimeMillis();
                    ApplyBO applyBO = this.activity.applyBO;
                    // With no stored ApplyBO, one is built from JSON; if parsing throws, the click
                    // is abandoned after logging and nothing is sent, though the throttle time is
                    // already set.
                    if (applyBO == null) {
                        try {
                            applyBO = PropertyObjectFactory.create(new JSONObject(""), ApplyBO.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // The trailing 2 selects the setter form of each accessor; 1 is used elsewhere
                    // to read. The user id is turned into a string by concatenation.
                    applyBO.access_tuid("" + AccountManager.getInstance().getUserId(), 2);
                    applyBO.access_full_name(this.infoView.getName(), 2);
                    applyBO.access_email(this.contactView.getEmail(), 2);
                    applyBO.access_phone(this.contactView.getPhone(), 2);
                    applyBO.access_address(this.contactView.getAddress(), 2);
                    // Only the remark is trimmed; name, email, phone and address go in as the
                    // views return them.
                    applyBO.access_remark(this.remarkEdit.getText().toString().trim(), 2);
                    applyBO.access_t_video_url(this.activity.talentVideoUrl, 2);
                    applyBO.access_social_pic(this.activity.captureUrl, 2);
                    // Submission happens only if the first check on from and the filled object
                    // returns true.
                    if (AnchorApplyAct.isApplyInfoComplete(this.activity, this.activity.from, applyBO)) {
                        AnchorApplyAct.submitApply(this.activity, this.activity.from, applyBO);
                    }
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
