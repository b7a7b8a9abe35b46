package com.ralviria.recordlib.service.model.base;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;

/**
 * A text sticker: the text, its colour and size, and the bitmap it was drawn into.
 */
public class WrapText extends WrapBitmap {

    public static final Creator<WrapText> CREATOR = new Creator<WrapText>() {
        @Override
        public WrapText createFromParcel(Parcel in) {
            return new WrapText(in);
        }

        @Override
        public WrapText[] newArray(int size) {
            return new WrapText[size];
        }
    };

    private String text;
    private int color;
    private int size;

    public WrapText(String text, int color, int size, Bitmap bitmap) {
        super(bitmap);
        this.text = text;
        this.color = color;
        this.size = size;
    }

    protected WrapText(Parcel in) {
        super(in);
        text = in.readString();
        color = in.readInt();
        size = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeInt(color);
        dest.writeInt(size);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Takes the newly drawn bitmap of the edited text, keeping the sticker centred where it was,
     * and clears the update mark.
     */
    public void updateBitmap(Bitmap bitmap) {
        Rect old = getLoc();
        setBitmap(bitmap);
        if (old != null && bitmap != null) {
            int left = old.centerX() - bitmap.getWidth() / 2;
            int top = old.centerY() - bitmap.getHeight() / 2;
            setLoc(new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
        }
        setUpdate(false);
    }
}
