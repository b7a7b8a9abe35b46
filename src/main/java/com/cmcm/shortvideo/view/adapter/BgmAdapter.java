/*
 * Shows the presenter's music list as RecyclerView rows and drives each row by its downloadState:
 * 0 and 3 offer a download, 1 means ready, and 2 means downloading. Tapping a row that needs a
 * download calls BgmPresenter.downloadBgm. Its callbacks update downloadState, tell the
 * OnSoundEditListener, and post view changes through the handler before rebinding the row. Tapping
 * a ready row passes its entry to onBgmAdded. Every click handler builds a JoinPoint and hands it
 * to the Sensors Analytics click aspect.
 */
package com.cmcm.shortvideo.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

public class BgmAdapter extends RecyclerView.Adapter {
    Context context;
    BgmPresenter presenter;
    BgmPresenter.OnSoundEditListener editListener;
    Handler handler;
    /**
     * Static join point descriptions, built once in the static block and passed to Factory.makeJP
     * on each click.
     */
    private static final JoinPoint.StaticPart onEditClickPart;
    private static final JoinPoint.StaticPart onRetryClickPart;
    private static final JoinPoint.StaticPart onDownloadClickPart;
    /**
     * Holds the list object that presenter.bgmList referred to at construction, so changes to that
     * object show here once the adapter is notified.
     */
    private List<BgmBO> bgmList;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The listeners below capture position and reuse it in notifyItemChanged, so it refers to
        // the row as it was bound at this moment.
        final BgmBO bo = bgmList.get(position);

