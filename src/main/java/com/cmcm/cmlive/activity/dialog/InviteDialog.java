/*
 * A fixed-width invite dialog with detail, share and close buttons, built only through
 * bindDialogManager. onCreate inflates the layout, then posts a 100 ms delayed check that measures
 * three views to choose between two free-coins labels. show stores a per-user flag saying the
 * dialog was shown. Every click reports its button type to clickListener, when one is set, and
 * then dismisses.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.view.LinefeedsStrokeTextView;
import com.torrovex.cmvideo.chat.view.StrokeTextView;

public class InviteDialog extends MemoryDialog implements View.OnClickListener {
    /**
     * TYPE_DETAIL and TYPE_SHARE are the values that onClick passes to OnClickBtnListener.
     */
    public static int TYPE_DETAIL = 1;
    public static int TYPE_SHARE = 2;
    private static final int RESUME_DELAY = 100;

    /**
     * Package-visible so the manager can set it and clear it. When it is null, clicks only
     * dismiss.
     */
    OnClickBtnListener clickListener;
    RelativeLayout rootView;
    StrokeTextView getTextView;
    LinefeedsStrokeTextView freeCoins1Text;
    LinefeedsStrokeTextView freeCoins2Text;

    int rootWidth;
    int textWidth;
    int freeCoins1Width;

    private Handler handler;

    public interface OnClickBtnListener {
        void onButtonClick(int type);
    }

    private InviteDialog(Context context) {
        this(context, R.style.christmasResultDialog);
    }

    private InviteDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The delayed width check in onCreate is posted to this handler.
        handler = HandlerUtils.getHandler(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.dialog_invite);

        findViewById(R.id.btn_detail).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);

        final Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The width comes from a dimension resource, and the height wraps the content.
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.invite_dialog_width);
        wlp.width = width;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);


        rootView = findViewById(R.id.root_view);
        getTextView = findViewById(R.id.get_text);
        freeCoins1Text = findViewById(R.id.free_coins1);
        freeCoins2Text = findViewById(R.id.free_coins2);


        /*
        * 计算是否需要换行显示金币
        */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay gives the views a chance to be laid out first. Before layout getWidth
                // returns 0, and the check would always pick the single-line label.
                rootWidth = rootView.getWidth();
                textWidth = getTextView.getWidth();
                freeCoins1Width = freeCoins1Text.getWidth();

                // If the text plus the first coin label is wider than the root minus 37 dp, the
                // label moves to its wrapped form. For example, with a 300 px root and 37 dp equal
                // to 111 px, the limit is 189; a 120 px text plus an 80 px label gives 200, so the
                // second label is shown.
                if (textWidth + freeCoins1Width > rootWidth - DimenUtils.dp2px(37f)) {
                    freeCoins1Text.setVisibility(View.GONE);
                    freeCoins2Text.setVisibility(View.VISIBLE);
                } else {
                    freeCoins1Text.setVisibility(View.VISIBLE);
                    freeCoins2Text.setVisibility(View.GONE);
                }
            }
        }, RESUME_DELAY);
    }

    /**
     * This is the only way to create the dialog, and it returns one with no click listener.
     */
    public static InviteDialog bindDialogManager(Context context) {
        InviteDialog gdd = new InviteDialog(context);
        return gdd;
    }

    @Override
    public void show() {
        super.show();
        // The key joins the user id with "show_invite_dialog", so the flag is stored per user and
        // rewritten on every show.
        ServiceConfigManager.getInstance(getContext()).saveBoolean(AccountManager.getInstance().getUserId() + "" +
                "show_invite_dialog", true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_detail) {
            if (clickListener != null) {
                clickListener.onButtonClick(TYPE_DETAIL);
            }
        } else if (id == R.id.btn_share) {
            if (clickListener != null) {
                clickListener.onButtonClick(TYPE_SHARE);
            }
        } else if (id == R.id.close_btn) {
        }
        // Every click dismisses, including close, which reports nothing to the listener.
        dismiss();
    }


}
