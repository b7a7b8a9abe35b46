/*
 * Feeds a ListView with rows built from a shared list of AdminInfo, and turns a tap on a row's
 * delete button into a confirmation dialog. getView binds each row through a ViewHolder kept in
 * the row's tag and stores the row position in the delete button's tag. onClick reads that tag
 * back and, when the user confirms, hands the position to OnDeleteListener. The list is held by
 * reference, so the owner edits it and calls notifyDataSetChanged. The dialogShowing flag allows
 * one dialog at a time, and OnDialogChangeListener hears when that dialog is shown and dismissed.
 */
package com.cmcm.user.admin.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.letter.view.dialog.ConfirmDialog;
import com.cmcm.livesdk.R;
import com.cmcm.user.admin.bean.AdminInfo;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;

import java.util.List;

public class AdminListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The same list object the caller passed in; when it is null, the adapter reports no rows.
     */
    public List<AdminInfo> adminList = null;
    private Context context = null;
    /**
     * The owner sets these listeners directly after construction; each callback is skipped while
     * its listener is null.
     */
    public OnDeleteListener onDeleteListener = null;
    public OnDialogChangeListener dialogChangeListener = null;
    /**
     * True from a delete tap until the confirmation dialog is dismissed; taps in between are
     * ignored.
     */
    boolean dialogShowing = false;

    /**
     * Receives the adapter position of the row whose removal was confirmed, as stored in the
     * delete button's tag.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    /**
     * Lets the owner react to the confirmation dialog appearing and going away.
     */
    public interface OnDialogChangeListener {
        void onDialogShown();

        void onDialogDismissed();
    }

    /**
     * Caches the child views of one inflated row so recycled rows skip findViewById; stored in the
     * row view's tag.
     */
    public static class ViewHolder {
        private RoundImageView avatarImage;
        private TextView nameText;
        private ImageView levelImage;
        private TextView deleteButton;
        private ImageView genderImage;
        private View divider;
    }

    public AdminListAdapter(Context context, List<AdminInfo> adminList) {
        this.context = context;
        this.adminList = adminList;
    }

    @Override
    public int getCount() {
        return adminList == null ? 0 : adminList.size();
    }

    @Override
    public Object getItem(int i) {
        return adminList == null ? null : adminList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift whenever rows are removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdminInfo itemData = (AdminInfo) getItem(position);
        if (itemData == null) {
            return null;
        }
        if (adminList == null) {
            return null;
        }
        View view = null;
        ViewHolder viewHolder = null;
        // With no recycled view, a row is inflated and its children are looked up once; otherwise
        // the holder saved in the recycled view's tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_admin_list, null);
            viewHolder.avatarImage = (RoundImageView) view.findViewById(R.id.avatarImg);
            viewHolder.nameText = (TextView) view.findViewById(R.id.nameTv);
            viewHolder.deleteButton = (TextView) view.findViewById(R.id.delete_btn);
            viewHolder.levelImage = (ImageView) view.findViewById(R.id.img_level);
            viewHolder.genderImage = (ImageView) view.findViewById(R.id.gender_image);
            viewHolder.divider = view.findViewById(R.id.divideView);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view without a holder tag is returned as is, without binding.
        if (viewHolder == null) {
            return view;
        }
        viewHolder.avatarImage.loadImage(itemData.avatarUrl, R.drawable.default_icon);
        viewHolder.avatarImage.setVirefiedType(itemData.verifiedType);
        // Names longer than 12 characters are cut to their first 12 plus "...", so a 15-character
        // name shows 12 characters and then the ellipsis.
        if (itemData.name.length() > 12) {
            viewHolder.nameText.setText(itemData.name.substring(0, 12) + "...");
        } else {
            viewHolder.nameText.setText(itemData.name);
        }
        // onClick later reads this tag to know which row was tapped; it is rewritten on every bind
        // because rows are recycled.
        viewHolder.deleteButton.setTag(position);
        viewHolder.deleteButton.setOnClickListener(this);
        // The gender string maps 0 to the female icon and 1 to the male icon. Anything else hides
        // the icon, including null or non-numeric text, which throws NumberFormatException and
        // leaves -1.
        int genderVal = -1;
        try {
            genderVal = Integer.valueOf(itemData.gender);
        } catch (NumberFormatException ep) {
            ep.printStackTrace();
        }
        ImageView genderImage = viewHolder.genderImage;
        if (genderVal == 0) {
            genderImage.setImageResource(R.drawable.ic_dialog_female);
            genderImage.setVisibility(View.VISIBLE);
        } else if (genderVal == 1) {
            genderImage.setImageResource(R.drawable.ic_dialog_male);
            genderImage.setVisibility(View.VISIBLE);
        } else {
            genderImage.setVisibility(View.GONE);
        }
        ImageView level = viewHolder.levelImage;
        // Level -1 or any value above 150 hides the badge; a level of 20, for example, is drawn
        // from UserUtils.getLevelBitmap(20).
        int levelVal = (int) itemData.level;
        if (levelVal == -1) {
            level.setVisibility(View.GONE);
        } else if (levelVal > 150) {
            level.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = UserUtils.getLevelBitmap(levelVal);
            level.setImageBitmap(bitmap);
            level.setVisibility(View.VISIBLE);
        }
        viewHolder.deleteButton.setOnClickListener(this);
        // Only the last row hides its divider; with 3 admins, the row at position 2 has none.
        if (position == adminList.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(final View view) {
        // Blocks a second dialog from a quick double tap; only the dismiss listener below clears
        // the flag.
        if (!dialogShowing) {
            dialogShowing = true;
        } else {
            return;
        }
        // The anonymous subclass supplies the right, left and centre labels, setting each only if
        // the dialog passes a non-null view.
        ConfirmDialog dialog = new ConfirmDialog(context) {
            @Override
            public final void bindViews(TextView lTv, TextView rTv, TextView cTv) {
                if (rTv != null) {
                    rTv.setText(R.string.admin_confirm_dialog_remove);
                }
                if (lTv != null) {
                    lTv.setText(R.string.admin_confirm_dialog_cancel);
                }
                if (cTv != null) {
                    cTv.setText(R.string.admin_confirm_dialog_title);
                }
            }
        };
        dialog.clickListener = new ConfirmDialog.OnComponentClickListener() {
            @Override
            public final void onConfirm() {
                if (onDeleteListener != null) {
                    // The position comes from the tag that getView set on the tapped button.
                    onDeleteListener.onDelete((int)view.getTag());
                }
            }
        };
        // Dismissal, not confirmation, is what resets dialogShowing and tells the owner the dialog
        // is gone.
        dialog.show();
        if (dialogChangeListener != null) {
            dialogChangeListener.onDialogShown();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                dialogShowing = false;
                if (dialogChangeListener != null) {
                    dialogChangeListener.onDialogDismissed();
                }
            }
        });
    }
}
