/*
 * Shows the user's mutual friends as an alphabetised list with a letter index bar and a nickname
 * search box. onCreate wires the views and starts the first request. onClose asks PersonalDataMgr
 * for one page of 50 friends at pageIndex, and its callback forwards the result to handler as a
 * message. handler appends each page to friends and keeps requesting while pages come back full,
 * then sorts the list and hands it to the adapter and the index bar. Pull-to-refresh restarts from
 * page 1, and the search watcher filters the friends already loaded without making a new request.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.view.adapter.MsgContactAdapter;
import com.cmcm.letter.view.adapter.MsgContactAdapter.LetterItemData;
import com.cmcm.letter.view.chat.CustomSwipeRefreshLayout;
import com.cmcm.letter.view.ui.IndexBar;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.personal.PersonalDataMgr;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contact list page with a letter index bar and a search box.
 */
public class MsgContactActivity extends BaseActivity {

    IndexBar indexBar;
    RecyclerView contactList;
    View emptyView;
    CustomSwipeRefreshLayout refreshLayout;
    View titleView;
    EditText searchEditText;
    ImageView searchIconView;
    TextView searchCancelView;
    View searchBackView;
    MsgContactAdapter adapter;
    /**
     * Holds every friend loaded so far across pages. It is cleared only when a page 1 result
     * arrives, and both the renderer and the search filter read it.
     */
    List<AnchorFriend> friends = new ArrayList<>();
    private String searchText = "";
    /**
     * One-based number of the next page that onClose requests. It is reset to 1 before a fresh
     * load and advanced by handler after each full page.
     */
    int pageIndex = 1;

    public abstract static class SearchRun implements Runnable {
    }

