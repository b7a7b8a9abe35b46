/*
 * Shows the first-recharge offer in a centred dialog, using one of two header and title variants
 * picked at random in create(). onCreate inflates the layout, keeps the views, starts in the
 * loading state and reports with a last argument of 1. The offer arrives through setRechargeInfo,
 * and applyLtrLayout fills the tips, gift rows and highlighted amount once both the data and the
 * views exist, so the two calls can come in either order. The left button switches between the
 * gift and rule panels, and the close button dismisses. The receive button reports with 2, calls
 * the public clickListener and dismisses.
 */
package com.cmcm.homepage.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.homepage.bo.FirstRechargeBo;
import com.cmcm.homepage.bo.FirstRechargeGiftBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeReport;

public class FirstRechargeDialog extends MemoryDialog implements View.OnClickListener {

    /**
     * The two panel states held in currentState, switched by the left button in onClick.
     */
    private static int STATE_GIFTS = 1;
    private static int STATE_RULE = 2;
    private int currentState = STATE_GIFTS;
    /**
     * Index into both headerImages and titleIds, so both arrays must hold at least two entries.
     */
    private int variant = 0;
    private String[] headerImages = new String[] {
            "icon_first_charge_header1.png",
            "icon_first_charge_header2.png",
    };
    private int[] titleIds = new int[] {
            R.string.guide_dialog_first_charge_1,
            R.string.guide_dialog_first_charge_2
    };

    private Context context;
    private ImageView closeButton;
    private ImageView leftButton;
    private ServerImageView headerImage;
    private View receiveButton;
    private TextView contentText;
    private LinearLayout giftsContainer;
    private View ruleLayout;
    private View giftLayout;
    private View giftLoading;
    private TextView tip1Text;
    private TextView tip2Text;
    private TextView tip3Text;
    private TextView titleText;
    private FirstRechargeBo rechargeInfo;

    public View.OnClickListener clickListener;
    private boolean loading = false;
    private boolean created = false;

    private int rechargeType;
    private String reportSource;
    private String reportExtra;

    public static FirstRechargeDialog create(Context context, int rechargeType, String reportSource, String reportExtra) {
        FirstRechargeDialog dialog = new FirstRechargeDialog(context);
        // Math.random() is in [0,1), so doubling and truncating gives 0 or 1; for example 0.73
        // gives 1.46, which becomes 1. The % 2 leaves that value unchanged.
        dialog.variant = ((int) (0x2 * Math.random())) % 2;
        dialog.rechargeType = rechargeType;
        dialog.reportSource = reportSource;
        dialog.reportExtra = reportExtra;
        dialog.setCanceledOnTouchOutside(true);
        // Android requires window features to be requested before the content view is set, which
        // happens in onCreate.
        dialog.requestWindowFeature(1);
        return dialog;
    }

    /**
     * Private, so instances come only from create, which fills variant and the report fields.
     */
    private FirstRechargeDialog(Context context) {
        super(context, R.style.TransparentBgDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.first_recharge_dialog);

        Window window = getWindow();

        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.CENTER;
        // The width is fixed at 303dp converted to pixels, and the height follows the content.
        p.width = DimenUtils.dpToPx(303.0f);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        window.setAttributes((WindowManager.LayoutParams) p);

        leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.tv_content);
        giftsContainer = (LinearLayout) findViewById(R.id.gifts_container);
        receiveButton = (TextView) findViewById(R.id.tv_receive);
        receiveButton.setOnClickListener((View.OnClickListener) this);
        ruleLayout = findViewById(R.id.layout_rule);
        giftLoading = findViewById(R.id.gift_loading);
        giftLayout = findViewById(R.id.layout_gift);
        tip1Text = (TextView) findViewById(R.id.first_recharge_tip1);
        tip2Text = (TextView) findViewById(R.id.first_recharge_tip2);
        tip3Text = (TextView) findViewById(R.id.first_recharge_tip3);
        headerImage = (ServerImageView) findViewById(R.id.img_header_gift);
        headerImage.loadImageTag(headerImages[variant]);
        titleText = (TextView) findViewById(R.id.tv_title);

        // Hides the close, left, gift and receive views and shows the spinner until a caller
        // passes false to setLoading.
        setLoading(true);

        // Set before applyLtrLayout so that data passed in before the dialog was shown is applied
        // now.
        created = true;

        applyLtrLayout();

