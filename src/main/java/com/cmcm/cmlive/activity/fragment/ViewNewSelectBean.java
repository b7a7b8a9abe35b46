/*
 * Holds a selected video's preview path, in-memory thumbnail, pixel width and height, title and
 * timestamp as public fields.
 */
package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ViewNewSelectBean implements Serializable {
	private static final long serialVersionUID = -5102109576617005077L;
	/**
	 * 预览图位置 本地路径
	 */
	public String filePath;

	public Bitmap thumbnail;
	/**
	 * 视频宽度
	 */
	public int width;

	/**
	 * 视频高度
	 */
	public int height;

	public String title;

	public long timestamp;

}
