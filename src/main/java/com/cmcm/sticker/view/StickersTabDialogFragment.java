package com.cmcm.sticker.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.show.pages.photo.camera.face.StickerBean;
import com.cmcm.filter.view.BeautyData;
import com.cmcm.filter.view.BeautyFragment;
import com.cmcm.filter.view.FilterItem;

import java.util.List;

/**
 * The effect panel of the live room, a beauty tab (0) and a
 * sticker tab (1).
 */
public class StickersTabDialogFragment extends DialogFragment {

    public interface StickerAndFilterInterface {
        void onStickerClicked(View view);

        void onFilterSelected(FilterItem item, int index);

        void onTabSelected(int index);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public int defaultBuff;
    public int defaultEye;
    public int defaultFace;
    public int defaultWhite;

    public StickerAndFilterInterface filterInterface;

    public OnDismissListener dismissListener;

    public StickersGridFragment stickerPanel;

    public List stickers;

    private BeautyData beautyData;

    private StickerBean currentSticker;

    private int filterIndex;

    private BeautyFragment beautyPanel;

    private int containerId;

    private final TextView[] tabs = new TextView[2];

    public static StickersTabDialogFragment newInstance(BeautyData beautyData, StickerBean currentSticker,
                                                        List<StickersItem> stickers, int filterIndex) {
        StickersTabDialogFragment inst = new StickersTabDialogFragment();
        inst.beautyData = beautyData;
        inst.currentSticker = currentSticker;
        inst.stickers = stickers;
        inst.filterIndex = filterIndex;
        return inst;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabRow = new LinearLayout(inflater.getContext());
        String[] labels = {"Beauty", "Stickers"};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = new TextView(inflater.getContext());
            tabs[i].setText(labels[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabRow);
        FrameLayout content = new FrameLayout(inflater.getContext());
        containerId = View.generateViewId();
        content.setId(containerId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beautyPanel = new BeautyFragment();
        stickerPanel = StickersGridFragment.newInstance(stickers, currentSticker, new StickersGridFragment.StickerGridInterface() {
            @Override
            public void onStickerClick(View view) {
                if (filterInterface != null) {
                    filterInterface.onStickerClicked(view);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectTab(0);
    }

    private void selectTab(int index) {
        Fragment page = index == 0 ? beautyPanel : stickerPanel;
        getChildFragmentManager().beginTransaction().replace(containerId, page).commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? Color.WHITE : Color.GRAY);
        }
        if (filterInterface != null) {
            filterInterface.onTabSelected(index);
        }
    }

    /** Ready once shown with its sticker page made, so a fresh sticker list can be handed in. */
    public boolean isReady() {
        return isAdded() && stickerPanel != null;
    }

    public void refreshStickers() {
        if (stickerPanel != null) {
            stickerPanel.setStickers(stickers);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
