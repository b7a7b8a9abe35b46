/*
 * Creates one instance of every color and beauty filter when constructed, then builds a filter
 * chain per request. Each chain holds an optional beauty filter, then the exposure filter, then
 * one color filter chosen by number. getFilter returns a new group each time, but the filters
 * inside it are the same shared objects. Changing a filter's settings therefore affects every
 * group already handed out. release() destroys and drops all of them, so getFilter must not be
 * called afterwards.
 */
package com.ralviria.recordlib.service.glrecoder;

import android.graphics.Bitmap;

import com.ralviria.recordlib.service.glrecoder.filter.GPUImageAlphaBlendFilter;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageBilateralFaceU;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageBilateralKSYPlus;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageExposureFilter;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageFilter;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageFilterGroup;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageGrayscaleFilter;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageGuideFilter;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageSkinBilateralBlurFilter;
import com.ralviria.recordlib.service.glrecoder.filter.GPUImageToneCurveFilter;
import com.ralviria.recordlib.service.glrecoder.util.GLToneCurveUtils;

public class CameraFilterTools {

    /**
     * In getFilter's switch, 98, 99 and 100 have no case of their own and fall to the default
     * pass-through filter.
     */
    public static final int FILTER_DEFAULT = 98;

    //BILATERAL KSY PLUS
    public static final int FILTER_GPU_IMAGE_BILATERAL_KSY_PLUS = 99;

    //BILATERAL EX
    public static final int FILTER_GPU_IMAGE_BILATERAL_EX = 100;
    /**
     * Beauty selectors for getFilter: 1 adds the KSY-plus bilateral filter, 2 the FaceU one, and 0
     * or any other value adds none.
     */
    public static final int TYPE_BEAUTY_BILATERAL_KSY_PLUS = 1; //KSY BILATERAL
    public static final int TYPE_BEAUTY_BILATERAL_EX = 2;       //KSY BILATERAL EX
    public static final int TYPE_BEAUTY_NULL = 0;               //NULL
    /**
     * Static and mutable, so shared by all instances. They are read on every getFilter call with
     * beauty type 2, so a change applies from the next call.
     */
    public static float FILTER_GPU_IMAGE_BILATERAL_EX_SMOOTH = 0.5f;
    public static float FILTER_GPU_IMAGE_BILATERAL_EX_ROSY = 0.5f;
    public static float FILTER_GPU_IMAGE_BILATERAL_EX_FARI = 0.5f;
    public static float FILTER_GPU_IMAGE_BILATERAL_EX_PINK = 0.5f;

    private GPUImageFilter mNoneFilter;
    private GPUImageToneCurveFilter mJunoToneCurve;
    private GPUImageToneCurveFilter mAntiqueToneCurve;
    private GPUImageToneCurveFilter mGlacierToneCurve;
    private GPUImageToneCurveFilter mRiseToneCurve;
    private GPUImageToneCurveFilter mFreshToneCurve;
    private GPUImageToneCurveFilter mFilmToneCurve;
    private GPUImageAlphaBlendFilter mAlphaBlendFilter;
    private GPUImageGuideFilter mGuideSmoother;
    private GPUImageExposureFilter mExposureFilter;
    private GPUImageToneCurveFilter mBalanceCurve;
    private GPUImageToneCurveFilter mVividCurve;
    private GPUImageToneCurveFilter mDeepNewCurve;
    private GPUImageToneCurveFilter mRosyCurve;
    private GPUImageGrayscaleFilter mDeepCurve;
    private GPUImageToneCurveFilter mOcean2Curve;
    private GPUImageToneCurveFilter mPinkCurve;
    private GPUImageToneCurveFilter mG03Curve;
    private GPUImageToneCurveFilter mRoseGoldCurve;
    /**
     * Static, so one bitmap is shared by all instances; release() recycles it if it is set and not
     * yet recycled.
     */
    private static Bitmap mBitmap;
    private GPUImageSkinBilateralBlurFilter mSkinBilateral;
    private GPUImageBilateralKSYPlus mGpuImageBilateralKSYPlus;
    private GPUImageBilateralFaceU mGpuImageBilateralFaceU;

