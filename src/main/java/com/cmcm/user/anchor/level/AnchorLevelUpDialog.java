/*
 * Full-width level-up dialog: bindDialogManager builds and shows it, onCreate inflates the layout
 * and gathers the six privilege views into privItems in order, and onClick closes it. The close
 * and OK buttons share onClick. Only OK, for an anchor account at level 2 with okClickListener
 * set, forwards the tap to that listener and posts a statistic before the dialog is dismissed. A
 * handler can dismiss the dialog on message 1, and onStop drops its pending messages.
 */
package com.cmcm.user.anchor.level;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.imageloader.AsyncCircleImageView;
import com.cm.util.PostALGDataUtil;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;

import java.util.ArrayList;

public class AnchorLevelUpDialog extends MemoryDialog implements View.OnClickListener {
    TextView levelText;
    ServerImageView levelBorder;
    AsyncCircleImageView headIcon;
    ServerImageView headBg;
    TextView levelUpDesc;
    TextView okButton;
    View.OnClickListener okClickListener;
    View privContainer;
    private LowMemImageView closeButton;
    private Context ownerContext;
    boolean isAnchor;
    AnchorLevelUpData levelUpData;
    private View priItem1Container;
    View priItem2Container;
    private AnchorLevelPrivView privItem1;
    private AnchorLevelPrivView privItem2;
    private AnchorLevelPrivView privItem3;
    private AnchorLevelPrivView privItem4;
    private AnchorLevelPrivView privItem5;
    private AnchorLevelPrivView privItem6;
    ArrayList<AnchorLevelPrivView> privItems = new ArrayList<>();

    /**
     * Clearing every pending message means a queued dismiss cannot fire after the dialog has
     * stopped.
     */
    @Override
    protected void onStop(){
        super.onStop();
        dismissHandler.removeCallbacksAndMessages(null);

    }
    /**
     * Created without a Looper, so it uses the looper of the thread that builds the dialog.
     */
    Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AnchorLevelUpDialog.this.dismiss();
            }
        }
    };

    /**
     * requestWindowFeature must come before show, because show runs onCreate, which sets the
     * content view; feature 1 is the no-title feature.
     */
    public static AnchorLevelUpDialog bindDialogManager(Context ownerContext) {
        AnchorLevelUpDialog dialog = new AnchorLevelUpDialog(ownerContext);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(1);
        dialog.show();
        return dialog;
    }

    private AnchorLevelUpDialog(Context context) {
        super(context, R.style.christmasRewardDialog);
        this.ownerContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_anchor_level_up);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DimenUtils.getScreenWidth();
        // -1 is MATCH_PARENT, so the window fills the screen height, while its width is the screen
        // width from DimenUtils.
        layoutParams.height = -1;
        window.setAttributes(layoutParams);
        // Read once at creation; a later account change does not update it.
        this.isAnchor = AccountManager.getInstance().getCurrentAccount().isAnchor();
        this.closeButton = (LowMemImageView) findViewById(R.id.iv_close);
        this.closeButton.setOnClickListener(this);
        this.headBg = (ServerImageView) findViewById(R.id.fl_head_bg);
        this.headIcon = (AsyncCircleImageView) findViewById(R.id.head_icon);
        this.levelBorder = (ServerImageView) findViewById(R.id.iv_level_border);
        this.levelText = (TextView) findViewById(R.id.tv_level);
        this.levelUpDesc = (TextView) findViewById(R.id.tv_level_up_desc);
        this.privContainer = findViewById(R.id.ll_level_pri);
        this.priItem1Container = findViewById(R.id.ll_level_pri_item1);
        this.priItem2Container = findViewById(R.id.ll_level_pri_item2);
        this.privItem1 = (AnchorLevelPrivView) findViewById(R.id.pri_item1);
        this.privItem2 = (AnchorLevelPrivView) findViewById(R.id.pri_item2);
        this.privItem3 = (AnchorLevelPrivView) findViewById(R.id.pri_item3);
        this.privItem4 = (AnchorLevelPrivView) findViewById(R.id.pri_item4);
        this.privItem5 = (AnchorLevelPrivView) findViewById(R.id.pri_item5);
        this.privItem6 = (AnchorLevelPrivView) findViewById(R.id.pri_item6);
        // privItems keeps the order pri_item1 to pri_item6, so index i holds item i+1.
        this.privItems.add(this.privItem1);
        this.privItems.add(this.privItem2);
        this.privItems.add(this.privItem3);
        this.privItems.add(this.privItem4);
        this.privItems.add(this.privItem5);
        this.privItems.add(this.privItem6);
        this.okButton = (TextView) findViewById(R.id.tv_ok);
        this.okButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        // okClickListener and levelUpData are package fields set from outside; if either is null,
        // the tap only closes the dialog.
        if (this.isAnchor && this.okClickListener != null && v == this.okButton && this.levelUpData != null && this.levelUpData.level == 2) {
            this.okClickListener.onClick(v);
            PostALGDataUtil.postFunctionActive(1623);
        }
        // Every click, on either button, ends in dismiss.
        dismiss();
    }
}
