/*
 * Shows the charge stages of a GuardStage as equal-width cards in a RecyclerView and lets the user
 * pick one. Card widths are set when each card is created, from the screen width and the number of
 * stages. Binding compares each stage's type with getCurrentChargeStage to choose the text colour,
 * the background and the tag visibility. A click writes the chosen stage back into the shared
 * GuardStage, rebinds every card and then notifies the listener.
 */
package com.cmcm.user.guardin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.guardin.GuardStage;

public class ChargeStageAdapter extends RecyclerView.Adapter {

    public interface OnStageSelectedListener {
        void onStageSelected(GuardStage.ChargeStage stage);
    }

    private final GuardStage guardStage;
    /**
     * Pixel margin on each side of a card. It is subtracted twice from each card's share of the
     * screen width.
     */
    private int itemMargin = DimenUtils.dpToPx(6.0F);

    public OnStageSelectedListener onStageSelectedListener;

    public ChargeStageAdapter(GuardStage guardStage) {
        this.guardStage = guardStage;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(ApplicationDelegate.getContext())
                .inflate(R.layout.item_charge_guard, parent, false);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Margins can only be set on RecyclerView.LayoutParams. With no stages, the inflated size
        // is kept, which also avoids dividing by zero.
        if (lp != null && lp instanceof RecyclerView.LayoutParams) {
            if (guardStage.chargeStages != null && !guardStage.chargeStages.isEmpty()) {
                // Share the screen width evenly between all stages
                ((RecyclerView.LayoutParams) lp).rightMargin = ((RecyclerView.LayoutParams) lp).leftMargin = itemMargin;
                // This uses integer division. For example, a 1080 px screen with 3 stages and an
                // 18 px margin gives 1080 / 3 - 36 = 324 px, so each card plus its two margins
                // takes 360 px and the three cards fill the row.
                lp.width = DimenUtils.getScreenWidth() / guardStage.chargeStages.size() - itemMargin * 2;
            }
        }
        return new ChargeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return guardStage.chargeStages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeViewHolder hd = (ChargeViewHolder) holder;
        final GuardStage.ChargeStage stage = guardStage.chargeStages.get(position);
        GuardStage.ChargeStage currentStage = guardStage.getCurrentChargeStage();
        // Stages are matched by type, not identity, so a different object with the same type still
        // counts as current.
        boolean isCurrent = currentStage != null && stage.type == currentStage.type;
        boolean isSuper = stage.type == 2;

        hd.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the selection in the shared GuardStage before notifyDataSetChanged makes
                // every card rebind, so the highlight moves to this card. The listener runs only
                // after that.
                guardStage.chargeStage = stage;
                notifyDataSetChanged();
                if (onStageSelectedListener != null) {
                    onStageSelectedListener.onStageSelected(stage);
                }
            }
        });

        // For type 2, the text colour and background are the same whether or not the stage is
        // current, and only the tag view marks it. The other types switch between a
        // white-on-selected look and a dark-on-unselected look.
        if (isCurrent) {
            if (isSuper) {
                hd.stageText.setText(getStageName(stage));
                hd.stageText.setTextColor(Color.parseColor("#FFDDAC58"));
                hd.stageText.setBackgroundResource(R.drawable.bg_guard_super_unselected);
            } else {
                hd.stageText.setText(getStageName(stage));
                hd.stageText.setTextColor(Color.parseColor("#FFFFFFFF"));
                hd.stageText.setBackgroundResource(R.drawable.bg_guard_normal_selected);
            }
            hd.tagView.setVisibility(View.VISIBLE);
        } else {
            if (isSuper) {
                hd.stageText.setText(getStageName(stage));
                hd.stageText.setTextColor(Color.parseColor("#FFDDAC58"));
                hd.stageText.setBackgroundResource(R.drawable.bg_guard_super_unselected);
            } else {
                hd.stageText.setText(getStageName(stage));
                hd.stageText.setTextColor(Color.parseColor("#FF333333"));
                hd.stageText.setBackgroundResource(R.drawable.bg_guard_unselected);
            }
            hd.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps types 1, 2 and 3 to localized names through the application context, and returns an
     * empty string for any other type. It is static, so it needs no adapter instance.
     */
    public static String getStageName(GuardStage.ChargeStage chargeStage) {
        Context context = ApplicationDelegate.getContext();
        switch (chargeStage.type) {
            case 1:
                return context.getString(R.string.guard_stage_angel);
            case 2:
                return context.getString(R.string.guard_stage_super);
            case 3:
                return context.getString(R.string.guard_stage_knight);
        }

        return "";
    }

    final static class ChargeViewHolder extends RecyclerView.ViewHolder {
        private View itemView,tagView;
        private TextView stageText;

        ChargeViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            stageText = (TextView) itemView.findViewById(R.id.txt_guard);
            tagView = itemView.findViewById(R.id.tag_guard);

        }
    }
}
