/*
 * Runs a face-driven food-catching game on top of the live camera recording. Camera face callbacks
 * feed an eat detector, and a 40 ms tick on the handler advances the round, drops foods down
 * screen lanes, checks which food is nearest the mouth and keeps the render beans up to date.
 * prepareRound wires up the record client, detector, render dispatcher and sound pool. State 1
 * keeps the tick rescheduling; start, stop and endGame move the state off 1 and lead to release.
 * Round timing and score live in the shared RoundEnv: a start delay with countdown images, then
 * the play span with a score board, then a result board for the countdown span.
 */
package com.cmcm.game.eat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.BaseUtils;
import com.cm.common.http.HttpManager;
import com.cm.common.io.FileUtils;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.download.Mp3DownloadMgr;
import com.cmcm.game.animation.AlphaAnimation;
import com.cmcm.game.animation.BaseAnimation;
import com.cmcm.game.animation.ScaleAnimation;
import com.cmcm.game.animation.renderer.BaseRenderBean;
import com.cmcm.game.animation.renderer.RenderDispatchImpl;
import com.cmcm.game.eat.message.EatGameShareMessage;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.glrecoder.CameraEncoder2;
import com.ralviria.recordlib.service.util.MediaRecHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Random;

@SuppressWarnings("All")
public class EatGameManager implements IEatGameControl, CameraEncoder2.FaceDetectListener {

	/**
	 * Index 3 is played whenever the result board appears; each name is also its key in soundMap.
	 */
	public static final String[] soundNames = Mp3DownloadMgr.INSTANCE.getEatGameSounds();

	/**
	 * Gets face frames from onFaceDataAvailable and answers isFaceDetected and getMouthPoint for
	 * checkEat; started in prepareRound, reset when tracking is lost, stopped in release.
	 */
	IEatDetector detector = new EatDetector();
	
	/**
	 * Filled by generateFoods in ascending start-time order, with start times counted from the end
	 * of the start delay; spawnFood polls the head only once it is due.
	 */
	final Queue<FoodEntity> pendingFoods = new LinkedList<FoodEntity>();
	
	/**
	 * spawnFood drains this queue when no pending food is due, and gives the food it takes a new
	 * start time.
	 */
	final Queue<FoodEntity> overflowFoods = new LinkedList<FoodEntity>();
	
	/**
	 * prepareRound assigns this same list to the render dispatcher, so adding or removing beans
	 * here changes what the dispatcher sees.
	 */
	final List<BaseRenderBean> renderBeans = new LinkedList<BaseRenderBean>();
	
	VideoDataInfo videoInfo;

	/**
	 * Set by the first finishRecord run that reaches the keep-or-delete step, so later calls
	 * return early; prepareRound clears it.
	 */
	boolean recording;
	
	KsyRecordClient recordClient;

	public OnEatGameListener listener;
	
	public Handler handler;
	
	RenderDispatchImpl renderDispatcher;

	private View resultBoardView;
	
	private View scoreBoardView;
	
	private TextView scoreText;
	
	private TextView countdownText;
	
	private BaseRenderBean scoreBoardBean;

	VidInfo vidInfo;

	/**
	 * Most methods read this without a null check, so it must be set before the tick or face
	 * callbacks run; getScore reports its eventCount.
	 */
	RoundEnv round;
	
	SoundPool soundPool;

	/**
	 * Filled in prepareRound only when the sound package is present, and emptied in release after
	 * each id is unloaded.
	 */
	Map<String, SoundInfo> soundMap = new HashMap<String, SoundInfo>();
	
	Random random = new Random();
	
	/**
	 * -1 before any round, 1 while running, 0 after start or endGame, 2 after stop; the tick
	 * reschedules only in state 1. Being volatile, a write from any thread is seen by the handler
	 * thread.
	 */
	public volatile int state = -1;

