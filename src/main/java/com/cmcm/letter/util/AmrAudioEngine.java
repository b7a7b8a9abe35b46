/*
 * Ends voice recordings, manages the audio state around them, and chooses where new .amr
 * recordings are stored. A recorder assigned from outside is stopped or released through
 * stopRecording or release, and both restore a music volume that was saved and lowered elsewhere.
 * getAmplitude converts the recorder's peak into decibels. createAudioFile picks a writable
 * directory, preferring external storage, and names the file after the current time.
 */
package com.cmcm.letter.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.BloodEyeApplication;

import java.io.File;

public class AmrAudioEngine {

	public int mode = 0;
	public boolean volumeReduced = false;
	public int savedVolume = 0;
	public AudioManager audioManager = null;
	public MediaRecorder recorder;
	public MediaPlayer player;
	public OnAmrAudioListener listener;
	public long startTime;

	/**
	 * When sendMessage is true the listener gets the time since startTime: a start at 10000 ms and
	 * a stop at 13500 ms give 3500, so startTime must be set when recording begins.
	 */
	public final void stopRecording(boolean sendMessage) {
		try {
			if (recorder != null) {
				// If stop throws, the catch releases the recorder and restores the volume.
				recorder.stop();
				if (listener != null && sendMessage) {
					listener.onRecordingStopped(System.currentTimeMillis()
							- startTime);
				}
			}
			restoreVolume();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/**
	 * Nulling the recorder after release makes later calls to stopRecording, release and
	 * getAmplitude skip it.
	 */
	public final void release() {
		try {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			restoreVolume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 with no recorder or when the read throws, 0 for a peak of 0 or 1, and otherwise
	 * 20 * log10(peak): a peak of 100 gives 40, and 32767 gives about 90.3.
	 */
	public final double getAmplitude() {
		if (recorder != null) {
			try {
				double amp = recorder.getMaxAmplitude() / 1.0;
				if(amp > 1){
					double db = 20 * Math.log10(amp);
					return db;
				}
				return 0;
			} catch (Exception e) {}
		}
		return -1;
	}

	public final void restoreVolume() {
		try{
			if (volumeReduced) {
				// The flag is cleared first, so the volume is restored at most once per reduction,
				// even if setStreamVolume throws.
				volumeReduced = false;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						savedVolume, AudioManager.FLAG_PLAY_SOUND);
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

    public AmrAudioEngine() {
        this.audioManager = ((AudioManager) BloodEyeApplication.getInstance().getSystemService(Context.AUDIO_SERVICE));
    }

    public interface OnAmrAudioListener {
        void onRecordingStopped(long duration);
        void onError();
    }

	private static File getExternalDir() {
		File externalFilesDir = null;
        try {
		    externalFilesDir = ApplicationDelegate.getContext().getExternalFilesDir(null);
        } catch (Exception e) {

        }
		return externalFilesDir;
	}

	/**
	 * Null or empty input gives just the separator, "/a" gives "/a/", and "/a/" is returned
	 * unchanged.
	 */
	private static String ensureTrailingSeparator(String path) {
		if (TextUtils.isEmpty(path)) {
			return File.separator;
		}
		if (path.charAt(path.length() - 1) != File.separatorChar) {
			return path + File.separatorChar;
		}

		return path;
	}

	public static File createAudioFile() {
		File sampleFile = null;
		try {
			Context rootDir = ApplicationDelegate.getContext();
			String path = null;
			if (rootDir == null) {
				path = null;
			} else {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						File fileDir = getExternalDir();
						if (fileDir != null) {
							if (!fileDir.exists()) {
								fileDir.mkdirs();
							}
							path = ensureTrailingSeparator(fileDir.getPath());
						} else {
							path = ensureTrailingSeparator(Environment
									.getExternalStorageDirectory().getPath()
									+ "/live_me/audio/");
						}
					} else {
						path = ensureTrailingSeparator(Environment
								.getExternalStorageDirectory().getPath()
								+ "/live_me/audio/");
					}
					File dir = new File(path);
					// mkdir creates only the last folder, so when its parent is missing, exists
					// stays false and path falls back to the app's data directory below.
					dir.mkdir();

					if (!dir.exists())
						path = null;
				} else {
					File filesDir = rootDir.getFilesDir();
					path = ensureTrailingSeparator(filesDir.toString());
				}

				if (path == null) {
					path = ensureTrailingSeparator(rootDir.getApplicationInfo().dataDir);
				}
			}

			String AudioFileName = "recoder_" + System.currentTimeMillis()
					+ ".amr";
			// With no context, path stays null, and a File with a null parent treats the name as a
			// relative path.
			sampleFile = new File(path, AudioFileName);
		} catch (Exception e) {
			e.getMessage();
		}
		return sampleFile;
	}
}
