/* Full-screen pager over a user's poster images, opened at the tapped one (written for the build). */
package com.cmcm.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cmcm.user.adapter.ShowImageAdapter;
import com.live.royal.R;

import java.util.ArrayList;

public class ShowImageActivity extends Activity {

    public static void start(Activity activity, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(activity, ShowImageActivity.class);
        intent.putStringArrayListExtra("image_urls", imageUrls);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager viewPager = new ViewPager(this);
        setContentView(viewPager);
        ShowImageAdapter adapter = new ShowImageAdapter(this, imageUrls);
        // The adapter only creates the views; the images are loaded here.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.imageViews.get(i).loadImage(imageUrls.get(i), R.drawable.default_icon);
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(Math.max(0, getIntent().getIntExtra("position", 0)));
    }
}
