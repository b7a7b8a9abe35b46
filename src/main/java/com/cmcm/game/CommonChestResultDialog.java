/*
 * Shows the outcome of a chest grab in one of two layouts, picked in onCreate from the DisplayBean
 * handed to create. When the bean carries a topImageUrl, content_2 shows a custom header image, a
 * "+value" line or a fail image, a title, a description and an ok button tinted with colorHex.
 * Otherwise content_1 shows a result image, a value and a lucky icon chosen by resultType. The
 * bean must be set through create before the dialog is shown, because onCreate reads it. Close and
 * ok both end in a plain dismiss, which the base dialog reports to its resolve listener.
 */
package com.cmcm.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.record.game.roundedimageview.RoundedDrawable;
import com.cmcm.view.FrescoImageWarpper;

public class CommonChestResultDialog extends GameBaseDialog implements View.OnClickListener {

    /**
     * Values for one result; resultType 1 means a reward, and every other value takes the
     * no-reward branch of each layout.
     */
    public static class DisplayBean {
        public int resultType;      //结果类型，1为获得奖励
        public int goldValue;       //获得的数值
        public String imageUrl;     //结果图片
        public String title = "";    //标题
        public String description = "";    //描述
        public String topImageUrl;  //自定义弹窗顶部图片，如果为空，走旧弹窗
        public String colorHex;  //按钮颜色
    }

    /**
     * Private, so instances come only from create, which also sets the bean.
     */
    private CommonChestResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private DisplayBean displayBean;
    private FrescoImageWarpper resultImage;
    private TextView resultValueText;
    private ImageView noValueImage;
    private TextView resultContentText;
    private View luckIcon;

    public static CommonChestResultDialog create(DisplayBean bean, Context context) {

        CommonChestResultDialog dialog = new CommonChestResultDialog(context, R.style.christmasResultDialog);
        dialog.displayBean = bean;
        // Overrides the non-cancelable default set by the base constructor, so the back key can
        // close this dialog.
        dialog.setCancelable(true);
        return dialog;
    }

    private View content1View, content2View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The width is 80% of the screen, so a 1080 px wide screen gives (int)(1080 * 0.8f) = 864
        // px; the height wraps the content.
        int dialogWidth = (int) (DimenUtils.getScreenWidth() * 0.8f);
        if (getWindow() != null && getWindow().getAttributes() != null) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.width = dialogWidth;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(attrs);
            getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
        }
        setContentView(R.layout.star_chest_result_dialog);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        content1View = findViewById(R.id.content_1);
        content2View = findViewById(R.id.content_2);

        // A null bean also takes the old layout; the else branch reads bean fields with no further
        // null checks, and this test guards them.
        if (displayBean == null || TextUtils.isEmpty(displayBean.topImageUrl)) {
            content1View.setVisibility(View.VISIBLE);
            content2View.setVisibility(View.GONE);
        } else {
            content1View.setVisibility(View.GONE);
            content2View.setVisibility(View.VISIBLE);

            // The dialog-wide lookups above stop at the first view with each id, so the close
            // button inside content_2 is wired here as well.
            content2View.findViewById(R.id.btn_close).setOnClickListener(this);
            FrescoImageWarpper image = (FrescoImageWarpper) content2View.findViewById(R.id.top_image);
            image.setCornerRadii(DimenUtils.dpToPx(18), DimenUtils.dpToPx(18));
            TextView title = (TextView) content2View.findViewById(R.id.tv_title);
            TextView msg = (TextView) content2View.findViewById(R.id.tv_desc);

            View goldLayout = content2View.findViewById(R.id.gold_layout);
            View failImage = content2View.findViewById(R.id.fail_image);
            // Type 1 shows the header image with a "+goldValue" line, so goldValue 50 reads "+50";
            // any other type hides both and shows the fail image instead.
            if (displayBean.resultType == 1) {
                image.setVisibility(View.VISIBLE);
                goldLayout.setVisibility(View.VISIBLE);
                failImage.setVisibility(View.GONE);
                image.displayImage(displayBean.topImageUrl, 0, null);
                TextView gold_text = (TextView) goldLayout.findViewById(R.id.gold_text);
                gold_text.setText("+" + displayBean.goldValue);
            } else {
                image.setVisibility(View.GONE);
                goldLayout.setVisibility(View.GONE);
                failImage.setVisibility(View.VISIBLE);
            }
            title.setText(displayBean.title);
            msg.setText(displayBean.description);

            View btnOk = content2View.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(this);
            // If colorHex does not parse, the exception is swallowed and the ok button keeps its
            // layout background.
            try {
                Drawable drawable = new ColorDrawable(Color.parseColor(displayBean.colorHex));
                btnOk.setBackgroundDrawable(RoundedDrawable.fromDrawable(drawable));
            } catch (Exception ignore) {
            }
        }

        // These lookups and the switch below run whichever layout was chosen, not only for
        // content_1.
        resultImage = (FrescoImageWarpper) findViewById(R.id.result_image);
        resultValueText = (TextView) findViewById(R.id.result_value);
        noValueImage = (ImageView) findViewById(R.id.result_novalue_image);
        resultContentText = (TextView) findViewById(R.id.result_content);
        luckIcon = findViewById(R.id.luck_icon);

        if (displayBean != null) {
            switch (displayBean.resultType) {

                case 1:
                    noValueImage.setVisibility(View.GONE);
                    luckIcon.setVisibility(View.VISIBLE);
                    resultImage.setVisibility(View.VISIBLE);
                    resultImage.setImageURI(displayBean.imageUrl);
                    resultValueText.setVisibility(View.VISIBLE);
                    resultValueText.setText("+" + displayBean.goldValue);
                    break;

                // Type 2 and the default case set the same visibilities: only the no-value image
                // is shown.
                case 2:
                    noValueImage.setVisibility(View.VISIBLE);
                    luckIcon.setVisibility(View.GONE);
                    resultImage.setVisibility(View.GONE);
                    resultValueText.setVisibility(View.GONE);
                    break;

                default:
                    noValueImage.setVisibility(View.VISIBLE);
                    resultImage.setVisibility(View.GONE);
                    resultValueText.setVisibility(View.GONE);
                    luckIcon.setVisibility(View.GONE);
                    break;

            }
            // The old layout shows the bean's title as its body text.
            resultContentText.setText(displayBean.title);
        }
    }

    @Override
    public void onClick(View v) {

        // Either button leads to a plain dismiss, which sets the base dialog's result to 1 before
        // the resolve listener is told.
        int id = v.getId();
        if (id == R.id.btn_close || id == R.id.btn_ok) {
            dismiss();
        }
    }
}
