// Stand-in for the ijkplayer sample widgets (tv.danmaku.ijk.media.example.widget.media): a view the video is drawn on. a(w,h): video size; b(num,den): sample aspect ratio; a(): whether drawing waits for the view to take the video's size; a/b(callback): add/remove a surface callback.
package tv.danmaku.ijk.media.example.widget.media;

import android.view.SurfaceHolder;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IRenderView {

    int AR_ASPECT_FIT_PARENT = 0;
    int AR_ASPECT_FILL_PARENT = 1;

    View getView();

    boolean a();

    void a(int videoWidth, int videoHeight);

    void b(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void setVideoLand(boolean land);

    void a(IRenderCallback callback);

    void b(IRenderCallback callback);

    ISurfaceHolder getSurfaceHolder();

    /** The surface of a render view: its view (a()), its SurfaceHolder (b()), and a(player) to show the player on it. */
    interface ISurfaceHolder {
        void a(IMediaPlayer mp);

        IRenderView a();

        SurfaceHolder b();
    }

    /** Told that the surface changed size (a(holder, w, h)), was created (a(holder)) or destroyed (b(holder)). */
    interface IRenderCallback {
        void a(ISurfaceHolder holder, int width, int height);

        void a(ISurfaceHolder holder);

        void b(ISurfaceHolder holder);
    }
}
