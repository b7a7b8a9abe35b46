/*
 * A bottom dialog that shows emotions in a paged 2 x 5 grid, with a row of page-indicator dots.
 * The base constructor runs applyLtrLayout, which inflates the layout and sizes the window.
 * showEmotions later fills the dialog: it hides the progress bar, then either shows the empty
 * message or builds the grid, its snap helper and the indicators. The page listener and the
 * indicator adapter share the pageIndexAdapter field, and emotion clicks go to the listener given
 * to the constructor.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cmcm.cmlive.activity.EmotionClickListener;
import com.cmcm.cmlive.activity.EmotionIndexModel;
import com.cmcm.cmlive.activity.EmotionModel;
import com.cmcm.cmlive.activity.PagerGridLayoutManager;
import com.cmcm.cmlive.activity.PagerGridSnapHelper;
import com.cmcm.cmlive.activity.adapter.AudioEmotionAdapter;
import com.cmcm.cmlive.activity.adapter.EmotionPageIndexAdapter;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;

import java.util.Iterator;
import java.util.List;

/**
 * 情绪选择弹窗
 */
public class AudioEmotionDialog extends BaseBottomSheetDialog {

    /**
     * This is assigned after the base constructor has already run applyLtrLayout, so it is read
     * only later, in showEmotions.
     */
    private EmotionClickListener clickListener;

    private ProgressBar progressBar;
    private RecyclerView emotionList;
    private RecyclerView pageIndicator;
    private TextView emptyView;

    private AudioEmotionAdapter emotionAdapter;
    private EmotionPageIndexAdapter pageIndexAdapter;

    public AudioEmotionDialog(@NonNull Context context, EmotionClickListener listener) {
        super(context);
        clickListener = listener;
    }

    @Override
    public final void applyLtrLayout() {
        setContentView(R.layout.dialog_audio_emotion);
        // The returned context is discarded, so this call has no effect on the layout.
        getContext();
        progressBar = findViewById(R.id.progress_bar);
        emotionList = findViewById(R.id.rv_emotions);
        pageIndicator = findViewById(R.id.rv_indicator);
        emptyView = findViewById(R.id.tv_no_emotion);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window is full width and a fixed 224 dp tall, docked at the bottom.
        lp.height = DimenUtils.dp2px(224f);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.bonus_dialog_anim);
    }

    public final void showEmotions(List<EmotionModel> emotions) {
        progressBar.setVisibility(View.GONE);
        // For an empty list only the empty message is shown, and the grid and indicator get no
        // adapter or layout manager.
        if (CommonsSDK.isCollectionEmpty(emotions)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        emotionAdapter = new AudioEmotionAdapter(clickListener);
        pageIndexAdapter = new EmotionPageIndexAdapter();
        emotionList.setAdapter(emotionAdapter);
        // 2 行 5 列
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(2,
                5,
                1);
        emotionList.setLayoutManager(layoutManager);
        // The callback reads the pageIndexAdapter field when it fires, so it sees the adapter
        // replaced further down, not the one created above. It clears every selected flag, then
        // sets the one for selectPage. With a single page the indicator list is empty and nothing
        // changes.
        layoutManager.pageListener = new PagerGridLayoutManager.PageListener() {
            @Override
            public final void onPageSelect(int selectPage) {
                EmotionPageIndexAdapter adapter = pageIndexAdapter;
                if (!CommonsSDK.isCollectionEmpty(adapter.indicators)) {
                    Iterator<EmotionIndexModel> iterator = adapter.indicators.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().selected = false;
                    }
                    adapter.indicators.get(selectPage).selected = true;
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The list is handed to the adapter after the adapter is attached, so notifyDataSetChanged
        // is what makes the grid lay the items out.
        emotionAdapter.emotions = emotions;
        emotionAdapter.notifyDataSetChanged();

        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(emotionList);
        // This second instance replaces the adapter from above, and it is the one bound to the
        // indicator row.
        pageIndexAdapter = new EmotionPageIndexAdapter();
        // The page count is the ceiling of size / 10, one page per 2 x 5 grid. For example, 23
        // emotions give 23 / 10 = 2, and the remainder 3 adds one more page, so there are 3 pages.
        int pageCount = emotions.size() / 10;
        if (emotions.size() % 10 != 0) {
            pageCount++;
        }
        // 只有多于一页时才显示页码指示
        if (pageCount > 1) {
            // One unselected model is added per page, then the first is marked so that page 0 is
            // highlighted before any scroll.
            for (int i = 0; i < pageCount; i++) {
                EmotionIndexModel model = new EmotionIndexModel();
                model.selected = false;
                pageIndexAdapter.indicators.add(model);
            }
            if (!CommonsSDK.isCollectionEmpty(pageIndexAdapter.indicators)) {
                pageIndexAdapter.indicators.get(0).selected = true;
            }
        }
        // The indicator row is a horizontal linear list. It is attached even when empty, so with
        // one page it shows no dots.
        pageIndicator.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .HORIZONTAL, false));
        pageIndicator.setAdapter(pageIndexAdapter);
        pageIndexAdapter.notifyDataSetChanged();
    }
}
