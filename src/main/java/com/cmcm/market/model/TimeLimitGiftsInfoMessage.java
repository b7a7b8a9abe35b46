/*
 * Asks the server for the time-limited gift package of one activity and template, and parses the
 * reply into a Result. The constructor stores both ids and the callback before calling build(),
 * and getGetTextParam sends the ids as query parameters, since getPostTextParam supplies no body.
 * onRawResultContent returns 1 after handing a filled Result to setResultObject. It returns 2,
 * with no result set, when the content is empty or any step of parsing throws.
 */
package com.cmcm.market.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.market.bean.ActivityBannerItem;
import com.cmcm.market.bean.TimeLimitGiftBean;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 限时礼物探测
 */
public class TimeLimitGiftsInfoMessage extends SessionManager.BaseSessionHttpMsg2 {

  private String activityId;
  private String templateId;

  public TimeLimitGiftsInfoMessage(AsyncActionCallback callback,
      String activityId, String templateId) {
    super(true);
    this.activityId = activityId;
    this.templateId = templateId;
    setCallback(callback);
    // Called last, so the ids and the callback are already in place.
    build();
  }

  @Override
  public String getBaseUrl() {
    return ServerAddressUtils.getApiBaseUrl() + "/mall/timePackage";
  }

  @Override
  public String getPostTextParam() {
    return null;
  }

  @Override
  public Map<String, String> getGetTextParam() {
    // The two ids are put in as given, so a null id becomes a null map value.
    Map<String, String> map = new HashMap<>();
    map.put("act_id", activityId);
    map.put("template_id", templateId);
    return map;
  }

  @Override
  public int onRawResultContent(String content) {

    // A null or empty body fails at once, before any Result is created.
    if (TextUtils.isEmpty(content)) {
      return 2;
    }

    Result activityInfo = new Result();

    try {

      JSONObject jsonObject = new JSONObject(content);

      // getJSONObject throws when "data" is absent, and the catch below turns that into 2.
      JSONObject dataObject = jsonObject.getJSONObject("data");

      activityInfo.id = dataObject.optInt("id");
      activityInfo.type = dataObject.optInt("type");
      activityInfo.itemId = dataObject.optInt("item_id");
      // optInt gives 0 for a missing key, so an absent "reserve" stores 0 and replaces the Result
      // default of -1; "is_limit_buy" below likewise replaces its default 1.
      activityInfo.reserve = dataObject.optInt("reserve");
      activityInfo.expiration = dataObject.optLong("expiration");

      activityInfo.gold = dataObject.optInt("gold");
      activityInfo.oldGold = dataObject.optInt("old_gold");
      activityInfo.vipGold = dataObject.optInt("vip_gold");

      activityInfo.duration = dataObject.optInt("duration");
      activityInfo.limitType = dataObject.optInt("limit_type");
      activityInfo.limits = dataObject.optInt("limits");

      activityInfo.order = dataObject.optInt("order");

      // Only the value 1 counts as true; 0, 2 or a missing key give false.
      activityInfo.showExpire = dataObject.optInt("show_expire") == 1;

      // Unlike the opt calls, getDouble throws on a missing or non-numeric "discount", which fails
      // the whole response.
      activityInfo.discount = (float) dataObject.getDouble("discount");

      activityInfo.isLimitBuy = dataObject.optInt("is_limit_buy");

      activityInfo.area = dataObject.optString("area");

      activityInfo.introduce = dataObject.optString("introduce");

      // A missing "item_list" throws and fails the parse; an empty array leaves itemList null
      // rather than an empty list.
      JSONArray giftsArray = dataObject.getJSONArray("item_list");

      if (giftsArray != null && giftsArray.length() != 0) {

        List<TimeLimitGiftBean> tmpList = new ArrayList<>();

        for (int i = 0; i < giftsArray.length(); i++) {

          JSONObject singleGiftObject = giftsArray.getJSONObject(i);

          TimeLimitGiftBean giftBean = new TimeLimitGiftBean();
          // The bean fields are filled from these keys as written: "pCount" into giftPrice, "type"
          // into limitCount and "effect" into remainCount.
          giftBean.giftId = singleGiftObject.optInt("id");
          giftBean.giftPrice = singleGiftObject.optInt("pCount");
          giftBean.limitCount = singleGiftObject.optInt("type");
          giftBean.remainCount = singleGiftObject.optInt("effect");
          giftBean.giftName = singleGiftObject.optString("name");
          giftBean.giftIconUrl = singleGiftObject.optString("img");

          tmpList.add(giftBean);
        }
        activityInfo.itemList = tmpList;
      }

      // Same rules as item_list: a missing "banner_list" fails the response even though the gift
      // list was already parsed.
      JSONArray bannerArray = dataObject.getJSONArray("banner_list");

      if (bannerArray != null && bannerArray.length() != 0) {

        List<ActivityBannerItem> tmpList = new ArrayList<>();

        for (int i = 0; i < bannerArray.length(); i++) {

          JSONObject singleImgObject = bannerArray.getJSONObject(i);

          ActivityBannerItem item = new ActivityBannerItem();

          // The image address from "img" goes into bannerTitle, which ActivityBannerPageAdapter
          // parses as the image Uri.
          item.bannerTitle = singleImgObject.optString("img");
          item.bannerUrl = singleImgObject.optString("url");

          tmpList.add(item);
        }

        activityInfo.bannerList = tmpList;
      }

      // Reached only after both arrays are read, so a failure never leaves a partly filled Result
      // behind.
      setResultObject(activityInfo);

    } catch (Exception e) {
      e.printStackTrace();
      return 2;
    }

    return 1;
  }

  //--------------------------------------------------

  public static class Result {

    //---------------------服务端返回-start------------------------
    public int id;
    public int type;
    public int itemId;
    public int reserve = -1;
    public long expiration;

    //活动礼包金币值
    public int gold;
    //原价
    public int oldGold;
    //vip原价
    public int vipGold;

    /**
     * Read with optInt, so it only ever holds values in int range.
     */
    public long duration;

    public int limitType;
    public int limits;

    public int order;

    //是否显示过期效果
    public boolean showExpire;

    public float discount;

    public int isLimitBuy = 1;

    //显示区域
    public String area;

    //活动描述
    public String introduce;

    public List<TimeLimitGiftBean> itemList;

    public List<ActivityBannerItem> bannerList;

    //----------------------服务端返回-end-------------------------
  }

}
