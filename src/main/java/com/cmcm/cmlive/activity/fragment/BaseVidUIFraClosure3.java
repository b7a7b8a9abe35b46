package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.cm.common.util.ToastUtils;
import com.cm.show.pages.photo.camera.face.StickerManager;
import com.cmcm.sticker.view.StickersGridFragment;
import com.cmcm.sticker.view.StickersItem;
import com.cmcm.sticker.view.StickersItemView2;
import com.live.royal.R;

final class BaseVidUIFraClosure3
        implements StickersGridFragment.StickerGridInterface {
    final BaseVidUIFra fragment;

    BaseVidUIFraClosure3(BaseVidUIFra paramBaseVidUIFra) {
        this.fragment = paramBaseVidUIFra;
    }

    @Override
    public final void onStickerClick(View paramView) {
        // Statuses 1 and 5 mean the sticker can be selected. Statuses 2 and 3 start a download,
        // and any other status is ignored.
        if (paramView != null && (paramView instanceof StickersItemView2)) {
            Object itemView = (StickersItemView2) paramView;
            byte status = ((StickersItemView2) itemView).getStatus();
            if ((1 == status) || (5 == status)) {
                StickerManager.getInstance();
                // While the face model is still loading, a selection is refused and the download
                // progress is shown instead.
                if (!StickerManager.isFaceModelReady()) {


                    StickerManager.getInstance();

                    StickerManager.downloadFaceModel();


                    ToastUtils.show(fragment.context, fragment.context.getString(R.string.facemodel_loading, new Object[]{fragment.downloadProgress + "%"}), 0);
                    return;
                }
                fragment.selectedSticker = ((StickersItemView2) itemView).getData();
                fragment.stickersDialog.updateSticker(fragment.selectedSticker);
                fragment.chatCallback.onStickerSelected(((StickersItemView2) itemView).getData());
                return;
            }
            if ((3 == status) || (2 == status)) {
                StickersItem stickersItem = ((StickersItemView2) itemView).getData();
                if (stickersItem != null) {
                    DownloadInfo.Builder builder = new DownloadInfo.Builder(stickersItem.url);

                    builder.type = "stickerSrc";
                    builder.id = stickersItem.id;
                    builder.showNotification = false;
                    builder.priority = 2;
                    DownloadInfo info = builder.build();
                    DownloadUtil.getInstance();
                    DownloadUtil.enqueue(info);
                    // The enqueue time is recorded by sticker id, and the status is set to 4 so
                    // the item shows as downloading.
                    fragment.durationMap.put(((StickersItemView2) itemView).getData().id, System.currentTimeMillis());
                    ((StickersItemView2) itemView).setStatus((byte) 4);
                    return;
                }
            }
        }
    }
}
