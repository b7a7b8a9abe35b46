// Stand-in for ijkplayer (tv.danmaku.ijk.media): what is known of the media played: its metadata (none before a stream is decoded).
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.misc.IjkMediaMeta;

public class MediaInfo {
    public String mMediaPlayerName;
    public IjkMediaMeta mMeta;
}
