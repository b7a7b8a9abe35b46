/*
 * Base for ListView-style adapters that handle their own view clicks and report a chosen video,
 * its clicked image and a type code to the listener field.
 */
package com.cmcm.cmlive.activity.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

import com.cmcm.cmlive.activity.VideoDataInfo;

public abstract class AbsVideoListAdapter extends BaseAdapter implements View.OnClickListener{

    public VideoAdapterListener listener;

    public interface VideoAdapterListener {
        void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap clickItemImage, int mRtype);
    }
}
