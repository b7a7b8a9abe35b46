/*
 * One activity tab in a strip: the activity's icon, name, a red dot and a selection indicator.
 * setData stores an ActivitiesStatesMessage.Result and refreshes the image, title and dot.
 * Selection compares the index given by setIndex with the index passed to setSelectedByData or
 * setSelectedColors, so setIndex must come first.
 */
package com.cmcm.market.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.market.MainActivityManager;
import com.cmcm.market.model.ActivitiesStatesMessage;
import com.cmcm.view.ServerFrescoImage;
import com.live.royal.R;

public class ActivityIconView extends FrameLayout {

  private ServerFrescoImage imageView;

  private TextView titleView;

  private ActivitiesStatesMessage.Result data;

  private View redDot;

  private View selectedView;

  private int index;

  public ActivityIconView(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_activity_icon, this);
    imageView = (ServerFrescoImage) findViewById(R.id.activity_icon_imageview);
    titleView = (TextView) findViewById(R.id.activity_icon_textview);
    redDot = findViewById(R.id.activity_icon_red_dot);
    selectedView = findViewById(R.id.activity_icon_selected);
  }

  public void setData(ActivitiesStatesMessage.Result data) {
    // A null argument is ignored, so the view keeps showing its previous data.
    if (data == null) {
      return;
    }

    this.data = data;

    if (this.data == null) {
      imageView.displayImage(null, null);
      redDot.setVisibility(GONE);
      titleView.setText("");
      return;
    }

    // An empty icon address leaves whatever image was shown before.
    if (!TextUtils.isEmpty(this.data.icon)) {
      imageView.displayImage(Uri.parse(this.data.icon), null);
    }

    updateRedDot();

    titleView.setText(this.data.name);
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public final void updateRedDot() {

    // Before any setData call, data is null and the dot keeps its current visibility.
    if (this.data == null || this.redDot == null) {
      return;
    }

    // templateType 3 and -10 take the dot state from MainActivityManager; any other type shows the
    // dot only when status is 1, so status 0 gives GONE.
    if (this.data.templateType == 3) {
      //限时礼包
      redDot.setVisibility(MainActivityManager.shouldShowTimeLimitGifts() ? VISIBLE : GONE);
    } else if (this.data.templateType == -10) {
      //签到
      redDot.setVisibility(MainActivityManager.shouldShowCheckIn() ? VISIBLE : GONE);
    } else {
      redDot.setVisibility(this.data.status == 1 ? VISIBLE : GONE);
    }
  }

  public ActivitiesStatesMessage.Result getData() {
    return data;
  }

  public void setSelectedByData(int selectedIndex) {

    // For example, index 2 with selectedIndex 2 shows the cyan text and the indicator; any other
    // value shows white text and hides it.
    boolean isSelected = this.index == selectedIndex;

    if (isSelected) {
      titleView.setTextColor(0xff00fdff);
      selectedView.setVisibility(View.VISIBLE);
    } else {
      titleView.setTextColor(getContext().getResources().getColor(R.color.white));
      selectedView.setVisibility(View.GONE);
    }
  }

  public void setIndicatorColor(int color) {
    selectedView.setBackgroundColor(color);
  }

  /**
   * Works like setSelectedByData but with caller-supplied text colours.
   */
  public final void setSelectedColors(int selectedIndex, int selectedColor, int unselectedColor) {

    boolean isSelected = this.index == selectedIndex;

    if (isSelected) {
      titleView.setTextColor(selectedColor);
      selectedView.setVisibility(View.VISIBLE);
    } else {
      titleView.setTextColor(unselectedColor);
      selectedView.setVisibility(View.GONE);
    }
  }
}
