package com.cmcm.sticker.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The sticker-only panel of the short video recorder: one sticker grid, no beauty tab.
 */
public class StickersDialogFragment extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    public OnDismissListener dismissListener;

    private List<StickersItem> stickers;

    private StickersItem selectedSticker;

    private StickersGridFragment.StickerGridInterface gridInterface;

    private StickersGridFragment stickerPanel;

    private int containerId;

    public static StickersDialogFragment newInstance(List<StickersItem> stickers, StickersItem selectedSticker,
                                                     StickersGridFragment.StickerGridInterface gridInterface) {
        StickersDialogFragment inst = new StickersDialogFragment();
        inst.stickers = stickers;
        inst.selectedSticker = selectedSticker;
        inst.gridInterface = gridInterface;
        return inst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stickerPanel = StickersGridFragment.newInstance(stickers, selectedSticker, gridInterface);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        containerId = View.generateViewId();
        content.setId(containerId);
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getChildFragmentManager().beginTransaction().replace(containerId, stickerPanel).commitAllowingStateLoss();
    }

    /** A fresh list, e.g. when the sticker list request answers after the panel was shown. */
    public void updateStickers(List<StickersItem> stickers) {
        this.stickers = stickers;
        if (stickerPanel != null) {
            stickerPanel.setStickers(stickers);
        }
    }

    /** Marks this sticker as the chosen one in the grid. */
    public void updateSticker(StickersItem sticker) {
        this.selectedSticker = sticker;
        if (stickerPanel != null) {
            stickerPanel.setSelected(sticker);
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
