package com.cmcm.shortvideo.view.adapter;

import android.view.View;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.ralviria.recordlib.service.util.ClickBlocker;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for one song row; what it does depends on the song's downloadState, and it reports
 * every click to the analytics aspect.
 */
class SongAdapterClosure5 implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPart;
    final SongAdapter adapter;
    final BgmBO bgm;
    final SongAdapter.ViewHolder holder;

    static {
        Factory factory = new Factory("SongAdapter.java", SongAdapterClosure5.class);
        clickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.shortvideo.view.adapter.SongAdapter$5", "android.view.View", "v",
                "", "void"), 568);
    }

    SongAdapterClosure5(SongAdapter adapter, BgmBO bgm, SongAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.bgm = bgm;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickPart, this, this, view);
            try {
                // States 1 and 2 each have their own branch, 0 and 3 share the download path, and
                // any other value is ignored.
                switch (bgm.downloadState) {
                    case 1:
                        // Each branch checks ClickBlocker first, so a click it blocks does nothing
                        // here but is still reported in the finally block.
                        if (!ClickBlocker.shouldBlock()) {
                            SongAdapter.access$7300(adapter, bgm);
                        }
                        return;
                    case 2:
                        if (!ClickBlocker.shouldBlock()) {
                            ToastUtils.showResId(adapter.context, R.string.eatgame_download_zip, 0);
                        }
                        return;
                    case 0:
                    case 3:
                        if (!ClickBlocker.shouldBlock()) {
                            if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
                                // With no network the player is paused and the row switches to its
                                // retry view, and no download is attempted.
                                adapter.pausePlayer();
                                holder.retryView.setVisibility(View.VISIBLE);
                                holder.pauseView.setVisibility(View.GONE);
                                holder.userButton.setVisibility(View.GONE);
                                ToastUtils.showResId(adapter.context, R.string.no_net_error, 0);
                            } else {
                                adapter.mPresenter.downloadBgm(bgm, new SongAdapterClosure5x1(this));
                            }
                        }
                        return;
                    default:
                        return;
                }
            } finally {
                // Runs even when a branch returns early or throws, so every click reaches the
                // analytics aspect once.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // Passes the throwable on unchanged without wrapping it, so callers see the original
            // type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