	/**
	 * Work is posted to the handler so the detector and round are used on that thread; once stop
	 * clears the handler nothing happens. The arrays are read when the runnable runs, not when the
	 * callback fires.
	 */
	@Override
	public void onFaceDataAvailable(final RectF rect, final PointF[] points) {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (detector == null) {
					return;
				}
				EatDetector.Face face = new EatDetector.Face();
				face.rect = rect;
				// Six landmarks are taken, so the array must hold at least 103 points; they are
				// copied into new PointF objects, so the flip below leaves the caller's points
				// unchanged.
				PointF[] kps = new PointF[6];
				kps[0] = new PointF(points[43].x, points[43].y);
				kps[1] = new PointF(points[49].x, points[49].y);
				kps[2] = new PointF(points[98].x, points[98].y);
				kps[3] = new PointF(points[102].x, points[102].y);
				kps[4] = new PointF(points[84].x, points[84].y);
				kps[5] = new PointF(points[90].x, points[90].y);

				// y is flipped against the preview's vertical extent, which is the preview width
				// when the orientation is not a multiple of 180. For example, a 1280x720 preview
				// at 90 degrees gives max 1280, so y 300 becomes 980.
				int max = recordClient.getPreviewDisplayOrientation() % 180 != 0 ? recordClient.getPreviewWidth() : recordClient.getPreviewHeight();
				for (PointF pointF : kps) {
					pointF.y = max - pointF.y;
				}
				face.keyPoints = kps;
				face.timestamp = System.currentTimeMillis();
				detector.onFaceDetected(face);
				if (listener != null) {
					// The voice toggle is reported only strictly inside the play span and only
					// while running.
					if (round.eventTime > round.startDelayMs && round.eventTime < round.startDelayMs + round.durationMs) {
						if (isRunning()) {
							listener.onVoiceToggled(true);
						}
					}
				}
			}
		});
	}

	@Override
	public void onFaceNotTracked() {
		// Unlike face data, this runs directly on the calling thread rather than through the
		// handler.
		detector.reset();
		if (listener != null) {
			if (round.eventTime > round.startDelayMs && round.eventTime < round.startDelayMs + round.durationMs) {
				if (isRunning()) {
					listener.onVoiceToggled(false);
				}
			}
		}
	}
	
	/**
	 * Acts only while running. Dropping state to 0 stops the tick from rescheduling, the handler
	 * then shows the result board with stoppedEarly true, and endGame runs countdownMs after this
	 * call. In any other state it does nothing.
	 */
	@Override
	public final void start() {
		if (!isRunning()) {
			return;
		}
		state = 0;
		if (handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Both steps are skipped when a result board already exists, as when the tick
					// showed it first.
					if (listener != null && resultBoardView == null) {
						notifyResult(true);
					}
					if (resultBoardView == null) {
						renderBeans.clear();
						showResultBoard(true);
						playSound(soundNames[3]);
					}
				}
			});
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					endGame();
				}
			}, round.countdownMs);
		}
	}
	
	/**
	 * The state changes at once, while the release and the clearing of vidInfo, listener and
	 * handler happen on the handler; after that, every method that checks handler does nothing,
	 * finishRecord included.
	 */
	@Override
	public final void stop() {
		state = 2;
		if (handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					release();
					vidInfo = null;
					listener = null;
					handler = null;
				}
			});
		}
	}
	
	/**
	 * With save true the clip is copied on a background thread to a new output path, announced to
	 * the media scanner, and the source files are deleted back on the handler; with save false
	 * they are deleted at once. Only the first call with a non-empty path takes effect.
	 */
	@Override
	public final void finishRecord(final boolean save) {
		if (handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (vidInfo == null) {
						return;
					}
					final String path = vidInfo.videoPath;
					if (TextUtils.isEmpty(path)) {
						return;
					}
					if (recording) {
						return;
					}
					recording = true;
					if (save) {
						final MediaRecHelper helper = new MediaRecHelper(ApplicationDelegate.getContext());
						final String outputFilePath = helper.genOutputFilePath();
						BackgroundThreadPool.post(new Runnable() {
							
							@Override
							public void run() {
								FileUtils.copyFile(new File(path), new File(outputFilePath));

								if (!TextUtils.isEmpty(outputFilePath)) {
									Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									intent.setData(Uri.fromFile(new File(outputFilePath)));
									ApplicationDelegate.getContext().sendBroadcast(intent);
								}
								
								// handler is read again because stop may have cleared it during
								// the copy; in that case the source files are left in place.
								if (handler != null) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											if (vidInfo != null) {
												vidInfo.deleteFiles();
											}
										}
									});
								}
							}
						});
					} else {
						vidInfo.deleteFiles();
					}
				}
			});
		}
	}
	
	@Override
	public final int getScore() {
		if (round != null) {
			return round.eventCount;
		}
		return 0;
	}
	
	@Override
	public final boolean isRunning() {
		return state == 1;
	}
	
	/**
	 * Undoes prepareRound: detaches the face listener, turns eat detection off, restores output
	 * mirroring, destroys the dispatch texture, stops the detector and clears the round lists.
	 * Setting soundPool to null lets the next prepareRound build a pool and load sounds again.
	 */
	private void release() {
		if (recordClient != null) {
			recordClient.setFaceDetectListener(null);
			recordClient.controlEatDetect(false);
			recordClient.controlOutputMirror(true);
			recordClient.destroyDispatchTexture();
		}
		if (detector != null) {
			detector.stop();
		}
		resetRound();
		if (soundPool != null) {
			if (soundMap.size() != 0) {
				Iterator<Entry<String, SoundInfo>> iterator = soundMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, SoundInfo> entry = iterator.next();
					soundPool.unload(entry.getValue().soundId);
				}
				soundMap.clear();
			}
			soundPool.release();
			soundPool = null;
		}
		FoodEntity.reset();
		EatGameUtil.clearCache();
	}
	
	/**
	 * Nulling the board views and bean makes the next round inflate fresh views for both boards.
	 */
	final void resetRound() {
		renderBeans.clear();
		pendingFoods.clear();
		overflowFoods.clear();
		resultBoardView = null;
		scoreBoardView = null;
		scoreBoardBean = null;
	}
	
	/**
	 * notifyResult passes this to the listener and uses it to decide whether to stop recording and
	 * build the record file.
	 */
	final boolean canRecord() {
		return round.finished && CommonsSDK.isHighEndDevice();
	}
	
	/**
	 * Takes running totals of chances on a 0 to 100 scale and returns the first index whose total
	 * exceeds a draw in [0, 100). For chances 20, 30, 50 the array is [20, 50, 100], so a draw of
	 * 35 gives 1. If no total passes the draw, as when they sum below 100, index 0 is returned.
	 */
	private static int pickIndex(float[] data) {
		double random = Math.random() * 100;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > random) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The first run sets lastUpdateTime, so eventTime is milliseconds since that run. Each step
	 * runs in order: end check, result board, score board with one-time food generation,
	 * countdown, speed, eat check, spawn and bean update.
	 */
	public Runnable tickRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (round.lastUpdateTime == 0) {
				round.lastUpdateTime = System.currentTimeMillis();
			}
			long duration = System.currentTimeMillis() - round.lastUpdateTime;
			round.eventTime = duration;
			
			// endGame drops state to 0 and the return skips the repost, so no further tick runs.
			if (duration >= round.startDelayMs + round.durationMs + round.countdownMs) {
				endGame();
				return;
			}

			// start result panel
			if (duration >= round.startDelayMs + round.durationMs && resultBoardView == null) {
				if (listener != null) {
					notifyResult(false);
				}
				// Clearing the list removes foods, score board and countdown beans so only the
				// result board is left; resultBoardView being set stops this block from repeating.
				renderBeans.clear();
				showResultBoard(false);
				playSound(soundNames[3]);
			}
			
			// round.paused acts as a latch, so generateFoods runs only on the tick that first sets
			// it.
			if (duration >= round.startDelayMs) {
				updateScoreBoard();
				if (!round.paused) {
					round.paused = true;
					generateFoods();
				}
			}

			// The first tick has duration 0, so the countdown images are queued on the second
			// tick; round.started keeps this to once.
			if (duration > 0) {
				if (!round.started) {
					round.started = true;
					showCountDown();
				}
			}
			
			updateSpeed(duration);
			checkEat();
			spawnFood();
			updateRenderBeans();
			
			if (isRunning()) {
				handler.postDelayed(tickRunnable, 40);
			}
		}
	};

	/**
	 * Handed to food and countdown entities so they can play sounds through this manager's pool.
	 */
	SoundPlayer soundPlayer = new SoundPlayer() {
		
		@Override
		public void play(String soundName) {
			playSound(soundName);
		}
	};
	
	/**
	 * The score board bitmap is rebuilt only when the score or the remaining whole seconds change,
	 * not on every 40 ms tick.
	 */
	private String lastScoreText = "";

	/**
	 * Hooks face detection into the record client, turns eat detection on and output mirroring
	 * off, clears the round lists, points the dispatcher at renderBeans and starts the detector. A
	 * three-stream sound pool is built only when none exists.
	 */
	static void prepareRound(EatGameManager manager) {
		KsyRecordClient recordClient = manager.recordClient;
		if (recordClient != null) {
			recordClient.setFaceDetectListener(manager);
			manager.recordClient.controlEatDetect(true);
			manager.recordClient.controlOutputMirror(false);
		}
		manager.resetRound();
		manager.recording = false;
		RenderDispatchImpl renderDispatcher = manager.renderDispatcher;
		if (renderDispatcher != null) {
			renderDispatcher.beans = manager.renderBeans;
		}
		manager.detector.start();
		if (manager.soundPool == null) {
			if (Build.VERSION.SDK_INT >= 21) {
				SoundPool.Builder builder = new SoundPool.Builder();
				builder.setMaxStreams(3);
				AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
				attributesBuilder.setLegacyStreamType(3);
				builder.setAudioAttributes(attributesBuilder.build());
				manager.soundPool = builder.build();
			} else {
				manager.soundPool = new SoundPool(3, 3, 0);
			}
			// sounds are loaded only once the sound package is available locally
			if (!Mp3DownloadMgr.INSTANCE.hasZipSoundsExist("eat_game_mp3.zip")) {
				// Returning leaves a pool with no sounds, so playSound finds nothing; since
				// soundPool is now non-null, later calls skip loading until release nulls it.
				Mp3DownloadMgr.INSTANCE.downloadZipIfNeed("eat_game_mp3.zip");
				return;
			}
			for (int i = 0; i < soundNames.length; i++) {
				String soundName = soundNames[i];
				int soundId;
				try {
					// A sound that fails to resolve or load gets no soundMap entry, so playSound
					// ignores that name.
					soundId = manager.soundPool.load(Mp3DownloadMgr.INSTANCE.getSoundFile(soundName).getAbsolutePath(), 1);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				SoundInfo soundInfo = new SoundInfo();
				soundInfo.soundName = soundName;
				soundInfo.soundId = soundId;
				manager.soundMap.put(soundInfo.soundName, soundInfo);
			}
		}
	}

	/**
	 * onFoodEaten is called when start cut the round short, onTimeUpdated when the play span ran
	 * out; when recording is allowed, the in-live recording is stopped and a record file
	 * requested.
	 */
	private void notifyResult(boolean stoppedEarly) {
		boolean canRecord = canRecord();
		OnEatGameListener listener = this.listener;
		if (listener != null) {
			if (stoppedEarly) {
				listener.onFoodEaten(round.eventCount, canRecord);
			} else {
				listener.onTimeUpdated(round.eventCount, canRecord);
			}
		}
		if (canRecord) {
			recordClient.stopRecordVideoWhileLive();
			recordClient.genRecordFile(new EatGameManagerRecordFinishListener(this));
		}
	}

	/**
	 * The bean starts at the current elapsed time when stopped early, otherwise at the end of the
	 * play span; it is centred on the surface and drawn as an overlay.
	 */
	private void showResultBoard(boolean stoppedEarly) {
		resultBoardView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(
				R.layout.item_result_board, null);
		TextView scoreText = (TextView) resultBoardView.findViewById(R.id.tv_result_score);
		scoreText.setText(ApplicationDelegate.getContext().getString(R.string.score, round.eventCount));
		
		int width = DimenUtils.dpToPx(226);
		int height = DimenUtils.dpToPx(177);
		resultBoardView.setDrawingCacheEnabled(true);
		// The view is inflated with no parent, so it is measured and laid out here before its
		// drawing cache can hold anything.
		resultBoardView.measure(width, height);
		resultBoardView.layout(0, 0, width, height);
		resultBoardView.buildDrawingCache();
		Bitmap bitmap = resultBoardView.getDrawingCache();
		// resultBoardView is already set, so returning here still counts as shown and the tick
		// won't try again.
		if (bitmap == null) {
			return;
		}
		bitmap = Bitmap.createBitmap(bitmap);
		resultBoardView.destroyDrawingCache();
		resultBoardView.setDrawingCacheEnabled(false);
		
		BaseRenderBean bean = new EatGameManagerResultBoardBean(this);
		bean.deactivate();
		bean.setStartTime(stoppedEarly ? round.eventTime : round.startDelayMs + round.durationMs);
		bean.setEndTime(round.countdownMs);
		bean.setState(1);
		bean.init(DimenUtils.getScreenWidth() / 2, recordClient.getSurfaceHeight() / 2 - bitmap.getHeight()
				/ 2, bitmap, bitmap.getHeight());
		bean.setKey("result board, score : " + round.eventCount);
		bean.setOverlay();
		renderBeans.add(bean);
	}

	/**
	 * Plays once at full volume and normal rate; a name with no loaded sound, or no pool, is
	 * ignored.
	 */
	private void playSound(String soundName) {
		if (soundPool != null) {
			SoundInfo soundInfo = soundMap.get(soundName);
			if (soundInfo != null) {
				try {
					soundPool.play(soundInfo.soundId, 1f, 1f, 0, 0, 1f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reached from the tick after its last span and from the timer posted by start.
	 */
	private void endGame() {
		state = 0;
		release();
	}

	/**
	 * Nothing happens for a null info; otherwise the clip is uploaded and, unless z is true, the
	 * listener hears that the game ended.
	 */
	static void uploadGameVideo(EatGameManager manager, VidInfo info, boolean z) {
		if (info != null) {
			info.upload(new EatGameManagerVideoUploadListener(manager));
			OnEatGameListener listener = manager.listener;
			if (listener != null && !z) {
				listener.onGameEnded(true, info);
			}
		}
	}

	/**
	 * Returns the x centre of a random lane; lanes must be at least one. Outer lanes move inward
	 * by dpToPx of 15 plus any shortfall below 300 times scaleFactor. Example: width 720 and 3
	 * lanes give 240-wide lanes; lane 0 centres at 120, and with scaleFactor 1 the shortfall 60
	 * makes the margin 75, so x is 120 plus dpToPx(75).
	 */
	static int randomFoodX(EatGameManager manager) {
		int columnCount = manager.round.lanes;
		int columnWidth = manager.recordClient.getSurfaceWidth() / columnCount;
		int column = manager.random.nextInt(columnCount);
		int x = column * columnWidth + columnWidth / 2;
		int minWidth = (int) (EatGameUtil.scaleFactor * 300.0F);
		int margin = 0;
		boolean narrow = columnWidth < minWidth;
		// keep foods in the outer columns away from the screen edges
		if (column == 0) {
			if (narrow) {
				margin = minWidth - columnWidth;
			}
			margin += 15;
			x += DimenUtils.dpToPx(margin);
		} else if (column == columnCount - 1) {
			if (narrow) {
				margin = minWidth - columnWidth;
			}
			margin += 15;
			x -= DimenUtils.dpToPx(margin);
		}
		return x;
	}

	/**
	 * Sends the live video's vid, the uploaded clip and image URLs and the score as text; needs
	 * both info and videoInfo.
	 */
	static void shareGameVideo(EatGameManager manager, VidInfo info) {
		if (info != null) {
			VideoDataInfo videoInfo = manager.videoInfo;
			if (videoInfo != null) {
				EatGameShareMessage message = new EatGameShareMessage(videoInfo.vid, info.videoUrl, info.imageUrl,
						"" + manager.round.eventCount, new EatGameManagerShareResultCallback(manager));
				HttpManager.getInstance().send(message);
			}
		}
	}

	/**
	 * Remaining time is startDelayMs plus durationMs minus eventTime: with a 4000 ms delay, 60000
	 * ms duration and eventTime 10500, 53500 ms remain, shown as 00 : 53.
	 */
	private void updateScoreBoard() {
		if (scoreBoardView == null) {
			scoreBoardView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(
					R.layout.item_score_board, null);
			scoreText = (TextView) scoreBoardView.findViewById(R.id.tv_score);
			countdownText = (TextView) scoreBoardView.findViewById(R.id.tv_countdown);
		}
		long maxCountdown = round.durationMs + round.startDelayMs;
		long countdown = round.eventTime;
		if (countdown >= round.startDelayMs) {
			countdown = maxCountdown - countdown;
			long leftSeconds = countdown / 1000;
			long leftMinutes = leftSeconds / 60;
			leftSeconds = leftSeconds % 60;
			// Used only as a change key against lastScoreText; never displayed.
			String scoreText = "" + round.eventCount + leftMinutes + leftSeconds;
			if (!TextUtils.equals(lastScoreText, scoreText)) {
				String minuteText = String.valueOf(leftMinutes);
				if (leftMinutes < 10) {
					minuteText = "0" + minuteText;
				}
				String secondText = String.valueOf(leftSeconds);
				if (leftSeconds < 10) {
					secondText = "0" + secondText;
				}
				lastScoreText = scoreText;
				this.scoreText.setText(ApplicationDelegate.getContext().getString(R.string.score,
						round.eventCount));
				this.countdownText.setText(minuteText + " : " + secondText);
				int width = DimenUtils.dpToPx(80);
				int height = DimenUtils.dpToPx(45);
				scoreBoardView.setDrawingCacheEnabled(true);
				scoreBoardView.measure(width, height);
				scoreBoardView.layout(0, 0, width, height);
				scoreBoardView.buildDrawingCache();
				Bitmap bitmap = scoreBoardView.getDrawingCache();
				if (bitmap == null) {
					return;
				}
				bitmap = Bitmap.createBitmap(bitmap);
				if (bitmap == null) {
					return;
				}
				scoreBoardView.destroyDrawingCache();
				scoreBoardView.setDrawingCacheEnabled(false);
				
				// The first rebuild adds a bean active from the start delay; later rebuilds reuse
				// it, queueing the old key for removal and clearing initialized. The key embeds
				// the score and remaining ms, so it differs from the key just queued.
				BaseRenderBean oldBean = scoreBoardBean;
				if (oldBean == null) {
					scoreBoardBean = new EatGameManagerScoreBoardBean(this);
					scoreBoardBean.deactivate();
					scoreBoardBean.setStartTime(round.startDelayMs);
					scoreBoardBean.setEndTime(round.durationMs);
					scoreBoardBean.setState(1);
					scoreBoardBean
							.init(DimenUtils.getScreenWidth() / 2, round.fadeInEnd, bitmap, bitmap.getHeight());
					scoreBoardBean.setKey("score board, score : " + round.eventCount + ", count down : "
							+ countdown);
					renderBeans.add(scoreBoardBean);
				} else {
					renderDispatcher.addNeedRemoveKey(oldBean.getKey());
					scoreBoardBean.initialized = false;
					scoreBoardBean.setBitmap(bitmap);
					scoreBoardBean.setKey("score board, score : " + round.eventCount + ", count down : "
							+ countdown);
				}
			}
		}
	}

	/**
	 * Builds the whole schedule in one pass, choosing each food by weighted chance in four phases,
	 * 2 s, 3 s, 2 s then 3 s apart, and stopping once a start time reaches durationMs. An empty
	 * list schedules nothing.
	 */
	private void generateFoods() {
		List<FoodEntity.FoodBean> foodList = EatDataController.getInstance().getDefaultFoodList2();
		if (foodList.size() == 0) {
			return;
		}
		int length = foodList.size();
		float[] chanceList = new float[length];
		float sum = 0;
		for (int i = 0; i < foodList.size(); i++) {
			FoodEntity.FoodBean bean = foodList.get(i);
			try {
				// An unparseable chance adds nothing, so the draw never lands on that food except
				// through pickIndex's fallback to index 0.
				sum += Float.parseFloat(bean.chance);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			chanceList[i] = sum;
		}
		long localDuration = round.durationMs;

		float intervalTime = 1000 * 2;
		// For 60000 ms, count is 9600 / 2000 = 4 and countLong is 30000 / 3000 = 10, giving start
		// times 0 to 6000, 8000 to 35000, 38000 to 44000 and 46000 to 55000: 22 foods.
		int count = (int) ((int) (localDuration * 0.16f) / intervalTime);
		float intervalTimeLong = 1000 * 3;
		int countLong = (int) ((int) (localDuration * 0.5f) / intervalTimeLong);
		
		long startTime = 0;
		for (int i = 0; i < count; i++) {
			if (startTime >= localDuration) {
				break;
			}
			FoodEntity.FoodBean bean = foodList.get(pickIndex(chanceList));
			FoodEntity entity = new FoodEntity(soundPlayer);
			entity.foodBean = bean;
			entity.roundEnv = round;
			entity.setStartTime(startTime);
			entity.setState(1);
			entity.setSpeed(round.startY);
			pendingFoods.offer(entity);
			startTime += intervalTime;
		}
		for (int i = 0; i < countLong; i++) {
			if (startTime >= localDuration) {
				break;
			}
			FoodEntity entity = new FoodEntity(soundPlayer);
			entity.foodBean = foodList.get(pickIndex(chanceList));
			entity.roundEnv = round;
			entity.setStartTime(startTime);
			entity.setState(1);
			entity.setSpeed(round.startY);
			pendingFoods.offer(entity);
			startTime += intervalTimeLong;
		}
		for (int i = 0; i < count; i++) {
			if (startTime >= localDuration) {
				break;
			}
			FoodEntity entity = new FoodEntity(soundPlayer);
			FoodEntity.FoodBean bean = foodList.get(pickIndex(chanceList));
			entity.foodBean = bean;
			entity.roundEnv = round;
			entity.setStartTime(startTime);
			entity.setState(1);
			entity.setSpeed(round.startY);
			pendingFoods.offer(entity);
			startTime += intervalTime;
		}
		for (int i = 0; i < count; i++) {
			if (startTime >= localDuration) {
				break;
			}
			FoodEntity entity = new FoodEntity(soundPlayer);
			entity.foodBean = foodList.get(pickIndex(chanceList));
			entity.roundEnv = round;
			entity.setStartTime(startTime);
			entity.setState(1);
			entity.setSpeed(round.startY);
			pendingFoods.offer(entity);
			startTime += intervalTimeLong;
		}
	}

	/**
	 * Four images start 1000 ms apart from 0 to 3000, each with end time 1000, centred between
	 * fadeInEnd and fadeOutStart. All share one scale animation from 1 to 1.5 and one alpha
	 * animation from 1 to 0, each 0.7 long from start time 300; the last image gets no sound
	 * player.
	 */
	private void showCountDown() {
		ScaleAnimation scaleAnimation = new ScaleAnimation();
		float[] scaleValues = new float[] { 1, 1.5f };
		scaleAnimation.config.values.clear();
		for (int i = 0; i < 2; i++) {
			scaleAnimation.config.values.add(Float.valueOf(scaleValues[i]));
		}
		BaseAnimation scaleBase = scaleAnimation.setDuration(0.7f);
		scaleBase.startTime = 300L;
		ScaleAnimation scaleAnim = (ScaleAnimation) scaleBase;
		float[] alphaValues = new float[] { 1f, 0f };
		BaseAnimation alphaBase = new AlphaAnimation().setAlphaValues(alphaValues).setDuration(0.7f);
		alphaBase.startTime = 300L;
		AlphaAnimation alphaAnimation = (AlphaAnimation) alphaBase;
		
		BaseRenderBean beanThree = new CountDownEntity(soundPlayer);
		Bitmap bitmapThree = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
				R.drawable.count_down_three);
		beanThree.init(DimenUtils.getScreenWidth() / 2.0f, (round.fadeInEnd + round.fadeOutStart) / 2.0f
				- bitmapThree.getHeight() / 2, bitmapThree, bitmapThree.getHeight());
		beanThree.setKey("count_down_three");
		beanThree.setStartTime(0);
		beanThree.setState(1);
		beanThree.setEndTime(1000);
		beanThree.setDisplayHeight(EatGameUtil.scaleFactor);
		
		beanThree.applyAnimation(scaleAnim);
		beanThree.applyAnimation(alphaAnimation);
		
		BaseRenderBean beanTwo = new CountDownEntity(soundPlayer);
		Bitmap bitmapTwo = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
				R.drawable.count_down_two);
		beanTwo.init(DimenUtils.getScreenWidth() / 2.0f,
				(round.fadeInEnd + round.fadeOutStart) / 2.0f - bitmapTwo.getHeight() / 2, bitmapTwo,
				bitmapTwo.getHeight());
		beanTwo.setKey("count_down_two");
		beanTwo.setStartTime(1000);
		beanTwo.setState(2);
		beanTwo.setEndTime(1000);
		beanTwo.setDisplayHeight(EatGameUtil.scaleFactor);

		beanTwo.applyAnimation(scaleAnim);
		beanTwo.applyAnimation(alphaAnimation);
		
		BaseRenderBean beanOne = new CountDownEntity(soundPlayer);
		Bitmap bitmapOne = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
				R.drawable.count_down_one);
		beanOne.init(DimenUtils.getScreenWidth() / 2.0f,
				(round.fadeInEnd + round.fadeOutStart) / 2.0f - bitmapOne.getHeight() / 2, bitmapOne,
				bitmapOne.getHeight());
		beanOne.setKey("count_down_one");
		beanOne.setStartTime(2000);
		beanOne.setState(2);
		beanOne.setEndTime(1000);
		beanOne.setDisplayHeight(EatGameUtil.scaleFactor);

		beanOne.applyAnimation(scaleAnim);
		beanOne.applyAnimation(alphaAnimation);
		
		BaseRenderBean beanStart = new CountDownEntity(null);
		Bitmap bitmapStart = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
				R.drawable.count_down_start);
		beanStart.init(DimenUtils.getScreenWidth() / 2.0f, (round.fadeInEnd + round.fadeOutStart) / 2.0f
				- bitmapStart.getHeight() / 2, bitmapStart, bitmapStart.getHeight());
		beanStart.setKey("count_down_start");
		beanStart.setStartTime(3000);
		beanStart.setState(2);
		beanStart.setEndTime(1000);
		beanStart.setDisplayHeight(EatGameUtil.scaleFactor);
		
		beanStart.applyAnimation(scaleAnim);
		beanStart.applyAnimation(alphaAnimation);
		
		renderBeans.add(beanThree);
		renderBeans.add(beanTwo);
		renderBeans.add(beanOne);
		renderBeans.add(beanStart);
	}

	// foods fall at a speed that depends on how far the round has progressed
	private void updateSpeed(long duration) {
		// Checked latest first: past the delay startY is minus a quarter of the fade span, a third
		// past 16% of the play span, a half past about 66% and a third again past about 82%. With
		// a 4000 ms delay and 60000 ms duration these switch near 4000, 13600, 43600 and 53200 ms;
		// before the delay startY is left unchanged.
		if (duration > (long) (round.startDelayMs + round.durationMs * 0.81999993f)) {
			round.startY = -round.getFadeSpan() / 3f;
		} else if (duration > (long) (round.startDelayMs + round.durationMs * 0.65999997f)) {
			round.startY = -round.getFadeSpan() / 2f;
		} else if (duration > (long) (round.startDelayMs + round.durationMs * 0.16f)) {
			round.startY = -round.getFadeSpan() / 3f;
		} else if (duration > round.startDelayMs) {
			round.startY = -round.getFadeSpan() / 4f;
		}
	}

	/**
	 * Needs a bean and a detected face; a null mouth point skips every food. The nearest uneaten
	 * food within 150 is bitten: with images left it moves to the next, on its last image it is
	 * scored and removed a second later.
	 */
	private void checkEat() {
		List<BaseRenderBean> list = renderBeans;
		if (list.size() != 0) {
			if (detector.isFaceDetected()) {
				PointF mouthPoint = detector.getMouthPoint();
				double min = Double.MAX_VALUE;
				FoodEntity keyFoodEntity = null;
				for (BaseRenderBean renderBean : list) {
					if (renderBean == null || !(renderBean instanceof FoodEntity) || mouthPoint == null) {
						continue;
					}
					FoodEntity foodEntity = (FoodEntity) renderBean;
					if (foodEntity.isReady) {
						continue;
					}
					// Bounds are shifted by the fall offset and mapped into preview coordinates,
					// whose axes swap when the orientation is not a multiple of 180, to compare
					// with the mouth point.
					RectF rectF = new RectF(renderBean.getBounds());
					float offset = renderBean.getOffset();
					rectF.top += offset;
					rectF.bottom += offset;
					int xMax, yMax;
					if (recordClient.getPreviewDisplayOrientation() % 180 != 0) {
						xMax = recordClient.getPreviewHeight();
						yMax = recordClient.getPreviewWidth();
					} else {
						xMax = recordClient.getPreviewWidth();
						yMax = recordClient.getPreviewHeight();
					}
					EatGameUtil.mapRect(recordClient.getSurfaceWidth(), recordClient.getSurfaceHeight(), xMax,
							yMax, rectF);
					PointF foodPoint = new PointF(rectF.centerX(), rectF.centerY());
					double distance = EatGameUtil.distance(mouthPoint, foodPoint);
					// distance equals min both for a new minimum and for a tie, so on equal
					// distances the later bean wins.
					min = Math.min(distance, min);
					if (distance == min) {
						keyFoodEntity = (FoodEntity) renderBean;
					}
					StringBuilder message = new StringBuilder();
					message.append("mouth point, x : ").append(mouthPoint.x).append(", y : ").append(mouthPoint.y)
							.append("\n").append("food point, x : ").append(foodPoint.x).append(", y : ")
							.append(foodPoint.y).append("\n").append("distance : ").append(min);
				}
				
				if (min > 150) {
					
				} else {
					if (keyFoodEntity != null) {
						if (keyFoodEntity.imageIndex < keyFoodEntity.foodBean.mImagePath.size() - 1) {
							keyFoodEntity.loadImage(new EatGameManagerFoodSoundListener(this), handler);
						} else if (!keyFoodEntity.isReady) {
							// isReady makes later checks skip this food during the one-second wait
							// before removal.
							keyFoodEntity.isReady = true;
							keyFoodEntity.showFoodScore();
							handler.postDelayed(new EatGameManagerBeanRemoveRunnable(this, list, keyFoodEntity), 1000);
							// Scores are parsed from text and may be negative; an unparseable
							// score adds nothing, and the total is kept at zero or above, so 3
							// plus -5 gives 0.
							int value = round.eventCount;
							try {
								value += Integer.parseInt(((FoodEntity) keyFoodEntity).foodBean.score);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (value < 0) {
								value = 0;
							}
							round.eventCount = value;
						}
					}
				}
			}
		}
	}

	// start a new renderBean
	private void spawnFood() {
		List<BaseRenderBean> list = renderBeans;
		// spawnCount counts every bean, boards and countdown images included. A new food waits
		// until every falling food has moved past the fade-in span; with none on screen
		// lowestOffset stays at Float.MAX_VALUE and a spawn is allowed.
		if (list.size() < round.spawnCount) {
			float lowestOffset = Float.MAX_VALUE;
			for (BaseRenderBean renderBean : list) {
				if (renderBean instanceof FoodEntity) {
					lowestOffset = Math.min(renderBean.getOffset(), lowestOffset);
				}
			}
			if (lowestOffset < round.fadeInEnd - round.fadeInStart) {

			} else {
				FoodEntity newBean = null;
				Queue<FoodEntity> queue = pendingFoods;
				FoodEntity peekBean = queue.peek();
				// A pending food is due once its start time is at most the time since the start
				// delay ended.
				if (peekBean != null && peekBean.getStartTime() <= System.currentTimeMillis() - round.lastUpdateTime
						- round.startDelayMs) {
					newBean = queue.poll();
				}
				
				if (newBean == null) {
					queue = overflowFoods;
					peekBean = queue.peek();
					if (peekBean != null) {
						newBean = queue.poll();
						newBean.setStartTime(System.currentTimeMillis() - round.lastUpdateTime);
						new StringBuilder().append(newBean.toString()).append(", peek time : ")
								.append(System.currentTimeMillis());
					}
				}
				
				if (newBean != null) {
					// Nothing is added to the list here; placement is left to loadImage's
					// callback, which gets the food and the list.
					newBean.loadImage(new EatGameManagerFoodPlaceListener(this, newBean, list), handler);
				}
			}
		}
	}

	// clear hide renderBean. and delete finished renderBean.
	private void updateRenderBeans() {
		// Removals are collected and applied after the loop, because removing from the LinkedList
		// while iterating it would throw ConcurrentModificationException.
		List<BaseRenderBean> needRemoveList = new ArrayList<BaseRenderBean>();
		for (BaseRenderBean bean : renderBeans) {
			long delta = round.eventTime;
			// A bean in state 1 advances its modifiers by the time since its own start; any other
			// bean is dropped, but only once the start delay has passed.
			if (bean.updateState(delta) == 1) {
				bean.updateModifiers((long) (delta - bean.getStartTime()));
				continue;
			}
			if (delta > round.startDelayMs) {
				needRemoveList.add(bean);
			}
		}
		if (needRemoveList.size() != 0) {
			renderBeans.removeAll(needRemoveList);
			for (int i = 0; i < needRemoveList.size(); i++) {
				BaseRenderBean bean = needRemoveList.get(i);
				// Only removed beans that report inactive have their key passed to the dispatcher.
				if (!bean.isActive()) {
					renderDispatcher.addNeedRemoveKey(bean.getKey());
				}
			}
		}
	}
	
	/**
	 * Lets entities ask for a sound by name without holding the pool.
	 */
	static interface SoundPlayer {
		void play(String soundName);
	}
	
	/**
	 * Pairs a sound name with the id from SoundPool.load; kept in soundMap under that name.
	 */
	static final class SoundInfo {
		String soundName = "";
		int soundId;

		private SoundInfo() {
		}
	}
}
