// Stand-in for the ijkplayer sample widgets (tv.danmaku.ijk.media.example.widget.media): a render view on a TextureView.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TextureRenderView extends TextureView implements IRenderView {

    private final MeasureHelper measureHelper = new MeasureHelper();
    private final List<IRenderCallback> callbacks = new ArrayList<>();
    private boolean created;
    private int surfaceWidth;
    private int surfaceHeight;

    /** A texture has no SurfaceHolder; the player is shown on it through the app's own renderer. */
    private final ISurfaceHolder holder = new ISurfaceHolder() {
        @Override
        public void a(IMediaPlayer mp) {
            if (mp != null) {
                mp.setDisplay(null);
            }
        }

        @Override
        public IRenderView a() {
            return TextureRenderView.this;
        }

        @Override
        public SurfaceHolder b() {
            return null;
        }
    };

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                created = true;
                surfaceWidth = width;
                surfaceHeight = height;
                for (IRenderCallback callback : new ArrayList<>(callbacks)) {
                    callback.a(holder);
                    callback.a(holder, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                for (IRenderCallback callback : new ArrayList<>(callbacks)) {
                    callback.a(holder, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                created = false;
                for (IRenderCallback callback : new ArrayList<>(callbacks)) {
                    callback.b(holder);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.videoWidth = videoWidth;
            measureHelper.videoHeight = videoHeight;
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
        setRotation(degree);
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
