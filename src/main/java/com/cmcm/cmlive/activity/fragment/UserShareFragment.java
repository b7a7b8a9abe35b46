/*
 * Builds and runs the share screen for the signed-in account: onCreateView inflates share targets
 * plus a save button, and that button is shown only for FROM_QR, where it renders a QR card and
 * saves it as a JPEG in the gallery. Share clicks go to the inherited onClick and ShareMgr, while
 * getVideoInfo2 supplies the title, face value and link to share. Every click and every completed
 * share is reported through trackShare, which turns entry point, action, target code and view id
 * into one analytics event. onClick, onCreateView and onResume also pass a JoinPoint to the
 * analytics aspects, and onDestroy releases ShareMgr and the cached bitmaps.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.infoc.InfoCommonImpl;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.util.ToastUtils;
import com.cm.crash.Commons;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.lib_zxing.view.QRCardCreateUtil;
import com.cmcm.user.lib_zxing.view.QRCodeUtil;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class UserShareFragment extends DirectShareUIFragment {
    /**
     * Static join-point descriptors built once in the static block; each call to onClick,
     * onCreateView or onResume wraps one of them in a fresh JoinPoint for the analytics aspects.
     */
    private static final JoinPoint.StaticPart onClickPoint;
    private static final JoinPoint.StaticPart onCreateViewPoint;
    private static final JoinPoint.StaticPart onResumePoint;

    /**
     * Container of the save-QR-card button; createContentView looks it up and shows it only when
     * fromType is FROM_QR.
     */
    LinearLayout saveLayout;
    /**
     * Entry point set by the caller before the view is created; null hides the save button and
     * makes trackShare report source 0.
     */
    public FromType fromType;
    /**
     * Filled asynchronously by the constructor's card callbacks and set back to null in onDestroy;
     * nothing else in this class reads these two bitmaps.
     */
    public Bitmap oblateBitmap;
    public Bitmap squareBitmap;
    /**
     * View id of the last share click, kept so shareToChannel can report the completed share
     * against the same position.
     */
    private int lastViewId;
    private View rootView;
    // 缓存的账号信息
    private AccountInfo accountInfo;

    // 统计
    public enum FromType {
        /**
         * trackShare maps these to source codes FROM_QR 2, FROM_USER_PAGE 1 and FROM_SEARCH_PAGE
         * 3, and FROM_ANCHOR_PAGE falls through to 0.
         */
        FROM_QR, FROM_USER_PAGE, FROM_ANCHOR_PAGE, FROM_SEARCH_PAGE
    }

    // 埋点切面的连接点
    static {
        // Runs once at class load, so the three static parts exist before any instance method can
        // build a JoinPoint from them.
        Factory factory = new Factory("UserShareFragment.java", UserShareFragment.class);
        onClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.UserShareFragment",
                        "android.view.View", "v", "", "void"), 84);
        onCreateViewPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.UserShareFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 101);
        onResumePoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.UserShareFragment",
                        "", "", "", "void"), 286);
    }

    /**
     * Starts an OBLATE card and a SQUEAR card as soon as the fragment object is built, before it
     * is attached; each callback only stores its bitmap in the matching field.
     */
    public UserShareFragment() {
        QRCardCreateUtil oblateCardUtils = new QRCardCreateUtil(
                QRCardCreateUtil.QRCardType.OBLATE);
        oblateCardUtils.createCard(new QRCardCreateUtil.UserFaceLoadLis() {
            @Override
            public final void onFaceLoaded(Bitmap bitmap) {
                oblateBitmap = bitmap;
            }
        });
        QRCardCreateUtil squareCardUtils = new QRCardCreateUtil(
                QRCardCreateUtil.QRCardType.SQUEAR);
        squareCardUtils.createCard(new QRCardCreateUtil.UserFaceLoadLis() {
            @Override
            public final void onFaceLoaded(Bitmap bitmap) {
                squareBitmap = bitmap;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The inherited click handling runs first, then the id and a tracking event (action 2) are
     * recorded. The aspect callback sits in finally, so it fires even when super.onClick throws.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, v);
            try {
                super.onClick(v);
                lastViewId = v.getId();
                // Reads the inherited shareTo only after super.onClick has returned, so the event
                // carries whatever value the base class holds at that point.
                trackShare(fromType, 2, shareTo, v.getId());
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the caught Throwable unchanged, so callers see the original
            // exception rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 创建页面内容
     */
    static final View createContentView(final UserShareFragment fragment) {
        // Static so that CreateViewAroundClosure can call it with the fragment taken from its
        // state array. It inflates with no parent, so the inflater and container given to
        // onCreateView are not used here.
        fragment.rootView = View.inflate(fragment.getActivity(),
                R.layout.frg_share_user, null);
        // ShareMgr is created and the share views are wired only while the activity is attached,
        // not finishing and a BaseActivity; otherwise shareMgr keeps its previous value, which
        // onDestroy allows for by checking for null.
        if (fragment.shareToInstagram()) {
            if (fragment.fromType != null
                    && fragment.fromType == FromType.FROM_QR) {
                // 524 is the same value getLayoutId returns. The FROM_QR branch keeps the layout's
                // background and uses initShareViews, while every other entry point gets a white
                // background and initShareIconViews.
                fragment.shareMgr = new ShareMgr(fragment, 524);
                fragment.initShareViews(fragment.rootView);
            } else {
                fragment.rootView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                fragment.shareMgr = new ShareMgr(fragment, 524);
                fragment.initShareIconViews(fragment.rootView);
            }
        }
        // The layout must contain this id, because the setVisibility calls below dereference the
        // result without a null check.
        fragment.saveLayout = (LinearLayout) fragment.rootView
                .findViewById(R.id.dlg_save_qrcard);

        // 如果不是从个人页的二维码按钮来的，则屏蔽保存按钮
        if (fragment.fromType != null) {
            // FROM_SEARCH_PAGE has no case, so for that entry point the save button keeps whatever
            // visibility the inflated layout gives it.
            switch (fragment.fromType) {
                case FROM_QR:
                    fragment.saveLayout.setVisibility(View.VISIBLE);
                    break;
                case FROM_USER_PAGE:
                case FROM_ANCHOR_PAGE:
                    fragment.saveLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            fragment.saveLayout.setVisibility(View.GONE);
        }

        // 保存二维码卡片到相册
        fragment.saveLayout.setOnClickListener(new View.OnClickListener() {
            // The anonymous listener builds its own join-point descriptor once per listener, so
            // its clicks reach the same click aspect as the fragment's own onClick.
            private final Factory factory = new Factory("UserShareFragment.java", getClass());
            private final JoinPoint.StaticPart clickPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.UserShareFragment$1",
                            "android.view.View", "v", "", "void"), 171);

            // Reports the tap (action 2, op 1, the saveLayout id), then renders a NORMAL card. The
            // file write and gallery insert run on BackgroundThreadPool rather than on the UI
            // thread.
            @Override
            public void onClick(View v) {
                try {
                    JoinPoint point = Factory.makeJP(clickPoint, this, this, v);
                    try {
                        // Op 1 is not in trackShare's remap table, so it is reported unchanged;
                        // with FROM_QR the saveLayout id maps to position 1.
                        trackShare(fragment.fromType, 2, 1, v.getId());
                        QRCardCreateUtil qrCardUtils = new QRCardCreateUtil(
                                QRCardCreateUtil.QRCardType.NORMAL);
                        qrCardUtils.createCard(new QRCardCreateUtil.UserFaceLoadLis() {
                            @Override
                            public final void onFaceLoaded(final Bitmap qrBitmap) {
                                BackgroundThreadPool.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Context context = BloodEyeApplication
                                                .getInstance().getApplicationContext();
                                        // The sharedCards folder under the storage directory is
                                        // created on demand. The mkdir result is not checked; if
                                        // the folder is still missing, the stream open below
                                        // throws FileNotFoundException and the failure toast is
                                        // shown.
                                        File file = new File(Commons.getStorageDir(), "sharedCards");
                                        if (!file.exists()) {
                                            file.mkdir();
                                        }
                                        // Names each file by the current millisecond timestamp,
                                        // for example 1700000000000.jpg, so saves made in
                                        // different milliseconds get separate files.
                                        String fileName = System.currentTimeMillis()
                                                + ".jpg";
                                        File fileimg = new File(file, fileName);
                                        try {
                                            FileOutputStream fos = new FileOutputStream(
                                                    fileimg);
                                            // JPEG at quality 100, the highest setting
                                            // Bitmap.compress accepts.
                                            qrBitmap.compress(
                                                    Bitmap.CompressFormat.JPEG, 100,
                                                    fos);
                                            fos.flush();
                                            fos.close();
                                            ToastUtils.showResId(BloodEyeApplication
                                                    .getInstance()
                                                    .getApplicationContext(),
                                                    R.string.save_success, Toast.LENGTH_SHORT);
                                            // Action 3 marks a completed save and is reported only
                                            // after the file was written and closed without an
                                            // exception.
                                            trackShare(fragment.fromType, 3, 1,
                                                    fragment.saveLayout.getId());
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            ToastUtils.showResId(BloodEyeApplication
                                                    .getInstance()
                                                    .getApplicationContext(),
                                                    R.string.save_failure, Toast.LENGTH_SHORT);
                                            // Returning here skips the media store insert and the
                                            // scanner broadcast, since no file exists to register.
                                            return;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            ToastUtils.showResId(BloodEyeApplication
                                                    .getInstance()
                                                    .getApplicationContext(),
                                                    R.string.save_failure, Toast.LENGTH_SHORT);
                                            return;
                                        }
                                        // Runs only after the file was written.
                                        String insertedUri = null;
                                        try {
                                            // Copies the saved file into the system image store
                                            // under fileName; a null return or an exception leaves
                                            // insertedUri null, which triggers the scan broadcast
                                            // below.
                                            insertedUri = MediaStore.Images.Media.insertImage(context
                                                            .getContentResolver(),
                                                    fileimg.getAbsolutePath(), fileName,
                                                    null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtils.showResId(BloodEyeApplication
                                                    .getInstance()
                                                    .getApplicationContext(),
                                                    R.string.save_failure, Toast.LENGTH_SHORT);
                                        }
                                        // When the media store insert did not succeed, asks the
                                        // media scanner to index the file so it appears in the
                                        // gallery.
                                        if (insertedUri == null) {
                                            context.sendBroadcast(new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.parse("file://"
                                                            + fileimg.getAbsolutePath())));
                                        }
                                    }
                                });
                            }
                        });
                    } finally {
                        // In finally so the aspect is told about the click even if card creation
                        // throws.
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        });

        return fragment.rootView;
    }

    /**
     * Does not inflate directly: it hands a closure carrying this fragment to the analytics
     * aspect, whose fragmentOnCreateViewMethod runs the closure, so createContentView executes
     * inside the aspect and its view is returned.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(onCreateViewPoint, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // The closure reads index 0 as the fragment, so this order must match
            // CreateViewAroundClosure.
            Object[] state = {this, inflater, container, savedInstanceState, point};
            // 由埋点切面执行 createContentView
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the share payload from the current account. Each field is written through the proxy
     * with mode 2, and refreshFromProxy then applies them to the VideoDataInfo. The account is
     * loaded on the first call and reused after that, so later calls keep the same account.
     */
    @Override
    public final VideoDataInfo getVideoInfo2() {
        VideoDataInfo ret = new VideoDataInfo("");
        accountInfo = accountInfo != null ? accountInfo : AccountManager.getInstance().getCurrentAccount();
        ret.infoProxy.access_videocapture(accountInfo.face, 2);
        ret.infoProxy.access_uname(accountInfo.nickname, 2);
        // The title is "@" followed by qr_share_title formatted with the nickname, so a nickname
        // of Ann gives "@" plus that string with Ann filled in.
        String sharetitletxt_qr = getString(R.string.qr_share_title,
                accountInfo.nickname);
        String at = "@";

        String content = at + sharetitletxt_qr;
        ret.infoProxy.access_title(content, 2);
        // The same fixed share URL is used for every account; no user-specific parameter is
        // appended to it.
        String UserDetailUrl = "http://www.sharesite.example/user/index.html?";
        ret.infoProxy.access_shareurl(UserDetailUrl, 2);
        ret.refreshFromProxy();
        return ret;
    }

    /**
     * The channel argument is not used. The completed share (action 3) is attributed to the view
     * id stored by the last onClick; if no click was recorded, lastViewId is 0 and trackShare
     * reports position -1.
     */
    @Override
    public final void shareToChannel(int channel) {
        trackShare(fromType, 3, shareTo, lastViewId);
        notifyShareChanged(false);
    }

    /**
     * True only while the activity is attached, not finishing and a BaseActivity, which is what
     * the casts in notifyShareChanged and the ShareMgr setup in createContentView rely on.
     */
    private boolean shareToInstagram() {
        return getActivity() != null && !getActivity().isFinishing()
                && getActivity() instanceof BaseActivity;
    }

    /**
     * true shows the host's loading indicator and false hides it; when the guard fails, the call
     * does nothing.
     */
    @Override
    public final void notifyShareChanged(boolean isShare) {
        if (shareToInstagram()) {
            if (isShare) {
                ((BaseActivity) getActivity()).showLoading();
            } else {
                ((BaseActivity) getActivity()).hideLoading();
            }
        }
    }

    /**
     * Hides the loading indicator, drops the card bitmaps, then calls release and handleBack on
     * ShareMgr only if createContentView created one, and finally clears the QR code cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyShareChanged(false);
        squareBitmap = null;
        oblateBitmap = null;
        if (shareMgr != null) {
            shareMgr.release();
            shareMgr.handleBack();
        }
        QRCodeUtil.clearCache();
    }

    /**
     * Hides the loading indicator each time the fragment resumes, so an indicator still showing
     * from a share started earlier is dismissed when the user returns.
     */
    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(onResumePoint, this, this);
            try {
                super.onResume();
                notifyShareChanged(false);
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds one analytics event from four inputs. fromType picks the source, op is remapped for
     * codes 100 to 114, and vid becomes a position. Note the field swap: action goes into the "op"
     * field and the remapped op into "tag". Example: FROM_USER_PAGE, action 2, op 106, vid
     * dlg_uplive_share_third gives source 1, op 2, tag 3, position 3.
     */
    public static void trackShare(FromType fromType, int action, int op,
            int vid) {
        int source;
        if (fromType == FromType.FROM_QR) {
            source = 2;
        } else if (fromType == FromType.FROM_USER_PAGE) {
            source = 1;
        } else if (fromType == FromType.FROM_SEARCH_PAGE) {
            source = 3;
        } else {
            source = 0;
        }
        // Codes without a case, such as 1, 102, 104 and 113, keep their original value.
        switch (op) {
            case 100:
                op = 2;
                break;
            case 101:
                op = 5;
                break;
            case 103:
                op = 12;
                break;
            case 105:
                op = 8;
                break;
            case 106:
                op = 3;
                break;
            case 107:
                op = 10;
                break;
            case 108:
                op = 6;
                break;
            case 109:
                op = 4;
                break;
            case 110:
                op = 11;
                break;
            case 111:
                op = 7;
                break;
            case 112:
                op = 9;
                break;
            case 114:
                op = 14;
                break;
            default:
                break;
        }
        int tag;
        if (fromType == FromType.FROM_QR) {
            // Under FROM_QR the save button takes position 1, so each share slot is shifted up by
            // one; for example dlg_uplive_share_third gives 4 here but 3 in the other branch.
            switch (vid) {
                case R.id.dlg_save_qrcard:
                    tag = 1;
                    break;
                case R.id.dlg_uplive_share_first:
                    tag = 2;
                    break;
                case R.id.dlg_uplive_share_second:
                    tag = 3;
                    break;
                case R.id.dlg_uplive_share_third:
                    tag = 4;
                    break;
                case R.id.dlg_uplive_share_fourth:
                    tag = 5;
                    break;
                case R.id.dlg_uplive_share_fifth:
                    tag = 6;
                    break;
                case R.id.dlg_uplive_share_sixth:
                    tag = 7;
                    break;
                case R.id.dlg_uplive_share_seventh:
                    tag = 8;
                    break;
                case R.id.dlg_uplive_share_eighth:
                    tag = 9;
                    break;
                case R.id.dlg_uplive_share_ninth:
                    tag = 10;
                    break;
                case R.id.dlg_uplive_share_tenth:
                    tag = 11;
                    break;
                case R.id.dlg_uplive_share_eleventh:
                    tag = 12;
                    break;
                case R.id.dlg_uplive_share_twelfth:
                    tag = 13;
                    break;
                case R.id.dlg_uplive_share_thirteenth:
                    tag = 14;
                    break;
                default:
                    tag = -1;
                    break;
            }
        } else {
            // Outside FROM_QR the save button id is not listed, so a save click from another entry
            // point would report position -1.
            switch (vid) {
                case R.id.dlg_uplive_share_first:
                    tag = 1;
                    break;
                case R.id.dlg_uplive_share_second:
                    tag = 2;
                    break;
                case R.id.dlg_uplive_share_third:
                    tag = 3;
                    break;
                case R.id.dlg_uplive_share_fourth:
                    tag = 4;
                    break;
                case R.id.dlg_uplive_share_fifth:
                    tag = 5;
                    break;
                case R.id.dlg_uplive_share_sixth:
                    tag = 6;
                    break;
                case R.id.dlg_uplive_share_seventh:
                    tag = 7;
                    break;
                case R.id.dlg_uplive_share_eighth:
                    tag = 8;
                    break;
                case R.id.dlg_uplive_share_ninth:
                    tag = 9;
                    break;
                case R.id.dlg_uplive_share_tenth:
                    tag = 10;
                    break;
                case R.id.dlg_uplive_share_eleventh:
                    tag = 11;
                    break;
                case R.id.dlg_uplive_share_twelfth:
                    tag = 12;
                    break;
                case R.id.dlg_uplive_share_thirteenth:
                    tag = 13;
                    break;
                default:
                    tag = -1;
                    break;
            }
        }


        // data1 carries the network type reported by InfoCommonImpl at the moment report is
        // called.
        BaseTracer tracer = new BaseTracerImpl("kewl_personalpage_share_qrcode")
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("data1", InfoCommonImpl.getNetworkType());
        tracer.put("source", source);
        tracer.put("op", action);
        tracer.put("tag", op);
        tracer.put("position", tag);
        tracer.report();
    }

    @Override
    public final int getLayoutId() {
        // Returns the same 524 that createContentView passes to ShareMgr.
        return 524;
    }

    @Override
    public final int getShareType() {
        return 27;
    }

    @Override
    public final int getShareScene() {
        return 0;
    }

    // 将切面声明的 Throwable 原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure the cast to T is unchecked and has no effect at runtime, so any
        // Throwable, checked ones included, leaves unchanged. The RuntimeException return type
        // lets call sites write throw sneakyThrow(t), so the method body does not need a return
        // after it.
        throw (T) thrown;
    }

    /**
     * Carries the array built in onCreateView. run ignores its params argument and reads the
     * fragment from state[0], so that slot must always hold the UserShareFragment.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
      public CreateViewAroundClosure(Object[] args) {
        super(args);
      }

      @Override
      public final Object run(Object[] params) {
        UserShareFragment fragment = (UserShareFragment)this.state[0];
        return UserShareFragment.createContentView(fragment);
      }
    }
}
