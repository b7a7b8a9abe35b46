/*
 * Full-screen viewer for one chat picture. start() launches it with a local URI extra and a null
 * network extra. onCreate picks the image source and shows it, and a tap on the background closes
 * the screen. When the local URI is empty, the network extra is read as JSON, and its remote URI
 * is preferred over its thumbnail.
 */
package com.cmcm.letter.view.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.XRoundRectImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图显示
 */
public class BigPictureActivity extends BaseActivity implements View.OnClickListener {
    private XRoundRectImageView bigImage;
    private String localUri;
    private String netUrl;
    private String picUri;
	private View backgroundView;
    
    public static void start(Context context, String localUri) {
    	Intent intent = new Intent();
		intent.setClass(context, BigPictureActivity.class);
		intent.putExtra("ext_local_uri", localUri);
		intent.putExtra("ext_net_url", (String)null);
        // A non-Activity context, such as a service or the application, needs
        // FLAG_ACTIVITY_NEW_TASK on the OS versions the helper reports. An Activity context keeps
        // the viewer in its own task.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		context.startActivity(intent);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_bigpic);
        
        bigImage = (XRoundRectImageView)findViewById(R.id.image_big);
		backgroundView = findViewById(R.id.layout_bg);
		backgroundView.setOnClickListener(this);
         
        localUri = getIntent().getStringExtra("ext_local_uri");
        
        netUrl = getIntent().getStringExtra("ext_net_url");
        
        // A non-empty local URI always wins, so when both extras are set the JSON is never parsed.
        if(!TextUtils.isEmpty(localUri)) {
            picUri = localUri;
        } else if (netUrl != null) {
        	JSONObject jsonObject = null;
        	String thumbUri = "";
        	String remoteUri = "";
			try {
				// A malformed netUrl throws JSONException here, leaving picUri null so
				// only the placeholder drawable is shown; a null netUrl is not parsed.
				jsonObject = new JSONObject(netUrl);
				thumbUri = jsonObject.optString("ThumbUri");
				remoteUri = jsonObject.optString("RemoteUri");
            
	            // optString returns an empty string for a missing key. For example,
	            // {"ThumbUri":"a"} shows "a", while {"ThumbUri":"a","RemoteUri":"b"} shows "b".
	            if(TextUtils.isEmpty(remoteUri)) {
	            	picUri = thumbUri;
	            } else {
	            	picUri = remoteUri;
	            } 
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        bigImage.displayImage(picUri, R.drawable.chat_pic_bg);
    }

    @Override
    public void onClick(View v) {
        // Any tap on the background view closes the viewer.
        finish();
    }
    
}
