/*
 * Confirmation dialog for buying one life option. bindDialogManager shows it, which runs onCreate
 * and finds the views; setItem must come after that, because it fills the description from the
 * item. Pressing the buy view shows the spinner, sends the purchase by itemId and calls
 * onBuyFinish at once. The reply then arrives through TriviaBuyLifeDialog$1 and is handled on the
 * main thread by TriviaBuyLifeDialog$1$1.
 */
package com.cmcm.game.trivia.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.data.TriviaBuyConfigBo;
import com.cmcm.game.trivia.message.GetTriviaBuyLifeMessage;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class TriviaBuyLifeDialog extends MemoryDialog implements View.OnClickListener {
    TriviaBuyConfigBo.TriviaBuyConfigItem item;
    TriviaConfigureController.OnTriviaBuyCallback callback;
    private TextView descView;
    private int itemId;
    Context context;
    private TextView buyButton;
    private View closeView;
    ProgressBar progressBar;

    private TriviaBuyLifeDialog(Context context) {
        super(context, R.style.anchorDialog);
        this.context = context;
    }

    public static TriviaBuyLifeDialog bindDialogManager(Context context) {
        TriviaBuyLifeDialog dialog = new TriviaBuyLifeDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(1);
        dialog.show();
        return dialog;
    }

    /**
     * Needs onCreate to have run, because applyLtrLayout writes to descView; bindDialogManager
     * ensures this by showing the dialog first. item must be non-null here.
     */
    public final void setItem(TriviaConfigureController.OnTriviaBuyCallback callback, TriviaBuyConfigBo.TriviaBuyConfigItem item, int itemId) {
        this.callback = callback;
        this.item = item;
        this.itemId = itemId;
        this.applyLtrLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_trivia_buy_life);
        this.closeView = this.findViewById(R.id.trivia_dialog_close);
        this.closeView.setOnClickListener(this);
        this.descView = (TextView) this.findViewById(R.id.tv_buy_desc);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        this.buyButton = (TextView) this.findViewById(R.id.tv_buy_life);
        this.buyButton.setOnClickListener(this);
    }

    private void applyLtrLayout() {
        // For money 50 and life 3, the description string is formatted with "50" and then "3".
        String s = ApplicationDelegate.getContext().getString(R.string.trivia_cos_dialog_buy_life_desc, "" + this.item.money, "" + this.item.life);
        this.descView.setText(s);
    }

    @Override
    public void onClick(View view) {
        if (view == this.closeView) {
            this.dismiss();
        } else if (view == this.buyButton) {
            this.progressBar.setVisibility(View.VISIBLE);
            GetTriviaBuyLifeMessage message = new GetTriviaBuyLifeMessage(this.itemId, new TriviaBuyLifeDialog$1(this));
            HttpManager.getInstance();
            HttpManager.send(message);
            // onBuyFinish fires as soon as the request is sent, before any reply; the result comes
            // later through the other callback methods.
            if (this.callback != null) {
                this.callback.onBuyFinish();
            }
        }
    }
}
