/*
 * Shows the outcome of a draw in a dialog. create stores the award list and sets up the window,
 * onCreate inflates the layout and wires the buttons, and onShow fills the views once the dialog
 * appears. The list must be assigned before the dialog is shown, because onShow reads it to choose
 * between a grid of awards and a fallback image used when the list is null or empty.
 * applyLtrLayout gives the grid's column count, and PrizeAdapter also uses it to pick its item
 * layout.
 */
package com.cmcm.game.livestar.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.livestar.LuckyView;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;

import java.util.ArrayList;

public class DrawResultDia extends MemoryDialog implements
        DialogInterface.OnShowListener, View.OnClickListener {
    private TextView resultContent;
    private View luckIcon;
    private TextView okButton;
    private TextView detailButton;
    private ImageView noValueImage;
    private RecyclerView resultList;
    private ArrayList<LuckyView.AwardInfo> awardList;

    /**
     * The constructor is private, so every instance comes from create, which assigns awardList
     * before the dialog can be shown.
     */
    private DrawResultDia(Context context) {
        super(context, R.style.christmasResultDialog);
    }

    /**
     * Builds the dialog without showing it. requestWindowFeature must run here, before
     * setContentView in onCreate, because the platform rejects window features once content has
     * been set.
     */
    public static DrawResultDia create(Context context, ArrayList<LuckyView.AwardInfo> awardList) {
        DrawResultDia dialog = new DrawResultDia(context);
        dialog.awardList = awardList;
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.luckview_draw_result);

        // onShow runs after onCreate has looked up the views below, so it can fill them safely.
        setOnShowListener(this);

        ImageView close = (ImageView) findViewById(R.id.btn_close);
        noValueImage = (ImageView) findViewById(R.id.result_novalue_image);
        resultContent = (TextView) findViewById(R.id.result_content);
        luckIcon = findViewById(R.id.luck_icon);
        okButton = (TextView) findViewById(R.id.draw_result_ok);
        detailButton = (TextView) findViewById(R.id.draw_result_detail);
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched back on in the next line.
        detailButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        detailButton.getPaint().setAntiAlias(true);//抗锯齿
        resultList = (RecyclerView) findViewById(R.id.draw_result_list);

        close.setOnClickListener(this);
        okButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        // The detail button gets a listener but is then hidden, so only the close and OK buttons
        // can be reached.
        detailButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // All three buttons simply dismiss the dialog.
        int id = v.getId();
        switch (id) {
            case R.id.btn_close:
            case R.id.draw_result_ok:
                dismiss();
                break;
            case R.id.draw_result_detail:
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (awardList != null && awardList.size() > 0) {
            boolean allNoValue = false;
            int len = 0;
            // Counts the awards whose type is 9. For example, types 9, 9 and 4 give len 2, which
            // differs from the size 3, so the second title is used.
            for (LuckyView.AwardInfo awardInfo:awardList) {
                if (awardInfo.awardType == 9) {
                    len++;
                }
            }

            // allNoValue becomes true only when every award in the non-empty list has type 9.
            if (len != 0 && len == awardList.size()) {
                allNoValue = true;
            }
            // Visibility is set on every show rather than left to the layout's defaults.
            noValueImage.setVisibility(View.GONE);
            luckIcon.setVisibility(View.VISIBLE);
            PrizeAdapter prizeAdapter = new PrizeAdapter();
            prizeAdapter.awards = awardList;

            // The column count comes from the award count, so five awards give three columns and
            // two rows. Vertical scrolling is turned off, so the grid never scrolls inside the
            // dialog.
            GridLayoutManager gridLayout = new GridLayoutManager(getContext(), applyLtrLayout()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            resultList.setAdapter(prizeAdapter);
            resultList.setLayoutManager(gridLayout);

            // The title text depends only on whether every award had type 9.
            if (allNoValue) {
                resultContent.setText(R.string.market_lottery_none);
            } else {
                resultContent.setText(R.string.dia_pokemon_draw10_resut_title);
            }
        } else {
            // With a null or empty list, only the fallback image remains visible.
            noValueImage.setVisibility(View.VISIBLE);
            luckIcon.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            resultContent.setVisibility(View.GONE);
        }
    }

    // Number of grid columns: one per award, at most three.
    private int applyLtrLayout() {
        // Returns 0 only for a null list. onShow calls this only when the list is non-empty, so
        // the grid always gets 1 to 3 columns.
        if (awardList != null) {
            if (awardList.size() == 1) {
                return 1;
            } else if (awardList.size() == 2) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return 0;
        }
    }

    /**
     * Caches the image and text views of one award cell.
     */
    final class PrizeViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public LowMemImageView image;
        public TextView text;

        public PrizeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = (LowMemImageView) rootView.findViewById(R.id.item_img);
            text = (TextView) rootView.findViewById(R.id.item_text);
        }
    }

    /**
     * onShow assigns awards directly after constructing the adapter.
     */
    final class PrizeAdapter extends RecyclerView.Adapter {
        ArrayList<LuckyView.AwardInfo> awards;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A single award uses the first item layout. Two or more awards use the other one.
            if (applyLtrLayout() == 1) {
                View view = View.inflate(ApplicationDelegate.getContext(), R.layout.item_pet_uplevel_draw_result_1, null);
                return new PrizeViewHolder(view);
            } else {
                View view = View.inflate(ApplicationDelegate.getContext(), R.layout.item_pet_uplevel_draw_result_3, null);
                return new PrizeViewHolder(view);
            }
        }

        @Override
        public int getItemCount() {
            if (awards != null) {
                return awards.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A null holder, list or entry returns early, so that cell is left unbound.
            if (holder == null || awards == null || awards.get(position) == null) {
                return;
            }

            final LuckyView.AwardInfo info = awards.get(position);
            PrizeViewHolder viewHolder = (PrizeViewHolder)holder;
            if (info != null) {
                viewHolder.image.displayImage(info.prizeIcon, R.drawable.gift);
                // Shows the award value after an "X", so a value of 5 reads "X5".
                viewHolder.text.setText("X" + info.awardValue);
            }
        }
    }
}
