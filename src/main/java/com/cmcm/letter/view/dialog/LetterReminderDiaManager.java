/*
 * Holds a reminder dialog that shows a remote image, with a close button and an optional
 * tap-to-jump action. The static clearServiceSid deletes the stored dialog info when its "sid"
 * matches a given id. The inner dialog reads imageUrl, jumpUrl, jumpType and reportExtra in
 * onCreate, so they must be set before show. It sizes itself from the screen width, and image
 * clicks and close clicks are both reported through the shared static reportId and sizeLimit.
 */
package com.cmcm.letter.view.dialog;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.URLParser;
import com.cmcm.notification.ActivityAct;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.MyBagActivity;
import com.cmcm.view.FrescoImageWarpper;
import com.facebook.drawee.controller.ControllerListener;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class LetterReminderDiaManager {
    /**
     * Static, so every dialog reports with the same size and id values.
     */
    public static int sizeLimit = 1024;
    public static String reportId = "";
    public LetterReminderDialog dialog;
    public String imageField = "image";
    public String urlField = "url";
    public String jumpTypeField = "jump_type";

    /**
     * Reads the stored info as JSON and blanks it only when its "sid" equals the given sid.
     * TextUtils.equals also treats two nulls as equal. A stored value that does not parse as JSON
     * is logged and left as it is.
     */
    public static void clearServiceSid(String sid){
        String result= ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLetterRemindDialogInfo();
        try {
            JSONObject json = new JSONObject(result);
            String serviceSid = json.optString("sid");
            if(TextUtils.equals(sid,serviceSid)){
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setLetterRemindDialogInfo("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner, not static, so it is built from a manager instance with manager.new
     * LetterReminderDialog(context).
     */
    public class LetterReminderDialog extends MemoryDialog implements View.OnClickListener {
        // Join point handed to the click analytics aspect.
        private final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
        public String imageUrl = "";
        public String jumpUrl = "";
        public int jumpType = 0;
        public String reportExtra = "";
        View progressView;

        {
            // Built once for each dialog instance and passed to the click analytics aspect.
            Factory factory = new Factory("LetterReminderDiaManager.java", LetterReminderDialog.class);
            ON_CLICK_STATIC_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "com.cmcm.letter.view.dialog.LetterReminderDiaManager$LetterReminderDialog",
                            "android.view.View", "v", "", "void"), 204);
        }

        public LetterReminderDialog(@NonNull Context context) {
            super(context, R.style.TransparentBgDialogNoTitle);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_letter_reminder);
            FrameLayout closeView = findViewById(R.id.letter_remind_close_img_button);
            closeView.setOnClickListener(this);
            progressView = findViewById(R.id.progress);
            // With no imageUrl the image is not loaded and no jump click is wired, so jumpType has
            // no effect.
            if (!TextUtils.isEmpty(imageUrl)) {
                FrescoImageWarpper imageWarpper = findViewById(R.id.letter_remind_img);
                ControllerListener listener = new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        if (imageWarpper != null) {
                            imageWarpper.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {

                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRelease(String id) {

                    }
                };
                imageWarpper.loadImage(imageUrl, R.drawable.bg_letter_reminder, listener);
                // Jumps need a non-empty jumpUrl even for types 1 and 2, which do not read the
                // URL.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    imageWarpper.setOnClickListener(this);
                }
            }
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 80% of the screen and height is 4/3 of that in integer math. A 1080 px
            // screen gives 864 by 1152.
            int width = DimenUtils.getScreenWidth() * 80 / 100;
            int height = width * 4 / 3;
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
            setCancelable(true);
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, v);
                try {
                    // Handles the image and the close button; clicks from other views do nothing.
                    int id = v.getId();
                    switch (id) {
                        case R.id.letter_remind_img:
                            if (getContext() != null) {
                                try {
                                    // Type 0 opens the parsed URL and reports action 4. Type 1
                                    // opens the bag screen, and type 2 opens it with type 26. Any
                                    // other type only dismisses.
                                    if (jumpType == 0) {
                                        URLParser parser = new URLParser(jumpUrl);
                                        ActivityAct.launchWithUrl(getContext(), parser.toString(), false);
                                        AppActivityReport.reportAdMessage(jumpUrl, "",
                                                "", imageUrl, sizeLimit, reportId, 4, reportExtra);
                                    } else if (jumpType == 1) {
                                        Context context = getContext();
                                        AccountManager.getInstance().getUserId();
                                        MyBagActivity.launch(context);
                                    } else if (jumpType == 2) {
                                        Context context = getContext();
                                        AccountManager.getInstance().getUserId();
                                        MyBagActivity.launchWithType(context, 26);
                                    }
                                    // Reached for any jump type, but if a launch throws, the empty
                                    // catch drops the exception and the dialog stays open.
                                    dismiss();
                                } catch (Exception e) {

                                }
                            }
                            break;
                        case R.id.letter_remind_close_img_button:
                            // Closing reports action 6 with the same fields as the image report,
                            // then dismisses.
                            AppActivityReport.reportAdMessage(jumpUrl, "", "",
                                    imageUrl, sizeLimit, reportId, 6, reportExtra);
                            dismiss();
                    }
                } finally {
                    // The aspect is notified in finally, so it also runs when a branch throws.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
