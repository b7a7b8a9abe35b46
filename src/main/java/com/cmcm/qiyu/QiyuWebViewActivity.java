/*
 * Hosts the support chat page in a web view and adds the group id from the launching intent as a
 * query parameter. The page can reach a JsInterface bridge under the name "android". When the page
 * asks for a file, the chooser handler keeps the page's callback and asks for permissions.
 * onRequestPermissionsResult then starts the camera, the gallery or the video recorder.
 * onActivityResult turns the result into a file or URI and hands it back through deliverFile, or
 * it calls cancelFileChooser. Both delivery and cancellation pass a value to the stored callback
 * and then set it to null, so each callback is answered at most once.
 */
package com.cmcm.qiyu;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.common.webview.CMWebView;
import com.cmcm.http.check.HostDefine;
import com.cmcm.util.JsInterface;
import com.cmcm.util.PermissionUtil;
import com.live.royal.R;

import java.io.File;

public class QiyuWebViewActivity
        extends AppCompatActivity
{

    /**
     * Camera photos are written to this folder under the name kept in photoFileName, and
     * onActivityResult rebuilds the same path to find them.
     */
    private static final String dcimDirectory;
    static {
        String str = Environment.getExternalStorageDirectory() + "/DCIM";
        dcimDirectory=str;
    }
    /**
     * deliverFile and cancelFileChooser use uploadCallback below API level 21 and filesCallback on
     * 21 and above, and set each one to null once it has been answered.
     */
    private ValueCallback<Uri> uploadCallback;
    ValueCallback<Uri[]> filesCallback;
    CMWebView webView;
    private String photoFileName;
    private JsInterface jsInterface;
    private String groupId;

    public QiyuWebViewActivity()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        if(intent != null) {
            // If the extra is absent, groupId stays null and string concatenation makes the loaded
            // URL end in "groupid=null".
            groupId  = intent.getStringExtra("QIYU_GROUP_ID");
        }



        setContentView(R.layout.qiyu_activity);
        webView = (CMWebView)findViewById(R.id.wb_im);
        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint({"NewApi"})
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
            {
                if((fileChooserParams!=null)&&(fileChooserParams.getAcceptTypes()!= null)&&(fileChooserParams.getAcceptTypes().length>0)&&fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    // A chooser that is still pending is answered with null before the new
                    // callback replaces it, so the page's earlier request is released.
                    if (filesCallback != null) {
                        filesCallback.onReceiveValue(null);
                    }
                    filesCallback = filePathCallback;
                    String[] items = new String[2];
                    items[0] = getResources().getString(R.string.group_camera);
                    items[1] = getResources().getString(R.string.group_album);
                    // Cancelling the dialog answers the callback with null. Choosing an item only
                    // requests permissions; the capture or pick itself starts in
                    // onRequestPermissionsResult under request code 5 for the camera or 2 for the
                    // album.
                    new AlertDialog.Builder(QiyuWebViewActivity.this).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            cancelFileChooser();
                        }
                    }).setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 0) {
                                PermissionUtil.requestPermissions(QiyuWebViewActivity.this, PermissionUtil.cameraPermissions, 5);
                            } else if (which == 1) {
                                PermissionUtil.requestPermissions(QiyuWebViewActivity.this, PermissionUtil.storagePermissions, 2);
                            }
                        }
                    }).show();
                }else if((fileChooserParams!=null)&&(fileChooserParams.getAcceptTypes()!= null)&&(fileChooserParams.getAcceptTypes().length>0)&&fileChooserParams.getAcceptTypes()[0].equals("video/*")){
                    if (filesCallback != null) {
                        filesCallback.onReceiveValue(null);
                    }
                    filesCallback = filePathCallback;
                    // After permission is granted, request code 7 leads to a video capture started
                    // with request code 3.
                    PermissionUtil.requestPermissions(QiyuWebViewActivity.this, PermissionUtil.cameraMicrophonePermissions, 7);
                }
                else{
                    cancelFileChooser();
                }
                // Returning true claims the request, so the web view waits for filePathCallback to
                // be called instead of handling the file request itself.
                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            public final boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Only the support page's own host and the app's hosts load here, where the page has the bridge.
                if (HostDefine.isAppUrl(url) || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(QiyuService.serviceUrl).getHost())) {
                    webView.loadUrl(url);
                }
                // Returning true in every case stops the web view's own navigation. Accepted URLs
                // are loaded explicitly above, and any other URL is dropped with no change of
                // page.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(0);
        webView.getSettings().setDomStorageEnabled(true);
        // The check is strictly greater than 21, so mixed-content mode is set only from API level
        // 22 upward.
        if(Build.VERSION.SDK_INT>21) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        jsInterface = new JsInterface(QiyuWebViewActivity.this,webView);
        webView.addJavascriptInterface(jsInterface,"android");
        webView.loadUrl(QiyuService.serviceUrl+"&groupid="+groupId);

    }

    /**
     * When storage is not mounted, this also cancels the pending chooser, so callers can simply
     * return on false.
     */
    private boolean isExternalStorageReady(){
        boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!flag)
            cancelFileChooser();
        return flag;
    }

    // Request codes: 1 = camera photo, 2 = gallery pick, 3 = video capture
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result that is not OK, including the user backing out of the camera or picker,
        // releases the page's callback with null.
        if(resultCode != RESULT_OK) {
            cancelFileChooser();
            return;
        }
        if(requestCode != 1) {
            String filePath = null;
            if(requestCode != 2) {
                // For video, the URI comes straight from the returned intent's data, with no path
                // lookup, and stays null if the recorder returned no intent.
                if(requestCode == 3 && (uploadCallback != null || filesCallback != null)) {
                    Uri uri = null;
                    if(intent != null && resultCode == RESULT_OK)
                        uri = intent.getData();
                    if(filesCallback != null) {
                        if(resultCode == -1) {
                            filesCallback.onReceiveValue(new Uri[] {
                                    uri
                            });
                            filesCallback = null;
                        } else {
                            filesCallback.onReceiveValue(new Uri[0]);
                            filesCallback = null;
                        }
                    } else if(uploadCallback != null) {
                        if(resultCode == -1) {
                            uploadCallback.onReceiveValue(uri);
                            uploadCallback = null;
                        } else {
                            uploadCallback.onReceiveValue(Uri.EMPTY);
                            uploadCallback = null;
                        }
                    }
                }
            } else {
                // Gallery results are turned into a filesystem path. A URI with no scheme or with
                // the "file" scheme gives its path directly, a "content" URI is looked up through
                // its _data column, and any other scheme gives no path.
                Uri fileUri = intent.getData();
                if(fileUri != null) {
                    String scheme = fileUri.getScheme();
                    if(scheme == null) {
                        filePath = fileUri.getPath();
                    } else if("file".equals(scheme)) {
                        filePath = fileUri.getPath();
                    } else{
                        if(!"content".equals(scheme))
                            filePath = null;
                        else {
                            Cursor cursor = getContentResolver().query(fileUri, new String[] {
                                    "_data"
                            }, null, null, null);
                            // A null cursor, an empty result or a missing _data column leaves
                            // filePath null, and the check below then cancels the chooser.
                            if(cursor != null) {
                                if(cursor.moveToFirst()) {
                                    int column_index = cursor.getColumnIndex("_data");
                                    if(column_index >= 0)
                                        filePath = cursor.getString(column_index);
                                }
                                cursor.close();
                            }
                        }
                    }
                } else {
                    filePath = null;
                }
                if(filePath == null) {
                    cancelFileChooser();
                    return;
                }
                // deliverFile checks again that the path names an existing regular file before
                // handing it to the page.
                deliverFile(new File(filePath));
            }
        } else {
            // Camera results come back only through the file named before launch, so photoFileName
            // must still hold the value set in onRequestPermissionsResult.
            deliverFile(new File(dcimDirectory,photoFileName));
        }
    }

    /**
     * Chooses the callback by API level, the same way cancelFileChooser does. On 21 and above the
     * file goes to filesCallback as a one-element array, and below that to uploadCallback as a
     * single URI. If the path is not an existing regular file, the chooser is cancelled instead.
     * If the matching callback is already null, nothing happens.
     */
    private void deliverFile(File outputFile) {
        if(outputFile.isFile()) {
            if(Build.VERSION.SDK_INT >= 21) {
                if(null == filesCallback)
                    return;
                Uri uri = Uri.fromFile(outputFile);
                Uri uris[] = new Uri[1];
                uris[0] = uri;
                filesCallback.onReceiveValue(uris);
                filesCallback = null;
            } else {
                if(null == uploadCallback) {
                    return;
                } else {
                    Uri uri = Uri.fromFile(outputFile);
                    uploadCallback.onReceiveValue(uri);
                    uploadCallback = null;
                }
            }
            return;
        } else {
            cancelFileChooser();
            return;
        }
    }

    public boolean onKeyDown(int Keycode, KeyEvent event)
    {
        return super.onKeyDown(Keycode, event);
    }

    /**
     * Answers the pending callback for the current API level with null and clears it. Calling this
     * when nothing is pending does nothing.
     */
    final void cancelFileChooser()
    {
        if(Build.VERSION.SDK_INT >= 21) {

            if(filesCallback!= null) {
                filesCallback.onReceiveValue(null);
                filesCallback= null;
            }
        } else {
            if(uploadCallback!= null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback= null;
            }
        }
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Intent intent;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 5) {
            // A missing permission returns without answering the callback, which stays pending
            // until the next chooser request answers it with null.
            if(PermissionUtil.hasAnyPermissionMissing(PermissionUtil.cameraPermissions))
                return;
            if(!isExternalStorageReady())
                return;
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The name is built from the current time in milliseconds, for example
            // 1234567890123.png, and stored so that request code 1 in onActivityResult can find
            // the photo.
            photoFileName = System.currentTimeMillis()+".png";
            File folder=new File(dcimDirectory);
            // mkdirs creates the DCIM folder and any missing parent folders before the camera
            // writes into it.
            if(!folder.exists())
                folder.mkdirs();
            // "output" is the extra the capture intent reads for its target URI, so the camera
            // writes to the same path onActivityResult later reads.
            intent.putExtra("output",Uri.fromFile(new File(dcimDirectory,photoFileName)));
            startActivityForResult(intent, 1);
        } else if(requestCode == 2) {
            if(PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions))
                return;
            if(!isExternalStorageReady()) {
                return;
            } else {
                Intent pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction("android.intent.action.PICK");
                pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 2);
            }
        } else if(requestCode == 7) {
            // Unlike the photo and album paths, video capture does not check whether external
            // storage is mounted.
            if(PermissionUtil.hasAnyPermissionMissing(PermissionUtil.cameraMicrophonePermissions))
                return;
            intent = new Intent("android.media.action.VIDEO_CAPTURE");
            // A quality value of 1 asks for high quality, and the duration limit is in seconds, so
            // clips stop at 10 seconds.
            intent.putExtra("android.intent.extra.videoQuality", 1);
            intent.putExtra("android.intent.extra.durationLimit", 10);
            startActivityForResult(intent, 3);
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Detaching both clients before destroy stops further callbacks into this activity.
        // Setting the field to null makes a repeated call do nothing.
        if(webView != null) {
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }
}
