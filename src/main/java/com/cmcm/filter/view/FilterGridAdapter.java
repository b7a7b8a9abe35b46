/*
 * Adapts a private copy of a FilterItem list to a grid, creating a FilterItemView for each cell or
 * reusing a recycled one. getItem returns null and getItemId returns 0, so callers look items up
 * in their own list by position.
 */
package com.cmcm.filter.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterGridAdapter extends BaseAdapter {
  private Context context;
    private List<FilterItem> items = new ArrayList<>();
   String selectedId;

  public FilterGridAdapter(Context ct) {
    this.context = ct;
  }
  /**
   * A null list is ignored and the old contents stay. No notifyDataSetChanged is called here, so
   * the shown fragments call setItems before setAdapter.
   */
  public final void setItems(List<FilterItem> itemList){
      if(itemList ==null){
          return;
      }
      this.items.clear();
      this.items.addAll(itemList);

  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup) {
    // A recycled view is reused as is; the cast below assumes every view passed back was made here
    // as a FilterItemView.
    if (view == null) {
      view = new FilterItemView(context);
    }
      FilterItem sticker = items.get(position);
      FilterItemView stickerView = (FilterItemView) view;
      stickerView.setupView(sticker);
      return view;
  }
}
