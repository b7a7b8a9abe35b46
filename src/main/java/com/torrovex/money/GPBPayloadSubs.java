/*
 * Holds the uid and code carried in a subscription purchase's developer payload and turns them
 * back into a JSON string. The values are either read from a Play Billing purchase or supplied
 * directly. The purchase constructor extracts developerPayload from the original JSON and reads
 * its "uid" and "code" keys; any parse failure leaves both null.
 */
package com.torrovex.money;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBPayloadSubs {
  public String code;
  public String uid;
  private JSONObject payloadJson = null;
  /**
   * Set only by toString; once non-empty it is returned as is on later calls.
   */
  private String cachedJson = null;

  public GPBPayloadSubs(Purchase purchase) {
    String developerPayload;
    if (purchase != null) {
      try {
        developerPayload = new JSONObject(purchase.getOriginalJson()).optString("developerPayload");
      } catch (JSONException e) {
        e.printStackTrace();
        developerPayload = null;
      } catch (Exception e) {
        e.printStackTrace();
        developerPayload = null;
      } catch (Throwable e) {
        e.printStackTrace();
        developerPayload = null;
      }
    } else {
      developerPayload = null;
    }
    this.uid = null;
    this.code = null;
    this.payloadJson = null;
    this.cachedJson = null;
    if (!TextUtils.isEmpty(developerPayload)) {
      try {
        this.payloadJson = new JSONObject(developerPayload);
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      // An unparsable payload returns here with uid and code still null.
      if (this.payloadJson == null) {
        return;
      }
      this.uid = this.payloadJson.optString("uid");
      this.code = this.payloadJson.optString("code");
    }
  }

  /**
   * Leaves payloadJson and cachedJson null, so the first toString call builds the JSON from these
   * two values.
   */
  public GPBPayloadSubs(String uid, String code) {
    this.uid = uid;
    this.code = code;
  }

  /**
   * When no payload object is held, builds {"uid":…,"code":…} once and caches its string form.
   * Values are joined with "", so a null uid is written as the text "null". Later calls return the
   * cached string.
   */
  @Override
  public String toString() {
    if (!TextUtils.isEmpty(this.cachedJson)) {
      return this.cachedJson;
    }
    if (this.payloadJson == null) {
      try {
        JSONObject object = new JSONObject();
        object.put("uid", "" + this.uid);
        object.put("code", "" + this.code);
        this.payloadJson = object;
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      if (this.payloadJson != null) {
        this.cachedJson = this.payloadJson.toString();
      }
    }
    return this.cachedJson;
  }
}
