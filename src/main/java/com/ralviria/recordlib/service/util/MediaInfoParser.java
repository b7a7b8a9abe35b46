/*
 * Reads a media file's bitrate, duration and rotation through MediaMetadataRetriever, then walks
 * its tracks with MediaExtractor to keep the format and index of one video and one audio track.
 * initDataSource must run before the getters mean anything. Until then both formats are null, so
 * hasVideo and hasAudio report false and every number is zero. When a file has several tracks of
 * one kind, the last one in track order is kept.
 */
package com.ralviria.recordlib.service.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.ralviria.recordlib.service.glrecoder.filter.Rotation;

import java.io.IOException;

public class MediaInfoParser {

    private MediaFormat mAudioFormat;
    private MediaFormat mVideoFormat;
    private int mVideoTrackIndex;
    private int mAudioTrackIndex;
    private int mBitrate;
    private int mTracks;
    private long mDurations;
    private int mFrameRate;
    private int mVideoRotation = 0;


    public boolean hasVideo() {
        return  (mVideoFormat != null);
    }

    public boolean hasAudio() {
        return (mAudioFormat != null);
    }

    public int getAudioTrackIndex() {
        return mAudioTrackIndex;
    }

    public int getVideoTrackIndex() {
        return mVideoTrackIndex;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getnTracks() {
        return mTracks;
    }

    public MediaFormat getAudioFormat() {
        return mAudioFormat;
    }

    public MediaFormat getVideoFormat() {
        return mVideoFormat;
    }

    public long getDurations() {
        return mDurations;
    }

    /**
     * Returns the size as shown after rotation, as {width, height}. For a 1920x1080 format at
     * rotation 0, the swap and the reversed return cancel out to {1920, 1080}. At 90 or 270 no
     * swap happens, so the result is {1080, 1920}. Rotation is set by initDataSource, so before
     * that call every format counts as unrotated.
     */
    public int[] getVideoSize(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int videoRotation = getVideoRotation();
        int temp;
        if (videoRotation != Rotation.ROTATION_90.asInt() && videoRotation != Rotation.ROTATION_270.asInt()) {
            temp = width;
            width = height;
            height = temp;
        }
        return new int[] {height, width};
    }

    public int getVideoRotation() {
        return mVideoRotation;
    }

    public void initDataSource(String file) throws IOException {
        //  parse meta data
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        retriever.setDataSource(file);
        mBitrate = metaInt(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE, 0);
        // The retriever reports duration in milliseconds; a missing key gives 0.
        mDurations = metaInt(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
        mVideoRotation = metaInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
        } finally {
            retriever.release();
        }

        MediaExtractor extractor = new MediaExtractor();
        try {
        extractor.setDataSource(file, null);
        mTracks = extractor.getTrackCount();
        for (int i=0; i<mTracks; ++i) {
            extractor.unselectTrack(i);
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Tracks without a MIME type are skipped, as are tracks whose type is neither video
            // nor audio.
            if (mime != null) {
                if (mime.startsWith("video/")) {
                    mVideoFormat = format;
                    mVideoTrackIndex = i;
                } else if (mime.startsWith("audio/")) {
                    mAudioFormat = format;
                    mAudioTrackIndex = i;
                }
            }
        }
        } finally {
            extractor.release();
        }
    }

    public int getFrameRate() {
        return mFrameRate;
    }



    public static String metaString(MediaMetadataRetriever m,
                                    int key, String fallback) {
        String value;
        if ((value = m.extractMetadata(key)) == null)
            return fallback;
        return value;
    }

    /**
     * The fallback is passed as text so a missing key parses back to it, but a present value that
     * is not an integer makes parseInt throw NumberFormatException.
     */
    public static int metaInt(MediaMetadataRetriever m,
                              int key, int fallback) {
        return Integer.parseInt(metaString(m, key, String.valueOf(fallback)));
    }
}
