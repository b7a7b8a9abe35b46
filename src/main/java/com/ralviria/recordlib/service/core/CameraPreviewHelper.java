/*
 * Chooses a camera preview size from the device's supported list for a requested width and height.
 * The public method returns an exact match if one exists. Otherwise it passes the requested area,
 * or -1 when either dimension is zero, to a private overload. That overload either searches by
 * area directly or first puts the device in a quality tier by matching its CPU hardware name, then
 * its model, against fixed string tables. The tier's size is looked up exactly, and any miss falls
 * back to a search that keeps sizes inside a pixel-area window and prefers the ratio closest to
 * 4:3, with larger area breaking ties.
 */
package com.ralviria.recordlib.service.core;

import android.hardware.Camera;
import android.os.Build;

import com.cm.common.util.StringUtil;
import com.ralviria.recordlib.service.model.processor.CpuInfo;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.util.List;

/**
 * Stateless apart from the public static TAG and the two isClude flags, which every call to the
 * private overload overwrites.
 */
public class CameraPreviewHelper {


  /**
   * Preview tiers with their target dimensions; NULL (0x0) means neither the CPU nor the model
   * tables matched.
   */
  enum PreviewQuality {

    /**
     * Each tier's width*height also serves as the area cap when its exact size is unsupported,
     * e.g. MEDIUM gives 960*720 = 691200.
     */
    HIGH(1280, 720), MEDIUM(960, 720), LOW(640, 480),NULL(0,0);

    /**
     * Package-private and not final, so code in this package could change a tier's target size for
     * every later caller.
     */
    int width = 0;
    int height = 0;


    PreviewQuality(int width, int height) {
      this.width = width;
      this.height = height;
    }

    /**
     * Used by the tier log line, e.g. MEDIUM prints as "960   720".
     */
    @Override
    public final String toString() {
      return width +"   " + height;
    }
  }


  /**
   * Log tag shared by every log call in this class; public and not final.
   */
  public static String TAG = "CameraPreviewHelper_publish";

  /**
   * 返回与建议宽高完全一致的预览尺寸，没有时按面积或机型/CPU档位挑选
   */
  public static Camera.Size getRealOptimalPreviewSize(
          Camera.Parameters parameters,
          int sugWidth,
          int sugHeight) {

    KewlLiveLogger
            .log(TAG, "getRealOptimalPreviewSize:  start:   sugWidth: " + sugWidth + "  sugHeight:  "
                    + sugHeight);

    // A zero dimension gives no usable area, so -1 is passed instead. Because -1 is not above
    // 10000, the overload goes to the CPU/model tier lookup.
    if (sugWidth == 0 || sugHeight == 0) {
      return getRealOptimalPreviewSize(parameters, -1);
    }

    Camera.Size cameraSize = null;
    // The requested pair must match a supported entry exactly. Null entries are skipped, and the
    // first match ends the scan.
    List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

    for (int i = 0; i < previewSizes.size(); i++) {

      if (null != previewSizes.get(i)) {

        if (sugWidth == previewSizes.get(i).width && sugHeight == previewSizes.get(i).height) {
          cameraSize = previewSizes.get(i);
          break;
        }
      }
    }

    if (cameraSize != null) {

      KewlLiveLogger
              .log(TAG, "getRealOptimalPreviewSize:  return size:   sizeWidth: " + cameraSize.width
                      + "  sizeHeight:  " + cameraSize.height);

      return cameraSize;
    }

    // No exact match, so the area is passed instead. For example, 1280x720 gives 921600, which is
    // above 10000, so the overload does an area-limited search directly. Very large ints can
    // overflow this product and take the tier path instead.
    return getRealOptimalPreviewSize(parameters, sugWidth * sugHeight);
  }


  /**
   * True when the last tier came from a Build.MODEL table. Only the private overload resets it, so
   * an exact match in the public method leaves the value from the previous call.
   */
  public static boolean isCludeMODEL = false;

  /**
   * True when the last tier came from a CPU hardware table. It is reset on the same rule as
   * isCludeMODEL.
   */
  public static boolean isCludeCPU = false;

