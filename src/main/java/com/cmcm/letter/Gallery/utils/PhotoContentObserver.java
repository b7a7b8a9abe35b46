/*
 * Reacts to content changes by finding the most recently modified JPEG or PNG image in external
 * MediaStore storage. It does this on a background thread, and only when no storage permission is
 * missing. The newest image's path and id are put into an ImageFolderBean and sent as message 104
 * to the handler given at construction. That same handler is passed to ContentObserver, so
 * onChange runs on its thread, and the result message comes back to it.
 */
package com.cmcm.letter.Gallery.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.cm.common.run.BackgroundThreadPool;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.util.PermissionUtil;

public class PhotoContentObserver extends ContentObserver {
    private Handler handler;
    private Context context;
    private int messageWhat;

    public PhotoContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
        // The receiving handler tells these messages apart by this what value.
        messageWhat = 104;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Returns without querying if any storage permission is missing, so no message is sent.
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
            return;
        }
        // post the newest jpeg/png image to the handler
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public final void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projImage = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                // Sorting by DATE_MODIFIED descending puts the newest matching image in the first
                // row, the only row read.
                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
                // The two placeholders take image/jpeg and image/png, so images of other types are
                // left out.
                Cursor mImagesCursor = context.getContentResolver().query(mImageUri, projImage, MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, sortOrder);
                String path = null;
                int id = 0;
                // query can return null, and then nothing is sent; an empty result only closes the
                // cursor.
                if (mImagesCursor != null) {
                    if (mImagesCursor.getCount() > 0 && mImagesCursor.moveToFirst()) {
                        path = mImagesCursor.getString(mImagesCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        path = mImagesCursor.getString(mImagesCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        id = mImagesCursor.getInt(mImagesCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        ImageFolderBean bean = new ImageFolderBean();
                        bean.path = path;
                        bean.id = id;
                        // The cursor is closed before sending; the bean already holds the values
                        // read from it.
                        mImagesCursor.close();
                        // obtainMessage sets the bean as the message's obj, and sendToTarget
                        // queues it on the handler's thread.
                        handler.obtainMessage(messageWhat, bean).sendToTarget();
                    } else {
                        mImagesCursor.close();
                    }
                }
            }
        });
    }
}
