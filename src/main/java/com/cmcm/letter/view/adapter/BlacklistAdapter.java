/*
 * Backs a ListView of blacklisted users, binding an avatar, name, description and delete button
 * per row through a ViewHolder stored as the row's tag. Pressing the button opens a ConfirmDialog
 * whose texts depend on mode. Confirming passes that row's ClickItem to the
 * OnBlacklistChangeListener, and dialogShowing blocks a second dialog until the first is
 * dismissed. Pressing the row itself opens the user's page through AnchorAct. The Activity is held
 * weakly and checked with isActivityAlive before either action, and OnDialogChangeListener is told
 * when the dialog shows and when it is dismissed.
 */
package com.cmcm.letter.view.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.view.BO.BlackUserInfo;
import com.cmcm.letter.view.dialog.ConfirmDialog;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Starts empty and grows only through addItems; removeItem and clearItems are the only ways to
     * shrink it.
     */
    private List<BlackUserInfo> items;
    /**
     * Held weakly so the adapter does not keep a finished Activity alive; both click paths check
     * it through isActivityAlive before using it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Public so the owner can set it after construction: 1 and 3 choose the button and dialog
     * texts, and any other value leaves those texts unchanged.
     */
    public  int mode;

    @Override
    public Object getItem(int i) {
        return getUserInfo(i);
    }

    public static class ViewHolder {
        public RoundImageView avatar;
        public TextView nameText;
        public TextView signatureText;
        public TextView deleteBtn;
        public BlackUserInfo userInfo;
        public View divider;
    }

    /**
     * Holds the row position and user as they were at bind time; it is stored as the delete
     * button's tag and later handed to onItemDelete.
     */
    public static class ClickItem{
        public ClickItem(int pCosition,BlackUserInfo info){
            this.position = pCosition;
            this.userInfo = info;
        }
        public int position;
        public BlackUserInfo userInfo;
    }

    public BlacklistAdapter(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        items = new ArrayList<>();
    }

    public final void addItems(List<BlackUserInfo> userItems) {
        if (items != null) {
            items.addAll(userItems);
            notifyDataSetChanged();
        }
    }

    public final void removeItem(int index) {
        // Indexes out of range, such as -1 or size(), are ignored and cause no refresh.
        if(items != null && index >= 0 && index <= items.size() - 1){
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public final void clearItems() {
        // Unlike addItems and removeItem, this does not call notifyDataSetChanged, so the caller
        // must refresh the list after clearing.
        if (items != null) items.clear();
    }


    @Override
    public int getCount() {
        if (items != null) return items.size();
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private BlackUserInfo getUserInfo(int i) {
        return items.get(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final BlackUserInfo userInfo = getUserInfo(position);
        if(userInfo == null){
            return null;
        }
        ViewHolder holder;
        View resultView = view;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with the application context taken from BloodEyeApplication, not with the
            // Activity.
            resultView = View.inflate(BloodEyeApplication.getInstance().getApplicationContext()
                    , R.layout.item_blacklist, null);
            holder.avatar = (RoundImageView) resultView.findViewById(R.id.avatarImg);
            holder.nameText = (TextView) resultView.findViewById(R.id.nameTv);
            holder.signatureText = (TextView) resultView.findViewById(R.id.signatureTv);
            holder.deleteBtn = (TextView) resultView.findViewById(R.id.deleteBtn);
            holder.divider = resultView.findViewById(R.id.divideView);

            resultView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (holder != null) {
            holder.avatar.displayImage(userInfo.faceUrl, R.drawable.default_icon);
            holder.nameText.setText(userInfo.nickname);
            holder.signatureText.setText(userInfo.blackDesc);
            // The tag is reset on every bind, so a recycled row's button always carries its
            // current position and user.
            holder.deleteBtn.setTag(new ClickItem(position,userInfo));
            holder.deleteBtn.setOnClickListener(this);
            if(mode == 1){
                holder.deleteBtn.setText(R.string.blacklist_unblock);
            } else if(mode == 3){
                holder.deleteBtn.setText(R.string.banner_btn);
            }
            holder.userInfo = userInfo;
            // Only the last row hides its divider; every other row shows it, which also undoes a
            // hidden divider on a recycled view.
            if(position == items.size() - 1){
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Returns false so the touch still reaches the click listener; the pressed background
            // is set on down and reset on up or cancel.
            resultView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public final boolean onTouch(View v, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFF2F2F2")));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFFFF")));
                            break;
                    }

                    return false;
                }
            });
            // Row clicks come into onClick through the blacklistContainer case, which reads the
            // ViewHolder from this tag; that case matches only when the clicked view has that id.
            resultView.setOnClickListener(this);

        }
        return resultView;
    }



    public OnDialogChangeListener dialogListener;
    public OnBlacklistChangeListener changeListener;
    /**
     * Set when a confirm dialog opens and cleared only by its dismiss listener, so button presses
     * while a dialog is showing are ignored.
     */
    boolean dialogShowing = false;

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.deleteBtn: {
                if (dialogShowing || !isActivityAlive()) {
                    return;
                }

                dialogShowing = true;
                Activity activity = activityRef.get();
                final ConfirmDialog dialog = new ConfirmDialog(activity) {
                    @Override
                    public void bindViews(TextView cancelTv, TextView confirmTv, TextView titleText) {
                       if(mode == 1){
                           titleText.setText(R.string.blacklist_dialog_title);
                           cancelTv.setText(R.string.blacklist_cancel);
                           confirmTv.setText(R.string.blacklist_unblock);
                       }else if(mode == 3){
                           titleText.setText(R.string.banner_confirm);
                           cancelTv.setText(R.string.blacklist_cancel);
                           confirmTv.setText(R.string.ok);
                       }
                    }
                };
                dialog.clickListener = new ConfirmDialog.OnComponentClickListener() {
                    @Override
                    public final void onConfirm() {

                        // The tag is read when the user confirms, so it holds the ClickItem from
                        // the latest bind of this button.
                        BlacklistAdapter.ClickItem tag = (BlacklistAdapter.ClickItem)view.getTag();
                        if(tag !=null && changeListener != null){
                            changeListener.onItemDelete(tag);
                        }
                    }
                };
                dialog.show();
                if(dialogListener != null){
                    dialogListener.onDialogShow();
                }
                // Attached after show(); any dismissal resets dialogShowing and notifies
                // dialogListener, which lets the next button press open a dialog again.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        dialogShowing = false;
                        if(dialogListener != null){
                            dialogListener.onDialogDismiss();
                        }
                    }
                });
                break;

            }
            case R.id.blacklistContainer: {
                if (view == null || !isActivityAlive()) {
                    return;
                }

                ViewHolder viewHolder = (ViewHolder)view.getTag();
                if(viewHolder == null) return;
                BlackUserInfo userInfo = viewHolder.userInfo;

                // A row with no user or an empty user id opens nothing.
                if (userInfo == null || TextUtils.isEmpty(userInfo.userId)) {
                    return;
                }
                String uid = userInfo.userId;
                AnchorAct.startWithVideo(activityRef.get(), uid, null, 0, true);
                break;
            }
        }

    }

    public interface OnDialogChangeListener{
        public void onDialogShow();
        public void onDialogDismiss();
    }

    public interface OnBlacklistChangeListener {
        public void onItemDelete(ClickItem item);
    }


    private boolean isActivityAlive() {
        // True only while the weak reference still holds an Activity that is not finishing.
        return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
    }
}
