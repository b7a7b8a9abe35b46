/*
 * Fills a header with the avatars of up to three top contributors. loadTopFans requests the list
 * asynchronously and posts the result as message 201 to the instance handler, which passes the
 * list to showTopFans. showTopFans toggles the rows and sets each avatar's image and uid tag, and
 * an empty or failed result hides the icon row. loadTopFansWithHandler skips all of that and
 * forwards the raw result as message 9 to a handler the caller owns.
 */
package com.cmcm.contribution;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.view.RoundImageView;
import com.torrovex.cmvideo.chat.request.param.RequestTopContributeList;
import com.torrovex.cmvideo.chat.request.result.IconListResult;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class TopFansUtils {

    public interface CallBack {
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the constructing
     * thread. Create this object on the UI thread so that showTopFans touches views there.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 201) {
                // arg1 carries the request's resultOK code. Only 1 counts as success; any other
                // code, or a null result, takes the empty-list branch.
                if (msg.arg1 == 1) {
                    RequestTopContributeList.Result top = (RequestTopContributeList.Result) msg.obj;
                    if (top != null) {
                        ArrayList<IconListResult.Data> result = top.data;
                        showTopFans(result);
                    } else {
                        showTopFans((List<IconListResult.Data>) null);
                    }
                } else {
                    showTopFans((List<IconListResult.Data>) null);
                }
            }
        }
    };

    RoundImageView firstIcon;
    RoundImageView secondIcon;
    RoundImageView thirdIcon;
    public View extraView;
    public View rootView;
    public View topFanTextView;
    public View topIconLayout;

    /**
     * Controls the empty state: with the default 1, the top-fan label is hidden when there are no
     * fans, and any other value keeps it visible.
     */
    public int topType = 1;

    public TopFansUtils(View view, RoundImageView ic1, RoundImageView ic2, RoundImageView ic3,
                        View extra) {
        this.rootView = view;
        this.extraView = extra;
        topIconLayout = rootView.findViewById(R.id.top_icon_layout);
        topFanTextView = rootView.findViewById(R.id.personal_top_fan_tv);
        this.firstIcon = ic1;
        this.secondIcon = ic2;
        this.thirdIcon = ic3;
    }

    public final void showTopFans(List<IconListResult.Data> result) {
        if (result != null && result.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
            topIconLayout.setVisibility(View.VISIBLE);
            topFanTextView.setVisibility(View.VISIBLE);
            int size = result.size();
            // The list may hold more than three entries, and the final else shows only the first
            // three. For example, size 5 fills the three icons from indexes 0, 1 and 2.
            if (size == 1) {
                setParentVisible(this.firstIcon, true);
                setParentVisible(this.secondIcon, false);
                setParentVisible(this.thirdIcon, false);
                this.firstIcon.loadImage(result.get(0).face, R.drawable.default_icon);
                // Stores the contributor's uid on the view so that other code can read it back
                // with getTag.
                this.firstIcon.setTag(result.get(0).uid);
            } else if (size == 2) {
                setParentVisible(this.firstIcon, true);
                setParentVisible(this.secondIcon, true);
                setParentVisible(this.thirdIcon, false);
                this.firstIcon.setTag(result.get(0).uid);
                this.firstIcon.loadImage(result.get(0).face, R.drawable.default_icon);
                this.secondIcon.setTag(result.get(1).uid);
                this.secondIcon.loadImage(result.get(1).face, R.drawable.default_icon);
            } else {
                setParentVisible(this.firstIcon, true);
                setParentVisible(this.secondIcon, true);
                setParentVisible(this.thirdIcon, true);
                this.firstIcon.setTag(result.get(0).uid);
                this.firstIcon.loadImage(result.get(0).face, R.drawable.default_icon);
                this.secondIcon.setTag(result.get(1).uid);
                this.secondIcon.loadImage(result.get(1).face, R.drawable.default_icon);
                this.thirdIcon.setTag(result.get(2).uid);
                this.thirdIcon.loadImage(result.get(2).face, R.drawable.default_icon);
            }
        } else {
            topIconLayout.setVisibility(View.GONE);
            topFanTextView.setVisibility((this.topType != 1) ? View.VISIBLE : View.GONE);
            // rootView is made visible even in the empty case, so showTopFans never hides the
            // header itself.
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the icon's parent container rather than the icon, so anything else in that
     * wrapper goes with it. The parent is cast to ViewGroup.
     */
    private static void setParentVisible(View view, boolean visible) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void loadTopFans(String roomId) {
        AccountActionUtil.queryTopContributors(roomId, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultOK, Object result) {
                // No assumption is made about which thread the callback runs on; routing through
                // the handler moves showTopFans onto the handler's looper.
                Message message = TopFansUtils.this.handler.obtainMessage();
                message.what = 201;
                message.arg1 = resultOK;
                message.obj = result;
                TopFansUtils.this.handler.sendMessage(message);
            }
        });
    }

    public static void loadTopFansWithHandler(String roomId, final Handler handler) {
        AccountActionUtil.queryTopContributors(roomId, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultOK, Object result) {
                Message message = handler.obtainMessage();
                // The caller's handler must handle what == 9. arg1 and obj carry the same resultOK
                // code and result object that message 201 carries in loadTopFans.
                message.what = 9;
                message.arg1 = resultOK;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }
}