  /**
   * The second argument is a pixel area or -1, not a width. An area above 10000 goes straight to
   * the ratio search. Anything else, including -1 and small areas such as 100x100 = 10000, goes
   * through the tier lookup.
   */
  private static Camera.Size getRealOptimalPreviewSize(
          Camera.Parameters pPrameters,
          int pSugWidth) {


    // The flags are cleared before the early return, so an area-only search leaves both false.
    isCludeMODEL = false;
    isCludeCPU = false;

    List<Camera.Size> previewSizes = pPrameters.getSupportedPreviewSizes();

    // The requested area becomes the search's upper bound. The search's fixed lower bound is
    // 300000, so with no size inside the window it returns the list's first entry.
    if (pSugWidth > 10000) {
      return getOptimalPreviewSize(previewSizes, pSugWidth);
    }

    // Stays NULL unless a table entry matches; getOptimal then uses a fixed area cap of 1000000.
    PreviewQuality cameraPreviewQuality = PreviewQuality.NULL;


    // Reads the hardware name from the CpuInfo singleton. Matching is case-insensitive on the
    // whole string, so no substring counts.
    String cpuName = CpuInfo.getInstance().getHardware();
    if (!StringUtil.isEmpty(cpuName)) {

      KewlLiveLogger
              .log(TAG, "CameraPreviewSize" + "getRealOptimalPreviewSize:  使用CPUG过滤  cpuName:   " + cpuName);

      // Checked high, then medium, then low, and each later table runs only while the tier is
      // still NULL, so a name in several tables takes the earliest tier. These loops don't break,
      // but every hit in one table sets the same tier.
      for (int i = 0; i < mHighQ_CPU_List.length; i++) {
        if (mHighQ_CPU_List[i].equalsIgnoreCase(cpuName)) {
          cameraPreviewQuality = PreviewQuality.HIGH;
          isCludeCPU = true;
        }
      }
      if (cameraPreviewQuality == PreviewQuality.NULL) {
        for (int i = 0; i < mMediumQ_CPU_List.length; i++) {
          if (mMediumQ_CPU_List[i].equalsIgnoreCase(cpuName)) {
            cameraPreviewQuality = PreviewQuality.MEDIUM;
            isCludeCPU = true;
          }
        }
      }
      if (cameraPreviewQuality == PreviewQuality.NULL) {
        for (int i = 0; i < mLowQ_CPU_List.length; i++) {
          if (mLowQ_CPU_List[i].equalsIgnoreCase(cpuName)) {
            cameraPreviewQuality = PreviewQuality.LOW;
            isCludeCPU = true;
          }
        }
      }


    }


    // Model tables are consulted only when the CPU name was empty or matched no CPU table, so a
    // CPU match always takes precedence over the model.
    if (cameraPreviewQuality == PreviewQuality.NULL) {
      //使用Model过滤

      String model = Build.MODEL;

      KewlLiveLogger
              .log(TAG, "CameraPreviewSize" + "getRealOptimalPreviewSize:  使用MODEL过滤  model:   " + model);


      // Same order and case-insensitive whole-string rule as the CPU tables, applied to
      // Build.MODEL.
      for (int i = 0; i < mBetterQ_MODEL_List.length; i++) {
        if (mBetterQ_MODEL_List[i].equalsIgnoreCase(model)) {
          cameraPreviewQuality = PreviewQuality.HIGH;
          isCludeMODEL = true;
        }
      }
      if (cameraPreviewQuality == PreviewQuality.NULL) {
        for (int i = 0; i < mMediumQ_MODEL_List.length; i++) {
          if (mMediumQ_MODEL_List[i].equalsIgnoreCase(model)) {
            isCludeMODEL = true;
            cameraPreviewQuality = PreviewQuality.MEDIUM;
          }
        }

      }
      if (cameraPreviewQuality == PreviewQuality.NULL) {
        for (int i = 0; i < mLowQ_MODEL_List.length; i++) {
          if (mLowQ_MODEL_List[i].equalsIgnoreCase(model)) {
            cameraPreviewQuality = PreviewQuality.LOW;
            isCludeMODEL = true;
          }
        }
      }
    }

    KewlLiveLogger
            .log(TAG, "CameraPreviewSize" + "getRealOptimalPreviewSize: cameraPreviewQuality:   " + cameraPreviewQuality);
    return getOptimal(cameraPreviewQuality, previewSizes);

  }

