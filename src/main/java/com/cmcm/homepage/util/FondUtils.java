/*
 * Static helpers that join selected broadcast ids, selected tag ids or tag model ids into
 * comma-separated strings, send kewl_tag_page and kewl_tag_result tracking events with the current
 * user id, and play a like animation that hides its ImageView when it ends.
 */
package com.cmcm.homepage.util;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.homepage.bo.FondBo;
import com.cmcm.homepage.bo.FondBroadcastBo;
import com.cmcm.homepage.bo.FondTagBo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.hostTag.modle.TagModel;

import java.util.List;

public class FondUtils {

    /**
     * Only FondBo entries of type 0 count, and of each only the first broadcast is checked; e.g.
     * two such entries whose first broadcasts are selected with ids x and y yield "x,y". Null or
     * empty input returns an empty string.
     */
    public static String buildBroadcastIds(List<FondBo> list) {
        if (list == null || list.isEmpty()) return "";
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            FondBo fondBo = list.get(i);
            if (fondBo == null) continue;
            if (fondBo.type == 0) {
                List<FondBroadcastBo> list2 = fondBo.broadcasts;
                if (list2 != null && list2.size() > 0) {
                    FondBroadcastBo b = list2.get(0);
                    if (b != null && b.access_select_status(0, 1) == 1) {
                        String id = b.access_broadcast_id("", 1);
                        // The comma goes before every id but the first, so the result has no
                        // leading or trailing separator.
                        if (ids.length() > 0) ids.append(",");
                        ids.append(id);
                    }
                }
            }
        }
        return ids.toString();
    }

    /**
     * Looks only at the last element of the list, which must be of type 1; every selected tag in
     * it adds its id in list order, and any other case returns an empty string.
     */
    public static String buildTagIds(List<FondBo> list) {
        if (list == null || list.isEmpty()) return "";
        StringBuilder ids = new StringBuilder();
        FondBo fondBo = list.get(list.size() - 1);
        if (fondBo == null) return ids.toString();
        if (fondBo.type == 1) {
            List<FondTagBo> list2 = fondBo.tags;
            if (list2 != null && list2.size() > 0) {
                for (int i = 0; i < list2.size(); i++) {
                    FondTagBo t = list2.get(i);
                    if (t != null && t.access_select_status(0, 1) == 1) {
                        String id = t.access_tag_id("", 1);
                        if (ids.length() > 0) ids.append(",");
                        ids.append(id);
                    }
                }
            }
        }
        return ids.toString();
    }

    /**
     * Joins the tagId of each model, skipping null models and null or empty ids; e.g. ids a,
     * empty, b give "a,b".
     */
    public static String buildTagNames(List<TagModel> list) {
        if (list == null || list.isEmpty()) return "";
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TagModel m = list.get(i);
            if (m == null) continue;
            String s = m.tagId;
            if (TextUtils.isEmpty(s)) continue;
            if (ids.length() > 0) ids.append(",");
            ids.append(s);
        }
        return ids.toString();
    }

    /**
     * Sends one kewl_tag_page event: from goes under source, action under pageid and
     * clickTaggedNum under logs, plus the user id.
     */
    public static void reportTagPage(int from, int action, int clickTaggedNum) {
        BaseTracer tracer = new BaseTracerImpl("kewl_tag_page");
        tracer.put("source", from);
        tracer.put("pageid", action);
        tracer.put("logs", clickTaggedNum);
        tracer.putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * Sends one kewl_tag_result event with source, the gender string under face, the tag string
     * and the user id.
     */
    public static void reportTagResult(int from, String gender, String tags) {
        BaseTracer tracer = new BaseTracerImpl("kewl_tag_result");
        tracer.put("source", from);
        tracer.putString("face", gender).putString("tag", tags).putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * Does nothing for a null view; otherwise shows it, runs a 900 ms sequence and hides it again.
     */
    public static void playLikeAnimation(final ImageView ivAnim) {
        if (ivAnim == null) {
            return;
        }
        ivAnim.setVisibility(View.VISIBLE);
        // false lets each child keep its own interpolator; the start offsets below order the
        // steps, all pivoting on the view's center: 0–200 ms grow to 1.4 and fade in, 200–300 ms
        // back to 1, 300–400 ms to 1.1, 400–500 ms back to 1, 500–900 ms fade out.
        AnimationSet animationSet = new AnimationSet(false);
        //放大
        ScaleAnimation sa = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(200);

        //透明
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setDuration(200);

        //复原
        ScaleAnimation sa2 = new ScaleAnimation(1.4f, 1f, 1.4f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa2.setDuration(100);
        sa2.setStartOffset(200);

        //放大一下
        ScaleAnimation sa3 = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa3.setDuration(100);
        sa3.setStartOffset(300);

        //缩小一下
        ScaleAnimation sa4 = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa4.setDuration(100);
        sa4.setStartOffset(400);

        //透明
        AlphaAnimation aa2 = new AlphaAnimation(1f, 0f);
        aa2.setDuration(400);
        aa2.setStartOffset(500);

        animationSet.addAnimation(sa);
        animationSet.addAnimation(aa);
        animationSet.addAnimation(sa2);
        animationSet.addAnimation(sa3);
        animationSet.addAnimation(sa4);
        animationSet.addAnimation(aa2);
        ivAnim.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view and clearing the animation once it ends leaves the view gone
                // until the next call shows it again.
                ivAnim.setVisibility(View.GONE);
                ivAnim.clearAnimation();
        }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
