package com.ralviria.recordlib.service.model.base;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.bitmap.BitmapUtil;
import com.ralviria.recordlib.service.util.DimenUtils;

import java.io.Serializable;

public class WrapBitmap implements Parcelable, Serializable {
    public static final Creator<WrapBitmap> CREATOR = new Creator<WrapBitmap>() {
        @Override
        public WrapBitmap createFromParcel(Parcel in) {
            return new WrapBitmap(in);
        }

        @Override
        public WrapBitmap[] newArray(int size) {
            return new WrapBitmap[size];
        }
    };
   
    private static final float DEFAULT_MIN_SCALE = 0.5F;

    private Bitmap bitmap;
    private Rect loc;
    private Rect oldLoc;
    private Rect touchRec;

    private String url;
    private int index;

    private int minWidth, minHeight;

    private float scale = 1; // Scale along the Center Point last time

    private float rotate = 0; //The most recent rotation angle

    private float minScale = 1;

    private float lastRotate = 0;

    private float lastScale = 1;

    private float oldCenterX, oldCenterY;

    private boolean isFromText, isUpdate;

    public int mPlus;


    public WrapBitmap(Bitmap bitmap) {
        isUpdate = false;
        // mPlus pads the hit area by 30 dp on each side around the drawn bitmap.
        mPlus = (int) DimenUtils.dp2px(ApplicationDelegate.getContext(), 30);
        this.bitmap = bitmap;
        minScale = DEFAULT_MIN_SCALE;
        // Minimum size is half the bitmap's size. Example: a 200x100 bitmap gives 100x50.
        minWidth = (int) (bitmap.getWidth() * minScale);
        minHeight = (int) (bitmap.getHeight() * minScale);
        int screenWidthX = DimenUtils.getScreenWidth(ApplicationDelegate.getContext()) / 2;
        int screeHeightY = DimenUtils.getScreenHeight(ApplicationDelegate.getContext()) / 2;

        // Centers the bitmap on the screen. Example: a 1080-wide screen and a 200-wide bitmap give
        // left = 540 - 100 = 440.
        int loc_l = screenWidthX - bitmap.getWidth() / 2;
        int loc_t = screeHeightY - bitmap.getHeight() / 2;
        int loc_r = loc_l + bitmap.getWidth();
        int loc_b = loc_t + bitmap.getHeight();
        loc = new Rect(loc_l, loc_t, loc_r, loc_b);
        touchRec = new Rect(loc.left - mPlus, loc.top - mPlus, loc.right + mPlus, loc.bottom + mPlus);
    }

    /**
     * The read order must match writeToParcel exactly. Adding or reordering a field in one place
     * means changing the other too.
     */
    protected WrapBitmap(Parcel in) {
        isUpdate = false;
        mPlus = (int) DimenUtils.dp2px(ApplicationDelegate.getContext(), 30);
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        loc = in.readParcelable(Rect.class.getClassLoader());
        oldLoc = in.readParcelable(Rect.class.getClassLoader());
        touchRec = in.readParcelable(Rect.class.getClassLoader());
        url = in.readString();
        index = in.readInt();
        minWidth = in.readInt();
        minHeight = in.readInt();
        scale = in.readFloat();
        rotate = in.readFloat();
        minScale = in.readFloat();
        lastRotate = in.readFloat();
        lastScale = in.readFloat();
        oldCenterX = in.readFloat();
        oldCenterY = in.readFloat();
        isFromText = in.readInt() == 1;
        isUpdate = in.readInt() == 1;
        // This overwrites the value computed a few steps earlier with the sender's padding.
        mPlus = in.readInt();
    }

    public WrapBitmap copy() {
        // Round-trips through PNG bytes to get a separate bitmap instance.
        Bitmap copyBp = BitmapUtil.decodeBitmap(BitmapUtil.toPngBytes(getBitmap()));
        WrapBitmap copy =  new WrapBitmap(copyBp);
        // The constructor already built loc, so setLoc copies the coordinates into its own Rect.
        // setTouchLoc is given its own Rect holding this instance's touch-area coordinates.
        copy.setLoc(this.getLoc());
        copy.setTouchLoc(new Rect(this.getTouchLoc()));
        // setLastScale multiplies, and the new copy starts at 1, so this yields the same value.
        copy.setLastScale(this.getLastScale());
        copy.setLastRotate(this.getLastRotate());
        copy.setOldCenterX(this.oldCenterX);
        copy.setOldCenterY(this.oldCenterY);
        copy.setFromText(this.isFromText);
        copy.setUpdate(this.isUpdate);
        copy.setUrl(this.url);
        copy.setScale(this.scale);
        copy.setRotate(this.rotate);
        copy.setIndex(this.index);
        return copy;
    }

