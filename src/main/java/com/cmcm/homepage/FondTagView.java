/*
 * Shows the FondTagBo tags in the inflated flow layout and lets the user toggle them, keeping no
 * more than 10 selected. HostTagView draws the tags and, through allTagsCallBack, reports taps to
 * onTagClick, which flips the tapped tag's state, adjusts selectedCount and has HostTagView redraw
 * the whole list.
 */
package com.cmcm.homepage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.homepage.bo.FondTagBo;
import com.cmcm.user.hostTag.FlowHostTagOneLayout;
import com.cmcm.user.hostTag.HostTagView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class FondTagView extends FrameLayout implements HostTagView.HostTagAllListCallBack {
    private Context context;
    private FlowHostTagOneLayout tagLayout;

    private List<FondTagBo> tags = new ArrayList<>();


    /**
     * Kept equal to the number of tags whose access_select_status(0, 1) is 1: setData recounts it,
     * and onTagClick moves it by one.
     */
    private int selectedCount = 0;

    private HostTagView hostTagView;

    public FondTagView(@NonNull Context context) {
        super(context);
        this.context = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_fond_tag, this);
        tagLayout = (FlowHostTagOneLayout) findViewById(R.id.fond_tag_layout);
        hostTagView = new HostTagView();
        hostTagView.allTagsCallBack = this;
    }

    public void setData(List<FondTagBo> tags) {
        // A null list leaves the previous tags and count in place.
        if(tags == null) return;
        // The caller's list is kept, not copied, so onTagClick changes the select status on the
        // caller's own objects.
        this.tags = tags;
        int count = 0;
        for(FondTagBo bo : tags) {
            // Null entries are skipped in the count.
            if(bo != null && bo.access_select_status(0, 1) == 1) ++count;
        }
        selectedCount = count;
        hostTagView.setFondTags(tags, tagLayout, context);
    }

    @Override
    public final void onTagClick(int position) {
        // Positions outside the current list are ignored.
        if(position < 0 || position >= tags.size()) return;
        FondTagBo fondTagBo = tags.get(position);
        boolean selected = fondTagBo.access_select_status(0, 1) == 1;
        if(selected) {
            --selectedCount;
        }else {
            ++selectedCount;
            // At most 10 tags may be selected
            if(selectedCount > 10) {
                ToastUtils.showResId(context, R.string.fond_select_limit, Toast.LENGTH_SHORT);
                // With 10 selected, tapping an 11th tag raises the count to 11, shows the toast,
                // restores 10 and returns before the tag is changed or redrawn.
                --selectedCount;
                return;
            }
        }
        // Mode 2 writes the flipped state; the redraw that follows shows it.
        fondTagBo.access_select_status(selected ? 0 : 1, 2);
        hostTagView.setFondTags(tags, tagLayout, context);
    }
}
