/*
 * Joins the per-section recordings held by the MediaRecHelper into final output files. startMux
 * runs a fixed sequence: checkMediaFiles validates the section files and deletes old outputs. Mode
 * 0 then writes an MP4 from the video slices via generateVideo, plus a WAV built either from the
 * recorded audio slices (generateAudio) or from a cut or looped background track (generateBgm).
 * Mode 1 joins slices that carry both tracks via generateMedia. When muxing, each slice's
 * timestamps are shifted to start one frame after the previous slice ended, and failures sent
 * through reportBug set the shared occurErr flag that decides whether the listener hears
 * onSpiceSuccess.
 */
package com.ralviria.recordlib.service.model.processor;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;

import com.cm.common.io.FileUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.model.base.MediaSection;
import com.ralviria.recordlib.service.model.wav.WavFileHeader;
import com.ralviria.recordlib.service.model.wav.WavFileReader;
import com.ralviria.recordlib.service.model.wav.WavFileWriter;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.MediaRecHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields set by the check step of a startMux call are read by the generate step of the same call,
 * so the check must always run first.
 */
public class AVSplicer {

    public static final String TAG = AVSplicer.class.getName();
    /**
     * Main bug code passed to ApplicationDelegate.reportBug for every report this class makes; the
     * SplicerEnum ordinal goes along as the sub code.
     */
    public static final int BUG_MAIN_CODE_301 = 301;

    /**
     * Error kinds given to reportBug; the constant's ordinal is sent as the report sub code, so
     * reordering or inserting constants changes the codes emitted for the constants after them.
     */
    public static enum SplicerEnum {
        COPY_VIDEO_ERROR("COPY VIDEO FILE ERROR"),
        MUXER_CREATE_ERROR("CREATE MUXER ERROR"),
        MUXER_ADD_TRACK_ERROR("MUXER ADD TRACK ERROR"),
        MUXER_START_ERROR("START MUXER ERROR"),
        MUXER_WRITE_DATA_ERROR("MUXER WRITE DATA ERROR"),
        MUXER_STOP_ERROR("STOP MUXER ERROR"),
        MUXER_RELEASE_ERROR("RELEASE MUXER ERROR"),
        EXTRACTOR_SET_DATA_RESOURCE_ERROR("EXTRACTOR SET DATA RESOURCE ERROR"),
        EXTRACTOR_READ_DATA_ERROR("EXTRACTOR READ DATA ERROR"),
        EXTRACTOR_RELEASE_ERROR("RELEASE EXTRACTOR ERROR"),
        WRITE_AUDIO_DATA_ERROR("AUDIO WRITE DATA ERROR"),
        DELETE_EXISTED_VIDEO_FILE("DELETE EXISTED VIDEO FILE"),
        DELETE_EXISTED_AUDIO_FILE("DELETE EXISTED AUDIO FILE"),
        ERROR_UNKNOWN("ERROR UNKNOWN");

        String msg = "";
        private SplicerEnum(String msg) {
            this.msg = msg;
        }
    }

    /**
     * 录制的音频文件比视频所需长度短超过此字节数时，补齐差额。
     */
    private static final int THRESHOLD_AUDIO_FILE = 128;

    /**
     * Background-music file path, empty when none is set; filled by checkAudioParams, and it
     * decides whether mode 0 builds audio from the recorded slices or from this file.
     */
    private String mBgmPath = "";
    private String mVideoOutputPath = "";
    private String mAudioOutputPath = "";

    private MediaRecHelper mMediaRecHelper;

    private OnSplicerListener mListener;
    /**
     * Both slice lists are rebuilt by the check methods on each startMux and consumed by the
     * generate methods.
     */
    private List<MediaSlice> mVideoSlices;
    private List<MediaSlice> mAudioSlices;

    private KsyRecordClientConfig mRecordConfig;
    private Context mContext;
    /**
     * Either 0 or 1, validated in the constructor; it selects both the checks and the generate
     * path in startMux.
     */
    private int mMode;

    /**
     * Defaults kept only when the record config is null; both serve as divisors for the one-frame
     * gaps inserted between slices.
     */
    private int mVideoFps = 20;
    /**
     * Replaced by the config's sample rate divided by 1024 using integer division, so 44100 Hz
     * gives 43.
     */
    private int mAudioFps = 44;

    private boolean occurErr = false;//是否发生过中断错误
    private long mWrittenVideoNum;//写入muxer的video帧数

    /**
     *
     * @param context not null!
     * @param mode 0: 生成视频文件和音频文件, 1: 合并带音轨的视频分片
     * @param mediaRecHelper
     */
    public AVSplicer(Context context, int mode, MediaRecHelper mediaRecHelper) {
        mMode = mode;
        if(!isSupportedMode(mode)) {
            throw new IllegalArgumentException("mode param illegal");
        }

        this.mContext = context;
        if(context == null) {
            throw new IllegalArgumentException("context null");
        }

        // The helper is dereferenced at once, so it must not be null.
        this.mMediaRecHelper = mediaRecHelper;
        mRecordConfig = mMediaRecHelper.getRecordConfig();
        if(mRecordConfig != null) {
            mVideoFps = mRecordConfig.getVideoFrameRate();
            mAudioFps = mRecordConfig.getAudioSampleRate() / 1024;
        }

    }

