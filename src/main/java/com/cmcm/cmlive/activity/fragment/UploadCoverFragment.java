/*
 * Lets the user pick and crop a cover picture, uploads it, and switches the start-live button
 * between its ready and not-ready looks. Tapping the cover, or the start button before any upload
 * has succeeded, checks storage permissions and launches the crop intent. The crop callbacks
 * decode the returned Uri to a bitmap, show it on the cover and hand it to UploadAvatarPresenter.
 * The presenter answers through onAvatarResult, which posts a message to messageHandler; the
 * handler updates uploadSucceeded and the views and, on success, asks UpLiveActivity to show its
 * prepare fragment. uploadSucceeded is the shared state that decides what the start button does
 * and what the tracers report.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.ToastManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.util.PermissionUtil;
import com.cmcm.view.RoundRectImageView;
import com.ralviria.recordlib.service.util.LogHelper;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class UploadCoverFragment extends BaseFra implements View.OnClickListener, UploadAvatarPresenter.OnUpdateAvatarListener, CropHandler {
  private UploadAvatarPresenter avatarPresenter = null;
  private View rootView;
  private TextView startLiveButton;
  /**
   * Drops the message if the host activity is gone, finishing or destroyed, so no view is touched
   * after teardown. A what of 1 or 257 marks success, 258 marks failure with a toast, and any
   * other value marks failure and puts the upload icon back on the cover; onAvatarResult sends 2
   * for failure, so that failure takes the last branch.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public final void handleMessage(final Message msg) {
      BaseActivity activityCtx = (BaseActivity) getActivity();
      if (activityCtx == null || activityCtx.isFinishing() || activityCtx.destroyed) {
        return;
      }
      if (msg.what == 1) {
        uploadSucceeded = true;
        startLiveButton.setBackgroundResource(R.drawable.start_up_live_btn_selector);
        startLiveButton.setTextColor(liveActivity.getResources().getColor(R.color.white));
        uploadTipView.setVisibility(View.INVISIBLE);
        liveActivity.showPrepareFragment();
      } else if (msg.what == 257) {
        uploadSucceeded = true;
        startLiveButton.setBackgroundResource(R.drawable.start_up_live_btn_selector);
        startLiveButton.setTextColor(liveActivity.getResources().getColor(R.color.white));
        uploadTipView.setVisibility(View.INVISIBLE);
        liveActivity.showPrepareFragment();
      } else if (msg.what == 258) {
        uploadSucceeded = false;
        startLiveButton.setBackgroundResource(R.drawable.start_up_live_btn_selector);
        startLiveButton.setTextColor(liveActivity.getResources().getColor(R.color.cannot_up_live_color));
        ToastUtils.show(liveActivity, liveActivity.getString(R.string.set_cover_failed), 0);
      } else {
        uploadSucceeded = false;
        startLiveButton.setBackgroundResource(R.drawable.start_up_live_btn_selector);
        startLiveButton.setTextColor(liveActivity.getResources().getColor(R.color.cannot_up_live_color));
        coverImage.setImageResource(R.drawable.upload_icon);
      }
    }
  };
  private String pendingText = null;
  private UpLiveActivity liveActivity;
  private CropParams cropParams;
  RoundRectImageView coverImage;
  private View uploadTipView;
  /**
   * Made true only by messageHandler after a success; onClick reads it to choose between opening
   * the prepare fragment and picking again, and the tracers report it as "1" or "0".
   */
  private boolean uploadSucceeded;
  private View closeButton;

  private Animation firstAnim;
  Animation secondAnim;
  Animation thirdAnim;
  Animation fourthAnim;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    liveActivity = (UpLiveActivity) getActivity();
    cropParams = new CropParams(ApplicationDelegate.getAppContext());
    uploadSucceeded = false;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is kept across view re-creations, so the layout is inflated only once, while the
    // lookups and listeners below still run each time.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.layout_upload, null);
    }
    coverImage = (RoundRectImageView) rootView.findViewById(R.id.edit_live_cover);
    startLiveButton = (TextView) rootView.findViewById(R.id.txt_video_start_live);
    uploadTipView = rootView.findViewById(R.id.upload_tip);
    closeButton = rootView.findViewById(R.id.img_close);
    startLiveButton.setOnClickListener(this);
    coverImage.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    // The four animations chain through their end listeners on coverImage: first starts second,
    // second starts third, third starts fourth, and fourth ends the chain. First and third load
    // one resource and second and fourth the other, so the pair plays twice.
    firstAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getAppContext(), R.anim.alpha_anim_prepare_bg);
    firstAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) {

      }

      @Override
      public final void onAnimationEnd(Animation animation) {
        coverImage.startAnimation(secondAnim);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {

      }
    });
    secondAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getAppContext(), R.anim.alpha_anim_prepare_bg2);
    secondAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) {

      }

      @Override
      public final void onAnimationEnd(Animation animation) {
        coverImage.startAnimation(thirdAnim);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {

      }
    });
    thirdAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getAppContext(), R.anim.alpha_anim_prepare_bg);
    thirdAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) {

      }

      @Override
      public final void onAnimationEnd(Animation animation) {
        coverImage.startAnimation(fourthAnim);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }
    });
    fourthAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getAppContext(), R.anim.alpha_anim_prepare_bg2);
    fourthAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationStart(Animation animation) {

      }

      @Override
      public final void onAnimationEnd(Animation animation) {
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }
    });
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Registers this fragment as the listener, so upload results come back through onAvatarResult.
    avatarPresenter = new UploadAvatarPresenter(getActivity(), this);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Reacts only while cropParams.l is false; pickPicture sets l from CompressImageUtils.a(), and
   * when it is true only b(Uri) leads to updateCoverImage.
   */
  @Override
  public final void a(final Uri uri) {
    if (!cropParams.l) {
      updateCoverImage(uri);
    }
  }

  @Override
  public final void b(final Uri uri) {
    updateCoverImage(uri);
  }

  /**
   * Reports status "1" with the current uploadSucceeded as kid, then starts the upload and shows
   * the same bitmap on the cover at once, before the result is known; the cover falls back to the
   * upload icon only if the handler later takes its default failure branch.
   */
  private void updateCoverImage(final Uri uri) {
    new BaseTracerImpl("kewl_60010").putString("kid", uploadSucceeded ? "1" : "0")
        .putString("userid2", AccountManager.getInstance().getUserId()).putString("status", "1").report();
    final Bitmap bitmap = BitmapUtil.a(ApplicationDelegate.getAppContext(), uri);
    avatarPresenter.uploadAvatar(bitmap);
    coverImage.setImageBitmap(bitmap);
  }

  @Override
  public final void b() {
    ToastUtils.show(ApplicationDelegate.getAppContext(), "Crop canceled!", Toast.LENGTH_LONG);
  }

  /**
   * Reports kid 3 on the kewl_uphoto event, beside the kid 0 and 1 that onAvatarResult sends, then
   * shows the error text in a long toast.
   */
  @Override
  public final void a(final String s) {
    BaseTracer tracer = new BaseTracerImpl("kewl_uphoto");
    tracer.put("source", 2);
    tracer.put("kid", 3);
    tracer.report();
    ToastUtils.show(ApplicationDelegate.getAppContext(), "Crop failed: " + s, Toast.LENGTH_LONG);
  }

  /**
   * Uses request code 127, which onActivityResult passes on to CropHelper.a; a launch failure is
   * only printed.
   */
  @Override
  public final void a(final Intent intent) {
    try {
      startActivityForResult(intent, 127);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final CropParams c() {
    return cropParams;
  }

  /**
   * OK results for codes 127 and 128 both go to CropHelper.a with this fragment as handler, and
   * any other result code reports status "2" whatever the request was. Code 2 is checked on its
   * own afterwards: if no storage permission is still missing, the picker opens again.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 128) {
        CropHelper.a(this, requestCode, resultCode, data);
      } else if (requestCode == 127) {
        CropHelper.a(this, requestCode, resultCode, data);
      }
    } else {
      new BaseTracerImpl("kewl_60010").putString("kid", uploadSucceeded ? "1" : "0")
          .putString("userid2", AccountManager.getInstance().getUserId()).putString("status", "2").report();
    }

    if (requestCode == 2 && !PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
      pickPicture();
    }
  }

  /**
   * rootView exists only after onCreateView, so call this and isRootViewVisible only after that.
   */
  public final void hideRootView() {
    rootView.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.edit_live_cover) {
      checkPermissionAndPick();
    } else if (id == R.id.img_close) {
      liveActivity.finish();
    } else if (id == R.id.txt_video_start_live) {
      // Before a successful upload the start button acts like a tap on the cover.
      if (uploadSucceeded) {
        liveActivity.showPrepareFragment();
      } else {
        checkPermissionAndPick();
      }
    }
  }

  /**
   * When any storage permission is missing it only asks for them; the picker then opens from
   * onRequestPermissionsResult for code 2 once all are granted.
   */
  private void checkPermissionAndPick() {
    if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
      PermissionUtil.requestPermissions(this, PermissionUtil.storagePermissions);
    } else {
      pickPicture();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == 2) {
      if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
        pickPicture();
      } else {
        PermissionUtil.showPermissionDeniedDialog(activity, permissions, false, 291);
      }
    }
  }

  /**
   * Sets b, k and l on cropParams before building the intent; the l set here later decides whether
   * a(Uri) reacts. The intent is started from liveActivity with code 127 and the method returns on
   * success, while CropHelper.c() runs when the intent is null or starting it throws.
   */
  private void pickPicture() {
    if (null != cropParams) {
      cropParams.b = CropHelper.a();
      cropParams.k = true;
      cropParams.l = CompressImageUtils.a();
      Intent intent = CropHelper.a(cropParams);
      if (intent != null) {
        try {
          liveActivity.startActivityForResult(intent, 127);
          return;
        } catch (Exception e) {
          e.printStackTrace();
          LogHelper.d("IMG_PICK", "UploadCoverFragment pickPicture e = " + e.toString());
        }
      }
      CropHelper.c();
    }
  }

  public final boolean isRootViewVisible() {
    return rootView.getVisibility() == View.VISIBLE;
  }

  /**
   * Status 1 reports kid 0 and sends what 1, so the handler marks the upload done and opens the
   * prepare fragment. Any other status reports kid 1, shows an error toast if an activity is still
   * attached, and sends what 2.
   */
  @Override
  public final void onAvatarResult(int status, final Object result) {
    final Message msg = messageHandler.obtainMessage();
    if (status == 1) {
      BaseTracer tracer = new BaseTracerImpl("kewl_uphoto");
      tracer.put("source", 2);
      tracer.put("kid", 0);
      tracer.report();
      msg.what = 1;
      messageHandler.sendMessage(msg);
    } else {
      BaseTracer tracer = new BaseTracerImpl("kewl_uphoto");
      tracer.put("source", 2);
      tracer.put("kid", 1);
      tracer.report();
      final SpannableStringBuilder builder = ToastManager.buildErrorMessage("327682", "unknown error");
      final FragmentActivity activityCtx = getActivity();
      if (activityCtx != null) {
        // Show error
        ToastManager.getInstance().show(activityCtx, builder, new View.OnClickListener() {
          // Reads the activity again on tap, since the fragment may have been detached by then,
          // and passes the error text to showMessage.
          @Override
          public void onClick(View v) {
            final FragmentActivity activityCtx = getActivity();
            if (activityCtx != null) {
              CalvaTraClient.getInstance().liveInterface.showMessage(
                      activityCtx, 2, builder.toString());
            }
          }
        });
      }
      msg.what = 2;
      messageHandler.sendMessage(msg);
    }
  }

  @Override
  public final void onUpdateFinished() {

  }
}
