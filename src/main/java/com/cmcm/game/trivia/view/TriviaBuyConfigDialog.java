/*
 * Bottom-anchored dialog that lists ways to buy trivia lives. Creating it through
 * bindDialogManager shows it at once, and onCreate lays out the window, finds the views and sends
 * a request for the buy options. The reply comes back through TriviaBuyConfigDialog$1 and is
 * posted to the main thread as TriviaBuyConfigDialog$1$1. access$5400 then builds a ConfigAdapter
 * over the returned items and shows the user's balance. Tapping a row passes its item and position
 * to buyCallback, and tapping the close view dismisses the dialog.
 */
package com.cmcm.game.trivia.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.data.TriviaBuyConfigBo;
import com.cmcm.game.trivia.message.GetTriviaBuyConfigMessage;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

import java.util.ArrayList;

public class TriviaBuyConfigDialog extends MemoryDialog implements View.OnClickListener {
    private View closeView;
    /**
     * Receives row taps; while it is null, taps on rows do nothing.
     */
    TriviaConfigureController.OnTriviaBuyCallback buyCallback;
    ConfigAdapter adapter;
    ListView itemList;
    ProgressBar progressBar;
    /**
     * Null until the network reply arrives; access$5400 reads its items and selfMoney.
     */
    TriviaBuyConfigBo buyConfig;
    TextView coinView;
    Context context;

    private TriviaBuyConfigDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Dialog.show() runs onCreate on its first call, so the returned dialog already has its views
     * found and its request sent.
     */
    public static TriviaBuyConfigDialog bindDialogManager(Context context) {
        TriviaBuyConfigDialog dialog = new TriviaBuyConfigDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        // Window features must be requested before setContentView, which runs inside onCreate
        // during show().
        dialog.requestWindowFeature(1);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_trivia_buy_config);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Gravity 80 is bottom, and with width -1 (match parent) and height -2 (wrap content) the
        // dialog spans the screen width along the bottom edge.
        window.setGravity(80);
        window.setBackgroundDrawableResource(R.drawable.transparent_drawable);
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = -1;
        attributes.height = -2;
        window.setAttributes(attributes);
        this.itemList = (ListView) this.findViewById(R.id.lv_buy_items);
        this.closeView = this.findViewById(R.id.trivia_dialog_close);
        this.closeView.setOnClickListener(this);
        this.coinView = (TextView) this.findViewById(R.id.tv_my_coc);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        // The request goes out on each onCreate; the spinner is hidden whenever a reply arrives,
        // whatever its code.
        GetTriviaBuyConfigMessage message = new GetTriviaBuyConfigMessage(new TriviaBuyConfigDialog$1(this));
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    @Override
    public void onClick(View view) {
        // Only closeView has this listener, so every click that reaches here closes the dialog.
        this.dismiss();
    }

    // Fills the item list and the balance line once the buy options have loaded.
    static void access$5400(TriviaBuyConfigDialog dialog) {
        // A new adapter is built from the reply's items each time; if items is null the adapter
        // reports zero rows.
        dialog.adapter = dialog.new ConfigAdapter(dialog.context, dialog.buyConfig.items);
        dialog.itemList.setDivider(null);
        dialog.itemList.setAdapter(dialog.adapter);
        // The balance line is the localized label, a colon and selfMoney, so a selfMoney of 120
        // ends the text with ": 120".
        dialog.coinView.setText(ApplicationDelegate.getContext().getString(R.string.trivia_cos_dialog_buy_life_my_cos) + ": "
                + dialog.buyConfig.selfMoney);
    }

    /**
     * Holds a row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        TextView lifeView;
        TextView cosView;
    }

    final class ConfigAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<TriviaBuyConfigBo.TriviaBuyConfigItem> items;
        private LayoutInflater inflater;

        public ConfigAdapter(Context context, ArrayList<TriviaBuyConfigBo.TriviaBuyConfigItem> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            ArrayList<TriviaBuyConfigBo.TriviaBuyConfigItem> items = this.items;
            // Returning 0 for null items keeps the list from calling getView, which has no null
            // check.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public final Object getItem(int i) {
            ArrayList<TriviaBuyConfigBo.TriviaBuyConfigItem> items = this.items;
            if (items != null) {
                return items.get(i);
            }
            return null;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            final TriviaBuyConfigBo.TriviaBuyConfigItem item = this.items.get(position);
            ViewHolder holder;
            // A null convertView means a fresh row that must be inflated and tagged; otherwise the
            // recycled row's holder is reused.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.dialog_trivia_config_buy_item, parent, false);
                holder = new ViewHolder();
                holder.lifeView = (TextView) convertView.findViewById(R.id.tv_trivia_life);
                holder.cosView = (TextView) convertView.findViewById(R.id.tv_coc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For an item with life 3 and money 50, the row shows the chance text formatted with
            // "3" and the price "COS 50".
            String lifeText = ApplicationDelegate.getContext().getString(R.string.trivia_cos_dialog_buy_life_chance, "" + item.life);
            holder.lifeView.setText(lifeText);
            holder.cosView.setText("COS " + item.money);
            // The listener is replaced on each bind, so a recycled row reports its current item
            // and position, not the ones it showed first.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TriviaBuyConfigDialog.this.buyCallback != null) {
                        TriviaBuyConfigDialog.this.buyCallback.onItemSelected(item, position);
                    }
                }
            });
            return convertView;
        }

        @Override
        public final long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }
    }
}
