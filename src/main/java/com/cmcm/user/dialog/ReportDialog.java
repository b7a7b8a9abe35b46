/*
 * Shows a full-width bottom dialog of report reasons and hands the chosen reason to an
 * AsyncActionCallback. In onCreate, the report kind picks one of the static string-resource
 * arrays, and addItems turns each entry into a clickable row followed by a divider. A row click
 * logs a click code from getClickCode, passes the row's localized text to the callback and
 * dismisses. The "other" view dismisses this dialog and opens a ReportInputDialog with the same
 * callback, so typed text reaches the same consumer. containsKingdomText checks a string against
 * some of the same resources without needing an instance.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

/**
 * Bottom dialog listing the report reasons.
 */
public class ReportDialog extends MemoryDialog {

    /**
     * Receives every reason row and every divider row built by addItems; it is looked up in
     * onCreate, so addItems must not run before that.
     */
    private LinearLayout contentLayout;
    private View cancelView;
    /**
     * Hidden for REASON_FIREARMS, so that kind offers no free-text entry.
     */
    private View otherView;

    Context context;
    /**
     * Selects the reason list in onCreate and is logged as "kid" on every click event.
     */
    int kind;

    /**
     * Read only for REASON_SEX, where it picks primaryItems over secondaryItems.
     */
    private boolean isAlternate;
    AsyncActionCallback callback;
    /**
     * Created on the first "other" click and kept afterwards.
     */
    ReportInputDialog inputDialog;

    /**
     * Used only when kind is REASON_SEX and isAlternate is true.
     */
    private static final int[] primaryItems = new int[] {
            R.string.report_dialog_item_23,
            R.string.report_dialog_item_2,
            R.string.report_dialog_item_24,
            R.string.report_dialog_item_4,
            R.string.report_dialog_item_5,
            R.string.report_dialog_item_6,
            R.string.report_dialog_item_7,
            R.string.report_dialog_item_8,
    };

    /**
     * Used for REASON_SEX without isAlternate and for any kind that matches no branch in onCreate.
     */
    private static final int[] secondaryItems = new int[] {
        R.string.report_dialog_item_1,
        R.string.report_dialog_item_10,
        R.string.report_dialog_item_11,
        R.string.report_dialog_item_12,
        R.string.report_dialog_item_13,
        R.string.report_dialog_item_14,
        R.string.report_dialog_item_4
    };

    private static final int[] thirdItems = new int[] {
        R.string.report_dialog_item_14,
        R.string.report_dialog_item_15,
        R.string.report_dialog_item_16
    };

    /**
     * The list for REASON_OTHERS; its first three entries are also what containsKingdomText
     * compares against.
     */
    private static final int[] reasonItems = new int[] {
        R.string.report_dialog_item_17,
        R.string.report_dialog_item_18,
        R.string.report_dialog_item_19,
        R.string.report_dialog_item_20
    };

    private static final int[] kingdomReasonItems = new int[] {
            R.string.report_dialog_item_17_kingdom,
            R.string.report_dialog_item_18_kingdom,
            R.string.report_dialog_item_19_kingdom,
            R.string.report_dialog_item_20_kingdom
    };

    /**
     * The first three entries of reasonItems, used for REASON_CHILD_BULLYING;
     * shortKingdomReasonItems below relates to kingdomReasonItems in the same way.
     */
    private static final int[] shortReasonItems = new int[] {
            R.string.report_dialog_item_17,
            R.string.report_dialog_item_18,
            R.string.report_dialog_item_19
    };

    private static final int[] shortKingdomReasonItems = new int[] {
            R.string.report_dialog_item_17_kingdom,
            R.string.report_dialog_item_18_kingdom,
            R.string.report_dialog_item_19_kingdom
    };

    private static final int[] miscItems = new int[] {
        R.string.report_dialog_item_1,
        R.string.report_dialog_item_2,
        R.string.report_dialog_item_3,
        R.string.report_dialog_item_4,
        R.string.report_dialog_item_6,
        R.string.report_dialog_item_7,
        R.string.report_dialog_item_8
    };

    /**
     * A single row shown for REASON_FIREARMS.
     */
    private static final int[] otherItems = new int[] {
        R.string.report_dialog_item_21
    };

    /**
     * Private so instances come from newInstance; nothing is inflated until onCreate runs on show.
     */
    private ReportDialog(@NonNull Context context, int kind, boolean isAlternate, AsyncActionCallback callback) {
        super(context, R.style.ContactDialog);
        this.context = context;
        this.kind = kind;
        this.isAlternate = isAlternate;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires a window feature to be requested before content is set, so this must
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report);

        contentLayout = (LinearLayout)findViewById(R.id.content_layout);

