/*
 * Plays a gift animation built from two downloaded MP4 videos through the native
 * VVGiftPlayerRuntime, optionally drawing anchor and user logos into sprite slots. setGiftItem
 * checks that the videos exist, reads an optional layout.txt and the vvgift.cfg sprite config,
 * then loads the needed logos asynchronously. Each logo callback and a final direct call all go
 * through startPlayback, which waits until both logo flags are set and then claims the item once
 * under a lock. It then initializes and plays the runtime. Outcomes are reported through
 * notifyGiftStart or notifyGiftFinish with numeric result codes, including the end-of-playback
 * event from playerListener.
 */
package com.torrovex.cmvideo.chat.giftanim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.download.DownloadUtil;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LogUtils;
import com.cmcm.vvmedia.runtime.VVGiftPlayerRuntime;
import com.cmcm.vvmedia.utils.VVDeviceChecker;
import com.cmcm.vvmedia.utils.VVMatrixConfig;
import com.torrovex.cmvideo.chat.R;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoGiftAnimator extends BaseGiftAnimator {

    /**
     * Requested width and height for both logo loads; the constructor replaces 150 with the round
     * mask's pixel width when the mask decodes.
     */
    private int logoSize = 150;
    /**
     * Set when the anchor slot shows the family icon, which makes startPlayback pass no round mask
     * for that logo.
     */
    private boolean anchorUrlOverride = false;

    /**
     * Layout values handed to setRendererLayoutParams; the field defaults (-1, 0, 0, -1, 1) are
     * what a missing key in layout.txt yields.
     */
    public static class VideoConfig {
        public int positionType = -1;
        public float verticalOffsetRatio = 0;
        public float horizontalOffsetRatio = 0;
        public int scaleType = -1;
        public float scaleToScreenRatio = 1f;

        /**
         * Returns null for an empty path, a missing or unreadable file, a short read, bad JSON, or
         * JSON without a "layout" object; otherwise each key falls back to the default shown in
         * its optInt/optDouble call.
         */
        public static VideoConfig loadLayout(String resPath) {
            if (TextUtils.isEmpty(resPath)) return null;
            FileInputStream fis = null;
            VideoConfig config = null;
            try {
                fis = new FileInputStream(new File(resPath, "layout.txt"));
                int size = fis.available();
                byte[] buffer = new byte[size];
                // A single read must fill the whole buffer sized by available(); anything shorter
                // is treated as a failure rather than parsing partial JSON.
                if (fis.read(buffer) != size) {
                    return null;
                }

                JSONObject object = new JSONObject(new String(buffer)).optJSONObject("layout");
                if (object == null) {
                    return null;
                }

                config = new VideoConfig();

                config.positionType = object.optInt("positionType", -1);
                config.verticalOffsetRatio = (float) object.optDouble("verticalOffsetRatio", 0);
                config.horizontalOffsetRatio = (float) object.optDouble("horizontalOffsetRatio", 0);
                config.scaleType = object.optInt("scaleType", -1);
                config.scaleToScreenRatio = (float) object.optDouble("scaleToScreenRatio", 1);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                config = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                    fis = null;
                }
            }
            return config;
        }
    }

    // 是否使用硬件解码
    private boolean hwDecodeEnabled = true;
    /**
     * The decoder choice actually used for the current item, recomputed in startPlayback and
     * reported in every VideoGiftAnimResult; hwDecodeEnabled only allows it.
     */
    private boolean hwDecodeActive = true;
    /**
     * Shared by all instances and read from cloud config only on the first construction in the
     * process, then passed as the first argument of initializeWrapper.
     */
    private static boolean cloudSwitch = false;
    private static boolean cloudLoaded = false;


    private boolean anchorLogoDone = false;
    private boolean userLogoDone = false;
    private Bitmap anchorLogo = null;
    private Bitmap userLogo = null;

    // logo圆角遮罩
    private Bitmap roundMask;
    private VideoConfig layoutConfig = null;
    /**
     * Guards the slot check in startPlayback, which can be reached from the image-load callbacks
     * and from setGiftItem itself.
     */
    private Object lock = new Object();

    public VideoGiftAnimator(boolean enableHWCodec, BaseGiftAnimatorInterface.BigGiftAnimatorListener listener) {
        // 使用前调用releaseWrapper以释放之前的播放资源
        VVGiftPlayerRuntime.releaseWrapper();
        VVGiftPlayerRuntime.setLogPath(LogUtils.getLogDirectory());

        hwDecodeEnabled = enableHWCodec;
        this.listener = listener;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disables density scaling so the mask keeps its resource pixel size, which then becomes
        // logoSize.
        options.inScaled = false;
        roundMask = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.icon_round_mask, options);
        logoSize = roundMask != null ? roundMask.getWidth() : 150;

        if (!cloudLoaded) {
            cloudSwitch = CloudConfigDefine.isVvgiftTrlMode();
            cloudLoaded = true;
        }
    }

    @Override
    public final void setGiftItem(final GiftShowItemBean item) {
        super.setGiftItem(item);

        // A null item is reported as finished with all -1 codes and nothing else runs.
        boolean hasError = false;
        if (item == null) {
            notifyGiftFinish(item, new GiftAnimResult(-1, -1, -1, 0));
            hasError = true;
        }

        if (hasError) return;

        if (!checkDevice()) return;

        // The animator is reused across items, so logos, done flags and the override flag from the
        // previous item are cleared first.
        anchorLogo = null;
        userLogo = null;
        anchorLogoDone = false;
        userLogoDone = false;
        anchorUrlOverride = false;

        final String path = DownloadUtil.getInstance().fetchPath(item.zipUrl, "frameSrc");
        // File names are appended directly to the fetched path with no separator added.
        final String videoA = path + "vvgift-a.mp4";
        final String videoB = path + "vvgift-b.mp4";

        boolean hasVideo = !TextUtils.isEmpty(path) &&
                DownloadUtil.getInstance().isFileNonEmpty(videoA) &&
                DownloadUtil.getInstance().isFileNonEmpty(videoB);

        if (!hasVideo) {
            // Missing or empty videos end the item with result codes (1, 1, 0, 0) before any
            // layout or config is read.
            notifyGiftFinish(item, new VideoGiftAnimResult(1, 1, 0, 0, hwDecodeActive));
            return;
        }

        // After this fallback layoutConfig is non-null, and the defaults of a new VideoConfig
        // equal the values in startPlayback's null branch.
        layoutConfig = VideoConfig.loadLayout(path);
        if (layoutConfig == null) {
            layoutConfig = new VideoConfig();
        }

        final VVMatrixConfig matrixConfig = new VVMatrixConfig();
        int error = matrixConfig.loadConfigFile(path + "vvgift.cfg");
        // Without a usable sprite config both logos are marked done and playback starts at once;
        // logos stay null, so no setLogo call runs.
        if (error != 0 || matrixConfig.mSpriteTags == null || matrixConfig.mSpriteTags.size() <= 0) {
            anchorLogoDone = true;
            userLogoDone = true;
            startPlayback(matrixConfig, videoA, videoB);
            return;
        }

        // indexOf gives -1 for an absent tag, which skips that logo load and marks it done
        // immediately.
        final int anchorTagIndex = matrixConfig.mSpriteTags.indexOf("anchorLogo");
        final int userTagIndex = matrixConfig.mSpriteTags.indexOf("userLogo");

        if (anchorTagIndex != -1) {
            // Gifts other than COMMON use the receiver logo, with null turned into an empty URL;
            // lockType 12 with a family icon overrides either choice.
            String logoUrl = key;
            if (item.giftType != CommonsSDK.GiftType.COMMON) {
                logoUrl = item.receiverLogo == null ? "" : item.receiverLogo;
            }
            if (item.lockType == 12 && !TextUtils.isEmpty(item.familyIcon)) {
                logoUrl = item.familyIcon;
                anchorUrlOverride = true;
            }
            CommonsSDK.loadImageSized(logoUrl, logoSize, logoSize, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, Bitmap bitmap) {
                    anchorLogo = bitmap;
                    anchorLogoDone = true;
                    startPlayback(matrixConfig, videoA, videoB);
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason type) {
                    // When shouldPlay() is false the flag stays unset, so startPlayback keeps
                    // returning early for this item.
                    if (!shouldPlay()) return;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    // The fallback icon is decoded unscaled so the bitmap keeps its resource pixel
                    // size.
                    anchorLogo = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.default_icon_150, options);
                    anchorLogoDone = true;
                    startPlayback(matrixConfig, videoA, videoB);
                }
            });
        } else {
            anchorLogo = null;
            anchorLogoDone = true;
        }

        if (userTagIndex != -1) {
            CommonsSDK.loadImageSized(item.userLogo, logoSize, logoSize, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, Bitmap bitmap) {
                    userLogo = bitmap;
                    userLogoDone = true;
                    startPlayback(matrixConfig, videoA, videoB);
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason type) {
                    if (!shouldPlay()) return;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    userLogo = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.default_icon_150, options);
                    userLogoDone = true;
                    startPlayback(matrixConfig, videoA, videoB);
                }
            });
        } else {
            userLogo = null;
            userLogoDone = true;
        }
        // Covers the case where no logo load is pending; if a load is still in flight this call
        // returns early and the later callback starts playback.
        startPlayback(matrixConfig, videoA, videoB);
    }

    private void startPlayback(final VVMatrixConfig matrixConfig, final String videoA, final String videoB) {
        // 两个logo都处理完后才开始播放
        if (!anchorLogoDone || !userLogoDone) {
            return;
        }
        synchronized (lock) {
            // Only the first caller to find slot 0 plays the item; it sets slot to 2, so later
            // calls for the same item return here.
            if (giftItem.slot != 0) return;
            giftItem.slot = 2;
        }

        // animationType 67000 forces software decoding; otherwise hardware decoding is used only
        // when it is enabled and the device checker reports support.
        if (hwDecodeEnabled && giftItem.animationType != 67000) {
            hwDecodeActive = VVDeviceChecker.isVVMediaSupportedHWDecoder();
        } else {
            hwDecodeActive = false;
        }

        if (layoutConfig == null) {
            VVGiftPlayerRuntime.setRendererLayoutParams(-1, 0, 0, -1, 1f);
        } else {
            VVGiftPlayerRuntime.setRendererLayoutParams(layoutConfig.positionType, layoutConfig.verticalOffsetRatio, layoutConfig.horizontalOffsetRatio, layoutConfig.scaleType, layoutConfig.scaleToScreenRatio);
        }

        // Both videos get the same decoder flag; a zero return means the runtime is ready to take
        // logos and play.
        int error = VVGiftPlayerRuntime.initializeWrapper(cloudSwitch, videoA, hwDecodeActive, videoB, hwDecodeActive, giftItem.toString(), playerListener);

        if (error == 0) {
            // 设置logo
            if (matrixConfig != null && anchorLogo != null && roundMask != null) {
                // A logo is set only when its bitmap and the mask exist; a non-null bitmap implies
                // its tag was found, so the index passed is valid.
                setLogo(matrixConfig, anchorLogo, anchorUrlOverride ? null : roundMask, matrixConfig.mSpriteTags.indexOf("anchorLogo"));
            }
            if (matrixConfig != null && userLogo != null && roundMask != null) {
                setLogo(matrixConfig, userLogo, roundMask, matrixConfig.mSpriteTags.indexOf("userLogo"));
            }

            // Logos are set after a successful init and before play; a play failure yields codes
            // (3, playError, 1, 0), success calls notifyGiftStart.
            int playError = VVGiftPlayerRuntime.playWrapper();
            if (playError != 0) {
                VideoGiftAnimResult result = new VideoGiftAnimResult(3, playError, 1, 0, hwDecodeActive);
                notifyGiftFinish(giftItem, result);
            } else {
                notifyGiftStart(giftItem);
            }
        } else {
            if (hwDecodeActive && error <= -20000) {
                VideoGiftAnimResult result = new VideoGiftAnimResult(2, error, 2, 67000, hwDecodeActive);
                notifyGiftFinish(giftItem, result);
                return;
            }
            VideoGiftAnimResult result = new VideoGiftAnimResult(2, error, 3, 0, hwDecodeActive);
            notifyGiftFinish(giftItem, result);
        }
    }

    /**
     * Applies the sprite's frame matrix and then its image under the tag at idx; the image is
     * still sent if the matrix call fails, and the result is true only when both return 0.
     */
    private static boolean setLogo(VVMatrixConfig config, Bitmap roundedIcon, Bitmap roundMask, int idx) {
        boolean success;

        int ret = VVGiftPlayerRuntime.setLogoMatrix(
                config.mSpriteTags.get(idx), config.mFps, config.mFrames,
                config.mImageCanvasWidth, config.mImageCanvasHeight,
                config.mSpriteFrames.get(idx), config.mSpriteMatrix.get(idx)
        );
        if (ret != 0) success = false;
        else success = true;

        ret = VVGiftPlayerRuntime.setLogoImage(config.mSpriteTags.get(idx),
                roundedIcon, roundMask);
        if (ret != 0) success = false;
        return success;
    }

    @Override
    public final void prepare() {
        // Releases any native player state before the base preparation runs.
        VVGiftPlayerRuntime.releaseWrapper();
        super.prepare();
    }

    @Override
    public final void clearListener() {
        // Stops the native player before the base class clears the listener.
        VVGiftPlayerRuntime.releaseWrapper();
        super.clearListener();
    }


    /**
     * Called by the runtime when playback ends; an error reports codes (5, errorCode, 4, 0) plus
     * the decode and render statistics, a normal end reports (0, -1, 5, 0).
     */
    private VVGiftPlayerRuntime.VVGiftPlayerEventListener playerListener = new VVGiftPlayerRuntime.VVGiftPlayerEventListener() {
        @Override
        public void onVVGiftPlayerPlayEnded(int errorCode, int subCode, float elapsedTime, int frameCount, float decodeTime, float renderTime, int droppedFrames, int renderedFrames, boolean hwDecoderA, boolean hwDecoderB) {
            if (errorCode != 0) {
                VideoGiftAnimResult result = new VideoGiftAnimResult(5, errorCode, 4, 0, hwDecodeActive);
                result.subCode = subCode;
                result.elapsedTime = elapsedTime;
                result.frameCount = frameCount;
                result.decodeTime = decodeTime;
                result.renderTime = renderTime;
                result.droppedFrames = droppedFrames;
                result.renderedFrames = renderedFrames;
                result.hwDecoderA = hwDecoderA;
                result.hwDecoderB = hwDecoderB;
                notifyGiftFinish(giftItem, result);
            } else {
                VideoGiftAnimResult result = new VideoGiftAnimResult(0, -1, 5, 0, hwDecodeActive);
                notifyGiftFinish(giftItem, result);
            }
        }
    };
}
