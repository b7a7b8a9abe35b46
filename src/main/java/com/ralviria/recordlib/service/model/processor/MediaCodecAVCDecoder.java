/*
 * Builds a video decoder processor for a given MediaFormat, choosing the codec by the requested
 * color format when the format names one. Otherwise it uses MediaCodec's default decoder for the
 * mime type. Instances come from create, which returns null when no codec is found, and they
 * always decode without an output surface.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import com.ralviria.recordlib.service.model.base.Frame;

public class MediaCodecAVCDecoder extends BaseShortVideoCodecProcessor {
    private MediaFormat mDecoderFormat;
    private Surface mSurface;

    protected MediaCodecAVCDecoder(String codecName, MediaFormat decoder_format, Surface surface, MediaPlayerController media_play_controller) {
        super(codecName, media_play_controller);
        this.mDecoderFormat = decoder_format;
        this.mSurface = surface;
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * A format without "color-format" makes getInteger throw, leaving colorFormat at 0, which
     * selects the default decoder for the mime.
     */
    public static MediaCodecAVCDecoder create(MediaFormat decoder_format, MediaPlayerController media_play_controller) {
        String mime = decoder_format.getString("mime");
        int colorFormat = 0;
        try {
            colorFormat = decoder_format.getInteger("color-format");
        } catch (Exception e) {
        }
        String codecName = null;
        if (colorFormat == 0) {
            try {
                MediaCodec decoder = MediaCodec.createDecoderByType(mime);
                codecName = decoder.getCodecInfo().getName();
                decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            codecName = findCodec(colorFormat,mime);
        }
        // Returns null rather than a processor when codec lookup fails, so callers must check the
        // result.
        if (codecName == null) {
            return null;
        }
        return new MediaCodecAVCDecoder(codecName, decoder_format, null, media_play_controller);
    }
    /**
     * Names with this prefix are kept only as a fallback in findCodec.
     */
    private static boolean isBadCodecChoice(String codec) {
        return codec.startsWith("OMX.google");
    }
    /**
     * Walks all decoders that support the mime, compared case-insensitively, and whose color
     * formats include colorFormat. The first match without the OMX.google prefix ends the search
     * at once through the loop condition. If only OMX.google matches exist, the last one seen is
     * used, and with no match at all it returns null.
     */
    public static String findCodec(int colorFormat,String fallbackMime) {
        MediaCodecInfo bestCodec = null;
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo badCodec = null;
        for (int i = 0; i < numCodecs && bestCodec == null; i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()) {
                MediaCodecInfo candidate;
                boolean supportType = false;
                for (String mime : codec.getSupportedTypes()) {
                    if (mime.equalsIgnoreCase(fallbackMime)) {
                        supportType = true;
                        break;
                    }
                }
                if (supportType) {
                    for (int formatCandidate : codec.getCapabilitiesForType(fallbackMime).colorFormats) {
                        if (formatCandidate == colorFormat) {
                            candidate = codec;
                            if (isBadCodecChoice(candidate.getName())) {
                                badCodec = candidate;
                            } else {
                                bestCodec = candidate;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (bestCodec == null && badCodec != null) {
            bestCodec = badCodec;
        }
        return bestCodec != null ? bestCodec.getName() : null;
    }

    protected boolean configureCodec(MediaCodec codec) {
        try {
            // Configured with the stored format and surface and flag 0, which means decode.
            codec.configure(this.mDecoderFormat, this.mSurface, null, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected Frame.StreamType streamType() {
        return Frame.StreamType.VIDEO;
    }
}
