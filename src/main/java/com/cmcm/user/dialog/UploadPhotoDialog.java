/*
 * Bottom dialog for choosing how to get a new profile photo: take one with the camera, pick one
 * from storage, or close. A three-column grid shows six example images, three added as valid and
 * three as invalid, each with a matching badge icon. Take and select each fill shared CropParams
 * fields, build a CropHelper intent and launch it through PermissionUtil with its own request
 * code. Every button logs a "kewl_headp_editor" event with a kid for the action and the caller's
 * resource. Whatever closes the dialog, its dismiss listener reports result code 1 and value 3 to
 * the callback.
 */
package com.cmcm.user.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.fragment.UpLivePrepareFragment;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.EditAttribActivity;
import com.cmcm.user.account.UploadPhotoItemOffsetDecoration;
import com.cmcm.util.PermissionUtil;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.ServerImageUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class UploadPhotoDialog extends MemoryDialog implements View.OnClickListener {

    private Activity activity;
    private CropParams cropParams;
    private AsyncActionCallback callback;
    private UpLivePrepareFragment.TakePhotoListener takePhotoListener;
    private View takePhotoView;
    private View selectPhotoView;
    private View closeView;
    /**
     * Passed in by the caller and logged unchanged as "resource" in every tracer event.
     */
    private int resource = 0;

    private RecyclerView photoList;
    private PhotoAdapter adapter;
    /**
     * The same list instance is handed to PhotoAdapter, so the adapter reads exactly what onCreate
     * fills.
     */
    private List<PhotoItem> items = new ArrayList<>();

    /**
     * The example and icon URLs are resolved once, when the class loads, through ServerImageUtils.
     */
    private static final String photoTrue1Url = ServerImageUtils.getImageUrl("photo_true_1.png");
    private static final String photoTrue2Url = ServerImageUtils.getImageUrl("photo_true_2.png");
    private static final String photoTrue3Url = ServerImageUtils.getImageUrl("photo_true_3.png");
    private static final String photoFalse1Url = ServerImageUtils.getImageUrl("photo_false_1.png");
    private static final String photoFalse2Url = ServerImageUtils.getImageUrl("photo_false_2.png");
    private static final String photoFalse3Url = ServerImageUtils.getImageUrl("photo_false_3.png");

    private static final String trueIconUrl = ServerImageUtils.getImageUrl("photo_true_icon.png");
    private static final String falseIconUrl = ServerImageUtils.getImageUrl("photo_false_icon.png");

    public UploadPhotoDialog(Activity act, CropParams params, AsyncActionCallback callback, int res) {
        super(act, R.style.ContactDialog);
        activity = act;
        cropParams = params;
        this.callback = callback;
        resource = res;
        takePhotoListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_photo);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        takePhotoView = findViewById(R.id.tv_take_photo);
        selectPhotoView = findViewById(R.id.tv_select_from_photo);
        closeView = findViewById(R.id.close_img);
        photoList = (RecyclerView) findViewById(R.id.photo_show);
        // With three columns, the six items form two rows: the valid examples first, then the
        // invalid ones.
        photoList.setLayoutManager(new GridLayoutManager(activity, 3));
        photoList.addItemDecoration(new UploadPhotoItemOffsetDecoration());

        takePhotoView.setOnClickListener(this);
        selectPhotoView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Clearing first keeps the list at exactly six items.
        items.clear();
        items.add(createItem(photoTrue1Url, true));
        items.add(createItem(photoTrue2Url, true));
        items.add(createItem(photoTrue3Url, true));
        items.add(createItem(photoFalse1Url, false));
        items.add(createItem(photoFalse2Url, false));
        items.add(createItem(photoFalse3Url, false));

        adapter = new PhotoAdapter(activity, items);
        photoList.setAdapter(adapter);

        // This fires on every dismiss, including outside touches, back, close and after take or
        // select, so the callback receives (1, 3) even when an intent was launched.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResult(1, 3);
                }
            }
        });
    }

    /**
     * isVaild sets both the selected flag and which badge URL the row shows.
     */
    private static PhotoItem createItem(String url, boolean isVaild) {
        PhotoItem item = new PhotoItem();
        item.url = url;
        item.selected = isVaild;
        item.iconUrl = isVaild ? trueIconUrl : falseIconUrl;
        return item;
    }

    @Override
    public void onClick(View v) {
        // Without a usable activity or crop params, the click returns early; nothing is logged and
        // the dialog stays open.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || cropParams == null) {
            return;
        }
        BaseTracer baseTracer = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_take_photo:
                // The crop params are filled in before CropHelper.b builds the intent from that
                // same object.
                cropParams.b = CropHelper.a();
                cropParams.k = true;
                cropParams.l = CompressImageUtils.a();
                // Take logs kid 1, select logs kid 2 and close logs kid 3, each with the user id
                // and resource.
                baseTracer = new DualTracerImpl("kewl_headp_editor").setPrimaryEnabled(true).setForceReport(false).setSecondaryEnabled(true);
                baseTracer.put("kid", 1);
                baseTracer = baseTracer.putString("uid", AccountManager.getInstance().getUserId());
                baseTracer.put("resource", resource);
                baseTracer.report();

                intent = CropHelper.b(cropParams);
                if (intent != null) {
                    // Request code 128, with camera and storage permissions; the activity's result
                    // handling must use the same code.
                    PermissionUtil.startActivityForResultWithPermissions(
                            activity, intent, PermissionUtil.cameraStorageGroupPermissions, 128);
                } else {
                    // With no intent, a "try later" toast is posted through the activity handler,
                    // and the dialog is still dismissed below.
                    Commons.getHandler(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.try_later),
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }
                dismiss();
                break;
            case R.id.tv_select_from_photo:
                cropParams.b = CropHelper.a();
                baseTracer = new DualTracerImpl("kewl_headp_editor").setPrimaryEnabled(true).setForceReport(false).setSecondaryEnabled(true);
                baseTracer.put("kid", 2);
                baseTracer = baseTracer.putString("uid", AccountManager.getInstance().getUserId());
                baseTracer.put("resource", resource);
                baseTracer.report();

                cropParams.k = true;
                cropParams.l = CompressImageUtils.a();
                intent = CropHelper.a(cropParams);
                if (intent != null) {
                    try {
                        // Request code 129 is used inside EditAttribActivity and 127 everywhere
                        // else, so each host can tell the result apart.
                        if (activity instanceof EditAttribActivity) {
                            PermissionUtil.startActivityForResultWithPermissions(
                                    activity, intent, PermissionUtil.storagePermissions, 129);
                        } else {
                            PermissionUtil.startActivityForResultWithPermissions(
                                    activity, intent, PermissionUtil.storagePermissions, 127);
                        }
                    } catch (Exception e) {
                        LogHelper.d("IMG_PICK", "UploadPhotoDialog" + " e = " + e.toString());
                        ToastUtils.show(activity, activity.getString(R.string.try_later),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    // With no intent, CropHelper.c is posted to the activity handler in place of a
                    // toast.
                    Commons.getHandler(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            CropHelper.c();
                        }
                    });
                }
                dismiss();
                break;
            case R.id.close_img:
                baseTracer = new DualTracerImpl("kewl_headp_editor").setPrimaryEnabled(true).setForceReport(false).setSecondaryEnabled(true);
                baseTracer.put("kid", 3);
                baseTracer = baseTracer.putString("uid", AccountManager.getInstance().getUserId());
                baseTracer.put("resource", resource);
                baseTracer.report();
                dismiss();
                break;
        }
    }

    /**
     * A plain holder filled by createItem: the image URL, the valid flag and the badge URL.
     */
    static final class PhotoItem {
        public String url;
        public boolean selected;
        public String iconUrl;
    }

    static final class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final FrescoImageWarpper photoImage;
        private final FrescoImageWarpper validIcon;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = (FrescoImageWarpper) itemView.findViewById(R.id.photo_img);
            validIcon = (FrescoImageWarpper) itemView.findViewById(R.id.photo_valid_icon);
        }
    }

    static final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<PhotoItem> items = new ArrayList<>();

        /**
         * A null list leaves the adapter with its own empty list; a non-null list is kept as the
         * same instance.
         */
        public PhotoAdapter(Context context, List<PhotoItem> items) {
            this.context = context;
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_upload_dialog_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // An out-of-range position or a foreign holder type binds nothing.
            if (position < 0 || position >= items.size() || !(holder instanceof PhotoViewHolder)) {
                return;
            }

            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            PhotoItem item = items.get(position);
            // The photo shows live_banner_default as its placeholder, while the badge is passed 0.
            viewHolder.photoImage.displayImage(item.url, R.drawable.live_banner_default, null);
            viewHolder.validIcon.displayImage(item.iconUrl, 0, null);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
