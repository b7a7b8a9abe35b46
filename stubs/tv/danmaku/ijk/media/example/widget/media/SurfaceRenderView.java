// Stand-in for the ijkplayer sample widgets (tv.danmaku.ijk.media.example.widget.media): a render view on a SurfaceView.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SurfaceRenderView extends SurfaceView implements IRenderView {

    private final MeasureHelper measureHelper = new MeasureHelper();
    private final List<IRenderCallback> callbacks = new ArrayList<>();
    private boolean created;
    private int surfaceWidth;
    private int surfaceHeight;

    private final ISurfaceHolder holder = new ISurfaceHolder() {
        @Override
        public void a(IMediaPlayer mp) {
            if (mp != null) {
                mp.setDisplay(getHolder());
            }
        }

        @Override
        public IRenderView a() {
            return SurfaceRenderView.this;
        }

        @Override
        public SurfaceHolder b() {
            return getHolder();
        }
    };

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                created = true;
                for (IRenderCallback callback : new ArrayList<>(callbacks)) {
                    callback.a(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                for (IRenderCallback callback : new ArrayList<>(callbacks)) {
                    callback.a(holder, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                created = false;
                for (IRenderCallback callback : new ArrayList<>(callbacks)) {
                    callback.b(holder);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public void a(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.videoWidth = videoWidth;
            measureHelper.videoHeight = videoHeight;
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void b(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            measureHelper.sarNum = videoSarNum;
            measureHelper.sarDen = videoSarDen;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        measureHelper.rotation = degree;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void setVideoLand(boolean land) {
        measureHelper.land = land;
    }

    @Override
    public void a(IRenderCallback callback) {
        callbacks.add(callback);
        if (created) {
            callback.a(holder);
            callback.a(holder, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void b(IRenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public ISurfaceHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.measuredWidth, measureHelper.measuredHeight);
    }
}
