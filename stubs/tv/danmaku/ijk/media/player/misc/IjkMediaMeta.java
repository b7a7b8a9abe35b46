// Stand-in for ijkplayer (tv.danmaku.ijk.media): the metadata of the media: its audio stream.
package tv.danmaku.ijk.media.player.misc;

public class IjkMediaMeta {

    public IjkStreamMeta mAudioStream;

    public static class IjkStreamMeta {
        public long mChannelLayout;
        public int mSampleRate;
    }
}
