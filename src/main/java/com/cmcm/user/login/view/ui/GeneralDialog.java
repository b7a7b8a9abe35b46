/*
 * Base dialog for changing the avatar. It wires the crop flow to an upload presenter. When
 * cropParams is given, the constructor builds the crop dialog, which showCropDialog shows after a
 * network check. The CropHandler callbacks a(Uri) and b(Uri) decode the cropped image and give it
 * to UploadAvatarPresenter. The presenter's result then reaches ResultCallback through
 * onAvatarResult. The context is cast to Activity for the crop dialog, the loading manager and
 * a(Intent).
 */
package com.cmcm.user.login.view.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.user.login.view.util.LoadingDlgManager;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropParams;

/**
 * 上传头像基类，封装逻辑
 */
public class GeneralDialog extends MemoryDialog implements UploadAvatarPresenter.OnUpdateAvatarListener, CropHandler {
    private static final String TAG = GeneralDialog.class.getName();
    protected Context context = null;
    /**
     * Must be set before the presenter reports, because onAvatarResult calls it without a null
     * check. onCropResult does check it for null.
     */
    ResultCallback callback = null;
    protected CropParams cropParams = null;
    private LoadingDlgManager loadingManager;
    private Dialog cropDialog = null;
    private UploadAvatarPresenter avatarPresenter = null;

    public GeneralDialog(Context context, CropParams cropParams) {
        super(context);
        this.cropParams = cropParams;
        this.context = context;
        avatarPresenter = new UploadAvatarPresenter(context, this);
        // cropDialog is built only here, so showCropDialog needs a non-null cropParams.
        if (this.cropParams != null) {
            cropDialog = DialogUtils.showChangeHeadDialog((Activity) this.context, this.cropParams, new AsyncActionCallback() {
                @Override
                public final void onResult(int pos, Object errorString) {

                }


            });
        }
    }

    interface ResultCallback {
        void onAvatarResult(int ret, Object msg);

        void onUpdateFinished();
    }

    /**
     * When offline, shows the network-error toast and returns false.
     */
    protected final boolean checkNetwork() {
        boolean ret = true;

        if (!NetworkUtil.isNetworkAvailable(context)) {
            String str = context.getString(R.string.message_for_network_error);
            ToastUtils.show(context, str, Toast.LENGTH_SHORT);

            ret = false;
        }

        return ret;
    }

    /**
     * Returns false when the loading manager was never created or is not showing. It returns true
     * only after hiding an active loading view.
     */
    public final boolean hideLoading() {

        if (loadingManager == null) {
            return false;
        }

        initLoadingManager();

        if (!loadingManager.isLoading) {
            return false;
        }

        loadingManager.hide();

        return true;
    }

    /**
     * Creates the manager on first use, tied to this dialog and to the context cast to Activity.
     */
    private final void initLoadingManager() {
        if (loadingManager == null) {
            loadingManager = new LoadingDlgManager((Activity) context, this);
        }
    }

    protected final void showCropDialog() {
        if (!checkNetwork()) {
            return;
        }

        cropDialog.show();
    }

    @Override
    public final void a(String message) {

    }

    private void onCropResult(Uri uri) {
        // Decodes the cropped image, then starts the upload. onUpdateFinished runs as soon as
        // uploadAvatar returns, and the upload's result comes later through onAvatarResult.
        Bitmap bitmap = BitmapUtil.a(context, uri);
        avatarPresenter.uploadAvatar(bitmap);
        if (callback != null)
            callback.onUpdateFinished();
    }

    @Override
    public void a(Uri uri) {
        // The crop result is handled only when cropParams exists and its l flag is false. b(Uri)
        // below handles its Uri with no such check.
        if (cropParams != null) {
            if (!cropParams.l) {
                onCropResult(uri);
            }
        }
    }

    @Override
    public void b(Uri uri) {
        onCropResult(uri);
    }

    @Override
    public final void b() {

    }

    @Override
    public void onUpdateFinished() {

    }

    /**
     * The host activity's onActivityResult receives this intent's result under request code 127.
     */
    @Override
    public final void a(Intent intent) {
        ((Activity) context).startActivityForResult(intent, 127);
    }

    @Override
    public final CropParams c() {
        return cropParams;
    }

    /**
     * Forwards the presenter's code and message unchanged to the callback.
     */
    @Override
    public void onAvatarResult(int ret, Object msg) {
        callback.onAvatarResult(ret, msg);
    }

    /**
     * Returns false without showing anything if loading is already visible, so repeated calls show
     * one loading view.
     */
    public final boolean showLoading() {

        initLoadingManager();
        if (loadingManager.isLoading) {
            return false;
        }

        loadingManager.showStringRes(R.string.photostrim_tag_str_loading);

        return true;

    }

}
