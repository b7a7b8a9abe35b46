/*
 * Image view that decodes resource ids into bitmaps itself and ignores null bitmaps, so a resource
 * that fails to decode leaves the current image in place.
 */
package com.torrovex.cmvideo.chat.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ChangeColorImageView extends ImageView {

    @Override
    public void setImageResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            return;
        }
        super.setImageBitmap(bm);
    }

    protected ChangeColorImageView() {
        super(null);
    }
}
