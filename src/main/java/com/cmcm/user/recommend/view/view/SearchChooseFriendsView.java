/*
 * Header view for friend search that offers a scan entry and fetches recommended friends page by
 * page. Tapping the scan row launches ScanActivity and then notifies the optional GoOutLitener.
 * getRecommendFriends asks RecommendPresenter for the current page. Its callback advances page and
 * hasMore, then copies the result into friendData on the main thread.
 */
package com.cmcm.user.recommend.view.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.user.lib_zxing.activity.ScanActivity;
import com.cmcm.user.recommend.presenter.BO.RecFriendData;
import com.cmcm.user.recommend.presenter.RecommendPresenter;
import com.live.royal.R;

public class SearchChooseFriendsView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LinearLayout scanLayout;
    /**
     * Next page to request, starting at 1. Only a successful callback advances it, so calls made
     * before a reply arrives request the same page again.
     */
    private int page = 1;
    private boolean hasMore = true;
    private RecFriendData friendData = new RecFriendData();
    private GoOutLitener goOutListener = null;

    public SearchChooseFriendsView(Context context) {
        this(context, null);
    }

    public SearchChooseFriendsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchChooseFriendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_search_friends_header, this);
        scanLayout = (LinearLayout) this.findViewById(R.id.layout_scan);
        scanLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_scan:
                ScanActivity.launch(context);
                // The listener is told after the launch call, and only when one has been set.
                if (goOutListener != null) {
                    goOutListener.onGoOut();
                }
                break;
        }
    }

    public void getRecommendFriends() {
        RecommendPresenter.getInstance().getFriends("recommend", page,
                new AsyncActionCallback() {
                    @Override
                    public void onResult(int actionId, final Object result) {
                        // Only action id 1 with a RecFriendData result is handled; any other
                        // outcome leaves page, hasMore and friendData unchanged.
                        if (actionId == 1 && result != null && result
                                instanceof RecFriendData) {
                            final RecFriendData data = (RecFriendData) result;
                            // When both more and total are present, hasMore is true only for "1"
                            // and page moves on by one. Example: page 1 with more "1" gives
                            // hasMore true and page 2. Otherwise the reply's own page value
                            // becomes the next page.
                            if (!TextUtils.isEmpty(data.more) && !TextUtils.isEmpty(data.total)) {
                                hasMore = data.more.equals("1");
                                page ++;
                            } else {
                                page = Integer.parseInt(data.page);
                            }

                            // page and hasMore are written on the callback's thread, but
                            // friendData is filled on the main thread. page is read when the
                            // runnable runs, so it holds the value after this update; the friends
                            // list is shared by reference, not copied.
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SearchChooseFriendsView.this.friendData.more = data.more;
                                    SearchChooseFriendsView.this.friendData.friends = data.friends;
                                    SearchChooseFriendsView.this.friendData.page = page + "";
                                }
                            });
                        }
                    }
                });
    }

    public void setGoOutLitener(GoOutLitener listener) {
        goOutListener = listener;
    }

    public static interface GoOutLitener {
        void onGoOut();
    }
}