    /**
     * Results from onClose reach the views only through here. what 1 is the only message handled;
     * arg1 1 means success, and any other value shows the empty view and a network toast.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    // A first page starts the list afresh, so a refresh does not duplicate
                    // entries.
                    if (pageIndex == 1) {
                        friends.clear();
                    }
                    // tmpList is the page's data and may be null, so it is checked before use.
                    List<AnchorFriend> tmpList = (List<AnchorFriend>) msg.obj;
                    if (tmpList != null) {
                        friends.addAll(tmpList);
                    }
                    // A full page means more entries may follow, so request the next page
                    if (tmpList != null && tmpList.size() == 50) {
                        // With 120 friends, pages 1 and 2 return 50 each and trigger requests for
                        // pages 2 and 3. Page 3 returns 20, falls to the else branch and renders
                        // all 120. With exactly 100 friends, page 3 returns empty, but pageIndex
                        // is 3, so the list still renders.
                        pageIndex++;
                        onClose();
                    } else {
                        // Only an empty first page means there are no friends at all; an empty
                        // later page still renders what was gathered.
                        if (pageIndex == 1 && (tmpList == null || tmpList.size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                            contactList.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        refreshLayout.setRefreshing(false);
                        // Sorts by String.compareTo on nickname, which is case-sensitive, so
                        // uppercase initials sort before lowercase ones.
                        Collections.sort(friends, new Comparator() {
                            @Override
                            public final int compare(Object o1, Object o2) {
                                AnchorFriend f1 = (AnchorFriend) o1;
                                AnchorFriend f2 = (AnchorFriend) o2;
                                return f1.accountInfo.nickname.compareTo(f2.accountInfo.nickname);
                            }
                        });
                        // Letter headers are added first, then contacts, then removeEmptyLetters
                        // runs. The index bar below is built only after this pruning.
                        adapter.clear();
                        adapter.addLetters();
                        adapter.addContacts(friends);
                        contactList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        adapter.removeEmptyLetters();
                        IndexBar indexBar = MsgContactActivity.this.indexBar;
                        MsgContactAdapter msgContactAdapter = adapter;
                        List<String> list = new ArrayList();
                        // Collects the text of each LetterItemData still in adapter.items, in list
                        // order, so the index bar offers only the headers present.
                        for (int i = 0; i < msgContactAdapter.items.size(); i++) {
                            if (msgContactAdapter.items.get(i) instanceof LetterItemData) {
                                list.add(((LetterItemData) msgContactAdapter.items.get(i)).text);
                            }
                        }
                        indexBar.setLetterList(list);
                        return;
                    }
                    return;
                }
                // Failure path, taken for any arg1 other than 1.
                refreshLayout.setRefreshing(false);
                contactList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                showToastRes(R.string.network_unstable);
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_contact);
        indexBar = (IndexBar) findViewById(R.id.contact_indexbar);
        // Scrolls the list to the item matching the touched letter s; nothing happens unless
        // hasTextAbove is true.
        indexBar.setOnIndexChangedListener(new IndexBar.OnIndexChangedListener() {
            @Override
            public final void onIndexChanged(String s, boolean hasTextAbove) {
                if (hasTextAbove) {
                    int position = -1;
                    // Finds the first adapter item that matches s, either a LetterItemData or an
                    // Integer whose string form equals s.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        Object item = adapter.items.get(i);
                        if (item instanceof LetterItemData && item.equals(s)
                                || item instanceof Integer && String.valueOf(item).equals(s)) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1) {
                        int firstPosition = ((LinearLayoutManager) contactList.getLayoutManager()).findFirstVisibleItemPosition();
                        int lastPosition = ((LinearLayoutManager) contactList.getLayoutManager()).findLastVisibleItemPosition();
                        // A target outside the visible range, or at its first row, is brought in
                        // with scrollToPosition. A target further down the visible range is
                        // scrolled by its child's top offset so it lands at the top edge.
                        // getChildAt counts only visible children, hence position minus
                        // firstPosition.
                        if (position <= firstPosition || position > lastPosition) {
                            contactList.scrollToPosition(position);
                        } else {
                            contactList.scrollBy(0, contactList.getChildAt(position - firstPosition).getTop());
                        }
                    } else {
                        // With no match, the list falls back to its start.
                        position = ((LinearLayoutManager) contactList.getLayoutManager()).findFirstVisibleItemPosition();
                        int lastPosition = ((LinearLayoutManager) contactList.getLayoutManager()).findLastVisibleItemPosition();
                        if (0 <= position || 0 > lastPosition) {
                            contactList.scrollToPosition(0);
                        } else {
                            contactList.scrollBy(0, contactList.getChildAt(0 - position).getTop());
                        }
                    }
                }
            }
        });
        contactList = (RecyclerView) findViewById(R.id.contact_select_listview);
        emptyView = findViewById(R.id.layout_empty_contact);
        adapter = new MsgContactAdapter(this);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setAdapter(adapter);
        findViewById(R.id.title_left).setVisibility(View.GONE);
        findViewById(R.id.title_right).setVisibility(View.GONE);
        findViewById(R.id.left_area).setOnClickListener(new BackClickListener(this));
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.contacts);
        refreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.contact_select_refesh);
        // Reloads from page 1. Clearing the search text fires afterTextChanged, which redraws the
        // current friends until the new pages arrive.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                pageIndex = 1;
                onClose();
                searchEditText.getText().clear();
            }
        });
        titleView = findViewById(com.vk.sdk.R.id.title);
        searchEditText = (EditText) findViewById(R.id.friend_search_content);
        searchIconView = (ImageView) findViewById(R.id.search_image_icon);
        searchCancelView = (TextView) findViewById(R.id.friend_search_cancel);
        searchBackView = findViewById(R.id.search_back);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                String text = s.toString();
                List<AnchorFriend> retList = new ArrayList();
                int i;
                // An empty query restores the whole list and hides the index bar; the empty view
                // shows only when no friends are loaded.
                if (TextUtils.isEmpty(text)) {
                    adapter.clear();
                    adapter.addLetters();
                    adapter.addContacts(friends);
                    adapter.removeEmptyLetters();
                    indexBar.setVisibility(View.GONE);
                    MsgContactActivity.this.emptyView.setVisibility(friends.size() != 0 ? View.GONE : View.VISIBLE);
                    return;
                }
                for (i = 0; i < friends.size(); i++) {
                    AnchorFriend c = (AnchorFriend) friends.get(i);
                    // Case-insensitive substring match on nickname; for example, text "an" keeps
                    // both "Anna" and "Dana".
                    if (c.accountInfo.nickname.toLowerCase().contains(text.toLowerCase())) {
                        retList.add(c);
                    }
                }
                adapter.keyword = text;
                adapter.setContacts(retList);
                indexBar.setVisibility(View.GONE);
                MsgContactActivity.this.emptyView.setVisibility(retList.size() != 0 ? View.GONE : View.VISIBLE);
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                titleView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                // Only gaining focus restyles the search bar. Losing focus just restores the
                // title, and SearchCancelClickListener undoes the rest.
                if (hasFocus) {
                    indexBar.setVisibility(View.GONE);
                    searchCancelView.setVisibility(View.VISIBLE);
                    searchBackView.setBackgroundColor(Color.WHITE);
                    searchEditText.setBackgroundResource(R.drawable.bg_search_gray);
                    searchEditText.setHintTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
        searchCancelView.setOnClickListener(new SearchCancelClickListener(this));
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            // Hides the keyboard on any touch in the list area. It returns false so the touch
            // still reaches the list and the refresh gesture.
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
        // Posted so the spinner is set on the laid-out view; it stays on until handler stops it.
        refreshLayout.post(new Runnable() {
            @Override
            public final void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Stays hidden until the first result decides between showing the list and showing the
        // empty view.
        contactList.setVisibility(View.INVISIBLE);
        pageIndex = 1;
        onClose();
    }

    /**
     * Requests one page of up to 50 mutual friends for the current pageIndex. The callback does no
     * view work itself; it packs actionResult and data into message 1 for handler.
     */
    final void onClose() {
        PersonalDataMgr.getInstance().requestMutualFriends(new AsyncActionCallback() {
            @Override
            public void onResult(final int actionResult, Object data) {
                Message msg = MsgContactActivity.this.handler.obtainMessage(1);
                msg.arg1 = actionResult;
                msg.arg2 = pageIndex;
                msg.obj = data;
                MsgContactActivity.this.handler.sendMessage(msg);
            }
        }, this.pageIndex, 50);
    }

    /**
     * Launches the activity from any Context. When ctx is not an Activity, it adds a launch flag
     * if OSVersionUtils.requiresNewTaskFlag() returns true.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, MsgContactActivity.class);
        if (!(ctx instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(268435456);
        }
        ctx.startActivity(intent);
    }
}