    /**
     * Each tone curve's stream number matches the getFilter case that selects it. The exception is
     * the curve loaded from stream 11, which is reached through case 17, while case 11 picks the
     * grayscale filter.
     */
    public CameraFilterTools(int width, int height) {
        mNoneFilter = new GPUImageFilter();
        mJunoToneCurve = new GPUImageToneCurveFilter();
        mJunoToneCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(2));

        mAntiqueToneCurve = new GPUImageToneCurveFilter();
        mAntiqueToneCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(3));

        mGlacierToneCurve = new GPUImageToneCurveFilter();
        mGlacierToneCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(4));

        mRiseToneCurve = new GPUImageToneCurveFilter();
        mRiseToneCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(6));

        mFreshToneCurve = new GPUImageToneCurveFilter();
        mFreshToneCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(7));

        mFilmToneCurve = new GPUImageToneCurveFilter();
        mFilmToneCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(8));

        mBalanceCurve = new GPUImageToneCurveFilter();
        mBalanceCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(10));

        mDeepCurve = new GPUImageGrayscaleFilter();

        mDeepNewCurve = new GPUImageToneCurveFilter();
        mDeepNewCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(11));

        mOcean2Curve = new GPUImageToneCurveFilter();
        mOcean2Curve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(12));

        mPinkCurve = new GPUImageToneCurveFilter();
        mPinkCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(13));

        mRoseGoldCurve = new GPUImageToneCurveFilter();
        mRoseGoldCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(14));

        mRosyCurve = new GPUImageToneCurveFilter();
        mRosyCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(15));

        mVividCurve = new GPUImageToneCurveFilter();
        mVividCurve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(16));

        mG03Curve = new GPUImageToneCurveFilter();
        mG03Curve.setFromCurveFileInputStream(GLToneCurveUtils.getInputStream(18));

        // Starts at exposure 0 and sits in every group getFilter builds, between the beauty filter
        // and the color filter.
        mExposureFilter = new GPUImageExposureFilter(0f);

        mSkinBilateral = new GPUImageSkinBilateralBlurFilter();
        // Built with the width and height passed to this constructor.
        mGuideSmoother = new GPUImageGuideFilter(8, 0, width, height);
        mGuideSmoother.setEps(0.001f);
        mGuideSmoother.setAlpha(1.0f);

        mGpuImageBilateralFaceU = new GPUImageBilateralFaceU();
        mGpuImageBilateralKSYPlus = new GPUImageBilateralKSYPlus();
    }

    /**
     * Chain order is beauty, exposure, color. Example: getFilter(12, 2) gives FaceU with the
     * current static levels, then exposure, then the Ocean2 curve. getFilter(5, 0) gives exposure
     * then the pass-through filter, since 5 has no case.
     */
    public GPUImageFilter getFilter(int filterType, int beautyType) {

        GPUImageFilterGroup curveGroup = new GPUImageFilterGroup();

        if (beautyType == TYPE_BEAUTY_BILATERAL_KSY_PLUS) {
            curveGroup.addFilter(mGpuImageBilateralKSYPlus);
        } else if (beautyType == TYPE_BEAUTY_BILATERAL_EX) {
            // The argument order here is pink, fari, rosy, smooth. The call updates the shared
            // FaceU instance, so groups built earlier see the new levels too.
            mGpuImageBilateralFaceU.setBeautyLevel(FILTER_GPU_IMAGE_BILATERAL_EX_PINK,
                    FILTER_GPU_IMAGE_BILATERAL_EX_FARI,
                    FILTER_GPU_IMAGE_BILATERAL_EX_ROSY,
                    FILTER_GPU_IMAGE_BILATERAL_EX_SMOOTH);
            curveGroup.addFilter(mGpuImageBilateralFaceU);
        } 

        curveGroup.addFilter(mExposureFilter);

        GPUImageFilter gpuFilter = null;
        switch (filterType) {
            case 2:
                gpuFilter = mJunoToneCurve;
                break;

            case 3:
                gpuFilter = mAntiqueToneCurve;
                break;

            case 4:
                gpuFilter = mGlacierToneCurve;
                break;

            case 6:
                gpuFilter = mRiseToneCurve;
                break;

            case 7:
                gpuFilter = mFreshToneCurve;
                break;

            case 8:
                gpuFilter = mFilmToneCurve;
                break;

            case 9:
                gpuFilter = mAlphaBlendFilter;
                break;

            case 10:
                gpuFilter = mBalanceCurve;
                break;

            case 11:
                gpuFilter = mDeepCurve;
                break;

            case 12:
                gpuFilter = mOcean2Curve;
                break;

            case 13:
                gpuFilter = mPinkCurve;
                break;

            case 14:
                gpuFilter = mRoseGoldCurve;
                break;

            case 15:
                gpuFilter = mRosyCurve;
                break;

            case 16:
                gpuFilter = mVividCurve;
                break;

            case 17:
                gpuFilter = mDeepNewCurve;
                break;

            case 18:
                gpuFilter = mG03Curve;
                break;

            // Any unlisted number, including 1, 5 and the FILTER_ constants, gets the pass-through
            // filter, so the group always ends with a non-null color stage here.
            default:
                gpuFilter = mNoneFilter;
                break;
        }

        curveGroup.addFilter(gpuFilter);

        return curveGroup;
    }

    //stop & release filter
    public void release() {
        // Filters must be destroyed before the fields are nulled. releaseFilter skips nulls, so a
        // second release() call does nothing.
        releaseFilter(mNoneFilter);
        releaseFilter(mJunoToneCurve);
        releaseFilter(mAntiqueToneCurve);
        releaseFilter(mGlacierToneCurve);
        releaseFilter(mRiseToneCurve);
        releaseFilter(mFreshToneCurve);
        releaseFilter(mFilmToneCurve);
        releaseFilter(mAlphaBlendFilter);
        releaseFilter(mSkinBilateral);
        releaseFilter(mGuideSmoother);
        releaseFilter(mExposureFilter);
        releaseFilter(mBalanceCurve);
        releaseFilter(mDeepCurve);
        releaseFilter(mDeepNewCurve);
        releaseFilter(mOcean2Curve);
        releaseFilter(mPinkCurve);
        releaseFilter(mRoseGoldCurve);
        releaseFilter(mRosyCurve);
        releaseFilter(mVividCurve);
        releaseFilter(mG03Curve);
        releaseFilter(mGpuImageBilateralKSYPlus);
        releaseFilter(mGpuImageBilateralFaceU);

        mNoneFilter = null;
        mJunoToneCurve = null;
        mAntiqueToneCurve = null;
        mGlacierToneCurve = null;
        mRiseToneCurve = null;
        mFreshToneCurve = null;
        mFilmToneCurve = null;
        mAlphaBlendFilter = null;
        mSkinBilateral = null;
        mGuideSmoother = null;
        mExposureFilter = null;
        mBalanceCurve = null;
        mDeepCurve = null;
        mDeepNewCurve = null;
        mOcean2Curve = null;
        mPinkCurve = null;
        mRoseGoldCurve = null;
        mRosyCurve = null;
        mVividCurve = null;
        mG03Curve = null;
        mGpuImageBilateralKSYPlus = null;
        mGpuImageBilateralFaceU = null;

        // The static bitmap is cleared only when it was still live; an already recycled bitmap
        // stays referenced.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    /**
     * Null-tolerant so fields that were never built or were already released can be passed.
     */
    private void releaseFilter(GPUImageFilter filter) {
        if (filter != null) {
            filter.destroy();
        }
    }
}