        cancelView = findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                BaseTracer baseTracer = new BaseTracerImpl("kewl_report_cl");
                baseTracer.put("kid", kind);
                baseTracer.put("Click", 0);
                baseTracer.report();
                // Cancel reports (kind, 2, 1) through InfocUtil, alongside the (kind, 1, 0) report
                // sent when the dialog is created.
                InfocUtil.report(kind, 2, 1);
            }
        });

        otherView = findViewById(R.id.other_tv);
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes first, and the input dialog then takes over with the same
                // callback.
                dismiss();

                // The input dialog is built and shown only while the field is still null.
                if (inputDialog == null) {
                    inputDialog = new ReportInputDialog(context, callback);
                    inputDialog.show();
                }
                BaseTracer baseTracer = new BaseTracerImpl("kewl_report_cl");
                baseTracer.put("kid", kind);
                baseTracer.put("Click", 13);
                baseTracer.report();
            }
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Stretches the window to full width, wraps it to its content height and pins it to the
        // bottom edge.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        // Kind decides the rows; for example, REASON_SEX with isAlternate false shows
        // secondaryItems, which has seven rows, and an unknown kind falls through to the same
        // list.
        if (kind == DialogSdkUtil.REASON_SEX) {
            addItems(isAlternate ? primaryItems : secondaryItems);
        } else if (kind == DialogSdkUtil.REASON_LANGUAGE) {
            addItems(thirdItems);
        } else if (kind == DialogSdkUtil.REASON_OTHERS) {
            addItems(reasonItems);
        } else if (kind == DialogSdkUtil.REASON_SEVERE_VIOLENCE) {
            addItems(kingdomReasonItems);
        } else if (kind == DialogSdkUtil.REASON_FIREARMS) {
            addItems(otherItems);
            if (otherView != null) {
                otherView.setVisibility(View.GONE);
            }
        } else if (kind == DialogSdkUtil.REASON_SUICIDE) {
            addItems(miscItems);
        } else if (kind == DialogSdkUtil.REASON_CHILD_BULLYING) {
            addItems(shortReasonItems);
        } else if (kind == DialogSdkUtil.REASON_INFRINGEMENT) {
            addItems(shortKingdomReasonItems);
        } else {
            addItems(secondaryItems);
        }

        // Logged once per creation, after the rows have been added.
        InfocUtil.report(kind, 1, 0);
    }

    /**
     * A null array adds nothing. Otherwise each resource becomes a 48dp centered row followed by a
     * divider; three resources yield six children in contentLayout.
     */
    private void addItems(int[] itemArr) {
        if (itemArr == null) {
            return;
        }

        // One LayoutParams instance is shared by every row built in this call.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(48.0F));
        for (int i = 0; i < itemArr.length; ++i) {
            final TextView itemView = new TextView(context);
            itemView.setLayoutParams(lp);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(itemArr[i]);
            itemView.setTextColor(Color.parseColor("#FF333333"));
            itemView.setTextSize(16);
            itemView.setBackgroundResource(R.drawable.bg_login_signup);
            // The click code is computed once when the row is built and captured by the listener;
            // for example, item_14 gives 19.
            final int iClickCode = getClickCode(itemArr[i]);
            itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseTracer baseTracer = new BaseTracerImpl("kewl_report_cl");
                            baseTracer.put("kid", kind);
                            baseTracer.put("Click", iClickCode);
                            baseTracer.report();
                            if (callback != null) {
                                // The callback receives result code 1 and the displayed localized
                                // text, not the resource id.
                                callback.onResult(1, itemView.getText().toString());
                            }
                            dismiss();
                        }
                    }
            );

            contentLayout.addView(itemView);

            // The divider is added after every row, including the last.
            applyLtrLayout();
        }
    }

    /**
     * Adds a 1dp divider line below the last item.
     */
    private void applyLtrLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(1.0F));
        TextView line = new TextView(context);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.parseColor("#E0E0E0"));
        contentLayout.addView(line);
    }

    public static ReportDialog newInstance(Context context, int kind, boolean isAlternate, AsyncActionCallback callback) {
        return new ReportDialog(context, kind, isAlternate, callback);
    }

    /**
     * Maps a reason resource to the code logged as "Click". Any resource not listed here, such as
     * item_17 to item_21, the item_24 entry or the kingdom variants, returns 0.
     */
    private static int getClickCode(@StringRes int resId) {

        int clickCode = 0;

        if (resId == R.string.report_dialog_item_1) {
            clickCode = 2;
        } else if (resId == R.string.report_dialog_item_2) {
            clickCode = 4;
        } else if (resId == R.string.report_dialog_item_3) {
            clickCode = 9;
        } else if (resId == R.string.report_dialog_item_4) {
            clickCode = 6;
        } else if (resId == R.string.report_dialog_item_5) {
            clickCode = 10;
        } else if (resId == R.string.report_dialog_item_6) {
            clickCode = 8;
        } else if (resId == R.string.report_dialog_item_7) {
            clickCode = 11;
        } else if (resId == R.string.report_dialog_item_8) {
            clickCode = 12;
        } else if (resId == R.string.report_dialog_item_9) {
            clickCode = 13;
        } else if (resId == R.string.report_dialog_item_10) {
            clickCode = 14;
        } else if (resId == R.string.report_dialog_item_11) {
            clickCode = 15;
        } else if (resId == R.string.report_dialog_item_12) {
            clickCode = 16;
        } else if (resId == R.string.report_dialog_item_13) {
            clickCode = 17;
        } else if (resId == R.string.report_dialog_item_14) {
            clickCode = 19;
        } else if (resId == R.string.report_dialog_item_15) {
            clickCode = 20;
        } else if (resId == R.string.report_dialog_item_16) {
            clickCode = 21;
        }

        return clickCode;
    }

    /**
     * Returns true when text equals the localized string of reasonItems[0..2] or of any
     * shortKingdomReasonItems entry. Text must not be null because equals is called on it.
     */
    public static boolean containsKingdomText(String text) {
        // The bound length - 1 stops before the last entry, so item_20 is not compared.
        for (int i = 0; i < reasonItems.length - 1; ++i) {
            if (text.equals(ApplicationDelegate.getContext().getResources().getString(reasonItems[i]))) {
                return true;
            }
        }

        for (int i = 0; i < shortKingdomReasonItems.length; ++i) {
            if (text.equals(ApplicationDelegate.getContext().getResources().getString(shortKingdomReasonItems[i]))) {
                return true;
            }
        }

        return false;
    }
}
