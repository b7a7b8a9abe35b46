/*
 * Handles a tap on the search Cancel view. It clears and unfocuses the search box, hides the
 * keyboard and restores the default search-bar styling and index bar. It reads and writes
 * MsgContactActivity's view fields directly, so onCreate must have assigned them first.
 */
package com.cmcm.letter.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.live.royal.R;

class SearchCancelClickListener implements View.OnClickListener {

    final MsgContactActivity activity;

    SearchCancelClickListener(MsgContactActivity owner) {
        this.activity = owner;
    }

    public final void onClick(final View v) {
        activity.searchEditText.clearFocus();
        // Clearing the text fires the activity's watcher, which restores the full list before the
        // index bar is shown again below.
        activity.searchEditText.getText().clear();
        activity.searchCancelView.setVisibility(View.GONE);
        activity.searchBackView.setBackgroundColor(activity.getResources().getColor(R.color.search_title_back_1));
        // Runs after the current click is processed, and any exception from the input method call
        // is only printed.
        v.post(new Runnable() {
            public final void run() {
                try {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        activity.indexBar.setVisibility(View.VISIBLE);
        activity.contactList.scrollToPosition(0);
        activity.searchBackView.setBackgroundColor(Color.parseColor("#D3D3D1"));
        activity.searchEditText.setBackgroundResource(R.drawable.friend_search_bg);
        activity.searchEditText.setHintTextColor(Color.parseColor("#C7C7CC"));
        activity.searchIconView.setImageResource(R.drawable.icon_friend_search);
    }
}
