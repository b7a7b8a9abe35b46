/*
 * Static helpers for the legacy android.hardware.Camera API. They open a camera by facing, cache
 * the camera count and the supported sizes, and set a preview size. They also scale a camera size
 * to cover or fit a view, and pack a width and height into one int. The static count and the size
 * table are shared by all callers.
 */
package com.ralviria.recordlib.service.core;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.cm.common.run.MainThreadHandler;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.util.HashMap;
import java.util.List;

public class CameraHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private static HashMap<Integer, List<Camera.Size>> camearSizeTable = new HashMap<>(2);


    /**
     * Returns the cached list for this key. On a miss, it opens the camera whose facing equals the
     * key, reads its video sizes, falls back to preview sizes, caches the result and releases the
     * camera. If no camera opens or the read throws, nothing is cached, so the next call tries
     * again.
     */
    public static List<Camera.Size> getSupportCameraSize(int index) {
        List<Camera.Size> list = camearSizeTable.get(index);
        if (list == null) {
            Camera camera = CameraHelper.getDefaultCamera(index);
            if (camera != null) {
                try {
                    list = camera.getParameters().getSupportedVideoSizes();
                    // getSupportedVideoSizes returns null when video and preview share one set of
                    // sizes.
                    if (list == null) {
                        list = camera.getParameters().getSupportedPreviewSizes();
                    }
                    camearSizeTable.put(index, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (camera != null) {
                camera.release();
            }
        }
        return list;
    }


    /**
     * Writes the chosen preview size into the Parameters and returns it. The camera only picks up
     * the change when the caller applies the Parameters with setParameters.
     */
    public static Camera.Size setupPreviewParams(Camera.Parameters parameters, int width, int height, final SurfaceView surfaceView) {
        Camera.Size support = CameraPreviewHelper.getRealOptimalPreviewSize(parameters, width, height);

        // Resizes the view to its parent's fixed width and height. The parent must be a
        // CameraSurfaceContainerView, or the cast throws.
        MainThreadHandler.b(new Runnable() {
            @Override
            public void run() {
                if (surfaceView != null) {
                    CameraSurfaceContainerView parent = (CameraSurfaceContainerView) surfaceView.getParent();
                    if (parent != null) {
                        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                        layoutParams.height = parent.getFixHeight();
                        layoutParams.width = parent.getFixWidth();
                        surfaceView.setLayoutParams(layoutParams);
                    }
                }

            }
        });

        parameters.setPreviewSize(support.width, support.height);
        KewlLiveLogger.log("camera preview size: w=" + support.width + ", h=" + support.height);

        return support;
    }

    /**
     * Only sizes with an area from 300,000 to 800,000 pixels count. The winner is the size whose
     * ratio differs least from w/h, with the difference times 10000 truncated to an int; a tie
     * goes to the larger area. With none in range, the first entry is returned. Example, target
     * 1280x720: 1280x720 is too large, 960x540 scores 0 and 640x480 scores 4444, so 960x540 wins.
     */
    private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        float targetRatio = (float) w / h;

        int[] ms = new int[]{300000, 800000};

        // Try to find an size match aspect ratio and size
        Camera.Size optimalSize = sizes.get(0);
        int miniArea = 100000000;
        int maxPreviewArea = 0;
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (area < ms[0] || area > ms[1])
                continue;
            int min = (int) Math.abs(((float) size.width / size.height - targetRatio) * 10000.0F);
            if (min < miniArea) {
                miniArea = min;
                optimalSize = size;
                maxPreviewArea = area;
            } else if (min == miniArea && area > maxPreviewArea) {
                optimalSize = size;
                maxPreviewArea = area;
            }
        }
        return optimalSize;
    }

    /**
     * Scales the camera size to cover the view by matching the side with the smaller size-to-view
     * ratio. Example: view 1080x1920 and size 1280x720 give ratios 1.185 and 0.375, so the height
     * is matched and the result is 3413x1920.
     */
    public static Point getCenterCropSize(int viewWidth, int viewHeight, Camera.Size size) {
        float widthRatio = size.width / (float) viewWidth;
        float heightRatio = size.height / (float) viewHeight;

        int w, h;

        float ratio = (float) size.width / size.height;
        if (widthRatio < heightRatio) {
            w = viewWidth;
            h = (int) (w / ratio);
        } else {
            h = viewHeight;
            w = (int) (h * ratio);
        }

        return new Point(w, h);
    }

    /**
     * Scales the camera size to fit inside the view by matching the side with the larger ratio.
     * The same view and size give 1080x607.
     */
    public static Point getCenterInsideSize(int viewWidth, int viewHeight, Camera.Size size) {
        float widthRatio = size.width / (float) viewWidth;
        float heightRatio = size.height / (float) viewHeight;

        int w, h;

        float ratio = (float) size.width / size.height;
        if (widthRatio > heightRatio) {
            w = viewWidth;
            h = (int) (w / ratio);
        } else {
            h = viewHeight;
            w = (int) (h * ratio);
        }

        return new Point(w, h);
    }

	/**
	 * A name can appear in more than one of these three lists; for example, MSM8939 is in all
	 * three.
	 */
	private static String[] mBatterQ_CPU_List = { "450", "626", "Kirin955",
		"APQ8064", "APQ8076", "APQ8084", "DELUXE", "Exynos7420",
		"EXYNOS5430", "EXYNOS5433", "Exynos7580", "FJDEV",
			"hi6210", "hi6250", "Kirin920", "Kirin925", "Kirin930", "Kirin935",
		"Kirin950", "m7", "MSM8216", "MSM8239", "MSM8626", "MSM8917",
		"MSM8920", "MSM8929", "MSM8937", "MSM8939", "MSM8940", "MSM8952",
		"MSM8953", "MSM8974", "MSM8976", "MSM8992", "MSM8994", "MSM8996",
		"MSM8998", "MT6735", "MT6755", "MT6757", "MT6771", "MT6797",
			"mt6799", "P10", "quark", "SAMSUNGJF", "SDM450", "SDM845",
		"SMDK4x12", "UNIVERSAL3470", "UNIVERSAL5260", "UNIVERSAL5410",
			"universal5422" };

	private static String[] mBadQ_CPU_List = { "APQ8016", "APQ8026", "APQ8064",
			"java", "Lab126", "MSM8226", "MSM8610", "MSM8939", "MSM8209",
			"MSM8212", "MSM8226", "MSM8609", "MSM8909", "MSM8916", "MSM8926",
			"MSM8928", "MSM8939", "MSM8952", "MSM8956", "MSM8994", "MT6572",
			"MT6580", "MT6582", "MT6589", "MT6591", "MT6732", "MT6735",
			"MT6737", "MT6739", "MT6750", "MT6757", "MT6763", "MT8127",
			"MT8135", "MT8163", "MT8173", "MT8321", "MT8382", "MT8735",
			"MT8752", "OctaCore1.4GHz", "Odin", "P25", "PXA1908", "k3v2",
			"PXA1928", "RK3126", "sc7731", "sc7731g", "sc8830", "sc9830",
			"sc9832", "SDM630", "SDM636", "SonyMobilefusion3", "sun50iw1",
			"sun8i", "UNIVERSAL3475" };
	private static String[] mMediumQ_CPU_List = { "hi6620", "Kirin920", "M86",
			"MSM8228", "MSM8628", "MSM8909", "MSM8917", "MSM8939", "MT6582",
			"MT6592", "MT6595", "MT6735", "MT6737", "MT6738", "MT6739", "MT6750",
			"MT6752", "MT6753", "MT6755", "MT6757", "MT6762", "MT6763",
			"MT6765", "MT6795", "MT6795", "MT6797", "MT8176", "MT8392",
			"MT8735", "MT8783", "MTK6757", "placeholder", "RK30board",
			"SamsungEXYNOS5420", "sc9850", "SDM450", "SDM630", "SDM636" };

	/**
	 * -1 means the count has not been read yet.
	 */
	private static int numberOfCameras = -1;

	/**
	 * 打开系统默认相机
	 * 		返回 camera 实例
	 */
	public static Camera getDefaultCameraInstance() {
		// With no argument, Camera.open() opens the first back-facing camera and returns null if
		// the device has none. An open failure is not caught here.
		Camera c = Camera.open();
		return c;
	}


	/**
	 *
	 * 打开后置相机
	 * @return 有后置相机:返回 camera 实例 没有:返回 null
	 */
	public static Camera getDefaultBackFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * 打开前置相机
	 *
	 * 	@return 有前置相机:返回 camera 实例 没有:返回 null
	 *
	 */
	public static Camera getDefaultFrontFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
     *  打开默认摄像头
     * @param cameraFacing
     * @return camera 实例， 没有摄像头返回 null
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static Camera getDefaultCamera(int cameraFacing) {
		int number = getNumberOfCameras();

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < number; i++) {
            Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == cameraFacing) {
				try {
					return Camera.open(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Reads the count from the platform only once; later calls reuse the cached value.
	 */
	public static int getNumberOfCameras() {
		if (numberOfCameras == -1) {
			numberOfCameras = Camera.getNumberOfCameras();
		}
		return numberOfCameras;
	}

	/**
	 * Packs the width into the low 16 bits and the height into the high 16 bits. Example: 1280x720
	 * gives 720·65536 + 1280 = 47,187,200. The width must stay below 65,536.
	 */
	public static int cameraSizeToInt(int width, int height) {
		return width | (height << 16);
	}

	/**
	 * This is an arithmetic shift, so a height of 32,768 or more comes back negative.
	 */
	public static int intToCameraHeight(int h) {
		return h >> 16;
	}

	public static int intToCameraWidth(int w) {
		return w & 0xFFFF;
	}

}
