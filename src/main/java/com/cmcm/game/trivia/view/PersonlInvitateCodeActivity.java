/*
 * Screen where the user enters two kinds of invite code, one for trivia and one for a broadcaster,
 * each with its own bind button. onClick handles the back button and both bind buttons. Each bind
 * hides the keyboard, ignores empty input, sends the code in the background, and posts the reply
 * to mainHandler, where the result code picks a toast. onCreate and onDestroy share the stored
 * flag first_to_invite_act_from_letter. On the first visit with pageFrom 1 it locks the trivia
 * part and jumps to the broadcaster input, and every destroy clears the flag. Tracer events with
 * logs 4 and 5 mark opening the page and submitting a broadcaster code.
 */
package com.cmcm.game.trivia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.game.trivia.controller.TriviaDataReport;
import com.cmcm.game.trivia.data.InvitateStatusBean;
import com.cmcm.game.trivia.message.TriviaGameUserInviteCodeMessage;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.personal.presenter.BroadcastInvitePresenter;
import com.cmcm.user.personal.request.SetBroadcasterInviteMessage;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class PersonlInvitateCodeActivity extends BaseActivity implements View.OnClickListener {
   private ImageView backButton;
   private TextView broadcastBoundButton;
   private BroadcastInvitePresenter broadcastInvitePresenter;
   EditText broadcastCodeInput;
   private InvitateStatusBean inviteStatus;
   private View inviteCheckedView;
   private View quizBackground;
   ScrollView scrollLayout;
   private TextView triviaBoundButton;
   private EditText triviaCodeInput;
   private View triviaBoundView;

   public PersonlInvitateCodeActivity() {
      this.inviteStatus = null;
   }

   /**
    * A context that is not an Activity has no task to start into, so NEW_TASK is added, but only
    * when OSVersionUtils.requiresNewTaskFlag() allows it.
    */
   public static void launch(Context context) {
      Intent intent = new Intent(context, PersonlInvitateCodeActivity.class);
      if(!(context instanceof Activity)) {
         if(OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
      }

      context.startActivity(intent);
   }

   /**
    * pageFrom is narrowed to a byte, so values outside -128..127 wrap; for example 300 becomes 44.
    * onCreate later compares the loaded value with 1.
    */
   public static void launchWithFlag(Context context, int pageFrom) {
      context.startActivity(createIntentWithPageFrom(context, PersonlInvitateCodeActivity.class, (byte)pageFrom));
   }

   @Override
   public void onClick(View view) {
      // Nested id checks. back_btn closes the screen, broadcast_invite_bound takes the else
      // branch, trivia_bound runs the trivia flow below, and any other id returns doing nothing.
      int id = view.getId();
      if(id != R.id.back_btn) {
         if(id != R.id.broadcast_invite_bound) {
            if(id != R.id.trivia_bound) {
               return;
            }

            // The keyboard is hidden before the input is read. The window token comes from
            // peekDecorView.
            InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
            inputManager.hideSoftInputFromWindow(this.getWindow().peekDecorView().getWindowToken(), 0);
            final String code = this.triviaCodeInput.getText().toString();
            // Empty input sends no request and shows no message.
            if(!TextUtils.isEmpty(code)) {
               TriviaGameUserInviteCodeMessage message = new TriviaGameUserInviteCodeMessage(code, new AsyncActionCallback() {
                  @Override
                  public void onResult(final int result, final Object data) {
                     // mainHandler is not declared in this class, so it is inherited. Posting to
                     // it moves toast handling off the network callback.
                     mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           // Success needs both result 1 and non-null data, and only then is the
                           // code reported through TriviaDataReport. Results 101, 102 and 103 each
                           // have their own message. Anything else gets the generic
                           // trivia_invite_bound_back2 toast, including result 1 with null data.
                           if (result == 1 && data != null) {
                              ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_bound_back1, 0);
                              TriviaDataReport.reportInvitationCode(null, code);
                              return;
                           }
                           if (result == 101) {
                              ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_bound_back3, 0);
                              return;
                           }
                           if (result == 102) {
                              ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_bound_back4, 0);
                              return;
                           }
                           if (result == 103) {
                              ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_bound_back5, 0);
                              return;
                           }
                           ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.trivia_invite_bound_back2, 0);
                        }
                     });
                  }
               });
               // The instance returned here is discarded, because send is static. The reply
               // reaches the callback carried by the message.
               HttpManager.getInstance();
               HttpManager.send(message);
            }
         } else {
            InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
            inputManager.hideSoftInputFromWindow(this.getWindow().peekDecorView().getWindowToken(), 0);
            String code = this.broadcastCodeInput.getText().toString();
            if(!TextUtils.isEmpty(code)) {
               // Logs a submit event (logs 5) with the user id and the entered code before the
               // request is sent. The open event in onCreate uses logs 4 with invitecode "0".
               BaseTracer tracer = new BaseTracerImpl("kewl_invite_code_taiwan_log");
               tracer.setInt("logs", 5);
               tracer.setString("userid2", AccountManager.getInstance().getUserId()).setString("invitecode", code).setString("types", "0").report();
               BroadcastInvitePresenter.setInviteCode(code, new AsyncActionCallback() {
                  @Override
                  public void onResult(final int result, final Object data) {
                     mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           // The server code is checked only for result 1 with a
                           // SetBroadcasterInviteMessage.Result payload. Any other result or
                           // payload type falls through to tips_network_error. Codes 0 and 1001 to
                           // 1004 each map to a toast. An unlisted code such as 1005 returns
                           // without any message.
                           if (result == 1) {
                              Object response = data;
                              if (response != null && response instanceof SetBroadcasterInviteMessage.Result) {
                                 SetBroadcasterInviteMessage.Result inviteResult = (SetBroadcasterInviteMessage.Result) response;
                                 // Server status codes for the broadcaster invite request
                                 if (inviteResult.code == 0) {
                                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.submit_success, 0);
                                    return;
                                 }
                                 if (inviteResult.code == 1003) {
                                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.broadcast_invite_already_input_one, 0);
                                    return;
                                 }
                                 if (inviteResult.code == 1002) {
                                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.broadcast_invite_unable_invite_yourself, 0);
                                    return;
                                 }
                                 if (inviteResult.code == 1004) {
                                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.broadcast_invite_code_not_exist, 0);
                                    return;
                                 }
                                 if (inviteResult.code == 1001) {
                                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.broadcast_invite_only_for_new_users, 0);
                                 }
                                 return;
                              }
                           }
                           ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.tips_network_error, 0);
                        }
                     });
                  }
               });
            }
         }
      } else {
         // The keyboard is hidden before finishing, so it is not left open over the previous
         // screen.
         this.hideSoftInput();
         this.finish();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_personl_invite_code);
      // Must run before the pageFrom check below, which reads the value it loads.
      this.loadPageFrom();
      this.scrollLayout = (ScrollView)this.findViewById(R.id.scroll_layout);
      this.backButton = (ImageView)this.findViewById(R.id.back_btn);
      this.backButton.setOnClickListener(this);
      this.quizBackground = this.findViewById(R.id.quizbiz_bg);
      this.triviaBoundButton = (TextView)this.findViewById(R.id.trivia_bound);
      this.triviaBoundButton.setOnClickListener(this);
      this.triviaCodeInput = (EditText)this.findViewById(R.id.trivia_code);
      this.triviaBoundView = this.findViewById(R.id.trivia_show_bound_ry);
      this.inviteCheckedView = this.findViewById(R.id.trivite_invite_checked);
      this.broadcastBoundButton = (TextView)this.findViewById(R.id.broadcast_invite_bound);
      this.broadcastBoundButton.setOnClickListener(this);
      this.broadcastCodeInput = (EditText)this.findViewById(R.id.broadcast_invite_code);
      if(this.pageFrom == 1) {
         boolean firstFromLetter;
         // The default is true, so the first visit from pageFrom 1 counts as first until onDestroy
         // stores false.
         if(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("first_to_invite_act_from_letter", true)) {
            firstFromLetter = true;
         } else {
            firstFromLetter = false;
         }

         // First visit from a letter: disable the trivia part and focus the broadcaster code input
         if(firstFromLetter) {
            // The whole trivia section is disabled, so its bind button cannot be used on this
            // visit.
            this.quizBackground.setEnabled(false);
            this.triviaBoundButton.setEnabled(false);
            this.triviaCodeInput.setEnabled(false);
            // Posted so it runs after onCreate returns and the views are attached. 130 equals
            // View.FOCUS_DOWN, so fullScroll goes to the bottom before the broadcaster input takes
            // focus.
            this.scrollLayout.post(new Runnable() {
               @Override
               public void run() {
                  PersonlInvitateCodeActivity.this.scrollLayout.fullScroll(130);
                  PersonlInvitateCodeActivity.this.broadcastCodeInput.requestFocus();
               }
            });
         }
      }

      this.broadcastInvitePresenter = new BroadcastInvitePresenter();
      // Page-open event (logs 4). No code has been entered yet, so invitecode is sent as "0".
      BaseTracer tracer = new BaseTracerImpl("kewl_invite_code_taiwan_log");
      tracer.setInt("logs", 4);
      tracer.setString("userid2", AccountManager.getInstance().getUserId()).setString("invitecode", "0").setString("types", "0").report();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Runs on every destroy, whatever the pageFrom. A configuration change that recreates the
      // activity therefore clears the flag too, and the recreated page with pageFrom 1 shows the
      // trivia part enabled.
      ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("first_to_invite_act_from_letter", false);
   }
}
