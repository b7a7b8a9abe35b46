/*
 * Feeds a list of footprint entries into list rows and handles taps on them. getView inflates
 * item_my_footprints once per new row and makes this adapter the click listener for the avatar,
 * the row and the follow icon. On each bind it refreshes the view tags that onClick later reads:
 * the footprintId string on the avatar and the row, and a fresh FollowItemValue on the follow
 * icon. onClick sends avatar and row taps to openProfile. A follow tap flips the icon at once,
 * then writes the result into the entry's status or flips it back on error. The public footprints
 * list is filled and cleared from outside, and those callers must call notifyDataSetChanged
 * themselves.
 */
package com.cmcm.user.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.personal.bo.FootprintsBo;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyFootprintsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows and to start screens, and checked in onClick so that taps arriving
     * after the activity is finishing or destroyed are ignored.
     */
    private Activity activity;

    /**
     * Backing data read directly by getCount, getItem and getView; when a follow request succeeds,
     * its entry is found by footprintId.
     */
    public List<FootprintsBo> footprints = new ArrayList<>();

    public MyFootprintsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Empties the list without notifying, so the caller has to call notifyDataSetChanged before
     * the list view reads getCount again.
     */
    public final void clear() {
        this.footprints.clear();
    }

    @Override
    public int getCount() {
        return footprints.size();
    }

    @Override
    public Object getItem(int position) {
        return footprints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return footprints.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FootprintsViewHolder holder;
        FootprintsBo item = footprints.get(position);
        // Listeners are attached only when a row is first inflated; because they all point at this
        // adapter, recycled rows need only their tags refreshed below.
        if (convertView == null) {
            holder = new FootprintsViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_footprints, parent, false);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.footprints_img);
            holder.avatar.setOnClickListener(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.footprints_name);
            holder.genderImage = (ImageView) convertView.findViewById(R.id.footprints_gender);
            holder.levelImage = (ImageView) convertView.findViewById(R.id.footprints_level_image);
            holder.followView = (ImageView) convertView.findViewById(R.id.footprints_follow);
            holder.followView.setOnClickListener(this);
            holder.divider = (TextView) convertView.findViewById(R.id.footprints_divider);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.footprints_item);
            holder.itemLayout.setOnClickListener(this);
            holder.timeView = (TextView) convertView.findViewById(R.id.footprints_time);

            convertView.setTag(holder);
        } else {
            holder = (FootprintsViewHolder) convertView.getTag();
        }

        // A missing holder or entry leaves the recycled row showing whatever it was last bound to.
        if (holder != null && item != null) {

            // The last row hides its divider with INVISIBLE, which keeps its space, while every
            // other row shows it.
            if (position == footprints.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.avatar.displayImage(item.location, R.drawable.default_icon);
            holder.avatar.setVirefiedType(item.visitCount);
            // openProfile reads this tag as the user id to open.
            holder.avatar.setTag(item.footprintId);
            // The follow icon is hidden but keeps its space when the row belongs to the signed-in
            // user.
            if (TextUtils.equals(AccountManager.getInstance().getUserId(), item.footprintId)) {
                holder.followView.setVisibility(View.INVISIBLE);
            } else {
                holder.followView.setVisibility(View.VISIBLE);
            }

            holder.itemLayout.setTag(item.footprintId);

            holder.nameView.setText(item.title);
            // lastVisitTime is in seconds and is scaled to milliseconds, so 1,500 becomes
            // 1,500,000.
            Date date = new Date(item.lastVisitTime * 1000L);
            Calendar now = Calendar.getInstance();
            Calendar visit = Calendar.getInstance();
            visit.setTime(date);
            // Same or previous day of the month shows the time, anything else the date.
            int dayDiff = now.get(Calendar.DAY_OF_MONTH) - visit.get(Calendar.DAY_OF_MONTH);
            String timeText;
            // Example: with today as day 15 of the month, a visit on day 14 gives dayDiff 1 and
            // shows the time wrapped in the letter_chat_yesterday string. A visit on day 15 gives
            // 0 and the bare time, and day 12 gives 3 and the localDateFormat date.
            if (dayDiff != 0 && dayDiff != 1) {
                timeText = DateUtil.localDateFormat.format(date);
            } else {
                timeText = DateUtil.localTimeFormat.format(date);
                if (dayDiff == 1) {
                    timeText = BloodEyeApplication.getContext().getString(R.string.letter_chat_yesterday, timeText);
                }
            }
            holder.timeView.setText(timeText);

            // The level is visitTime cast to int. Only -1 and values above 150 hide the badge;
            // every other value, such as 0 or 150, is passed to getLevelBitmap.
            int level = (int) item.visitTime;
            if (level == -1) {
                holder.levelImage.setVisibility(View.GONE);
            } else if (level > 150) {
                holder.levelImage.setVisibility(View.GONE);
            } else {
                holder.levelImage.setImageBitmap(Commons.getLevelBitmap(level));
                holder.levelImage.setVisibility(View.VISIBLE);
            }
            // A new FollowItemValue is built from status on every bind, so the status written back
            // in onSuccess keeps a toggled icon when the row is rebound; status 1 counts as
            // followed, any other value as not followed.
            FollowItemValue value = new FollowItemValue();
            value.selected = item.status == 1;
            value.userId = item.footprintId;
            holder.followView.setTag(value);
            setFollowIcon(holder.followView, value.selected);

            // imageUrl "1" shows the male_red drawable, "0" the female_red drawable, and anything
            // else hides genderImage.
            if (item.imageUrl.equals("1")) {
                holder.genderImage.setVisibility(View.VISIBLE);
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.male_red);
            } else if(item.imageUrl.equals("0")) {
                holder.genderImage.setVisibility(View.VISIBLE);
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.female_red);
            } else {
                holder.genderImage.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Chooses the following or the follow drawable; a null view is ignored.
     */
    private static void setFollowIcon(ImageView view, boolean followed) {
        if (view != null) {
            if (followed) {
                view.setImageResource(R.drawable.icon_list_following);
            } else {
                view.setImageResource(R.drawable.follow);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null || activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.footprints_img:
                openProfile(v);
                break;
            case R.id.footprints_item:
                openProfile(v);
                break;
            case R.id.footprints_follow:
                // A signed-out user is sent to the login screen and the follow state is left
                // unchanged.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.openWithFlag(BloodEyeApplication.getContext(), 2, 4);
                    return;
                }

                Object tag = v.getTag();
                if (tag != null && tag instanceof FollowItemValue) {
                    final FollowItemValue item = (FollowItemValue) tag;

                    // Tapping one's own entry does nothing, which matches the icon being hidden
                    // for it in getView.
                    if (TextUtils.equals(AccountManager.getInstance().getUserId(), item.userId)) {
                        return;
                    }
                    // The icon flips before the request returns. The item is also passed as the
                    // callback object, so onSuccess can check that the response belongs to this
                    // tap.
                    item.selected = !item.selected;
                    setFollowIcon(((ImageView) v), item.selected);
                    FollowCommonManager.followItem(item.userId, item.selected, item, new FollowCommonManager.FollowCommonCallBack() {
                        @Override
                        public void onSuccess(Object callBack, boolean followed) {
                            if (callBack != null && callBack instanceof FollowItemValue) {
                                FollowItemValue value = (FollowItemValue) callBack;
                                if (value.equals(item)) {
                                    if (value == null || footprints == null) {
                                        return;
                                    }
                                    // Writes the confirmed state into the first entry with the
                                    // same footprintId, so the next getView builds its
                                    // FollowItemValue from it.
                                    for (FootprintsBo node : footprints) {
                                        if (node != null && TextUtils.equals(node.footprintId, value.userId)) {
                                            if (value.selected) {
                                                node.status = 1;
                                            } else {
                                                node.status = 0;
                                            }
                                            break;
                                        }
                                    }

                                }
                            }
                        }

                        @Override
                        public void onError() {
                            // Posted through the activity's handler, this flips selected back and
                            // redraws the icon, undoing the change made before the request; the
                            // entry's status was never changed, so it still holds the value from
                            // before the tap.
                            Commons.getHandler(activity).post(new Runnable() {
                                @Override
                                public void run() {
                                    item.selected = !item.selected;
                                    setFollowIcon(((ImageView) v), item.selected);
                                }
                            });

                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the profile for the id held in the view's tag, which getView sets to footprintId on
     * both the avatar and the row; a view without a tag opens nothing.
     */
    private void openProfile(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null) {
                AnchorAct.startWithVideo(activity, tag.toString(), null, 0, true);
            }
        }
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static final class FootprintsViewHolder {
        public ImageView genderImage;
        public RoundImageView avatar;
        public TextView nameView;
        public ImageView followView;
        public TextView divider;
        public ImageView levelImage;
        public RelativeLayout itemLayout;
        public TextView timeView;

    }

}
