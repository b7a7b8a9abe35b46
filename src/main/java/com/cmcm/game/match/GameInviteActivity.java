/*
 * Lists the user's mutual friends for inviting, loaded page by page and filtered by a search box.
 * onCreate wires the views and starts the first request. Each response becomes a message for the
 * handler, which appends the page to friends and either asks for the next page through onClose or,
 * once a page comes back short, sorts friends by nickname and fills contactAdapter. page is set to
 * 1 in onCreate and advanced only in the handler. The search watcher and the cancel button work
 * only on the friends already loaded.
 */
package com.cmcm.game.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.view.adapter.MsgContactAdapter;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.personal.PersonalDataMgr;
import com.cmcm.util.UIUtil;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import android.view.inputmethod.InputMethodManager;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GameInviteActivity extends BaseActivity {
  public static void start(Context context) {
    Intent intent = new Intent(context, GameInviteActivity.class);
    context.startActivity(intent);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_invite);

    // titleBar and titleView are looked up by the same id, so they are one view; only its title
    // text stays shown, and both side slots are hidden.
    View titleBar = findViewById(com.vk.sdk.R.id.title);
    findViewById(R.id.left_area).setOnClickListener(new TitleBackClickListener(this));
    TextView titleText = titleBar.findViewById(R.id.title_text);
    titleText.setText(R.string.invite_friends);
    titleBar.findViewById(R.id.title_right).setVisibility(View.GONE);
    titleBar.findViewById(R.id.title_left).setVisibility(View.GONE);

    emptyView = findViewById(R.id.layout_empty_contact);
    friendsTagView = findViewById(R.id.tag_friends_list);
    friendsRecycler = findViewById(R.id.friends_recycler);
    friendsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    contactAdapter = new MsgContactAdapter(this, (byte) 0);
    friendsRecycler.setAdapter(contactAdapter);

    titleView = findViewById(com.vk.sdk.R.id.title);
    searchInput = (EditText) findViewById(R.id.friend_search_content);
    searchCancelButton = findViewById(R.id.friend_search_cancel);
    searchCancelButton.setOnClickListener(new CancelSearchClickListener(this));
    searchInput.addTextChangedListener(new UIUtil.SimpleTextWatcher() {
      @Override public void afterTextChanged(Editable s) {

        // An empty keyword rebuilds the full list in the same adapter order the handler uses. Any
        // other keyword filters friends by case-insensitive substring of the nickname; for
        // example, an matches Anna and Dan but not Bob.
        String keyword = s.toString();
        List<AnchorFriend> showList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
          contactAdapter.clear();
          contactAdapter.addLetters();
          contactAdapter.addContacts(friends);
          contactAdapter.removeEmptyLetters();
          emptyView.setVisibility(friends.size() == 0 ? View.VISIBLE : View.GONE);
          friendsTagView.setVisibility(friends.size() == 0 ? View.GONE : View.VISIBLE);

          return;
        }
        for (int i = 0; i < friends.size(); i++) {
          AnchorFriend friend = friends.get(i);
          if (friend.accountInfo.nickname.toLowerCase().contains(keyword.toLowerCase())) {
            showList.add(friend);
          }
        }
        contactAdapter.keyword = keyword;
        contactAdapter.setContacts(showList);
        emptyView.setVisibility(showList.size() == 0 ? View.VISIBLE : View.GONE);
        friendsTagView.setVisibility(showList.size() == 0 ? View.GONE : View.VISIBLE);
      }
    });
    searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // Focus hides the title bar and reveals the cancel button; losing focus only brings the
        // title back, because the cancel button hides itself when clicked.
        titleView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        if (hasFocus) {
          searchCancelButton.setVisibility(View.VISIBLE);
        }
      }
    });

    // The list stays invisible, keeping its space, until the handler renders a result; page starts
    // at 1 so the handler clears friends on the first response.
    friendsRecycler.setVisibility(View.INVISIBLE);
    page = 1;
    onClose();
  }

  private void onClose() {
    // Requests one page with a page size of 50, the same size the handler compares against; the
    // result is posted as message 1 with the error code in arg1, so it is handled on the handler's
    // thread whatever thread calls onResult.
    PersonalDataMgr.getInstance().requestMutualFriends(new AsyncActionCallback() {
      @Override public void onResult(final int errorCode, Object object) {
        Message message = handler.obtainMessage(1);
        message.arg1 = errorCode;
        message.arg2 = page;
        message.obj = object;
        handler.sendMessage(message);
      }
    }, page, 50);
  }

  List<AnchorFriend> friends = new ArrayList<>();

  /**
   * Created during field initialisation, so it is bound to the looper of the thread that builds
   * the activity.
   */
  public Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 1) {
        // An error code of 1 means success; any other code hides the list, shows the empty view
        // and a network toast, and keeps whatever earlier pages are in friends.
        if (msg.arg1 == 1) {
          if (page == 1) {
            friends.clear();
          }
          List<AnchorFriend> userArr = (List<AnchorFriend>) msg.obj;
          friends.addAll(userArr);
          // A full page of 50 means more may follow, so page is advanced, the next request is sent
          // and nothing is drawn yet; for example, 120 friends arrive as 50, 50 and 20, and only
          // the third response renders all 120.
          if (userArr != null && userArr.size() == 50) {
            page = page + 1;
            onClose();
            return;
          } else if (page == 1 && userArr.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            friendsTagView.setVisibility(View.GONE);
            friendsRecycler.setVisibility(View.GONE);
            return;
          }
          Collections.sort(friends, new Comparator<AnchorFriend>() {
            @Override public int compare(AnchorFriend o1, AnchorFriend o2) {
              // String compareTo is case-sensitive, so uppercase nicknames sort before lowercase
              // ones: Zed comes before amy.
              return o1.accountInfo.nickname.compareTo(o2.accountInfo.nickname);
            }
          });
          // Letters are added before the contacts and the empty ones are removed afterwards, the
          // same sequence as the empty-search path of the watcher.
          contactAdapter.clear();
          contactAdapter.addLetters();
          contactAdapter.addContacts(friends);
          friendsRecycler.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
          friendsTagView.setVisibility(View.VISIBLE);
          contactAdapter.removeEmptyLetters();
        } else {
          friendsRecycler.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
          friendsTagView.setVisibility(View.GONE);
          showToastRes(R.string.network_unstable);
        }
      }
    }
  };


  TextView friendsTagView;
  RecyclerView friendsRecycler;
  MsgContactAdapter contactAdapter;
  View titleView;

  EditText searchInput;
  TextView searchCancelButton;
  /**
   * Page number of the request in flight, starting at 1; written in onCreate and the handler, read
   * by onClose.
   */
  private int page;
  View emptyView;

    static class CancelSearchClickListener implements View.OnClickListener {
       private static final JoinPoint.StaticPart onClickStaticPart;

       final GameInviteActivity activity;

       static {
          Factory factory = new Factory("GameInviteActivity.java", CancelSearchClickListener.class);

          onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameInviteActivity$2", "android.view.View", "v", "", "void"), 133);
       }

       CancelSearchClickListener(GameInviteActivity GameInviteActivity) {
          this.activity = GameInviteActivity;
       }

       @Override
       public void onClick(final View view) {
          try {
             JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
             try {
                // Clearing focus brings the title back through the focus listener, and clearing
                // the text fires the watcher with an empty keyword, which restores the full list.
                this.activity.searchInput.clearFocus();
                this.activity.searchInput.getText().clear();
                this.activity.searchCancelButton.setVisibility(View.GONE);
                 // Hiding the keyboard is posted to run after the current click handling; any
                 // failure there is only printed.
                 view.post(new Runnable() {
                  public void run() {
                    try {
                      ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                });
                this.activity.friendsRecycler.scrollToPosition(0);
             } finally {
                // Runs even when the reset steps throw, so every click is reported to the aspect.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
             }
          } catch (Throwable th) {
              throw rethrow(th);

          }
       }
       // Rethrows any throwable without declaring it.
       private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
           throw (T) t;
       }
    }

    static class TitleBackClickListener implements View.OnClickListener {
       private static final JoinPoint.StaticPart onClickStaticPart;

       final GameInviteActivity activity;

       static {
          Factory factory = new Factory("GameInviteActivity.java", TitleBackClickListener.class);

          onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameInviteActivity$5", "android.view.View", "v", "", "void"), 166);
       }

       TitleBackClickListener(GameInviteActivity GameInviteActivity) {
          this.activity = GameInviteActivity;
       }

       @Override
       public void onClick(View view) {
          try {
             JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
             try {
                this.activity.finish();
             } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
             }
          } catch (Throwable th) {
              throw rethrow(th);
          }
       }

       // Rethrows any throwable without declaring it.
       private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
           throw (T) t;
       }
    }
}
