/*
 * Shows the user's saved broadcast and tag choices. onCreate sets the layout, calls onClose, then
 * onReplay fetches the data from GuideDataManager. The raw JSON reply is kept and handed to
 * FondSettingActivity when modify is tapped. That screen is started with request code 1638, and a
 * RESULT_OK reply triggers another fetch. If nothing is selected, the screen switches to an
 * editable mode with every item and a save button; otherwise it shows only the selected items,
 * read-only.
 */
package com.cmcm.homepage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.homepage.bo.FondTagBo;
import com.cmcm.homepage.util.FondUtils;
import com.cmcm.user.recommend.manager.GuideDataManager;
import com.tortatra.propertydynimic.PropertyObjectFactory;
import com.tortatra.propertydynimic.data.PropertyObjectList;
import com.live.royal.R;

import org.json.JSONObject;

public class FondListActivity extends FondBaseActivity {

    /**
     * The last raw reply; it stays null until a fetch returns a String, and
     * FondSettingActivity.start does nothing for empty data, so modify has no effect until then.
     */
    private String fondJson;

    private View modifyLayout;
    private TextView modifyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fond_list);
        onClose();
        onReplay();
    }

    @Override
    protected final void onClose() {
        // Must come first so that rightTitle and listView are bound before they are changed here.
        super.onClose();

        // Starts read-only with no save button; onReplay switches modes once the data arrives.
        rightTitle.setVisibility(View.GONE);
        listView.setChildClickable(false);

        modifyLayout = findViewById(R.id.layout_modify);
        modifyLayout.setVisibility(View.GONE);
        modifyButton = (TextView) findViewById(R.id.fond_modify);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FondSettingActivity.start(FondListActivity.this, fondJson);
                FondUtils.reportTagPage(2, 3, 2);
            }
        });
    }

    /**
     * The reply is parsed only when resultCode is 1, data is non-null and it is a String. Any
     * parsing exception is caught and printed, leaving whatever was built before the failure.
     */
    private void onReplay() {
        showLoading();
        GuideDataManager.getInstance().fetchFondList(new AsyncActionCallback() {
            public final void onResult(final int resultCode, final Object data) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            hideLoading();
                            if (resultCode == 1 && data != null) {
                                new StringBuilder("FondListActivity :: onQueryFondList() params: object = [").append(data).append("]");
                                try {
                                    if (data instanceof String) {
                                        // Stored before parsing, so it is kept even if the JSON
                                        // turns out to be invalid.
                                        fondJson = (String) data;
                                        JSONObject broadcastListJsonObject = new JSONObject((String) data).optJSONObject("data");
                                        if (broadcastListJsonObject != null) {
                                            // Cleared on each fetch, since onReplay runs again
                                            // after a save or a return from settings; without
                                            // this, items would pile up.
                                            allItems.clear();
                                            displayItems.clear();
                                            // Each broadcast gets its own type 0 FondBo. That same
                                            // object goes into displayItems too when its select
                                            // status is 1.
                                            PropertyObjectList broadcastList = PropertyObjectFactory.a(broadcastListJsonObject.optJSONArray("broadcast_list"), FondBroadcastBo.class);
                                            for (int i = 0; i < broadcastList.size(); i++) {
                                                FondBroadcastBo bo = (FondBroadcastBo) broadcastList.get(i);
                                                FondBo broadcastItem = new FondBo();
                                                broadcastItem.type = 0;
                                                broadcastItem.broadcasts.add(bo);
                                                if (bo.access_select_status(0, 1) == 1) {
                                                    displayItems.add(broadcastItem);
                                                }
                                                allItems.add(broadcastItem);
                                            }
                                            PropertyObjectList tagList = PropertyObjectFactory.a(broadcastListJsonObject.optJSONArray("tag_list"), FondTagBo.class);
                                            // All tags share one type 1 entry; a second entry
                                            // collects just the selected ones. For example, tags A
                                            // (status 1) and B (0) give allTagItem [A, B] and
                                            // selectTagItem [A].
                                            FondBo allTagItem = new FondBo();
                                            FondBo selectTagItem = new FondBo();
                                            allTagItem.type = 1;
                                            selectTagItem.type = 1;
                                            for (int j = 0; j < tagList.size(); j++) {
                                                FondTagBo tag = (FondTagBo) tagList.get(j);
                                                allTagItem.tags.add(tag);
                                                if (tag.access_select_status(0, 1) == 1) {
                                                    selectTagItem.tags.add(tag);
                                                }
                                            }
                                            // An empty selected-tag entry is left out, so
                                            // displayItems stays empty when nothing at all is
                                            // selected.
                                            if (selectTagItem.tags.size() > 0) {
                                                displayItems.add(selectTagItem);
                                            }
                                            allItems.add(allTagItem);
                                            // Nothing chosen yet: show everything and let the user pick
                                            if (displayItems.isEmpty()) {
                                                modifyLayout.setVisibility(View.GONE);
                                                rightTitle.setVisibility(View.VISIBLE);
                                                listView.setChildClickable(true);
                                                adapter.setData2(allItems);
                                                // Page code 4 marks the editable mode here, matching
                                                // what the base onClick reports for non-list
                                                // screens.
                                                FondUtils.reportTagPage(2, 4, 1);
                                            } else {
                                                modifyLayout.setVisibility(View.VISIBLE);
                                                rightTitle.setVisibility(View.GONE);
                                                listView.setChildClickable(false);
                                                adapter.setData2(displayItems);
                                                // Read-only mode is reported with page code 3.
                                                FondUtils.reportTagPage(2, 3, 1);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected final void onReplay2() {
        onReplay();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super has run the base back handling.
        FondUtils.reportTagPage(2, 3, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1638 is the request code used by FondSettingActivity.start; RESULT_OK comes from its
        // save or back handling.
        if (requestCode == 1638 && resultCode == RESULT_OK) {
            onReplay();
        }
    }
}
