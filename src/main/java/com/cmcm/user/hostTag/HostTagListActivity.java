/*
 * Screen where the user picks up to three tags for a broadcaster and saves them. onCreate wires
 * the title bar and save button, reads the "uid" and "vid" extras and requests the tag list; the
 * network callback drops tags with an empty id or an unparsable color and posts onTagsLoaded to
 * the main thread. onTagsLoaded stores the list and calls onClose, which preselects tags saved for
 * this broadcaster and renders them through HostTagView. onTagClick toggles a selection and
 * redraws, and onReplay2 enables saving only while something is selected. Saving sends a
 * SetTagMessage, may post an InteractHostTagContent event, reports a tracer event and finishes.
 */
package com.cmcm.user.hostTag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.StringUtil;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.hostTag.modle.HostTagMessage;
import com.cmcm.user.hostTag.modle.TagModel;
import com.cmcm.util.OSVersionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 设置标签页面
 * {@see InteractHostTagContent}
 */

public class HostTagListActivity extends BaseActivity implements HostTagControl.HostTagAllListCallBcck, HostTagView.HostTagAllListCallBack {

    /**
     * Taken from the "uid" and "vid" extras; broadcasterId is also the key for the locally saved
     * tag ids.
     */
    String broadcasterId, liveId;
    private HostTagView tagView;
    private TextView saveView;
    /**
     * selectedTags keeps selection order, oldest first, which onTagClick relies on to evict;
     * allTags is the filtered server list whose indices arrive in onTagClick.
     */
    private List<TagModel> selectedTags, allTags;
    private FlowHostTagOneLayout tagLayout;
    /**
     * Comma-joined ids from the latest save, read later inside the request callback.
     */
    String selectedTagIds = "";