    public Bitmap copyBitmap(){
        return BitmapUtil.decodeBitmap(BitmapUtil.toPngBytes(getBitmap()));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return Minimum picture height
     */
    public int getMinHeight() {
        return minHeight;
    }

    /**
     * @return Minimum image width
     */
    public int getMinWidth() {
        return minWidth;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Set the picture in the canvas position
     *
     * @param loc Position
     */
    public void setLoc(Rect loc) {
        // On the first call the caller's Rect is kept by reference. Later calls copy the
        // coordinates into that stored Rect.
        if (this.loc == null) {
            this.loc = loc;
        } else {
            this.loc.left = loc.left;
            this.loc.top = loc.top;
            this.loc.right = loc.right;
            this.loc.bottom = loc.bottom;
        }

        // The touch area is always rebuilt from loc padded by mPlus, which keeps the two in step.
        if (this.touchRec == null) {
            this.touchRec = new Rect(loc.left - mPlus, loc.top - mPlus, loc.right + mPlus, loc.bottom + mPlus);
        } else {
            this.touchRec.left = loc.left - mPlus;
            this.touchRec.top = loc.top - mPlus;
            this.touchRec.right = loc.right + mPlus;
            this.touchRec.bottom = loc.bottom + mPlus;
        }
    }

    /**
     * Return the current position of the picture
     *
     * @return The current position of the picture
     */
    public Rect getLoc() {
        return loc;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Setting amplification factor
     *
     * @param scale The factor by which the scale is enlarged relative to the original image
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * @return Picture zoom ratio
     */
    public float getScale() {
        return scale;
    }

    /**
     * Rotation angle of setting
     *
     * @param rotate Relative to the original picture rotation angle
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    /**
     * @return Rotation angle of picture
     */
    public float getRotate() {
        return rotate;
    }

    /**
     * Setting the last rotation angle of picture
     *
     * @param lastRotate Last rotation angle
     */
    public void setLastRotate(float lastRotate) {
        this.lastRotate = lastRotate;
    }

    /**
     * @return Last rotation angle of picture
     */
    public float getLastRotate() {
        return lastRotate;
    }

    /**
     * Multiplies the current scaling factor
     *
     * @param lastScale The factor the current scaling factor is multiplied by
     */
    public void setLastScale(float lastScale) {
        // This multiplies rather than assigns. Repeated calls accumulate; for example, 2 then 1.5
        // gives 3.
        this.lastScale *= lastScale;
    }

    /**
     * @return The current scaling factor
     */
    public float getLastScale() {
        return lastScale;
    }

    /**
     * Setting click area
     *
     * @param touchRec The picture clicked on the area
     */
    public void setTouchLoc(Rect touchRec) {
        // The Rect is stored by reference. Later setLoc calls write into this same object.
        this.touchRec = touchRec;
    }

    /**
     * @return Return the click area
     */
    public Rect getTouchLoc() {
        return touchRec;
    }

    /**
     * @return Center Point x point
     */
    public float getCenterX() {
        // Integer division on the width, so with an odd width the center is rounded down. This
        // uses the bitmap's size, not loc's size.
        return loc.left + getBitmap().getWidth() / 2;
    }

    /**
     * @return Center Point y point
     */
    public float getCenterY() {
        return loc.top + getBitmap().getHeight() / 2;
    }

    /**
     * Setting the operation before the center point point x
     *
     * @param oldCenterX Previous Center Point x point
     */
    public void setOldCenterX(float oldCenterX) {
        this.oldCenterX = oldCenterX;
    }

    /**
     * Get the center point before the operation x
     *
     * @return Returns the previous Center Point x point
     */
    public float getOldCenterX() {
        return oldCenterX;
    }

    /**
     * Setting the operation before the center point y
     *
     * @param oldCenterY Last Center Point y point
     */
    public void setOldCenterY(float oldCenterY) {
        this.oldCenterY = oldCenterY;
    }

    /**
     * Get the center point before the operation y
     *
     * @return Return Center Point y point
     */
    public float getOldCenterY() {
        return oldCenterY;
    }

    public void setFromText(boolean isFromText) {
        this.isFromText = isFromText;
    }

    public boolean isFromText() {
        return isFromText;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Copies the coordinates, so later changes to the argument do not affect oldLoc.
     */
    public void setOldLoc(Rect rect) {
        if (this.oldLoc == null) {
            this.oldLoc = new Rect();
        }
        this.oldLoc.left = rect.left;
        this.oldLoc.right = rect.right;
        this.oldLoc.top = rect.top;
        this.oldLoc.bottom = rect.bottom;
    }


    public Rect getOldLoc() {
        return oldLoc;
    }





    /**
     * recycle
     */
    public void recycle() {
        // Leaves bitmap null. getCenterX, getCenterY and copy will fail afterward.
        bitmap.recycle();
        bitmap = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
        dest.writeParcelable(loc, flags);
        dest.writeParcelable(oldLoc, flags);
        dest.writeParcelable(touchRec, flags);
        dest.writeString(url);
        dest.writeInt(index);
        dest.writeInt(minWidth);
        dest.writeInt(minHeight);
        dest.writeFloat(scale);
        dest.writeFloat(rotate);
        dest.writeFloat(minScale);
        dest.writeFloat(lastRotate);
        dest.writeFloat(lastScale);
        dest.writeFloat(oldCenterX);
        dest.writeFloat(oldCenterY);
        dest.writeInt(isFromText ? 1 : 0);
        dest.writeInt(isUpdate ? 1 : 0);
        dest.writeInt(mPlus);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WrapBitmap)) return false;

        WrapBitmap that = (WrapBitmap) o;

        if (bitmap != null ? !bitmap.equals(that.bitmap) : that.bitmap != null) return false;
        if (loc != null ? !loc.equals(that.loc) : that.loc != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = bitmap != null ? bitmap.hashCode() : 0;
        result = 31 * result + (loc != null ? loc.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