    /**
     * Runs one whole splice on the calling thread and reports through the listener, which may be
     * null. Callbacks come as onSpiceStarted, then onCheckMediaFailed if validation fails, then
     * onSpiceError for each reportBug call, then onSpiceSuccess only when no error was flagged,
     * and onSpiceFinish in every case.
     */
    public void startMux(OnSplicerListener listener) {
        mListener = listener;
        if (mListener != null) {
            mListener.onSpiceStarted();
        }

        // Cleared for each run so an error from an earlier call does not suppress onSpiceSuccess
        // now.
        occurErr = false;
        try {
            if(!checkMediaFiles()) {
                occurErr = true;
                if(mListener != null) {
                    mListener.onCheckMediaFailed();
                }
                // Returning here still runs the finally block, so the listener also gets
                // onSpiceFinish but not onSpiceSuccess.
                return;
            }

            switch (mMode) {
                case 0:
                    // Mode 0 emits separate video and audio files; the audio source depends on
                    // whether a background track was set.
                    generateVideo();

                    //如果有选择背景音乐，自己生成bgm的音频文件
                    if (TextUtils.isEmpty(mBgmPath)) {
                        //合成录制的音频分片
                        generateAudio();
                    } else {
                        generateBgm();
                    }
                    break;
                case 1: {
                    // Mode 1 writes only the video output path, carrying both the video and the
                    // audio track of each slice.
                    generateMedia();
                    break;
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            // Anything thrown past the per-step handling, such as a runtime exception from
            // MediaMuxer.stop, is reported as ERROR_UNKNOWN, which also sets occurErr.
            reportBug(SplicerEnum.ERROR_UNKNOWN,"unknown error", e);
        } finally {
            // The written video frame count is handed to the helper only when no error was
            // flagged.
            afterSlice(!occurErr);
            if (!occurErr && mListener != null) {
                mListener.onSpiceSuccess();
            }
            if(mListener != null) {
                mListener.onSpiceFinish();
            }
        }
    }

    public void genEmptyFileByVidDuration(long videoDuration, String audioPath) {
    }

    /**
     * Writes dstPath as a WAV whose data length matches videoDuration (generateBgm passes
     * microseconds) by cutting or looping the PCM data of the WAV at srcPath. mRecordConfig is
     * dereferenced here, so it must be non-null.
     */
    public void genWavByVidDuration(long videoDuration, String srcPath, String dstPath) {
        WavFileReader reader = new WavFileReader();

        long audioSizeByRecorded = 0;
        WavFileHeader wavFileHeader = null;
        try {
            reader.openFile(srcPath);
            wavFileHeader = reader.getWavFileHeader();
            // Data-chunk size in bytes, used as the length of one full pass over the source.
            audioSizeByRecorded = wavFileHeader.mSubChunk2Size;

        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR, "wavPath : " + srcPath, e);
        }

        // A failed open leaves the header null, so the method stops before anything is written.
        if(null == wavFileHeader) {
            reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR, "wavFileHeader null", null);
            return;
        }

        // A zero-length data chunk would make loopBgm divide by zero, so the source is closed and
        // the call ends.
        if(audioSizeByRecorded == 0) {
            reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR, "wavFile size 0", null);
            try {
                reader.closeFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // Byte count the output needs for the given duration, as computed by the source header.
        long audioNeedSizeByVideo = wavFileHeader.getAudLenByVidDuration(videoDuration);

        // Both sizes are rounded up to an even count so a 16-bit sample is never split; for
        // example 88201 becomes 88202.
        if(audioSizeByRecorded % 2 != 0) {
            audioSizeByRecorded = audioSizeByRecorded + 1;
        }

        if(audioNeedSizeByVideo % 2 != 0) {
            audioNeedSizeByVideo = audioNeedSizeByVideo + 1;
        }

        WavFileWriter writer = new WavFileWriter();
        try {
            // PCM bytes are copied without conversion, so the source must already use this sample
            // rate and channel count for the output length to match the video.
            writer.openFile(dstPath, mRecordConfig.getAudioSampleRate(), 16,
                    mRecordConfig.getAudioChannel());
        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR, "audio path : " + dstPath, e);
        }

        // A longer source is trimmed to the needed size; an equal or shorter one is repeated, with
        // the remainder filled from its start. Both sizes are narrowed to int on the way in.
        if(audioNeedSizeByVideo < audioSizeByRecorded) {//need to cut out audioSizeByRecorded
            cutOutBgm((int)audioNeedSizeByVideo,  reader,  writer);
        } else {
            loopBgm((int)(audioSizeByRecorded), (int)audioNeedSizeByVideo,  reader, writer);
        }

        try {
            reader.closeFile();
            writer.closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String getLogPrefix() {
        return "Mode : " + mMode;
    }

    /**
     * Validates inputs for the current mode and, as side effects, fills the slice lists and output
     * paths and deletes earlier output files.
     */
    private boolean checkMediaFiles() {

        boolean check = true;
        switch (mMode) {
            case 0:
                // The && short-circuits, so the audio side is neither checked nor deleted when the
                // video check fails.
                check =  checkVideoParams() && checkAudioParams();
                break;
            case 1:
                check =  checkVideoParams();
                break;
        }
        return check;
    }

    /**
     * check video params and delete the existed
     * @return
     */
    private boolean checkVideoParams() {

        // Every listed slice file must exist; sections without an MP4 path never appear in the
        // list.
        mVideoSlices = getVideoSlice();
        for (MediaSlice item : mVideoSlices) {
            File srcFile = new File(item.path);
            if (!srcFile.exists()) {
                return false;
            }
        }

        mVideoOutputPath = mMediaRecHelper.getVideoPath();

        //合并生成或者拷贝，则要检测参数是否合法
        if(mVideoSlices.size() != 0 && TextUtils.isEmpty(mVideoOutputPath)) {
            // An empty output path is tolerated only when there are no video slices to write.
            return false;
        }

        //将之前合成的文件先删除，再写入文件
        File dstFile = new File(mVideoOutputPath);
        // Removing the earlier result first means a run that writes nothing leaves no stale file
        // at the output path.
        if(dstFile.exists() && dstFile.isFile()) {
            dstFile.delete();
        }
        return true;
    }

    /**
     * check audio params and delete the existed
     * @return
     */
    private boolean checkAudioParams() {

        // With no background track, every recorded audio slice must exist; otherwise the
        // background file must exist and be non-empty. In both cases the earlier audio output is
        // deleted.
        mBgmPath = mMediaRecHelper.getBgmLocalPath();
        mAudioOutputPath = mMediaRecHelper.getAudioPath();

        //不存在使用背景音乐，则检查录制的音频文件
        if(TextUtils.isEmpty(mBgmPath)) {

            mAudioSlices = getAudioSlice();
            for (MediaSlice item : mAudioSlices) {
                File srcFile = new File(item.path);
                if (!srcFile.exists()) {
                    return false;
                }
            }

            //合并生成，则要检测参数是否合法
            if(mAudioSlices.size() != 0 && TextUtils.isEmpty(mAudioOutputPath)) {
                return false;
            }

        } else {//检测背景音乐文件是否存在
            File srcFile = new File(mBgmPath);
            // A zero-length background file is rejected here rather than later in
            // genWavByVidDuration.
            if(!srcFile.exists() || srcFile.length() == 0) {
                return false;
            }

            //合并生成或者拷贝，则要检测参数是否合法
            if(TextUtils.isEmpty(mAudioOutputPath)) {
                return false;
            }
        }

        //将之前合成的文件先删除，再写入文件
        File dstFile = new File(mAudioOutputPath);
        if(dstFile.exists() && dstFile.isFile()) {
            dstFile.delete();
        }

        return true;
    }

    /**
     * Publishes the frame count only on success; generateVideo sets it either from the single
     * section's counter or by counting written samples.
     */
    private void afterSlice(boolean success) {
        if (success) {
            //set num
            mMediaRecHelper.setWrittenVideoNum(mWrittenVideoNum);
        }
    }

    /**
     * Collects the non-empty MP4 paths in section order, keeping each section's position: sections
     * [a.mp4, empty, c.mp4] give slices (a.mp4, 0) and (c.mp4, 2), so later lookups by
     * sectionIndex reach the right MediaSection.
     */
    private List<MediaSlice> getVideoSlice() {
        List<MediaSlice> ret = new ArrayList<MediaSlice>();
        ArrayList<MediaSection> mediaSections = mMediaRecHelper.getMediaSections();
        for (int i = 0; i< mediaSections.size(); i++) {
            String videoPath = mediaSections.get(i).getMp4Path();
            if (TextUtils.isEmpty(videoPath)) {
                continue;
            }
            MediaSlice item = new MediaSlice();
            item.path = videoPath;
            item.sectionIndex = i;
            ret.add(item);
        }
        return ret;
    }

    /**
     * Same filtering as getVideoSlice but on audio paths, so the audio and video lists can differ
     * in length when a section lacks one of them.
     */
    private List<MediaSlice> getAudioSlice() {
        List<MediaSlice> ret = new ArrayList<MediaSlice>();
        ArrayList<MediaSection> maArrayList = mMediaRecHelper.getMediaSections();
        for (int i = 0; i< maArrayList.size(); i++) {
            String audioPath = maArrayList.get(i).getAudioPath();
            if (TextUtils.isEmpty(audioPath)) {
                continue;
            }
            MediaSlice item = new MediaSlice();
            item.path = audioPath;
            item.sectionIndex = i;
            ret.add(item);
        }
        return ret;
    }

    /**
     * Produces the mode 0 video output: nothing for zero slices, a plain file copy for one, and a
     * remux of every slice's video samples into one MP4 track for two or more.
     */
    private void generateVideo() {

        //没有视频文件
        MediaExtractor extractor = new MediaExtractor();
        if (mVideoSlices.size() == 0) {
            extractor.release();
            return;
        }

        //只有一片，则复制文件
        if(mVideoSlices.size() == 1) {
            // With one slice there is nothing to splice, and the written frame count comes from
            // the section's counter instead of being counted.
            File src = new File(mVideoSlices.get(0).path);
            File dst = new File(mVideoOutputPath);
            FileUtils.copyFile(src, dst);

            int sectionIndex = mVideoSlices.get(0).sectionIndex;
            ArrayList<MediaSection> mediaSections = mMediaRecHelper.getMediaSections();
            // The index is range-checked before the lookup; when it is out of range
            // mWrittenVideoNum keeps its previous value.
            if (sectionIndex  < mediaSections.size() ){
                mWrittenVideoNum = mediaSections.get(sectionIndex).getVideoWrittenNum().get();
            }

            // A missing or empty copy is flagged as an error, which withholds onSpiceSuccess
            // later.
            if (!dst.exists() || dst.length() == 0) {
                reportBug(SplicerEnum.COPY_VIDEO_ERROR, "generate video final file size : " + dst.length() + "byte, path : " + dst.getAbsolutePath(), null);

            }

            LogHelper.d(TAG, "generate video final file size : " + dst.length() + "byte, path : " + dst.getAbsolutePath());
            extractor.release();
            return;
        }

        //有多片文件
        MediaMuxer muxer;
        try {
            LogHelper.d(TAG, "create muxer, path : " + mVideoOutputPath);
            // The muxer writes straight to the output path that checkVideoParams cleared.
            muxer = new MediaMuxer(mVideoOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.MUXER_CREATE_ERROR, "----- create muxer fail -----, path : " + mVideoOutputPath, e);
            return;
        }

        try {
            extractor.setDataSource(mVideoSlices.get(0).path);
        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.EXTRACTOR_SET_DATA_RESOURCE_ERROR, "----- extractor set data source exception -----" + "\npath : " + mVideoSlices.get(0).path, e);
            return;
        }

        int videoTrack = -1;//muxer中的视频轨道
        int sourceTrack = -1;//分片文件中的视频轨道
        //get the track index in the video
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The first slice's formats define the output track for all slices; if it has more
            // than one video track, videoTrack holds the last one added.
            if (mime.startsWith("video/")) {
                //添加视频轨道
                try {
                    videoTrack = muxer.addTrack(format);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportBug(SplicerEnum.MUXER_ADD_TRACK_ERROR, "----- muxer add track -----", e);
                }
            }
        }

        // Without a video track there is nothing to mux, and the splice ends here.
        if (videoTrack < 0) {
            return;
        }

        //开始
        try {
            // MediaMuxer needs every addTrack before start and start before any writeSampleData,
            // which is why tracks are added from the first slice before the loop.
            muxer.start();
        } catch (Exception e) {
            e.printStackTrace();
            reportBug(SplicerEnum.MUXER_START_ERROR, "muxer start error", e);
            extractor.release();
            muxer.release();
            return;
        }

        long[] sliceVideoEndTimes;
        // Holds each slice's last written presentation time on the output timeline, so the offset
        // for slice j is the end of slice j-1 and offsets chain across all slices.
        sliceVideoEndTimes = new long[mVideoSlices.size()];

        for (int j = 0; j< mVideoSlices.size(); j++) {
            String path = mVideoSlices.get(j).path;

            File file = new File(path);
            LogHelper.d(TAG, j + " video section file size : " + file.length() + "bytes, path : " + file.getAbsolutePath());

            long sampleTime = 0;

            // Each slice gets a new extractor, since one extractor is bound to a single data
            // source.
            extractor.release();
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                reportBug(SplicerEnum.EXTRACTOR_SET_DATA_RESOURCE_ERROR, "setDataSource fail", e);
                extractor.release();
                try {
                    muxer.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                muxer.release();
                return;
            }

            // The buffer starts at 100 KiB and grows to the video track's KEY_MAX_INPUT_SIZE when
            // that is larger; getInteger throws if the key is absent, which startMux reports as
            // ERROR_UNKNOWN.
            int maxBufferSize = 100 * 1024;
            for (int k = 0; k < extractor.getTrackCount(); k++) {
                MediaFormat format = extractor.getTrackFormat(k);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    int bufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    if (bufferSize > maxBufferSize) {
                        maxBufferSize = bufferSize;
                    }
                    sourceTrack = k;
                }
            }

            //sample info
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer buffer = ByteBuffer.allocate(maxBufferSize);

            //开始写入
            extractor.selectTrack(sourceTrack);
            // Zero marks that no sample of this slice has been written yet; the first sample uses
            // that to bump the previous slice's end by one frame.
            sliceVideoEndTimes[j] = 0;

            int sampleSize;
            while (true) {
                buffer.clear();
                try {
                    sampleSize = extractor.readSampleData(buffer, 0);
                } catch (Exception e) {
                    sampleSize = 0;
                    e.printStackTrace();
                    reportBug(SplicerEnum.EXTRACTOR_READ_DATA_ERROR, "----- extractor readSampleData -----", e);
                }
                // A negative size means the selected track has no more samples.
                if (sampleSize < 0) {
                    break;
                }
                // Position and limit frame exactly the sample's bytes for the muxer.
                buffer.position(0);
                buffer.limit(sampleSize);


                //修正时视频间时间差，即时间戳很突然
                if (0 == sliceVideoEndTimes[j]) {
                    // Runs once per slice, before its first sample, so the new slice doesn't share
                    // the last frame's time. At 20 fps the step is 50000 us: a slice ending at
                    // 2950000 makes the next slice's sample at time 0 land at 3000000.
                    if (0 != j ) {
                        sliceVideoEndTimes[j-1] += (1000000 / mVideoFps);//上一个分片的最后时间戳
                    }
                }

                sampleTime = extractor.getSampleTime();

                // The sample's own time is shifted by the previous slice's end, giving one
                // continuous timeline.
                sampleTime = sampleTime + getOffsetTime(sliceVideoEndTimes, j);

                info.flags = extractor.getSampleFlags();
                info.size = sampleSize;
                info.offset = 0;
                info.presentationTimeUs = sampleTime;

                // After the last sample this holds the slice's end time, which the next slice uses
                // as its offset.
                sliceVideoEndTimes[j] = sampleTime;

                StringBuilder sb = new StringBuilder();
                //video
                sb.append("video ") .append("----- size : ").append(info.size)
                        .append(", flags : ").append(info.flags).append(", pts : ").append(info.presentationTimeUs);

                try {
                    muxer.writeSampleData(videoTrack, buffer, info);
                    // Counted only when the write does not throw, so a failed write is reported
                    // but not counted.
                    mWrittenVideoNum ++;
                } catch (Exception e) {
                    e.printStackTrace();
                    reportBug(SplicerEnum.MUXER_WRITE_DATA_ERROR, "----- muxer writeSampleData-----"+sb.toString(), e);
                }
                extractor.advance();
            }

        }

