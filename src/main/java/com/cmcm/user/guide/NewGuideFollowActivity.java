/*
 * Shows a three-column grid of recommended accounts for a new user to pick and follow, then
 * returns RESULT_OK to the caller. onCreate binds the views, builds the adapter with a
 * SelectListener that keeps selectedFriends in step with each item's ship flag, and starts the
 * first recommendation request. Network callbacks never touch views directly: they post messages
 * to handler, where what 10 fills the grid and what 11 handles the follow result. The change
 * button repeats the recommendation request, the follow button sends the selected ids, and skip or
 * back close the screen; most actions also report tracking events.
 */
package com.cmcm.user.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.account.UploadPhotoItemOffsetDecoration;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class NewGuideFollowActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    TextView followButton;
    private View changeButton;
    private View skipLayout;
    private ImageView backButton;
    NewGuideFollowAdapter adapter;
    private View titleLayout;
    /**
     * Read from extra_type with default 1. Value 1 shows the skip bar, hides the title bar and
     * blocks the back key; every tracker maps 1 to page type 1 and any other value to 3.
     */
    int type;
    /**
     * Read from extra_source with default 1 and sent unchanged as the source field of every
     * kewl_interception report.
     */
    int source;
    /**
     * Set true on the first select-all tap and never reset, so the skip and follow traces say
     * whether select-all was ever used on this screen.
     */
    boolean selectAllClicked;
    ImageView selectAllIcon;
    View selectLayout;

    // what 10: recommendation list loaded, what 11: follow request finished
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Handler() with no looper binds to the thread that builds this field, the UI thread,
            // so views can be changed here. Messages that arrive after the screen starts finishing
            // are dropped.
            if(message != null && !NewGuideFollowActivity.this.isFinishing() && !NewGuideFollowActivity.this.isDestroyed()) {
                if(message.what == 10) {
                    hideLoading();
                    // Success needs both arg1 == 1 and a List payload; any other result, including
                    // an empty or null data object, shows the network toast and leaves the old
                    // grid in place.
                    if(message.arg1 == 1 && message.obj instanceof List) {
                        // The selection is cleared and the button disabled before setFriends,
                        // because setFriends reports every item whose ship is already 1 through
                        // onFriendSelected. Without the clear, friends from the previous batch
                        // would stay selected and be followed.
                        selectedFriends.clear();
                        followButton.setClickable(false);
                        followButton.setBackgroundResource(R.drawable.bg_follow_guide_new);
                        selectAllIcon.setSelected(false);
                        adapter.setFriends((List)message.obj);
                        return;
                    }
                    showToastRes(R.string.network_unstable);
               } else {
                   if(message.what == 11) {
                       hideLoading();
                       // On success the caller gets RESULT_OK with followCount, one follow-suggest
                       // trace per selected friend, and the screen closes. On failure the
                       // selection is kept so the user can press follow again.
                       if(message.arg1 == 1) {
                          Intent intent = new Intent();
                          intent.putExtra("followCount", selectedFriends.size());
                          setResult(-1, intent);
                           showToastRes(R.string.follow_select);
                           for(int i = 0; i < selectedFriends.size(); ++i) {
                               AnchorFriend friend = selectedFriends.get(i);
                               if(friend != null) {
                                   List<String> tags = friend.tags;
                                   // Tags are joined with commas and no trailing comma, e.g.
                                   // ["a","b","c"] gives "a,b,c"; null tags give "" and an empty
                                   // list also gives "".
                                   String tagString = "";
                                   if(tags != null) {
                                       StringBuilder tagBuilder = new StringBuilder();
                                       for(int j = 0; j < tags.size(); ++j) {
                                           tagBuilder.append(tags.get(j));
                                           if(j != tags.size() - 1) {
                                               tagBuilder.append(",");
                                           }
                                       }
                                       tagString = tagBuilder.toString();
                                   }
                                   int flag = 1;
                                   int pageType;
                                   // Same page-type mapping as elsewhere: type 1 gives 1, anything
                                   // else gives 3.
                                   if(type != flag) {
                                       pageType = 3;
                                   } else {
                                       pageType = flag;
                                   }

                                   String uid = friend.accountInfo.userId;
                                   int newFans = friend.newFans;

                                   int liveStatus;
                                   // isLive 1 is reported as live status 1; every other value
                                   // becomes 2.
                                   if(friend.accountInfo.isLive == 1) {
                                       liveStatus = flag;
                                   } else {
                                       liveStatus = 2;
                                   }
                                    RecommendManager.traceFollowSuggest(pageType, uid, newFans, tagString, liveStatus);
                               }
                           }
                            // finish runs 1000 ms after the success toast. If the screen is
                            // destroyed first, onDestroy's removeCallbacksAndMessages drops this
                            // runnable.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    finish();
                                }
                            }, 1000L);
                           return;
                       }

                           showToastRes(R.string.network_unstable);
                           return;
                   }

               }
            }
        }
    };
    /**
     * Chosen friends in the order they were picked; the listener adds only when contains is false,
     * so the same object is never added twice. This list is the source of the follow request and
     * of followCount.
     */
    List<AnchorFriend> selectedFriends = new ArrayList<AnchorFriend>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_newuser_guide);
        type = getIntent().getIntExtra("extra_type", 1);
             source = getIntent().getIntExtra("extra_source", 1);
            // Stores true under the current user id followed by "new_user_follow_show", recording
            // per user that this screen has been shown.
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).saveBoolean(AccountManager
                    .getInstance().getUserId() + "new_user_follow_show", true);
            recyclerView = (RecyclerView) findViewById(R.id.new_guide_recyclerview);
            followButton = (TextView) findViewById(R.id.new_guide_follow);
            changeButton = findViewById(R.id.new_guide_change);
            skipLayout = findViewById(R.id.guide_skip_layout);
            titleLayout = findViewById(R.id.guide_title_layout);
            backButton = (ImageView) findViewById(R.id.new_guide_back);
            selectAllIcon = (ImageView) findViewById(R.id.select_all_iv);
            selectLayout = findViewById(R.id.select_layout);
            // Select-all toggles on the icon's current state rather than on the selection size.
            // Each item gets its ship flag set, then goes through the same listener a cover tap
            // uses, so selectedFriends and the follow button stay consistent.
            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllClicked = true;
                    boolean selectAll;
                    if(!selectAllIcon.isSelected()) {
                        selectAll = true;
                    } else {
                        selectAll = false;
                    }

                    selectAllIcon.setSelected(selectAll);
                    if(selectAll) {
                        // Null entries are skipped. Friends that are already selected are passed
                        // again, but the listener's contains check makes that a no-op.
                        for(int i = 0; i < adapter.friends.size(); ++i) {
                            if(adapter.friends.get(i) == null) continue;
                            adapter.friends.get(i).ship = 1;
                            adapter.listener.onFriendSelected(adapter.friends.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                         // The login-basic event with code 85 is reported only when select-all
                         // clears the selection, not when it selects.
                         SensorsTracerUtils.trackLoginBasic((byte) 85, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), (byte) (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("is_new_user", false) ? 1 : 2));

                        for(int i = 0; i < adapter.friends.size(); ++i) {
                            if(adapter.friends.get(i) == null) continue;
                            adapter.friends.get(i).ship = 0;
                            adapter.listener.onFriendDeselected(adapter.friends.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
             // Type 1 keeps the user in a forced step: title hidden, skip shown, and onBackPressed
             // ignores the back key. Other types show the title bar with its back button instead.
             if(type == 1) {
                titleLayout.setVisibility(View.GONE);
                 skipLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);

                skipLayout.setVisibility(View.GONE);

            }

            followButton.setOnClickListener(this);
            skipLayout.setOnClickListener(this);
            changeButton.setOnClickListener(this);
            backButton.setOnClickListener(this);

            adapter = new NewGuideFollowAdapter(this, new NewGuideFollowAdapter.SelectListener() {
                @Override
                public final void onFriendSelected(AnchorFriend friend) {
                    // The button state and drawable change only when the friend was newly added.
                    // Because this branch always follows an add, the list is non-empty here and
                    // the button becomes clickable.
                    if(!selectedFriends.contains(friend)) {
                        selectedFriends.add(friend);
                        boolean selected = selectedFriends.size() > 0;
                        followButton.setClickable(selected);
                        int id = selected?R.drawable.bg_unfollow_guide_new:R.drawable.bg_follow_guide_new;
                        followButton.setBackgroundResource(id);
                    }


                    // The select-all icon follows the selection: it is on only when the selection
                    // count equals the adapter's item count, e.g. 6 of 6 turns it on, 5 of 6 turns
                    // it off.
                    if(selectLayout.getVisibility() == View.VISIBLE) {
                        if(selectedFriends.size() == adapter.getItemCount()) {
                            selectAllIcon.setSelected(true);
                        } else {
                            selectAllIcon.setSelected(false);
                        }
                    }

                }

                @Override
                public final void onFriendDeselected(AnchorFriend friend) {
                    // Deselecting a friend that is not in the list changes nothing and reports
                    // nothing. A real removal refreshes the button and sends an interception event
                    // with section 4.
                    if(selectedFriends.contains(friend)) {
                        selectedFriends.remove(friend);
                        boolean selected = selectedFriends.size() > 0;
                        followButton.setClickable(selected);
                        int id = selected?R.drawable.bg_unfollow_guide_new:R.drawable.bg_follow_guide_new;
                        followButton.setBackgroundResource(id);
                        BaseTracer tracer = DualTracerImpl.create("kewl_interception");
                        tracer.put("pagetype", type == 1 ? 1 : 3);
                        tracer.put("source", source);
                        tracer.put("type1", 2);
                        tracer.put("section", 4);
                        tracer.report();
                    }

                    if(selectLayout.getVisibility() == View.VISIBLE) {
                        if(selectedFriends.size() == adapter.getItemCount()) {
                            selectAllIcon.setSelected(true);
                        } else {
                            selectAllIcon.setSelected(false);
                        }
                    }
                }
            });
            // Three cells per row.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.addItemDecoration(new UploadPhotoItemOffsetDecoration());
            recyclerView.setAdapter(adapter);
            // The first recommendation request starts only after the adapter is attached, because
            // the what 10 handling writes into adapter.
            onClose();
            // Page-open trace: type1 1 with section 0. The button traces use type1 2 with their
            // own section numbers.
            BaseTracer tracer = DualTracerImpl.create("kewl_interception");
            int pageType = type;
            if(pageType == 1) {
                pageType = 1;
            } else {
                pageType = 3;
            }

            tracer.put("pagetype", pageType);
            tracer.put("source", source);
            tracer.put("type1", 1);
            tracer.put("section", 0);
            tracer.report();
            // Reports the login-basic event with code 81, the account's login-type code, and 1
            // when the stored is_new_user flag is true, otherwise 2. The same pattern appears with
            // other codes below.
            SensorsTracerUtils.trackLoginBasic((byte) 81, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), (byte) (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("is_new_user", false) ? 1 : 2));
        }

    /**
     * Loads one batch of recommendations. The loading indicator stays until handler receives what
     * 10, and the result code and data are forwarded unchanged in arg1 and obj. The change button
     * calls this again for a new batch.
     */
    private void onClose() {
        showLoading();
        RecommendManager.getInstance();
        RecommendManager.requestFollowRecommendV3(new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object data) {
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = 10;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Opens the screen as the forced first-run step (type 1, source 1) with request code 702, so
     * the caller gets the result set here, including followCount after a follow.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, NewGuideFollowActivity.class);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_source", 1);
        activity.startActivityForResult(intent, 702);
    }

    @Override
    public void onClick(View view) {
        int pageType;
        BaseTracer tracer;

        switch(view.getId()) {
        case R.id.guide_skip_layout:
            tracer = DualTracerImpl.create("kewl_interception");
            if(type == 1) {
                pageType = 1;
            } else {
                pageType = 3;
            }

            tracer.put("pagetype", pageType);
            tracer.put("source", source);
            tracer.put("type1", 2);
            tracer.put("section", 1);
            tracer.report();
            // Skip sends both an interception trace with section 1 and a traceInterception call,
            // then returns RESULT_OK with an empty Intent so the caller sees no followCount.
            RecommendManager.traceInterception(type == 1 ? 1 : 3, 0, 2, 0, selectAllClicked);
            setResult(-1, new Intent());
            SensorsTracerUtils.trackLoginBasic((byte) 84, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), (byte) (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("is_new_user", false) ? 1 : 2));
            finish();
            break;
        case R.id.new_guide_back:
            tracer = DualTracerImpl.create("kewl_interception");
            if(type == 1) {
                pageType = 1;
            } else {
                pageType = 3;
            }

            tracer.put("pagetype", pageType);
            tracer.put("source", source);
            tracer.put("type1", 2);
            tracer.put("section", 7);
            tracer.report();
            // Back also returns RESULT_OK with an empty Intent, so the caller cannot tell it apart
            // from skip by result code.
            setResult(-1, new Intent());
            finish();
            break;
        case R.id.new_guide_change:
            // Change starts a new load; the what 10 message then clears the current selection
            // before showing the new batch.
            onClose();
            SensorsTracerUtils.trackLoginBasic((byte) 83, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), (byte) (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("is_new_user", false) ? 1 : 2));
            tracer = DualTracerImpl.create("kewl_interception");
            if(type == 1) {
                pageType = 1;
            } else {
                pageType = 3;
            }

            tracer.put("pagetype", pageType);
            tracer.put("source", source);
            tracer.put("type1", 2);
            tracer.put("section", 2);
            tracer.report();
            break;
        case R.id.new_guide_follow:
            // Selected user ids are joined with commas, e.g. three friends with ids 7, 8 and 9
            // give "7,8,9".
            String uids = "";
            for(int i = 0; i < selectedFriends.size(); ++ i) {
                uids = uids + selectedFriends.get(i).accountInfo.userId;
                if(i != selectedFriends.size() - 1) {
                    uids = uids + ",";
                }
            }

            // With nothing selected no request is sent and no loading shows, but the trace events
            // below are still reported.
            if(!TextUtils.isEmpty(uids)) {
                showLoading();
                AccountActionUtil.queryFollowingUsers("10001", uids, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int result, Object data) {
                        Message msg = Message.obtain();
                        msg.obj = data;
                        msg.what = 11;
                        msg.arg1 = result;
                        handler.sendMessage(msg);
                    }
                });
            }
                SensorsTracerUtils.trackLoginBasic((byte) 82, SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), (byte) (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("is_new_user", false) ? 1 : 2));

            tracer = DualTracerImpl.create("kewl_interception");
            if(type == 1) {
                pageType = 1;
            } else {
                pageType = 3;
            }

            tracer.put("pagetype", pageType);
            tracer.put("source", source);
            tracer.put("type1", 2);
            tracer.put("section", 3);
            tracer.report();
            // Two interception traces are sent, one for friend type 1 and one for type 6, each
            // with the count RecommendManager.countFriendsByType returns for the current
            // selection.
            RecommendManager.traceInterception(type == 1 ? 1 : 3, 1, 1, RecommendManager.countFriendsByType(1, selectedFriends),
                    selectAllClicked);
            RecommendManager.traceInterception(type == 1 ? 1 : 3, 6, 1, RecommendManager.countFriendsByType(6, selectedFriends),
                    selectAllClicked);
            break;
        default:
            break;
        }

    }

    @Override
    public void onBackPressed() {
            // Only type 2 lets the back key close the screen; for type 1 and any other value the
            // key is ignored.
            if(type == 2) {
                super.onBackPressed();
            }
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending what 10 and what 11 messages and the delayed finish, so none of them runs
        // against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

}
