/*
 * Holds four beauty levels, each clamped to 0–100 by its setter, and writes them out as JSON or as
 * a debug string. Clamping replaces out-of-range input: 150 stores 100 and -5 stores 0. The fields
 * are public, so assigning them directly bypasses the clamp.
 */
package com.cmcm.filter.view;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyData {

  public int beautyFace;
  public int beautyEye;
  public int beautyWhite;
  public int beautyBuff;

  public final void setBeautyFace(int beautyFace) {
    if (beautyFace > 100) {
      this.beautyFace = 100;
    } else if (beautyFace < 0) {
      this.beautyFace = 0;
    } else {
      this.beautyFace = beautyFace;
    }
  }

  public final void setBeautyEye(int beautyEye) {
    if (beautyEye > 100) {
      this.beautyEye = 100;
    } else if (beautyEye < 0) {
      this.beautyEye = 0;
    } else {
      this.beautyEye = beautyEye;
    }
  }

  public final void setBeautyWhite(int beautyWhite) {
    if (beautyWhite > 100) {
      this.beautyWhite = 100;
    } else if (beautyWhite < 0) {
      this.beautyWhite = 0;
    } else {
      this.beautyWhite = beautyWhite;
    }
  }

  public final void setBeautyBuff(int beautyBuff) {
    if (beautyBuff > 100) {
      this.beautyBuff = 100;
    } else if (beautyBuff < 0) {
      this.beautyBuff = 0;
    } else {
      this.beautyBuff = beautyBuff;
    }
  }

  /**
   * The JSON keys carry an "m" prefix that the field names lack. A JSONException is only printed,
   * and whatever was put before it is still returned. A fresh object serializes all four keys as
   * 0.
   */
  public final String toJson() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("mBeautyFace", beautyFace);
      jsonObject.put("mBeautyEye", beautyEye);
      jsonObject.put("mBeautyWhite", beautyWhite);
      jsonObject.put("mBeautyBuff", beautyBuff);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  @Override
  public String toString() {
    return "BeautyData{" +
        "mBeautyFace=" + beautyFace +
        ", mBeautyEye=" + beautyEye +
        ", mBeautyWhite=" + beautyWhite +
        ", mBeautyBuff=" + beautyBuff +
        '}';
  }
}
