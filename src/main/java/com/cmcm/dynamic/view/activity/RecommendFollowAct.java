/*
 * Shows a list of recommended anchors, preselects every one of them, and follows the ones still
 * selected when Done is tapped. onCreate wires the views and adapter, then calls onClose to show
 * the progress view and request the list. That request's callback only forwards the result to the
 * handler as message 565, so adapter.friends is changed only in handleMessage. Done joins the ids
 * of entries whose ship is 1, sends them in one follow request, then closes the page and posts a
 * RefreshFollowEvent. Close just finishes.
 */
package com.cmcm.dynamic.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.dynamic.model.RefreshFollowEvent;
import com.cmcm.dynamic.view.adapter.RecommendFollowAdapter;
import com.cmcm.letter.data.DataController;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class RecommendFollowAct extends BaseActivity implements View.OnClickListener {
    private View closeButton;
    private Button doneButton;
    private RecommendFollowAdapter adapter;
    private ListView recommendList;
    private View progressView;
    /**
     * Created with no explicit looper, so messages run on the thread that built the activity.
     * Anything other than message 565 is dropped, and so is everything once the activity is
     * finishing or destroyed.
     */
    private Handler handler = new Handler() {
        @Override public final void handleMessage(Message message) {
            if (!RecommendFollowAct.this.isFinishing() && !RecommendFollowAct.this.isDestroyed() && message != null && message.what == 565) {
                progressView.setVisibility(View.GONE);
                if (!(message == null || message.obj == null)) {
                    List<AnchorFriend> hotUsersList = (List) message.obj;
                    if (hotUsersList != null) {
                        // Results are appended, not swapped in, so a reload after an empty Done
                        // fills the list that Done cleared.
                        adapter.friends.addAll(hotUsersList);
                        adapter.notifyDataSetChanged();
                    }
                    if (RecommendFollowAct.this.isFinishing() || RecommendFollowAct.this.isDestroyed()) {
                        return;
                    }
                    if (adapter != null) {
                        List<AnchorFriend> data = adapter.friends;
                        if (data != null && !data.isEmpty()) {
                            // every recommended anchor starts out selected
                            for (AnchorFriend anchorFriend : data) {
                                if (anchorFriend != null) {
                                    // ship 1 marks an anchor as selected, and the Done branch
                                    // follows only entries with that value.
                                    anchorFriend.ship = 1;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    public static void launch(Context context) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, RecommendFollowAct.class, (byte) 0);
        // A non-Activity context gets the extra flag only when OSVersionUtils asks for it, because
        // starting an activity from outside an Activity needs a new task.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(268435456);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_recommend_follow);
        recommendList = (ListView) findViewById(R.id.recommend_follow_list);

        doneButton = (Button) findViewById(R.id.recommend_done);
        doneButton.setOnClickListener(this);

        closeButton = findViewById(R.id.recommend_close);
        closeButton.setOnClickListener(this);

        progressView = findViewById(R.id.recommend_progress_wait);
        adapter = new RecommendFollowAdapter(this);
        recommendList.setAdapter(adapter);
        // The first load of recommendations starts here, named onClose as it stands.
        onClose();
    }

    // Requests the recommended anchors; the result is delivered through the handler.
    private void onClose() {
        progressView.setVisibility(View.VISIBLE);
        AccountActionUtil.pushFollowList(new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object result) {
                // arg1 carries the result code, but handleMessage never reads it.
                Message message = handler.obtainMessage();
                message.arg1 = code;
                message.what = 565;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == null || isFinishing() || isDestroyed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.recommend_done:
                if (adapter != null) {
                    // comma separated ids of the selected anchors
                    StringBuilder builder = new StringBuilder();
                    // Example: entries 7 (ship 1), 8 (ship 0) and 9 (ship 1) build "7,9", and the
                    // first flag keeps a comma from leading the string.
                    if (adapter.friends != null && !adapter.friends.isEmpty()) {
                        boolean first = true;
                        for (AnchorFriend friend : adapter.friends) {
                            if (friend != null && friend.ship == 1) {
                                if (first) {
                                    builder.append(friend.accountInfo.userId);
                                    first = false;
                                    continue;
                                }
                                builder.append(",");
                                builder.append(friend.accountInfo.userId);
                            }
                        }
                    }
                    final String startRid = builder.toString();
                    // With no anchor selected, nothing is followed; the list is emptied and a
                    // fresh set is requested instead.
                    if (TextUtils.isEmpty(startRid)) {
                        if (adapter.friends != null) {
                            adapter.friends.clear();
                            adapter.notifyDataSetChanged();
                        }
                        onClose();
                        return;
                    }
                    showLoading();
                    // The loading indicator shown above is hidden only by the runnable posted from
                    // this callback.
                    AccountActionUtil.queryFollowingUsers("1", startRid, new AsyncActionCallback() {
                        @Override public final void onResult(final int i, Object o) {
                            // Hiding the loading view, finishing and the refresh event are posted
                            // whatever the result code, so the page closes even when the request
                            // does not return 1.
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    RecommendFollowAct.this.hideLoading();
                                    finish();
                                    EventBus.getDefault().post(new RefreshFollowEvent());
                                }
                            });
                            // Only on result 1 are the ids split back apart, for example "7,9"
                            // into ["7","9"], and reported to DataController with relation value
                            // 50001.
                            if (i == 1) {
                                String[] split = startRid.split(",");
                                List<String> arrayList = new ArrayList<>(split.length);
                                for (String str : split) {
                                    arrayList.add(str);
                                }
                                DataController.getInstance().onUserRelationChanged(arrayList, 50001);
                            }
                        }
                    });
                }
                return;
            // Leaves without following anyone.
            case R.id.recommend_close:
                finish();
                return;
            default:
        }
    }
}
