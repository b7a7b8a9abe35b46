/*
 * Backs a ListView of user search results. updateData fills or extends a list of SearchUserInfo,
 * and getView binds each entry into a recycled row that shows the avatar, the nickname with the
 * search keyword colored, gender and level icons, two counts and a follow button. The adapter is
 * its own click listener. A follow tap flips the FollowItemValue stored as the button's tag and
 * sends it through FollowCommonManager; on success the new state is copied back into the list by
 * updateFollowState. A row tap hides the keyboard and then opens the user's page. Callbacks,
 * delayed opens and list refreshes all run through the handler taken in the constructor.
 */
package com.cmcm.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountActionUtil.SearchUserInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.FollowAdapter;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import com.cmcm.util.UserUtils;

public class SearchAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Optional; when set, openAnchorPage calls it before opening a user page.
     */
    public OnHideKeyboard onHideKeyboard;
    private Context context;
    /**
     * Passed to FollowAdapter.updateFollowButton for every bound row; it is public and is not
     * changed in this class.
     */
    public boolean isFollowing = false;
    private String keyword;
    /**
     * Set in the constructor; 0 sizes and fills the level icon from the anchor level, and any
     * other value uses the user-level rules in getView.
     */
    private int listMode = 0;
    /**
     * One LayoutParams instance shared by the level icon of every inflated row.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private Handler handler = null;
    /**
     * Compared with each user's relation in getView to hide the live status layout; it stays 0 in
     * this class.
     */
    private int currentUserId = 0;
    /**
     * Null until the first updateData or containsUser call; getCount treats null as empty.
     */
    private List<SearchUserInfo> searchUsers;

    public interface OnHideKeyboard {
        void hide();
    }

    /**
     * Caches the row's subviews so a recycled convertView skips findViewById; it is stored as the
     * row view's tag.
     */
    public static class ViewHolder {
        View root;
        RoundImageView avatarImage;
        TextView nameText;
        TextView followersText;
        TextView praiseText;
        View followLayout;
        ImageView followButton;
        View divider;
        View item;
        ImageView genderImage;
        ImageView levelImage;
        LinearLayout liveStatusLayout;
    }

    /**
     * Mode 0 gives the level icon a 40 by 12 dp box and any other mode a 24 by 12 dp box; both are
     * vertically centered (gravity 16 is Gravity.CENTER_VERTICAL) with a 3 dp start margin.
     */
    public SearchAdapter(Context context, int mode) {
        this.context = context;
        this.listMode = mode;
        if (this.listMode == 0) {
            this.itemLayoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(40.0f), DimenUtils.dpToPx(12.0f));
        } else {
            this.itemLayoutParams = new LinearLayout.LayoutParams(DimenUtils.dpToPx(24.0f), DimenUtils.dpToPx(12.0f));
        }
        this.itemLayoutParams.gravity = 16;
        this.itemLayoutParams.setMarginStart(DimenUtils.dpToPx(3.0f));
        // Handler used to post follow callbacks, delayed page opens and list refreshes.
        this.handler = Commons.getHandler(context);
    }

    /**
     * Always records keyword, which is used for highlighting and tracking. A replace call with
     * null or empty users clears the list instead of storing it. A replace call with data stores
     * the caller's list. An append call skips null entries and users whose uid is already present,
     * so appending [B, C] to [A, B] gives [A, B, C].
     */
    public final void updateData(List<SearchUserInfo> users, String keyword, boolean isAdd) {
        this.keyword = keyword;
        if (!isAdd && (users == null || users.size() == 0)) {
            clearData();
            return;
        } else if (isAdd) {
            if (this.searchUsers == null) {
                this.searchUsers = new ArrayList();
            }
            for (SearchUserInfo searchUserInfo : users) {
                if (searchUserInfo != null) {
                    if (this.searchUsers == null) {
                        this.searchUsers = new ArrayList();
                    }
                    if (!containsUser(searchUserInfo)) {
                        this.searchUsers.add(searchUserInfo);
                    }
                }
            }
        } else {
            // The reference itself is stored, not a copy, so a later clearData empties the
            // caller's list as well.
            this.searchUsers = users;
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan that compares uids with TextUtils.equals and skips null entries. It creates the
     * list when it is null, and the new list holds no users.
     */
    private boolean containsUser(SearchUserInfo userInfo) {
        if (this.searchUsers == null) {
            this.searchUsers = new ArrayList();
        }
        for (SearchUserInfo searchUserInfo : this.searchUsers) {
            if (userInfo != null && searchUserInfo != null && TextUtils.equals(userInfo.uid, searchUserInfo.uid)) {
                return true;
            }
        }
        return false;
    }

    public final void clearData() {
        // No refresh is sent when nothing was ever loaded.
        if (this.searchUsers != null) {
            this.searchUsers.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.searchUsers != null ? this.searchUsers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.searchUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the uid string's hashCode rather than the position, so it stays with
        // the user when rows move.
        return (long) ((SearchUserInfo) this.searchUsers.get(position)).uid.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        SearchUserInfo userInfo = (SearchUserInfo) this.searchUsers.get(position);
        // A new row is inflated without a parent, and this adapter is set as click listener for
        // the root, item, follow layout and follow button. A recycled row reuses the holder kept
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.search_list, null);
            holder = new ViewHolder();
            holder.divider = convertView.findViewById(R.id.search_divider);
            holder.root = convertView.findViewById(R.id.search_list_root);
            holder.root.setOnClickListener(this);
            holder.item = convertView.findViewById(R.id.search_item);
            holder.item.setOnClickListener(this);
            holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.search_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.search_name);
            holder.genderImage = (ImageView) convertView.findViewById(R.id.gender_image);
            holder.levelImage = (ImageView) convertView.findViewById(R.id.level_image);
            holder.followersText = (TextView) convertView.findViewById(R.id.search_followers);
            holder.praiseText = (TextView) convertView.findViewById(R.id.search_praise);
            holder.liveStatusLayout = (LinearLayout) convertView.findViewById(R.id.search_live_status);
            holder.followLayout = convertView.findViewById(R.id.search_follow_ll);
            holder.followLayout.setOnClickListener(this);
            holder.followButton = (ImageView) convertView.findViewById(R.id.search_follow);
            holder.followButton.setOnClickListener(this);
            convertView.setTag(holder);
            // Applies the shared size chosen in the constructor.
            holder.levelImage.setLayoutParams(this.itemLayoutParams);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!(holder == null || userInfo == null)) {
            // The last row's divider is made INVISIBLE, so it keeps its space but is not drawn.
            if (position == this.searchUsers.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.avatarImage.setImageUrl(userInfo.face, R.drawable.default_icon);
            holder.avatarImage.setTag(userInfo.uid);
            holder.avatarImage.setVirefiedType(userInfo.level);
            // The follow button is hidden on the signed-in user's own row.
            if (TextUtils.equals(AccountManager.getInstance().getUserId(), userInfo.uid)) {
                holder.followButton.setVisibility(View.INVISIBLE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            // Row, item and follow layout carry the uid; openAnchorPage reads it back from the
            // clicked view's tag.
            holder.item.setTag(userInfo.uid);
            holder.root.setTag(userInfo.uid);
            holder.followLayout.setTag(userInfo.uid);
            try {
                // The keyword is trimmed and URL-decoded as UTF-8, so "a%20b" searches for "a b".
                String keyString = URLDecoder.decode(this.keyword.toString().trim(), "UTF-8");
                String name = userInfo.nickname;
                ForegroundColorSpan superColorSpan = new ForegroundColorSpan(Color.parseColor("#FF42FF"));
                int keyLen = keyString.length();
                boolean isFound = false;
                // Names longer than 13 characters are cut to 13 plus "...", and the match runs on
                // this shortened text. For example, "abcdefghijklmnop" becomes "abcdefghijklm...",
                // so the keyword "lm" is found at 11 and spans 11 to 13.
                if (name.length() > 13) {
                    name = name.substring(0, 13) + "...";
                }
                SpannableStringBuilder fontBuilder = new SpannableStringBuilder(name);
                // Highlight the first case-insensitive occurrence of the keyword in the shown name
                int position2 = 0;
                // An empty keyword matches at 0 and gives a zero-length span; a keyword longer
                // than the shown name never enters the loop and nothing is colored.
                while (position2 + keyLen <= name.length()) {
                    if (keyString.equalsIgnoreCase(name.substring(position2, position2 + keyLen))) {
                        isFound = true;
                        break;
                    }
                    position2++;
                }
                if (isFound) {
                    // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge
                    // of the match is not colored.
                    fontBuilder.setSpan(superColorSpan, position2, keyLen + position2, 33);
                }
                holder.nameText.setText(fontBuilder);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // videoCount picks the gender icon: 0 shows the female drawable, 1 shows the male one,
            // and any other value hides the icon.
            if (userInfo.videoCount == 0) {
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
                holder.genderImage.setVisibility(View.VISIBLE);
            } else if (userInfo.videoCount == 1) {
                holder.genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
                holder.genderImage.setVisibility(View.VISIBLE);
            } else {
                holder.genderImage.setVisibility(View.GONE);
            }
            // Mode 0 shows the anchor level bitmap built from status and leaves visibility
            // unchanged. Other modes hide the icon when isVerified is -1 or above 150, and
            // otherwise show the bitmap UserUtils.getLevelBitmap returns for that value.
            if (this.listMode == 0) {
                holder.levelImage.setImageBitmap(UserUtils.getAnchorLevelNewBitmap(userInfo.status));
            } else if (userInfo.isVerified == -1) {
                holder.levelImage.setVisibility(View.GONE);
            } else if (userInfo.isVerified > 150) {
                holder.levelImage.setVisibility(View.GONE);
            } else {
                holder.levelImage.setImageBitmap(UserUtils.getLevelBitmap(userInfo.isVerified));
                holder.levelImage.setVisibility(View.VISIBLE);
            }
            // praiseText shows fansCount and followersText shows followCount, each as plain
            // decimal text.
            holder.praiseText.setText(userInfo.fansCount + "");
            holder.followersText.setText(userInfo.followCount + "");
            if (userInfo.relation == this.currentUserId) {
                holder.liveStatusLayout.setVisibility(View.GONE);
            } else {
                holder.liveStatusLayout.setVisibility(View.VISIBLE);
            }
            // A new FollowItemValue on each bind carries the uid and the current follow state
            // (isLive) as the follow button's tag; onClick flips it and sends it.
            FollowItemValue itemValue = new FollowItemValue();
            itemValue.selected = userInfo.isLive;
            itemValue.userId = userInfo.uid;
            holder.followButton.setTag(itemValue);
            FollowAdapter.updateFollowButton(holder.followButton, itemValue.selected, this.isFollowing);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: follow taps go through the login check and the follow request,
        // while avatar, item and root taps open the user's page.
        switch (v.getId()) {
            case R.id.search_follow:
                // Signed-out users are sent to the login screen and no follow request is made.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4);
                    break;
                }
                if (v != null) {
                    Object userid = v.getTag();
                    // The loading indicator is shown before the tag is checked; the request
                    // callbacks hide it again.
                    if (this.context != null && this.context instanceof BaseActivity) {
                        ((BaseActivity) this.context).showLoading();
                    }
                    if (userid != null && (userid instanceof FollowItemValue)) {
                        FollowItemValue followItemValue = (FollowItemValue) userid;
                        // No request is sent for the signed-in user's own id.
                        if (!TextUtils.equals(AccountManager.getInstance().getUserId(), followItemValue.userId)) {
                            // The state flips before the request, so the tag already holds the
                            // target state. Tracking kid is 2 for a follow and 3 for an unfollow.
                            followItemValue.selected = followItemValue.selected ^ true;
                            BaseTracer tracer = new BaseTracerImpl("kewl_search_result").putString("keyword", this.keyword);
                            tracer.put("kid", followItemValue.selected ? 2 : 3);
                            tracer.report();
                            final FollowItemValue followItemValue2 = followItemValue;
                            // The same FollowItemValue goes in as the callback tag, and onSuccess
                            // checks that it equals followItemValue2 before writing it back to the
                            // list.
                            FollowCommonManager.followItem(followItemValue.userId, followItemValue.selected, followItemValue, new FollowCommonManager.FollowCommonCallBack() {
                                @Override
                                public final void onSuccess(final Object tag, boolean z) {
                                    // The work is posted to the handler, which hides the loading
                                    // indicator and lets updateFollowState copy selected into the
                                    // matching user's isLive.
                                    if (tag != null && (tag instanceof FollowItemValue)) {
                                        SearchAdapter.this.handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                FollowItemValue followItemValue = (FollowItemValue) tag;
                                                if (SearchAdapter.this.context != null && SearchAdapter.this.context instanceof BaseActivity) {
                                                    ((BaseActivity) SearchAdapter.this.context).hideLoading();
                                                }
                                                if (followItemValue.equals(followItemValue2)) {
                                                    SearchAdapter.this.updateFollowState(followItemValue);
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public final void onError() {
                                    // On failure the flip is undone so the tag matches the row's
                                    // stored state again; nothing runs unless context is a
                                    // BaseActivity.
                                    if (SearchAdapter.this.context != null && SearchAdapter.this.context instanceof BaseActivity) {
                                        SearchAdapter.this.handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                followItemValue2.selected = followItemValue2.selected ^ true;
                                                ((BaseActivity) SearchAdapter.this.context).hideLoading();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            // Avatar, item and root taps share one path, and their tags hold the uid.
            case R.id.search_image:
            case R.id.search_item:
            case R.id.search_list_root:
                openAnchorPage(v);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard first. 200 ms later it starts AnchorAct with the clicked view's tag as
     * the user id and reports kid 1 with the keyword. A view without a tag opens nothing.
     */
    private void openAnchorPage(final View v) {
        if (this.onHideKeyboard != null) {
            this.onHideKeyboard.hide();
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (v != null) {
                    Object tag = v.getTag();
                    if (tag != null) {
                        AnchorAct.startWithVideo(SearchAdapter.this.context, tag.toString(), null, 0, true);
                        BaseTracer tracer = new BaseTracerImpl("kewl_search_result").putString("keyword", SearchAdapter.this.keyword);
                        tracer.put("kid", 1);
                        tracer.report();
                    }
                }
            }
        }, 200);
    }

    /**
     * Finds the first user whose uid matches and copies selected into isLive. The refresh is
     * posted through the handler only when the value changed, so a repeated success does not
     * redraw the list.
     */
    public final void updateFollowState(FollowItemValue itemValue) {
        if (itemValue != null) {
            List<SearchUserInfo> tempLiveList = this.searchUsers;
            boolean isRefresh = false;
            if (itemValue != null && tempLiveList != null) {
                for (SearchUserInfo info : tempLiveList) {
                    if (info != null && TextUtils.equals(info.uid, itemValue.userId)) {
                        if (info.isLive != itemValue.selected) {
                            info.isLive = itemValue.selected;
                            isRefresh = true;
                        }
                        break;
                    }
                }
            }
            if (isRefresh) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        SearchAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
