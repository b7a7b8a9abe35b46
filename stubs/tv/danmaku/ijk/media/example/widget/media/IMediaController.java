// Stand-in for the ijkplayer sample widgets (tv.danmaku.ijk.media.example.widget.media): a playback control bar.
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void hide();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);
}