  /**
   * Turns a tier into a concrete size. It tries the tier's exact dimensions first, then the ratio
   * search capped at the tier's area, and it uses a 1000000 cap for NULL or when the search
   * returns null.
   */
  private static Camera.Size getOptimal(PreviewQuality pPreviewQuality, List<Camera.Size> pSizeList) {
    Camera.Size cameraSize = null;

    if (pPreviewQuality != PreviewQuality.NULL) {
      for (int i = 0; i < pSizeList.size(); i++) {// 支持列表

        // Exact match on the tier's dimensions. For example, on LOW, a supported 640x480 is
        // returned without scoring.
        if (null != pSizeList.get(i) && pPreviewQuality.width == pSizeList.get(i).width && pPreviewQuality.height == pSizeList.get(i).height) {
          cameraSize = pSizeList.get(i);
          KewlLiveLogger
                  .log(TAG, "CameraPreviewSize " + "支持列表" + " getOptimal: for:  " + cameraSize.width + "   "
                          + cameraSize.height);
          break;
        }

      }

      if (cameraSize == null) {
        // The tier's area becomes the cap. For HIGH that is 921600, so any in-window 4:3 size,
        // such as 960x720, beats the wider 1280x720.
        cameraSize = getOptimalPreviewSize(pSizeList, pPreviewQuality.width * pPreviewQuality.height);

      }

    } else {
      cameraSize = getOptimalPreviewSize(pSizeList, 1000000);
    }

    if (cameraSize == null) {
      // A second pass with the 1000000 cap; the log line below dereferences cameraSize, so a size
      // is needed by then.
      cameraSize = getOptimalPreviewSize(pSizeList, 1000000);
    }

    KewlLiveLogger
            .log(TAG,

                    "CameraPreviewSize" + "getOptimal:  real  size:  " + cameraSize.width + "  " + cameraSize.height);

    return cameraSize;
  }


