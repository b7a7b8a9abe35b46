/*
 * Keeps one process-wide holder for the gallery's lists of photos, folders, selected beans and
 * pending beans, created on the first getInstance call. Callers such as ImageRecycleAdapter use
 * these public lists directly, so a change made through one reference is seen through every other.
 */
package com.cmcm.letter.Gallery.core;

import com.cmcm.letter.Gallery.bean.ImageFolderBean;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectObservable {

    private static ImageSelectObservable instance;

    public  static Object lock = new Object();

    /**
     * The second null test inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static ImageSelectObservable getInstance() {
        if (instance == null) {
            synchronized (ImageSelectObservable.class) {
                if (instance == null) {
                    instance = new ImageSelectObservable();
                }
            }
        }
        return instance;
    }

    private ImageSelectObservable() {
    }

    /**
     * The lists start empty, are public reassignable fields and are not synchronized.
     */
    public List<ImageFolderBean> photoList = new ArrayList<>();
    public List<ImageFolderBean> folderList = new ArrayList<>();
    public List<ImageFolderBean> selectedList = new ArrayList<>();
    public List<ImageFolderBean> pendingList = new ArrayList<>();

}
