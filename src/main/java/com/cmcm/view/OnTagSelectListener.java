package com.cmcm.view;

import java.util.List;

/**
 * Interface to pass the selected tags back.
 */
public interface OnTagSelectListener {
  /**
   * Called with the ids of the chosen tags, as Integer objects.
   */
  void onTagSelected(List<Integer> tag_ids);
}
