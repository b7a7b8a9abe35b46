/*
 * Holds one gallery image or folder entry: where its image is, a numeric id, its selection state
 * and its modification time. compareTo puts newer dateModified first. Equality is by path, so
 * contains, indexOf and remove on the selection list match different objects for the same file.
 */
package com.cmcm.letter.Gallery.bean;

import java.io.Serializable;

public class ImageFolderBean implements Serializable, Comparable {
    private static final long serialVersionUID = 6645873496414509455L;

    public String path;
    public String folderName;
    public int id;
    public int type     ;// 0: local file path, otherwise uri
    public int adapterPosition;// adapter的位置
    public String uri;
    public int selectedIndex;
    public boolean checked;
    public int imageCount = 0;
    public long dateModified;

    @Override
    public int compareTo(Object o) {
        // Subtracts this time from the other's, so a newer other gives a positive result and this
        // bean sorts after it, e.g. 200 against 100 gives 100.
        int d = (int) (((ImageFolderBean) o).dateModified - dateModified);
        return d;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }
        ImageFolderBean folderBean = (ImageFolderBean) o;

        // Beans of the same class with equal paths are equal; otherwise Object.equals is used,
        // which is identity and so false here, since that case was checked first.
        if (folderBean.path.equals(path)) {
            return true;
        }
        return super.equals(o);
    }
}
