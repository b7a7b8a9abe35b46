package com.cmcm.user.login.presenter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * After a third-party sign-up, fetches the avatar of the third-party account and uploads it as
 * the user's avatar. Once uploaded, the saved avatar address is cleared so that it is not uploaded
 * again. Setting sCancelled stops a pending upload.
 */
public class UploadAvatarAsyncTask extends AsyncTask<String, Void, Bitmap> {
    public static volatile boolean sCancelled;

    public final void upload(String url) {
        execute(url);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        if (sCancelled || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream stream = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null || sCancelled) {
            return;
        }
        new UploadAvatarPresenter(BloodEyeApplication.getInstance(), new UploadAvatarPresenter.OnUpdateAvatarListener() {
            @Override
            public void onAvatarResult(int ret, Object attach) {
                if (ret == 1) {
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("third_reg_head", "");
                }
            }

            @Override
            public void onUpdateFinished() {
            }
        }).uploadAvatar(bitmap);
    }
}
