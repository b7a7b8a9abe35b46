/*
 * Parses the guide-list response and fills the fragment's shared state, running as a task posted
 * to the fragment's handler. It does nothing once the activity is gone, or unless the result code
 * is 1 with a non-null payload. Each data.broadcast_list entry becomes one FondBo wrapping that
 * broadcaster, and each data.tag_list entry becomes a TagModel; both are appended to lists the
 * fragment created in onViewCreated. It then attaches the adapter and grid to page 1, renders the
 * tags on page 2, seeds selectedTags and restyles both next buttons.
 */
package com.cmcm.homepage.fragment;

import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.homepage.bo.FondTagBo;
import com.cmcm.user.hostTag.modle.TagModel;
import com.tortatra.propertydynimic.PropertyObjectFactory;
import com.tortatra.propertydynimic.data.PropertyObjectList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import android.support.v7.widget.GridLayoutManager;

final class FondListResultTask implements Runnable {
    final FondListCallback callback;
    final int resultCode;
    final Object result;

    FondListResultTask(FondListCallback callback, int resultCode, Object result) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.result = result;
    }

    @Override
    public final void run() {
        FondGuideFragment fragment = callback.fragment;
        // The fragment may have been torn down between the request and this task running, so its
        // views are not touched then.
        if (!fragment.isActivityAlive()) {
            return;
        }

        if (resultCode == 1 && result != null) {
            // dataLoaded is set before parsing, so it stays true even if parsing fails partway.
            fragment.dataLoaded = true;
            try {
                // getJSONObject throws if data is missing or not an object; the catch below
                // handles that.
                JSONObject root = new JSONObject(result.toString()).getJSONObject("data");
                if (root == null) {
                    return;
                }

                JSONArray broadcasties = root.optJSONArray("broadcast_list");
                if (broadcasties != null && broadcasties.length() > 0) {
                    PropertyObjectList items=
                            PropertyObjectFactory.parseList(broadcasties,FondBroadcastBo.class);


                    for (int i = 0; i < items.size(); i++) {
                        FondBo  data = new FondBo();

                        FondBroadcastBo item = (FondBroadcastBo) items.get(i);
                        // Each broadcaster gets its own FondBo with a single entry at index 0,
                        // which itemClickListener and updateNextButton read as broadcasts.get(0).
                        data.type = 0;
                        data.broadcasts.add(item);
                        fragment.broadcastItems.add(data);
                    }
                }

                JSONArray tagArray = root.optJSONArray("tag_list");
                if (tagArray != null && tagArray.length() > 0) {
                    PropertyObjectList items =
                            PropertyObjectFactory.parseList(tagArray, FondTagBo.class);
                    for (int i = 0; i < items.size(); i++) {
                        FondTagBo item = (FondTagBo) items.get(i);

                        TagModel tag = new TagModel();
                        // A tag arrives selected only when its status is exactly 1.
                        int status = item.access_select_status(0, 1);
                        tag.selected = (status == 1);
                        tag.tagColor = item.access_tag_color("", 1);
                        tag.tagId = item.access_tag_id("", 1);
                        tag.tagName = item.access_tag_name("", 1);
                        fragment.tags.add(tag);
                    }
                }

                // The activity is checked again before the views are touched.
                if (fragment.isActivityAlive()) {
                    if (fragment.broadcastItems != null && fragment.broadcastItems.size() > 0) {

                        // The adapter gets its own copy of the list
                        ArrayList<FondBo> adapterItems = (ArrayList<FondBo>) fragment.broadcastItems.clone();

                        // The shallow copy shares its FondBo objects with broadcastItems, so
                        // changes inside an entry show in both lists.
                        fragment.listAdapter.setData(adapterItems);
                        fragment.listAdapter.itemClickListener = fragment.itemClickListener;

                        // Three columns.
                        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 3);

                        fragment.broadcastPage.broadcastList.setLayoutManager(layoutManager);
                        fragment.broadcastPage.broadcastList.setAdapter(fragment.listAdapter);

                        fragment.updateNextButton(fragment.broadcastPage.nextButton);
                    }
                }

                if (fragment.isActivityAlive()) {
                    // 主播标签
                    if (fragment.tags != null && fragment.tags.size() > 0) {
                        // 扫描一遍首次选中的标签
                        if (fragment.tags != null && fragment.tags.size() > 0) {
                            // Seeds selectedTags with tags that arrive selected; for example, if
                            // two arrive selected, the 10-tag cap in tagCallback leaves room for
                            // eight more.
                            ArrayList<TagModel> tags = fragment.tags;
                            for (int i = 0; i < tags.size(); i++) {
                                if (tags.get(i).selected) {
                                    fragment.selectedTags.add(tags.get(i));
                                }
                            }
                        }

                        for (int i = 0; i < fragment.tags.size(); i++) {
                            TagModel tagItem = fragment.tags.get(i);
                            String color = tagItem.getColorHex();
                            // Any '#' is stripped from the hex value, so "#FF5500" is stored in
                            // tagColor as "FF5500".
                            if (color != null  && color.contains("#")) {
                                tagItem.tagColor = color.replace("#", "");
                            }

                            // Selected tags are added with mode 1 and the rest with mode 2.
                            if (tagItem.selected) {
                                fragment.tagPage.tagView.addTag(tagItem, 1, fragment.tagPage.tagContent, fragment.getActivity());
                            }else {
                                fragment.tagPage.tagView.addTag(tagItem, 2, fragment.tagPage.tagContent, fragment.getActivity());
                            }
                        }

                        fragment.updateNextButton(fragment.tagPage.nextButton);

                    }
                }


            } catch (Exception ex) {
                // A parse error is only printed, so entries appended before it stay in the lists
                // and dataLoaded stays true.
                ex.printStackTrace();
            }
        }
    }
}
