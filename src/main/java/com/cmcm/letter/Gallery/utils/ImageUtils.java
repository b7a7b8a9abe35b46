package com.cmcm.letter.Gallery.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cm.common.run.BackgroundThreadPool;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Gallery helpers: media-store queries posted to a handler, picture rotation and view bitmaps.
 */
public class ImageUtils implements MediaScannerConnection.MediaScannerConnectionClient {

    /** Message code of the folder list sent by loadImageFolders. */
    public static final int MSG_FOLDERS_LOADED = 10;
    /** Message code of the image list of one folder sent by loadImages. */
    public static final int MSG_IMAGES_LOADED = 11;
    /** Message code of the recent image list sent by queryImages (the chat's handler reads it at 102). */
    public static final int MSG_RECENT_IMAGES = 102;

    public Context context;
    /** Content uri of a picture just inserted into the media store, to be scanned. */
    public String insertedUri;
    public MediaScannerConnection scannerConnection;

    public ImageUtils(Context context) {
        this.context = context;
    }

    /** Once connected, scans the file behind insertedUri so the gallery shows it. */
    @Override
    public void onMediaScannerConnected() {
        String path = null;
        if (insertedUri != null) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(insertedUri),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (path != null) {
            scannerConnection.scanFile(path, "image/jpeg");
        } else {
            scannerConnection.disconnect();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannerConnection.disconnect();
    }

    private static List<ImageFolderBean> query(Context context, String folder) {
        List<ImageFolderBean> list = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED};
        String selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?)";
        String[] args;
        if (folder != null) {
            selection += " and " + MediaStore.Images.Media.DATA + " like ?";
            args = new String[]{"image/jpeg", "image/png", folder + File.separator + "%"};
        } else {
            args = new String[]{"image/jpeg", "image/png"};
        }
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, args,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path == null) {
                    continue;
                }
                // the like pattern also matches sub folders: keep the folder's own files only
                if (folder != null && !folder.equals(new File(path).getParent())) {
                    continue;
                }
                ImageFolderBean bean = new ImageFolderBean();
                bean.path = path;
                bean.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                bean.dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Posts (what 10) one bean per folder: its newest image, its name and its image count. */
    public static void loadImageFolders(final Context context, final Handler handler) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, ImageFolderBean> folders = new LinkedHashMap<>();
                for (ImageFolderBean image : query(context, null)) {
                    File parent = new File(image.path).getParentFile();
                    if (parent == null) {
                        continue;
                    }
                    ImageFolderBean folder = folders.get(parent.getAbsolutePath());
                    if (folder == null) {
                        folder = new ImageFolderBean();
                        folder.path = image.path;
                        folder.id = image.id;
                        folder.dateModified = image.dateModified;
                        folder.folderName = parent.getName();
                        folders.put(parent.getAbsolutePath(), folder);
                    }
                    folder.imageCount++;
                }
                handler.obtainMessage(MSG_FOLDERS_LOADED, new ArrayList<>(folders.values())).sendToTarget();
            }
        });
    }

    /** Posts (what 11) the images of one folder, newest first. */
    public static void loadImages(final Context context, final String folderPath, final Handler handler) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_IMAGES_LOADED, query(context, folderPath)).sendToTarget();
            }
        });
    }

    /** Posts (what 103) every image of the device, newest first. */
    public static void queryImages(final Context context, final Handler handler) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(MSG_RECENT_IMAGES, query(context, null)).sendToTarget();
            }
        });
    }

    /** The rotation, in degrees, that the picture's EXIF orientation asks for. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The bitmap the image view shows, or null when it shows none. */
    public static Bitmap getBitmap(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        return toBitmap(imageView.getDrawable());
    }

    public static Bitmap toBitmap(ImageView imageView) {
        return getBitmap(imageView);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