  /**
   * Scores every size whose area lies in [300000, maxSize] and keeps the one with the smallest
   * ratio distance from 4:3, taking the larger area on ties. It needs a non-empty list, because
   * get(0) is read before any filtering.
   */
  private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int maxSize) {

    KewlLiveLogger.log(TAG, "CameraPreviewSize" + "getOptimalPreviewSize:  maxSize:  " + maxSize);

    Camera.Size optimalSize = null;

    // Starts far above any reachable score, so the first size inside the window is always
    // accepted.
    int minWidthAndHeightDifference = 100000000;
    int highestArea = 0;

    // Area window: index 0 is the fixed floor and index 1 the caller's cap. For example, 640x480 =
    // 307200 passes the floor and 320x240 = 76800 is skipped.
    final int[] sizeMaxSize = new int[]{300000, maxSize};

    // The float nearest 4/3, the target width/height ratio.
    final float FULL_SCREEN_MAX = 1.3333334F;

    // Default result when no size falls inside the area window.
    optimalSize = sizes.get(0);
    if (null != optimalSize)
      KewlLiveLogger
              .log(TAG,
                      "CameraPreviewSize" + "getOptimalPreviewSize:  getSize 0 :  " + optimalSize.width + "   "
                              + optimalSize.height);

    for (int i = 0; i < sizes.size(); i++) {
      Camera.Size currentSize = sizes.get(i);

      //筛选出合适的尺寸
      int pixelsTotal = currentSize.width * currentSize.height;
      if (pixelsTotal < sizeMaxSize[0] || pixelsTotal > sizeMaxSize[1]) {
        continue;
      }

      //筛选出合适的ratio
      float ratio = (float) currentSize.width / currentSize.height;
      // Distance from 4:3 scaled by 10000 and truncated. For example, 1280x720 gives |1.7778 -
      // 1.3333| * 10000 = 4444, while 960x720 and 640x480 both give 0.
      int pureRatio = (int) Math.abs((ratio - FULL_SCREEN_MAX) * 10000.0F);
      if (pureRatio < minWidthAndHeightDifference) {
        optimalSize = currentSize;
        minWidthAndHeightDifference = pureRatio;
        highestArea = pixelsTotal;
      } else if (pureRatio == minWidthAndHeightDifference) {
        if (pixelsTotal > highestArea) {
          optimalSize = currentSize;
          highestArea = pixelsTotal;
        }
      }
    }

    if (null != optimalSize)
      KewlLiveLogger
              .log(TAG, "CameraPreviewSize" + "getOptimalPreviewSize:  outputsize:  " + optimalSize.width + "   "
                      + optimalSize.height);

    return optimalSize;
  }


  /**
   * CPU hardware names mapped to HIGH. Entries are whole strings, so "MSM8939" here and "Qualcomm
   * Technologies, Inc MSM8939" in the low table give different tiers.
   */
  private static String[] mHighQ_CPU_List = new String[]{
          "APQ8084 ES1.1",
          "DELUXE",

          "FJDEV",

          "mocha",

          "hi6210sft",

          "Hisilicon Kirin 920",

          "Hisilicon Kirin 925",

          "Hisilicon Kirin 930",

          "Hisilicon Kirin 935",

          "Hisilicon Kirin 950",

          "Hisilicon Kirin 955",

          "Kirin925",

          "m7",

          "MSM8917",
          "MSM8920",
          "MSM8937",
          "MSM8940",
          "MSM8952",
          "MSM8953",

          "MSM8974AC ES1.1",

          "MSM8992",
          "MSM8996",
          "MSM8998 2.1 (0)",
          "MSM8998 2.1 (4)",
          "MT6735M",
          "MT6755BM",
          "MT6755M",
          "MT6771V/C",
          "MT6797T",
          "MT6797X",
          "mt6799",

          "MTK Helio P10",
          "QCT APQ8064 MTP",
          "Qualcomm APQ8084",
          "Qualcomm MSM 8939 HUAWEI ALE",
          "Qualcomm MSM 8939 HUAWEI H710VL",

          "Qualcomm MSM 8939 HUAWEI H715BL",

          "Qualcomm MSM 8939 HUAWEI KII-L05",
          "Qualcomm MSM 8939 HUAWEI KIW-L22",

          "Qualcomm MSM 8939 HUAWEI KIW-L24",
          "Qualcomm MSM 8939 HUAWEI RIO-L01",

          "Qualcomm MSM 8974 (Flattened Device Tree)",

          "Qualcomm MSM 8974 HAMMERHEAD (Flattened Device Tree)",

          "Qualcomm MSM8940",
          "Qualcomm MSM8974", "Qualcomm MSM8974", "Qualcomm MSM8974PRO-AA", "Qualcomm MSM8974PRO-AC",
          "Qualcomm Technologies, Inc APQ8076",

          "Qualcomm Technologies, Inc MSM8216",

          "Qualcomm Technologies, Inc MSM8239",

          "Qualcomm Technologies, Inc MSM8929",

          "Qualcomm Technologies, Inc MSM8937",

          "Qualcomm Technologies, Inc MSM8940",

          "Qualcomm Technologies, Inc MSM8952",

          "Qualcomm Technologies, Inc MSM8953",

          "Qualcomm Technologies, Inc MSM8953MSM8953",

          "Qualcomm Technologies, Inc MSM8976", "Qualcomm Technologies, Inc MSM8996",

          "Qualcomm Technologies, Inc MSM8996pro",

          "Qualcomm Technologies, Inc MSM8998", "Qualcomm Technologies, Inc SDM450",
          "Qualcomm Technologies, Inc SDM845",
          "Samsung EXYNOS5433",
          "SAMSUNG Exynos7420",
          "SAMSUNG Exynos7580",
          "SAMSUNG JF",
          "SMDK4x12",

          "UNIVERSAL3470",

          "UNIVERSAL5260",

          "UNIVERSAL5410",

          "universal5422",

          "hi6250",
          "MSM8626 CS",

          "MSM8939",
          "MSM8994",
          "MT6755V/CM",

          "MT6755V/W", "MT6757WD", "MT6771V/W", "MT6797",

          "Qualcomm MSM 8939 HUAWEI KIW-L21",

          "Qualcomm MSM 8939 HUAWEI TEXAS-A1",

          "Qualcomm MSM8974PRO-AB", "Qualcomm Technologies, Inc 450", "Qualcomm Technologies, Inc 626",
          "Qualcomm Technologies, Inc MSM8920", "Qualcomm Technologies, Inc MSM8976SG",
          "Qualcomm Technologies, Inc MSM8992", "Qualcomm Technologies, Inc. MSM8952 QRD SKUM",

          "Qualcomm Technologies, Inc. MSM8994v2.1 MTP",


          "quark",

          "Samsung EXYNOS5430",

          "Samsung JADE LTE CHN board based on MT6757V/CD",

          "Samsung JADE LTE CHN rev03 board based on MT6757",

          "Samsung JADE LTE SEA rev03Y/Z/W board based on MT6757",

          "UNKNOWN",

          "unknownH",

  };


  /**
   * CPU hardware names mapped to LOW; checked only after the high and medium CPU tables fail to
   * match.
   */
  private static String[] mLowQ_CPU_List = new String[]{

          "Amazon/Lab126 URSA Board (Flattened Device Tree)",

          "java", "MSM8212 CS", "MSM8226 CS",
          "MSM8916", "MSM8916 ES1.0", "MT6572", "MT6580", "MT6580M", "MT6589", "MT6591",
          "MT6732", "MT6735P", "MT6737T", "MT6739CW",
          "MT6750T", "MT6763V/CT",

          "MT8127",
          "MT8135",
          "MT8163",
          "k3v2oem1",
          "MT8173",
          "MT8321",
          "MT8382",
          "MT8735A",
          "MT8735M",
          "MT8735P",
          "MT8752",
          "MTK Helio P25",

          "Odin",
          "PANTECH APQ8064 EF51L",
          "PANTECH APQ8064 EF52L",
          "PANTECH APQ8064 EF52S",
          "PXA1928",
          "QCT APQ8064 MAKO",
          "Qualcomm",
          "Qualcomm APQ8026",

          "Qualcomm MSM 8226 (Flattened Device Tree)",

          "Qualcomm MSM 8610 (Flattened Device Tree)",

          "Qualcomm MSM 8939 HUAWEI ATH-UL01",

          "Qualcomm MSM8926", "Qualcomm Technologies, Inc APQ8016",

          "Qualcomm Technologies, Inc MSM8209",

          "Qualcomm Technologies, Inc MSM8609",

          "Qualcomm Technologies, Inc MSM8909",

          "Qualcomm Technologies, Inc MSM8916",

          "Qualcomm Technologies, Inc MSM8939", "Qualcomm Technologies, Inc MSM8952MSM8952",
          "Qualcomm Technologies, Inc MSM8956", "Qualcomm Technologies, Inc MSM8994",
          "Qualcomm Technologies, Inc Octa Core 1.4GHz",

          "Qualcomm Technologies, Inc SDM636",


          "Rockchip RK3126",
          "Samsung GrandPrimePlus LTE CIS rev04 board based on MT6737T",

          "Samsung GrandPrimePlus LTE LTN DTV rev04 board based on MT6737T",

          "Samsung J7 Max LTE SWA rev02a board based on MT6757",

          "sc7731g",
          "sc8830",

          "Sony Mobile fusion3",
          "sun50iw1",
          "sun8i",
          "UNIVERSAL3475",
          "Mediatek MT6582",
          "MSM8926",

          "MT6580WP",
          "MT6750V/C", "MT6757CH", "MT6757V", "MT6757W",
          "MT6757WH", "MT8321M", "PXA1908",

          "Qualcomm MSM8212",
          "Qualcomm MSM8226",
          "Qualcomm MSM8928",

          "Qualcomm Technologies, Inc MSM8916MSM8916",

          "Qualcomm Technologies, Inc SDM630", "Qualcomm Technologies, Inc SDM660",
          "Qualcomm Technologies, Inc SDM660 AIE",

          "sc7731",
          "sc7731c",
          "sc9830",
          "sc9832",
          "sc9832a",
  };

  /**
   * CPU hardware names mapped to MEDIUM; checked second, right after the high table, even though
   * it is declared last.
   */
  private static String[] mMediumQ_CPU_List = new String[]{
          "hi6620oem", "Kirin920", "M86", "MT6582",
          "MT6592", "MT6735",
          "MT6737", "MT6737M", "MT6738", "MT6739WW", "MT6750", "MT6750V/W",
          "MT6753", "MT6755V/WM",
          "MT6755V/WT",

          "MT6762",
          "MT6762V/CB",
          "MT6763V/V",
          "MT6765",
          "MT6795M",
          "MT6795MM",
          "MT8176",
          "MT8392",
          "MT8735",
          "MT8783",
          "MTK6757",

          "Qualcomm MSM 8939 HUAWEI KIW-CL00",
          "Qualcomm MSM 8939 HUAWEI RIO-L02",

          "Qualcomm MSM 8939 HUAWEI RIO-L03",

          "Qualcomm MSM8228", "Qualcomm MSM8628",

          "Qualcomm Technologies, Inc MSM8909MSM8909",

          "Qualcomm Technologies, Inc MSM8917",

          "Qualcomm Technologies, Inc MSM8917MSM8917",


          "RK30board",

          "Samsung EXYNOS5420",

          "sc9850",
          "sc9850k",

          "SDM450",

          "SDM630 1.0 (0)",
          "SDM630 1.0 (2)",
          "SDM630 1.0 (6)",
          "SDM636 1.0 (1)",

          "MT6592T",
          "MT6595",
          "MT6737H", "MT6739WA", "MT6750V/DN", "MT6750V/WT", "MT6752", "MT6752M",
          "MT6753T",
          "MT6755", "MT6755V/B", "MT6755V/BM",
          "MT6755V/C",
          "MT6757",
          "MT6757CD",
          "MT6795", "MT6795T", "MT6797M",
          "MT8735B",
          "placeholder", "Samsung GrandPrimePlus LTE LTN OPEN rev04 board based on MT6737T",
  };


  /**
   * Build.MODEL values mapped to HIGH; consulted only when no CPU table matched.
   */
  private static String[] mBetterQ_MODEL_List = new String[]{"2PS64", "ATU-L11",
          "ATU-L21", "ATU-L22", "ATU-L31", "AUM-AL20",
          "AUM-L29", "AUM-L41", "HTC 10",
          "HTC 2PS6200", "HTC U Ultra", "HTC_M10h", "HTC_U-1u", "HTC6545LVW", "HTV32", "LDN-L01", "LDN-L21", "LDN-LX2", "LG-F500L",
          "LG-F700L", "LG-F700S", "LG-H810", "LG-H811",
          "LG-H812", "LG-H815", "LG-H818", "LG-H820", "LG-H830", "LG-H831", "LG-H850", "LG-H900", "LG-H901", "LG-H960", "LGLS991",
          "LGLS992", "LGUS991", "LGUS992",
          "LND-AL30",
          "LND-L29", "Pixel", "Pixel XL", "Robin",
          "SC-04J", "SM-A520F", "SM-A520K", "SM-A520L",
          "SM-A520S", "SM-A520W", "SM-A530F",
          "SM-A530W", "SM-A600F", "SM-A600FN", "SM-A600G",
          "SM-A720F", "SM-A730F",
          "SM-G930F", "SM-G930K", "SM-G930S",
          "SM-G930W8", "SM-G935F", "SM-G935K",
          "SM-G935L", "SM-G935S", "SM-G935W8",
          "SM-G950F", "SM-G950N", "SM-G955F",
          "SM-G955N", "SM-G960F",
          "SM-G965F", "SM-G965N", "SM-J737P", "SM-J737V", "SM-N935F",
          "SM-N950F", "SM-N950N",
          "VS986",
          "VS987", "VS990",

  };


  /**
   * Build.MODEL values mapped to LOW; checked after the high and medium model tables.
   */
  private static String[] mLowQ_MODEL_List = new String[]{"501SO", "ASUS_Z00UD", "E6553", "E6603",
          "E6683", "E6883", "MI 5C", "SO-01H", "SO-02H", "SO-03H", "SOV31", "SOV32", "Z2131", "ZUK Z2121", "ZUK Z2132", "HUAWEI P6-T00"};

  /**
   * Build.MODEL values mapped to MEDIUM; checked after the high model table and before the low
   * one.
   */
  private static String[] mMediumQ_MODEL_List = new String[]{"ZATEC-Z-7",
          "0PJA2", "502SO", "506SH", "608HW",
          "ALP-AL00", "ALP-L09", "ALP-L29",
          "ANE-AL00", "ANE-LX1", "ANE-LX2",
          "ANE-LX2J", "ANE-LX3", "BAC-AL00",
          "BAC-L03", "BAC-L21", "BAC-L23",
          "BAC-TL00", "BBA100-1", "BBA100-2",
          "BKL-AL00", "BKL-AL20", "BKL-L09",
          "BLA-A09", "BLA-L09", "BLA-L29",
          "BLL-L21", "BLL-L22", "BLL-L23",
          "BLN-AL10", "BLN-AL40",
          "BLN-L21", "BLN-L22", "BLN-L24",
          "BND-AL10", "BND-L21", "BND-L24",
          "BND-L34", "BTV-DL09", "CLT-L04",
          "CLT-L09", "CLT-L29", "COL-AL10",
          "COL-L29", "DUK-AL20", "DUK-L09",
          "EML-L09", "EML-L29", "EVA-AL10",
          "EVA-L09", "EVA-L19", "F-02H",
          "F-04G", "F8132", "FIG-LA1",
          "FIG-LX1", "FIG-LX3", "FLA-LX1",
          "FLA-LX2", "FRD-AL00", "FRD-AL10",
          "FRD-L02", "FRD-L04", "FRD-L09",
          "FRD-L14", "FRD-L19", "GM 8",
          "GM 8 d", "HTC One M9",
          "HTC6535LVW", "HTV31",
          "HUAWEI NMO-L22", "HUAWEI NMO-L31",
          "HUAWEI NXT-AL10", "HUAWEI NXT-L09",
          "HUAWEI NXT-L29", "HUAWEI NXT-TL00",
          "HUAWEI VNS-L21", "HUAWEI VNS-L22",
          "HUAWEI VNS-L23", "HUAWEI VNS-L31",
          "HUAWEI VNS-L53", "HWV31",
          "KNT-AL10", "LLD-AL10", "LLD-L21",
          "LLD-L31", "LON-L29", "MHA-L09",
          "MHA-L29", "NEM-L21", "NEM-L22",
          "NEM-L51", "PIC-LX9", "PIC-TL00",
          "PRA-AL00", "PRA-AL00X", "PRA-LA1",
          "PRA-LX1", "PRA-LX2",
          "PRA-LX3", "PRA-TL10",
          "Redmi 3", "RNE-L01", "RNE-L02",
          "RNE-L03", "RNE-L21", "RNE-L22",
          "RNE-L23", "SAMSUNG-SM-J326AZ",
          "SAMSUNG-SM-J327A", "SAMSUNG-SM-J327AZ",
          "SAMSUNG-SM-J727A", "SAMSUNG-SM-J727AZ",
          "SHV34", "SM-A320F", "SM-A320FL",
          "SM-A320Y", "SM-G390F",
          "SM-G390W", "SM-G390Y",
          "SM-G570F", "SM-G570M",
          "SM-G570Y", "SM-G600F", "SM-G610F",
          "SM-G610L", "SM-G610M",
          "SM-G610Y", "SM-G611F",
          "SM-G611FF", "SM-G611MT",
          "SM-G930L", "SM-G960N",
          "SM-J327F", "SM-J327T",
          "SM-J327T1", "SM-J327U",
          "SM-J327W", "SM-J330F",
          "SM-J330FN", "SM-J330G",
          "SM-J337A", "SM-J337P",
          "SM-J337V", "SM-J400F",
          "SM-J400M", "SM-J530F",
          "SM-J530FM", "SM-J530G",
          "SM-J530GM", "SM-J530K",
          "SM-J530S", "SM-J530Y",
          "SM-J530YM", "SM-J600F",
          "SM-J600FN", "SM-J600G",
          "SM-J701F", "SM-J701M",
          "SM-J701MT", "SM-J710F",
          "SM-J710FQ", "SM-J710GN",
          "SM-J710K", "SM-J710MN",
          "SM-J720F", "SM-J727S",
          "SM-J727T", "SM-J727T1",
          "SM-J727U", "SM-J730F",
          "SM-J730FM", "SM-J730G",
          "SM-J730GM", "SM-J730K",
          "SM-N930F", "SM-P585M",
          "SM-P585Y", "SM-S337TL",
          "SM-S737TL", "SM-T580",
          "SM-T585", "SO-04H", "SOV33",
          "STF-AL10", "STF-L09",
          "SW001SH", "VIE-AL10",
          "VIE-L09", "VIE-L29",
          "VKY-AL00", "VKY-L09",
          "VKY-L29", "VTR-AL00",
          "VTR-L09", "VTR-L29",
          "WAS-L03T", "WAS-LX1",
          "WAS-LX1A", "WAS-LX2",
          "WAS-LX2J", "WAS-LX3",
          "WAS-TL10",};
}
