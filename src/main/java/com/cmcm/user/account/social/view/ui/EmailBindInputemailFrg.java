/*
 * A fragment where the user types an email address to bind and requests a verification message.
 * onCreateView hands control to the fragment aspect through a CreateViewClosure, whose run calls
 * createView. createView inflates the layout, fills the view fields and wires the title, text,
 * editor and click listeners. The listeners restyle the input through the fragment's mainHandler
 * and report progress as EmailBindActivity.BindStatus values to statusCallback. statusCallback
 * must be set by the host before the bind and delete-all buttons do anything. The text watcher and
 * the click listener share lastLength, currentLength and formatErrorShown.
 */
package com.cmcm.user.account.social.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.social.model.network.SnsBindModel;
import com.cmcm.user.account.social.view.activity.EmailBindActivity;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.login.view.ui.EmailAutoCompleteTextView;
import com.cmcm.util.UIUtil;
import com.cmcm.util.UserUtils;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EmailBindInputemailFrg extends BaseFra {

    /**
     * Describes the onCreateView execution; it is built once and attached to every join point
     * passed to the fragment aspect.
     */
    private static final JoinPoint.StaticPart CREATE_VIEW_STATIC_PART;

    static {
        Factory factory = new Factory("EmailBindInputemailFrg.java", EmailBindInputemailFrg.class);
        CREATE_VIEW_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.user.account.social.view.ui.EmailBindInputemailFrg",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 84);
    }

    private View rootView=null;
    ImageView emailIcon=null;
    ImageView deleteAllButton=null;
    TextView lineView=null;
    private ActCustomTitleLayout titleLayout = null;
    TextView bindButton=null;
    EmailAutoCompleteTextView emailInput = null;
    /**
     * Length of the text after the previous change. The text watcher compares it with
     * currentLength to detect a first character or a deletion.
     */
    int lastLength=0;
    int currentLength=0;
  /**
   * Set when a bind click finds an invalid address. The next shortening of the text clears it,
   * after E_INPUT_CHANGE is reported.
   */
  boolean formatErrorShown=false;
    private String email=null;
  /**
   * Receives every status change. While it is null, the bind and delete-all clicks skip their
   * callback work, and isActivityReady returns false.
   */
  public EmailBindActivity.OnBindBtnStatusCall statusCallback;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The closure state is ordered fragment, inflater, container, savedInstanceState, join
            // point; CreateViewClosure reads index 0. The view returned by the aspect becomes this
            // fragment's root.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CreateViewClosure(new Object[]{this, inflater, container, savedInstanceState,Factory.makeJP(CREATE_VIEW_STATIC_PART, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Static and taking the fragment, so CreateViewClosure can call it. It assigns the view fields
     * that every listener here later touches, so it must finish before any user input arrives.
     */
    static final  View createView(final EmailBindInputemailFrg frg ){
        frg.rootView = View.inflate(frg.getActivity(), R.layout.fragment_email_bind_input_em, null);
        frg.titleLayout = (ActCustomTitleLayout) frg.rootView.findViewById(R.id.layout_title_email_bind);
        frg.bindButton=(TextView)frg.rootView.findViewById(R.id.email_bind_input_botton_btn);
        // The bind button starts unclickable; it becomes clickable only after the text watcher's
        // posted style update runs.
        frg.bindButton.setClickable(false);
        frg.emailInput=(EmailAutoCompleteTextView) frg.rootView.findViewById(R.id.edit_email_account_input);
        frg.emailIcon=(ImageView)frg.rootView.findViewById(R.id.email_bind_email_img);
        frg.lineView=(TextView)frg.rootView.findViewById(R.id.email_bind_line);
        frg.deleteAllButton=(ImageView)frg.rootView.findViewById(R.id.email_bind_delete_all);
        frg.deleteAllButton.setVisibility(View.GONE);
        frg.titleLayout.addTitleBack().addTitleText().setTitleText(frg.getString(R.string.email_bind_input_e_title));
        frg.titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte type) {
                // Only a component click of type 2 navigates back, and only while the host is an
                // EmailBindActivity that is not finishing.
                if (type == 2) {
                    if (null != frg.getActivity()&&frg.getActivity()!=null && !frg.getActivity().isFinishing() && frg.getActivity() instanceof EmailBindActivity) {
                        ((EmailBindActivity) frg.getActivity()).goBack();
                    }
                }
            }
        });
        frg.bindButton.setOnClickListener(frg.clickListener);
        frg.bindButton.setClickable(false);
        frg.deleteAllButton.setOnClickListener(frg.clickListener);
        frg.emailInput.addTextChangedListener(new UIUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "a" into an empty field gives currentLength 1 and lastLength 0,
                // so the first branch enables bind with the pink icon. Erasing to 0 restores the
                // style with the gray icon. Shortening a nonempty text acts only after a format
                // error has been shown. Any other change, including a growing or equal length,
                // enables bind with the pink icon.
                frg.currentLength=s.length();
                if (frg.currentLength==1&&frg.lastLength==0){//实现记录上次总长度与当前总长度。
                    // Style changes are posted to mainHandler, so they run on its looper after
                    // this callback returns rather than during the text change.
                    frg.mainHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            frg.deleteAllButton.setVisibility(View.GONE);
                            frg.lineView.setBackgroundColor(Color.parseColor("#FFB3B4B3"));
                            frg.emailInput.setTextColor(Color.parseColor("#FF000000"));
                            frg.bindButton.setBackgroundResource(R.drawable.bg_email_bind_red_bottom_btn);
                            frg.bindButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                            frg.bindButton.setClickable(true);
                            frg.emailIcon.setImageResource(R.drawable.email_bind_pink_email);
                        }
                    });
                }else if (frg.currentLength==0){//如果长度为0，还原布局
                    frg.mainHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            frg.deleteAllButton.setVisibility(View.GONE);
                            frg.lineView.setBackgroundColor(Color.parseColor("#FFB3B4B3"));
                            frg.emailInput.setTextColor(Color.parseColor("#FF000000"));
                            frg.bindButton.setBackgroundResource(R.drawable.bg_email_bind_red_bottom_btn);
                            frg.bindButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                            frg.bindButton.setClickable(true);
                            frg.emailIcon.setImageResource(R.drawable.email_bind_gray_email);
                        }
                    });
                }else if (frg.currentLength<frg.lastLength){
                    // This branch resets the error style only once: formatErrorShown is cleared
                    // below, so later deletions change nothing until another invalid bind click
                    // sets the flag again.
                    if (frg.formatErrorShown){
                        if (frg.statusCallback!=null){
                            frg.statusCallback.onStatusChanged(EmailBindActivity.BindStatus.E_INPUT_CHANGE);
                            frg.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    frg.deleteAllButton.setVisibility(View.GONE);
                                    frg.lineView.setBackgroundColor(Color.parseColor("#FFB3B4B3"));
                                    frg.emailInput.setTextColor(Color.parseColor("#FF000000"));
                                    frg.bindButton.setBackgroundResource(R.drawable.bg_email_bind_red_bottom_btn);
                                    frg.bindButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                                    frg.bindButton.setClickable(true);
                                    frg.emailIcon.setImageResource(R.drawable.email_bind_pink_email);
                                }
                            });
                            frg.formatErrorShown =false;
                        }
                    }
                }else {
                    frg.mainHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            frg.deleteAllButton.setVisibility(View.GONE);
                            frg.lineView.setBackgroundColor(Color.parseColor("#FFB3B4B3"));
                            frg.emailInput.setTextColor(Color.parseColor("#FF000000"));
                            frg.bindButton.setBackgroundResource(R.drawable.bg_email_bind_red_bottom_btn);
                            frg.bindButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                            frg.bindButton.setClickable(true);
                            frg.emailIcon.setImageResource(R.drawable.email_bind_pink_email);
                        }
                    });
                }
                // Recorded last, so the next call compares against this change's final length.
                frg.lastLength=s.length();
            }
        });
         frg.emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // The IME Next action presses bind only while bind is clickable, and then hides
                 // the keyboard. Failures are printed, not thrown. Returning false leaves the
                 // default editor handling in place.
                 if (actionId == EditorInfo.IME_ACTION_NEXT) {
                     try {
                         if (frg.bindButton.isClickable()) {
                             frg.bindButton.performClick();
                         }
                         InputMethodManager imm = (InputMethodManager) BloodEyeApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                         imm.hideSoftInputFromWindow(frg.emailInput.getWindowToken(), 0);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
                 return false;
             }
         });
        return frg.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Field initializers run when the fragment is constructed, so this listener already exists
     * when createView attaches it to both buttons.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        private final JoinPoint.StaticPart onClickStaticPart = createOnClickStaticPart();

        private JoinPoint.StaticPart createOnClickStaticPart() {
            Factory factory = new Factory("EmailBindInputemailFrg.java", getClass());
            return factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.user.account.social.view.ui.EmailBindInputemailFrg$1",
                            "android.view.View", "v", "", "void"), 53);
        }

        @Override
        public void onClick(View v) {
          try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            try {
            int id = v.getId();
            switch (id) {
              case R.id.email_bind_input_botton_btn :
                  // Bind flow: read the address and validate it with UserUtils.isValidEmail. A
                  // valid address shows progress and sends SendEmailBindVerifiMsg. An invalid one
                  // sets formatErrorShown, reports E_FORMAT_ERROR and shows the error style with
                  // bind disabled.
                  if (null != statusCallback) {
                      email = emailInput.getText().toString();
                      if (UserUtils.isValidEmail(email)) {
                          // Captures the address at click time, because a later click reassigns
                          // the email field before this request's result arrives.
                          final String inputEmail = email;
                          if (statusCallback != null && isActivityReady() && getActivity() instanceof EmailBindActivity) {
                              ((EmailBindActivity) getActivity()).showProgress();
                              SnsBindModel.SendEmailBindVerifiMsg msg = new SnsBindModel.SendEmailBindVerifiMsg(email, new AsyncActionCallback() {
                                  @Override
                                  public void onResult(final int retcode, Object obj) {
                                      // The result is posted to mainHandler, so the UI and the
                                      // status callback are updated on its looper whatever thread
                                      // delivers onResult.
                                      mainHandler.post(new Runnable() {
                                          @Override
                                          public void run() {
                           if (retcode == 1) {//发送成功
                              // The host may have finished while the request was pending;
                              // isActivityReady guards the cast and the callback use.
                              if(isActivityReady()){
                                  //隐藏进度条
                                  ((EmailBindActivity)getActivity()).hideProgress();
                                  ((EmailBindActivity)getActivity()).email=inputEmail;
                                  statusCallback.onStatusChanged(EmailBindActivity.BindStatus.E_OPENVERIFI_PAGE);
                              }
                           }else {//发送失败
                              if(isActivityReady()){
                                  //隐藏进度条
                                  ((EmailBindActivity)getActivity()).hideProgress();
                                  // On failure, the error style matches the invalid-format style:
                                  // delete-all is visible, the line and text turn red, and bind is
                                  // disabled until the text changes or is cleared.
                                  mainHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          deleteAllButton.setVisibility(View.VISIBLE);
                                          emailIcon.setImageResource(R.drawable.email_bind_email_wrong_ico);
                                          lineView.setBackgroundColor(Color.parseColor("#FFFF1C65"));
                                          emailInput.setTextColor(Color.parseColor("#FFFF1C65"));
                                          bindButton.setBackground(getResources().getDrawable(R.drawable.bg_email_bind_gray_bottom_btn));
                                          bindButton.setTextColor(Color.parseColor("#4D333333"));
                                          bindButton.setClickable(false);
                                      }
                                  });
                                  // Reported right after the style update is posted, so the host
                                  // learns of E_NOT_SEND before that style is drawn.
                                  statusCallback.onStatusChanged(EmailBindActivity.BindStatus.E_NOT_SEND);
                              }
                           }
                                          }
                                      });
                                  }
                              });
                              HttpManager.getInstance();
                              HttpManager.send(msg);
                          }
                      } else {//如果邮箱格式错误
                          formatErrorShown = true;
                          statusCallback.onStatusChanged(EmailBindActivity.BindStatus.E_FORMAT_ERROR);
                          mainHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  deleteAllButton.setVisibility(View.VISIBLE);
                                  emailIcon.setImageResource(R.drawable.email_bind_email_wrong_ico);
                                  lineView.setBackgroundColor(Color.parseColor("#FFFF1C65"));
                                  emailInput.setTextColor(Color.parseColor("#FFFF1C65"));
                                  bindButton.setBackground(getResources().getDrawable(R.drawable.bg_email_bind_gray_bottom_btn));
                                  bindButton.setTextColor(Color.parseColor("#4D333333"));
                                  bindButton.setClickable(false);
                              }
                          });
                      }
                  }
                  break;
                case R.id.email_bind_delete_all :
                    // The normal style is restored unconditionally, but the text is cleared and
                    // E_DELET_ALL is reported only when statusCallback is set.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deleteAllButton.setVisibility(View.GONE);
                            lineView.setBackgroundColor(Color.parseColor("#FFB3B4B3"));
                            emailInput.setTextColor(Color.parseColor("#FF000000"));
                            bindButton.setBackgroundResource(R.drawable.bg_email_bind_red_bottom_btn);
                            bindButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                            bindButton.setClickable(true);
                            emailIcon.setImageResource(R.drawable.email_bind_gray_email);
                        }
                    });
                    if (statusCallback!=null){
                        // Clearing the text also fires the text watcher with length 0, which posts
                        // the same gray-icon style a second time.
                        emailInput.setText("");
                        statusCallback.onStatusChanged(EmailBindActivity.BindStatus.E_DELET_ALL);
                    }
                    break;
            }
            } finally {
                // Runs whether or not the click handling throws, so every click reaches the click
                // aspect.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
          } catch (Throwable t) {
              throw sneakyThrow(t);
          }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };
    final boolean isActivityReady() {
        // True only when the fragment is attached to an EmailBindActivity that is not finishing
        // and statusCallback is set; every cast to EmailBindActivity after a response depends on
        // this.
        return getActivity()!=null&&((getActivity() instanceof EmailBindActivity) && !getActivity().isFinishing()) && null != statusCallback;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
