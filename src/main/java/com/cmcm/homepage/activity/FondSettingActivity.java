/*
 * Editing screen that gets the JSON fetched by FondListActivity through an intent extra. It shows
 * every broadcast and all tags together so they can be selected. loadPageFrom stores the extra in
 * fondJson, and onCreate parses it afterwards, so that order matters. Saving is done by the base
 * class, which sets RESULT_OK and finishes this screen so the list screen reloads.
 */
package com.cmcm.homepage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.homepage.bo.FondTagBo;
import com.cmcm.homepage.util.FondUtils;
import com.tortatra.propertydynimic.PropertyObjectFactory;
import com.tortatra.propertydynimic.data.PropertyObjectList;
import com.live.royal.R;

import org.json.JSONObject;

public class FondSettingActivity extends FondBaseActivity {

    private String fondJson;

    /**
     * Does nothing when the caller is null or the data is empty. Request code 1638 is the one
     * FondListActivity.onActivityResult checks.
     */
    public static void start(final Activity startActivity, final String data) {
        if (startActivity != null && !TextUtils.isEmpty(data)) {
            Intent intent = BaseActivity.createIntentWithPageFrom(startActivity, FondSettingActivity.class, (byte) 0);
            intent.putExtra("extra_fond_data", data);
            startActivity.startActivityForResult(intent, 1638);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fond_setting);
        // Must run before the parsing below, because it fills fondJson from the intent.
        loadPageFrom();
        onClose();
        try {
            new StringBuilder("FondSettingActivity :: onQueryFondList() params: mJsonString = [").append(fondJson).append("]");
            if (!TextUtils.isEmpty(fondJson)) {
                // Same layout as on the list screen, but every broadcast and the full tag entry go
                // into allItems, which the adapter shows in full.
                JSONObject broadcastListJsonObject = new JSONObject(fondJson).optJSONObject("data");
                if (broadcastListJsonObject != null) {
                    PropertyObjectList broadcastList = PropertyObjectFactory.a(broadcastListJsonObject.optJSONArray("broadcast_list"), FondBroadcastBo.class);
                    for (int i = 0; i < broadcastList.size(); i++) {
                        FondBroadcastBo bo = (FondBroadcastBo) broadcastList.get(i);
                        FondBo broadcastItem = new FondBo();
                        broadcastItem.type = 0;
                        broadcastItem.broadcasts.add(bo);
                        allItems.add(broadcastItem);
                    }
                    PropertyObjectList tagList = PropertyObjectFactory.a(broadcastListJsonObject.optJSONArray("tag_list"), FondTagBo.class);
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
                    allItems.add(allTagItem);
                    adapter.setData2(allItems);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            fondJson = intent.getStringExtra("extra_fond_data");
        }
        return super.loadPageFrom();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Page code 4 marks leaving the settings screen, after super has run the back handling.
        FondUtils.reportTagPage(2, 4, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
