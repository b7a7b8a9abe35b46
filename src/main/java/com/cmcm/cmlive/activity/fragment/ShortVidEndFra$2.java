package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a JPEG cover from a frame of the video on a background thread, then sends the publish
 * message.
 */
final class ShortVidEndFra$2 implements Runnable {
	final ShortVidEndFra fra;
	
	public final void run() {
		// create video cover
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(fra.vidInfo.videoPath);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (retriever != null) {
			// The frame at time 0 is tried first. If that gives nothing, the retriever's default
			// frame is used.
			Bitmap bitmap = retriever.getFrameAtTime(0);
			if (bitmap == null) {
				bitmap = retriever.getFrameAtTime();
			}
			if (bitmap != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(fra.vidInfo.coverPath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// The stream is flushed and closed in finally, so the file handle is freed
					// even if compress fails.
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Publish is sent even if the cover could not be written.
		final Handler handler = fra.getHandler();
		if (handler != null) {
			final Message msg = Message.obtain(handler, 4, fra.vidInfo);
			msg.sendToTarget();
		}
	}
	
	ShortVidEndFra$2(final ShortVidEndFra fra) {
		this.fra = fra;
	}
}
