/*
 * Lists the privileges of the selected guard stage, each row showing an icon and a short text, and
 * opens a dialog with the longer text when a row is tapped. Resource ids sit in parallel arrays
 * that are assembled into two fixed lists of PrivilegeItem. A SparseArray maps stage types 1 and 3
 * to the five-item list and type 2 to the six-item list. setSelectedStage picks the list that
 * getItemCount and onBindViewHolder read, and any unmapped type falls back to the type 1 list.
 */
package com.cmcm.user.guardin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.BaseChangeableDialog;
import com.cmcm.user.dialog.NormalChangeableDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeAdapter extends RecyclerView.Adapter {
    final static class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView descView;

        PrivilegeViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            descView = (TextView) itemView.findViewById(R.id.txt_desc);
        }
    }

    /**
     * Holds three resource ids for one row. The constructor stores its second argument in titleRes
     * and its third in descRes, so callers pass the row text second and the dialog text third, as
     * the lists below do.
     */
    final static class PrivilegeItem {

        int iconRes;
        int titleRes;
        int descRes;

        public PrivilegeItem(int iconRes, int descRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = descRes;
            this.descRes = titleRes;
        }
    }

    /**
     * The six arrays are parallel: index i in each one refers to the same privilege, so their
     * order and length must stay in step.
     */
    private final static int[] privilegeNames = new int[]{
            R.string.exclusive_icon, R.string.entrance_animation, R.string.special_comment_color,
            R.string.exclusive_gift_guard,
            R.string.guard_normal_effect, R.string.guard_stealth
    };

    private final static int[] privilegeTitles = new int[]{
            R.string.guard_privilege_title1, R.string.guard_privilege_title2, R.string.guard_privilege_title3, R.string.guard_privilege_title4,
            R.string.guard_super_effect, R.string.guard_stealth
    };

    private final static int[] privilegeMessages = new int[]{
            R.string.guard_privilege_msg1, R.string.guard_privilege_msg2, R.string.guard_privilege_msg3, R.string.guard_privilege_msg4,
            R.string.guard_super_effect_msg, R.string.guard_stealth_msg
    };

    private final static int[] privilegeDescriptions = new int[]{
            R.string.exclusive_icon_desc, R.string.entrance_animation_desc, R.string.special_comment_color_desc,
            R.string.exclusive_gift_guard_desc,
            R.string.guard_normal_effect_msg, R.string.guard_stealth_msg
    };

    private final static int[] extremeIcons = new int[]{
            R.drawable.extreme_identification,
            R.drawable.extreme_entrance_effect,
            R.drawable.extreme_chat_bubble,
            R.drawable.extreme_gift,
            R.drawable.guard_super_avatar,
            R.drawable.ic_stealth
    };

    private final static int[] guardIcons = new int[]{
            R.drawable.guard_identification,
            R.drawable.guard_entrance_effect,
            R.drawable.guard_chat_bubble,
            R.drawable.guard_gift,
            R.drawable.guard_nomal_avatar,
            R.drawable.ic_stealth_disable
    };

    /**
     * Built from the first five entries only, so the sixth entry of the guard arrays never appears
     * for stages 1 and 3.
     */
    private List<PrivilegeItem> guardPrivileges = new ArrayList<PrivilegeItem>() {{
        add(new PrivilegeItem(guardIcons[0], privilegeNames[0], privilegeDescriptions[0]));
        add(new PrivilegeItem(guardIcons[1], privilegeNames[1], privilegeDescriptions[1]));
        add(new PrivilegeItem(guardIcons[2], privilegeNames[2], privilegeDescriptions[2]));
        add(new PrivilegeItem(guardIcons[3], privilegeNames[3], privilegeDescriptions[3]));
        add(new PrivilegeItem(guardIcons[4], privilegeNames[4], privilegeDescriptions[4]));
    }};

    /**
     * Uses all six entries of the extreme arrays, and is shown for stage 2.
     */
    private List<PrivilegeItem> extremePrivileges = new ArrayList<PrivilegeItem>() {{
        add(new PrivilegeItem(extremeIcons[0], privilegeTitles[0], privilegeMessages[0]));
        add(new PrivilegeItem(extremeIcons[1], privilegeTitles[1], privilegeMessages[1]));
        add(new PrivilegeItem(extremeIcons[2], privilegeTitles[2], privilegeMessages[2]));
        add(new PrivilegeItem(extremeIcons[3], privilegeTitles[3], privilegeMessages[3]));
        add(new PrivilegeItem(extremeIcons[4], privilegeTitles[4], privilegeMessages[4]));
        add(new PrivilegeItem(extremeIcons[5], privilegeTitles[5], privilegeMessages[5]));
    }};

    /**
     * Stages 1 and 3 map to the same list instance.
     */
    private final SparseArray<List<PrivilegeItem>> privilegesByStage;

    Context context;

    public PrivilegeAdapter(Context context) {
        this.context = context;
        privilegesByStage = new SparseArray<>();
        privilegesByStage.put(1, guardPrivileges);
        privilegesByStage.put(3, guardPrivileges);
        privilegesByStage.put(2, extremePrivileges);
    }

    /**
     * Returns the list registered for the stage, or the stage 1 list when there is none. For
     * example, the default selectedStage of 0 yields the five guard items.
     */
    private List<PrivilegeItem> getPrivileges(int stage) {
        List<PrivilegeItem> privileges = privilegesByStage.get(stage);
        if (privileges == null) {
            privileges = privilegesByStage.get(1);
        }

        return privileges;
    }

    /**
     * Starts at 0, which matches no key, so the guard list shows until setSelectedStage is called.
     */
    private int selectedStage;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the application context, while the dialog below uses the context passed
        // to the constructor.
        View itemView = LayoutInflater.from(ApplicationDelegate.getContext())
                .inflate(R.layout.item_privileage, parent, false);
        return new PrivilegeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return getPrivileges(selectedStage).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrivilegeViewHolder hd = (PrivilegeViewHolder) holder;
        final PrivilegeItem item = getPrivileges(selectedStage).get(position);
        int iconRes = item.iconRes;
        int titleRes = item.titleRes;
        hd.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseChangeableDialog.DialogViewBean bean = new BaseChangeableDialog.DialogViewBean();
                bean.imageRes = item.iconRes;
                bean.subtitleRes = item.titleRes;
                bean.contentRes = item.descRes;
                bean.setOkButton(R.string.ok, null);
                // The dialog shows the row's icon, titleRes as the subtitle and descRes as the
                // body, with an OK button that has no extra action.
                NormalChangeableDialog.create(context, bean, BaseChangeableDialog.ViewType.WHITE).show();
            }
        });
        hd.iconView.setImageResource(iconRes);
        // The row shows titleRes, and descRes appears only in the dialog.
        hd.descView.setText(titleRes);
    }

    /**
     * A new stage can change the list length, so the whole data set is refreshed rather than
     * single items.
     */
    public final void setSelectedStage(final int selectedStage) {
        this.selectedStage = selectedStage;
        notifyDataSetChanged();
    }
}