        FirstRechargeReport.reportFirstCharge(reportSource, reportExtra, rechargeType, 1);
    }

    /**
     * Must run only after onCreate, because the views it touches are assigned there. Loading uses
     * INVISIBLE so the hidden controls keep their space, while the spinner is GONE when not
     * loading.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        closeButton.setVisibility(this.loading ? View.INVISIBLE : View.VISIBLE);
        leftButton.setVisibility(this.loading ? View.INVISIBLE : View.VISIBLE);
        giftLayout.setVisibility(this.loading ? View.INVISIBLE : View.VISIBLE);
        receiveButton.setVisibility(!this.loading ? View.VISIBLE : View.INVISIBLE);
        giftLoading.setVisibility(!this.loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Safe to call before or after onCreate, because applyLtrLayout waits until both the data and
     * the views are present.
     */
    public final void setRechargeInfo(FirstRechargeBo rechargeInfo) {
        this.rechargeInfo = rechargeInfo;
        applyLtrLayout();
    }

    private void applyLtrLayout() {
        // Returns early until both the data and the views exist; the later of the two calls does
        // the work.
        if (rechargeInfo == null || !created) return;

        tip1Text.setText(rechargeInfo.tip1);
        tip2Text.setText(rechargeInfo.tip2);
        tip3Text.setText(rechargeInfo.tip3);

        // Clears old rows so that calling setRechargeInfo again does not duplicate the gifts.
        giftsContainer.removeAllViews();

        if (rechargeInfo.gifts != null && !rechargeInfo.gifts.isEmpty()) {
            for (FirstRechargeGiftBo gift : rechargeInfo.gifts) {
                // Inflated without attaching, so the container's layout params apply and the row
                // is added once, below.
                View giftView = LayoutInflater.from(context).inflate(R.layout.first_recharge_gift_layout, giftsContainer, false);
                FrescoImageWarpper giftImage = (FrescoImageWarpper) giftView.findViewById(R.id.gift_img);
                TextView giftDesc = (TextView) giftView.findViewById(R.id.gift_desc);

                giftImage.displayImage(gift.imageUrl, R.drawable.default_round_img, null);

                // A count of -1 means no count. For example, count -1 with durationSeconds 172800
                // shows two days. If both are -1, the text is left as the layout set it.
                if (gift.count != -1) {
                    giftDesc.setText("x " + gift.count);
                } else if (gift.durationSeconds != -1) {
                    giftDesc.setText(formatDays(gift.durationSeconds));
                }


                giftsContainer.addView(giftView);
            }
        }
        titleText.setText(titleIds[variant]);

        // amount must be non-null, because its length and position are used to place the colour
        // span.
        String contentString = ApplicationDelegate.getContext().getString(R.string.first_recharge_dialog_content, rechargeInfo.amount);
        SpannableString contentSpannableString = new SpannableString(contentString);
        // The first occurrence of amount in the formatted string is coloured. If the template text
        // contains the same characters earlier, that earlier match is the one coloured.
        int rawAmountIndex = contentString.indexOf(rechargeInfo.amount);
        contentSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9D1DFF")), rawAmountIndex, rawAmountIndex + rechargeInfo.amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(contentSpannableString);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.left_btn:
                // The header is GONE so its space collapses, while the gift layout is INVISIBLE
                // and keeps its size. The icon swaps between return and question mark.
                if (currentState == STATE_GIFTS) {
                    giftLayout.setVisibility(View.INVISIBLE);
                    headerImage.setVisibility(View.GONE);

                    ruleLayout.setVisibility(View.VISIBLE);
                    leftButton.setImageResource(R.drawable.icon_return_dark);
                    currentState = STATE_RULE;
                } else {
                    giftLayout.setVisibility(View.VISIBLE);
                    headerImage.setVisibility(View.VISIBLE);

                    ruleLayout.setVisibility(View.INVISIBLE);
                    leftButton.setImageResource(R.drawable.icon_question_mark_dark);
                    currentState = STATE_GIFTS;
                }
                break;
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.tv_receive:
                // Reports with 2 before the listener runs and the dialog closes.
                FirstRechargeReport.reportFirstCharge(reportSource, reportExtra, rechargeType, 2);
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    private String formatDays(long seconds) {
        // Integer division truncates to whole days, for example 200000 seconds gives 2. Anything
        // under one day, such as 3600 seconds giving 0, is shown as 1 day.
        int days = (int) (seconds / 60 / 60 / 24);

        if (days <= 0) {
            return context.getResources().getString(R.string.first_recharge_day, 1);
        }

        return context.getResources().getString(R.string.first_recharge_day, days);
    }
}
