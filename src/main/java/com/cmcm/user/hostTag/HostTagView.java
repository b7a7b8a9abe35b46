/*
 * Builds rounded, single-line TextView chips for tags and adds them to a ViewGroup the caller
 * passes in. setTags and setFondTags clear the layout and rebuild it from a TagModel or FondTagBo
 * list. addTag appends one more chip. All three record each chip's running index in viewIndexMap
 * and send clicks through onClick to allTagsCallBack. addTagViews is a separate static path: it
 * draws chips that cannot be clicked and leaves out any chip that would go past a given width.
 * tagStyle changes only how unselected TagModel chips are drawn, and is read as each chip is
 * built.
 */
package com.cmcm.user.hostTag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.homepage.bo.FondTagBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.hostTag.modle.TagModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostTagView implements View.OnClickListener {
    /**
     * Maps each clickable chip to the index it got when it was added. It is cleared together with
     * tagCount whenever a full list is rebuilt, so indices start again at 0.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<>();
    /**
     * Read when an unselected TagModel chip is drawn. The value 16 gives a transparent fill with a
     * white stroke and white text; any other value gives a white fill, with the outline and text
     * in the tag color.
     */
    public int tagStyle;

    /**
     * Next index to hand out. Only chips that are actually added use up an index. So once an entry
     * is skipped for a bad color, the reported index no longer matches its position in the source
     * list.
     */
    private int tagCount = 0;
    public interface HostTagAllListCallBack {
        void onTagClick(int index);
    }
    /**
     * Must be set before any chip built by this instance is clicked, since onClick calls it
     * without a check.
     */
    public HostTagAllListCallBack allTagsCallBack;

    /**
     * Appends without clearing, so the new chip carries on the current index numbering. Style 1
     * draws it as selected and 2 as unselected. Any other value matches neither case, leaving the
     * default text color and a background with no fill or stroke.
     */
    public final void addTag(TagModel item, int style, ViewGroup tagsLayout, Context context) {
        addTagView(item, style,tagsLayout, context);
    }
    /**
     * Removes every view from the layout, including ones this class did not add, and resets
     * indexing before rebuilding. Each model's selected flag picks style 1 or 2.
     */
    public final void setTags(List<TagModel> tagList, ViewGroup tagsLayout, Context context)
    {
        tagsLayout.removeAllViews();
        viewIndexMap.clear();
        tagCount = 0;
        for (TagModel item : tagList) {
            if (item.selected)
            {
                addTagView(item, 1, tagsLayout, context);
            }
            else
            {
                addTagView(item, 2, tagsLayout, context);
            }
        }
    }
    private void addTagView(TagModel tagModel, int style, ViewGroup viewGroup, Context context)
    {
        if (tagModel == null ||tagModel.getColorHex().isEmpty()){
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a color string it cannot read, for
        // example "#null" when tagColor is null or a bare "#" when it is empty. Such a tag is
        // skipped without using up an index.
        try {
            Color.parseColor(tagModel.getColorHex());
        }catch (Exception e){
            return;
        }
        GradientDrawable gd = new GradientDrawable();
        TextView textView = new TextView(context);

        switch (style)
        {
            case 1://selected
                gd.setColor(Color.parseColor(tagModel.getColorHex()));
                // The corner radius is in raw pixels, unlike the margins and padding, which go
                // through dpToPx.
                gd.setCornerRadius(46.0F);
                textView.setTextColor(Color.WHITE);
                break;
            case 2://no selected
                if (tagStyle == 16)
                {
                    gd.setColor(Color.parseColor("#00000000"));
                    gd.setStroke(5, Color.WHITE);
                    textView.setTextColor(Color.WHITE);
                }
                else
                {
                    gd.setColor(Color.WHITE);
                    gd.setStroke(5, Color.parseColor(tagModel.getColorHex()));
                    textView.setTextColor(Color.parseColor(tagModel.getColorHex()));
                }
                gd.setCornerRadius(46.0F);
                break;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(DimenUtils.dpToPx(5.0F), 0, DimenUtils.dpToPx(5.0F), 0);
        // Start and end margins are set too, so the 5 dp spacing also holds in right-to-left
        // layouts.
        layoutParams.setMarginStart(DimenUtils.dpToPx(5.0F));
        layoutParams.setMarginEnd(DimenUtils.dpToPx(5.0F));

        textView.setPaddingRelative(DimenUtils.dpToPx(20.0F), DimenUtils.dpToPx(7.0F), DimenUtils.dpToPx(20.0F), DimenUtils.dpToPx(7.0F));
        // 17 is the value of Gravity.CENTER, the constant the other two builders use by name.
        textView.setGravity(17);
        textView.setSingleLine(true);

        textView.setText(tagModel.tagName);
        textView.setTextSize(16.0F);
        textView.setBackground(gd);
        textView.setLayoutParams(layoutParams);
        // The index is stored before the increment below, so the first chip gets 0.
        viewIndexMap.put(textView, tagCount);
        textView.setOnClickListener(this);
        viewGroup.addView(textView);
        tagCount++;
    }
    /**
     * Adds chips with no click listener and no index to tagsStatusLayout, without clearing it
     * first. A maxWidth of 0, a null or empty list, or a null layout does nothing.
     */
    public static void addTagViews(ArrayList<TagModel> list, ViewGroup tagsStatusLayout, Context context, int maxWidth) {
        int totalWidth = 0;
        int margin = 13;
        if(maxWidth == 0) return;
        if(list == null || list.size() <=0 || tagsStatusLayout == null) return;
        for(int i = 0; i < list.size(); i++) {
            TagModel tagModel = list.get(i);
            // A null entry or one with an empty tagId ends the whole loop. A color that fails to
            // parse only skips that one entry.
            if (tagModel == null ||tagModel.getColorHex().isEmpty()|| tagModel.tagId.isEmpty()){
                return;
            }

            try {
                Color.parseColor(tagModel.getColorHex());
            }catch (Exception e){
                continue;
            }

            GradientDrawable gd = new GradientDrawable();
            TextView textView = new TextView(context);
            int textSize = 12;
            gd.setCornerRadius(37.0F);
            textView.setTextColor(Color.WHITE);
            gd.setColor(Color.parseColor(tagModel.getColorHex()));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(DimenUtils.dpToPx(5.0F), 0,
                    DimenUtils.dpToPx(5.0F), 0);
            layoutParams.setMarginStart(DimenUtils.dpToPx(5.0F));
            layoutParams.setMarginEnd(DimenUtils.dpToPx(5.0F));
            textView.setPaddingRelative(DimenUtils.dpToPx(8.0F), DimenUtils.dpToPx(5.0F), DimenUtils.dpToPx(8.0F), DimenUtils.dpToPx(5.0F));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setText(tagModel.tagName);
            textView.setTextSize(textSize);
            textView.setBackground(gd);
            textView.setLayoutParams(layoutParams);
            // Measuring with UNSPECIFIED specs gives the chip's natural width before it is
            // attached.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Adds the running width, this chip and a 13 dp allowance, all in pixels. Example:
            // maxWidth 300, a 39 px allowance and chips measuring 120, 150 and 60. The first gives
            // 159 and is added. The second gives 348 and is not. The third gives 60 + 159 + 39 =
            // 258 and is added. A chip that exactly reaches maxWidth is rejected.
            int viewWidth = textView.getMeasuredWidth() + totalWidth + DimenUtils.dpToPx((float) margin);
            // tags that do not fit are skipped, later narrower ones may still be added
            if(viewWidth < maxWidth) {
                tagsStatusLayout.addView(textView);
                totalWidth = viewWidth;
            }
        }
    }
    /**
     * Returns without touching the layout if any argument is null. Otherwise it uses the same
     * clearing and index numbering as setTags.
     */
    public final void setFondTags(List<FondTagBo> tagList, ViewGroup tagsLayout, Context context)
    {
        if (tagList == null || tagsLayout == null || context == null) {
            return;
        }

        tagsLayout.removeAllViews();
        viewIndexMap.clear();
        tagCount = 0;
        for (FondTagBo fondTag : tagList) {
            addFondTagView(fondTag, tagsLayout, context);
        }
    }
    private void addFondTagView(FondTagBo fondTag, ViewGroup viewGroup, Context context)
    {
        if (fondTag == null || viewGroup == null || context == null) {
            return;
        }
        // A "#" is put in front of the returned color before parsing. An empty result or a string
        // that cannot be parsed skips the tag without using up an index.
        String colorHex = fondTag.access_tag_color("", 1);
        if (TextUtils.isEmpty(colorHex)) {
            return;
        }
        colorHex = "#" + colorHex;
        try {
            Color.parseColor(colorHex);
        }catch (Exception e){
            return;
        }
        GradientDrawable gd = new GradientDrawable();
        TextView textView = new TextView(context);

        //0是不选中的,1是选中的
        switch (fondTag.access_select_status(0, 1))
        {
            // Any status other than 0 or 1 matches neither case, leaving the default text color
            // and a background with no fill.
            case 0://no selected
                gd.setColor(Color.WHITE);
                gd.setCornerRadius(DimenUtils.dpToPx(13.0F));
                // One color string sets both the 4 px stroke and the text of unselected chips.
                gd.setStroke(4, Color.parseColor("#99333333"));
                textView.setTextColor(Color.parseColor("#99333333"));
                break;
            case 1://selected
                gd.setColor(Color.parseColor(colorHex));
                gd.setCornerRadius(DimenUtils.dpToPx(13.0F));
                textView.setTextColor(Color.WHITE);
                break;
        }
        // Fixed 26 dp height with no vertical padding, unlike TagModel chips, which wrap their
        // content and pad 7 dp above and below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(26.0F));

        layoutParams.setMargins(DimenUtils.dpToPx(4.0F), 0, DimenUtils.dpToPx(4.0F), 0);
        layoutParams.setMarginStart(DimenUtils.dpToPx(4.0F));
        layoutParams.setMarginEnd(DimenUtils.dpToPx(4.0F));

        textView.setPaddingRelative(DimenUtils.dpToPx(12.0F), 0, DimenUtils.dpToPx(12.0F), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);

        textView.setText(fondTag.access_tag_name("", 1));
        textView.setTextSize(14.0F);
        textView.setBackground(gd);
        textView.setLayoutParams(layoutParams);

        viewIndexMap.put(textView, tagCount);
        textView.setOnClickListener(this);
        viewGroup.addView(textView);
        tagCount++;
    }

    @Override
    public void onClick(View view) {
        // Unboxes the stored index. Only views registered by addTagView or addFondTagView carry
        // this listener.
        int index = viewIndexMap.get(view);
        allTagsCallBack.onTagClick(index);
    }
}