        extractor.release();

        //停止
        muxer.stop();

        //释放
        muxer.release();

        File outputFile = new File(mVideoOutputPath);
        LogHelper.d(TAG, "generate video final file size : " + outputFile.length() + "bytes");
    }

    /**
     * Returns the output end time of the slice before index, or 0 for the first slice or a null
     * array.
     */
    private long getOffsetTime(long[] sliceTimes, int index) {

        if (null == sliceTimes) {
            return  0;
        }

        if (0 == index) {//第一段，则没有偏移时间
            return 0;
        } else {
            return sliceTimes[index-1];
        }
    }

    //==音频文件合并策略==：将 音频文件进行规整化，再合并，规整化是指减少过大、过小的音频文件，使其和视频流保持一致
    private void generateAudio() {

        // Builds the mode 0 audio output from the recorded slices into one WAV at the config's
        // rate and channels with 16 bits. Each slice is fitted to its section's video length when
        // a video duration is known, otherwise appended as is.
        if (TextUtils.isEmpty(mAudioOutputPath)) {return;}
    	if (null == mAudioSlices || mAudioSlices.size() == 0) {return;}

        WavFileWriter writer = new WavFileWriter();
        try {
            writer.openFile(mAudioOutputPath,
                    mRecordConfig.getAudioSampleRate(), 16, mRecordConfig.getAudioChannel());
        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR, "audio path : " + mAudioOutputPath, e);
        }

        long inputAllFileSize = 0;//统计打点使用

        for (int i = 0; i < mAudioSlices.size(); i++) {
            String path = mAudioSlices.get(i).path;
            File file = new File(path);
            LogHelper.d(TAG, i + " audio section file size : " + file.length() + "bytes");

            inputAllFileSize += file.length();

            // A zero video duration leaves no length to fit against, so each slice is appended
            // whole.
            if (mMediaRecHelper.getVideoDurationNanoSec() != 0) {//规整化一片音频，使其符合视频

                regularizeAudio(i, file, writer);
            } else {
                writeAudioDirect(file, writer);
            }

        }

        try {
            writer.closeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogHelper.d(TAG, " audio all file size : " + inputAllFileSize + "bytes");

        File outputFile = new File(mAudioOutputPath);
        LogHelper.d(TAG, "generate audio final file size : " + outputFile.length() + "bytes");
    }

    /**
     * Appends one recorded audio slice, trimmed or zero-padded to the byte length of its section's
     * video; the file length serves as the recorded size.
     */
    private void regularizeAudio(int sliceIndex, File file, WavFileWriter writer) {

        long sizeByRecorded = file.length();

        KsyRecordClientConfig recordConfig = mMediaRecHelper.getRecordConfig();
        long sizeByVideo;

        MediaSection mediaSection = mMediaRecHelper.getMediaSections().get(mAudioSlices.get(sliceIndex).sectionIndex);
        // Slices other than the last get one extra video frame of time (1000000000 / fps ns),
        // matching the one-frame gap the spliced video inserts after each slice.
        sizeByVideo = mediaSection.getVideoNanoSec() + ((sliceIndex != mAudioSlices.size() - 1)
                ? (1000000000 / recordConfig.getVideoFrameRate()) : 0);

        // 根据采样率、Channel、位深度换算字节数；位深度为16，所以乘2
        sizeByVideo = sizeByVideo * recordConfig.getAudioSampleRate() * recordConfig.getAudioChannel() * 2
                / 1000000000;

        // Worked example: a 2 s section at 20 fps, not last, gives 2050000000 ns, and at 44100 Hz
        // mono 16-bit that is 2050000000 * 44100 * 1 * 2 / 1000000000 = 180810 bytes; the
        // intermediate product fits easily in a long.
        if(sizeByRecorded % 2 != 0) {
            sizeByRecorded = sizeByRecorded + 1;
        }

        if(sizeByVideo % 2 != 0) {
            sizeByVideo = sizeByVideo + 1;
        }

        long fixByte = 0;
        // Padding happens only when the recording is more than 128 bytes short: with a target of
        // 180810, 180000 recorded bytes get 810 zero bytes, while 180700 get none.
        if (sizeByRecorded < (sizeByVideo - THRESHOLD_AUDIO_FILE)) {//audio doesn't fixed to video duration
            //补齐差额字节
            fixByte = sizeByVideo - sizeByRecorded;
        }

        // Sized to the target, so the single read below copies at most that many bytes and a
        // longer recording is cut to the video length.
        byte[] buffer = new byte[(int)sizeByVideo];
        InputStream in = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            in = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(in);
            int length = -1;

            while ((length = bufferedInputStream.read(buffer)) != -1) {
                writer.writeData(buffer, 0, length);
                break;
            }

            // Zero bytes are silence in signed 16-bit PCM, so the shortfall is filled from a
            // freshly zeroed array.
            if (fixByte > 0) {//填充
                byte[] tBuffer = new byte[(int)fixByte];
                writer.writeData(tBuffer, 0, tBuffer.length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR,"----- generate audio fail -----", e);
        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR,"----- generate audio fail -----", e);
        } finally {
            try {
                if(bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if(in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the whole file in 1 MiB chunks with no length adjustment; read errors are only
     * printed, and only close failures go to reportBug.
     */
    private void writeAudioDirect(File file, WavFileWriter writer) {
        byte[] buffer = new byte[1048576];
        InputStream in = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            in = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(in);
            int length = -1;

            while ((length = bufferedInputStream.read(buffer)) != -1) {
                writer.writeData(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if(in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR,"----- generate audio fail -----", e);
            }
        }

    }

    //按视频总时长截取或循环背景音乐，生成音频文件
    private void generateBgm() {
        // Needs an output path, a background path and at least one video slice, then sums the
        // slice video durations to size the background audio.
        if (TextUtils.isEmpty(mAudioOutputPath)) {return;}
        if (TextUtils.isEmpty(mBgmPath)) {return;}
        if (null == mVideoSlices || mVideoSlices.size() == 0) {return;}

        KsyRecordClientConfig recordConfig = mMediaRecHelper.getRecordConfig();
        long videoDuration = 0;
        MediaSlice item;
        MediaSection videoSection;
        for (int i = 0; i < mVideoSlices.size(); i++) {
            item = mVideoSlices.get(i);

            videoSection = mMediaRecHelper.getMediaSections().get(item.sectionIndex);

            // Adds a one-frame gap after each slice but the last, as generateVideo does; slices of
            // 3 s and 2 s at 20 fps give 3000000000 + 50000000 + 2000000000 = 5050000000 ns.
            videoDuration += videoSection.getVideoNanoSec() + ( (i == mVideoSlices.size() - 1)
                    ? 0 : (1000000000 / recordConfig.getVideoFrameRate()));

        }
        // The example's 5050000000 ns becomes 5050000 us, the unit passed on as videoDuration.
        videoDuration = videoDuration / 1000;//微秒

        genWavByVidDuration(videoDuration, mBgmPath, mAudioOutputPath);

    }

    /**
     * Reads in chunks of audioNeedSizeByVideo bytes and writes each one, stopping at end of data
     * or after a chunk shorter than that size.
     */
    private void cutOutBgm(int audioNeedSizeByVideo, WavFileReader reader, WavFileWriter writer) {
        byte[] audioNeedFile = new byte[audioNeedSizeByVideo];
        int readSize;

        while(true) {
            readSize = reader.readData(audioNeedFile, 0, audioNeedSizeByVideo);
            if(readSize == -1) {
                break;
            }

            writer.writeData(audioNeedFile, 0, readSize);
            if(readSize != audioNeedSizeByVideo) {
                break;
            }
        }
    }

    /**
     * Repeats the source data until audioNeedSizeByVideo bytes are covered: a number of full
     * passes, then one partial pass for the remainder.
     */
    private void loopBgm(int audioSizeByRecorded, int audioNeedSizeByVideo,  WavFileReader reader, WavFileWriter writer) {
        /** 这里要估算出循环次数，最后一次只写入剩余的字节数。
         */
        int loop = audioNeedSizeByVideo / audioSizeByRecorded;
        // With 100000 bytes recorded and 250000 needed, loop is 2 and finalLength is 50000: passes
        // 0 and 1 copy the whole data, and pass 2 copies 50000 bytes.
        int finalLength = audioNeedSizeByVideo % audioSizeByRecorded;

        byte[] bgmBuffer = null;

        // The <= bound runs loop full passes plus the final partial one; full passes read in 1 MiB
        // chunks until readData returns -1.
        for(int i = 0; i <= loop; i++) {
            boolean isFin = (i == loop);
            bgmBuffer = new byte[isFin ? finalLength : 1048576];
            int readSize;

            while(true) {
                readSize = reader.readData(bgmBuffer, 0, bgmBuffer.length);
                if(readSize == -1) {
                    break;
                }
                writer.writeData(bgmBuffer, 0, readSize);
                if(isFin && readSize == finalLength) {
                    break;
                }
            }

            try {
                // Rewinds to the first data byte after the header, so the next pass starts from
                // the beginning of the audio.
                reader.seek(reader.getWavFileHeader().mHeaderSize);
            } catch (IOException e) {
                e.printStackTrace();
                reportBug(SplicerEnum.WRITE_AUDIO_DATA_ERROR, "seek", e);
            }
        }
    }

    /**
     * Mode 1 splice: joins slices that each hold a video and an audio track into one MP4, shifting
     * both tracks' timestamps per slice. One slice is copied as is, and zero slices write nothing.
     */
    private void generateMedia() {

        MediaExtractor extractor = new MediaExtractor();
        if (mVideoSlices.size() == 0) {
            return;
        }

        //只有一片，则复制文件
        if(mVideoSlices.size() == 1) {
            File src = new File(mVideoSlices.get(0).path);
            File dst = new File(mVideoOutputPath);
            FileUtils.copyFile(src, dst);
            return;
        }

        //有多片文件
        MediaMuxer muxer;
        try {
            muxer = new MediaMuxer(mVideoOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.MUXER_CREATE_ERROR, "----- create muxer fail -----, path : " + mVideoOutputPath, e);
            return;
        }

        try {
            extractor.setDataSource(mVideoSlices.get(0).path);
        } catch (IOException e) {
            e.printStackTrace();
            reportBug(SplicerEnum.EXTRACTOR_SET_DATA_RESOURCE_ERROR, "setDataSource fail", e);
            return;
        }
        int videoTrack = -1;
        int audioTrack = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The first slice defines the output tracks: one video track and one audio track in
            // the muxer.
            if (mime.startsWith("video/")) {
                videoTrack = muxer.addTrack(format);
            }
            if (mime.startsWith("audio/")) {
                audioTrack = muxer.addTrack(format);
            }
        }

        // Both a video and an audio track are required; otherwise nothing is written.
        if (videoTrack < 0 || audioTrack < 0) {
            return;
        }

        try {
            muxer.start();
        } catch (Exception e) {
            e.printStackTrace();
            reportBug(SplicerEnum.MUXER_START_ERROR, "muxer start error", e);
            extractor.release();
            muxer.release();
            return;
        }
        long sampleTime = 0;

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int maxBufferSize = 100 * 1024;
        ByteBuffer buffer = ByteBuffer.allocate(maxBufferSize);

        long[] sliceVideoEndTimes;
        long[] sliceAudioEndTimes;
        sliceVideoEndTimes = new long[mVideoSlices.size()];
        // Separate end-time arrays, because the two tracks advance by different frame durations.
        sliceAudioEndTimes = new long[mVideoSlices.size()];

        String path = null;
        for (int i = 0; i< mVideoSlices.size(); i++) {
            path = mVideoSlices.get(i).path;
            // A new extractor per slice, as in generateVideo.
            extractor.release();
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                reportBug(SplicerEnum.EXTRACTOR_SET_DATA_RESOURCE_ERROR, "setDataSource fail", e);
                extractor.release();
                try {
                    muxer.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                muxer.release();
                return;
            }
            //分片文件中的音视频轨道
            int sourceVideoTrack = -1;
            int sourceAudioTrack = -1;
            for (int j = 0; j < extractor.getTrackCount(); j++) {
                MediaFormat format = extractor.getTrackFormat(j);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    sourceVideoTrack = j;
                }
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    sourceAudioTrack = j;
                }
                // The buffer grows to the largest KEY_MAX_INPUT_SIZE among all tracks; containsKey
                // is checked first, so a format without the key does not throw.
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        && format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) > buffer.capacity()) {
                    buffer = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // A slice lacking either track stops the splice: the error is reported, and the muxer
            // is stopped and released.
            if (sourceAudioTrack < 0 || sourceVideoTrack < 0) {
                reportBug(SplicerEnum.EXTRACTOR_READ_DATA_ERROR, "track missing, path : " + path, null);
                extractor.release();
                try {
                    muxer.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                muxer.release();
                return;
            }

            //开始写入
            extractor.selectTrack(sourceVideoTrack);
            int sampleSize;
            // Video pass for this slice, offset as in generateVideo, but samples aren't counted
            // and a write error propagates to startMux as ERROR_UNKNOWN.
            while (true) {
                buffer.clear();
                sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    break;
                }
                buffer.position(0);
                buffer.limit(sampleSize);

                //修正时视频间时间差，即时间戳很突然
                if (0 == sliceVideoEndTimes[i]) {
                    if (0 != i ) {
                        sliceVideoEndTimes[i-1] += (1000000 / mVideoFps);//上一个分片的最后时间戳
                    }
                }

                sampleTime = extractor.getSampleTime();
                sampleTime = sampleTime + getOffsetTime(sliceVideoEndTimes, i);
                info.flags = extractor.getSampleFlags();
                info.size = sampleSize;
                info.offset = 0;
                info.presentationTimeUs = sampleTime;
                sliceVideoEndTimes[i] = sampleTime;

                //video
                StringBuilder sb = new StringBuilder();
                    sb.append("video ") .append("----- size : ").append(info.size)
                        .append(", flags : ").append(info.flags).append(", pts : ").append(info.presentationTimeUs);

                muxer.writeSampleData(videoTrack, buffer, info);

                extractor.advance();
            }

            //开始写入
            extractor.selectTrack(sourceAudioTrack);
            // Audio pass for this slice, written after all of its video samples.
            int sampleSize2 = 0;
            while (true) {
                buffer.clear();
                sampleSize2 = extractor.readSampleData(buffer, 0);
                if (sampleSize2 < 0) {
                    break;
                }
                buffer.position(0);
                buffer.limit(sampleSize2);

                //修正时音频间时间差，即时间戳很突然
                if (0 == sliceAudioEndTimes[i]) {
                    // The audio gap is one audio frame of 1000000 / mAudioFps us: with mAudioFps
                    // 43 that adds 23255 us to the previous slice's audio end.
                    if (0 != i ) {
                        sliceAudioEndTimes[i-1] += (1000000 / mAudioFps);//上一个分片的最后时间戳
                    }
                }

                sampleTime = extractor.getSampleTime();
                sampleTime = sampleTime + getOffsetTime(sliceAudioEndTimes, i);

                info.flags = extractor.getSampleFlags();
                info.size = sampleSize2;
                info.offset = 0;
                info.presentationTimeUs = sampleTime;
                sliceAudioEndTimes[i] = sampleTime;

                //audio
                StringBuilder sb = new StringBuilder();
                sb.append("audio ") .append("----- size : ").append(info.size)
                        .append(", flags : ").append(info.flags).append(", pts : ").append(info.presentationTimeUs);

                muxer.writeSampleData(audioTrack, buffer, info);

                extractor.advance();
            }
        }

        extractor.release();
        muxer.stop();
        muxer.release();
    }

    /**
     * Central error path: builds a message from the mode prefix, the given text, the current call
     * stack and the exception message if any. It logs that message, sends it through
     * ApplicationDelegate and the listener, and sets occurErr so startMux withholds
     * onSpiceSuccess.
     */
    private void reportBug(SplicerEnum se, String ext, Exception exception) {
        String msg =  getLogPrefix()  + "\n" + ext +"\n" + Log.getStackTraceString(new Throwable()) + ((exception == null) ? ("") : ("\n" + exception.getMessage()));

        LogHelper.d(TAG, msg);

        ApplicationDelegate.reportBug(BUG_MAIN_CODE_301, se.ordinal(), msg);
        if (mListener != null) {
            mListener.onSpiceError(se, ext);
        }
        occurErr = true;
    }

    private boolean isSupportedMode(int mode) {
        if(mode < 0 || mode > 1) {
            return false;
        }
        return true;
    }

    /**
     * One slice file and the position of its MediaSection in the helper's full section list, not
     * in the filtered slice list.
     */
    static final class MediaSlice {
        public String path = "";
        public int sectionIndex;
    }

    /**
     * Receives startMux progress; onSpiceFinish is the last callback of each run, and onSpiceError
     * may arrive several times in one run.
     */
    public interface OnSplicerListener {
        public void onSpiceStarted();
        public void onSpiceError(SplicerEnum error, String msg);
        public void onSpiceSuccess();
        public void onSpiceFinish();
        public void onCheckMediaFailed();
    }
}
