/*
 * Results panel that lists players in a vertical ranking with an OK button. init inflates the
 * layout, wires the button to this class's onClick, and attaches a touch listener to the list.
 * Both the button and the list report to the single OnRankListener that the owner sets. setData
 * refreshes the ranking from a progress info, and setCountDownText shows the remaining seconds on
 * the button. When no listener is set, taps and touches do nothing.
 */
package com.cmcm.game.drawinggame.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.drawinggame.adapter.DrawingGameRankAdapter;
import com.cmcm.game.drawinggame.bean.DrawingGameProgressInfo;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.livesdk.R;

import java.util.ArrayList;

public class DrawingGameRankLayout extends FrameLayout implements View.OnClickListener {

    private OnRankListener rankListener;

    private RecyclerView rankView;

    private TextView okButton;

    private Context context;

    private DrawingGameRankAdapter rankAdapter;

    public DrawingGameRankLayout(Context context) {
        super(context);
        init(context);
    }

    public DrawingGameRankLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawingGameRankLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_drawing_game_rank_layout, this);

        rankView = (RecyclerView) findViewById(R.id.rank_rv);
        okButton = (TextView) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        rankView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        rankAdapter = new DrawingGameRankAdapter(this.context);
        rankView.setAdapter(rankAdapter);
        // Every touch on the list notifies the listener. Returning false leaves the event
        // unconsumed, so the RecyclerView still scrolls.
        rankView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rankListener != null) {
                    rankListener.onRankTouched();
                }
                return false;
            }
        });
    }

    /**
     * A null info is ignored. A null playersList keeps the previous ranking but still triggers a
     * refresh. The list is used in the order given, with no sorting here.
     */
    public void setData(DrawingGameProgressInfo info) {
        if (info == null) {
            return;
        }

        ArrayList<GroupAudioUser> rankList = info.playersList;
        if (rankList != null) {
            rankAdapter.users = rankList;
        }
        rankAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the seconds in brackets to the OK label; second "5" shows the label followed by
     * "(5)". The label string is read from the application context on each call.
     */
    public void setCountDownText(String second) {
        if (okButton != null) {
            String ret = ApplicationDelegate.getContext().getString(R.string.drawing_game_ok_btn);
            ret += "(" + second + ")";
            okButton.setText(ret);
        }
    }

    /**
     * This listener is registered only on the OK button, so every click here means OK.
     */
    @Override
    public void onClick(View v) {
        if (rankListener != null) {
            rankListener.onOkClicked();
        }
    }

    public void setOnRankListener(OnRankListener listener) {
        rankListener = listener;
    }

    public interface OnRankListener {
        void onOkClicked();

        void onRankTouched();
    }
}
