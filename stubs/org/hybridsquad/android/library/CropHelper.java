// Stand-in for the photo cropper library (org.hybridsquad.android.library): builds the gallery, camera and crop intents and handles their results.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class CropHelper {

    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_PICK = 129;

    private static Context sContext;
    private static String sDirName = "";

    static synchronized void init(Context context, String dirName) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        sDirName = dirName == null ? "" : dirName;
    }

    static synchronized File cacheDir() {
        File base = sContext != null ? sContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(new File(base, "cropper"), sDirName);
        dir.mkdirs();
        return dir;
    }

    /** A new file of the crop cache, as a uri. */
    public static Uri a() {
        return Uri.fromFile(new File(cacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /** The gallery pick intent; with cropping asked for, the picker crops into params.b. */
    public static Intent a(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (params.k) {
            putCropExtras(intent, params);
        }
        return intent;
    }

    /** The camera intent: the photo is written to params.b. */
    public static Intent b(CropParams params) {
        if (params.b == null) {
            return null;
        }
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.b);
    }

    /** The crop intent for a photo already taken. */
    static Intent cropIntent(Uri source, CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*");
        putCropExtras(intent, params);
        return intent;
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        intent.putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", "JPEG")
                .putExtra(MediaStore.EXTRA_OUTPUT, params.b);
    }

    public static void a(CropHandler handler, int requestCode, int resultCode, Intent data) {
        handleResult(handler, requestCode, resultCode, data);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.b();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.c();
        if (params == null) {
            handler.a("CropHandler's params must not be null");
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (params.k) {
                    handler.a(cropIntent(params.b, params));
                } else {
                    deliver(handler, params, params.b);
                }
                break;
            case REQUEST_PICK:
                Uri picked = data == null ? null : data.getData();
                if (picked == null) {
                    handler.a("Data after picking image is null");
                } else if (params.k) {
                    handler.a(cropIntent(picked, params));
                } else {
                    deliver(handler, params, picked);
                }
                break;
            case REQUEST_CROP:
                Uri cropped = params.b;
                if ((cropped == null || !new File(cropped.getPath()).exists()) && data != null && data.getData() != null) {
                    cropped = data.getData();
                }
                if (cropped == null) {
                    handler.a("Data after cropping image is null");
                } else {
                    deliver(handler, params, cropped);
                }
                break;
            default:
                break;
        }
    }

    private static void deliver(CropHandler handler, CropParams params, Uri uri) {
        handler.a(uri);
        if (params.l && sContext != null) {
            Uri compressed = CompressImageUtils.compress(sContext, uri, new File(cacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg"));
            if (compressed != null) {
                handler.b(compressed);
            } else {
                handler.a("Compressing the image failed");
            }
        }
    }

    /** Deletes the files of the crop cache. */
    public static void b() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Tells the user that no app could give a photo. */
    public static void c() {
        if (sContext != null) {
            Toast.makeText(sContext, "No app can pick a photo", Toast.LENGTH_SHORT).show();
        }
    }
}
