/*
 * Uploads a chosen bitmap through AttribEditHelper as a face with a thumbnail, a poster, a typed
 * cover or a group avatar. Each upload's result code and payload go to the listener's
 * onAvatarResult. Before every upload, images wider and taller than 720 pixels are shrunk by
 * scaleBitmapDown so that the shorter side becomes 720. The three public wrappers call
 * onUpdateFinished as soon as the upload call returns, separately from onAvatarResult, while
 * uploadAvatarFromBitmap reports only through onAvatarResult.
 */
package com.cmcm.user.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AttribEditHelper;

import org.hybridsquad.android.library.BitmapUtil;

public class UploadAvatarPresenter {
	/**
	 * Receives both callbacks; every use is null-checked, so a null listener only silences the
	 * reports.
	 */
	OnUpdateAvatarListener listener = null;
	
	private Context context = null;
	
	public UploadAvatarPresenter(@NonNull Context context, @NonNull OnUpdateAvatarListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Sends the raw bitmap, with BitmapUtil.a's result as the thumbnail, to the face upload.
	 * onUpdateFinished fires even when the upload threw and was swallowed, and in that case no
	 * onAvatarResult arrives.
	 */
	public final void uploadAvatar(Bitmap raw) {
		Bitmap thumb = BitmapUtil.a(raw, 200);
		uploadAvatarWithThumb(raw, thumb);
        if (this.listener != null) {
        	this.listener.onUpdateFinished();
        }
	}
	
	public final void uploadRawAvatar(Bitmap raw) {
		BitmapUtil.a(raw, 200);
		uploadCroppedAvatar(raw);
        if (this.listener != null) {
        	this.listener.onUpdateFinished();
        }
	}
	
	/**
	 * type is handed unchanged to AttribEditHelper.uploadCover; the same finish-then-result order
	 * as uploadAvatar applies.
	 */
	public final void uploadAvatarWithType(Bitmap avatarBitmap,int type) {
		uploadAvatarByType(avatarBitmap,type);
		if(this.listener != null) {
			this.listener.onUpdateFinished();
		}
		
	}
	
    /**
     * Static and independent of any instance: the listener is not involved, and the result reaches
     * only the given callback.
     */
    public static void requestAvatarInfo(AsyncActionCallback callback) {
        AttribEditHelper.useGameScreenCover(callback);
    }
    
    public interface OnUpdateAvatarListener {
        public void onAvatarResult(int ret, Object attach);
        public void onUpdateFinished();
    }
    
    private void uploadAvatarWithThumb(Bitmap uraw, Bitmap uthumb) {
        try {
        	Bitmap rawBitmap = uraw;
        	// Both sides must exceed 720 for scaling; an 800x600 image is sent as is because its
        	// height is only 600.
        	if(rawBitmap.getWidth() > 720 && rawBitmap.getHeight() > 720) {
        		rawBitmap = scaleBitmapDown(rawBitmap);
        	}
        	
        	AttribEditHelper.uploadFace(AccountManager.getInstance().getCurrentAccount(), rawBitmap, uthumb, new AsyncActionCallback() {
        		@Override
        		public final void onResult(int result, Object ret) {
        			if (listener != null) {
        				listener.onAvatarResult(result, ret);
        			}
        		}
        	});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	private void uploadAvatarByType(Bitmap avatarImage, int type) {
		try {
        	Bitmap rawBitmap = avatarImage;
        	if(rawBitmap.getWidth() > 720 && rawBitmap.getHeight() > 720) {
        		rawBitmap = scaleBitmapDown(rawBitmap);
        	}
        
            AttribEditHelper.uploadCover(rawBitmap, type, new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object ret) {
                    if (listener != null) {
                        listener.onAvatarResult(result, ret);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void uploadAvatarFromBitmap(Bitmap avatarbitmap) {
    	try {
    		Bitmap raw = avatarbitmap;
        	if(raw.getWidth() > 720 && raw.getHeight() > 720) {
        		raw = scaleBitmapDown(raw);
        	}
        	
    		AttribEditHelper.uploadGroupAvatar(raw, new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object ret) {
                    if(listener != null) {
                        listener.onAvatarResult(result, ret);
                    }
                }
            });
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void uploadCroppedAvatar(Bitmap uraw){
    	try{
    		Bitmap raw = uraw;
        	if(uraw.getWidth() > 720 && uraw.getHeight() > 720) {
        		raw = scaleBitmapDown(raw);
        	}
    		AttribEditHelper.uploadPoster(raw, new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object ret) {
                    if (listener != null) {
                        listener.onAvatarResult(result, ret);
                    }
                }
            });
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Scales uniformly so that the shorter side becomes 720 and the aspect ratio is kept. For
     * example, 1080x1920 gives a factor of 720/1080 ≈ 0.667 and a result of about 720x1280. When
     * the shorter side is 720 or less, the same bitmap object is returned.
     */
    private static Bitmap scaleBitmapDown(Bitmap bitmap) {
        Bitmap resizedBitmap = bitmap;
	    // Scale it down
	    int origWidth = bitmap.getWidth();
	    int origHeight = bitmap.getHeight();

        int shorter = Math.min(origWidth, origHeight);
        if (shorter > 720) {
            // Get new dimensions
            float scaleFactor = 720f / (float) shorter;
            // Resize the bitmap
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);

            // The filter flag is true, so pixels are smoothed while shrinking; the input bitmap is
            // left untouched.
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, origWidth, origHeight, matrix, true);
        }
	    new StringBuilder("Before resizing, Cover Image width:").append(origWidth).append(",the height is:").append(origHeight);
	    new StringBuilder("After resizing, Cover Image  width:").append(resizedBitmap.getWidth()).append(",the height is:").append(resizedBitmap.getHeight());
	    return resizedBitmap;
	}
}