        viewHolder.nameText.setText(bo.name);
        viewHolder.featureText.setText(bo.feature);
        // State 3, set on download error, shares the download case, so such a row offers the
        // download again.
        switch (bo.downloadState) {
            case 0:
            case 3: {
                // One animation per bind, shared by the callbacks so the error path can cancel the
                // same instance that the start path ran.
                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                viewHolder.downloadIcon
                        .setImageResource(R.drawable.live_shootvideo_edit_down_arrow_ico);
                // Each bind replaces the container's click listener, so a recycled holder acts
                // only on its current row's state.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        try {
                        JoinPoint joinPoint = Factory.makeJP(onDownloadClickPart, this, this, view);
                        try {
                        // Blocks repeat taps during the download. Success, error and exists each
                        // turn clicking back on, while start leaves it off.
                        viewHolder.container.setClickable(false);
                        presenter.downloadBgm(bo,
                                new BgmPresenter.OnBgmDownloadListener() {
                                    // Runs when a download begins: marks the row as downloading
                                    // and cancels any edit in progress before the icon switches to
                                    // the spinning one.
                                    @Override public final void onDownloadStart() {
                                        bo.downloadState = 2;
                                        if (editListener != null) {
                                            editListener.onEditCancelled();
                                        }
                                        // View changes go through handler.post, so they run on the
                                        // handler's thread whatever thread the callback runs on.
                                        handler.post(new Runnable() {
                                            @Override public final void run() {
                                                viewHolder.downloadIcon.setImageResource(
                                                        R.drawable.live_shootvideo_edit_downloading_ico);
                                                viewHolder.downloadIcon
                                                        .startAnimation(animation);
                                            }
                                        });
                                    }

                                    @Override public final void onDownloadSuccess() {
                                        // Ready state, so the rebind below lands in case 1 and the
                                        // next tap adds the music.
                                        bo.downloadState = 1;
                                        if (editListener != null) {
                                            editListener.onBgmRemoved(bo);
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                viewHolder.downloadIcon.clearAnimation();
                                                viewHolder.downloadLayout
                                                        .setVisibility(View.GONE);
                                                viewHolder.container.setClickable(true);
                                                // Rebinds the row from its new downloadState.
                                                notifyItemChanged(position);
                                            }
                                        });
                                    }

                                    @Override
                                    public final void onDownloadError(final String msg) {
                                        bo.downloadState = 3;
                                        handler.post(new Runnable() {
                                            @Override public final void run() {
                                                // Stops both the animation and the icon's hold on it
                                                // before the arrow icon comes back.
                                                animation.cancel();
                                                viewHolder.downloadIcon.clearAnimation();
                                                viewHolder.downloadIcon.setImageResource(
                                                        R.drawable.live_shootvideo_edit_down_arrow_ico);
                                                viewHolder.container.setClickable(true);
                                                notifyItemChanged(position);
                                                if (CommonConflict.toastEnabled) {
                                                    ToastUtils.show(context, msg,
                                                            Toast.LENGTH_SHORT);
                                                }
                                            }
                                        });
                                    }

                                    // The file is already present: the row is marked ready as on
                                    // success, but the edit listener isn't called.
                                    @Override public final void onDownloadExists() {
                                        bo.downloadState = 1;
                                        handler.post(new Runnable() {
                                            @Override public final void run() {
                                                viewHolder.downloadLayout.setVisibility(View.GONE);
                                                viewHolder.container.setClickable(true);
                                                notifyItemChanged(position);
                                            }
                                        });
                                    }
                                });
                        } finally {
                            // Sits in finally, so the click is reported to the aspect even if
                            // downloadBgm throws; the outer catch then rethrows the throwable
                            // unchanged.
                            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                        }
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    }
                });
            } break;

            // Downloaded row: the download area is hidden, and a tap hands the music to the edit
            // listener. Unlike in the download callbacks, editListener must be non-null here.
            case 1: {
                viewHolder.downloadLayout.setVisibility(View.GONE);
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        try {
                            JoinPoint joinPoint = Factory.makeJP(onEditClickPart, this, this, view);
                            try {
                                editListener.onBgmAdded(bo);
                            } finally {
                                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                            }
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    }
                });
            } break;

            // Downloading row: shows the downloading icon with no animation started in this bind,
            // and a tap only reports the click.
            case 2: {
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                viewHolder.downloadIcon.setImageResource(
                        R.drawable.live_shootvideo_edit_downloading_ico);
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        try {
                            JoinPoint joinPoint = Factory.makeJP(onRetryClickPart, this, this, view);
                            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    }
                });
            } break;
        }
    }

    static {
        // Builds the join point descriptions once, when the class loads; each one names an onClick
        // that takes one View and returns void.
        Factory factory = new Factory("BgmAdapter.java", BgmAdapter.class);
        onEditClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.cmcm.shortvideo.view.adapter.BgmAdapter$1", "android.view.View", "view", "",
                "void"), 56);
        onRetryClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.cmcm.shortvideo.view.adapter.BgmAdapter$2", "android.view.View", "view", "",
                "void"), 67);
        onDownloadClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.cmcm.shortvideo.view.adapter.BgmAdapter$3", "android.view.View", "view", "",
                "void"), 78);
    }

    public BgmAdapter(Context context, Handler handler, BgmPresenter presenter,
            BgmPresenter.OnSoundEditListener listener) {
        this.context = context;
        this.handler = handler;
        this.presenter = presenter;
        this.editListener = listener;
        // The presenter must be non-null and its bgmList set before construction, because
        // getItemCount calls size on this list.
        this.bgmList = this.presenter.bgmList;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public int getItemCount() {
        return bgmList.size();
    }

    /**
     * Each holder wraps a freshly inflated item_bgm view, which onBindViewHolder then fills.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bgm, null));
    }

    // Rethrows a throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception leaves without a throws
        // clause. The RuntimeException return type lets callers write throw sneakyThrow(e) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public ViewGroup downloadLayout;
        public TextView nameText;
        public TextView featureText;
        public ImageView downloadIcon;

        /**
         * Looks up the row's views once, so binding doesn't search the view tree each time.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.layout_container);
            downloadLayout = (ViewGroup) itemView.findViewById(R.id.layout_download);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            featureText = (TextView) itemView.findViewById(R.id.txt_feature);
            downloadIcon = (ImageView) itemView.findViewById(R.id.img_download);
        }
    }
}