    public static void start(Context context, String broadcasterId, String liveId) {
        // An empty broadcaster id opens no screen; liveId may still be null.
        if (TextUtils.isEmpty(broadcasterId)) {
            return;
        }
        Intent intent = new Intent();
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK on OS versions where OSVersionUtils
        // says so.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("uid", broadcasterId);
        intent.putExtra("vid", liveId);
        intent.setClass(context, HostTagListActivity.class);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_tag_list);
        findViewById(R.id.title);
        findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.title_text).setVisibility(View.GONE);
        TextView titleLeft = (TextView) findViewById(R.id.title_left);
        titleLeft.setText(R.string.host_tag_title);
        titleLeft.setVisibility(View.VISIBLE);
        saveView = (TextView) findViewById(R.id.title_right);
        saveView.setText(R.string.host_tag_save);
        saveView.setVisibility(View.VISIBLE);
        tagLayout = (FlowHostTagOneLayout) findViewById(R.id.warpLinearLayout);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing selected the click does nothing; onReplay2 also disables the button
                // in that state.
                if (selectedTags != null && selectedTags.size() > 0) {
                    String names = "";
                    selectedTagIds = "";
                    for (TagModel tag : selectedTags) {
                        // selectedTagIds is a field, so it is cleared before each save builds it.
                        selectedTagIds += "," + tag.tagId;
                        names += "," + tag.tagName;
                    }
                    // Strips the leading comma: ids 5 and 9 build ",5,9", which becomes "5,9";
                    // names are trimmed the same way.
                    selectedTagIds = selectedTagIds.substring(1, selectedTagIds.length());
                    names = names.substring(1, names.length());
                    HostTagMessage.SetTagMessage message = new HostTagMessage.SetTagMessage(liveId, broadcasterId, selectedTagIds, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int result, Object resultObject) {
                            if (result == 1) {
                                // Ids are stored locally only after the server returns 1, so a
                                // failed request leaves the previously saved ids in place.
                                HostTagControl.saveTags(selectedTagIds, broadcasterId);

                                // Clearing this flag stops later saves for this account and
                                // broadcaster from posting the tag event.
                                ConfigManager.getInstance().putBoolean(AccountManager.getInstance().getUserId() + "config_host_tag_isshow" + broadcasterId, false);
                            }
                        }
                    });
                    HttpManager.getInstance().send(message);
                    // The event goes out right after sending, without waiting for the result; the
                    // flag defaults to true, so the first save per account and broadcaster posts
                    // it.
                    if (ConfigManager.getInstance().getBoolean(AccountManager.getInstance().getUserId() + "config_host_tag_isshow" + broadcasterId, true)) {
                        InteractHostTagContent tagContent = new InteractHostTagContent(names,
                                AccountManager.getInstance().getCurrentAccount().face,
                                AccountManager.getInstance().getCurrentAccount().nickname,
                                AccountManager.getInstance().getUserId(), liveId,
                                AccountManager.getInstance().getCurrentAccount().isVerified);
                        tagContent.setIsMine(true);
                        EventBus.getDefault().post(tagContent);
                    }
                    BaseTracer tracer = new BaseTracerImpl("kewl_broadcaster_tag");
                    tracer.setString("userid2", AccountManager.getInstance().getUserId()).setString("broadcasterid", broadcasterId).setString("liveid2", liveId);
                    tracer.setInt("tagnum", selectedTags.size());
                    tracer.report();
                    finish();
                }
            }
        });
        // Created before the request is sent so onClose can add preselected tags to it.
        selectedTags = new ArrayList<>();
        tagView = new HostTagView();
        broadcasterId = getIntent().getStringExtra("uid");
        liveId = getIntent().getStringExtra("vid");
        HostTagMessage.GetTagListMessage message = new HostTagMessage.GetTagListMessage(broadcasterId, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object resultObject) {
                if (result == 1) {
                    final ArrayList<TagModel> list = (ArrayList<TagModel>) resultObject;
                    if (list != null) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while entries are dropped mid-loop.
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            TagModel tag = (TagModel) iterator.next();
                            if (StringUtil.isEmpty(tag.tagId)) {
                                iterator.remove();
                            } else {
                                try {
                                    // The parsed color is discarded; the call only checks
                                    // validity, since parseColor throws on a malformed string and
                                    // the catch then removes the tag.
                                    Color.parseColor(tag.getColorHex());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    iterator.remove();
                                }
                            }

                        }
                    }
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // The list may be null here, in which case onTagsLoaded leaves allTags
                            // as an empty list and nothing is drawn.
                            onTagsLoaded(list);
                        }
                    });

                }
            }
        });
        HttpManager.getInstance().send(message);
        // tagView reports clicks back through onTagClick on this activity.
        tagView.allTagsCallBack = this;
    }


    @Override
    public final void onTagsLoaded(List<TagModel> list) {
        if (allTags == null) {
            allTags = new ArrayList<>();
        }

        if (list != null) {
            allTags = list;
            onClose();
        }
    }

    private void onClose() {
        String savedTagIds = HostTagControl.getSavedTags(broadcasterId);
        // The saved value is the comma-joined id list from a save; for "5,9", tags with ids 5 and
        // 9 start selected.
        if (!savedTagIds.isEmpty()) {
            List<String> fromArray = Arrays.asList(savedTagIds.split(","));
            for (TagModel tag : allTags) {
                // No limit of three is applied here; every tag whose id was saved is selected.
                if (fromArray.contains(tag.tagId)) {
                    tag.selected = true;
                    selectedTags.add(tag);
                }
            }
        }

        onReplay2();
        // Selected tags are drawn in mode 1 and the rest in mode 2.
        for (int i = 0; i < allTags.size(); i++) {
            if (allTags.get(i).selected) {
                tagView.addTag(allTags.get(i), 1, tagLayout, this);
            } else {
                tagView.addTag(allTags.get(i), 2, tagLayout, this);
            }
        }
    }

    @Override
    public final void onTagClick(int tagIndex) {
        // tagIndex is a position in allTags, the same list the views were built from.
        TagModel tag = allTags.get(tagIndex);
        if (tag.selected) {
            if (selectedTags.contains(tag)) {
                selectedTags.remove(tag);
            }
        } else {

            // Example: with [A, B, C] selected, clicking D clears A's flag by id match, removes A
            // and leaves [B, C, D].
            if (selectedTags.size() >= 3) {
                // at most three tags: drop the oldest selection
                TagModel model = selectedTags.get(0);

                for (TagModel tag1 : allTags) {
                    if (tag1.tagId.equalsIgnoreCase(model.tagId)) {
                        tag1.selected = false;
                    }
                }

                selectedTags.remove(0);
            }
            selectedTags.add(tag);
        }
        // The flag flips after the list is updated, so selectedTags and the selected flags agree
        // when the views are redrawn.
        tag.selected = !tag.selected;
        // Every tag view is rebuilt from allTags so the changed flags show.
        tagView.setTags(allTags,tagLayout,this);
        onReplay2();

    }

    private void onReplay2() {
        if (selectedTags != null && selectedTags.size() > 0) {
            saveView.setEnabled(true);
            saveView.setTextColor(getResources().getColor(R.color.title_black));
        } else {
            saveView.setEnabled(false);
            // The disabled state uses a fixed translucent text color instead of the title color.
            saveView.setTextColor(Color.parseColor("#4DFFFFFF"));
        }
    }

}
