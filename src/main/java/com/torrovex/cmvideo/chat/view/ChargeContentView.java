/*
 * Fills a purchase-item row from a Commodity: the coin count, the "+bonus" label and the
 * description. The texts switch to a highlight colour when remark is "1".
 */
package com.torrovex.cmvideo.chat.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrovex.money.util.Commodity;

public class ChargeContentView extends RelativeLayout {

    private TextView coinCountView;
    private TextView bonusView;
    private TextView descView;

    public void setupView(Commodity comm) {
        if (comm == null) {
            return;
        }
        // Only a remark of exactly "1" changes the colours: all three texts get a fixed colour,
        // with a more transparent variant while pressed. Any other remark leaves the existing
        // colours.
        if (!TextUtils.isEmpty(comm.remark) && "1".equals(comm.remark)) {
            ColorStateList colorList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            Color.parseColor("#99FF42FF"),
                            Color.parseColor("#FF42FF")
                    }
            );

            bonusView.setTextColor(colorList);
            descView.setTextColor(colorList);
            coinCountView.setTextColor(colorList);
        }
        int containFreeNum = 0;
        int num = 0;

        if (TextUtils.isEmpty(comm.containFree)) {
            bonusView.setVisibility(View.GONE);
        } else {
            // An unparseable containFree leaves containFreeNum at 0, which hides the bonus label
            // just as "0" would.
            try {
                containFreeNum = Integer.parseInt(comm.containFree);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (containFreeNum == 0) {
                bonusView.setVisibility(View.GONE);
            } else {
                bonusView.setText("+" + comm.containFree);
            }
        }
        try {
            num = Integer.parseInt(comm.gold);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The shown count leaves out the bonus when gold is larger: gold "120" with containFree
        // "20" shows 100 and "+20". Gold "10" with containFree "20" shows 10 unchanged.
        // Unparseable gold shows 0.
        if (num > containFreeNum) {
            num = num - containFreeNum;
        }

        coinCountView.setText(String.valueOf(num));

        descView.setText(comm.moneyDesc);
    }

    protected ChargeContentView() {
        super(null);
    }
}
